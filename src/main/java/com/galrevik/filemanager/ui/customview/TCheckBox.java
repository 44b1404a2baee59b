/*
 * Shows a checked or unchecked image in a single inflated ImageView child and keeps the boolean
 * that chooses between them. XML attributes pick the two images, and setChecked applies the state
 * by swapping the child's background.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrevik.filemanager.dark.R;

public class TCheckBox extends FrameLayout {
    private int checkedResId;
    private ImageView icon;
    private boolean mIsChecked;
    private int uncheckedResId;

    public TCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mIsChecked = false;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Checkbox);
        // The images are read as resource ids that default to the bundled icons.
        this.checkedResId = ta.getResourceId(R.styleable.Checkbox_checkedIcon, R.drawable.icon_checked);
        this.uncheckedResId = ta.getResourceId(R.styleable.Checkbox_uncheckedIcon, R.drawable.icon_unchecked);
        ta.recycle();
        // Inflated without attaching so addView can add it as the only child.
        this.icon = (ImageView) LayoutInflater.from(context).inflate(R.layout.checkbox, this, false);
        addView(this.icon);
        setChecked(this.mIsChecked);
    }

    /**
     * Only stores the ids; the shown image changes on the next setChecked, so
     * setChecked(isChecked()) refreshes it.
     */
    public void setCheckBoxIcon(int uncheckResId, int checkedResId) {
        this.uncheckedResId = uncheckResId;
        this.checkedResId = checkedResId;
    }

    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
        // The icon is null only during construction, before the child is inflated.
        if (this.icon != null) {
            this.icon.setBackgroundResource(isChecked ? this.checkedResId : this.uncheckedResId);
        }
    }

    public boolean isChecked() {
        return this.mIsChecked;
    }
}
