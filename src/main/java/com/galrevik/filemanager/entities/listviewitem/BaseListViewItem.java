/*
 * A generic base for list rows. It stores the context, the data item and a checked flag, which
 * setSelected, isSelected and the checkbox toggles all read and write. Subclasses override
 * getView, which returns null here.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevik.filemanager.dark.R;

public class BaseListViewItem<T> extends ListViewCustomItem {
    private static final String TAG = BaseListViewItem.class.getSimpleName();

    protected T mData;
    protected Context mContext;
    protected boolean mChecked;

    public BaseListViewItem(Context context, T item) {
        mContext = context;
        mData = item;
    }

    /**
     * The checkbox image's grandparent is treated as the row and gets its background changed. The
     * image must therefore sit two levels below a View, or the cast fails.
     */
    public void setChecked(ImageView v, boolean checked) {
        mChecked = checked;

        if (checked) {// 被选中
        	v.setBackgroundResource(R.drawable.icon_checked);
        } else {// 未被选中
        	v.setBackgroundResource(R.drawable.icon_unchecked);
        }

        View view = (View) v.getParent().getParent();
        if (checked) {
            view.setBackgroundResource(R.color.black_40);
        } else {
            view.setBackgroundResource(R.drawable.list_selector_bg);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void setSelected(boolean isSelected) {
        mChecked = isSelected;
    }

    @Override
    public boolean isSelected() {
        return mChecked;
    }

    public T getData(){
        return mData;
    }

    public void setData(T t){
        mData  = t;
    }

}
