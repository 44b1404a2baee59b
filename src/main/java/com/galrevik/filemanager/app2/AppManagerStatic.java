/*
 * Static helpers over the platform package manager: one checks whether a package name is among the
 * installed applications, the other reads an APK archive's label, package name, version, icon and
 * file size into an ApkInfo, or returns null if the archive cannot be parsed.
 */
package com.galrevik.filemanager.app2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.List;

public class AppManagerStatic {
	public static boolean ifAppInstalled(Context context, String strPackageName) {
		boolean bExist = false;
		// GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their data.
		List<ApplicationInfo>lstAllAppInfo= context.getPackageManager()
				.getInstalledApplications(android.content.pm.PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo appinfo : lstAllAppInfo) {
			// A null name, or any entry without a package name, ends the scan early and the result
			// stays false.
			if (strPackageName == null || appinfo.packageName == null) {
				break;
			}
			if (strPackageName.equals(appinfo.packageName)) {
				bExist = true;
				break;
			}
		}
		return bExist;
	}
	
	public static ApkInfo getPackageInfoFromApkFile(Context context, String strFileName) {
		ApkInfo apkInfo = new ApkInfo();
		android.content.pm.PackageManager pm = context.getPackageManager();  
		// getPackageArchiveInfo returns null for a file it cannot parse, which makes this method
		// return null.
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(strFileName, android.content.pm.PackageManager.GET_ACTIVITIES);
		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			// point the info at the archive so label and icon can be loaded from it
			appInfo.sourceDir = strFileName;
			appInfo.publicSourceDir = strFileName;  
			apkInfo.mAppName = pm.getApplicationLabel(appInfo).toString();  
			apkInfo.mPackageName = appInfo.packageName;
			apkInfo.mVersion = pkgInfo.versionName;
			apkInfo.mIcon = appInfo.loadIcon(pm);
			apkInfo.mFilePath = strFileName;
			File file = new File(strFileName);
			if (file != null) {
				// File.length gives 0 if the file does not exist.
				apkInfo.mFileSize = file.length();
			}
		} else {
			apkInfo = null;
		}
		return apkInfo;
	}
}
