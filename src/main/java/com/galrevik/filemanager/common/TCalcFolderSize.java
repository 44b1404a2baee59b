/*
 * Counts items and sums file sizes under one or more paths on a background thread, and posts
 * running totals to a listener on the main thread. Totals accumulate in volatile instance fields
 * across calls. Each folder counts its direct children, reports, then recurses into subfolders.
 * The listener's isStop() or onStop() cuts the walk short.
 */
package com.galrevik.filemanager.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galrevik.filemanager.core.TFile;

import java.util.List;

public class TCalcFolderSize {
	private static final String TAG = "TCalcFolderSize";
	private volatile long mSize;
	private volatile int mCount = 0;
	private volatile boolean mIsStop = false;
	private final static Handler handler = new Handler(Looper.getMainLooper());

	public interface OnProgressListener {
		void onProgress(long size, int fileCount);

		boolean isStop();
	}

	public void asynCalc(final List<TFile> srcFiles,
			final OnProgressListener listener) {
		new Thread() {
			public void run() {
				for (TFile file : srcFiles) {
					calc(file, listener);
				}
			}
		}.start();
	}

	public void asynCalc(final TFile srcFile,
			final OnProgressListener listener) {
		new Thread() {
			public void run() {
				calc(srcFile, listener);
				super.run();
			}
		}.start();
	}

	public void calc(TFile srcFile, OnProgressListener listener) {
		// A path that is missing also takes this branch and counts as one item.
		if (!srcFile.exists() || srcFile.isFile()) {
			mCount++;
			mSize += srcFile.length();
			notifyProgress(listener);
		} else {
			// The folder itself counts as 1, added to the count of earlier items.
			mCount++;
			calcFolder(srcFile, listener);
		}
		Log.d(TAG, "calc folder size finish");
	}

	private void calcFolder(TFile srcFile, OnProgressListener listener) {
		if (!srcFile.exists() || srcFile.isFile()) {
			return;
		}

		TFile[] subFiles = srcFile.listFiles();
		// A null listing is still reported, and this folder is skipped.
		if (subFiles == null) {
			notifyProgress(listener);
			return;
		}
		// For folder A holding files x and y and subfolder B holding z: calc counts A as 1, this
		// loop adds x, y and B to reach 4, and recursing into B adds z to reach 5.
		for (TFile f : subFiles) {
			if (listener.isStop() || mIsStop) {
				break;
			}
			mCount++;
			if (f.isFile()) {
				mSize += f.length();
			}
		}

		notifyProgress(listener);

		for (TFile f : subFiles) {
			if (listener.isStop() || mIsStop) {
				break;
			}
			if (f.isDirectory()) {
				calcFolder(f, listener);
			}

		}
	}

	private void notifyProgress(final OnProgressListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(mSize, mCount);
			}
		});
	}

	public void onStop() {
		mIsStop = true;
	}
}
