/*
 * Sorts an array of media folders in place by folder name, ignoring case; a null name makes
 * compareToIgnoreCase throw.
 */
package com.galrevik.filemanager.datacenter;

import java.util.Arrays;
import java.util.Comparator;

public class MediaFolderSort {

	static public void sort(BaseMediaFolder[] listToSort) {
		Arrays.sort(listToSort, new MyComparator());
	}

	public static class MyComparator implements Comparator<BaseMediaFolder> {
		@Override
		public int compare(BaseMediaFolder lhs, BaseMediaFolder rhs) {
			return lhs.mFolderName.compareToIgnoreCase(rhs.mFolderName);
		}
	}
}
