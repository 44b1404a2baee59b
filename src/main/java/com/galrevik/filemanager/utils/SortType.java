/*
 * Sort keys, each mapped by FileSortHelper to one comparator.
 */
package com.galrevik.filemanager.utils;

public enum SortType {
	NAME,SIZE,DATE,TYPE
}
