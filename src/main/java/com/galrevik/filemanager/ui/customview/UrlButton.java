/*
 * A path-bar segment that wraps a padded TextView with the list selector background in a
 * FrameLayout, exposing the text and the inner view.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;

/**
 * One segment of the path bar.
 */
public class UrlButton extends FrameLayout {
    private TextView mUrlTextView;

    public UrlButton(Context context) {
        super(context);
        mUrlTextView = new TextView(context);
        // 8 dp in pixels, e.g. 16 px at density 2; horizontal padding gets the full amount and
        // vertical padding half.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mUrlTextView.setPadding(padding, padding / 2, padding, padding / 2);
        mUrlTextView.setBackgroundResource(R.drawable.list_selector_bg);
        // Exposed through getUrlTextView so callers can attach clicks or styling to the inner
        // view.
        addView(mUrlTextView);
    }

    public void setText(CharSequence text) {
        mUrlTextView.setText(text);
    }

    public TextView getUrlTextView() {
        return mUrlTextView;
    }
}
