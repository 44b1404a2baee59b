/*
 * Fills a ThumbnailRowItem of videos. The three setters place a video in cells 0, 1 and 2, left to
 * right, and the base class binds the row. A tap on a cell comes back here as open or toggle. Open
 * hands the video to IntentBuilder. Toggle flips the video's checked flag before reporting it
 * through onCheckBoxClick, which does nothing here until a subclass overrides it.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrevik.filemanager.common.IntentBuilder;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.imageloader.ImageResizer;

/**
 * A row of up to three video thumbnails of one day; a tap plays the video.
 */
public class VideoListViewItem extends ThumbnailRowItem<Video> {

    public VideoListViewItem(Context context, ImageResizer imageResizer, VideoListViewHeaderItem headerItem, boolean selectable) {
        super(context, imageResizer, selectable);
    }

    public void setlVideo(Video video) {
        setCell(0, video);
    }

    public void setmVideo(Video video) {
        setCell(1, video);
    }

    public void setrVideo(Video video) {
        setCell(2, video);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(null, convertView, parent);
    }

    @Override
    void toggle(Video video) {
        // The flag is flipped first, so onCheckBoxClick already sees the new state.
        video.setChecked(!video.isChecked());
        onCheckBoxClick(video);
    }

    @Override
    void open(Video video, View view) {
        IntentBuilder.openFile(mContext, video);
    }

    /** The video's selection changed; subclasses pass it on. */
    public void onCheckBoxClick(Video video) {
    }
}
