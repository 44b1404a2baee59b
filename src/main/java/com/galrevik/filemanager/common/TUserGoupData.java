/*
 * Lists user and group ids with their names by merging the uids from the native user database with
 * the uids of installed apps. A set removes duplicates, while the list keeps first-seen order with
 * native users first. Each uid is then looked up again through NativeUtils.getUserData, and uids
 * with no match are left out of the result.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galrevik.filemanager.nativeinterface.NativeUtils;
import com.galrevik.filemanager.nativeinterface.UnixUserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TUserGoupData {
	public static class Data {
		public Data(long _id, String _name) {
			id = _id;
			name = _name;
		}
		public long id;
		public String name;
	}

	public static List<Data> getAll(Context context) {
		List<Data> result = new ArrayList<Data>();
		Set<Integer> uidSet = new HashSet<Integer>();
		List<Integer> uidList = new ArrayList<Integer>();
		// 首先获取系统中所有用户的uid
		List<UnixUserData> unixUserDatas = NativeUtils.getAllUserDatas();
		for (UnixUserData userData : unixUserDatas) {
			int nUid = (int) userData.mUid;
			if (!uidSet.contains(nUid)) {
				uidSet.add(nUid);
				uidList.add(nUid);
			}
		}

		// 然后获取installed中含有的uid，并排除掉uidset中已有的uid
		List<ApplicationInfo> appInfos = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// GET_UNINSTALLED_PACKAGES also returns apps that were removed but kept their data.
		for (ApplicationInfo appInfo : appInfos) {
			int nUid = appInfo.uid;
			if (!uidSet.contains(nUid)) {
				uidSet.add(nUid);
				uidList.add(nUid);
			}
		}

		for (int nUid : uidList) {
			UnixUserData userData = NativeUtils.getUserData(nUid);
			if (userData != null) {
				result.add(new Data(userData.mUid, userData.mName));
			}
		}

		return result;
	}
}
