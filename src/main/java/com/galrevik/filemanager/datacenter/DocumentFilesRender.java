/*
 * Builds a MediaStore Files selection once from a directory filter and a document type, then
 * reuses it for a row count and for paged, newest-first lists of file records. The constructor
 * fixes mWhereArgs. getFileCount and getFilePathList both query the external volume with it, and
 * getFilePathList appends its ordering and limit text to a copy, so the stored selection stays
 * unchanged between calls.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datastructure.OriginalFileData;

import java.util.ArrayList;
import java.util.List;

public class DocumentFilesRender {
	// query
	private String mWhereArgs = null;
	private StringBuffer mQueryWhereArgs = new StringBuffer("");
	// basic field
	private Context mContext = null;
	// constants
	private static final String VOLUME_NAME = "external";
	
	/**
	 * Directory ids take precedence over a path list, and with neither only the media type test
	 * applies. For example, ids "12,34" and a type mapping to media type 2 give "parent IN (12,34)
	 * AND media_type=2". Because the test is on parent, only direct children of those directories
	 * match.
	 */
	public DocumentFilesRender(Context context, List<String> destDirPaths, String destDirPathIds, int documentType) {
		if (context == null) {
			throw new NullPointerException("context cannot be null.");
		}
		
		mContext = context;
		boolean blMultiArgs = false;
		
		if (destDirPathIds != null) {
			// make the sub paths argument
			mQueryWhereArgs.append(blMultiArgs ? " AND " : "");
			blMultiArgs = true;
			String strArgs = "parent IN (" + destDirPathIds + ")";
			mQueryWhereArgs.append(strArgs);
		} else if (destDirPaths != null) {
			mQueryWhereArgs.append(blMultiArgs ? " AND " : "");
			blMultiArgs = true;
			mQueryWhereArgs.append(makeWhereArgsWithDirPathList(destDirPaths));
		}
		
		// make the document type argument
		mQueryWhereArgs.append(blMultiArgs ? " AND " : "");
		mQueryWhereArgs.append(makeWhereArgsWithDocumentType(documentType));
		
		mWhereArgs = mQueryWhereArgs.toString();
	}
	
	/**
	 * Returns the COUNT(*) of the rows matching the stored selection, or -1 when the query yields
	 * no cursor or no row.
	 */
	public int getFileCount() {
		int ret = -1;
		
		ContentResolver cr = mContext.getContentResolver();
		
		// colounms
		String[] strColumns = {"COUNT(*)"};
		
		// uri
		Uri uri = Files.getContentUri(VOLUME_NAME);

		Cursor cursor = cr.query(uri, strColumns, mWhereArgs, null, null);
		if (CursorUtil.moveToFirst(cursor)) {
			ret = cursor.getInt(0);
		}
		
		CursorUtil.close(cursor);
		
		return ret;
	}
	
	/**
	 * return the file path list of the document type, sorted by date_modified, newest first
	 * @param nLimitFrom : the beginning index
	 * @param nLimitTo : the number of rows
	 * @return the file data list, or null if nothing was found
	 */
	public List<OriginalFileData> getFilePathList(int nLimitFrom, int nLimitTo) {
		List<OriginalFileData> ret = new ArrayList<OriginalFileData>();
		
		ContentResolver cr = mContext.getContentResolver();
		
		// colounms
		String[] strColumns = { 
				Files.FileColumns.DATA, 
				Files.FileColumns.DATE_MODIFIED, 
				Files.FileColumns.DATE_ADDED,
				Files.FileColumns.SIZE,
				Files.FileColumns._ID
				};
		
		// uri
		Uri uri = Files.getContentUri(VOLUME_NAME);
		
		// The leading ')' closes the parenthesis the selection is expected to sit in, so ORDER BY
		// and LIMIT follow it. The trailing ' --' turns any text placed after the selection into
		// an SQL comment.
		StringBuffer sbSQLArgs = new StringBuffer(mWhereArgs);
		// order args
		sbSQLArgs.append(") ORDER BY " + Files.FileColumns.DATE_MODIFIED + " DESC");
		
		// limit args
		if ((nLimitFrom >= 0) && (nLimitTo >= 0)) {
			String strLimitArgs = " LIMIT " + nLimitFrom + "," + nLimitTo;
			sbSQLArgs.append(strLimitArgs);
		}
		
		sbSQLArgs.append(" --");
		
		Cursor cursor = cr.query(uri, strColumns, sbSQLArgs.toString(), null, null);
		
		if (CursorUtil.moveToFirst(cursor)) {
			do {
				OriginalFileData ofd = new OriginalFileData();
				String strFilePath = cursor.getString(cursor.getColumnIndex(Files.FileColumns.DATA));
				ofd.mPath = strFilePath;
				// The MediaStore path is stored as the canonical path without being resolved.
				ofd.mCanonialPath = strFilePath;
				// MediaStore dates are in seconds, and multiplying by 1000 gives milliseconds, so
				// 1700000000 becomes 1700000000000.
				ofd.mCreateTime = 1000 * (cursor.getLong(cursor.getColumnIndex(Files.FileColumns.DATE_ADDED)));
				ofd.mAccessTime = 1000 * (cursor.getLong(cursor.getColumnIndex(Files.FileColumns.DATE_MODIFIED)));
				ofd.mSize = cursor.getLong(cursor.getColumnIndex(Files.FileColumns.SIZE));
				ofd.mFileTypeId = FileTypeManager.getInstance().getFileType(strFilePath);
				ofd.mMediaStoreId = cursor.getLong(cursor.getColumnIndex(Files.FileColumns._ID));
				ret.add(ofd);
			} while (cursor.moveToNext());
		}

		CursorUtil.close(cursor);
		
		// Callers get null rather than an empty list when no rows match.
		if (ret.isEmpty()) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * The subquery maps each path to the _id of its own files row, so the outer test keeps files
	 * whose parent is one of those directories. A path with no row simply matches nothing.
	 */
	private String makeWhereArgsWithDirPathList(List<String> dirPathList) {
		StringBuffer sb = new StringBuffer("");
		
		sb.append(Files.FileColumns.PARENT + " IN (");
		sb.append("SELECT " + Files.FileColumns._ID + " FROM files WHERE " + 
		Files.FileColumns.DATA + 
		" IN (" + codeStringList(dirPathList) + "))");
		
		return sb.toString();
	}
	
	private String makeWhereArgsWithDocumentType(int nDocumentType) {
		return Files.FileColumns.MEDIA_TYPE + "=" + DocumentsSelectedStore.getMediaType(nDocumentType);
	}
	
	/**
	 * Each path is wrapped in single quotes with any embedded quotes doubled, so "/sdcard/it's"
	 * becomes "'/sdcard/it''s'". Items are separated by commas, and a null entry becomes 'null'.
	 */
	private String codeStringList(List<String> paths) {
		StringBuffer sb = new StringBuffer("");
		
		int nCount = paths.size();
		for (int i = 0; i < nCount; ++i) {
			sb.append((i > 0) ? "," : "");
			// quote the path as an SQL string literal
			sb.append("'" + String.valueOf(paths.get(i)).replace("'", "''") +"'");
		}
		
		return sb.toString();
	}
}
