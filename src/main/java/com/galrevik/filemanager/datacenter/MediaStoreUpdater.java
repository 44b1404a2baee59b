/*
 * Brings the device media index in line with a set of file paths. Paths that no longer exist have
 * their index rows deleted, and paths that exist are handed to a media scanner connection for
 * rescanning. FileUpdateHandler sorts the input into existing paths and removals and builds the
 * delete condition. realUpdate first deletes, then connects the scanner and walks each existing
 * path recursively. In the default blocking mode, a SignalLocker shared with the ClientProxy
 * callbacks balances one post(1) per connect or scan request against one post(-1) per callback; in
 * async mode the locker is null and those steps are skipped.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.common.SignalLocker;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaStoreUpdater {
	private static final String TAG = "MediaStoreUpdater";
	private static final String VOLUME_NAME = "external";
	/**
	 * Passed to each SignalLocker created in blocking mode as its timeout.
	 */
	private static final long WAIT_TIMEOUT = 3000;
	/**
	 * Recreated on every realUpdate call in blocking mode and read by the ClientProxy callbacks;
	 * null in async mode, which turns every post and lock step into a no-op.
	 */
	private SignalLocker mLocker = null;
	private boolean mAsyncMode = false;
	
	public MediaStoreUpdater() {
		
	}
	
	/**
	 * Passing true drops every lock step, so scan requests are issued and the connection is
	 * disconnected with nothing in between.
	 */
	public MediaStoreUpdater(boolean asyncMethod) {
		mAsyncMode = asyncMethod;
	}
	
	/**
	 * Both overloads are synchronized because mLocker is an instance field shared with the scanner
	 * callbacks, so a second caller on the same instance waits for the first to finish. Calling
	 * from the main thread throws, and null or empty input returns without touching the media
	 * index.
	 */
	public synchronized void update(Context context, String[] strFiles, boolean noFolders) {
		
		// this method cannot be run in main thread.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("this method cannot be run in main thread.");
		}
		
		if(strFiles == null || strFiles.length == 0) {
			return;
		}
		
		realUpdate(context, new FileUpdateHandler(context, strFiles, noFolders));
	}
	
	public synchronized void update(Context context, List<BaseFile> strFiles, boolean noFolders) {
		
		// this method cannot be run in main thread.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("this method cannot be run in main thread.");
		}
		
		if(strFiles == null || strFiles.size() == 0) {
			return;
		}
		
		realUpdate(context, new FileUpdateHandler(context, strFiles, noFolders));
	}
	
	/**
	 * Rows for missing files are deleted before any scan is requested.
	 */
	private void realUpdate(Context context, FileUpdateHandler fuh) {
		
		// remove store
		if(fuh.getRemoveWhereArgs() != null) {
			// getRemoveWhereArgs returns an empty string rather than null when nothing is to be
			// removed, and removeStore treats that as a no-op.
			removeStore(context, fuh.getRemoveWhereArgs());
		}
		
		// update store
		if(fuh.getExistsFiles() != null) {
			// getExistsFiles returns an empty array, not null, when nothing exists, so the scanner
			// still connects and disconnects with no scans.
			String strPashList[] = fuh.getExistsFiles();
			
			// A fresh locker starts at count 0 for each call.
			mLocker = mAsyncMode ? null : new SignalLocker(0, WAIT_TIMEOUT);
			MediaScannerConnection mediaScannerConn = new MediaScannerConnection(context, new ClientProxy());
			if (mLocker != null && mAsyncMode == false) {
				// Counted before connect() so that the matching post(-1) from
				// onMediaScannerConnected always follows its increment.
				mLocker.post(1);
			}
			mediaScannerConn.connect();
			
			// Wait until the scanner is connected.
			if (mLocker != null && mAsyncMode == false) {
				mLocker.setCompleted();
				mLocker.lock();
			}
			
			// Each file found below a path adds one post(1), which is balanced by one
			// onScanCompleted callback.
			for(String strPath:strPashList) {
				updateMediaStore(context, strPath, mediaScannerConn);
			}
			
			// Wait until all requested scans are completed.
			if (mLocker != null && mAsyncMode == false) {
				mLocker.setCompleted();
				mLocker.lock();
			}
			
			mediaScannerConn.disconnect();
			Log.i(TAG, "Media scanner disconnected");
		}
	}
	
	
	/**
	 * Deletes from the generic Files table of the external volume using the raw condition from
	 * getRemoveWhereArgs, with no selection arguments; null or empty input deletes nothing.
	 */
	private void removeStore(Context context, String strWhereArgs) {
		
		if(null == strWhereArgs || strWhereArgs.equals("")) {
			return;
		}
	
		ContentResolver cr = context.getContentResolver();
		Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
		
		cr.delete(uri, strWhereArgs, null);
	}
	
	/**
	 * A directory holding a .nomedia file is skipped whole, as is a file whose parent holds one.
	 * Within a directory, every plain file is requested first and subdirectories are recursed only
	 * after the loop; the directory itself is never passed to scanFile. Nonexistent paths and
	 * listings where listFiles returns null do nothing.
	 */
	private void updateMediaStore(Context context, String strPath, MediaScannerConnection mediaScannerConn) {
		List<String> folderList = new ArrayList<String>();
		
		File file = new File(strPath);
		if (file.exists()) {
			
			//如果该文件为文件夹
			if (file.isDirectory()) {
				//如果存在不建立媒体索引的标识文件，则直接返回
				File fNoMedia = new File(file.getPath() + File.separator + ".nomedia");
				if (fNoMedia.exists()) {
					return;
				}
				
				File[] subFiles = file.listFiles();
				if (subFiles == null) {
					return;
				}
				for (File subFile: subFiles) {
					if(subFile.isDirectory()) {
						//待扫描的项加入列表,等待继续扫描
						folderList.add(subFile.getPath());
					} else {
						//待扫描项为文件，则直接扫描
						if (mLocker != null && mAsyncMode==false) {
							// Incremented before scanFile so that the decrement from
							// onScanCompleted cannot come first.
							mLocker.post(1);
						}
						Log.d(TAG, "Reqest scan:" + subFile.getPath());
						mediaScannerConn.scanFile(subFile.getPath(), null);
					}
				}
			} else {
				File fNoMedia = new File(file.getParent() + File.separator + ".nomedia");
				if (fNoMedia.exists()) {
					return;
				}
				
				//该项为文件，则直接扫描
				if (mLocker != null && mAsyncMode==false) {
					mLocker.post(1);
				}
				Log.d(TAG, "Reqest scan:" + file.getPath());
				mediaScannerConn.scanFile(file.getPath(), null);
			}
			
			//扫描下级目录
			for (String folderPath:folderList) {
				updateMediaStore(context, folderPath, mediaScannerConn);
			}
		}
	}
	
	
	/**
	 * Non-static so its callbacks can reach the outer mLocker and mAsyncMode; each callback
	 * removes one count added in realUpdate or updateMediaStore.
	 */
	class ClientProxy implements MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public void onMediaScannerConnected() {
			Log.i(TAG, "Media scanner connected");
			if (mLocker != null && mAsyncMode==false) {
				mLocker.post(-1);
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			Log.i(TAG, "SCAN COMPLETED, FILE:" + path);
			if (mLocker != null && mAsyncMode == false) {
				mLocker.post(-1);
			}
		}
		
	}
	
	/**
	 * Splits the input in its constructor. Existing local paths go to mExistsPathList. Missing
	 * ones are recorded for deletion, either by MediaStore id in mFileIdListToRemove or by path
	 * grouped under the parent folder in mPathMapToRemove. Paths that FileUtils.isLocalPath
	 * rejects are dropped.
	 */
	private static class FileUpdateHandler {
		private Context mContext = null;
		private Map<String, List<String>> mPathMapToRemove = new HashMap<String, List<String>>();
		private List<Long> mFileIdListToRemove = new ArrayList<Long>();
		private List<String> mExistsPathList = new ArrayList<String>();
		private boolean mNoFolders = false;
		
		/**
		 * Existing paths are kept as given. A missing file with a positive id is removed by id;
		 * one without an id goes through MediaStorePathConvert and is then removed by its
		 * converted path.
		 */
		public FileUpdateHandler(Context context, List<BaseFile> baseFileList, boolean noFolders) {
			mContext = context;
			mNoFolders = noFolders;
			
			List<BaseFile> tmpList = new ArrayList<BaseFile>();
			for(BaseFile baseFile:baseFileList) {
				if(FileUtils.isLocalPath(baseFile.getPath())) {
					File file = new File(baseFile.getPath());
					if (file.exists()) {
						mExistsPathList.add(baseFile.getPath());
					} else {
						// if file not exists, file is considered as deleted.
						// then remove it.
						long lId = baseFile.getId();
						if(lId > 0 ) {
							addToRemoveFile(lId);
						} else {
							tmpList.add(baseFile);
						}
					}
				}
			}
			List<BaseFile> baseFileToRemove = MediaStorePathConvert.getInstance(mContext).convert(tmpList);
			for(BaseFile removeFile:baseFileToRemove) {
				addToRemoveFile(removeFile.getPath());
			}
		}
		
		/**
		 * Existing paths are stored in canonical form, so relative input becomes absolute, and a
		 * path whose canonicalization throws is dropped. Missing paths are converted in one batch
		 * through MediaStorePathConvert before being recorded.
		 */
		public FileUpdateHandler(Context context, String[] strFiles, boolean noFolders) {
			mContext = context;
			mNoFolders = noFolders;
			
			// Converting relative path to absolute
			List<String> tmpList = new ArrayList<String>();
			for(String strFilePath:strFiles) {
				if(FileUtils.isLocalPath(strFilePath)) {
					File file = new File(strFilePath);
					if (file.exists()) {
						try {
							mExistsPathList.add(file.getCanonicalPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// if file not exists, file is considered as deleted.
						// then remove it.
						tmpList.add(strFilePath);
					}
				}
			}
					
			// collect files to remove.
			if(tmpList.size() > 0) {
				String[] strOriginalRemoveFile = new String[tmpList.size()];
				tmpList.toArray(strOriginalRemoveFile);
				String[] convertedRemoveFiles = MediaStorePathConvert.getInstance(mContext).convert(strOriginalRemoveFile);
				for(String removeFile:convertedRemoveFiles) {
					addToRemoveFile(removeFile);
				}
			} else {
				return;
			}
			
		}
		
		public String[] getExistsFiles() {
			String[] ret = new String[mExistsPathList.size()];
			mExistsPathList.toArray(ret);
			return ret;
		}
		
		/**
		 * Builds an SQL condition that ORs an id group and a path group, either of which may be
		 * absent; with neither it returns an empty string. Example: ids 5 and 7, plus
		 * /sdcard/a/x.png whose parent folder has id 12, give (_id IN (5,7)) OR ((parent=12 AND
		 * _data IN ('/sdcard/a/x.png'))).
		 */
		public String getRemoveWhereArgs() {
			StringBuffer sb = new StringBuffer();
			StringBuffer sbIdListBuffer = new StringBuffer();
			StringBuffer sbPathListBuffer = new StringBuffer();
			
			// Generate where part of ID list.
			int nIdListSize = mFileIdListToRemove.size();
			for(int i = 0; i < nIdListSize; i++) {
				sbIdListBuffer.append(i > 0 ? "," : "(_id IN (");
				sbIdListBuffer.append(mFileIdListToRemove.get(i));
			}
			if(sbIdListBuffer.length() > 0) {
				sbIdListBuffer.append("))");
			}
			
			// Generate where part of file path list.
			boolean firstFlag = true;
			Set<String> strPathMapKeys = mPathMapToRemove.keySet();
			for(String key:strPathMapKeys) {
				//查询文件对应的ID
				long lId = getIdWithPath(key);
				
				sbPathListBuffer.append(firstFlag ? "(" : " OR ");
				firstFlag = false;
				
				//将ID限定条件加到语句中
				String strIdPart = (lId>0 ? ("parent=" + lId + " AND ") : "");
				sbPathListBuffer.append("(" + strIdPart + "_data IN (");
				
				//删除对应文件
				List<String> pathList = mPathMapToRemove.get(key);
				int nPathListSize = pathList.size();
				for(int i = 0; i < nPathListSize; i++) {
					sbPathListBuffer.append(i > 0 ? "," : "");
					// Notice: alter single quotes in path to fit SQL syntax.
					// e.g: alter '1'.png to ''1''.png
					sbPathListBuffer.append("'" + pathList.get(i).replace("'", "''") + "'");
				}
				sbPathListBuffer.append("))");
			}
			if(sbPathListBuffer.length() > 0) {
				sbPathListBuffer.append(")");
			}
			
			sb.append(sbIdListBuffer);
			// sb holds only the id part at this point, so OR is added only when both parts are
			// present.
			sb.append(sb.length() > 0 && sbPathListBuffer.length() > 0 ? " OR " : "");
			sb.append(sbPathListBuffer);
			return sb.toString();
		}
		
		/**
		 * Unless mNoFolders is set, queries every row whose parent is this id and adds it
		 * recursively, so removing a folder id also removes all of its indexed descendants.
		 */
		private void addToRemoveFile(long lId) {
			mFileIdListToRemove.add(lId);
			if(!mNoFolders) {
				String[] strColumns = new String[] {"_id"};
				String strWhereArgs = "parent=" + lId;
				ContentResolver cr = mContext.getContentResolver();
				Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
				Cursor cursor = cr.query(uri, strColumns, strWhereArgs, null, null);
				if(CursorUtil.moveToFirst(cursor)) {
					do {
						long itemId = cursor.getLong(0);
						addToRemoveFile(itemId);
					} while(cursor.moveToNext());
				}
				CursorUtil.close(cursor);
			}
		}
		
		/**
		 * With mNoFolders set, paths are grouped by parent directory for getRemoveWhereArgs.
		 * Otherwise the path is looked up and removed by id along with its descendants, and a path
		 * with no index row is ignored.
		 */
		private void addToRemoveFile(String strPath) {
			if(mNoFolders) {
				File file = new File(strPath);
				String strParent = file.getParent();
				if(mPathMapToRemove.get(strParent) == null ) {
					mPathMapToRemove.put(strParent, new ArrayList<String>());
				}
				mPathMapToRemove.get(strParent).add(strPath);
			} else {
				long lId = getIdWithPath(strPath);
				if(lId > 0) {
					addToRemoveFile(lId);
				}
			}
		}
		
		/**
		 * Returns the _id of the first Files row whose _data equals the path, or 0 when none
		 * matches. Single quotes are doubled, so it's.mp3 becomes _data='it''s.mp3'.
		 */
		private long getIdWithPath(String strPath) {
			long ret = 0;
			String[] strColumns = new String[] {"_id"};
			String strWhereArgs = "_data='" + strPath.replace("'", "''") + "'" ;
			ContentResolver cr = mContext.getContentResolver();
			Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
			Cursor cursor = cr.query(uri, strColumns, strWhereArgs, null, null);
			if(CursorUtil.moveToFirst(cursor)) {
				ret = cursor.getLong(0);
			}
			CursorUtil.close(cursor);
			return ret;
		}
	}
}
