/*
 * Deletes a list of files and folders on a background thread and reports progress to a listener
 * through a shared handler. asyncDelete runs syncDelete in an AsyncTask. syncDelete first
 * pre-scans to count every entry, then deletes each tree children first, and finally posts
 * onFinish. The counters are instance fields written by the worker thread and read later by the
 * posted callbacks. stopDelete sets a flag that the scan and delete loops check between entries.
 * The counters are never reset, so a second run on the same instance continues from the first
 * run's counts.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.services.TUpdateMediaDBService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileDeleteHelper {

    private static final String TAG = FileDeleteHelper.class.getSimpleName();
    /**
     * Built with no Looper argument, so the handler binds to the looper of the thread that first
     * loads this class, and every listener callback runs on that thread.
     */
    private final static Handler handler = new Handler();
    private boolean isStop = false;
    private Context mContext;

    private int mTotalFileNum = 0;
    /**
     * Counts each entry handled during deletion, including entries that were already gone;
     * mDeleteFailed counts only entries whose delete returned false.
     */
    private int mTotalFileNumProgress = 0;
    private int mDeleteFailed = 0;
    private IOnDeleteListener listener;

    public interface IOnDeleteListener {
        void onPreScanProgress(int num, boolean isFinish);
        void onDeleteProgress(TFile file, boolean isSucceed, int progress, int max);
        void onFinish(int allFileNum, int succeedNum);
    }

    public FileDeleteHelper(Context context, IOnDeleteListener listener) {
        mContext = context;
        this.listener = listener;
    }

    public void stopDelete() {
        isStop = true;
    }

    public boolean isStop() {
        return isStop;
    }

    public void asyncDelete(final List<BaseFile> files) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                syncDelete(files);
                return null;
            }
        };
        task.execute();
    }

    private void syncDelete(final List<BaseFile> files) {
        preScanFiles(files);
        doDelete(files);

        // Posted after doDelete returns, so on the handler thread it runs after every progress
        // callback queued before it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Success is processed entries minus failures. For example, 10 entries processed
                // with 2 failed deletes gives 8; entries left by a stop are not counted.
                listener.onFinish(mTotalFileNumProgress, mTotalFileNumProgress - mDeleteFailed);
            }
        });
    }

    private void doDelete(List<BaseFile> files) {
        Iterator<BaseFile> iterator = files.iterator();
        List<String> deleteFiles = new ArrayList<String>();
        // Stays true only when no top-level entry is a directory; nested contents are not checked,
        // because only the top-level paths are passed to the media service.
        boolean blNoFolders = true;
        while (iterator.hasNext()) {
            // Returning here also skips the media service start below, so none of this batch's
            // paths are passed to it.
            if (isStop) {
                return;
            }

            BaseFile file = iterator.next();
            if (file.getFile(mContext).isDirectory()) {
                blNoFolders = false;
            }
            deleteFiles.add(file.getPath());
            // The returned count is ignored; progress and failures reach the listener through the
            // shared counters.
            deleteFiles(file.getFile(mContext));
        }
        TUpdateMediaDBService.start(mContext, deleteFiles.toArray(new String[0]), blNoFolders);
    }

    /**
     * Removes fd and, for a directory, everything beneath it, then returns how many entries were
     * actually removed. Each entry handled adds one to the progress counter, which matches one
     * unit counted in the pre-scan.
     */
    private int deleteFiles(final TFile fd) {
        int rs = 0;
        // A missing entry still advances progress and is reported as succeeded, but it adds
        // nothing to the return value or to the failure count.
        if (!fd.exists()) {
            Log.d(TAG, "删除文件：" + fd.getPath() + "不存在");

            // progress Update
            mTotalFileNumProgress++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads the fields when it runs, not when it is posted, so the
                    // listener may see a progress value later than this entry's.
                    listener.onDeleteProgress(fd, true, mTotalFileNumProgress, mTotalFileNum);
                }
            });
        } else {
            if (fd.isDirectory()) {
                // Children are removed first so the directory is already emptied when its own
                // delete runs; a null listing leads straight to that delete.
                TFile[] fs = fd.listFiles();
                if (fs != null) {
                    for (int i = 0, size = fs.length; i < size; i++) {
                        // A stop returns before fd itself is deleted or counted, so a partly
                        // emptied directory is left in place.
                        if (isStop) {
                            return rs;
                        }
                        int r = deleteFiles(fs[i]);
                        rs += r;
                    }
                }
            }

            final boolean deleted = fd.delete();
            rs += (deleted ? 1 : 0);

            mTotalFileNumProgress++;
            mDeleteFailed += (deleted ? 0 : 1);

            // progress update
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteProgress(fd, deleted, mTotalFileNumProgress, mTotalFileNum);
                }
            });

            Log.d(TAG, deleted ? "文件删除成功:" + fd.getPath() : "文件删除失败:" + fd.getPath());
        }
        return rs;
    }

    /**
     * 预扫描
     */
    private void preScanFiles(final List<BaseFile> files) {
        // Sets mTotalFileNum to the total that deleteFiles later reaches: one per top-level entry
        // plus one per file or folder beneath it. For example, a folder holding two files and a
        // subfolder with one file counts 1 + 2 + 1 + 1 = 5, and deleting it posts progress 1
        // through 5.
        for (BaseFile f : files) {
            if (isStop()) break;

            mTotalFileNum++;
            traverseDir(f.getFile(mContext));
        }

        // progress update
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPreScanProgress(mTotalFileNum, true);
            }
        });
    }

    /**
     * 递归统计目录下的文件数并更新预扫描进度
     */
    private void traverseDir(final TFile file) {
        // Posts one interim update for each directory whose listing is non-null; when listFiles
        // gives null, nothing is counted or posted beyond the caller's own count.
        TFile[] subFiles = file.listFiles();
        if (subFiles != null) {
            for (int j = 0; j < subFiles.length; j++) {
                if (isStop()) break;

                TFile subFile = subFiles[j];
                if (subFile.isDirectory()) {
                    mTotalFileNum++;
                    Log.d(TAG, "dir= " + subFile.getPath());
                    traverseDir(subFile);
                } else {
                    Log.d(TAG, "file= " + subFile.getPath());
                    mTotalFileNum++;
                }
            }
            // progress update
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPreScanProgress(mTotalFileNum, false);
                }
            });
        }
    }
}
