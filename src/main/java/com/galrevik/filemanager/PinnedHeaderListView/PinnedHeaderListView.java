/*
 * Draws, after the list's own children, the header of the section that holds the first visible
 * row, so that header stays at the top while its rows scroll. The header view comes from the
 * adapter's getSectionHeaderView and is measured and laid out only when the section changes or the
 * data is reset. handleDataChanged clears mPinnedSection so that the next draw rebuilds the
 * header. findItemViewByTag finds a thumbnail cell by the tag that rows give their cells.
 */
package com.galrevik.filemanager.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter whose current section's header stays drawn at the top.
 */
public class PinnedHeaderListView extends ListView {
    private View mPinnedHeader;
    /**
     * -1 until a header is built, and again after a data change; it also decides whether the old
     * header view may be handed back as convertView.
     */
    private int mPinnedSection = -1;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cell tagged "section/position/column" (as the rows tag their cells) among the shown rows,
     * or null when that row is not on screen.
     */
    public View findItemViewByTag(int section, int position, int column) {
        // Must match the tag prefix plus column that rows set on their cells: section 2, row 5,
        // column 1 gives "2/5/1".
        String tag = section + "/" + position + "/" + column;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i).findViewWithTag(tag);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // the sections may hold other days now: the header is built again on the next draw
        mPinnedSection = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter sections = (SectionedBaseAdapter) adapter;
        // Child 0 always shows getFirstVisiblePosition, so its section is the one to pin; -1 means
        // the position lies past the last section.
        int section = sections.locate(getFirstVisiblePosition())[0];
        if (section < 0) {
            return;
        }
        if (section != mPinnedSection || mPinnedHeader == null) {
            // After a reset the old view is not passed back, so a header bound to stale data is
            // never rebound.
            mPinnedHeader = sections.getSectionHeaderView(section, mPinnedSection == -1 ? null : mPinnedHeader, this);
            mPinnedSection = section;
            int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            if (mPinnedHeader.getLayoutParams() == null) {
                mPinnedHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // as tall as the header rows it covers
            int height = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    mPinnedHeader.getLayoutParams().height);
            mPinnedHeader.measure(width, height);
            mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());
        }
        // The next section's header pushes the pinned one up as it arrives.
        int offset = 0;
        if (getChildCount() > 1 && sections.isSectionHeader(getFirstVisiblePosition() + 1)) {
            // Example: a 40 px header and a next header whose top is at 25 give -15, so the pinned
            // header is drawn 15 px higher; a top at 60 leaves the offset at 0.
            offset = Math.min(0, getChildAt(1).getTop() - mPinnedHeader.getHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }
}
