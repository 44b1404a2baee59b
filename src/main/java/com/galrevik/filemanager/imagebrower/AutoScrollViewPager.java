/*
 * Runs a ViewPager slide show on the main thread's Handler. startAutoScroll posts one Runnable,
 * which moves a page and reposts itself every three seconds. The chain ends when stopAutoScroll
 * clears the flag and the queue. The listener hears each target page before the pager moves to it.
 */
package com.galrevik.filemanager.imagebrower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on to the next page at an interval while its slide show runs, wrapping
 * to the first page at the end unless border animation is off.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAutoScrollListener mListener;
    private boolean mBorderAnimation = true;
    private boolean mRunning = false;

    public interface OnAutoScrollListener {
        void onAutoScroll(int item);
    }

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // A run that was still queued when the show stopped, or a pager with no pages, ends
            // the chain without reposting.
            if (!mRunning || getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            // Wraps around: with 5 pages at index 4, next is (4 + 1) % 5 = 0.
            int next = (getCurrentItem() + 1) % getAdapter().getCount();
            if (mListener != null) {
                mListener.onAutoScroll(next);
            }
            // Only the wrap back to page 0 can jump without animation, and only when border
            // animation is off; every other step scrolls smoothly.
            setCurrentItem(next, mBorderAnimation || next != 0);
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAutoScrollListener(OnAutoScrollListener listener) {
        mListener = listener;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    public void startAutoScroll() {
        mRunning = true;
        // A pending run is dropped first, so repeated starts never run two chains at once.
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, INTERVAL);
    }

    public void stopAutoScroll() {
        mRunning = false;
        mHandler.removeCallbacks(mNext);
    }
}
