/*
 * Runs a filename search off the main thread and reports start, each hit and finish to a Listener
 * through a shared static Handler. asyncSearch starts an AsyncTask whose background step picks a
 * route from the path. A local path is walked recursively, matching names case-insensitively in
 * the start folder and in subfolders nested up to five levels below it. A Dropbox file delegates
 * to its own search and forwards the list in one batch. The volatile stopSearch flag, set by
 * stop(), is polled by the walk and by every posted callback, so hits queued before a stop are
 * dropped.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.netstorage.dropbox.DropboxFile;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.StringUtils;
import com.galrevik.filemanager.utils.TEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileSearcher {
    /** 最大搜索深度默认为5 */
    private static final int DEFAULT_MAX_DEEP = 5;
    private static final String TAG = FileSearcher.class.getSimpleName();
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that initializes
     * this class; every listener callback posted from the worker thread runs there.
     */
    private static final Handler handler = new Handler();

    /**
     * Lives as long as the instance, so a path reported in one search is skipped in later searches
     * by the same searcher.
     */
    private Set<String> searchResultSet = new HashSet<String>();
    /** 标记，是否停止搜索 */
    private volatile boolean stopSearch;
    /** 记录搜索结果次数 */
    private volatile int searchResultCount;
    /**
     * Set on each asyncSearch and cleared by stop(); stop() does not cancel the task, and the walk
     * ends by polling stopSearch instead.
     */
    private AsyncTask<Void, Object, Void> curTask;
    private Listener listener;
    
    /**
     * Every callback runs on the Handler's thread, except that onFinishSearch can also come from
     * stop() on the caller's thread.
     */
    public static interface Listener {
        /**
         * 当开始搜索时，可做一些初始化的处理
         */
        void onStartSearch();
        
        /**
         * 当搜索结束时，可以根据搜索到的文件个数做一些处理
         * 
         * @param searchResultCount 文件个数
         */
        void onFinishSearch(int searchResultCount);
        
        /**
         * 当搜索到结果时，往Listener提供实时的数据
         * 
         * @param file 搜索到的结果文件
         * @param searchNum 搜索结果计数，表示搜索到第几个文件
         */
        void onNotifySearchResult(BaseFile file, int searchNum);
    }

    /**
     * 构造一个文件搜索器
     * 
     * @param context
     * @param listener
     */
    public FileSearcher(Context context, Listener listener) {
        this.listener = listener;
    }
    
    /**
     * 停止搜索
     */
    public void stop() {
        Log.d(TAG, "stop");
        // onPostExecute checks this flag too, so after a stop the finish callback is sent once,
        // from here.
        stopSearch = true;
        curTask = null;
        if (listener != null) {
            // Reports the count reached so far, which may be partial.
            listener.onFinishSearch(searchResultCount);
        }
    }
    
    /**
     * 开始异步搜索任务
     * 
     * @param path 当前文件所在的文件 或 要搜索的路径
     * @param key 搜索的关键字
     */
    public void asyncSearch(TFile path, String key) {
        // Reset first so that a searcher that was stopped earlier can run again.
        stopSearch = false;
        curTask = new AsyncTask<Void, Object, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            
            @Override
            protected Void doInBackground(Void... params) {
                // Posted rather than called directly because this runs on the worker thread; it is
                // queued before any hit, so listeners see onStartSearch first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "search start");
                        if (listener != null) {
                            listener.onStartSearch();
                        }
                    }
                });
                // A null or blank key skips the search entirely, and the task finishes with no
                // hits.
                if (key != null && !key.trim().equals("")) {
                    searchFiles(path, key);
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Skipped after stop(), which has already sent its own finish callback.
                if (!stopSearch) {
                    Log.d(TAG, "search finish, count=" + searchResultCount);
                    if (listener != null) {
                        listener.onFinishSearch(searchResultCount);
                    }
                }
            }
        };
        curTask.execute();
    }
    
    /**
     * 执行文件搜索逻辑
     * 
     * @param path 当前文件所在的文件 或 要搜索的路径
     * @param key 搜索的关键字
     */
    private void searchFiles(TFile path, String key) {
        // A path that is neither local nor a DropboxFile produces no results.
        if (FileUtils.isLocalPath(path.getPath())) {
            recursionSearchFile(path, key, 0);
        } else if (path instanceof DropboxFile) {
            DropboxFile dropboxFile = (DropboxFile) path;
            List<TFile> searchResults = dropboxFile.search(key);
            if (searchResults != null) {
                // The whole list is counted at once, and the numbers the listener sees for these
                // hits restart at 1.
                searchResultCount += searchResults.size();
                notifySearchResult(searchResults);
            }
        }
    }
    
    /**
     * 递归地去搜索文件
     * 
     * @param root 递归的根文件夹，递归查找其内的文件
     * @param key 要搜索的关键字
     * @param deep 当前递归的深度
     */
    private void recursionSearchFile(TFile root, String key, int deep) {
        // Checked on entry and again per entry, so a stop() ends the walk within the current
        // listing.
        if (stopSearch || !root.exists()) {
            return;
        }
        TFile[] files = root.listFiles(new TFile.FileFilter() {
            @Override
            public boolean accept(TFile pathname) {
                return !pathname.isHidden();
            }
        });
        if (files == null) {
            return;
        }
        for (TFile f : files) {
            if (stopSearch) {
                return;
            }
            // Both sides are lowercased with a fixed locale so matching does not depend on device
            // language; for example, key "Doc" matches "my_document.txt".
            String fileName = f.getName().toLowerCase(Locale.US);
            if (!StringUtils.isEmpty(key) && fileName.contains(key.toLowerCase(Locale.US))) {
               searchResultCount++;
               notifySearchResult(new BaseFile(f), searchResultCount);
            }
        }
        // Depth trace: the root call has deep 0, lists level 1 and recurses with 1; the call with
        // deep 5 lists level 6, bumps to 6 and stops descending.
        deep++;
        if (deep <= DEFAULT_MAX_DEEP) {
            // A folder's own entries are all reported before anything inside its subfolders.
            for (TFile f : files) {
                if (f.isDirectory()) {
                    recursionSearchFile(f, key, deep);
                }
            }
        }
    }
    
    /**
     * 把搜索到的结果通知给Listener，增加搜索结果计数
     * 
     * @param file 搜索到的结果文件
     * @param searchNum 搜索结果计数，表示搜索到第几个文件
     */
    private void notifySearchResult(final BaseFile file, final int searchNum) {
        // Hits whose paths give the same value from TEnvironment.getCanonicalFile are reported
        // once; the caller has already incremented searchResultCount.
        final String canonicalFile = TEnvironment.getCanonicalFile(file.getPath());
        if (!searchResultSet.contains(canonicalFile)) {
            Log.e(TAG, "Hit " + file.getPath());
            searchResultSet.add(canonicalFile);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopSearch) {
                        // searchNum is captured when the hit is posted, so the listener sees the
                        // count as of that hit.
                        listener.onNotifySearchResult(file, searchNum);
                    }
                }
            });
        }
    }

    /**
     * 把搜索到的结果通知给Listener
     * 
     * @param files 搜索到的结果文件列表
     */
    private void notifySearchResult(List<TFile> files) {
        // Results are wrapped on the worker thread; one posted runnable then reports them all,
        // numbered from 1.
        final List<BaseFile> baseFiles = new ArrayList<BaseFile>();
        for (TFile f : files) {
            baseFiles.add(new BaseFile(f));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopSearch) {
                    int num = 0;
                    for (BaseFile bf : baseFiles) {
                        listener.onNotifySearchResult(bf, ++num);
                    }
                }
            }
        });
    }
}
