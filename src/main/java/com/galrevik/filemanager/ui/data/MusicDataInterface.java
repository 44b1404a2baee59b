/*
 * Returns music entries for the request held in Params: getMusicDataList opens database 1 from
 * DataCenter synchronously on the calling thread, closes it, and returns the list it created.
 */
package com.galrevik.filemanager.ui.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrevik.filemanager.datacenter.DataCenter;
import com.galrevik.filemanager.datastructure.MusicFileData;

import java.util.ArrayList;
import java.util.List;

public class MusicDataInterface {

	/**
	 * 相关属性
	 */
	private Context mContext = null;
	private Params mParams = null;
	
	/**
	 * 初始化参数
	 */
	public MusicDataInterface(Context context, Params params) {
		mContext = context;
		mParams = params;
	}
	
	/**
	 * 获取音频的数据列表，使用同步的模式获取
	 */
	public List<MusicFileData> getMusicDataList()	{
		List<MusicFileData> musicList = new ArrayList<MusicFileData>();
		SQLiteDatabase db = DataCenter.getInstance().syncGetDatabase(mContext, 1);
		db.close();
		return musicList;
	}
	
	public static class Params {
		/**
		 * The sort constants are instance fields, so they are read through a Params object;
		 * mSortType starts at 0, the normal order.
		 */
		public final int SORT_TYPE_NORMAL = 0;
		public final int SORT_TYPE_BY_TITLE = 1;
		
		public String mDirectoryPath = null;
		public int mSortType = SORT_TYPE_NORMAL;
	}
}
