/*
 * Base ActionMode callback for multi-select screens. It adds one always-shown select-all item
 * whose title toggles between select all and deselect all. Subclasses override onSelectAll to
 * change their selection (calling super keeps the title in step) and onDone for cleanup when the
 * mode ends. setSelectAll may be called before the mode exists; the stored flag is applied to the
 * title once the item is made.
 */
package com.galrevik.filemanager.ui;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galrevik.filemanager.dark.R;

/**
 * The selection action mode: a select-all toggle; onDone runs when the mode ends.
 */
public class TSelectActionModeCallback implements ActionMode.Callback {
    protected Context mContext;
    protected MenuInflater mInflater;
    private MenuItem mSelectAllItem;
    /**
     * The current state of the toggle; it decides both the next action and the item's title.
     */
    private boolean mSelectAll = false;

    public TSelectActionModeCallback(Context context, MenuInflater inflater) {
        mContext = context;
        mInflater = inflater;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mSelectAllItem = menu.add(Menu.NONE, R.id.menu_select_all, Menu.NONE, R.string.select_all);
        MenuItemCompat.setShowAsAction(mSelectAllItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Applies a state that was set before the menu existed, so the title matches it from the
        // start.
        setSelectAll(mSelectAll);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells ActionMode the menu was not changed here; titles are updated
        // directly through mSelectAllItem.
        return false;
    }

    /**
     * True when the item was handled here.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_select_all) {
            // Passes the opposite of the current state. Example: with nothing selected, a tap
            // calls onSelectAll(true) and the title becomes deselect all.
            onSelectAll(!mSelectAll);
            return true;
        }
        // Other items return false so a subclass can handle them after calling super.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs for every way the mode ends, the back key included.
        onDone();
    }

    protected void onSelectAll(boolean isSelected) {
        setSelectAll(isSelected);
    }

    protected void onDone() {
    }

    public void setSelectAll(boolean selectAll) {
        mSelectAll = selectAll;
        // The item is null until onCreateActionMode, so only the flag is stored before then.
        if (mSelectAllItem != null) {
            mSelectAllItem.setTitle(selectAll ? R.string.deselect_all : R.string.select_all);
        }
    }
}
