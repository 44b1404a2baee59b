/*
 * Callback contracts for file operations: per-file delete results followed by a success count, and
 * the new path after a rename.
 */
package com.galrevik.filemanager.ui;

import com.galrevik.filemanager.core.TFile;

/**
 * Callbacks of the file operations of FileOperator.
 */
public interface IFileOperator {
    public interface OnDeleteListener {
        /**
         * Called once per file, with whether that file's delete succeeded.
         */
        public void onProgress(TFile file, boolean isSuccess);

        /**
         * Called after the last file, with how many files were deleted.
         */
        public void onFinish(int successCount);
    }

    public interface OnRenameListener {
        public void onFinish(String newPath);
    }
}
