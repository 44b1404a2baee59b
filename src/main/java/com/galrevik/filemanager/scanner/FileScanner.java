/*
 * Walks directories described by a Rule, counting entries that pass the rule's suffix, hidden and
 * file/directory checks and, unless the rule is count-only, turning them into OriginalFileData
 * records. For each scan path the matches are published as one Progress tied to that directory.
 * Then all of that directory's subdirectories are gathered into a derived Rule one level deeper
 * and scanned before the next path, so the walk is depth-first. publishFinish runs once the walk
 * ends, including when stop() cut it short. Results come from getCountsFound and the listeners,
 * not from getResult.
 */
package com.galrevik.filemanager.scanner;

import android.util.Log;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.datacenter.FileTypeManager;
import com.galrevik.filemanager.datastructure.OriginalFileData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileScanner extends BaseScanner<FileScanner.Rule, Void, FileScanner.Progress>{
	private final String TAG = "FileScanner";
	
	/**
	 * Shadows the base class field; this one is what scanBody reads, so set it through this
	 * class's constructor or setRule before scanning.
	 */
	private Rule mRule = null;
	private int mCount = 0;
	
	public FileScanner(){
		
	}
	
	public FileScanner(Rule rule){
		mRule = rule;
	}
	
	public void setRule(Rule rule){
		mRule = rule;
	}
	
	public int getCountsFound(){
		return mCount;
	}

	@Override
	protected void scanBody() {
		mCount = 0;
		recursionScan(mRule);
		publishFinish();
		Log.i(TAG, "Scan body.");
	}
	
	private void recursionScan(Rule rule){
		if(rule == null) throw new NullPointerException("'rule' cannot be null");
		
		// Depth counts scan levels: 2 scans the roots, derives a rule with 1 for their subfolders,
		// then one with 0 that returns here. A negative depth is never decremented, so -1 means
		// unlimited.
		if(rule.maxRecursionDeepth == 0) return;
		
		List<String> scanPaths = rule.getScanPath();
		for(String strScanPath : scanPaths){
			File fCurrent = new File(strScanPath);
			if(fCurrent.exists() == false || fCurrent.isDirectory() == false) continue;
			
			String[] subFiles = fCurrent.list();
			if(subFiles == null) continue;
			
			List<String> strFolderList = new ArrayList<String>(); //contain the path of sub folder for recursion.
			
			final boolean blCountOnly = (rule.scanFlag & Rule.FLAG_COUNT_ONLY) > 0;
			List<OriginalFileData> fileDataList = null;
			if(blCountOnly == false){
				fileDataList = new ArrayList<OriginalFileData>();
			}
			for(String strScanFile : subFiles){
				if(stopFlagSetted()) return;
				
				final String strScanFilePath = strScanPath + File.separator + strScanFile;
				Log.i(TAG, "SCANNING:" + strScanFilePath);
				final File file = new File(strScanFilePath);
				// Every subdirectory is queued for recursion whether or not it passes fileFilter,
				// so a hidden folder or one rejected by the suffix filter is still descended into.
				if(file.isDirectory()){
					strFolderList.add(strScanFilePath);
				}
				
				if(fileFilter(rule,strScanFilePath)){
					mCount++;
					if(blCountOnly == false){
						OriginalFileData fileData = new OriginalFileData();
						final String strFilePath = file.getPath();
						fileData.mPath = strFilePath;
						fileData.mIsDirectory = file.isDirectory();
						fileData.mSize = file.length();
						fileData.mAccessTime = file.lastModified();
						fileData.mFileTypeId = FileTypeManager.getInstance().getFileType(strFilePath);
						
						// If the canonical path cannot be resolved the record is still added, with
						// mCanonialPath left unset.
						try {
							fileData.mCanonialPath = file.getCanonicalPath();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						fileDataList.add(fileData);

					}
				}
				
			}
			
			// Directories with no matches publish nothing.
			if(blCountOnly == false && fileDataList.isEmpty() == false){
				Progress progress = new Progress();
				progress.mFileDataList = fileDataList;
				progress.mParent = new File(strScanPath);
				publishProgress(progress);
			}
			
			//recursion, only when the rule asks for it.
			if((rule.scanFlag & Rule.FLAG_RECURSION) > 0){
				recursionScan(rule.getNextRecursionRule(strFolderList));
			}
		}
	}
	
	private boolean fileFilter(Rule rule,String strFilePath){
		boolean ret = true;

		// Directories are checked against the suffix filter too; the suffix is lower-cased to
		// match the set, whose entries the setters lower-case.
		if(ret && rule.suffixFilter != null){
			final String strSuffix = CommonStaticMethods.getFileSuffix(strFilePath).toLowerCase(Locale.US);
			ret = rule.suffixFilter.contains(strSuffix);
		}
		
		if(ret){
			final File fCurrent = new File(strFilePath);
			if( ((rule.scanFlag & Rule.FLAG_SCAN_HIDDEN) > 0 || fCurrent.isHidden() == false) &&
				( ((rule.scanFlag & Rule.FLAG_SCAN_DIRS) > 0 && fCurrent.isDirectory() == true)
					||((rule.scanFlag & Rule.FLAG_SCAN_FILES) > 0 && fCurrent.isFile() == true)
				) ) ret = true;
			else ret = false;
		}
		
		return ret;
	}
	
	public static class Progress{
		public File mParent = null;
		public List<OriginalFileData> mFileDataList = null;
	}
	
	public static class Rule{
		public static final int FLAG_RECURSION = 0x01;
		public static final int FLAG_SCAN_FILES = 0x02;
		public static final int FLAG_SCAN_DIRS = 0x04;
		public static final int FLAG_SCAN_HIDDEN = 0x08;
		public static final int FLAG_COUNT_ONLY = 0x10;
		
		private List<String> scanPaths = null;
		private Set<String> suffixFilter = null;
		/**
		 * Default 0x07: recursive, files and directories, hidden entries skipped, records built.
		 */
		private int scanFlag = FLAG_RECURSION | FLAG_SCAN_FILES | FLAG_SCAN_DIRS;
		private int maxRecursionDeepth = -1;
		
		public Rule getNextRecursionRule(List<String> strNextDir){
			Rule ret = new Rule();
			ret.setScanFlag(scanFlag)
			   .setScanPath(strNextDir)
			   .setMaxRecursionDeepth(maxRecursionDeepth);
			// a null filter means "no filter" and must not become an empty one
			if(suffixFilter != null) ret.setSuffixFilter(suffixFilter);
			if(ret.maxRecursionDeepth > 0) ret.maxRecursionDeepth--;
			
			return ret;
		}
		
		public List<String> getScanPath() {
			return scanPaths;
		}
		public Rule setScanPath(List<String> scanPaths) {
			this.scanPaths = scanPaths;
			return this;
		}
		public Set<String> getSuffixFilter() {
			return suffixFilter;
		}
		public Rule setSuffixFilter(Set<String> suffixFilter) {
			// Always replaces the filter with a new lower-cased set; passing null yields an empty
			// set, which rejects every entry, whereas a filter never set stays null and skips the
			// suffix check.
			this.suffixFilter = new HashSet<String>();
			if(suffixFilter != null){
				for(String strSuffix : suffixFilter){
					this.suffixFilter.add(strSuffix.toLowerCase(Locale.US));
				}
			}
			
			return this;
		}
		
		public Rule setSuffixFilter(List<String> suffixFilter) {
			this.suffixFilter = new HashSet<String>();

			if(suffixFilter != null){
				for(String strSuffix : suffixFilter){
					this.suffixFilter.add(strSuffix.toLowerCase(Locale.US));
				}
			}
			
			return this;
		}
		
		public int getScanFlag() {
			return scanFlag;
		}
		public Rule setScanFlag(int scanFlag) {
			this.scanFlag = scanFlag;
			return this;
		}
		
		public int getMaxRecursionDeepth() {
			return maxRecursionDeepth;
		}
		public Rule setMaxRecursionDeepth(int maxRecursionDeepth) {
			this.maxRecursionDeepth = maxRecursionDeepth;
			return this;
		}
	}

	@Override
	public Void getResult() {
		return null;
	}

}
