/*
 * Flattens sections into one list for a ListView: each section gives one header row and then its
 * items, so a section of n items takes n + 1 flat positions. Subclasses supply the per-section
 * data and views. locate maps a flat position back to a section and a position in it, and every
 * final Adapter method goes through it.
 */
package com.galrevik.filemanager.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its item rows, flattened for a ListView.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // The + 1 is the section's header row.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /**
     * The section of a flat position, and the position in it (-1 for the header).
     */
    public final int[] locate(int position) {
        // Walks the sections, subtracting each one's size. With sizes 2 and 3 (3 and 4 rows), flat
        // 4 skips section 0 and leaves 1, which is item 0 of section 1; flat 3 gives {1, -1}, that
        // section's header.
        for (int section = 0; section < getSectionCount(); section++) {
            int size = getCountForSection(section) + 1;
            if (position < size) {
                return new int[] {section, position - 1};
            }
            position -= size;
        }
        return new int[] {-1, -1};
    }

    public final boolean isSectionHeader(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public final Object getItem(int position) {
        int[] at = locate(position);
        return at[1] == -1 ? null : getItem(at[0], at[1]);
    }

    @Override
    public final long getItemId(int position) {
        int[] at = locate(position);
        // Headers have no id of their own and get -1.
        return at[1] == -1 ? -1 : getItemId(at[0], at[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The two types keep header views and item views apart when the list recycles
        // convertViews; both values stay below getViewTypeCount.
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] == -1 ? getSectionHeaderView(at[0], convertView, parent)
                : getItemView(at[0], at[1], convertView, parent);
    }
}
