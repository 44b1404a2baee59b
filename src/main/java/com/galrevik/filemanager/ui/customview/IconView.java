package com.galrevik.filemanager.ui.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class IconView extends IconObj{
    public IconView(View view) {
        super(view);
    }

    @Override
    public void startAnimtion() {

    }

    /**
     * Scales, then rotates, about the rect centre, then draws through the fit matrix. Nothing is
     * drawn without a bitmap and its rect.
     */
    @Override
    public void draw(Canvas canvas,Paint paint) {
        if(mBitmap != null && mRect != null){
            canvas.save();
            canvas.scale(mScale,mScale,mRect.left+mRect.width()/2f,mRect.top+mRect.height()/2f);
            canvas.rotate(mRotate, mRect.left + mRect.width() / 2f, mRect.top + mRect.height() / 2f);
            canvas.drawBitmap(mBitmap, matrix, paint);
            canvas.restore();
        }
    }
    @Override
    public void draw(Canvas canvas) {
        if(mBitmap != null){
            draw(canvas,mPaint);
        }
    }
}
