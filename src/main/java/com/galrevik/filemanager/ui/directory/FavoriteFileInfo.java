/*
 * Holds one quick-access place: its path, the name shown for it and an icon resource id.
 */
package com.galrevik.filemanager.ui.directory;

public class FavoriteFileInfo {

	public String path;
	public String name;
	public int drawableId;
	public int mType = 0;

	public FavoriteFileInfo(String path, String name, int drawableId) {
		this.path = path;
		this.name = name;
		this.drawableId = drawableId;
	}

	
}
