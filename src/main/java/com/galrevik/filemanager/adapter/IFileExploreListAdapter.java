/*
 * Declares the contract for a file-browsing list adapter. Its configuration setters return the
 * adapter itself, so calls can be chained. It also covers selection and highlight queries, helpers
 * that scroll an AbsListView to an item, and access to the underlying BaseAdapter. Events go out
 * through the nested Listener: subclasses must implement onItemClick and canHandleEvent, while the
 * load and checkbox callbacks default to empty bodies.
 */
package com.galrevik.filemanager.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.SortMethod;

import java.util.List;

public interface IFileExploreListAdapter {
    abstract class Listener {
        public void onLoadStart(boolean showProgress) {
            //override if needed
        }

        public abstract void onItemClick(BaseFile item);

        public abstract boolean canHandleEvent();

        /**
         * isSearchResult lets a listener tell a finished search apart from an ordinary directory
         * load; both report the path and the loaded files.
         */
        public void onLoadFinish(String curPath, List<BaseFile> files, boolean isSearchResult) {
            //override if needed
        }

        public void onCheckBox(BaseFile item, boolean checked) {
            //override if needed
        }
    }

    IFileExploreListAdapter setPath(final TFile file);

    IFileExploreListAdapter setFolderOnly(boolean enable);

    /**
     * 设置排序方式
     */
    IFileExploreListAdapter setSortMethod(SortMethod sortMethod);

    IFileExploreListAdapter setListener(Listener listener);

    boolean isShowCheckBox();

    void setShowCheckBox(boolean showCheckBox);

    void setLongClick(boolean longClick);

    List<BaseFile> getSelectedFiles();

    //return selected file num
    int getSelectedNum();

    int getItemPositionByPath(String path);

    BaseAdapter getAdapter();

    boolean setAllSelected();

    boolean disableAllSelected();

    void addHighLightItem(String path);

    void addNewFileItem(String path);

    void clearHighLightItem();

    void jumpToFirstHightLightItem(AbsListView listView);

    void jumpToItem(String highlightItem, AbsListView listView);

    void notifyPathChange(boolean bDeep);

    void sort(SortMethod sortMethod);

    public TFile getCurrentPath();
}
