/*
 * Builds file lists for the UI in two ways. One turns a document group's sub-paths into FileInfo
 * entries through DocumentFilesRender. The other lists a TFile directory's direct children as
 * BaseFile entries. Directory listings drop children the filesystem marks hidden unless hidden
 * files are shown, and drop paths that HideFileManager reports as hidden. The result is then
 * sorted by FileUtils.sortFiles under the given SortMethod.
 */
package com.galrevik.filemanager.model;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.datacenter.DocumentFilesRender;
import com.galrevik.filemanager.datacenter.DocumentTypeManager;
import com.galrevik.filemanager.datastructure.OriginalFileData;
import com.galrevik.filemanager.datastructure.TypedDocumentData;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.SortMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 文档model
 */
public class FileModel {

    private static final String TAG = FileModel.class.getSimpleName();
    private Context mContext;

    public FileModel(Context context) {
        mContext = context;
    }

    public List<FileInfo> getFileList(TypedDocumentData item) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        // The render always uses the document type, whatever type the group itself carries.
        DocumentFilesRender dfr = new DocumentFilesRender(mContext, item.mSubPaths, item.mSubPathIds,
                DocumentTypeManager.DOCUMENT_TYPE_DOCUMENT);
        List<OriginalFileData> ofData = dfr.getFilePathList(-1, -1);
        // A null or empty render result gives an empty list, never null.
        if (ofData == null || ofData.size() <= 0)
            return list;
        // Only path, creation time and size are copied; other FileInfo fields keep their defaults.
        for (OriginalFileData of : ofData) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(of.mPath);
            fileInfo.setCreateTime(of.mCreateTime);
            fileInfo.setSize(of.mSize);
            list.add(fileInfo);
        }
        return list;
    }

    /**
     * Lists direct children only, with no recursion; a missing root returns an empty list before
     * any timing or sorting.
     */
    public static List<BaseFile> getFileList(Context context, TFile rootFile, SortMethod sortMethod, boolean mShowHiddenFile) {
        List<BaseFile> fileList = new ArrayList<BaseFile>();
        if (!rootFile.exists()) {
            return fileList;
        }
        // Checkpoints split the time spent into listing, conversion to BaseFile, and sorting.
        TimeCostAnalyzer analyzer = new TimeCostAnalyzer("scan file");
        analyzer.start();
        TFile[] files = rootFile.listFiles();
        analyzer.complete("list");
        // listFiles can return null, for example when the directory can't be read; the list then
        // stays empty but is still sorted.
        if (files != null) {
            // One HideFileManager is created per scan and reused for every child.
            HideFileManager hideMgr = new HideFileManager();
            for (TFile f : files) {
                // The filesystem hidden check runs first, so when hidden files aren't shown,
                // HideFileManager is never queried for those entries.
                if (mShowHiddenFile || !f.isHidden()) {
                    Log.d(TAG, "Scan " + f.getName());
                    // The app's own hide list applies even when mShowHiddenFile is true.
                    if (!hideMgr.isHide(context, f.getPath(), 0)) {
                        fileList.add(new BaseFile(f));
                    }
                }
            }
        }
        analyzer.complete("file to basefile");
        FileUtils.sortFiles(context, fileList, sortMethod);
        analyzer.complete("sort");
        return fileList;
    }

    /**
     * Same filtering and sorting as getFileList, but it keeps only directories and records no
     * timing.
     */
    public static List<BaseFile> getFolderList(Context context, TFile rootFile, SortMethod sortMethod, boolean mShowHiddenFile) {
        List<BaseFile> fileList = new ArrayList<BaseFile>();
        if (!rootFile.exists()) {
            return fileList;
        }
        TFile[] files = rootFile.listFiles();
        if (files != null) {
            HideFileManager hideMgr = new HideFileManager();
            for (TFile f : files) {
                if (f.isDirectory()) {
                    if (!f.isHidden() || mShowHiddenFile) {
                        Log.d(TAG, "Scan " + f.getName());
                        if (!hideMgr.isHide(context, f.getPath(), 0)) {
                            fileList.add(new BaseFile(f));
                        }
                    }
                }
            }
        }

        FileUtils.sortFiles(context, fileList, sortMethod);
        return fileList;
    }

}
