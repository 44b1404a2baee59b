/*
 * Starts TranslateAnimations whose y values are fractions of the view's own height, so -1 is one
 * full height above its place and 1 is one below it. All three public methods end in slide, which
 * sets the duration and the listener and starts the animation on the view.
 */
package com.galrevik.filemanager.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of the screens' bars.
 */
public class AnimationTools {

    /** The view slides down from above its place. */
    public static void slideInTop(Context context, View view, int duration, Animation.AnimationListener listener) {
        slide(view, -1, 0, duration, listener);
    }

    /** The view slides up out of its place. */
    public static void slideOutTop(Context context, View view, int duration, Animation.AnimationListener listener) {
        slide(view, 0, -1, duration, listener);
    }

    /**
     * Shows a bar by sliding it up into place, or hides it by sliding it down (up when fromTop).
     */
    public static void yTranslateAnimation(View view, int visibility, boolean fromTop, int duration) {
        // Shown: from away to 0; hidden: from 0 to away. With fromTop false, a shown bar rises
        // from one height below.
        float away = fromTop ? -1 : 1;
        boolean show = visibility == View.VISIBLE;
        // The visibility is set before the slide starts, not when it ends.
        view.setVisibility(visibility);
        slide(view, show ? away : 0, show ? 0 : away, duration, null);
    }

    private static void slide(View view, float fromY, float toY, int duration, Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }
}
