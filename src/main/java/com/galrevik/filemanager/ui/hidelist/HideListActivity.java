/*
 * Shows the paths of one hide list from HideFileManager as a multiple-choice list and unhides the
 * checked ones when the button is pressed. The list type comes from getHideType, which subclasses
 * override to read a different extra. After an unhide, the list is reloaded from storage and the
 * checks are cleared, so positions again match mHideList.
 */
package com.galrevik.filemanager.ui.hidelist;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden paths of one hide list (extra KEY_TYPE: 0 directories, 1 music, 2 video, 3 documents,
 * 4 pictures); the checked ones are unhidden, and the result is RESULT_OK once something was.
 */
public class HideListActivity extends BaseActivity {
    private ListView mListView;
    /**
     * Same order as the adapter rows; a checked position indexes it to find the id to unhide.
     */
    private List<HideFileManager.HideData> mHideList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_list);
        setTitle(R.string.setting_hide_list);
        mListView = (ListView) findViewById(R.id.hide_list);
        mListView.setEmptyView(findViewById(R.id.hide_list_empty));
        findViewById(R.id.btn_unhide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unhideChecked();
            }
        });
        loadList();
    }

    /**
     * The hide list this screen shows.
     */
    protected int getHideType() {
        // Falls back to 0 when the extra is missing.
        return getIntent().getIntExtra("KEY_TYPE", 0);
    }

    private void loadList() {
        mHideList = HideFileManager.getHideList(this, getHideType());
        List<String> paths = new ArrayList<String>();
        for (HideFileManager.HideData data : mHideList) {
            paths.add(data.path);
        }
        // Checks are cleared before the new adapter is set, so stale checked positions do not land
        // on different rows.
        mListView.clearChoices();
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
    }

    private void unhideChecked() {
        List<Integer> ids = new ArrayList<Integer>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        // Walks mHideList rather than the checked array; SparseBooleanArray.get returns false for
        // positions never checked.
        for (int i = 0; i < mHideList.size(); i++) {
            if (checked.get(i)) {
                ids.add(mHideList.get(i).id);
            }
        }
        if (!ids.isEmpty()) {
            HideFileManager.removeHideFileList(this, ids, getHideType());
            // RESULT_OK is set only when at least one id was removed; with nothing checked, the
            // result stays as it was.
            setResult(Activity.RESULT_OK);
            loadList();
        }
    }
}
