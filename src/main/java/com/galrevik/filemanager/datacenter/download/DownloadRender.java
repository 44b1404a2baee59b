/*
 * Counts and lists download files for the paths configured in DownloadPathManager. getCount asks
 * the media store with a where clause built from those paths. getDownloadFiles walks the same
 * folders on disk through TFile and sorts by date. The count therefore reflects the media store,
 * while the list reflects the disk.
 */
package com.galrevik.filemanager.datacenter.download;

import android.content.Context;
import android.provider.MediaStore;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.datacenter.DownloadPathManager;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.SortMethod;
import com.galrevik.filemanager.utils.SortType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DownloadRender {

    /**
     * app运行的上下文环境<br>
     * 用于访问android系统资源<br>
     */
    private Context mContext = null;

    /**
     * 构造方法<br>
     * 用指定的contex对象构造实例<br>
     *
     * @param context 指定的上下文对象
     *
     * @throws NullPointerException contex对象为null时抛出
     */
    public DownloadRender(Context context) {
        if (null == context) {
            throw new NullPointerException("context cannot be null, crash.");
        }
        this.mContext = context;
    }

    /**
     * 获取下载文件的个数<br>
     *
     * @return 下载文件的个数
     */
    public int getCount() {
        // The order argument does not affect the result, because queryCount uses only the where
        // text.
        DownloadDataRequest req = new DownloadDataRequest(mContext,
                getWhereArgs(), "date_modified DESC");
        int ret = req.queryCount();

        return ret;
    }

    /**
     * 查询所有下载路径下的非隐藏文件（包括子文件夹）<br>
     * 返回结果按文件修改时间排序<br>
     *
     * @param nLimitFrom 未使用
     * @param nLimitCount 未使用
     * @return 查询到的文件列表
     */
    public List<BaseFile> getDownloadFiles(int nLimitFrom, int nLimitCount) {
        List<DownloadPathManager.PathData> pathList = DownloadPathManager.getPathList(mContext);
        List<BaseFile> fileList = new ArrayList<>();
        for (DownloadPathManager.PathData data : pathList) {
            // Entries with a null path are skipped, and the files of all folders go into one list
            // before a single sort.
            if (data.path != null) {
                getPathFiles(fileList, data.path);
            }
        }

        SortMethod sortMethod = new SortMethod(SortType.DATE, true);
        FileUtils.sortFiles(mContext, fileList, sortMethod);

        return fileList;
    }

    private String getWhereArgs() {
        List<String> pathsList = null;
        try {
            // IOException and JSONException are rethrown as RuntimeException, so getCount fails
            // with an unchecked exception when the paths cannot be read.
            pathsList = DownloadPathsStore.getInstance().getPaths(mContext);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("CallRecPathsStore exception");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("CallRecPathsStore exception");
        }

        StringBuffer sb = new StringBuffer();
        if (false == pathsList.isEmpty()) {
            int nCount = pathsList.size();
            for (int i = 0; i < nCount; i++) {
                sb.append(i > 0 ? " OR " : "");
                // Each path becomes DATA LIKE 'path/%', which also matches files in its
                // subfolders. For example, paths /a and /b give _data LIKE '/a/%' OR _data LIKE
                // '/b/%'.
                sb.append(MediaStore.Files.FileColumns.DATA
                        + " LIKE '" + pathsList.get(i) + "/%'");
            }
            String ret = sb.toString();
            return ret;

        } else {
            // With no paths, 1=0 matches no row, so the count is 0.
            String ret = "1=0";
            return ret;
        }
    }

    private void getPathFiles(List<BaseFile> fileList, String path) {
        TFile root = TFileFactory.newFile(mContext, path);
        if (!root.exists()) {
            return;
        }

        // The filter drops hidden entries, so hidden folders are neither listed nor descended
        // into. For a folder holding a.txt, sub/b.pdf and .cache/c, only a.txt and b.pdf are
        // added.
        TFile[] files = root.listFiles(new TFile.FileFilter() {
            @Override
            public boolean accept(TFile f) {
                return !f.isHidden();
            }
        });

        // The files of this folder are added before its subfolders are walked, and the recursion
        // goes as deep as the folder tree.
        if (files != null) {
            for (TFile f : files) {
                if (!f.isDirectory()) {
                    fileList.add(new BaseFile(f));
                }
            }

            // 递归处理子文件夹
            for (TFile f : files) {
                if (f.isDirectory()) {
                    getPathFiles(fileList, f.getPath());
                }
            }
        }
    }
}
