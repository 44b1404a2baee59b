/*
 * Makes a caller in lock() wait until other threads bring a shared counter to zero or below and
 * call setCompleted(), or until an optional timeout passes. post() changes the counter and
 * setCompleted() sets the done flag. Both wake waiters only once both conditions hold, and all of
 * this runs under one private monitor.
 */
package com.galrevik.filemanager.common;

import android.util.Log;

public class SignalLocker {
	private Object mMutex;
	private int mCounter = 0;
	private boolean mCompleted = false;
	private long mWaitTime = 0;
	private static final String TAG = SignalLocker.class.getSimpleName();

	/**
	 * A waitTime of zero or less makes lock() wait with no timeout.
	 */
	public SignalLocker(int nCount, long waitTime) {
		mCounter = nCount;
		mWaitTime = waitTime;
		mMutex = new Object();
	}

	public void lock() {
		Log.d(TAG, "IN LOCK");
		synchronized (mMutex) {
			Log.d(TAG, "IN LOCK SYNC");
			// With work still counted, lock() waits once and does not recheck, so it returns on
			// the first notify, timeout or interrupt.
			if (mCounter > 0) {
				try {
					if (mWaitTime > 0) {
						mMutex.wait(mWaitTime);
					} else {
						mMutex.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "OUT LOCK");
				return;
			} else {
				if (mCompleted)
					return;
				try {
					if (mWaitTime > 0) {
						mMutex.wait(mWaitTime);
					} else {
						mMutex.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "OUT LOCK");
				return;
			}
		}
	}

	public void post(int n) {
		Log.d(TAG, "IN POST, n=" + n);
		synchronized (mMutex) {
			Log.d(TAG, "IN POST SYNC");
			mCounter += n;
			// With a negative n the counter counts down, but waiters wake only after
			// setCompleted() has also run.
			if (mCounter <= 0 && mCompleted) {
				mMutex.notifyAll();
			}
			Log.d(TAG, "OUT POST");
		}
	}

	public void setCompleted() {
		Log.d(TAG, "IN COMPLETED");
		synchronized (mMutex) {
			Log.d(TAG, "IN COMPLETED SYNC");
			mCompleted = true;
			if (mCounter <= 0 && mCompleted) {
				mMutex.notifyAll();
			}
			Log.d(TAG, "OUT COMPLETED");
		}
	}
	
	/**
	 * Clears only the counter. It leaves mCompleted as it is and wakes no one.
	 */
	public void reset() {
		mCounter = 0;
	}
}
