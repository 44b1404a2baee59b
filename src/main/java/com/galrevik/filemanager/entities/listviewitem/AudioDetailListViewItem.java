/*
 * Builds one list row for a track, with a checkbox area for multi-select. The layout type decides
 * which of the singer and album lines appear and get filled: 1 shows the singer only, 2 the album
 * only, and 3 and 4 show both. Checkbox taps flip the checked flag, repaint through setChecked and
 * report through onCheckBoxClick.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.utils.StringUtils;

public class AudioDetailListViewItem extends BaseListViewItem<MusicVo> {

	private static final String TAG = "AudioDetailListViewItem";

	private boolean mSelectable = true;
	private int mLayoutType;

	public static final class ViewHolder {
		public TextView title;
		public TextView singer;
		public TextView singerLabel;
		public TextView albums;
		public TextView albumsLabel;
		public TextView size;
		public ImageView checkBox;
		public FrameLayout cbLayout;
	}

	public AudioDetailListViewItem(Context context, MusicVo data, int layoutType, boolean isSelectable) {
		super(context, data);
		mLayoutType = layoutType;
		mSelectable = isSelectable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_music_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.txt_music_title);
			holder.singer = (TextView) convertView.findViewById(R.id.txt_music_singer);
			holder.singerLabel = (TextView) convertView.findViewById(R.id.txt_music_singer_label);
			holder.albums = (TextView) convertView.findViewById(R.id.txt_music_albums);
			holder.albumsLabel = (TextView) convertView.findViewById(R.id.txt_music_albums_label);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_music);

			holder.cbLayout = (FrameLayout) convertView.findViewById(R.id.layout_cb);

			convertView.setTag(holder);
			// Layout-type visibility, and hiding the checkbox area when the item is not
			// selectable, happen only when a row is first inflated. A recycled row keeps whatever
			// its first item set.
			setLayoutType(holder);

			if (!mSelectable) {
				holder.cbLayout.setVisibility(View.GONE);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setTextValue(holder, mData);
		// The checked state is reapplied on every bind, because a recycled row may still show the
		// previous item's icon and background.
		setChecked(holder.checkBox, mChecked);

		final ViewHolder tmpHolder = holder;
		if (mSelectable) {
			// The listener is set on every bind, so a recycled row toggles this item's mData and
			// mChecked rather than those of the item it showed before.
			holder.cbLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mChecked = !mChecked;
					setChecked(tmpHolder.checkBox, mChecked);

					onCheckBoxClick(mChecked, mData);
				}
			});
		}
		return convertView;

	}

	/**
	 * Types 3 and 4, and any unknown type, change nothing and leave both lines visible.
	 */
	public void setLayoutType(ViewHolder holder) {
		switch (mLayoutType) {
		case 1:
			holder.albums.setVisibility(View.GONE);
			holder.albumsLabel.setVisibility(View.GONE);
			break;
		case 2:
			holder.singer.setVisibility(View.GONE);
			holder.singerLabel.setVisibility(View.GONE);
			break;
		case 3:
			break;
		case 4:
			break;
		}
	}

	public void setTextValue(ViewHolder holder, MusicVo music) {
		holder.title.setText(music.getTitle());

		// This mirrors setLayoutType, so a hidden line gets no text. Any other type sets only the
		// title.
		switch (mLayoutType) {
		case 1:
			holder.singer.setText(StringUtils.getSingerName(music.getSinger()));
			break;
		case 2:
			holder.albums.setText(StringUtils.getAlbumsName(music.getAblum()));
			break;
		case 3:
			holder.singer.setText(StringUtils.getSingerName(music.getSinger()));
			holder.albums.setText(StringUtils.getAlbumsName(music.getAblum()));
			break;
		case 4:
			holder.singer.setText(StringUtils.getSingerName(music.getSinger()));
			holder.albums.setText(StringUtils.getAlbumsName(music.getAblum()));
			break;
		}
	}

	/**
	 * An empty hook, called after each checkbox toggle with the new state.
	 */
	public void onCheckBoxClick(boolean chcked, MusicVo music) {
	}

	public MusicVo getMusic() {
		return mData;
	}

}
