/*
 * Adds nothing to PicListViewHeaderItem beyond passing the context on, so a video header looks and
 * behaves like a picture header.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;

/**
 * The header of a day of videos: its date and how many videos it has, drawn as the pictures' is.
 */
public class VideoListViewHeaderItem extends PicListViewHeaderItem {
    public VideoListViewHeaderItem(Context context) {
        super(context);
    }
}
