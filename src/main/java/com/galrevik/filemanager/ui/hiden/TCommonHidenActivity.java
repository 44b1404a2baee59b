/*
 * The same hide-list screen, except that the list type is read from the "type" extra, falling back
 * to 0.
 */
package com.galrevik.filemanager.ui.hiden;

import com.galrevik.filemanager.ui.hidelist.HideListActivity;

/**
 * The hidden list of the media screens, whose type comes as the extra "type".
 */
public class TCommonHidenActivity extends HideListActivity {
    @Override
    protected int getHideType() {
        return getIntent().getIntExtra("type", 0);
    }
}
