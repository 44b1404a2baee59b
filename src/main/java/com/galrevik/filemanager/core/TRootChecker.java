package com.galrevik.filemanager.core;

import com.galrevik.filemanager.utils.TEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * This class check the current environment and judge whether the root permission is needed.
 * 
 */
public class TRootChecker {
	
	private static TRootChecker instance = null;
	
	private boolean isRoot = false;
	private Set<String> sdCardDirs = new HashSet<String>();
	
	private TRootChecker() {
		checkRootEnvironment();
		sdCardDirs = TEnvironment.getExternalStorageDirectory();
	}
	
	/**
	 * The su check and the SD card list are taken once, on first use, and kept for the life of the
	 * process.
	 */
	public static TRootChecker getSingleton() {
		if (null == instance) {
			instance = new TRootChecker();
		}
		
		return instance;
	}
	
	/**
	 * Whether the phone is root
	 * @return true if root
	 */
	public boolean isRootEnvironment() {
		return this.isRoot;
	}
	
	/**
	 * Whether the path needs to be accessed with root permission
	 * @param path 
	 * @return true if need root access.
	 */
	public boolean needRootAccess(String path) {
		// Readable and writable paths never need root, and neither does anything under an SD card
		// directory. A missing path that mkdirs can create is removed again (only its last
		// component) and reported as not needing root.
		boolean result = false;
		
		File file = new File(path);
		if (!file.canRead() || !file.canWrite()) {
			for (String dir : this.sdCardDirs) {
		    	if (path.startsWith(dir)) {
		    		return false;
		    	}
		    }
			
			if (!file.exists()) {
				if (file.mkdirs()) { 
					file.delete();
					return result;
				}
			}
			
			return true;
		}
		
		return result;
	}
	
	/**
	 * check whether an su binary exists on the device.
	 */
	private void checkRootEnvironment() {
		// Only these two fixed locations are checked, and either file existing marks the device as
		// rooted.
		File f = new File("/system/bin/su");
        File f2 = new File("/system/xbin/su");

        if (f.exists() || f2.exists()) {
            this.isRoot = true;
        }
	}

}
