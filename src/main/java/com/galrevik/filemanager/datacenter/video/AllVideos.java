package com.galrevik.filemanager.datacenter.video;

import android.content.Context;

import com.galrevik.filemanager.entities.Video;

import java.util.List;

/**
 * 读取所有视频的数据请求类
 */
public class AllVideos {
	private Context mContext = null;
	
	/**
	 * 构造函数，不允许使用默认构造函数
	 * @param context 上下文
	 */
	public AllVideos(Context context) {
		// Rejecting null here lets both queries use mContext without further checks.
		if(context == null) {
			throw new NullPointerException("context cannot be null, crash now.");
		}
		mContext = context;
	}
	
	/**
	 * 查询视频的数量
	 * @return 返回所有视频的数量
	 */
	public int getCount() {	
		// A null selection matches every external video. BadFileFilter is not applied to the
		// count.
		VideoDataRequest vdReq = new VideoDataRequest(mContext, null);
		return vdReq.queryCount();
	}
	
	/**查询所有的视频数据。
	 * 如果该函数返回空值，则调用者需自行创建自己的数据对象；库内部不会创建新的“数据列表”
	 * @param nLimitFrom 起始查询游标
	 * @param nLimitCount 返回数据条数
	 * @return 返回所有视频数据的列表
	 */
	public List<Video> queryVideos(int nLimitFrom, int nLimitCount) {
		// Unlike AllPictures, no bucket is excluded here.
		VideoDataRequest vdReq = new VideoDataRequest(mContext, null);
		return vdReq.queryData(nLimitFrom, nLimitCount);
	}

}
