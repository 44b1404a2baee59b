/*
 * The base of the rows that ListViewCustomAdapter shows: each row builds its view in getView,
 * reacts to taps through the hooks, and keeps its own selected flag and edit-mode flag.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of ListViewCustomAdapter: it builds its own view and keeps its selection.
 */
public abstract class ListViewCustomItem {
    public boolean isEditMode;
    private boolean mSelected;

    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * These hooks do nothing unless a subclass overrides them.
     */
    public void onClick(View view) {
    }

    public void onLongClick(View view) {
    }

    public void onSelected(View view) {
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * The state and its view (which may be null) together.
     */
    public void setSelected(View view, boolean selected) {
        setSelected(selected);
    }

    /**
     * Whether the row shows this data.
     */
    public boolean isEqual(Object data) {
        // Unless overridden, no row matches any data.
        return false;
    }
}
