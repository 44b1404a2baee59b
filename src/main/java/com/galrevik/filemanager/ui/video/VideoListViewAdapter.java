/*
 * Shows a map of day keys to video lists as a sectioned list: one section per non-empty day, a
 * header holding the date and the day's count, and rows of up to three videos each. setVideos and
 * addVideos change only the backing map, and reloadData must run after them to rebuild the flat
 * video list, headers and rows that the section and view methods read. Selection state lives on
 * each Video's checked flag; counting and select-all walk the flat list, while deleteSelectedFiles
 * edits the map, so another reloadData is needed before the list shows the deletion.
 */
package com.galrevik.filemanager.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrevik.filemanager.PinnedHeaderListView.SectionedBaseAdapter;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.entities.listviewitem.VideoListViewHeaderItem;
import com.galrevik.filemanager.entities.listviewitem.VideoListViewItem;
import com.galrevik.filemanager.imageloader.ImageResizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoListViewAdapter extends SectionedBaseAdapter {
	public static interface Listener  {
		public void onSelect(Video video);
	}

	/**
	 * Starts as an insertion-ordered map, but setVideos swaps in the caller's map, whose iteration
	 * order then decides the section order.
	 */
	private Map<String, List<Video>> mData = new LinkedHashMap<String, List<Video>>();
	private Context mContext;
	/**
	 * Flat list of every video in section order, rebuilt by reloadData; the selection methods read
	 * this list, not mData.
	 */
	private List<Video> videos = new ArrayList<Video>();
	private ImageResizer mImageResizer;
	/**
	 * headerItems and items are parallel: index i in both refers to the same day section.
	 */
	private List<VideoListViewHeaderItem> headerItems = new ArrayList<VideoListViewHeaderItem>();
	private List<List<VideoListViewItem>> items = new ArrayList<List<VideoListViewItem>>();

	private boolean mSelectable = true;
	private Listener mListener;
	
	public VideoListViewAdapter(Context context, ImageResizer imageResizer) {
		this.mContext = context;
		this.mImageResizer = imageResizer;
	}

	/**
	 * Stores the caller's map by reference and returns the total number of videos in all its days;
	 * a day mapped to null would throw here.
	 */
	public int setVideos(Map<String, List<Video>> data) {
		int count = 0;
		mData = data;
		for (String day : data.keySet()) {
			List<Video> videos = data.get(day);
			count += videos.size();
		}
		return count;
	}

	/**
	 * Merges by day: an existing day's list gets the new videos appended in place, and a new day
	 * stores the caller's list. Returns only the number added: with d1 holding 2, adding d1 with 3
	 * and d2 with 1 leaves 5 and 1 and returns 4.
	 */
	public int addVideos(Map<String, List<Video>> data) {
		int count = 0;
		for (String day : data.keySet()) {
			List<Video> videos = data.get(day);
			if (mData.containsKey(day)){
				mData.get(day).addAll(videos);
			}else{
				mData.put(day, videos);
			}
			count += videos.size();
		}
		return count;
	}

	public List<BaseFile> getSelectedFiles() {
		List<BaseFile> files = new ArrayList<BaseFile>();
		for (Video v : videos) {
			if (v != null && v.isChecked()) {
				files.add(v);
			}
		}
		return files;
	}

	public int getVideoNum() {
		return videos.size();
	}

	public int getSelectedNum() {
		int count = 0;
		for (Video pic : videos) {
			if (pic.isChecked()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns true for an empty list.
	 */
	public boolean isAllSelected() {
		boolean ret = true;
		for (Video v : videos) {
			if (!v.isChecked()) {
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	public void clear(){
		videos.clear();
		headerItems.clear();
		items.clear();
	}
	
	public void reloadData(){
		// Clearing first keeps the flat list, headers and rows from holding entries left over from
		// an earlier build.
		clear();
		
		Iterator<String> iterator = mData.keySet().iterator();
		while (iterator.hasNext()) {
			String date = iterator.next();
			List<Video> dayVideos = mData.get(date);
			// Skipping empty days keeps headerItems and items aligned and avoids headers with no
			// rows.
			if (dayVideos == null || dayVideos.size() == 0) {
				continue;
			}
			videos.addAll(dayVideos);
			int videoSize = dayVideos.size();
			VideoListViewHeaderItem headerItem = new VideoListViewHeaderItem(mContext);
			headerItem.setDate(date);
			headerItem.setCount(videoSize);
			headerItems.add(headerItem);
			
			List<VideoListViewItem> section = new ArrayList<VideoListViewItem>();
			// Splits a day into rows of three: 7 videos give j = 0, 3 and 6, so three rows, and
			// the last row sets only its left video.
			for (int j=0; j<videoSize; j += 3) {
				VideoListViewItem item = new MyVideoListViewItem(mContext, mImageResizer,headerItem);
				item.setlVideo(dayVideos.get(j));
				if (j + 1 < videoSize) {
					item.setmVideo(dayVideos.get(j+1));
				}
				if (j + 2 < videoSize) {
					item.setrVideo(dayVideos.get(j+2));
				}
				section.add(item);
			}
			items.add(section);
		}
	}
	
	/**
	 * Removal goes through the iterator so the list can be changed while it is walked. Day keys
	 * stay even when emptied; reloadData skips them.
	 */
	public void deleteSelectedFiles(){
		Iterator<String> iterator = mData.keySet().iterator();
		while (iterator.hasNext()) {
			String day = iterator.next();
			List<Video> videoList = mData.get(day);
			Iterator<Video> videoIterator = videoList.iterator();
			while (videoIterator.hasNext()) {
				Video video = videoIterator.next();
				if (video.isChecked()) {
					videoIterator.remove();
				}
			}
		}
	}
	
	public void setSelectAll(boolean selectAll) {
		// Only videos in the flat list from the last reloadData are changed.
		for (Video v : videos) {
			v.setChecked(selectAll);
		}
	}
	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return headerItems.size();
	}

	@Override
	public int getCountForSection(int section) {
		return items.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		return items.get(section).get(position)
				.getView(position, convertView, parent);
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A header item stands for a single view, so position 0 is always passed.
		return headerItems.get(section).getView(0, convertView, parent);
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	private boolean isSelectable() {
		return mSelectable;
	}

	/**
	 * Inner class so rows can reach the adapter's listener and selection count. isSelectable is
	 * read in the constructor, so setSelectable affects only rows built by a later reloadData.
	 */
	public class MyVideoListViewItem extends VideoListViewItem {

		public MyVideoListViewItem(Context context,
				ImageResizer imageResizer,
				VideoListViewHeaderItem headerItem) {
			super(context, imageResizer, headerItem, isSelectable());
		}

		@Override
		public void onCheckBoxClick(Video video) {
			if (mListener != null) {
				mListener.onSelect(video);
			}
		}

		@Override
		public boolean isSelectMode() {
			// A row is in select mode whenever any video in the flat list is checked.
			return getSelectedNum() != 0;
		}
	}
}
