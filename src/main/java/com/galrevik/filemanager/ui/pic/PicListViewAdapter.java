/*
 * Thumbnail adapter for a sectioned list: pictures are grouped by day keys in map order, each
 * non-empty day becomes a header section, and its pictures are laid out three to a row. reloadItem
 * rebuilds the headers, rows and flat picList from mData after setPics, addPics and
 * deleteSelectedFiles. The selection queries walk picList, so they reflect the last rebuild. None
 * of these methods calls notifyDataSetChanged, so callers must redraw. Row callbacks go to the
 * OnPicSelectListener.
 */
package com.galrevik.filemanager.ui.pic;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galrevik.filemanager.PinnedHeaderListView.SectionedBaseAdapter;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.listviewitem.PicListViewHeaderItem;
import com.galrevik.filemanager.entities.listviewitem.PicListViewItem;
import com.galrevik.filemanager.imageloader.ImageResizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片缩略图listView项Adapter
 *
 */
public class PicListViewAdapter extends SectionedBaseAdapter {

    public static interface OnPicSelectListener {
        void onSelect(Pic pic);

        void onOpen(Pic pic, View v);
    }

    private static final String TAG = PicListViewAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Source data keyed by day; the LinkedHashMap keeps days in insertion order, which sets the
     * order of the sections.
     */
    private Map<String, List<Pic>> mData = new LinkedHashMap<String, List<Pic>>();
    /**
     * itemHeaders and items run in parallel by section index; both are derived and rebuilt by
     * reloadItem.
     */
    private List<PicListViewHeaderItem> itemHeaders = new ArrayList<PicListViewHeaderItem>();
    private List<List<PicListViewItem>> items = new ArrayList<List<PicListViewItem>>();
    private ImageResizer mImageLoader;
    /**
     * Every picture of the non-empty days in section order, shared by reference with each row
     * item.
     */
    private List<Pic> picList = new ArrayList<Pic>();
    private PicListViewAdapter.OnPicSelectListener listener;
    /**
     * Read only when rows are built, so changing it takes effect at the next reloadItem.
     */
    private boolean mSelectable = true;

    public PicListViewAdapter(Context context, ImageResizer imageLoader) {
        super();
        this.mContext = context;
        this.mImageLoader = imageLoader;
    }

    /**
     * 获取所有选中的条目
     *
     * @return 返回所有选中的条目，没有选中时返回null
     */
    public List<BaseFile> getSelectedFiles() {
        List<BaseFile> selectedFiles = new ArrayList<BaseFile>();
        // Null entries are skipped.
        for (Pic pic : picList) {
            if (pic != null && pic.isChecked()) {
                selectedFiles.add(pic);
            }
        }

        if (selectedFiles.size() == 0) {
            selectedFiles = null;
        }

        return selectedFiles;
    }

    /**
     * 获取图片数量
     */
    public int getPicNum() {
        return picList.size();
    }

    /**
     * 获取选中的图片数量
     */
    public int getSelectedNum() {
        int count = 0;
        for (Pic pic : picList) {
            if (pic.isChecked()) {
                count++;
            }
        }

        return count;
    }

    /**
     * 判断是否已经全选
     */
    public boolean isAllSelected() {
        // An empty list counts as all selected.
        boolean rtn = true;
        for (Pic p : picList) {
            if (!p.isChecked()) {
                rtn = false;
                break;
            }
        }

        return rtn;
    }


    /**
     * 删除所有选择过的条目
     */
    public void deleteSelectedFiles() {
        for (String day : mData.keySet()) {
            List<Pic> list = mData.get(day);
            // Removal goes through the iterator, so the list is changed in place without a
            // ConcurrentModificationException. Days left empty stay as keys, and reloadItem skips
            // them.
            Iterator<Pic> iter = list.iterator();
            Pic file;
            while (iter.hasNext()) {
                file = iter.next();
                if (file.isChecked()) {
                    iter.remove();
                }
            }
        }

        reloadItem();
    }

    /**
     * 设置图片数据
     *
     * @param data 图片数据
     * @return 对应的图片数量
     */
    public int setPics(Map<String, List<Pic>> data) {
        // The map is kept, not copied, so addPics, deleteSelectedFiles and clear later change the
        // caller's map and lists.
        mData = data;
        int count = 0;
        for (String day : data.keySet()) {
            List<Pic> list = data.get(day);
            count += list.size();
        }
        reloadItem();

        return count;
    }

    /**
     * 追加图片数据，同一天的图片合并到已有列表
     *
     * @param data 图片数据
     * @return 追加的图片数量
     */
    public int addPics(Map<String, List<Pic>> data) {
        int count = 0;
        for (String day : data.keySet()) {
            List<Pic> list = data.get(day);
            // A day already present keeps its place and has the new pictures appended; a new day
            // goes at the end of the section order.
            if (mData.containsKey(day)) {
                mData.get(day).addAll(list);
            } else {
                mData.put(day, list);
            }
            count += list.size();
        }

        reloadItem();

        return count;
    }
    /**
     * 设置是否全选
     *
     * @param selectAll
     * @return 返回是否有条目改变选择状态
     */
    public boolean setSelectAll(boolean selectAll) {
        if (mData == null) {
            return false;
        }

        boolean modifyStatus = false;
        for (String day : mData.keySet()) {
            List<Pic> list = mData.get(day);
            if (list == null) {
                continue;
            }
            for (Pic p : list) {
                if (p.isChecked() != selectAll) {
                    // Only the Pic flags change; rows are not rebuilt, so the caller must redraw.
                    p.setChecked(selectAll);
                    modifyStatus = true;
                }
            }
        }

        return modifyStatus;
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Also empties the map given to setPics, since it is kept by reference.
        mData.clear();
        itemHeaders.clear();
        items.clear();
        picList.clear();
    }


    private void reloadItem() {
        itemHeaders.clear();
        items.clear();
        picList.clear();
        for (String date : mData.keySet()) {
            List<Pic> list = mData.get(date);
            // Days with a null or empty list get no header and no rows.
            if (list == null || list.size() == 0)
                continue;
            picList.addAll(list);
            int size = list.size();

            PicListViewHeaderItem headerItem = new PicListViewHeaderItem(mContext);
            headerItem.setDate(date);
            headerItem.setCount(size);
            itemHeaders.add(headerItem);

            // 每行显示三张图片
            List<PicListViewItem> sectionItems = new ArrayList<PicListViewItem>();
            // Rows step by three; for 7 pictures i is 0, 3 and 6, giving 3 rows, and the last row
            // has only its left picture.
            for (int i = 0; i < size; i = i + 3) {
                // Each row gets the same picList object, which holds every picture once the
                // rebuild ends.
                PicListViewItem rowItem = new MyPicListViewItem(mImageLoader, mContext, date, picList);
                rowItem.setlPic(list.get(i));
                if ((i + 1) < size) {
                    rowItem.setmPic(list.get(i + 1));
                }
                if ((i + 2) < size) {
                    rowItem.setrPic(list.get(i + 2));
                }

                sectionItems.add(rowItem);
            }

            items.add(sectionItems);

        }
    }

    public void setPicClickListener(PicListViewAdapter.OnPicSelectListener selectListener) {
        this.listener = selectListener;
    }

    @Override
    public Object getItem(int section, int position) {
        // Rows are drawn through getItemView, so no item object or ID is provided.
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return itemHeaders.size();
    }

    @Override
    public int getCountForSection(int section) {
        return items.get(section).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // The stored row item builds the view, and section and position stand in for getView's
        // position argument.
        View view = items.get(section).get(position).getView(section, position, convertView, parent);
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return itemHeaders.get(section).getView(0, convertView, parent);
    }

    /**
     * Finds the picture with this original ID and returns {section, row in section, row over all
     * sections, column, header count}, or null when it is absent. With day A holding 5 pictures
     * and day B holding 4, the picture at index 3 of B gives {1, 1, 3, 0, 1}, since A adds 2 rows.
     */
    public int[] getPosition(long orignalID) {
        int section = 0;
        int position = 0;
        int header = 0;
        int row = 0;
        for (String date : mData.keySet()) {
            List<Pic> list = mData.get(date);
            int size = list.size();
            // an empty day has no section, as in reloadItem
            if (size == 0) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                Pic pic = list.get(i);
                if (pic.getOrigId() == orignalID) {
                    position = i / 3;
                    row += (position);
                    Log.v(TAG, "section:" + section + " position:" + position + " row:" + row + " col:" + ((i) % 3) + " header:" + header + " orignalID:" + orignalID);
                    return new int[]{section, position, row, (i) % 3, header};
                }


            }
            // Adds this day's row count, size rounded up to a multiple of three and divided by
            // three, so 5 pictures add 2.
            row += ((size - 1) / 3 + 1);
            section++;
            header++;
        }
        return null;
    }

    public List<Pic> getPicList() {
        // The internal list itself, which the next reloadItem or clear changes.
        return picList;
    }

    public void setSelectable(boolean mSelectable) {
        this.mSelectable = mSelectable;
    }

    private boolean isSelectable() {
        return mSelectable;
    }

    public class MyPicListViewItem extends PicListViewItem {


        public MyPicListViewItem(ImageResizer mImageLoader, Context applicationContext, String date, List<Pic> list) {
            // Each row takes the selectable flag as it stands when reloadItem builds it.
            super(mImageLoader, applicationContext, date, list, isSelectable());
        }

        @Override
        public void onCheckBox(Pic pic) {
            super.onCheckBox(pic);
            if (listener != null) {
                listener.onSelect(pic);
            }
        }

        @Override
        public boolean isSelectMode() {
            // Selection mode lasts while any picture is checked; each call walks the whole
            // picList.
            return getSelectedNum() != 0;
        }

        @Override
        public void onOpenPic(Pic pic, View v) {
            if (listener != null) {
                listener.onOpen(pic, v);
            }
        }
    }
}
