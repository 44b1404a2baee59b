/*
 * Shows the bundled privacy policy. The privacy.html asset is read into one string and given to a
 * WebView as inline HTML. A progress bar shows while the page loads, and the up arrow closes the
 * screen with a slide animation.
 */
package com.galrevik.filemanager.ui.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrevik.filemanager.dark.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity);
		initActionBar();
		asynLoadData();
	}

	private void initActionBar() {
		setTitle(R.string.setting_privacy);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean enableMenu = false;
		switch (item.getItemId()) {
		case android.R.id.home:    // 当设置的ACTION_BAR图标显示
			finish();
			// The transition is set right after finish so the slide applies to this screen's exit.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			enableMenu = true;
			break;
		default:
			break;
		}
		return enableMenu ? true : super.onOptionsItemSelected(item);
	}


	private void asynLoadData(){
		WebView contentView = (WebView) findViewById(R.id.content);
		// The asset is passed inline as HTML text with UTF-8 encoding, not loaded by URL; loadData
		// would take any encoding but base64 as URL-encoded text.
		contentView.loadDataWithBaseURL(null, getContent(), "text/html", "UTF-8", null); // 设置编码
		// The client shows the progress bar when a page starts loading and hides it when the page
		// finishes.
		contentView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Reads the asset line by line. readLine strips line endings, so lines are joined with no
	 * separator: "<p>a" and "b</p>" become "<p>ab</p>". On an IOException the trace is printed and
	 * whatever was read so far is returned.
	 */
	private String getContent(){
		StringBuffer content = new StringBuffer(); 
		BufferedReader br  = null;
		InputStreamReader inputReader = null;

		try {
			InputStream inputStream = getAssets().open("privacy.html");
			inputReader = new InputStreamReader(inputStream, "UTF-8");
			br = new BufferedReader(inputReader);
			String line = null;
			while((line = br.readLine()) != null)
				content.append(line);

		} catch (IOException e) {
			e.printStackTrace();

		} finally{
			// Closing br also closes the reader and asset stream beneath it, so the second close
			// does nothing. If open failed, both are null and nothing is closed.
			try {
				if (br != null)
					br.close();
				if (inputReader != null)
					inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content.toString();

	}


}
