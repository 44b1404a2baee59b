/*
 * Keeps a short history of visited local directories as one semicolon-joined string under key path
 * in the last_dir shared preferences. savePath records only local paths. replacePathList moves the
 * path to the end, dropping any earlier copy and duplicates, and drops the oldest entry when more
 * than seven are stored. getPathList returns the entries newest first.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevik.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DirectoryHistoryManager {
	private static DirectoryHistoryManager mHistoryManager = null;
	/**
	 * One oldest entry is dropped per save only when more than this many are stored, so a full
	 * list settles at eight entries.
	 */
	private static final int PATH_LEN = 7;
	private static String FILE_NAME = "last_dir";
	private static String PATH = "path";
	
	public static DirectoryHistoryManager getIntance(){
		if(mHistoryManager == null){
			mHistoryManager = new DirectoryHistoryManager();
		}
		return mHistoryManager;
	}
	
	public void savePath(Context context, String path){
		if(FileUtils.isLocalPath(path)){
			replacePathList(context, path);
		}
	}
	
	public List<String> getPathList(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String path = sp.getString(PATH, "");
		List<String> pathList = new ArrayList<String>();
		// An empty stored string splits into one empty element, which is skipped; the list is
		// reversed so the path saved last comes first.
		String[] pathArr = path.split(";");
		for(String str : pathArr){
			if(!str.equals("")){
				pathList.add(str);
			}
		}
		Collections.reverse(pathList);
		return pathList;
	}
	
	public void replacePathList(Context context, String path){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String[] pathArr = sp.getString(PATH, "").split(";");
		// For example, with a stored "a;b;c;d;e;f;g;h", saving "x" drops "a" and stores
		// "b;c;d;e;f;g;h;x".
		if(pathArr.length>PATH_LEN){
			pathArr[0] = "";
		}
		String tmp = "";
		Set<String> pathSet = new HashSet<String>();
		for(int i=0; i<pathArr.length; i++){
			if(pathArr[i].equals("")){
				continue;
			}
			// An existing copy of the path is skipped here, so the path is appended once, at the
			// end.
			if(pathArr[i].equals(path)){
				pathArr[i] = "";
				continue;
			}
			String tempPath = pathArr[i];
			// Later repeats of a path already kept are dropped.
			if(!pathSet.contains(tempPath)){
				pathSet.add(tempPath);
				if(i == pathArr.length-1){
					tmp += tempPath;
				} else {
					tmp += tempPath+";";
				}
			}
		}
		if(tmp.equals("")){
			tmp += path;
		} else {
			tmp += ";"+path;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PATH, tmp);
		editor.commit();
	}
	
	public void clear(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PATH, "");
		editor.commit();
	}
}
