/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.galrevik.filemanager.listener;

public interface OnDialogFileDeleteListener {
    public void onDelete();
}
