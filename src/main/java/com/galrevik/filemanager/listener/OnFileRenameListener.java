/*
 * Callback that receives one old path string and one new path string.
 */
package com.galrevik.filemanager.listener;

public interface OnFileRenameListener {
    public void onRename(String oldPaths,String newPaths);
}
