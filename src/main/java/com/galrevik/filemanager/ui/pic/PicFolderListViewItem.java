/*
 * One picture-folder row showing the folder name, item count and path, plus a cover thumbnail
 * loaded through ImageResizer. getView reuses a recycled row when its tag is a ViewHolder and
 * otherwise inflates a new one. Click and long-click listeners forward to onClick and onLongClick,
 * which subclasses override. The row background reflects the selection state on each bind and each
 * setSelected call.
 */
package com.galrevik.filemanager.ui.pic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.picture.PictureFolders;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.listviewitem.ListViewCustomItem;
import com.galrevik.filemanager.imageloader.ImageResizer;

/**
 * 图片文件夹列表项
 *
 */
public class PicFolderListViewItem extends ListViewCustomItem {

    static class ViewHolder {
        TextView title;
        TextView fileNum;
        TextView filePath;
        ImageView icon;
    }

    protected PictureFolders.FolderData mFolder;
    private Pic mPic;
    private Context mContext;
    private ImageResizer mImageResizer;

    public PicFolderListViewItem(Context context, PictureFolders.FolderData folder, ImageResizer imageResizer, Pic pic) {
        super();
        mContext = context;
        mFolder = folder;
        mImageResizer = imageResizer;
        mPic = pic;
    }

    public PictureFolders.FolderData getData() {
        return mFolder;
    }

    @Override
    public View getView(int iconPosition, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A recycled view whose tag is not a ViewHolder comes from another row type, so a fresh
        // row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_pic_folder_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.file_title);
            viewHolder.fileNum = (TextView) convertView.findViewById(R.id.file_num);
            viewHolder.filePath = (TextView) convertView.findViewById(R.id.file_path);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.title.setText(mFolder.mFolderName);
        // The count is turned into a string, because TextView.setText(int) would read an int as a
        // resource ID.
        viewHolder.fileNum.setText(mFolder.mItemsCount + "");
        viewHolder.filePath.setText(mFolder.mFolderPath);
        mImageResizer.loadImage(mPic, viewHolder.icon);
        // Listeners and background are set on every bind, because a recycled view may still hold
        // another row's listeners and state.
        convertView.setOnClickListener(mClickListener);
        convertView.setOnLongClickListener(mLongClickListener);
        convertView.setBackgroundResource(isSelected() ? R.color.black_40 : R.drawable.list_selector_bg);

        return convertView;
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PicFolderListViewItem.this.onClick(v);
        }
    };

    /**
     * Does nothing by default; subclasses supply the tap behaviour.
     */
    @Override
    public void onClick(View view) {
    }

    private final View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PicFolderListViewItem.this.onLongClick(v);
            // Returning true consumes the long-press, so no click follows it.
            return true;
        }
    };

    /**
     * The state, shown on the row's background when the row is given.
     */
    @Override
    public void setSelected(View v, boolean isSelected) {
        super.setSelected(v, isSelected);
        // With no view, only the stored state changes.
        if (v != null) {
            v.setBackgroundResource(isSelected ? R.color.black_40 : R.drawable.list_selector_bg);
        }
    }
}
