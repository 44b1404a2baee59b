package com.galrevik.filemanager.imageloader;

/**
 * 描述:构建参数类
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
	public static final boolean USE_BITMAP_REUSE = false;
}
