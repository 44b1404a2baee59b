/*
 * Action-mode callback for picture selection. In pick mode the menu holds only an open item;
 * otherwise the superclass builds it. Clicks go to the superclass first; an unhandled click titled
 * menu_open calls onOpen, an empty hook meant to be overridden.
 */
package com.galrevik.filemanager.ui.pic;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.TSelectActionModeCallback;

public class TPicSelectActionModeCallBack extends TSelectActionModeCallback{
    private boolean mIsPickMode = false;

    public TPicSelectActionModeCallBack(Context ctx, MenuInflater inflater, boolean isPickMode) {
        super(ctx, inflater);
        mIsPickMode = isPickMode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean result = false;
        if(mIsPickMode) {
            menu.add(R.string.menu_open);
            result = true;
        }else{
            result = super.onCreateActionMode(mode, menu);
        }
        return result;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = true;
        // The superclass gets first refusal, so the open item is reached only when it declines the
        // click.
        if (super.onActionItemClicked(mode,item)) {
            return true;
        }

        if(item.getTitle().equals(mContext.getString(R.string.menu_open))){
            onOpen();
            result = true;
        }else{
            result = false;
        }
        return result;
    }

    public void onOpen(){}
}
