/*
 * Puts a FileDeleteHelper behind a horizontal progress dialog. start shows the dialog and begins
 * the delete. The helper then reports the scanned count, each deleted file and the end back to
 * this class. This class moves the bar and passes each file, and then the success count, to the
 * optional listener. The dialog's Cancel button asks the helper to stop.
 */
package com.galrevik.filemanager.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.FileDeleteHelper;

import java.util.List;

/**
 * Deletes files through FileDeleteHelper behind a progress dialog that can stop it.
 */
public class DeleteProgressDialog implements FileDeleteHelper.IOnDeleteListener {
    private ProgressDialog mDialog;
    private FileDeleteHelper mHelper;
    private IFileOperator.OnDeleteListener mListener;

    public DeleteProgressDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setTitle(R.string.deleting);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key cannot close the dialog, so its Cancel button is the only way to stop the
        // delete.
        mDialog.setCancelable(false);
        mHelper = new FileDeleteHelper(context, this);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.negative_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHelper.stopDelete();
                    }
                });
    }

    public void setOnDeleteListener(IFileOperator.OnDeleteListener listener) {
        mListener = listener;
    }

    public void start(List<BaseFile> files) {
        mDialog.show();
        mHelper.asyncDelete(files);
    }

    @Override
    public void onPreScanProgress(int num, boolean isFinish) {
        // The pre-scan count sets the bar's range before the first file is deleted.
        mDialog.setMax(num);
    }

    @Override
    public void onDeleteProgress(TFile file, boolean isSucceed, int progress, int max) {
        // The maximum is set again for every file, so the helper's figure replaces the pre-scan
        // one.
        mDialog.setMax(max);
        mDialog.setProgress(progress);
        if (mListener != null) {
            mListener.onProgress(file, isSucceed);
        }
    }

    @Override
    public void onFinish(int allFileNum, int succeedNum) {
        // Cancel may already have closed the dialog, so it is dismissed only if it is still
        // showing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mListener != null) {
            // Only the number of successes is passed on, not the total.
            mListener.onFinish(succeedNum);
        }
    }
}
