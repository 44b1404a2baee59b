/*
 * Counts and pages through images whose bucket display name is Screenshots, and exposes that
 * clause so AllPictures can exclude it. Both instance methods create a PictureDataRequest with
 * WHERE_ARGS, so screenshots are ordered and limited like every other picture query.
 */
package com.galrevik.filemanager.datacenter.picture;

import android.content.Context;

import com.galrevik.filemanager.entities.Pic;

import java.util.List;

/**
 * 获取所有屏幕截图的数据类
 */
public class ScreenshotRender {
	/**
	 * 上下文
	 */
	private Context mContext = null;
	
	/**
	 * WHERE参数
	 */
	private static final String WHERE_ARGS = "bucket_display_name='Screenshots'";
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public ScreenshotRender(Context context) {
		// A null context is rejected before any query can use it.
		if(context == null) {
			throw new NullPointerException("context cannot be null, crash now.");
		}
		mContext = context;
	}
	
	/**
	 * 查询屏幕截图的数量
	 * @return 返回所有的屏幕截图数量
	 */
	public int getCount() {
		PictureDataRequest picReq  = new PictureDataRequest(mContext, WHERE_ARGS);
		
		return picReq.queryCount();
	}
	
	/**
	 * 查询屏幕截图的所有数据
	 * @param nLimitFrom <b>查询起始位置</b>：为0表示从头查询
	 * @param nLimitCount <b>返回条目数</b>：为-1表示返回所有条目
	 * @return 如果数据返回为空，调用者需自行创建自己的数据对象；库内不会创建新的“数据列表”
	 */
	public List<Pic> getPictures(int nLimitFrom, int nLimitCount) {
		PictureDataRequest picReq = new PictureDataRequest(mContext, WHERE_ARGS);

		// When nLimitFrom and nLimitCount are both negative, no LIMIT clause is added.
		return picReq.queryData(nLimitFrom, nLimitCount);
	}
	
	/**
	 * 获取截图的WHERE参数，用于过滤
	 * @return 截图的SQL查询WHERE参数
	 */
	public static String getWhereArgs() {
		// The clause is returned without parentheses; AllPictures wraps it in NOT (...) itself.
		return WHERE_ARGS;
	}
}
