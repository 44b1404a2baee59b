/*
 * Builds one list row for a document folder, showing its name, path and item count. Row taps are
 * forwarded to this item's onClick, which does nothing unless a subclass overrides it.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.doc.DocumentFolders;

public class DocsFoldersListViewItem extends BaseListViewItem<DocumentFolders.FolderData> {
    private static final String TAG = "DocsFoldersListViewItem";

    public static final class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public TextView size;
    }

    public DocsFoldersListViewItem(Context context, DocumentFolders.FolderData data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_doc_folder_item,
                    null);
            holder.title = (TextView) convertView.findViewById(R.id.file_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.path);
            holder.size = (TextView) convertView.findViewById(R.id.file_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.mFolderName);
        // An id of -1 hides the path line. The other branch sets the line back to VISIBLE, because
        // a recycled row may have been hidden by an earlier folder with id -1.
        if (mData.mId == -1) {
            holder.subTitle.setVisibility(View.GONE);
        } else {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(mData.mFolderPath);
        }
        // Adding "" turns the count into text, since an int passed to setText is read as a
        // resource id.
        holder.size.setText(mData.mItemsCount + "");

        // The listener is rebound on each bind, so the recycled row sends taps to this item and
        // not to the one it showed before.
        convertView.setOnClickListener(mOnClickListener);
        return convertView;

    }

    public DocumentFolders.FolderData getFolder() {
        return mData;
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DocsFoldersListViewItem.this.onClick(v);
        }
    };
}
