/*
 * A dialog fragment that builds its content from a layout plus a horizontal progress bar and fills
 * the layout's TextViews from a caller-owned map, the way SimpleAdapter binds keys to view ids.
 * Callers may set progress, change the map and dismiss at any time, including before the dialog
 * exists; progress is stored and applied when the bar is made, text binding waits until the view
 * exists, and an early dismiss is remembered and carried out in onStart. The only way out for the
 * user is the Cancel button, which calls the cancel listener.
 */
package com.galrevik.filemanager.ui.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;

import java.util.Map;

/**
 * A progress dialog whose texts are bound from a map of values, SimpleAdapter-style, with a bar
 * and a Cancel button. It may be dismissed before it is shown.
 */
public class TProgressDialogFragment extends DialogFragment {
    private int mLayoutId;
    private Map<String, Object> mData;
    private String[] mFromKeys;
    private int[] mToIds;
    private int mTitleId;
    /**
     * Kept so a percent set before onCreateDialog is applied when the bar is created.
     */
    private int mProgress = 0;
    /**
     * Set by dismiss so a fragment dismissed before it was added closes as soon as it starts.
     */
    private boolean mDismissed = false;
    /**
     * Null until onCreateDialog; notifyDataChanged does nothing while it is null.
     */
    private View mContentView;
    private ProgressBar mProgressBar;
    private OnCancelListener mCancelListener;

    public static abstract class OnCancelListener {
        public abstract void onCancel();
    }

    public TProgressDialogFragment() {
        // Back and outside touches do not close it; only the Cancel button or dismiss does.
        setCancelable(false);
    }

    /**
     * fromKeys[i] is shown in the TextView toIds[i], so both arrays need equal length; the map is
     * kept, not copied, so callers edit it and call notifyDataChanged.
     */
    public void setContentView(int layoutId, Map<String, Object> data, String[] fromKeys, int[] toIds) {
        mLayoutId = layoutId;
        mData = data;
        mFromKeys = fromKeys;
        mToIds = toIds;
    }

    public void setTitle(int titleId) {
        mTitleId = titleId;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mCancelListener = listener;
    }

    /**
     * The bar's max is 100, so the value is a percentage; before the dialog exists it is only
     * stored.
     */
    public void setProgress(int percent) {
        mProgress = percent;
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
    }

    /** Shows the map's current values. */
    public void notifyDataChanged() {
        if (mContentView == null) {
            return;
        }
        for (int i = 0; i < mFromKeys.length; i++) {
            // A missing or null value shows as empty text.
            Object value = mData.get(mFromKeys[i]);
            ((TextView) mContentView.findViewById(mToIds[i])).setText(value == null ? "" : value.toString());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Inflated against the vertical container without attaching, then added above the progress
        // bar.
        mContentView = LayoutInflater.from(getActivity()).inflate(mLayoutId, layout, false);
        layout.addView(mContentView);
        mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(mProgress);
        layout.addView(mProgressBar);
        // Fills the texts from the map as it stands when the dialog is built.
        notifyDataChanged();
        return new AlertDialog.Builder(getActivity()).setTitle(mTitleId).setView(layout)
                .setNegativeButton(R.string.negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog's negative button also closes the dialog; the listener is
                        // optional.
                        if (mCancelListener != null) {
                            mCancelListener.onCancel();
                        }
                    }
                }).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dismiss that arrived before the fragment was added takes effect here, and state loss
        // is allowed so this also works after state is saved.
        if (mDismissed) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Flagged first so a fragment not yet added still closes once it starts; an added one
        // closes at once.
        mDismissed = true;
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
