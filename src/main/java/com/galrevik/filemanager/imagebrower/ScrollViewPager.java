/*
 * Adds nothing to AutoScrollViewPager beyond the constructor that inflation from a layout needs.
 */
package com.galrevik.filemanager.imagebrower;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image browser's pager.
 */
public class ScrollViewPager extends AutoScrollViewPager {
    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
