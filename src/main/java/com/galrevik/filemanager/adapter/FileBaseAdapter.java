/*
 * Backs a list or grid of files with a List of ItemData, each wrapping a BaseFile whose own
 * checked flag holds the selection. getView binds the icon, name, a cached size and date line, the
 * checkbox state, highlight backgrounds and a one-time add animation. A click either goes to the
 * Listener or toggles selection, depending on whether anything is already checked. Selection,
 * highlight and new-file state is read again at every bind, and several mutators do not notify, so
 * their changes show only on the next notifyDataSetChanged. Sorting runs on an AsyncTask that
 * reorders data in place before notifying.
 */
package com.galrevik.filemanager.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.filemanager.common.FileIconManager;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.ui.customview.AddFileAnimator;
import com.galrevik.filemanager.ui.customview.TCheckBox;
import com.galrevik.filemanager.utils.FileSortHelper;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.ISortListener;
import com.galrevik.filemanager.utils.SortMethod;
import com.galrevik.filemanager.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileBaseAdapter extends BaseAdapter implements IFileExploreListAdapter {

    protected Context mContext;
    protected Listener listener;
    /**
     * Last sort given to setSortMethod, null until then; sort() uses its own argument rather than
     * this field.
     */
    private SortMethod sortMethod = null;
    private boolean isShowCheckbox = true;
    /**
     * When false, getView removes any long-click listener left on a recycled row.
     */
    private boolean mIsEnableLongClick = false;
    /**
     * Chooses the row layout and the animation type in getView. It is compared against
     * DISPLAY_LIST and DISPLAY_GRID.
     */
    public int contentType = DISPLAY_LIST;
    /**
     * Rows in display order. It may be null, which getCount and the selection helpers treat as
     * empty.
     */
    protected List<ItemData> data;
    public final static int DISPLAY_LIST = 1;
    public final static int DISPLAY_GRID = 1 << 1;
    /**
     * Read by FileExploreListAdapter's loader to list only folders.
     */
    protected boolean folderOnly;
    private ImageResizer mImageResizer;
    private static final String TAG = FileBaseAdapter.class.getSimpleName();
    /**
     * First path given to addHighLightItem since the last clearHighLightItem;
     * jumpToFirstHightLightItem scrolls to it.
     */
    private String mFirstHightLightPath = null;
    /**
     * Paths drawn with the highlight background on every bind until clearHighLightItem.
     */
    private Set<String> highlightItem = new HashSet<String>();
    /**
     * Paths whose row plays the add animation once; each path is removed after its first bind.
     */
    private Set<String> mNewFileItem = new HashSet<String>();

    public FileBaseAdapter(Context context, Listener listener, List<ItemData> data) {
        mContext = context;
        this.listener = listener;
        this.data = data;
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setLongClick(boolean isEnable) {
        mIsEnableLongClick = isEnable;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemData itemData = data.get(position);
        final BaseFile file = itemData.file;
        ViewHolder viewHolder = null;

        final ViewHolder finalHolder;
        // Each newly inflated row caches its child views in a ViewHolder tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(contentType == DISPLAY_GRID ? R.layout.gridview_custom_file_item : R.layout.listview_custom_file_item,
                    null);
            viewHolder.contentView = convertView.findViewById(R.id.content_layout);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.file_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.filename);
            viewHolder.checkBox = (TCheckBox) convertView.findViewById(android.support.v7.appcompat.R.id.checkbox);
            viewHolder.otherInfo = (TextView) convertView.findViewById(R.id.file_other_info);
            if (contentType == DISPLAY_GRID) {
                // Grid cells use a different checked icon. This is set only at inflation because
                // the holder is reused afterwards.
                viewHolder.checkBox.setCheckBoxIcon(0, R.drawable.icon_checked);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        finalHolder = viewHolder;

        final String path = file.getPath();
        // Local image files get a thumbnail from the resizer. Everything else, and any path when
        // no resizer is set, falls back to the file type icon, preferring a resource id over a
        // drawable.
        if (FileUtils.isLocalPath(path) && FileUtils.isImg(path) && mImageResizer != null) {
            mImageResizer.loadImage(path, finalHolder.img);
        } else {
            final FileIconManager.FileTypeData ftd = file.getFileTypeData(mContext);
            if (ftd.iconResId != 0) {
                viewHolder.img.setImageResource(ftd.iconResId);
            } else if (ftd.iconDrawable != null) {
                viewHolder.img.setImageDrawable(ftd.iconDrawable);
            }
        }
        viewHolder.title.setText(file.getFileName());
        // The inflated layout may lack otherInfo, hence the null check.
        if (viewHolder.otherInfo != null) {
            if (!file.isDirectory()) {
                // The size and date text is built once per ItemData and reused on later binds.
                // Directories show no such line.
                if (itemData.sizeAndDate == null) {
                    itemData.sizeAndDate = Formatter.formatFileSize(mContext, file.getSize()) + " "
                            + TimeUtils.getInstance(mContext).convertMillisToDate(file.getModifyTime());
                }
                finalHolder.otherInfo.setText(itemData.sizeAndDate);
                finalHolder.otherInfo.setVisibility(View.VISIBLE);
            } else {
                finalHolder.otherInfo.setVisibility(View.GONE);
            }
        }

        if (isShowCheckbox) {
            if (finalHolder.checkBox.getVisibility() != View.VISIBLE) {
                finalHolder.checkBox.setVisibility(View.VISIBLE);
            }
            // The checked state is applied again on every bind because a recycled row still
            // carries the previous file's state.
            setCheckState(file.isChecked(), finalHolder.checkBox, finalHolder.contentView);
        } else {
            // Adjust checkbox state, visibility
            setCheckState(false, finalHolder.checkBox, finalHolder.contentView);
            // Hidden only after setCheckState, because setCheckState forces the checkbox visible.
            finalHolder.checkBox.setVisibility(View.GONE);
        }

        // Only list rows get a checkbox click listener. In grid mode, selection goes through the
        // cell's click and long-click handlers.
        if (DISPLAY_LIST == contentType) {
            finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        handleChecked(file, finalHolder);
                    }
                }
            });
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Any checked item means selection mode; the count comes from a full scan of
                    // data on each click.
                    final int checkedNum = getSelectedNum();
                    if (checkedNum > 0) {
                        // In selection mode a click toggles the checkbox state
                        handleChecked(file, finalHolder);
                    } else {
                        listener.onItemClick(file);
                    }
                }
            }
        });


        // A long click always toggles selection. Returning true consumes the event, so the click
        // listener does not fire as well.
        if (mIsEnableLongClick) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleChecked(file, finalHolder);
                    return true;
                }
            });
        } else {
            convertView.setOnLongClickListener(null);
        }


        // Applied after setCheckState so the highlight replaces the selection background. Rows
        // that are not highlighted keep what setCheckState chose.
        if (highlightItem.contains(file.getPath())) {
            Log.v(TAG, "high light item:" + file.getPath());
            finalHolder.contentView.setBackgroundResource(R.drawable
                    .list_selector_highlight_bg);
        }


        if (mNewFileItem.contains(file.getPath())) {
            Log.v(TAG, "mNewFileItem:" + file.getPath() + " " + mNewFileItem);
            // Animation type: 1 for list view, 2 for grid view
            int type = (contentType == DISPLAY_LIST) ? 1 : 2;

            new AddFileAnimator(type).start(finalHolder.contentView, null);
            // Removed once the animation starts, so rebinding the row while scrolling does not
            // replay it.
            mNewFileItem.remove(file.getPath());
        }
        return convertView;
    }


    /**
     * Flips the file's checked flag, reports the new value to the listener, then repaints this
     * holder. The listener must be set, because the long-click path calls this without checking
     * it.
     */
    private void handleChecked(BaseFile file, ViewHolder checkBox) {
        file.setChecked(!file.isChecked());
        listener.onCheckBox(file, file.isChecked());
        setCheckState(file.isChecked(), checkBox.checkBox, checkBox.contentView);
    }

    /**
     * Forces the checkbox visible and stores the state as both its checked value and its tag. It
     * then paints the row background: translucent black when checked, the normal selector
     * otherwise.
     */
    private void setCheckState(boolean checkState, TCheckBox checkBox, View relativeLayout) {
        if (checkBox.getVisibility() != View.VISIBLE) {
            checkBox.setVisibility(View.VISIBLE);
        }
        checkBox.setChecked(checkState);
        checkBox.setTag(checkState);
        relativeLayout.setBackgroundResource(checkState ? R.color.black_40 : R.drawable.list_selector_bg);
    }

    /**
     * The base class ignores the path and returns this for chaining; FileExploreListAdapter
     * overrides it.
     */
    @Override
    public IFileExploreListAdapter setPath(TFile path) {
        return this;
    }

    /**
     * Does nothing here; FileExploreListAdapter overrides it to start a directory load.
     */
    public void notifyPathChange(boolean reloadCache) {
    }

    @Override
    public int getSelectedNum() {
        int count = 0;
        if (data != null) {
            for (ItemData dt : data)
                if (dt.file.isChecked())
                    count++;
        }
        return count;
    }

    /**
     * Returns null both when data is null and when nothing is checked, never an empty list.
     */
    @Override
    public List<BaseFile> getSelectedFiles() {
        if (data == null) {
            return null;
        }
        List<BaseFile> result = new ArrayList<BaseFile>();
        for (ItemData dt : data)
            if (dt.file.isChecked())
                result.add(dt.file);
        return result.isEmpty() ? null : result;
    }

    /**
     * Removes only the first row whose file is the same object or equals file. It does not notify,
     * so the list redraws on the next notifyDataSetChanged.
     */
    public void removeItem(BaseFile file) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                BaseFile itemFile = data.get(i).file;
                if (itemFile == file || (file != null && file.equals(itemFile))) {
                    data.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public IFileExploreListAdapter setSortMethod(SortMethod sort) {
        this.sortMethod = sort;
        SpConfig.setSortMethod(mContext, sort.getSortType());
        SpConfig.setSortOrder(mContext, sort.isOrderByDesc());
        return this;
    }

    public SortMethod getSortMethod() {
        return sortMethod;
    }

    @Override
    public IFileExploreListAdapter setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public BaseAdapter getAdapter() {
        return this;
    }

    /**
     * Checks every row without notifying the view.
     */
    @Override
    public boolean setAllSelected() {
        // Returns true if any item changed state
        boolean changed = false;
        if (data != null) {
            for (ItemData dt : data) {
                if (!dt.file.isChecked()) {
                    dt.file.setChecked(true);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public boolean disableAllSelected() {
        // Returns true if any item changed state
        boolean changed = false;
        if (data != null) {
            for (ItemData dt : data) {
                if (dt.file.isChecked()) {
                    dt.file.setChecked(false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public TFile getCurrentPath() {
        return null;
    }

    /**
     * The base class swaps in an empty list; FileExploreListAdapter sets data to null instead.
     */
    public void clear() {
        data = new ArrayList<ItemData>();
        notifyDataSetChanged();
    }

    public IFileExploreListAdapter setFolderOnly(boolean isFolderOnly) {
        this.folderOnly = isFolderOnly;
        return this;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setImageResizer(ImageResizer mImageResizer) {
        this.mImageResizer = mImageResizer;
    }

    @Override
    public void setShowCheckBox(boolean isEnable) {
        isShowCheckbox = isEnable;
    }

    @Override
    public boolean isShowCheckBox() {
        return isShowCheckbox;
    }

    private static final class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView otherInfo;
        public TCheckBox checkBox;
        public View contentView;
    }

    /**
     * Pairs a BaseFile with its cached size and date text, and exposes the file's fields to the
     * sort comparator through ISortListener.
     */
    public class ItemData implements ISortListener {
        public ItemData(BaseFile file) {
            this.file = file;
        }

        public BaseFile file;
        public String sizeAndDate;

        @Override
        public String getNameForSort() {
            return file.getFileName();
        }

        @Override
        public long getDateForSort() {
            return file.getModifyTime();
        }

        @Override
        public String getSuffixForSort() {
            return file.getSuffix();
        }

        @Override
        public long getSizeForSort() {
            return file.getSize();
        }

        @Override
        public int getType(Context context) {
            // Directories report 1 and files report 0.
            return file.isDirectory() ? 1 : 0;
        }
    }

    @Override
    public void sort(final SortMethod sort) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (listener.canHandleEvent()) {
                    if (data != null && !data.isEmpty())
                        Collections.sort(data, new FileSortHelper(mContext, sort)
                                .getComparator());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener.canHandleEvent()) {
                    super.onPostExecute(result);
                    notifyDataSetChanged();
                }
            }

        }.execute();
    }

    @Override
    public int getItemPositionByPath(String path) {
        // Returns the index of the first row whose path equals path. With no match it returns the
        // row count, one past the end; for example, five rows give 5, and null data gives 0.
        int position = 0;
        if (data != null) {
            for (ItemData item : data) {
                if (item.file.getPath().equals(path))
                    break;
                else
                    position++;
            }
        }
        return position;
    }

    @Override
    public void addHighLightItem(String item) {
        // Only the first highlight added is remembered, until clearHighLightItem resets it.
        if (mFirstHightLightPath == null) {
            mFirstHightLightPath = item;
        }
        highlightItem.add(item);
    }

    @Override
    public void clearHighLightItem() {
        // Does nothing, not even clearing mNewFileItem, when no highlight is set. Otherwise it
        // clears both sets and the first path, then redraws.
        if (!highlightItem.isEmpty()) {
            highlightItem.clear();
            mNewFileItem.clear();
            mFirstHightLightPath = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void addNewFileItem(String fileItem) {
        // New files are also highlighted, so their rows get both the animation and the highlight
        // background.
        mNewFileItem.add(fileItem);
        addHighLightItem(fileItem);
        Log.v(TAG, "addNewFileItem" + fileItem);
    }

    public void deleteSelectedFiles() {
        if (data != null) {
            // Checked rows are collected first and removed afterwards, because removing from data
            // inside the for-each loop would throw ConcurrentModificationException.
            List<ItemData> tmp = new ArrayList<ItemData>();
            for (ItemData dt : data) {

                if (dt.file.isChecked()) {
                    tmp.add(dt);
                }
            }

            for (ItemData file : tmp) {
                // ItemData does not override equals, so this removes each row by identity.
                boolean isRemove = data.remove(file);
                Log.v(TAG, "isRemove:" + isRemove);
            }

            if (!tmp.isEmpty()) {
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Scrolls the first highlighted path into view; does nothing if no highlight has been added
     * since the last clear.
     */
    public void jumpToFirstHightLightItem(AbsListView absListView) {
        if (mFirstHightLightPath != null) {
            int position = getItemPositionByPath(mFirstHightLightPath);

            // Rows past index 3 are selected two rows earlier to leave context above them; for
            // example, position 10 selects 8, while positions 0 to 3 are selected as they are.
            if (position > 3) {
                absListView.setSelection(position - 2);
            } else {
                absListView.setSelection(position);
            }
        }
    }

    /**
     * Uses the same scrolling rule as jumpToFirstHightLightItem. A path that is not found gives
     * the row count as its position.
     */
    public void jumpToItem(String path, AbsListView absListView) {
        int position = getItemPositionByPath(path);

        if (position > 3) {
            absListView.setSelection(position - 2);
        } else {
            absListView.setSelection(position);
        }
    }
}
