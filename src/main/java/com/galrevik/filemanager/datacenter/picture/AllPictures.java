/*
 * Counts and pages through every external-storage image except the screenshot bucket. Each call
 * builds a fresh PictureDataRequest with the same exclusion clause from getExceptArgs, so the
 * count and the pages are filtered alike.
 */
package com.galrevik.filemanager.datacenter.picture;

import android.content.Context;

import com.galrevik.filemanager.entities.Pic;

import java.util.List;

/**
 * 用于获取所有图片的CRUD类
 */
public class AllPictures {
	private Context mContext = null;
	
	/**
	 * 构造函数，不允许使用默认构造函数
	 * @param context 上下文
	 */
	public AllPictures(Context context) {
		// Rejecting null here means no later query can reach getContentResolver on a null context.
		if(context == null) {
			throw new NullPointerException("context cannot be null, crash.");
		}
		mContext = context;
	}
	
	/**
	 * 查询所有图片的数量
	 * @return 返回所有的图片数量
	 */
	public int getCount() {
		PictureDataRequest picReq  = new PictureDataRequest(mContext, getExceptArgs());
		return picReq.queryCount();
	}
	
	/**
	 * 查询所有图片，如果该函数返回空，则调用者需自己创建自己的对象，库内部不会创建"数据列表"对象
	 * @param nLimitFrom 起始游标
	 * @param nLimitCount 数据条数
	 * @return 返回存放所有图片数据的列表列表
	 */
	public List<Pic> queryPictures(int nLimitFrom, int nLimitCount) {		
		PictureDataRequest picReq  = new PictureDataRequest(mContext, getExceptArgs());
		return picReq.queryData(nLimitFrom, nLimitCount);
	}
	
	/**
	 * 获取除了特殊的图片的获取排列的SQL语句
	 * <b>特殊的图片包括：屏幕截图</b>
	 * @return 返回添加了特殊过滤条件的WHERE参数，从左括号“(”开始
	 */
	private String getExceptArgs() {
		// With the screenshot clause this builds (NOT (bucket_display_name='Screenshots')), which
		// PictureDataRequest then uses as its whole filter.
		String strExcept = "(NOT (" 
				+ ScreenshotRender.getWhereArgs() // 截图
				+ "))";  
		return strExcept;
	}
}
