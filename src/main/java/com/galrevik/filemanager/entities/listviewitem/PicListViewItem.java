/*
 * Holds up to three pictures in columns 0 to 2 through setlPic, setmPic and setrPic, and binds
 * them with ThumbnailRowItem.bindRow. Taps and long presses end in onCheckBox or onOpenPic, which
 * subclasses override to act on them.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imageloader.ImageResizer;

import java.util.List;

/**
 * A row of up to three picture thumbnails of one day. Each cell is tagged "section/row/column".
 */
public class PicListViewItem extends ThumbnailRowItem<Pic> {

    public PicListViewItem(ImageResizer imageResizer, Context context, String date, List<Pic> all, boolean selectable) {
        super(context, imageResizer, selectable);
    }

    public void setlPic(Pic pic) {
        setCell(0, pic);
    }

    public void setmPic(Pic pic) {
        setCell(1, pic);
    }

    public void setrPic(Pic pic) {
        setCell(2, pic);
    }

    public View getView(int section, int position, View convertView, ViewGroup parent) {
        // The prefix makes cell tags such as "2/5/1" for section 2, row 5, column 1, the form that
        // findItemViewByTag searches for.
        return bindRow(section + "/" + position + "/", convertView, parent);
    }

    @Override
    void toggle(Pic pic) {
        onCheckBox(pic);
    }

    @Override
    void open(Pic pic, View view) {
        onOpenPic(pic, view);
    }

    /** Toggles the picture's selection; subclasses pass it on. */
    public void onCheckBox(Pic pic) {
        pic.setChecked(!pic.isChecked());
    }

    /**
     * Opening needs a subclass; here a tap outside a selection does nothing.
     */
    public void onOpenPic(Pic pic, View view) {
    }
}
