/*
 * Keeps the user's list of download folders in one SharedPreferences string and merges it with
 * built-in folders found on external storage. Each entry is a PathData written as name|path, and
 * entries are joined with ':'. getPathList, modify and removePath split that string back with
 * ENTRY_SPLIT, while savePath appends to it and savePaths rewrites it whole. getPathList returns
 * built-in folders first, then stored entries, then a placeholder row with no path. Built-in
 * folders are never written to storage, so modify and removePath only affect user entries.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.utils.StringUtils;
import com.galrevik.filemanager.utils.TEnvironment;
import com.galrevik.filemanager.utils.TStorageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadPathManager {
    private static final String TAG = DownloadPathManager.class.getSimpleName();

    /**
     * SharedPreferences file name; PATH below is the key holding the whole joined entry string.
     */
    private static String FILE_NAME = "SharedPreferences";

    private static String PATH = "download_path";

    /** The ':' after an entry's "|path", so a ':' in a name stays in its entry. */
    private static final String ENTRY_SPLIT = "(?<=\\|[^:]{0,4096}):";

    /**
     * Template entries made of a name, a path relative to a storage root and a type.
     * getDefaultDownloadPath turns each one into absolute paths, one for each storage root where
     * that folder exists.
     */
    private static final List<PathData> mDefaultDownloadPath;

    static {
        mDefaultDownloadPath = new ArrayList<PathData>();

        // name, subPath, type
        addDefaultDownloadPath("ExtSdcard download", "Download", PathData.SYSTEM_TYPE);
        addDefaultDownloadPath("Weixin download", "tencent/MicroMsg/Download", PathData.SYSTEM_TYPE);
        addDefaultDownloadPath("QQ download", "tencent/QQfile_recv", PathData.SYSTEM_TYPE);

    }

    private static void addDefaultDownloadPath(String name, String subPath, int type) {
        mDefaultDownloadPath.add(new PathData(name, subPath, type));
    }

    /**
     * One folder entry. Its text form name|path is both the stored format and the basis of equals,
     * so two entries match only when both name and path agree. subPath is set only on the built-in
     * templates.
     */
    public static class PathData{
        public int type = USER_TYPE;

        public final static int USER_TYPE = 0;
        public final static int SYSTEM_TYPE = 1;

        public String name;
        public String path;

        public String subPath;

        private final static String SPLIT = "|";

        public PathData() {}
        /**
         * Splits at the first '|', so 'Music|/a/b' gives name 'Music' and path '/a/b'. A string
         * with no '|' makes indexOf return -1, and substring then throws
         * StringIndexOutOfBoundsException.
         */
        public PathData(String pathString) {
            int index = pathString.indexOf(SPLIT);
            this.name = pathString.substring(0, index);
            this.path = pathString.substring(index + 1);
        }

        public PathData(String name, String subPath, int type) {
            this.name = name;
            this.subPath = subPath;
            this.type = type;
        }

        public String toString() {
            return name + SPLIT + path;
        }

        /**
         * A null argument goes to Object.equals and yields false. Any other object is compared by
         * its toString, so it need not be a PathData.
         */
        public boolean equals(Object obj) {
            if(obj != null) {
                return obj.toString().equals(this.toString());
            } else {
                return super.equals(obj);
            }
        }
    }

    /**
     * Refuses a path already listed, comparing canonical forms, and shows a toast naming the path
     * instead. Otherwise it appends name|path to the stored string, adding ':' only if something
     * is already there, commits synchronously and returns true.
     */
    public static boolean savePath(Context context, String name, String path) {
        boolean result = false;

        //check exist
        if(checkPathExists(context, path)) {
            String tips = String.format(StringUtils.getStr(context, R.string.download_path_exists), path);
            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
        } else {
            PathData data = new PathData();
            data.name = name;
            data.path = path;
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            String paths = sp.getString(PATH, "");
            if (paths.equals("")) {
                paths = data.toString();
            } else {
                paths = paths + ":" + data.toString();
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PATH, paths);
            editor.commit();
            result = true;
        }

        return result;
    }

    /**
     * Compares the new path with every entry from getPathList, built-in folders included, after
     * passing both through TEnvironment.getCanonicalFile. The placeholder row has a null path and
     * is skipped.
     */
    private static boolean checkPathExists(Context context ,final String newPath) {
        boolean found = false;
        String newFileCanonicalPath = TEnvironment.getCanonicalFile(newPath);
        List<PathData> currentPaths = getPathList(context);
        if(currentPaths != null) {
            for (PathData path : currentPaths) {
                if (path.path != null && newFileCanonicalPath.equals(TEnvironment.getCanonicalFile(path.path))) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Overwrites the stored string with the given list joined by ':', the separator ENTRY_SPLIT
     * later splits on. A null list only logs an error and leaves storage as it was.
     */
    public static void savePaths(Context context, List<PathData> pathList) {
        if(pathList == null) {
            Log.e(TAG, "savePaths pathlist is null");
        } else {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PATH, StringUtils.join(pathList, ":"));
            editor.commit();
        }
    }

    /**
     * Rebuilds the stored list in its original order, putting modifyData in place of each entry
     * whose name|path equals data's, then rewrites it. Empty pieces, such as the one from
     * splitting an empty string, are skipped. With no match the list is saved unchanged.
     */
    public static void modify(Context context, PathData data, PathData modifyData) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String path = sp.getString(PATH, "");
        List<PathData> pathList = new ArrayList<PathData>();

        String [] pathArr = path.split(ENTRY_SPLIT);
        for(String pathStr : pathArr) {
            if(!pathStr.equals("")) {
                PathData tmp = new PathData(pathStr);
                Log.v(TAG, "tmp:" + tmp.toString() + " data:" + data.toString());
                if(tmp.equals(data)) {
                    pathList.add(modifyData);
                } else {
                    pathList.add(tmp);
                }
            }
        }

        savePaths(context, pathList);
    }

    public static List<PathData> getPathList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String path = sp.getString(PATH, "");
        List<PathData> pathList = new ArrayList<PathData>();
        //add system default download path
        List<PathData> defaultPaths = getDefaultDownloadPath();
        if(defaultPaths != null) {
            pathList.addAll(defaultPaths);
        }
        String [] pathArr = path.split(ENTRY_SPLIT);
        for(String pathStr : pathArr) {
            if(!pathStr.equals("")) {
                pathList.add(new PathData(pathStr));
            }
        }

        // Placeholder row appended last with only a name; its path stays null.
        PathData addPath = new PathData();
        addPath.name = context.getResources().getString(R.string.add_other_download_path);
        pathList.add(addPath);

        return pathList;
    }

    /**
     * Same rebuild as modify, but drops every entry equal to data. Built-in folders are not in
     * storage, so they cannot be removed here.
     */
    public static void removePath(Context context, PathData data) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String path = sp.getString(PATH, "");
        List<PathData> pathList = new ArrayList<PathData>();

        String [] pathArr = path.split(ENTRY_SPLIT);
        for(String pathStr : pathArr) {
            if(!pathStr.equals("")) {
                PathData tmp = new PathData(pathStr);
                Log.v(TAG, "tmp:" + tmp.toString() + " data:" + data.toString());
                if(!tmp.equals(data)) {
                    pathList.add(tmp);
                }
            }
        }

        savePaths(context, pathList);
    }

    /**
     * Stores an empty string, after which getPathList returns only built-in folders and the
     * placeholder.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PATH, "");
        editor.commit();
    }

    /**
     * Builds an absolute path for each template on each storage root from TStorageOptions and
     * keeps only those that exist, ordered template by template. With two roots that both hold a
     * Download folder, two 'ExtSdcard download' entries result. Returns null when no storage list
     * is available, which getPathList treats as no built-in folders.
     */
    private static List<PathData> getDefaultDownloadPath() {
        List<TStorageOptions.TStorageData> sdCards = TStorageOptions.getExternalDirs();

        if(sdCards == null)
            return null;

        List<PathData> result = new ArrayList<PathData>();

        for(PathData pathData : mDefaultDownloadPath) {
            for(TStorageOptions.TStorageData dir : sdCards) {

                String downloadPath = dir.paths + "/" + pathData.subPath;

                if(new File(downloadPath).exists()) {
                    PathData defaultPath = new PathData();
                    defaultPath.name = pathData.name;
                    defaultPath.path = downloadPath;
                    defaultPath.type = pathData.type;
                    result.add(defaultPath);
                }
            }
        }

        return result;
    }
}
