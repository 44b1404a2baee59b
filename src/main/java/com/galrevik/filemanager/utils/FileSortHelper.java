/*
 * Supplies comparators that order ISortListener items by name, size, date or suffix according to a
 * SortMethod. The constructor registers one comparator for each SortType in a map, and
 * getComparator picks the one for the method's current type. Each comparator reduces differences
 * to -1, 0 or 1 with longToCompareInt and negates the result when the method asks for descending
 * order.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds one comparator per SortType. The comparators read mSort at compare time, so a later
 * setSortMethod also changes how already-returned comparators order items.
 */
public class FileSortHelper {

	private HashMap<SortType, Comparator<ISortListener>> mComparatorList;
	private SortMethod mSort;
	private Context mContext;

	public FileSortHelper(Context context, SortMethod sortMethod ) {
		mComparatorList = new HashMap<SortType, Comparator<ISortListener>>();

		mSort = sortMethod;
		mContext = context;

		mComparatorList.put(SortType.NAME, cmpName);
		mComparatorList.put(SortType.SIZE, cmpSize);
		mComparatorList.put(SortType.DATE, cmpDate);
		mComparatorList.put(SortType.TYPE, cmpType);
	}

	public void setSortMethod(SortMethod s) {
		this.mSort = s;
	}

	public SortMethod getSortMethod() {
		return mSort;
	}
	
	public Comparator<ISortListener> getComparator() {
		// The lookup uses the type at call time, so changing the SortMethod's type later does not
		// swap a comparator already handed out. Every SortType value is registered, so each type
		// finds a comparator.
		return mComparatorList.get(mSort.getSortType());
	}

    private Comparator<ISortListener> cmpName = new Comparator<ISortListener>() {// 名称排序
        @Override
        public int compare(ISortListener object1, ISortListener object2) {
            int result;
            int type1 = object1.getType(mContext);
			int type2 = object2.getType(mContext);
			// Items are grouped by getType before names are compared; descending order flips the
			// name order within a group but never the order of the groups.
			if (type1 == type2) {
                result = object1.getNameForSort().compareToIgnoreCase(object2.getNameForSort());
                if (mSort.isOrderByDesc()) {
                    result = -result;
                }
            } else {
                // type2 - type1 puts the larger type first: object1 of type 1 against object2 of
                // type 0 gives -1, so object1 sorts ahead.
                result = longToCompareInt(type2 - type1);
            }
            return result;
        }
    };

    private Comparator<ISortListener> cmpSize = new Comparator<ISortListener>() {// 大小排序
        @Override
        public int compare(ISortListener object1, ISortListener object2) {
            int result;
            // Example: sizes 300 and 100 give 200, reduced to 1, so the larger item sorts later;
            // with descending order the result becomes -1.
            result = longToCompareInt(object1.getSizeForSort() - object2.getSizeForSort());
            if (mSort.isOrderByDesc()) {
                result = -result;
            }
            return result;
        }
    };

    private Comparator<ISortListener> cmpDate = new Comparator<ISortListener>() {// 日期排序
        @Override
        public int compare(ISortListener object1, ISortListener object2) {
            int result;
            result = longToCompareInt(
                    object1.getDateForSort() - object2.getDateForSort());
            if (mSort.isOrderByDesc()) {
                result = -result;
            }
            return result;
        }
    };

    private Comparator<ISortListener> cmpType = new Comparator<ISortListener>() {// 类型排序
        @Override
        public int compare(ISortListener object1, ISortListener object2) {
            int result;
            result = object1.getSuffixForSort().compareToIgnoreCase(
                    object2.getSuffixForSort());
            // Equal suffixes fall back to an ascending name comparison, which is not negated for
            // descending order.
            if (result == 0) {
                result = object1.getNameForSort().compareToIgnoreCase(object2.getNameForSort());
            } else {
                if (mSort.isOrderByDesc()) {
                    result = -result;
                }
            }
            return result;
        }
    };

	/**
	 * Keeps only the sign of the difference, as the Comparator contract needs.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}
	
}
