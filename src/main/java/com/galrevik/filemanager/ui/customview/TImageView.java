/*
 * Animates this GIF-capable image view between the bounds of another view and those of a distant
 * ancestor by laying it out with a new rectangle on each frame, not by scaling. zoomIn raises
 * mIsZoomOut, places the view over the source view and posts a runnable that pushes each edge
 * outward in fixed steps until the view is at least target-sized, then switches to MATRIX scaling
 * and notifies its listener. zoomOut posts the reverse runnable, which pulls the edges in, hides
 * the given parent and notifies its listener. While the flag is up, ordinary layout passes are
 * ignored so they cannot undo the animated bounds.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galrevik.filemanager.imagebrower.photoview.Compat;

import pl.droidsonroids.gif.GifImageView;

public class TImageView extends GifImageView {
    private final static String TAG = TImageView.class.getSimpleName();
    /**
     * Constant returned by getVertor and used as the multiplier in getScale.
     */
    private static final int VERTOR = 5;
    /**
     * Divisor for the edge step sizes: each runnable moves an edge by distance / 12 + 1 pixels per
     * frame, so a 240 px gap gives steps of 21 px and closes on the 12th frame, when the next step
     * would overshoot and the edge snaps.
     */
    private static final float FPS = 12f;
    private static final int VELOCITY = (VERTOR * 1);

    /**
     * Raised by zoomIn and cleared by zoomOut; while true, layout() drops framework layout calls
     * and the zoom-in runnable keeps stepping.
     */
    private boolean mIsZoomOut;// 是否放大

    public TImageView(final Context context) {
        super(context);
    }

    public TImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TImageView(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void layout(final int l, final int t, final int r, final int b) {
        // Skipping super.layout here keeps the parent's layout passes from snapping the view back
        // during and after a zoom-in; only setLayout can move it then.
        if (!mIsZoomOut) {
            super.layout(l, t, r, b);
        }
    }

    /**
     * 设置自定义大小
     */
    public void setLayout(final int l, final int t, final int r, final int b) {
        // Goes straight to super.layout so it takes effect even while the override above is
        // blocking layout; both runnables move the view only through here.
        super.layout(l, t, r, b);
    }

    /**
     * 设置自定义大小
     */
    public void setLayout(final View view) {
        // Copies the other view's bounds, which are relative to that view's own parent.
        super.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    // 放大
    public void zoomIn(final View view, AnimateZoomInListener listener) {
        // Raised before anything is posted, since the zoom-in runnable does nothing unless it is
        // set.
        mIsZoomOut = true;
        int[] subViewlocation = new int[2];
        // Window coordinates of the source view, used to build the start rectangle.
        view.getLocationInWindow(subViewlocation);

        int[] parentLocation = new int[2];
        // The target is the fourth ancestor up, so this view must sit at least four levels deep;
        // each cast assumes that ancestor is a View.
        final View parent = (View) getParent().getParent().getParent().getParent();
        parent.getLocationInWindow(parentLocation);
        // Target bounds are the ancestor's position within its own parent, not window coordinates.
        Rect rect = new Rect(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
        // Horizontal position comes straight from window coordinates while vertical position is
        // shifted by the ancestor's window top; for a 100x80 source at window (40, 300) under an
        // ancestor at window top 50, the view is laid out at (40, 250, 140, 330).
        setLayout(subViewlocation[0], subViewlocation[1] - parentLocation[1], subViewlocation[0] + view.getWidth()
                , view.getHeight() + subViewlocation[1] - parentLocation[1]);

        // The runnable's constructor reads the bounds just set above as its starting rectangle.
        post(new AnimatedZoomInRunnable(this, rect, listener));
        Log.v(TAG, " zoomout");
    }

    // 缩小
    public void zoomOut(final View view, View parent, AnimateZoomOutListener listener) {
        int[] subViewlocation = new int[2];
        view.getLocationInWindow(subViewlocation);
        int[] parentLocation = new int[2];
        // Unlike zoomIn, the vertical offset here comes from the direct parent's window position.
        final View p = (View) getParent();
        p.getLocationInWindow(parentLocation);
        // The destination is the source view's bounds, in the same form zoomIn used for its start.
        Rect rect = new Rect(subViewlocation[0], subViewlocation[1] - parentLocation[1], subViewlocation[0] + view.getWidth()
                , view.getHeight() + subViewlocation[1] - parentLocation[1]);

        post(new AnimatedZoomOutRunnable(this, rect, parent, listener));
        // Cleared after posting: a zoom-in runnable still running sees this on its next frame and
        // stops, while the zoom-out runnable does not read the flag and runs to its end.
        mIsZoomOut = false;
    }

    /**
     * 调整动画效果
     */
    public int getScale(int scale) {
        // scale > 5 * scale holds only for negative scale, which then yields -4 * scale (for -2
        // the result is 8); zero and positive values come back unchanged.
        int temp = VERTOR * scale;
        if (scale > temp) {
            return scale - VERTOR * scale;
        } else {
            return scale;
        }
    }

    /**
     * 调整动画效果
     */
    public int getVertor(int vertor) {
        // Ignores its argument and always returns 5.
        return VERTOR;
    }

    public boolean isZoomOut() {
        return mIsZoomOut;
    }

    /**
     * Grows the view one frame at a time from its current layout to mRect, re-posting itself until
     * the size check passes or mIsZoomOut is cleared.
     */
    private class AnimatedZoomInRunnable implements Runnable {
        private TImageView mView;
        private Rect mRect;
        private AnimateZoomInListener mListener;
        /**
         * Per-frame step sizes; mScaleR drives the left edge and mScaleL the right edge.
         */
        private int mScaleR = 1;
        private int mScaleL = 1;
        private int mScaleT = 1;
        private int mScaleB = 1;
        private Rect mCurrentRect = new Rect();
        private int mA = 0, mB = 0, mC = 0, mD = 0;
        private boolean mIsH = false;

        public AnimatedZoomInRunnable(TImageView view, Rect rect, AnimateZoomInListener listener) {
            mView = view;
            mRect = rect;
            mListener = listener;

            // FIT_CENTER keeps the image fitted as the bounds change each frame; MATRIX is set
            // once the target size is reached.
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Starting bounds are the ones zoomIn just laid out over the source view.
            mCurrentRect.left = view.getLeft();
            mCurrentRect.right = view.getRight();
            mCurrentRect.top = view.getTop();
            mCurrentRect.bottom = view.getBottom();
            // The + 1 keeps each step at least one pixel, so an edge still moves when its gap is
            // under 12 pixels.
            mScaleR = (int) (Math.abs(mRect.left - mCurrentRect.left) / FPS + 1);
            mScaleL = (int) (Math.abs(mRect.right - mCurrentRect.right) / FPS + 1);
            mScaleT = (int) (Math.abs(mRect.top - mCurrentRect.top) / FPS + 1);
            mScaleB = (int) (Math.abs(mRect.bottom - mCurrentRect.bottom) / FPS + 1);

            Log.v(TAG, "in mScaleR:" + mScaleR + " mScaleL:" + mScaleL + " mScaleT:" + mScaleT + " mScaleB:" + mScaleB);
            int rectW = rect.right - rect.left;
            int rectH = rect.bottom - rect.top;
            // mIsH is set when the target exceeds the view more in height than in width; for a
            // 200x150 view and a 1080x1600 target the gaps are 880 and 1450, so the height branch
            // gives mA 1450, mB 725 and mC 725 + 150 + 362 = 1237.
            if (rectW - view.getWidth() < rectH - view.getHeight()) {
                mIsH = true;
            }
            if (mIsH) {
                mA = rectH - mView.getHeight();
                mB = mA / 2;
                mC = mB + mView.getHeight() + mB / 2;
            } else {
                mA = rectW - mView.getWidth();
                mB = mA / 2;
                mC = mB + mView.getWidth() + mB / 2;
            }
        }

        @Override
        public void run() {
            // Once zoomOut clears the flag, this frame does nothing and is not re-posted, which
            // ends the loop.
            if (mIsZoomOut) {
                // Because every edge snaps to its target within about 12 moving frames, width and
                // height both reach the target size and this check passes.
                if (mView.getWidth() >= mRect.right - mRect.left
                        && mView.getHeight() >= mRect.bottom - mRect.top) {// 是否放大完成，因为此处放大是进行放点动画，而不是Scale
                    mView.setScaleType(ImageView.ScaleType.MATRIX);
                    if (mListener != null) {
                        mListener.animateInEnd(mView);
                    }
                } else {
                    // Each edge snaps to the target edge once the next step would pass it.
                    if (mCurrentRect.left - mScaleR <= mRect.left) {
                        // Snapping also covers a target edge lying inside the current one: the
                        // first step jumps straight to it.
                        mCurrentRect.left = mRect.left;
                    } else {
                        mCurrentRect.left -= mScaleR;
                    }
                    if (mCurrentRect.right + mScaleL >= mRect.right) {
                        mCurrentRect.right = mRect.right;
                    } else {
                        mCurrentRect.right += mScaleL;
                    }
                    if (mCurrentRect.top - mScaleT <= mRect.top) {
                        mCurrentRect.top = mRect.top;
                    } else {
                        mCurrentRect.top -= mScaleT;
                    }
                    if (mCurrentRect.bottom + mScaleB >= mRect.bottom) {
                        mCurrentRect.bottom = mRect.bottom;
                    } else {
                        mCurrentRect.bottom += mScaleB;
                    }

                    mView.setLayout(mCurrentRect.left, mCurrentRect.top, mCurrentRect.right, mCurrentRect.bottom);
                    // Queues this same runnable for the next step through Compat.postOnAnimation.
                    Compat.postOnAnimation(mView, this);
                }
            }
        }
    }

    /**
     * Shrinks the view from its current layout down to mRect frame by frame, then hides mParent;
     * unlike the zoom-in runnable it does not check mIsZoomOut.
     */
    private class AnimatedZoomOutRunnable implements Runnable {
        private TImageView mView;
        private Rect mRect;
        private View mParent;
        private AnimateZoomOutListener mListener;
        private int mScaleR = 1;
        private int mScaleL = 1;
        private int mScaleT = 1;
        private int mScaleB = 1;
        private Rect mCurrentRect = new Rect();
        private int mA = 0, mB = 0, mC = 0, mD = 0;
        private boolean mIsH = false;

        public AnimatedZoomOutRunnable(TImageView view, Rect rect, View parent, AnimateZoomOutListener listener) {
            mView = view;
            mRect = rect;
            mParent = parent;
            mListener = listener;

            // Makes the third ancestor's background transparent as soon as the zoom-out is set up.
            View parent1 = (View) mView.getParent().getParent().getParent();
            parent1.setBackgroundColor(0x00000000);

            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mCurrentRect.left = view.getLeft();
            mCurrentRect.right = view.getRight();
            mCurrentRect.top = view.getTop();
            mCurrentRect.bottom = view.getBottom();

            // Integer division gives a positive value only when the view is offset horizontally by
            // at least its width minus 50; for width 1080 and left -1100 it is 1100 / 1030 = 1, so
            // the destination is shifted by -1100 to follow that offset.
            int beZoomOutLeft = Math.abs(mCurrentRect.left);
            int beZoomOutRight = Math.abs(beZoomOutLeft / (mView.getWidth() - 50));

            if (beZoomOutRight > 0) {
                mRect.left += mCurrentRect.left;
                mRect.right += mCurrentRect.left;
            }

            // Steps are measured from the current edges toward the destination, including any
            // shift applied above.
            mScaleR = (int) (Math.abs(mCurrentRect.left - mRect.left) / FPS + 1);
            mScaleL = (int) (Math.abs(mCurrentRect.right - mRect.right) / FPS + 1);
            mScaleT = (int) (Math.abs(mCurrentRect.top - mRect.top) / FPS + 1);
            mScaleB = (int) (Math.abs(mCurrentRect.bottom - mRect.bottom) / FPS + 1);

            Log.v(TAG, "out mScaleR:" + mScaleR + " mScaleL:" + mScaleL + " mScaleT:" + mScaleT + " mScaleB:" + mScaleB);
            int rectW = rect.right - rect.left;
            int rectH = rect.bottom - rect.top;
            // Same comparison as for zoom-in but with the gaps reversed, since here the view is
            // the larger rectangle.
            if (view.getWidth() - rectW < view.getHeight() - rectH) {
                mIsH = true;
            }

            if (mIsH) {
                mA = mView.getHeight() - rectH;
                mB = mA / 2;
                mC = mB + rectH - mB / 2;
                mIsH = true;
            } else {
                mA = mView.getWidth() - rectW;
                mB = mA / 2;
                mC = mB + rectW - mB / 2;
                mIsH = false;
            }
        }

        @Override
        public void run() {
            // Finished once the view is no larger than the destination in both dimensions; mParent
            // is the view passed to zoomOut.
            if (mView.getWidth() <= mRect.right - mRect.left
                    && mView.getHeight() <= mRect.bottom - mRect.top) {
                mParent.setVisibility(View.INVISIBLE);// 此处直接隐藏
                if (mListener != null) {
                    mListener.animateOutEnd(mView);
                }
            } else {
                // 动态调整各边界边界
                if (mCurrentRect.left + mScaleR >= mRect.left) {
                    // Edges move inward and snap to the destination once the next step would reach
                    // or pass it.
                    mCurrentRect.left = mRect.left;
                } else {
                    mCurrentRect.left += mScaleR;
                }
                if (mCurrentRect.right - mScaleL <= mRect.right) {
                    mCurrentRect.right = mRect.right;
                } else {
                    mCurrentRect.right -= mScaleL;
                }
                if (mCurrentRect.top + mScaleT >= mRect.top) {
                    mCurrentRect.top = mRect.top;
                } else {
                    mCurrentRect.top += mScaleT;
                }
                if (mCurrentRect.bottom - mScaleB <= mRect.bottom) {
                    mCurrentRect.bottom = mRect.bottom;
                } else {
                    mCurrentRect.bottom -= mScaleB;
                }

                mView.setLayout(mCurrentRect.left, mCurrentRect.top, mCurrentRect.right, mCurrentRect.bottom);
                // Re-queued until the size check above passes.
                Compat.postOnAnimation(mView, this);
            }
        }
    }

    /**
     * Called with the image view once the zoom-in reaches target size, after MATRIX scaling is
     * set.
     */
    public static interface AnimateZoomInListener {
        public void animateInEnd(View view);
    }

    /**
     * Called with the image view after the zoom-out finishes and the parent passed to zoomOut has
     * been hidden.
     */
    public static interface AnimateZoomOutListener {
        public void animateOutEnd(View view);
    }
}
