/*
 * Holds a text and an optional color and applies them to a TextView, hiding the view when the text
 * is null or empty.
 */
package com.galrevik.filemanager.app2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class SpecialText {
	private String strText = null;
	private int color = 0;
	public SpecialText(String strText,int color) {
		this.strText = strText;
		this.color = color;
	}
	
	public void Draw(TextView tv) {
		if (TextUtils.isEmpty(strText)) {
			tv.setVisibility(View.GONE);
		}else {
			// A color of 0 leaves the view's current color unchanged.
			if (color != 0) {
				tv.setTextColor(color);
			}
			tv.setText(strText);
			tv.setVisibility(View.VISIBLE);
		}
	}
}
