/*
 * Builds one list row for an audio folder, showing its name, path and item count. Tapping the row
 * forwards to this item's onClick, which BaseListViewItem leaves empty.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.music.MusicFolders;

public class AudioFoldersListViewItem extends BaseListViewItem<MusicFolders.FolderData> {
	private static final String TAG = "AudioFoldersListViewItem";

	public static final class ViewHolder {
		public TextView title;
		public TextView subTitle;
		public TextView size;
	}

	public AudioFoldersListViewItem(Context context, MusicFolders.FolderData data) {
		super(context, data);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_music_folder_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.file_title);
			holder.subTitle = (TextView)convertView.findViewById(R.id.file_path);
			holder.size = (TextView)convertView.findViewById(R.id.file_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.title.setText(mData.mFolderName);
		holder.subTitle.setText(mData.mFolderPath);
		// The "" prefix makes the count text; an int passed to setText would be taken as a
		// resource id.
		holder.size.setText("" + mData.mItemsCount);
		
		// The listener is attached on every bind, so a recycled row sends taps to this item rather
		// than to the one it showed before.
		convertView.setOnClickListener(mOnClickListener);
		return convertView;

	}

	public MusicFolders.FolderData getFolder() {
		return mData;
	}

	/**
	 * This is created with each item and calls the outer onClick, so a subclass override of
	 * onClick receives row taps.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AudioFoldersListViewItem.this.onClick(v);
		}
	};
}
