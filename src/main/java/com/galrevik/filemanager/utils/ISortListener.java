/*
 * Values that the FileSortHelper comparators read from each item to order it by name, date, size,
 * suffix or type group.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;

public interface ISortListener {
	public String getNameForSort();
	
	public long getDateForSort();
	
	public long getSizeForSort();
	
	public String getSuffixForSort();
	
	public int getType(Context context);
}
