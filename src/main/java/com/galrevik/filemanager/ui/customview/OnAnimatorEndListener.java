/*
 * Callback for when an animation has finished.
 */
package com.galrevik.filemanager.ui.customview;

public interface OnAnimatorEndListener {
    void onAnimatorEnd();
}
