/*
 * Shows a single-choice list dialog of named entries and reports the tapped entry's id and name to
 * a listener. The caller must call setData, setTitle and setOnSelectedListener before the dialog
 * is created, because onCreateDialog reads those fields directly. While building the labels,
 * toItemName also picks which row starts checked.
 */
package com.galrevik.filemanager.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galrevik.filemanager.common.TUserGoupData.Data;
import com.galrevik.filemanager.dark.R;

import java.util.ArrayList;
import java.util.List;

public class TUserGroupSetDialog extends DialogFragment {
	private int mTitleResId;
	private List<Data> mDatas;
	private String mDefault;
	private int mSelectedItemId;
	private OnSelectedListener mSelectedListener;
	public interface OnSelectedListener{
		void onSelected(long id, String name);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title is a resource id, so setTitle must receive a valid string resource before the
		// dialog is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitleResId);
        
        String[] items = toItemName();
        
        // mSelectedItemId is only valid here because toItemName runs first and sets it as a side
        // effect.
        builder.setSingleChoiceItems(items, mSelectedItemId, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
            	  dialog.dismiss();
            	  // Here which indexes mDatas directly, which works because the labels were built
            	  // from mDatas in the same order.
            	  Data data = mDatas.get(which);
            	  
            	  mSelectedListener.onSelected(data.id, data.name);
              }
        });
        // This button only closes the dialog and never calls the listener.
        builder.setPositiveButton(R.string.negative_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
      });
      return builder.create();
	}
	
	public void setOnSelectedListener(OnSelectedListener listener){
		mSelectedListener = listener;
	}
	
	public void setTitle(int resId){
		mTitleResId = resId;
	}
	
	public void setData(List<Data> datas, String def){
		mDatas = datas;
		mDefault = def;
	}
	
	// Builds the item names and preselects the entry matching the default value
	private String[] toItemName(){
		List<String> result = new ArrayList<String>();
		int i = 0;
		for(Data data : mDatas){
			String name = data.name;
			// If several names equal the default, the last one wins because later matches
			// overwrite the index; with no match the field keeps its earlier value, 0 on first
			// use.
			if (name.equals(mDefault)) {
				mSelectedItemId = i;
			}
			result.add(data.name);
			i++;
		}
		return result.toArray(new String[] {});
	}
}
