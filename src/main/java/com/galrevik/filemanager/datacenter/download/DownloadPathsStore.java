/*
 * Supplies the list of download folder paths through a single, lazily created instance. getPaths
 * reads DownloadPathManager's path list on every call. loadPathsList fills mPathsList once from a
 * JSON string array in the app assets.
 */
package com.galrevik.filemanager.datacenter.download;

import android.content.Context;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.datacenter.DownloadPathManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadPathsStore {
    /**
     * 此类的唯一实例对象<br>
     * 不允许多个对象<br>
     *
     */
    private static DownloadPathsStore mInstance = null;

    /**
     * 下载文件存储路径的json配置文件名称<br>
     */
    private static final String STORE_FILE_NAME = "download_paths.json";

    /**
     * 解析json后存入的列表<br>
     */
    private List<String> mPathsList = null;

    private DownloadPathsStore() {

    }

    /**
     * 得到此类的唯一实例<br>
     * 通过此唯一实例对象才能访问此类的数据，并调用方法<br>
     *
     * @return 此类的唯一实例对象
     */
    public static synchronized DownloadPathsStore getInstance() {
        // getInstance is synchronized, so concurrent first calls create only one instance.
        if (null == mInstance) {
            mInstance = new DownloadPathsStore();
        }
        return mInstance;
    }

    public List<String> getPaths(Context context) throws IOException, JSONException {
        List<String> ret = new ArrayList<String>();

        List<DownloadPathManager.PathData> pathList = DownloadPathManager.getPathList(context);
        // Paths are copied in the order DownloadPathManager returns them, into a new list on each
        // call.
        for (DownloadPathManager.PathData data : pathList) {
            ret.add(data.path);
        }

        return ret;
    }

    private void loadPathsList(Context context) throws IOException, JSONException {
        // The asset is parsed only while mPathsList is null, so later calls keep the first result.
        // Each array element is read with getString.
        if (mPathsList == null) {
            InputStream is = context.getAssets().open(STORE_FILE_NAME);

            JSONArray json = new JSONArray(CommonStaticMethods.readInputStream(is));
            int nLength = json.length();
            mPathsList = new ArrayList<String>();
            for (int i = 0; i < nLength; ++i) {
                mPathsList.add(json.getString(i));
            }

            is.close();
        }
    }
}
