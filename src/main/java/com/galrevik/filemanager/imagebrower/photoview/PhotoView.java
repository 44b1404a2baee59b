/*
 * Turns touches into taps and double taps through a GestureDetector that receives every touch
 * event. A confirmed single tap goes to the OnViewTapListener with its position in the view. A
 * double tap switches the view's own scale properties between 1 and 2 around the touch point. The
 * bitmap itself is never rescaled, and it stays fitted by FIT_CENTER.
 */
package com.galrevik.filemanager.imagebrower.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galrevik.filemanager.ui.customview.TImageView;

/**
 * A page of the image browser: the picture fitted to the view; a tap is reported, a double tap
 * zooms in and out.
 */
public class PhotoView extends TImageView {
    private static final float ZOOM = 2f;
    private PhotoViewAttacher.OnViewTapListener mTapListener;
    private final GestureDetector mGestures;

    public PhotoView(Context context) {
        super(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for it, so the view keeps
                // receiving the rest of the gesture and taps can be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once no second tap has followed, so a double tap never also
                // reports a single tap.
                if (mTapListener != null) {
                    mTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale above 1 counts as zoomed, so the next double tap resets to 1 rather
                // than doubling again.
                boolean zoomed = getScaleX() > 1f;
                // The pivot is placed at the touch point, so the tapped spot stays in place while
                // the view scales.
                setPivotX(e.getX());
                setPivotY(e.getY());
                setScaleX(zoomed ? 1f : ZOOM);
                setScaleY(zoomed ? 1f : ZOOM);
                return true;
            }
        });
    }

    /**
     * The picture stays fitted whatever scale type is asked for (TImageView asks MATRIX after its
     * zoom-in).
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }
}
