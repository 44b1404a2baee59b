/*
 * Animates a newly added view into place by combining a scale and a fade-in into one 300 ms
 * AnimationSet and notifying an optional listener when it ends.
 */
package com.galrevik.filemanager.ui.customview;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Makes a new item appear: a list row (type 1) grows from the top, a grid cell (type 2) from its
 * centre, while it fades in.
 */
public class AddFileAnimator {
    /**
     * Milliseconds, applied to both animations of the set.
     */
    private static final int DURATION = 300;
    /**
     * 1 selects the top-anchored vertical grow; any other value takes the centred grow.
     */
    private int mType;

    public AddFileAnimator(int type) {
        mType = type;
    }

    public void start(View view, final OnAnimatorEndListener listener) {
        // true makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // Type 1 keeps the width and scales the height from 0 with the pivot at the top edge;
        // otherwise both axes grow from 0 around the view's centre.
        set.addAnimation(mType == 1
                ? new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0)
                : new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0, 1));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is optional; a null one is skipped.
                if (listener != null) {
                    listener.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A view animation only changes how the view is drawn, not its layout bounds.
        view.startAnimation(set);
    }
}
