/*
 * Wraps an indeterminate, non-cancelable ProgressDialog that show and dismiss may be called on any
 * number of times.
 */
package com.galrevik.filemanager.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal busy indicator shown while a screen waits for its data.
 */
public class TDaisyProgressBar {
    private ProgressDialog mDialog;

    public TDaisyProgressBar(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
        // Not cancelable, so back cannot dismiss it; only dismiss() ends it.
        mDialog.setCancelable(false);
    }

    public void show() {
        // The isShowing checks make repeated show or dismiss calls harmless.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
