/*
 * Picks an archiver by file extension and runs a progress extraction into a folder, reporting the
 * result and the folder used to the caller's listener on the main thread.
 */
package com.galrevik.filemanager.archiver;

import android.os.Handler;
import android.os.Looper;

import com.galrevik.filemanager.archiver.p7zip.SevenZArchiver;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.FileUtils;

import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SimpleArchiver {
	/**
	 * Matches ".zip" and ".rar" in any case, and every other name goes to SevenZArchiver. Returns
	 * null when the chosen archiver throws while opening.
	 */
	public static BaseArchiver loadArchiver(String filePath){
		BaseArchiver ret = null;
		if (filePath.toLowerCase(Locale.US).endsWith(".zip")){
			try {
				ret = new ZipArchiver(new File(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (filePath.toLowerCase(Locale.US).endsWith(".rar")){
			try {
				ret = new RarArchiver(new File(filePath));
			} catch (RarException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ret = new SevenZArchiver(new File(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * @param activity
	 * @param strFilePath archive file path to unarchive.
	 * @param strDstPath destination path. if null, a folder named after the archive in its parent directory is used.
	 * @param listener
	 */
	public static void unarchive(BaseActivity activity, String strFilePath, String strDstPath, SimpleOnUnarchiveCompletedListener listener ){
		final SimpleOnUnarchiveCompletedListener fListener = listener;
		BaseArchiver archiver = loadArchiver(strFilePath);
		if (null == archiver){//archive could not be loaded.
			if (null != fListener){
				// Posted to the main looper so the listener runs on the UI thread, as on the
				// success path; the destination passed is null.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						fListener.onUnarchiveCompleted(ProgressUnarchiver.RESULT_BAD_FILES, null);
					}
				});
			}
		} else {
			File srcFile = new File(strFilePath);
			if (null == strDstPath){
				String strSrcFileName = srcFile.getName();
				String srcSuffix = CommonStaticMethods.getFileSuffix(strFilePath);
				// Drops the suffix plus one more character for the dot: "photos.zip" with suffix
				// "zip" keeps 10-3-1 = 6 chars, "photos", so the folder sits beside the archive.
				String strSubPath = strSrcFileName.substring(0, strSrcFileName.length()-srcSuffix.length()-1);
				
				strDstPath = srcFile.getParent()+File.separator+strSubPath;
			}
			
			// The name may change here to avoid a clash, so the listener is given this final path
			// rather than the requested one.
			strDstPath = FileUtils.changeFileNameToUnique(activity, strDstPath);
			
			final String fDstPath = strDstPath;
			ProgressUnarchiver pu = new ProgressUnarchiver(activity);
			// Wraps the caller's listener to add the destination path to the result code.
			pu.setOnUnarchiveCompletedListener(new ProgressUnarchiver.OnUnarchiveCompletedListener() {
				
				@Override
				public void onUnarchiveCompleted(int nResult) {
					if (null != fListener){
						fListener.onUnarchiveCompleted(nResult, fDstPath);
					}
				}
			});
			pu.unarchive(archiver, null, strDstPath);
		}
	}
	
	public static abstract class SimpleOnUnarchiveCompletedListener{
		public abstract void onUnarchiveCompleted(int nResult, String strDstPath);
	}
}
