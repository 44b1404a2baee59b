/*
 * Single-method callback that receives the bottom-bar view that was clicked.
 */
package com.galrevik.filemanager.listener;

import android.view.View;

public interface OnBottomBarClickListener {
    public void onClick(View v);
}
