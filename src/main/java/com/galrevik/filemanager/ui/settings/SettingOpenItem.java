/*
 * Binds one clickable settings row. create finds the title and second-line views and sends row
 * clicks to onClick, which subclasses override. create must run before any setter because the
 * setters use those views.
 */
package com.galrevik.filemanager.ui.settings;

import android.view.View;
import android.widget.TextView;

public class SettingOpenItem{

	private TextView title, text2;
	private View view;
	
	public SettingOpenItem create(View view ,int titleID, int secondTextID){
		this.title = (TextView)view.findViewById(titleID);
		this.text2 = (TextView)view.findViewById(secondTextID);
		this.view = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingOpenItem.this.onClick();
			}
		});
		return this;
	}
	/**
	 * Returns void, so in a chain it must come last.
	 */
	public void setBackground(int resID){
		view.setBackgroundResource(resID);
	}
	
	public SettingOpenItem setTitle(int resID){
		title.setText(resID);
		return this;
	}
	
	public SettingOpenItem setSecondText(String secondText){
		text2.setText(secondText);
		return this;
	}
	protected void onClick(){}
}
