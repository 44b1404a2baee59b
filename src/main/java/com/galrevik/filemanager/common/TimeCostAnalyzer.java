/*
 * Measures the wall-clock milliseconds between successive complete calls and logs each step, plus
 * a running total on request, under a tag built from the given suffix.
 */
package com.galrevik.filemanager.common;

import android.util.Log;

public class TimeCostAnalyzer {
	
	private final String TAG = "TimeCostAnalyzer";
	private String mTagSuffix = "";
	private long mTimeFlag = 0;
	private long mTimeCostTotal = 0;
	
	public TimeCostAnalyzer(String strTagSuffix) {
		mTagSuffix = strTagSuffix;
		start();
	}
	
	public void start() {
		mTimeCostTotal = 0;
		mTimeFlag = System.currentTimeMillis();
	}
	
	public void complete(String strStep) {
		long lCurrentTime = System.currentTimeMillis();
		// For example, start at 1000 and complete at 1250 logs 250ms, then the flag moves to 1250
		// for the next step.
		long lTimeCost = lCurrentTime - mTimeFlag;
		mTimeCostTotal += lTimeCost;
		Log.i(TAG + "-" + mTagSuffix, String.format("[step:%s]%dms", strStep, lTimeCost));
		mTimeFlag = lCurrentTime;
	}
	
	public void total() {
		Log.i(TAG + "-" + mTagSuffix, String.format("[total]%dms", mTimeCostTotal));
	}
	
}
