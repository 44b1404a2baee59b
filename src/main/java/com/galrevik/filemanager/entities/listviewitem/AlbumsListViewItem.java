/*
 * Builds one list row for a music group, showing its description and item count. A recycled row's
 * ViewHolder is reused instead of looking up the views again. Clicks do nothing here.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.music.MusicGroup;

public class AlbumsListViewItem extends BaseListViewItem<MusicGroup.GroupData>{
    private static final String TAG = "MusicListViewItem";

    public static final class ViewHolder {
        public TextView title;
        public TextView size;
    }

    public AlbumsListViewItem(Context context, MusicGroup.GroupData data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            // Because it is inflated with a null parent, the layout_ attributes on the XML root
            // are ignored.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_music_group_item, null);
            holder.title = (TextView)convertView.findViewById(R.id.txt_music_title);
            holder.size = (TextView)convertView.findViewById(R.id.txt_music_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.title.setText(mData.mDescription);
        // Concatenating with "" turns the count into text; an int passed to setText would be read
        // as a string resource id.
        holder.size.setText(mData.mItemsCount+"");
        return convertView;

    }

    @Override
    public void onClick(View v) {
    }

    public MusicGroup.GroupData getGroup(){
        return mData;
    }
}
