/*
 * Shows the about screen. It displays the app's version name next to a localized label, and a
 * bottom frame that opens the contact-us dialog when tapped. The email line is underlined, and the
 * action-bar up arrow closes the screen.
 */
package com.galrevik.filemanager.ui.settings;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.TContactUs;
import com.galrevik.filemanager.ui.activities.BaseActivity;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	private void initView(){
		// 初始化ActionBar
		setTitle(R.string.setting_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 获取版本号
		String version = Utils.getVersionName(getBaseContext());
		TextView tv = (TextView) findViewById(R.id.version);
		// Label and version are joined with one space, so a label "Version" and a name "1.0" give
		// "Version 1.0".
		tv.setText(getResources().getString(R.string.version) + " " + version);
		
		// 反馈栏;点击进入contactUs
		View bottom = findViewById(R.id.bottom_frame);
		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TContactUs.show(AboutActivity.this);
			}
		});
		// 设置下划线
		TextView emailTV = (TextView) findViewById(R.id.company_email);
		int flags = emailTV.getPaint().getFlags();
		// OR-ing with the current flags adds the underline while keeping every flag the paint
		// already had.
		emailTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | flags); 
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean enableMenu = false;
		switch (item.getItemId()) {
		case android.R.id.home:    // 当设置的ACTION_BAR图标显示
			finish();
			enableMenu = true;
			break;
		default:
			break;
		}
		// True marks the up press as handled; any other item goes on to the base class.
		return enableMenu ? true : super.onOptionsItemSelected(item);
	}
}
