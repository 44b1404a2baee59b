/*
 * Serializable holder for one folder's name, path, id and item count, with a fixed
 * serialVersionUID so stored copies can be read back.
 */
package com.galrevik.filemanager.datacenter;

import java.io.Serializable;

public class BaseMediaFolder implements Serializable{

	private static final long serialVersionUID = 6628282799069173395L;
	public String mFolderName = null;   //文件夹名称
    public String mFolderPath = null;   //文件夹的路径
    public long mId = 0;                //文件夹的Id
    //文件夹中的项目数(文件夹、文件)
    public int mItemsCount = 0; 
}
