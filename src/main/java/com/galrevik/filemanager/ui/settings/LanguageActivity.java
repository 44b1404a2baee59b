/*
 * Lists the languages from the language string array, one radio row each, with the current
 * language pre-checked. Choosing a row is handled by LanguageListAdapter, which saves the choice
 * and finishes this activity with RESULT_FIRST_USER. Leaving by Back or the up arrow ends with
 * RESULT_CANCELED instead. The caller uses this to tell whether a new language was saved.
 */
package com.galrevik.filemanager.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class LanguageActivity extends BaseActivity {
    private static final String TAG = LanguageActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initActionBar();
        initView();
    }
    
    private void initView() {
        ListView listView = (ListView) findViewById(R.id.language_listview);
        
        String[] langArr = getResources().getStringArray(R.array.language);
        List<String> list = Arrays.asList(langArr);
        LanguageListAdapter listAdapter = new LanguageListAdapter(LanguageActivity.this, list);
        listView.setAdapter(listAdapter);
        
        // The value is used directly as a row position, so it must follow the order of the
        // language array; an index past the last row leaves no row checked.
        int index = StringUtils.getLanguageType(this);
        listAdapter.setCheckPos(index);
    }
    
    @Override
    public void onBackPressed() {
        // The result is set before super so it is in place when the activity finishes.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed(); 
    }

    private void initActionBar() {
        setTitle(R.string.lang);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // 显示返回箭头
        actionBar.setDisplayShowHomeEnabled(false); // 不显示应用图标
    }
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        boolean enableMenu = false;
        switch (item.getItemId()) {  
        case android.R.id.home:    // 当设置的ACTION_BAR图标显示
            // No result is set here, so the default RESULT_CANCELED is returned and the settings
            // screen does nothing.
            finish();
            enableMenu = true;
            break;
        default:
            break;  
        }
        return enableMenu ? true : super.onOptionsItemSelected(item);  
    }
}
