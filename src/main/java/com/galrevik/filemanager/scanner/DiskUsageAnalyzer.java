/*
 * Counts the files under a set of root directories, grouped by suffix lists keyed by type id. The
 * constructor flattens the groups into a suffix-to-index map plus two parallel arrays holding each
 * group's type key and its running count. start() walks every root recursively on the calling
 * thread, and getResult() pairs keys with counts and adds the unmatched total under key 0. The
 * counters are not reset by start(), so a second run adds to the first.
 */
package com.galrevik.filemanager.scanner;

import android.util.SparseArray;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskUsageAnalyzer {
	public static int STATUS_READY = 0;
	public static int STATUS_RUNNING = 1;
	
	private int mStatus = STATUS_READY;
	
	private List<String> mScanDirs = null;
	private Map<String, Integer> mTypeMap = new HashMap<String,Integer>();
	private int[] mFileTypesCache = null;
	private long[] mCounter = null;
	private long mOthersCounter = 0; // The count of all other files exclude the FileTypes

	private DiskUsageAnalyzer() {
	}

	/**
	 * 
	 * @param scanDirs The Folders need scan.
	 * @param fileTypeGroup The FileTypes which need count. You must ensure that there is no intersection in the file type.
	 */
	public DiskUsageAnalyzer(List<String> scanDirs,SparseArray<List<String>> fileTypeGroup) {
		if (scanDirs == null) {
			throw new NullPointerException("scan dirs cannot be null.");
		}

		if (fileTypeGroup == null) {
			throw new NullPointerException("file type group cannot be null.");
		}

		final int nArraySize = fileTypeGroup.size();
		mFileTypesCache = new int[nArraySize];
		mCounter = new long[nArraySize];
		mScanDirs = scanDirs;
		mOthersCounter = 0;
		for (int i = 0; i < nArraySize; i++) {
			final int nType = fileTypeGroup.keyAt(i);
			final List<String> fileSuffixList = fileTypeGroup.valueAt(i);
			for (String strFileSuffix : fileSuffixList) {
				// A suffix in several groups counts only for the last such group, since each put
				// replaces the earlier index, e.g. {1:[mp3], 2:[jpg, mp3]} leaves mp3 mapped to
				// index 1, which is type 2.
				mTypeMap.put(strFileSuffix, i);
			}
			mFileTypesCache[i] = nType;
			mCounter[i] = 0;
		}
	}
	
	public int getStatus(){
		return mStatus;
	}

	public synchronized void start() {
		mStatus = STATUS_RUNNING;
		
		for (String strPath : mScanDirs) {
			scan(strPath);
		}
		
		mStatus = STATUS_READY;
	}

	public SparseArray<Long> getResult() {
		SparseArray<Long> ret = new SparseArray<Long>();

		final int nCount = mFileTypesCache.length;
		for (int i = 0; i < nCount; i++) {
			ret.put(mFileTypesCache[i], mCounter[i]);
		}
		
		// Written last, so a group keyed 0 has its count replaced by the unmatched total.
		ret.put(0, mOthersCounter);
		
		return ret;
	}

	private void scan(String strPath) {
		final File file = new File(strPath);

		if (file.exists() == false) {
			return;
		}
		

		File[] subFiles = file.listFiles();
		if (subFiles == null) {
			return;
		}
		
		for (File subFile : subFiles) {
			if (subFile.isDirectory()) {
				scan(subFile.getPath());
			} else {
				final String strSuffix = CommonStaticMethods.getFileSuffix(subFile.getName());
				final Integer nIndex = mTypeMap.get(strSuffix);
				if (nIndex != null) {
					mCounter[nIndex]++;
				} else {
					mOthersCounter++;
				}
			}
		}
	}
}
