/*
 * Base for a clickable icon that is drawn into a host view's canvas instead of being a view of its
 * own. It holds a bitmap, the rect the bitmap is fitted into, the fit matrix, and a rotation and
 * scale for subclasses to apply when drawing. The bitmap and the rect may be set in either order;
 * the matrix is built once both are present. Clicks notify a listener and then play a scale
 * animation on the host view, whose redraws show the icon at its new scale.
 */
package com.galrevik.filemanager.ui.customview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;

public abstract class IconObj {
    private static final String TAG = IconObj.class.getSimpleName();
    protected RectF mRect;
    protected Paint mPaint;
    protected String text;
    protected int id;
    protected Bitmap mBitmap;
    private RectF src = new RectF();
    protected Matrix matrix = new Matrix();
    protected float mRotate = 0;
    protected float mScale = 1;
    /**
     * Host view that runs the animations and is redrawn when they change the scale.
     */
    private View mView;
    private IconOnClickListener mListener;
    public interface IconOnClickListener{
        public void onClick(MotionEvent e,IconObj v);
    }
    public abstract void draw(Canvas canvas);
    public abstract void draw(Canvas canvas,Paint paint);
    public IconObj(View view){
        mView = view;
    }
    public void setIconOnClickListener(IconOnClickListener listener){
        mListener = listener;
    }
    /**
     * The listener runs before the shrink from 1.1 to 1.0 starts.
     */
    public void onClick(MotionEvent e){
        if(mListener != null){
            mListener.onClick(e,this);
        }
        ScaleAnim anim = new ScaleAnim(1.1f,1.0f,1.1f,1.0f);
        mView.startAnimation(anim);
    }
    public abstract void startAnimtion();

    /**
     * If a bitmap is already set, the rect goes through setBitmap so the matrix is rebuilt; a null
     * rect is rejected there and the old rect is kept.
     */
    public void setRect(RectF rect){
        if(mBitmap != null){
            setBitmap(mBitmap,rect);
        }else{
            mRect = rect;
        }
    }
    public void setText(String text){
        this.text = text;
    }
    public void setPaint(Paint paint){
        mPaint = paint;
    }
    public RectF getRect() {
        return mRect;
    }
    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return id;
    }

    /**
     * Needs a rect to be set first. RectF.contains includes the left and top edges but not the
     * right and bottom ones.
     */
    public boolean isContain(float x,float y){
        return mRect.contains(x, y);
    }
    public void setBitmap(Bitmap bitmap){
        if(mRect != null){
            setBitmap(bitmap,mRect);
        }else{
            mBitmap = bitmap;
        }
    }
    /**
     * Maps the whole bitmap into the rect, scaled evenly and centred: a 200×100 bitmap in a
     * 100×100 rect at the origin is drawn 100×50, starting at y 25. If either argument is null,
     * nothing changes.
     */
    public void setBitmap(Bitmap bitmap,RectF rectF){
        if(bitmap != null && rectF != null){
            mBitmap = bitmap;
            mRect = rectF;
            src.left = 0;
            src.top = 0;
            src.right = mBitmap.getWidth()+src.left;
            src.bottom = mBitmap.getHeight()+src.top;
            matrix.setRectToRect(src,mRect, Matrix.ScaleToFit.CENTER);
        }else{
            Log.e(TAG,"bitmap is null or rect is null");
        }
    }
    /**
     * Ignored until a rect exists.
     */
    public void setRotate(float rotate){
        if(mRect != null){
            mRotate = rotate;
        }
    }

    /**
     * Scales a single icon, not the host view: applyTransformation leaves the Transformation
     * untouched, sets mScale and redraws the host. Starting this animation replaces whatever
     * animation the host view was running.
     */
    public class ScaleAnim extends Animation{
        float mFromX;
        float mToX;
        float mFromY;
        float mToY;
        public ScaleAnim(float fromX,float toX,float fromY,float toY){
            mFromX = fromX;
            mToX = toX;
            mFromY = fromY;
            mToY = toY;
            setInterpolator(new BounceInterpolator());
            setDuration(400);
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            if(mFromX != 1.0f || mToX != 1.0f) {
                // Linear between the from and to values in interpolated time, so going from 1.1 to
                // 1.0 at time 0.5 gives 1.05; the bounce curve makes that time jump back and
                // forth.
                scaleX = mFromX + (mToX - mFromX) * interpolatedTime;
            }
            if(mFromY != 1.0f || mToY != 1.0f) {
                scaleY = mFromY + (mToY - mFromY) * interpolatedTime;
            }
            mScale = scaleX;
            Log.v(TAG,"ScaleAnim:"+interpolatedTime);
            mView.invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * A press grows the icon to 1.1, and onCancel brings it back to 1.0.
     */
    public void onDown(){
        ScaleAnim anim = new ScaleAnim(1.0f,1.1f,1.0f,1.1f);
        mView.startAnimation(anim);
    }
    public void onCancel(){
        ScaleAnim anim = new ScaleAnim(1.1f,1.0f,1.1f,1.0f);
        mView.startAnimation(anim);
    }
}
