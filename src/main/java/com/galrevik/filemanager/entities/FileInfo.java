/*
 * Adds a display-ready size string to a BaseFile entry, set separately from size.
 */
package com.galrevik.filemanager.entities;

public class FileInfo extends BaseFile{

	private String sizeStr;

	public String getSizeStr() {
		return sizeStr;
	}

	public void setSizeStr(String sizeStr) {
		this.sizeStr = sizeStr;
	}

}
