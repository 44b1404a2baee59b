/*
 * Callbacks for entering, leaving and querying a multi-select mode, and for showing the selected
 * count.
 */
package com.galrevik.filemanager.ui.directory;

public interface ISelectedListener {
	public void closeSelectedMode();
    public void openSelectedMode(int currentFragmentId);
    public boolean isSelectedMode();
    public void updateSelectedNum(int selectedNum);

}
