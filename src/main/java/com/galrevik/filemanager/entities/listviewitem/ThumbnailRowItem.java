/*
 * Binds up to three files to the cells of a thumbnail row. Subclasses place files in columns with
 * setCell and then call bindRow. bindRow loads each thumbnail through the ImageResizer, shows the
 * check mark of checked files, and wires tap and long-press listeners that call the subclass's
 * toggle or open. isSelectMode decides which of the two a tap does.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.imageloader.ImageResizer;

/**
 * A row of up to three thumbnails of one day (listview_pic_row), pictures or videos. A tap opens
 * the file, or toggles it while a selection is open; a long press starts a selection.
 */
abstract class ThumbnailRowItem<T extends BaseFile> {
    private static final int[] CELL_IDS = {R.id.pic_cell_left, R.id.pic_cell_middle, R.id.pic_cell_right};
    protected final Context mContext;
    private final ImageResizer mImageResizer;
    private final boolean mSelectable;
    /**
     * Object because a generic T[] cannot be created; bindRow casts each cell back to T. Columns
     * outside 0 to 2 throw.
     */
    private final Object[] mCells = new Object[3];

    ThumbnailRowItem(Context context, ImageResizer imageResizer, boolean selectable) {
        mContext = context;
        mImageResizer = imageResizer;
        mSelectable = selectable;
    }

    void setCell(int column, T file) {
        mCells[column] = file;
    }

    /** Toggles the file's selection. */
    abstract void toggle(T file);

    abstract void open(T file, View view);

    public boolean isSelectMode() {
        // Unless overridden, a tap always opens the file.
        return false;
    }

    /** Binds the row; with a tag prefix each cell is tagged prefix + column. */
    @SuppressWarnings("unchecked")
    View bindRow(String tagPrefix, View convertView, ViewGroup parent) {
        // A recycled view without the row's cells is replaced by a fresh inflation.
        if (convertView == null || convertView.findViewById(R.id.pic_cell_left) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_pic_row, parent, false);
        }
        for (int column = 0; column < 3; column++) {
            View cell = convertView.findViewById(CELL_IDS[column]);
            final T file = (T) mCells[column];
            // With a null prefix the tags are left alone, so a recycled row keeps its earlier
            // ones.
            if (tagPrefix != null) {
                cell.setTag(tagPrefix + column);
            }
            if (file == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the other cells stay
                // in their columns.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            mImageResizer.loadImage(file, (ImageView) cell.findViewById(R.id.pic_image));
            final View checkBox = cell.findViewById(R.id.checkbox);
            checkBox.setVisibility(file.isChecked() ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind because they capture this bind's file;
            // otherwise a recycled cell would act on its old file.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectable && isSelectMode()) {
                        toggle(file);
                        // The check mark is updated directly on the cell, without asking the
                        // adapter to redraw.
                        checkBox.setVisibility(file.isChecked() ? View.VISIBLE : View.GONE);
                    } else {
                        open(file, v);
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!mSelectable) {
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                    // A long press toggles the file whatever isSelectMode says.
                    toggle(file);
                    checkBox.setVisibility(file.isChecked() ? View.VISIBLE : View.GONE);
                    return true;
                }
            });
        }
        return convertView;
    }
}
