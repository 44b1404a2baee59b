/*
 * Fills the inherited row list from a directory listing or from a file search. notifyPathChange
 * cancels any running load and starts an AsynLoadDir on the thread pool. That task takes the
 * listing from DirectorCache unless a reload is requested; otherwise it reads the disk and caches
 * the result. It then wraps the files as ItemData and notifies on the main thread. startSearch
 * runs a FileSearcher whose callbacks rebuild data from all results so far, in throttled batches.
 * Call setPath before notifyPathChange, since the task reads curRootFile while it runs.
 */
package com.galrevik.filemanager.adapter;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.cache.DirectorCache;
import com.galrevik.filemanager.common.FileSearcher;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.imageloader.AsyncTask;
import com.galrevik.filemanager.model.FileModel;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.SortMethod;
import com.galrevik.filemanager.utils.SortType;

import java.util.ArrayList;
import java.util.List;

public class FileExploreListAdapter extends FileBaseAdapter implements IFileSearcher {

    private TFile curRootFile;
    /**
     * The load in flight, or null; stopping it keeps its result out of data.
     */
    private AsynLoadDir curTask;
    private FileSearcher curSearcher;
    private DirectorCache dirCache;
    private FileSearcher.Listener mFileSearcherListener;

    /**
     * Data starts as null, so the list stays empty until notifyPathChange.
     */
    public FileExploreListAdapter(Context context, Listener listener, TFile curPath) {
        super(context, listener, null);
        this.curRootFile = curPath;
        dirCache = CacheManager.getInstance().getDirectorCache();
    }

    @Override
    public IFileExploreListAdapter setPath(TFile path) {
        curRootFile = path;
        return this;
    }

    @Override
    public void notifyPathChange(boolean reloadCache) {
        // The old task is stopped first, so its result is dropped if it finishes later.
        stop();
        curTask = new AsynLoadDir();
        // reloadCache becomes params[0]; true bypasses the cache.
        curTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reloadCache);
    }


    @Override
    public TFile getCurrentPath() {
        return curRootFile;
    }


    @Override
    public void clear() {
        // Sets null rather than the base class's empty list; getCount reports 0 either way.
        data = null;
        notifyDataSetChanged();
    }

    public void stop() {
        if (curTask != null)
            curTask.notifyStop();
        curTask = null;
    }

    @Override
    public void startSearch(String keyword) {
        // A null or empty keyword only cancels the search in progress and leaves data as it is.
        stopSearch();
        if (keyword == null || keyword.equals("")) {
            return ;
        }
        curSearcher = new FileSearcher(mContext, new MyFileSearcherListener());
        curSearcher.asyncSearch(getCurrentPath(), keyword);
    }

    @Override
    public void stopSearch() {
        if (curSearcher != null) {
            curSearcher.stop();
        }
        curSearcher = null;
    }

    private List<ItemData> getItemData(List<BaseFile> files) {
        if (files == null)
            return null;
        List<ItemData> result = new ArrayList<ItemData>();
        for (BaseFile f : files) {
            result.add(new ItemData(f));
        }
        return result;
    }

    class AsynLoadDir extends AsyncTask<Object, Void, List<BaseFile>> {
        /**
         * Set by notifyStop; checked before the read, after the disk read and before publishing.
         */
        private boolean isStop = false;

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                // The argument is true when the path has no cache entry; it does not take
                // reloadCache into account.
                listener.onLoadStart(!dirCache.isCached(curRootFile.getPath()));
            }
            super.onPreExecute();
        }

        @Override
        protected List<BaseFile> doInBackground(Object... params) {
            if (isStop) {
                return null;
            }
            final boolean reloadCache = (Boolean) params[0];
            // Sort settings are read at run time from SpConfig; the stored type is an ordinal
            // index into SortType.values().
            final SortType type = SortType.values()[SpConfig.getSortMethod(mContext)];
            final boolean orderByDesc = SpConfig.getSortOrder(mContext);
            SortMethod sort = new SortMethod(type, orderByDesc);
            List<BaseFile> result = null;
            final DirectorCache.CacheData cd = dirCache.get(curRootFile.getPath());
            if (cd != null && !reloadCache) {
                result = cd.files();
                FileUtils.sortFiles(mContext, result, sort); // UI文件列表需要排序!
            } else if (!curRootFile.exists()) {
                result = null;
            } else {
                final boolean showHideFile = SpConfig.isShowHideFile(mContext);
                if (folderOnly)
                    result = FileModel.getFolderList(mContext, curRootFile, sort,
                            showHideFile);
                else
                    result = FileModel.getFileList(mContext, curRootFile, sort, showHideFile);
                // A task stopped during the disk read neither caches nor returns its listing.
                if (isStop) {
                    return null;
                }
                dirCache.put(mContext, curRootFile.getPath(), result);
            }
            return result;
        }

        public void notifyStop() {
            isStop = true;
        }

        @Override
        protected void onPostExecute(List<BaseFile> result) {
            if (isStop) {
                return;
            }
            if (listener.canHandleEvent()) {
                data = getItemData(result);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onLoadFinish(curRootFile.getPath(), result, false);
                }
            }
        }
    }

    class MyFileSearcherListener implements FileSearcher.Listener {

        /**
         * Results not yet shown, moved into totalResult on each throttled flush.
         */
        private List<BaseFile> progressResult = new ArrayList<BaseFile>();
        /**
         * All results so far; data is rebuilt from this whole list on every flush.
         */
        private List<BaseFile> totalResult = new ArrayList<BaseFile>();
        private long lastUpdateTime;

        @Override
        public void onStartSearch() {
            clear();
            notifyDataSetChanged();
            if (mFileSearcherListener != null)
                mFileSearcherListener.onStartSearch();

        }

        @Override
        public void onNotifySearchResult(BaseFile result, int searchResultNum) {
            // Once stopSearch has cleared curSearcher, late results no longer touch data.
            if (curSearcher == null)
                return; // no burden to ui thread
            if (result != null) {
                progressResult.add(result);
            }
            // When canHandleEvent is false the batch stays buffered for a later flush.
            if (checkUpdate() && listener.canHandleEvent()) {
                Log.d("FileSearch", "update:" + progressResult.size());
                addSearchResult(progressResult);
                progressResult.clear();
                if (mFileSearcherListener != null) {
                    mFileSearcherListener.onNotifySearchResult(result, searchResultNum);
                }
            }
        }

        @Override
        public void onFinishSearch(int searchResultNum) {
            // The final flush is skipped if the search was stopped.
            if (curSearcher != null) {
                addSearchResult(progressResult);
                progressResult.clear();
            }
            if (mFileSearcherListener != null) {
                mFileSearcherListener.onFinishSearch(searchResultNum);
            }

        }

        private void addSearchResult(List<BaseFile> result) {
            totalResult.addAll(result);
            data = getItemData(totalResult);
            notifyDataSetChanged();
        }

        /**
         * Returns true when more than 100 results are pending or over 500 ms have passed since the
         * last true. The first call passes because lastUpdateTime starts at 0. For example,
         * results arriving every 10 ms flush about every 500 ms, roughly 50 at a time.
         */
        private boolean checkUpdate() {
            if (progressResult.size() > 100 || System.currentTimeMillis() - lastUpdateTime > 500) {
                lastUpdateTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }
    }

    public void setFileSearcherListener(FileSearcher.Listener listener) {
        mFileSearcherListener = listener;
    }
}
