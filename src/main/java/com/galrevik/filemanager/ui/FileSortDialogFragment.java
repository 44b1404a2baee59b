/*
 * Lets the user pick a sort type and an order and hands the chosen SortMethod to a Listener. The
 * host sets the starting method and the listener before the dialog is shown. The type list only
 * changes the held method. Tapping the descending or ascending button sets the order and then
 * calls the matching listener method with that same object.
 */
package com.galrevik.filemanager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.utils.SortMethod;
import com.galrevik.filemanager.utils.SortType;

/**
 * Picks the sort type (name, size, date, type) and the order.
 */
public class FileSortDialogFragment extends DialogFragment {
    /**
     * The default is by name, ascending. setSortMethod replaces this object, and from then on the
     * caller's own object is changed in place and handed back.
     */
    private SortMethod mSortMethod = new SortMethod(SortType.NAME, false);
    private Listener mListener;

    public interface Listener {
        public void onDescClick(SortMethod method);

        public void onAscClick(SortMethod method);
    }

    /**
     * Call before the dialog is built: onCreateDialog reads the type here to preselect a row.
     */
    public void setSortMethod(SortMethod method) {
        mSortMethod = method;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows are matched to SortType by position, both for the preselected ordinal and for
        // values()[which]. So R.array.sort_type must list its entries in SortType's declaration
        // order.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.sort_title)
                .setSingleChoiceItems(R.array.sort_type, mSortMethod.getSortType().ordinal(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the type changes here; the dialog stays open until one of
                                // the order buttons is tapped.
                                mSortMethod.setSortType(SortType.values()[which]);
                            }
                        })
                .setPositiveButton(R.string.sort_desc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is stored on the method before the listener sees it, so the
                        // listener gets type and order together.
                        mSortMethod.setOrderByDesc(true);
                        // The listener must have been set by now; this call has no null check.
                        mListener.onDescClick(mSortMethod);
                    }
                })
                .setNegativeButton(R.string.sort_asc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSortMethod.setOrderByDesc(false);
                        mListener.onAscClick(mSortMethod);
                    }
                }).create();
    }
}
