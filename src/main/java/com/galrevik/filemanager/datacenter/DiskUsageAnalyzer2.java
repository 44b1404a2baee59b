/*
 * Measures storage use per document type by summing the _size column of MediaStore's external
 * Files table. Total and free space are summed over every root returned by
 * CommonStaticMethods.getSdcardRoot. getDiskUsage runs one SUM query for each document type that
 * has MIME patterns in DocumentTypeManager, with the patterns joined into a LIKE clause by
 * getQueryWhereArgs. It then stores under key 0 the overall sum minus the per-type sums.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;

import java.io.File;
import java.util.List;

public class DiskUsageAnalyzer2 {

    /**
     * Volume name passed to MediaStore.Files.getContentUri.
     */
    private final static String VOLUME = "external";

    //空间只针对内部存储进行统计
    public static SparseArray<Double> getDiskUsage(Context context){
    	SparseArray<Double> ret = new SparseArray<Double>();

        SparseArray<List<Integer>> fileTypeArray = DocumentTypeManager.FILE_TYPE_ARRAY;
        SparseArray<List<String>> documentTypeMimeRoot = DocumentTypeManager.DOCUMENT_TYPE_MIME_ROOT;

        int nSize = fileTypeArray.size();
        double lTotalSize = 0;
        Uri uri = MediaStore.Files.getContentUri(VOLUME);
        // Multiplying by 1.0 makes SQLite sum the sizes as floating point instead of integers.
        String[] queryColumns = {"SUM(_size * 1.0)"};
        for (int i = 0; i < nSize; ++i){
            int nDocumentType = fileTypeArray.keyAt(i);
            List<String> mimeDataList = documentTypeMimeRoot.get(nDocumentType);
            // Types without MIME patterns are left out of the result and of the typed total.
            if (null == mimeDataList){
                continue;
            }

            String strQueryWhereArgs = getQueryWhereArgs(mimeDataList);
            Cursor cursor = context.getContentResolver().query(uri, queryColumns, strQueryWhereArgs, null, null);
            if (CursorUtil.moveToFirst(cursor)){
            	double lSize = cursor.getFloat(0);
                ret.put(nDocumentType, lSize);
                lTotalSize += lSize;
            }
            CursorUtil.close(cursor);
        }

        //计算所有文件的集合
        Cursor cursor = context.getContentResolver().query(uri, queryColumns, null, null, null);
        if (CursorUtil.moveToFirst(cursor)){
        	// Sum over every file; for example, a total of 10 GB with 7 GB matched by types gives
        	// 3 GB under key 0.
        	double lSize = cursor.getLong(0);
            ret.put(0, lSize - lTotalSize);
        }
        CursorUtil.close(cursor);

        return ret;
    }

    /**
     * Adds up getTotalSpace of each root; an empty root list gives 0.
     */
    public static long getTotalSpace(){
        long ret = 0;
        List<String> allSdcardPaths = CommonStaticMethods.getSdcardRoot();
        for (String strSdcardPath : allSdcardPaths){
            File file = new File(strSdcardPath);
            ret += file.getTotalSpace();
        }
        return ret;
    }
    public static double getFreeSpace(){
    	double ret = 0;
        List<String> allSdcardPaths = CommonStaticMethods.getSdcardRoot();
        for (String strSdcardPath : allSdcardPaths){
            File file = new File(strSdcardPath);
            ret += file.getFreeSpace();
        }
        return ret;
    }

    /**
     * Joins the patterns with OR; for example, ["audio/%", "application/ogg"] gives mime_type LIKE
     * 'audio/%' OR mime_type LIKE 'application/ogg'.
     */
    private static String getQueryWhereArgs(List<String> mimeDataList){
        if (null == mimeDataList){
            throw new NullPointerException("mime data list cannot be null");
        }

        int nCount = mimeDataList.size();
        String ret = "";
        for (int i = 0; i < nCount; ++i){
            ret += (i > 0 ? " OR " : "");
            ret += MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '" + mimeDataList.get(i) + "'";
        }
        return ret;
    }
}
