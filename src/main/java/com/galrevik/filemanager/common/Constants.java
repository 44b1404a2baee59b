/*
 * Shared numeric limits and request codes. ONE_WEEK_MILLISECOND works out to 604,800,000, which
 * fits the int arithmetic that computes it.
 */
package com.galrevik.filemanager.common;

public class Constants {
	public static final int MAX_PIE_VIEW_NUM = 8;
	public static final int APP_LOAD_DATA_NUM = 20;

	public static final long ONE_WEEK_MILLISECOND = 7 * 24 * 60 * 60 * 1000;
	public static final int LASTEST_DAY_MAX = 7;

	public static final int REQUEST_CODE_UNINSTALL = 1;
	public static final int REQUEST_CODE_APP_DETAIL = 2;
}
