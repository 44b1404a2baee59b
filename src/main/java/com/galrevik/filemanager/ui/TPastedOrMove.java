/*
 * Runs a paste or move of a file selection into a target folder. start refuses a folder going into
 * itself or its subtree, then builds a FileCopyHelper with this object as its listener and shows a
 * horizontal progress dialog with a cancel button. The helper's callbacks size and advance the
 * dialog, count successes and record destination paths. Its final onFinish dismisses the dialog
 * and reports the success count to the OnProgressListener.
 */
package com.galrevik.filemanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.FileCopyHelper;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies or moves a selection into a folder through FileCopyHelper behind a progress dialog, and
 * keeps the paths of what arrived there.
 */
public class TPastedOrMove implements FileCopyHelper.IOnCopyListener {
    private Activity mActivity;
    private ProgressDialog mDialog;
    private FileCopyHelper mHelper;
    private OnProgressListener mListener;
    /**
     * Destination paths of files that arrived, in completion order; failures are not added.
     */
    private List<String> mCopyedFilePaths = new ArrayList<String>();
    /**
     * Counted here from per-file results; the helper's own totals in onFinish are not used.
     */
    private int mSuccessCount = 0;

    public interface OnProgressListener {
        public void onSingleCopyFinish(BaseFile srcBaseFile, TFile destFile, boolean isSucess);

        public void onFinish(int successCount);
    }

    public TPastedOrMove(Activity activity) {
        mActivity = activity;
    }

    public void setOnPasteListener(OnProgressListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getCopyedFilePaths() {
        return mCopyedFilePaths;
    }

    /**
     * A folder cannot go into itself or below itself: that paste is refused.
     */
    public void start(List<BaseFile> files, String destDir, boolean isMove) {
        for (BaseFile file : files) {
            // Any one offending item refuses the whole selection before anything is copied. The
            // containment test is FileUtils.isSubPath's.
            if (file.getPath().equals(destDir) || FileUtils.isSubPath(file.getPath(), destDir)) {
                Toast.makeText(mActivity, R.string.paste_into_itself, Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    // The listener still gets onFinish with 0, so a caller waiting for the end is
                    // released.
                    mListener.onFinish(0);
                }
                return;
            }
        }
        // A fresh helper per start; the cancel button below stops this one.
        mHelper = new FileCopyHelper(mActivity, isMove);
        mHelper.setOnCopyListener(this);
        mDialog = new ProgressDialog(mActivity);
        mDialog.setTitle(isMove ? R.string.moving : R.string.copying);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so back cannot hide the dialog while the copy runs; only the cancel
        // button or onFinish ends it.
        mDialog.setCancelable(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.negative_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks the helper to stop. The dialog is closed in onFinish.
                        mHelper.stopCopy();
                    }
                });
        mDialog.show();
        // The dialog is shown before the copy starts, since the helper's callbacks write to
        // mDialog.
        mHelper.asyncCopy(files, destDir);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPreScanProgress(int totalFileNum, long totalSize, boolean isFinish) {
        // Sets the bar's maximum from the file count found by the pre-scan, before any progress
        // arrives.
        mDialog.setMax(totalFileNum);
    }

    @Override
    public void onCopySingleFileFinish(BaseFile file, TFile destFile, boolean isSuc) {
        if (isSuc) {
            mSuccessCount++;
            // destFile is read only on success, where the copied file exists.
            mCopyedFilePaths.add(destFile.getPath());
        }
        if (mListener != null) {
            mListener.onSingleCopyFinish(file, destFile, isSuc);
        }
    }

    @Override
    public void onCopyProgress(BaseFile file, int completedNum, int totalNum, long completedSize, long totalSize) {
        // The maximum is set again on each update, so a count that changed after the pre-scan
        // still scales the bar.
        mDialog.setMax(totalNum);
        mDialog.setProgress(completedNum);
    }

    @Override
    public void onFinish(int totalFileNum, int failedFileNum) {
        // The dismiss is guarded so a finish that arrives after the dialog is gone does nothing
        // more.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mListener != null) {
            // Example: five files with one failure report 4 here, whatever failedFileNum says.
            mListener.onFinish(mSuccessCount);
        }
    }
}
