/*
 * Builds a top bar from an inflated layout with a title, an optional icon, a back button area and
 * an optional right image button, all set from XML attributes in the two-argument constructor.
 * Clicks on the back area and the right button go to whichever listener field is set at the moment
 * of the click, so listeners can be set or replaced any time after construction. setTitle, setIcon
 * and setStateText look up their child view by id on each call and change it after inflation.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;

public class NavigationBar extends RelativeLayout {
    /**
     * Null until a listener is set; back clicks made while it is null do nothing.
     */
    private OnBackButtonClickListener mBackButtonClickListener;
    private OnRightButtonClickListener mRightButtonClickListener;

    /**
     * An abstract class with one method, so callers pass an anonymous subclass instead of a
     * lambda.
     */
    public static abstract class OnBackButtonClickListener {
        public abstract void onBackButtonClicked();
    }

    public static abstract class OnRightButtonClickListener {
        public abstract void onRightButtonClicked();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this, true);
        // Reads the bar's custom attributes; each one read below is null when it is absent from
        // the XML.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        CharSequence strTitle = ta.getText(R.styleable.NavigationBar_navTitle);
        Drawable icon = ta.getDrawable(R.styleable.NavigationBar_navIcon);
        Drawable rButton = ta.getDrawable(R.styleable.NavigationBar_rightImage);
        TextView titleText = (TextView) findViewById(R.id.id_nvavigation_title);
        if (strTitle != null) {
            titleText.setText(strTitle);
        }
        ImageView titleIcon = (ImageView) findViewById(R.id.id_navigation_icon);
        if (icon != null) {
            titleIcon.setImageDrawable(icon);
        } else {
            // Without an icon attribute, the icon is hidden with GONE so it takes no space.
            // setIcon shows it again.
            titleIcon.setVisibility(View.GONE);
        }
        ImageView rightButton = (ImageView) findViewById(R.id.all_selected);
        // The right button is shown only when an image is given. Otherwise it keeps
        // its visibility from the layout, though it still gets a click listener.
        if (rButton != null) {
            rightButton.setBackgroundResource(R.drawable.topbar_back_selector);
            rightButton.setImageDrawable(rButton);
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightButtonClickListener != null) {
                    mRightButtonClickListener.onRightButtonClicked();
                }
            }
        });
        // Released once all three attributes have been read; the TypedArray must not be used after
        // this.
        ta.recycle();
        LinearLayout backButton = (LinearLayout) findViewById(R.id.id_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackButtonClickListener != null) {
                    mBackButtonClickListener.onBackButtonClicked();
                }
            }
        });
    }

    /**
     * Visibility follows blShow on every call, while a null text keeps the old text, so
     * setStateText(false, null) hides the indicator and leaves its text for a later
     * setStateText(true, null).
     */
    public void setStateText(boolean blShow, String strText) {
        TextView tv = (TextView) findViewById(R.id.indicator);
        tv.setVisibility(blShow ? View.VISIBLE : View.GONE);
        if (strText != null) {
            tv.setText(strText);
        }
    }

    public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
        this.mBackButtonClickListener = listener;
    }

    public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
        this.mRightButtonClickListener = listener;
    }

    /**
     * Changes only the title text view, overriding any navTitle attribute.
     */
    public void setTitle(String title) {
        TextView titleText = (TextView) findViewById(R.id.id_nvavigation_title);
        titleText.setText(title);
    }

    /**
     * Makes the icon visible before setting it, undoing the GONE set in the constructor when no
     * navIcon attribute was given.
     */
    public void setIcon(int iconResid) {
        ImageView titleIcon = (ImageView) findViewById(R.id.id_navigation_icon);
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(iconResid);
    }
}
