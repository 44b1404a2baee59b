package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;

/**
 * The header of a day of videos: its date and how many videos it has.
 */
public class VideoListViewHeaderItem {
    private Context mContext;
    private String mDate;
    private int mCount;

    public VideoListViewHeaderItem(Context context) {
        mContext = context;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.findViewById(R.id.pic_header_date) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_pic_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.pic_header_date)).setText(mDate);
        ((TextView) convertView.findViewById(R.id.pic_header_count)).setText(String.valueOf(mCount));
        return convertView;
    }
}
