/*
 * Places an indicator image under one of several equal-width bars that split the screen width.
 * setUp checks the bar index and count, stores them and derives the bar width mBarGap from the
 * display width. After a 50 ms delay it reads the view's layout width, computes the offset that
 * centres the view in its bar and jumps there with a zero-length TranslateAnimation that also
 * makes the view visible. move sets translationX directly to follow a drag, and setLayoutParam
 * sizes the view to one bar wide and 4 dp high before calling setUp.
 */
package com.galrevik.filemanager.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RollView extends ImageView {
    private static final int DEFAULT_DURATIONMILLIS = 200;
    private static final String TAG = RollView.class.getSimpleName();
    private Context mContext;
    /**
     * Number of equal bars; setUp keeps it positive because it is the divisor in setUp and move.
     */
    private int mTotalBar = 5;
    private int mLastBar = 0;
    /**
     * Width in pixels of one bar, for example 1080 / 4 = 270.
     */
    private int mBarGap = 0;
    /**
     * Left margin that centres the view inside its bar.
     */
    private int mGapOffset = 0;
    private int mDurationMillis = 0;

    public RollView(Context context) {
        super(context);
        this.mContext = context;
    }

    public RollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public RollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public void setUp(int totalBar) {
        setUp(0, totalBar, DEFAULT_DURATIONMILLIS);
    }

    public void setUp(int currentBar, int totalBar) {
        setUp(currentBar, totalBar, DEFAULT_DURATIONMILLIS);
    }

    /**
     * Accepts only 0 <= currentBar <= totalBar - 1; for example totalBar 3 allows bars 0, 1 and 2.
     */
    public void setUp(int currentBar, int totalBar, int durationMillis) {
        if (currentBar < 0) {
            throw new IllegalArgumentException("Current bar cannot < 0!");
        }
        if (totalBar <= 0) {
            throw new IllegalArgumentException("Bar size cannot <= 0!");
        }
        if (currentBar > totalBar - 1) {
            throw new IllegalArgumentException("The currentBar should not > totalBar, totalBar size is:" + totalBar + "!");
        }
        Activity context = (Activity) getContext();
        if (context != null) {
            this.mLastBar = currentBar;
            this.mTotalBar = totalBar;
            this.mDurationMillis = durationMillis;
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Integer division drops the remainder, for example 1080 / 7 = 154 with 2 pixels left
            // over.
            this.mBarGap = metrics.widthPixels / this.mTotalBar;
            Log.d(TAG, "gap width:" + this.mBarGap);
            // Wait for layout so the view width is known before positioning
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int width = getLayoutParams().width;
                    Log.d(TAG, "Post view layoutParams width:" + width + " &view width:" + getWidth());
                    // Example: bar width 270 and view width 90 give an offset of (270 - 90) / 2 =
                    // 90.
                    mGapOffset = (mBarGap - width) / 2;
                    smoothScrollTo();
                }
            }, 50L);
        }
    }

    private void smoothScrollTo() {
        Log.d(TAG, "first smooth mBarGap:" + this.mBarGap + " &mLastBar:" + this.mLastBar + " &mBarOffset:" + this.mGapOffset);
        // Target x is the offset plus index times bar width; offset 90, bar 2, width 270 gives
        // 630. Zero duration with fillAfter places the view there at once and keeps it there.
        TranslateAnimation animation = new TranslateAnimation(0.0f, this.mGapOffset + (this.mLastBar * this.mBarGap), 0.0f, 0.0f);
        animation.setDuration(0L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation2) {
            }

            @Override
            public void onAnimationRepeat(Animation animation2) {
            }

            @Override
            public void onAnimationEnd(Animation animation2) {
                // The view is made visible only once it has been positioned.
                setVisibility(View.VISIBLE);
            }
        });
        startAnimation(animation);
    }

    public void smoothScrollTo(int currentBar) {
    }

    public void move(int currentBar, int x) {
        // Example: bar width 270, bar 1, x 540 and 4 bars give 270 + 540 / 4 = 405, so a
        // full-screen drag moves the view by one bar.
        setTranslationX((this.mBarGap * currentBar) + (x / this.mTotalBar));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLayoutParam(int count) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // One bar wide and 4 dp high, so the view fills its slot before setUp positions it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(metrics.widthPixels / count, getDPI(4, metrics));
        setLayoutParams(params);
        setUp(count);
    }

    /**
     * Converts dp to pixels with integer math, densityDpi * size / 160; for example 480 dpi and 4
     * dp give 12 pixels, with any fraction dropped.
     */
    int getDPI(int size, DisplayMetrics metrics) {
        int scale = metrics.densityDpi;
        return (scale * size) / DisplayMetrics.DENSITY_DEFAULT;
    }
}
