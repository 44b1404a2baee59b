/*
 * Passes a runnable to View.postOnAnimation so it runs on the next animation frame, for API level
 * 16.
 */
package com.galrevik.filemanager.imagebrower.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 描述：兼容工具类
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
}
