/*
 * A plain TextView that adds only the two-argument constructor that layout inflation calls.
 */
package com.galrevik.filemanager.imagebrower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The page counter ("3/12") over the image browser.
 */
public class PhotoTextView extends TextView {
    public PhotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
