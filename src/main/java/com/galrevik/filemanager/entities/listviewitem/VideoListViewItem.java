package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevik.filemanager.common.IntentBuilder;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.imageloader.ImageResizer;

/**
 * A row of up to three video thumbnails of one day. A tap plays the video, or toggles it while a
 * selection is open; a long press starts a selection.
 */
public class VideoListViewItem {
    private static final int[] CELL_IDS = {R.id.pic_cell_left, R.id.pic_cell_middle, R.id.pic_cell_right};
    private Context mContext;
    private ImageResizer mImageResizer;
    private boolean mSelectable;
    private Video[] mVideos = new Video[3];

    public VideoListViewItem(Context context, ImageResizer imageResizer, VideoListViewHeaderItem headerItem, boolean selectable) {
        mContext = context;
        mImageResizer = imageResizer;
        mSelectable = selectable;
    }

    public void setlVideo(Video video) {
        mVideos[0] = video;
    }

    public void setmVideo(Video video) {
        mVideos[1] = video;
    }

    public void setrVideo(Video video) {
        mVideos[2] = video;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.findViewById(R.id.pic_cell_left) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_pic_row, parent, false);
        }
        for (int column = 0; column < 3; column++) {
            View cell = convertView.findViewById(CELL_IDS[column]);
            final Video video = mVideos[column];
            if (video == null) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            mImageResizer.loadImage(video, (ImageView) cell.findViewById(R.id.pic_image));
            final View checkBox = cell.findViewById(R.id.checkbox);
            checkBox.setVisibility(video.isChecked() ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectable && isSelectMode()) {
                        toggle(video, checkBox);
                    } else {
                        IntentBuilder.openFile(mContext, video);
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mSelectable) {
                        toggle(video, checkBox);
                    }
                    return mSelectable;
                }
            });
        }
        return convertView;
    }

    private void toggle(Video video, View checkBox) {
        video.setChecked(!video.isChecked());
        checkBox.setVisibility(video.isChecked() ? View.VISIBLE : View.GONE);
        onCheckBoxClick(video);
    }

    /** The video's selection changed; subclasses pass it on. */
    public void onCheckBoxClick(Video video) {
    }

    public boolean isSelectMode() {
        return false;
    }
}
