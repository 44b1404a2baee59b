/*
 * Builds the settings screen from layout rows. Each row is bound to a SettingSwitchItem or
 * SettingOpenItem subclass that reads and writes its value through SpConfig or opens another
 * screen. The switch rows cover hidden files, root access and usage upload. The open rows lead to
 * language, download path, hide list, about and contact. A home-directory row opens a path chooser
 * and stores the chosen path. When the language screen returns RESULT_FIRST_USER, a
 * language-switch broadcast is sent and SettingActivity is started again.
 */
package com.galrevik.filemanager.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.common.ChoosePathDialog;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.core.TRootChecker;
import com.galrevik.filemanager.core.TRootServerStartup;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.TContactUs;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.download.DownloadPathSetActivity;
import com.galrevik.filemanager.ui.hidelist.HideListActivity;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.StringUtils;

public class SettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ititActionBar();
		initItem();
	}

	@Override
	protected boolean supportRestoreState() {
		return true;
	}

	private void initItem() {
		/**
		 * Show/Hide File
		 */
		ShowHideFileSwitchBar hideFile = new ShowHideFileSwitchBar();
		initSwitchItem(hideFile, R.id.show_hidden_files, R.string.setting_show_hide_file);

		/**
		 * SelectLang
		 */
		LanguageListItem languageList = new LanguageListItem();
		// The language description is read once here, so it changes only when this screen is
		// rebuilt.
		initOpenItem(languageList, R.id.language_list, R.string.lang, StringUtils.getLanguageDesc(getBaseContext()), R.drawable.list_corner_shape);


		/**
		 * Root
		 */
		OpenRootSwitchBar root = new OpenRootSwitchBar();
		initSwitchItem(root, R.id.open_root,
				R.string.setting_open_root);
		/**
		 * Root End
		 */
		/**
		 *     Directory  (home)
		 */
		initDirectoryHomeBar();

		// These two rows get an empty second line.
		initOpenItem(new DownloadPathItem(), R.id.download_path, R.string.setting_download_path, "", R.drawable.list_corner_shape);
		initOpenItem(new HideListItem(), R.id.hide_list, R.string.setting_hide_list, "", R.drawable.list_corner_shape);

		/**
		 * Show About
		 */
		SettingOpenItem showAbout = new ShowAbout();
		// The About row shows the version name as its second line and takes the top-rounded
		// background; the home-directory row takes the bottom-rounded one.
		initOpenItem(showAbout, R.id.about, R.string.setting_about, Utils.getVersionName(getBaseContext()), R.drawable.list_corner_round_top);
		/**
		 * EmailUs
		 */
		EmailItem emailItem = new EmailItem();
		initOpenItem(emailItem, R.id.email, R.string.setting_contact_us, "", R.drawable.list_corner_shape);

		// Besides its checkbox, this row's title opens the privacy screen; see
		// AllowInfocSwitchBar.show.
		SettingSwitchItem allowInfocUpload = new AllowInfocSwitchBar();
		initSwitchItem(allowInfocUpload, R.id.send_msg, R.string.setting_privacyallow_upload_infoc);
	}

	private void initSwitchItem(SettingSwitchItem item, int viewResId,
			int titleResId) {
		View view = findViewById(viewResId);
		// create must come first because the setters and show use the views it finds. show reads
		// isEnable, so it runs last, after both icon ids are set.
		item.create(view, R.id.title, android.support.v7.appcompat.R.id.checkbox)
		.setTitle(titleResId)
		.setCheckedIcon(R.drawable.checked_icon)
		.setUncheckedIcon(R.drawable.unchecked_icon)
		.show();
	}

	private void ititActionBar() {
		setTitle(R.string.home_item_setting);
	}

	private void initOpenItem(SettingOpenItem item, final int viewResId,
			final int titleResId, String secondText, int background) {
		View view = findViewById(viewResId);
		// setBackground returns void and so ends the chain; the second line is set by a separate
		// call.
		item.create(view, R.id.title, R.id.text2).setTitle(titleResId).setBackground(background);
		item.setSecondText(secondText);
	}


	public void initDirectoryHomeBar(){
		View bar = findViewById(R.id.directory_home);
		final TextView text1 = (TextView) bar.findViewById(R.id.text1);
		final TextView text2 = (TextView) bar.findViewById(R.id.text2);
		// The row shows the stored current directory when the screen opens.
		String currentDir = SpConfig.getCurrentDir(getBaseContext());
		text1.setText(R.string.setting_directory_home);
		text2.setText(currentDir);
		bar.setBackgroundResource(R.drawable.list_corner_round_bottom);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChoosePathDialog cpd = new ChoosePathDialog(SettingActivity.this, true);
				cpd.setOnResultListener(new ChoosePathDialog.OnResultListener() {

					@Override
					public void result(String strPath) {
						// A null result leaves both the stored directory and the shown path as
						// they were.
						if(strPath != null){
							SpConfig.setCurrentDir(getBaseContext(), strPath);
							text2.setText(strPath);
						}
					}
				});
				// Browsing always starts at the SD card directory, not at the stored one.
				String startPath = FileUtils.getSdCardDir();
				cpd.setStartPath(startPath);
				cpd.show();
			}
		});



	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	class LanguageListItem extends SettingOpenItem{

		@Override
		protected void onClick() {
			Intent intent = new Intent(SettingActivity.this.getBaseContext(), LanguageActivity.class);
			// Request code 0; onActivityResult acts on the result code alone and does not check
			// it.
			SettingActivity.this.startActivityForResult(intent,0);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LanguageListAdapter sends RESULT_FIRST_USER only after a new language is saved.
		if (resultCode == RESULT_FIRST_USER) {
			// The broadcast goes out first, then this screen is started again with the new
			// language.
			TBroadcastSender.languageSwitch(getBaseContext());
			Intent it = new Intent(this, SettingActivity.class);
			// NEW_TASK and CLEAR_TOP let the launch replace what is stacked above an existing
			// SettingActivity in the task.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
		Log.v("Set", "onActivityResult");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean enableMenu = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			enableMenu = true;
			break;
		default:
			break;
		}
		return enableMenu ? true : super.onOptionsItemSelected(item);
	}

	class EmailItem extends SettingOpenItem{

		@Override
		protected void onClick() {
			TContactUs.show(SettingActivity.this);
		}

	}
	class DownloadPathItem  extends SettingOpenItem{
		@Override
		protected void onClick() {
			Intent intent = new Intent(SettingActivity.this.getBaseContext(), DownloadPathSetActivity.class);
			SettingActivity.this.startActivity(intent);
		}

	}


	class ShowAbout extends SettingOpenItem {

		@Override
		protected void onClick() {
			Intent it = new Intent(getBaseContext(), AboutActivity.class);
			SettingActivity.this.startActivity(it);
		}
	}

	class HideListItem extends SettingOpenItem {
		@Override
		protected void onClick() {
			Intent intent = new Intent(SettingActivity.this.getBaseContext(), HideListActivity.class);
			intent.putExtra("KEY_TYPE", 0);
			SettingActivity.this.startActivity(intent);
		}
	}

	class ShowHideFileSwitchBar extends SettingSwitchItem {
		@Override
		public void show() {
			super.show();
		}

		@Override
		protected boolean isEnable() {
			boolean isEnable = SpConfig
					.isShowHideFile(getBaseContext());
			return isEnable;
		}

		@Override
		protected boolean onClick(boolean isEnable) {
			Context context = SettingActivity.this.getBaseContext();
			// The directory cache is cleared so listings cached under the old setting are built
			// again. Returning true lets the base class switch the icon.
			SpConfig.setShowHideFile(context, isEnable);
			CacheManager.getInstance().getDirectorCache().clear();
			return true;
		}
	}

	/**
	 * 隐私-允许上传usage记录
	 */
	class AllowInfocSwitchBar extends SettingSwitchItem {

		@Override
		public void show() {
			super.show();
			// The title works as an underlined link to the privacy screen, while the checkbox
			// alone toggles the setting.
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getBaseContext(),PrivacyActivity.class);
					startActivity(it);
				}
			});
			//下划线
			int flag = title.getPaint().getFlags();
			title.getPaint().setFlags(flag | Paint.UNDERLINE_TEXT_FLAG );
		}

		@Override
		protected boolean isEnable() {
			return SpConfig.allowInfocUpload(getBaseContext());
		}

		@Override
		protected boolean onClick(boolean isEnable) {
			Context context = SettingActivity.this.getBaseContext();
			SpConfig.setAllowInfocUpload(context, isEnable);
			return true;
		}
	}


	class OpenRootSwitchBar extends SettingSwitchItem{
		@Override
		protected boolean isEnable() {
			return SpConfig.isRootOpened(getBaseContext());
		}
		@Override
		protected boolean onClick(boolean isEnable) {
			Context context = SettingActivity.this.getBaseContext();
			// On a device without root, the preference is left unchanged and a toast is shown. The
			// false return keeps the old icon.
			boolean isRootEnvironment = TRootChecker.getSingleton().isRootEnvironment();
			if(isRootEnvironment){
				SpConfig.setRootOpen(context, isEnable);
				// Cached listings are dropped after the change, and the root server is started or
				// stopped to match.
				CacheManager.getInstance().getDirectorCache().clear();
				if(isEnable){
					TRootServerStartup.asynStart(context);
				}else{
					TRootServerStartup.asynKillRootServer(context);
				}
				return true;
			}else{
				Toast.makeText(context, R.string.root_failed, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

	}

}
