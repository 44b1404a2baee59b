/*
 * Callback with two outcomes, each carrying a path: created or already existing.
 */
package com.galrevik.filemanager.listener;

public interface OnFileCreateListener {
    public void onCreated(String path);
    public void onExist(String path);
}
