/*
 * Drops list entries whose file or folder path no longer exists on disk. Entries are removed in
 * place through the list's iterator, and the missing paths go to MediaStoreUpdater so the media
 * index can be updated. filter passes the list through untouched, while filter1 does the actual
 * check and is timed with TimeCostAnalyzer.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.datacenter.BaseMediaFolder;
import com.galrevik.filemanager.datacenter.MediaStoreUpdater;
import com.galrevik.filemanager.entities.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 过滤掉不存在的文件
 *
 */
public class BadFileFilter<FileType> {
    private static final String TAG = "BadFileFilter";
    /**
     * Returns the given list as it is, with no existence check.
     */
    public List<FileType> filter(Context context, List<FileType> arrayList) {
        return arrayList;
    }

    public List<FileType> filter1(Context context, List<FileType> arrayList) {
        TimeCostAnalyzer analyzer = new TimeCostAnalyzer("file filter");
        analyzer.start();
        int filterNum = 0;
        if (arrayList == null) {
            return null;
        }
        if (arrayList.size() == 0) {
            return null;
        }
        FileType object = null;
        boolean isBaseFile = false;
        boolean isFolder = false;
        // The element type is decided from the first entry only, so entries of any other type get
        // a null path and stay in the list.
        object = arrayList.get(0);
        if (object instanceof BaseFile) {
            isBaseFile = true;
        } else if (object instanceof BaseMediaFolder) {
            isFolder = true;
        }
        Iterator<FileType> iter = arrayList.iterator();
        List<String> noExistPaths = new ArrayList<String>();
        while (iter.hasNext()) {
            String path = null;
            object = iter.next();
            if (isBaseFile) {
                path = (((BaseFile)object).getPath());
            }else if (isFolder){
                path = ((BaseMediaFolder)object).mFolderPath;
            }
            if (path != null) {
                File file = new File(path);
                if (!file.exists()) {
                    Log.e(TAG, "no exist path, " + path);
                    noExistPaths.add(path);
                    filterNum ++;
                    // Removing through the iterator shrinks the caller's list itself and avoids a
                    // concurrent modification error during the loop.
                    iter.remove();
                }
            }
        }
        if (!noExistPaths.isEmpty()) {
            MediaStoreUpdater mediaStoreUpdater = new MediaStoreUpdater(true);
            mediaStoreUpdater.update(context, noExistPaths.toArray(new String[0]), true);
        }
        Log.d(TAG, "filter num:" + filterNum);
        analyzer.complete("finish");
        // Null also stands for a list in which every entry was removed.
        return arrayList.isEmpty() ? null : arrayList;
    }
}
