/*
 * Binds a settings row whose image acts as a checkbox. Subclasses report the stored state through
 * isEnable and apply a new one in onClick. A tap asks for the opposite of the stored state, and
 * show draws the icon for the stored state once the icon ids are set.
 */
package com.galrevik.filemanager.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingSwitchItem {

	protected TextView title;
	protected ImageView checkBox;
	private int checkedIcon, unCheckedIcon;

	public SettingSwitchItem create(View view, int titleID, int checkBoxID) {
		this.title = (TextView) view.findViewById(titleID);
		this.checkBox = (ImageView) view.findViewById(checkBoxID);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isEnable;
				if (SettingSwitchItem.this.isEnable()) {
					isEnable = false;
				} else {
					isEnable = true;
				}
				// The icon changes only if onClick returns true; a false return, such as a refused
				// root request, keeps the old one.
				if (SettingSwitchItem.this.onClick(isEnable)) {
					checkBox.setBackgroundResource(isEnable ? checkedIcon
							: unCheckedIcon);
				}

			}
		});
		return this;
	}

	public SettingSwitchItem setTitle(int resID) {
		title.setText(resID);
		return this;
	}

	public SettingSwitchItem setCheckedIcon(int resID) {
		checkedIcon = resID;
		return this;
	}

	public SettingSwitchItem setUncheckedIcon(int resID) {
		unCheckedIcon = resID;
		return this;
	}

	public void show() {
		checkBox.setBackgroundResource(isEnable() ? checkedIcon : unCheckedIcon);

	}

	protected boolean isEnable() {
		return false;
	}

	protected boolean onClick(boolean isEnable) {
		return false;
	}
}
