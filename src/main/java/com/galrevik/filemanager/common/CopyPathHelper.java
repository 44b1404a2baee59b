/*
 * Stores and returns a destination path for each FileType through SpConfig, and returns "/" when
 * nothing is stored.
 */
package com.galrevik.filemanager.common;

import android.content.Context;

import com.galrevik.filemanager.utils.FileUtils;

public class CopyPathHelper {
	private static final String TAG = CopyPathHelper.class.getSimpleName();

	public static enum FileType {
		MUSIC, PIC, VIDEO, DOC, DIRECTORY, OTHER, DOWNLOAD
	}

	public static String getPath(Context context, FileType fileType) {
		if (fileType == null) {
			throw new RuntimeException("getPath():fileType is null");
		}
		String copyPath = SpConfig.getCopyPath(context, fileType);
		if (Utils.strEmpty(copyPath)) {
			copyPath = "/";
		}
		return copyPath;
	}

	public static void setPath(Context context, FileType fileType, String path) {
		if (fileType == null) {
			throw new RuntimeException("setPath():fileType is null");
		}
		// Only paths that FileUtils accepts as local are saved. Any other path is ignored without
		// an error, so the previous value stays.
		if (FileUtils.isLocalPath(path)) {
			SpConfig.setCopyPath(fileType, context, path);
		}
	}
}
