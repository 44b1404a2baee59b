/*
 * Callback for the action bar's select-all toggle and its done tap.
 */
package com.galrevik.filemanager.listener;

public interface ActionBarListener {
    public void onSelectAllClick(boolean hasSelectAll);
    public void onDoneClick();

}
