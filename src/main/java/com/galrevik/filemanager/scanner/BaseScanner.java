/*
 * Base for scanners whose subclass supplies scanBody, run either on the calling thread (syncScan)
 * or on a new thread (asyncScan). The running body polls a shared stop flag through
 * stopFlagSetted, and reports through publishProgress and publishFinish, which forward to
 * whichever listeners are set and do nothing otherwise.
 */
package com.galrevik.filemanager.scanner;

public abstract class BaseScanner<TRule,TResult,TProgress> {
	/**
	 * Volatile so that stop() from another thread is seen by the scanning thread; each scan clears
	 * it before running the body.
	 */
	private volatile boolean mStopFlag = false;
	
	protected TRule mRule = null;
	protected BaseScanner(){}
	public BaseScanner(TRule rule){
		mRule = rule;
	}
	
	public abstract TResult getResult();
	
	public void syncScan() {
		mStopFlag = false;
		scanBody();
	}

	/**
	 * @Brief Start a new thread to scan.
	 */
	public void asyncScan() {
		new Thread(new Runnable(){
			public void run() {
				mStopFlag = false;
				scanBody();
			}
		}).start();
	}

	public void stop() {
		mStopFlag = true;
	}
	
	/**
	 * @Brief The body of the scanner.
	 * @Note The class which inherit the BaseScanner must override it. 
	 */
	protected abstract void scanBody();

	protected boolean stopFlagSetted() {
		return mStopFlag;
	}

	/**
	 * Listeners are invoked on whatever thread runs scanBody, which for asyncScan is the new
	 * thread.
	 */
	ProgressListener<TProgress> mProgressListener = null;
	OnFinishListener mOnFinishListener = null;
	public void setOnProgressListener(ProgressListener<TProgress> listener) {
		mProgressListener = listener;
	}
	
	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	protected void publishProgress(TProgress progress) {
		if (mProgressListener != null)
			mProgressListener.onProgress(progress);
	}

	protected void publishFinish() {
		if (mOnFinishListener != null)
			mOnFinishListener.onFinish();
	}
	
	public static abstract class ProgressListener<TProgress> {
		public abstract void onProgress(TProgress progress);
	}
	
	public static abstract class OnFinishListener {
		public abstract void onFinish();
	}
}
