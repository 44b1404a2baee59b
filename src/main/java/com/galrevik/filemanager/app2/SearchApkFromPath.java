/*
 * Walks a folder tree depth first. It reports each entry's name through scanning, and for each
 * file whose extension is apk in any letter case it passes the parsed package info to apkFound.
 * Subclasses supply the callbacks and a stop flag, which is checked before each entry.
 */
package com.galrevik.filemanager.app2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public abstract class SearchApkFromPath {

	private Context mContext = null;

	public SearchApkFromPath(Context context) {
		mContext = context;
	}

	/**
	 * nMaxDepth of -1 means no limit; otherwise a subfolder is entered only while its depth, the
	 * parent's plus one, is at most nMaxDepth. A missing path, a plain file or a folder whose
	 * listFiles returns null gives nothing.
	 */
	public void search(String path, int nMaxDepth, int nCurrentDepth) {
		if (isStop()) {
			return;
		}
		File searchRoot = new File(path);
		final int nSubDepth = nCurrentDepth + 1; // 子目录深度
		if (searchRoot.exists() && searchRoot.isDirectory() == true) {
			File[] files = searchRoot.listFiles();
			if (files != null) {
				for (File f : files) {
					if (isStop()) {
						return;
					}
					scanning(f.getName());
					if (f.isDirectory() == true) {
						if (nMaxDepth == -1 || nSubDepth <= nMaxDepth) {
							search(f.getPath(), nMaxDepth, nSubDepth);
							Log.d("ldc", f.getPath());
						}
					} else {
						String strExtensionName = FileUtils
								.getExtFromFilename(f.getPath());
						if (TextUtils.isEmpty(strExtensionName) != true) {
							if (strExtensionName.toLowerCase(Locale.US).equals(
									"apk")) {
								apkFound(AppManagerStatic
										.getPackageInfoFromApkFile(mContext, f.getPath()));
							}
						}
					}
				}
			}
		}
	}

	public abstract void apkFound(ApkInfo apkinfo);
	public abstract boolean isStop();
	public abstract void scanning(String strFileName);
}
