/*
 * Backs a list view with ListViewCustomItem objects that draw their own rows. The adapter holds
 * the list and stamps its edit-mode flag onto each item as it is drawn. It also reads or writes
 * each item's selection flag for counting, bulk selection, single selection and removal of
 * selected items.
 */
package com.galrevik.filemanager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrevik.filemanager.entities.listviewitem.ListViewCustomItem;

import java.util.ArrayList;
import java.util.List;

public class ListViewCustomAdapter extends BaseAdapter {
	private static final String TAG=ListViewCustomAdapter.class.getSimpleName();
	protected List<ListViewCustomItem> mData;
	private boolean isEditMode;
	
	public List<ListViewCustomItem> getSelectedItems() {
		List<ListViewCustomItem> selectedItems = new ArrayList<ListViewCustomItem>();
		if(null != mData){
			for (ListViewCustomItem cur : mData) {
				if (cur.isSelected()) {
					selectedItems.add(cur);
				}
			}
		}
		return selectedItems;
	}

	public int getSelectedNum() {
		if (null == mData) {
			return 0;
		}
		int selectedNum = 0;
		for (ListViewCustomItem cur : mData) {
			if (cur.isSelected()) {
				selectedNum++;
			}
		}
		return selectedNum;
	}

	/**
	 * An empty but non-null list counts as all selected, since 0 selected equals size 0.
	 */
	public boolean isAllSelected() {
		if (null == mData) {
			return false;
		}
		int selectedNum = getSelectedNum();
		return selectedNum == mData.size();
	}

	public void deleteSelectedItems() {
		List<ListViewCustomItem> selectedItems = getSelectedItems();
		mData.removeAll(selectedItems);
	}

	public int getCount() {
		return mData == null? 0 : mData.size();
	}

	/**
	 * Returns null for a null or empty list; otherwise an out-of-range pos fails in List.get.
	 */
	public Object getItem(int pos) {
		return (mData == null || mData.size() == 0) ? null : mData.get(pos);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public void setData(List<ListViewCustomItem> data) {
		mData = data;
	}

	public void addDataAll(List<ListViewCustomItem> datas) {
		if (mData == null) {
			mData = new ArrayList<ListViewCustomItem>();

		}
		mData.addAll(datas);
	}

	public List<ListViewCustomItem> getData() {
		return mData;
	}

	/**
	 * Edit mode is copied into the item before it builds its view, so a change made through
	 * setEditMode reaches rows as they are redrawn.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mData != null && mData.size() > 0) {
			ListViewCustomItem item = mData.get(position);
			item.isEditMode = isEditMode;
			return item.getView(position, convertView, parent);
		}
		return null;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	
	public void setSelectAll(boolean selecteAll){
		if(mData != null && mData.size() > 0){
			for(ListViewCustomItem cur:mData){
				cur.setSelected(selecteAll);
				cur.setSelected(null, selecteAll);
			}
		}
	}
	
	public void disableAllSelect(){
		if(mData != null && mData.size() > 0){
			for(ListViewCustomItem cur : mData){
				cur.setSelected(false);
				cur.setSelected(null, false);
			}
		}
	}
	
	public void remove(ListViewCustomItem item){
		if(mData != null && mData.size() > 0){
			mData.remove(item);
		}
	}
	
	/**
	 * Compares by reference; a missing item also yields 0, the same as the first position.
	 */
	public int getPos(ListViewCustomItem item) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) == item) {
				return i;
			}
		}
		return 0;
	}
	
	public void clear(){
		if(mData != null){
			mData.clear();
		}
	}
	
	/**
	 * Single selection: the item that isEqual matches is selected and every other item is cleared.
	 * Returns the index of the last match, or 0 when nothing matches or the list is empty.
	 */
	public int selected(Object data){
		int i = 0;
		int selectPos = 0;
		if(mData != null && mData.size() > 0){
			for(ListViewCustomItem cur : mData){
				if(cur.isEqual(data)){
					cur.setSelected(true);
					cur.setSelected(null, true);
					selectPos = i;
				}else{
					cur.setSelected(false);
					cur.setSelected(null, false);
				}
				i ++;
			}
		}
		return selectPos;
	}
}
