/*
 * Extends ListView with an animated removal of row views: the view slides right by its own width,
 * its parent's height then shrinks to zero, and a listener is told when that ends. The
 * removeItemReId overloads pick visible rows whose marker view has a true Boolean tag, and
 * removeItemPos picks a row by adapter position; both go through removeItem, which starts one
 * RemoveXAnimator per view. The caller's listener is called once per animated view, and directly
 * when none is animated. Nothing here changes the adapter data.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class TListView extends ListView {
    protected static final String TAG = TListView.class.getSimpleName();

    /**
     * Runs in two phases on a 40 ms repost loop: the view slides right over mDuration, then its
     * parent's height shrinks to zero over another mDuration, so the default 400 ms gives about
     * 800 ms in all.
     */
    private class RemoveXAnimator implements Runnable {
        private static final int INTERVAL = 40;
        private View mView;
        private float mW;
        private float mH;
        private int mWidth;
        private int mHeight;
        private long mStartTime;
        private long mDuration;
        private OnAnimatorEndListener mListener;
        private Interpolator mInterpolator;
        private boolean mIsHeight = false;

        public RemoveXAnimator() {
            // -1 marks the slide offset and height as not yet set, so the first run enters the
            // slide phase, and a start time of -1 tells run to take its first call time as the
            // start.
            mW = -1;
            mH = -1;
            mWidth = 0;
            mHeight = 0;
            mStartTime = -1;
            mDuration = 400;
        }

        /**
         * Sizes are read here, so the view must already be laid out; a null view posts nothing and
         * the listener is never called.
         */
        public void start(View view, OnAnimatorEndListener onRemove) {
            mView = view;
            if (mView != null) {
                mWidth = mView.getWidth();
                mHeight = mView.getHeight();
                mListener = onRemove;
                mView.post(this);
            }
        }

        public void setDuration(long duration) {
            mDuration = duration;
        }

        /**
         * Must be set before start, because run calls the interpolator without a null check.
         */
        public void setInterpolation(Interpolator interpolator) {
            mInterpolator = interpolator;
        }

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            if (mStartTime == -1) {
                mStartTime = currentTime;
            }
            // Progress is elapsed time over mDuration, clamped to 1, so a late frame finishes the
            // phase rather than overshooting.
            float normalizedTime = (float) (currentTime - mStartTime) / (float) mDuration;
            if (normalizedTime > 1) {
                normalizedTime = 1;
            }

            float interpolatedTime = mInterpolator.getInterpolation(normalizedTime);
            // The slide phase lasts while mW is still below the view's width.
            if (mW < mWidth) {
                if (normalizedTime >= 0) {
                    mW = mWidth * interpolatedTime;
                    mView.setTranslationX(mW);
                }
            } else {
                // The first run after the slide only restarts the clock, so the collapse gets its
                // own full duration.
                if (!mIsHeight) {
                    mStartTime = currentTime;
                    mIsHeight = true;
                } else {
                    if (normalizedTime >= 0) {
                        float dy = mHeight * interpolatedTime;
                        int height = (int) (mHeight - dy);
                        // The height change goes to the view's parent, so that container is what
                        // collapses.
                        ViewGroup.LayoutParams params = ((View) mView.getParent()).getLayoutParams();
                        params.height = height;
                        mH = height;
                        ((View) mView.getParent()).setLayoutParams(params);
                    }
                }

                // Ends without re-posting once the computed height reaches 0.
                if (mH == 0) {
                    mListener.onAnimatorEnd();
                    return;
                }
            }

            // 40 ms between steps gives about ten steps per 400 ms phase.
            mView.postDelayed(this, INTERVAL);
        }
    }

    public TListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean removeItemReId(int reId, OnAnimatorEndListener listener) {
        boolean isDelete = false;

        // Only rows currently on screen are child views, so off-screen checked items are not
        // animated.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }

            View checkBox = view.findViewById(reId);
            // The marker's tag must be a Boolean; it is unboxed here, so a null tag throws.
            if (checkBox != null && (Boolean) checkBox.getTag()) {
                // The marker's direct parent slides out, and that parent's own parent is the one
                // whose height collapses.
                View item = (View) checkBox.getParent();
                // Once any removal has started, isDelete stays true for the rest of the loop.
                if (removeItem(item, listener) || isDelete) {
                    isDelete = true;
                } else {
                    isDelete = false;
                }
            }
        }

        // Gives the caller a completion callback even when no row matched.
        if (!isDelete && listener != null) {
            listener.onAnimatorEnd();
        }

        return isDelete;
    }

    public boolean removeItemReId(int reId, int parentReId, OnAnimatorEndListener listener) {
        boolean isDelete = false;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }

            View checkBox = view.findViewById(reId);

            if (checkBox != null && (Boolean) checkBox.getTag()) {
                // Here the view to animate is looked up by parentReId inside the row rather than
                // taken as the marker's parent; if it is missing, removeItem calls the listener
                // itself.
                View item = view.findViewById(parentReId);
                if (removeItem(item, listener) || isDelete) {
                    isDelete = true;
                } else {
                    isDelete = false;
                }
            }
        }
        if (!isDelete && listener != null) {
            listener.onAnimatorEnd();
        }
        return isDelete;
    }

    public boolean removeItem(final View item, final OnAnimatorEndListener listener) {
        boolean isRemove = false;

        // With no view to animate, the listener still fires so callers get their callback, and
        // false is returned.
        if (item == null) {
            if (listener != null) {
                listener.onAnimatorEnd();
            }
            Log.e(TAG, "item is null");
            return isRemove;
        }

        // A new animator per call, so several rows can animate at once with independent timing.
        RemoveXAnimator anim = new RemoveXAnimator();
        anim.setInterpolation(new AccelerateDecelerateInterpolator());
        anim.start(item, new OnAnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                // Translation is reset to 0 before the caller's listener runs; the parent's height
                // is left at 0.
                item.setTranslationX(0);
                if (listener != null) {
                    listener.onAnimatorEnd();
                }
            }
        });

        // True means an animation was started, not that anything was removed from the adapter.
        isRemove = true;

        return isRemove;
    }

    public boolean removeItemPos(int position, OnAnimatorEndListener listener) {
        boolean isDelete = false;
        BaseAdapter apdater = (BaseAdapter) getAdapter();
        if (apdater != null) {
            // Positions map to child indexes by subtracting the first visible position; for
            // position 12 with row 10 at the top, child 2 is used, and an off-screen position
            // yields no child.
            int firstVis = getFirstVisiblePosition();
            ViewGroup item = (ViewGroup) getChildAt(position - firstVis);
            if (item != null && item.getChildAt(0) != null) {
                // The row's first child is animated, so the row itself is the parent whose height
                // collapses.
                if (removeItem(item.getChildAt(0), listener) || isDelete) {
                    isDelete = true;
                } else {
                    isDelete = false;
                }
            }
        }

        if (!isDelete && listener != null) {
            listener.onAnimatorEnd();
        }
        return isDelete;
    }
}
