/*
 * Binds SimpleAdapter row values to views: a Drawable into an ImageView, a SpecialText that draws
 * itself into a TextView, and a Boolean into a TCheckBox; returning false leaves every other pair
 * to SimpleAdapter's default binding.
 */
package com.galrevik.filemanager.app2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galrevik.filemanager.ui.customview.TCheckBox;

public class MyListBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean bHandled = true;
		
		if (data instanceof Drawable && (view instanceof ImageView)) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable((Drawable)data);
		} else if (data instanceof SpecialText && (view instanceof TextView)) {
			TextView tv = (TextView) view;
			((SpecialText)data).Draw(tv);
		} else if (view instanceof TCheckBox){
			// Any value bound to a TCheckBox must be a non-null Boolean, or the cast or the
			// unboxing in setChecked throws.
			Boolean bChecked = (Boolean)data;
			TCheckBox selectCheckBox = (TCheckBox) view;
			selectCheckBox.setChecked(bChecked);
		} else {
			bHandled = false;
		}
		return bHandled;
	}

}
