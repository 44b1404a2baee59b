package com.galrevik.filemanager.common;

/**
 * Codes must stay distinct.
 */
public class TRequestCode {
	/**
	 * 目录跳转
	 */
	public static final int JUMP_TO_DIR = 1;

	/**
	 * 跳转到目录浏览界面
	 */
	public static final int GOTO_DETAIL_ACTIVITY = 2;

	/**
	 * 设置下载路径
	 */
	public static final int GOTO_DOWNLOAD_PATH_SET = 3;

	/**
	 * 图片浏览
	 */
	public static final int IMAGE_BROWSER = 4;
	
	/**
	 * 隐藏列表
	 */
	public static final int HIDE_LIST = 5;
	/**
	 * 安装完成
	 */
	public static final int INSTALL_FINISH = 6;
	
	
	
}
