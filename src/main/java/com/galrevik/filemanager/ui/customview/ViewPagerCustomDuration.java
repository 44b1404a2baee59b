/*
 * Replaces ViewPager's private Scroller by reflection with one that decelerates and always uses
 * mScrollDuration, so every page change lasts the set time regardless of distance or fling speed.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes scroll for a set duration.
 */
public class ViewPagerCustomDuration extends ViewPager {
    /**
     * Milliseconds; read by the scroller on every scroll.
     */
    private int mScrollDuration = 250;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager keeps its Scroller private; this one stretches every scroll.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The duration ViewPager asks for is ignored in favour of the field's current
                    // value.
                    super.startScroll(startX, startY, dx, dy, mScrollDuration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // On failure the stock scroller stays and setScrollDuration has no effect.
            e.printStackTrace();
        }
    }

    public void setScrollDuration(int duration) {
        // Takes effect from the next scroll, since the scroller reads the field each time.
        mScrollDuration = duration;
    }
}
