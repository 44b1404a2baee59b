/*
 * Holds only the tap callback, which PhotoView calls with itself and the tap's x and y.
 */
package com.galrevik.filemanager.imagebrower.photoview;

import android.view.View;

/**
 * The callbacks of a PhotoView.
 */
public class PhotoViewAttacher {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
