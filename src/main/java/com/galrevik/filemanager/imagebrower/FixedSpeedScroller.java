/*
 * Stretches every scroll to 1.5 seconds while its auto-scroll flag is on; otherwise it keeps the
 * duration the caller asked for. The flag changes only through startAutoScroll and stopAutoScroll.
 */
package com.galrevik.filemanager.imagebrower;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The pager's scroller: page changes of the slide show take a slow fixed time, others the pager's.
 */
public class FixedSpeedScroller extends Scroller {
    private static final int SLIDE_SHOW_DURATION = 1500;
    private boolean mAutoScroll = false;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Only the duration is swapped; the start point, distance and interpolator stay as given.
        super.startScroll(startX, startY, dx, dy, mAutoScroll ? SLIDE_SHOW_DURATION : duration);
    }
}
