/*
 * Callback through which a fragment reports select-all state and selection counts.
 */
package com.galrevik.filemanager.listener;

public interface OnFragmentChangeListener {
    public void onSelectAll(boolean hasSelect);
    public void updateActionBarNum(int item);
    public void setTopBarSelectedNum(int sum);
}
