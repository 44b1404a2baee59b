package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imageloader.ImageResizer;

import java.util.List;

/**
 * A row of up to three thumbnails of one day. A tap opens the picture, or toggles it while a
 * selection is open; a long press starts a selection. Each cell is tagged "section/row/column".
 */
public class PicListViewItem {
    private static final int[] CELL_IDS = {R.id.pic_cell_left, R.id.pic_cell_middle, R.id.pic_cell_right};
    private ImageResizer mImageResizer;
    private Context mContext;
    private boolean mSelectable;
    private Pic[] mPics = new Pic[3];

    public PicListViewItem(ImageResizer imageResizer, Context context, String date, List<Pic> all, boolean selectable) {
        mImageResizer = imageResizer;
        mContext = context;
        mSelectable = selectable;
    }

    public void setlPic(Pic pic) {
        mPics[0] = pic;
    }

    public void setmPic(Pic pic) {
        mPics[1] = pic;
    }

    public void setrPic(Pic pic) {
        mPics[2] = pic;
    }

    public View getView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.findViewById(R.id.pic_cell_left) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_pic_row, parent, false);
        }
        for (int column = 0; column < 3; column++) {
            View cell = convertView.findViewById(CELL_IDS[column]);
            final Pic pic = mPics[column];
            cell.setTag(section + "/" + position + "/" + column);
            if (pic == null) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            mImageResizer.loadImage(pic, (ImageView) cell.findViewById(R.id.pic_image));
            final View checkBox = cell.findViewById(R.id.checkbox);
            checkBox.setVisibility(pic.isChecked() ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectable && isSelectMode()) {
                        onCheckBox(pic);
                        checkBox.setVisibility(pic.isChecked() ? View.VISIBLE : View.GONE);
                    } else {
                        onOpenPic(pic, v);
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!mSelectable) {
                        return false;
                    }
                    onCheckBox(pic);
                    checkBox.setVisibility(pic.isChecked() ? View.VISIBLE : View.GONE);
                    return true;
                }
            });
        }
        return convertView;
    }

    /** Toggles the picture's selection; subclasses pass it on. */
    public void onCheckBox(Pic pic) {
        pic.setChecked(!pic.isChecked());
    }

    public boolean isSelectMode() {
        return false;
    }

    public void onOpenPic(Pic pic, View view) {
    }
}
