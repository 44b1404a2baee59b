/*
 * Before API 16 the action is posted with a fixed delay of one frame at 60 fps, which integer
 * division makes 16 ms. From API 16 on, SDK16 takes the action instead.
 */
package com.galrevik.filemanager.imagebrower.photoview;

import android.os.Build;
import android.view.View;

/**
 * Runs an action on the next animation frame, on every platform version.
 */
public class Compat {
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(view, action);
		} else {
			view.postDelayed(action, SIXTY_FPS_INTERVAL);
		}
	}
}
