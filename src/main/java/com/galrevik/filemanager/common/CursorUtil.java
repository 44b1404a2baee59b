/*
 * Accessors over a Cursor that look columns up by name, plus moveToFirst and close helpers that
 * accept a null cursor.
 */
package com.galrevik.filemanager.common;

import android.database.Cursor;

public class CursorUtil {
	
	public static String getString(Cursor cursor, String strColumnName) {
		return cursor.getString(cursor.getColumnIndex(strColumnName));
	}
	
	/**
	 * A SQL NULL reads as 0 here and in getLong, so a caller cannot tell NULL from a stored zero.
	 */
	public static int getInt(Cursor cursor, String strColumnName) {
		int ret = 0;
		if (!cursor.isNull(cursor.getColumnIndex(strColumnName))) {
			ret = cursor.getInt(cursor.getColumnIndex(strColumnName));
		}
		return ret;
	}

	public static long getLong(Cursor cursor, String strColumnName) {
		long ret = 0;
		if (!cursor.isNull(cursor.getColumnIndex(strColumnName))) {
			ret = cursor.getLong(cursor.getColumnIndex(strColumnName));
		}
		return ret;
	}

	public static byte[] getBlob(Cursor cursor, String strColumnName) {
		return cursor.getBlob(cursor.getColumnIndex(strColumnName));
	}
	
	public static boolean moveToFirst(Cursor cursor) {
		// A null or empty cursor both give false, so callers can test the result alone before
		// reading rows.
		return cursor != null && cursor.moveToFirst();
	}

	public static void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
