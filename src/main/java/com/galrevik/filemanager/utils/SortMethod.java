/*
 * Mutable pair of sort key and direction. FileSortHelper reads the direction at compare time, so
 * setOrderByDesc affects comparators already in use, while a new type only takes effect on the
 * next getComparator call.
 */
package com.galrevik.filemanager.utils;

public class SortMethod {

	private SortType sortType = SortType.DATE;
	
	private boolean orderByDesc = false;

	public SortMethod(SortType type, boolean isDesc) {
		this.sortType = type;
		this.orderByDesc = isDesc;
	}

	public void setOrderByDesc(boolean orderByDesc) {
		this.orderByDesc = orderByDesc;
	}

	public boolean isOrderByDesc() {
		return orderByDesc;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

}
