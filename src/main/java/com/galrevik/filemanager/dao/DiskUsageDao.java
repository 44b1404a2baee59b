/*
 * Sums file sizes recorded in the file_inf table. getDocumentUsage runs one SUM query for each
 * document type group in DocumentTypeManager.FILE_TYPE_ARRAY, matching rows with a file_type IN
 * list built by getSqlInString. getAllFilesSize sums all rows. Each method opens its own database
 * through DataCenter and closes it before returning.
 */
package com.galrevik.filemanager.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.galrevik.filemanager.datacenter.DataCenter;
import com.galrevik.filemanager.datacenter.DocumentTypeManager;

import java.util.List;

public class DiskUsageDao {
    /**
     * Returns null for a null context. Otherwise the result maps each group key to its total size;
     * a group whose type list is null or empty is left out.
     */
    public SparseArray<Long> getDocumentUsage(Context context) {
        if (context != null) {
            SparseArray<Long> ret = new SparseArray<>();
            SQLiteDatabase db = DataCenter.getInstance().syncGetDatabase(context, -1);
            SparseArray<List<Integer>> fileTypes = DocumentTypeManager.FILE_TYPE_ARRAY;
            String strSqlTemplate = "SELECT SUM(size) FROM file_inf WHERE file_type IN %s";
            for (int i = 0, nSize = fileTypes.size(); i < nSize; i++) {
                int key = fileTypes.keyAt(i);
                String strSqlInString = getSqlInString(fileTypes.valueAt(i));
                if (strSqlInString != null) {
                    Cursor cursor = db.rawQuery(String.format(strSqlTemplate, strSqlInString), null);
                    // A SUM query always returns one row, even when no rows match, so every
                    // queried group gets an entry.
                    if (cursor.moveToFirst()) {
                        long lTotalSize = cursor.getLong(0);
                        ret.put(key, lTotalSize);
                    }
                    cursor.close();
                }
            }
            db.close();
            return ret;
        }
        return null;
    }

    public long getAllFilesSize(Context context) {
        long lRet = 0;
        SQLiteDatabase db = DataCenter.getInstance().syncGetDatabase(context, -1);
        String[] strColumns = new String[1];
        strColumns[0] = String.format("SUM(%s)", "size");
        Cursor cursor = db.query("file_inf", strColumns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            lRet = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return lRet;
    }

    /**
     * Builds an SQL IN list from integers; for example, [1, 5, 7] becomes "(1,5,7)". Returns null
     * for a null or empty list, so the caller skips the query rather than send an empty IN ().
     */
    private String getSqlInString(List<Integer> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        String ret = "(";
        for (int i = 0; i < data.size(); i++) {
            ret += (i > 0 ? "," : "");
            ret += String.valueOf(data.get(i));
        }
        ret += ")";
        return ret;
    }
}
