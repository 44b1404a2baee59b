/*
 * Runs one background task at a time across all instances and shows a progress bar on the given
 * context while the task runs. A static flag, guarded by a static lock, turns away a second run
 * until the worker clears it. The result is then posted to the main thread, which dismisses the
 * bar and calls onFinish.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galrevik.filemanager.ui.TDaisyProgressBar;

public class SingleAsync<Result> {
	private final static String TAG = "SingleAsync";
	private volatile static boolean isRunning = false;
	private static Handler uiHandler = new Handler(Looper.getMainLooper());
	private static Object lock = new Object();

	public interface OnRunTask<Result> {
		Result onRun();

		void onFinish(Result result);
	}

	public void run(final Context activity, final OnRunTask<Result> asyncTask) {
		synchronized (lock) {
			// A call made while another task runs is logged and dropped, and its task never runs.
			if (isRunning) {
				Log.e(TAG, "isRunning");
				return;
			}
			isRunning = true;
		}

		final TDaisyProgressBar progressBar = new TDaisyProgressBar(activity);
		progressBar.show();
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "start run");
				final Result result = asyncTask.onRun();
				// The flag is cleared before onFinish is posted, so a new run can start before the
				// previous onFinish executes.
				synchronized (lock) {
					isRunning = false;
				}

				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						progressBar.dismiss();
						asyncTask.onFinish(result);
					}
				});

				Log.d(TAG, "finish run");
				super.run();
			}
		}.start();
	}
}
