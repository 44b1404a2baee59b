/*
 * A centred, clickable label used as a bottom-bar button, whose enable and disable calls toggle
 * both its enabled state and its opacity.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A labelled button of the bottom bars; a disabled one is dimmed and takes no clicks.
 */
public class BottomBarBtn extends TextView {
    /**
     * Opacity of a disabled button, against 1 when enabled.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    public BottomBarBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centres the label in whatever size the layout gives.
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void enable() {
        setEnabled(true);
        // Restores full opacity so a button re-enabled after disable is no longer dimmed.
        setAlpha(1f);
    }

    public void disable() {
        setEnabled(false);
        setAlpha(DISABLED_ALPHA);
    }
}
