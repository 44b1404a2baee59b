/*
 * A horizontal strip of equal-weight tabs, added one at a time by addNode; each tab keeps its id
 * as a view tag and as its key in mNodeArray. A click only reports the tab id to the
 * OnEventListener, so the owner must call setSelect to move the highlight. The first tab added
 * starts highlighted and the others show a separator.
 */
package com.galrevik.filemanager.app2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;

public class TabBar extends LinearLayout {

	/**
	 * Maps a tab id to its node. Adding an id twice replaces the node in the map, while the
	 * earlier view stays in the layout.
	 */
	private SparseArray<TabBarNode> mNodeArray = null;

	/**
	 * Stays 0 until setSelect is called, even though the first tab is drawn highlighted.
	 */
	private int mSelectedItemId = 0;

	private class TabBarNode {
		public TabBarNode(Context context, int nTag,
				RelativeLayout relativeLayout, boolean blFirstNode) {
			mViewNode = relativeLayout;
			mViewNode.setTag(nTag);
			if (mViewNode != null) {
				mViewSepartor = mViewNode.findViewById(R.id.idTabBarSepartor);
				mTextView = (TextView) mViewNode.findViewById(R.id.idTabBarText);
				if (blFirstNode) {
					setSelected(true);
				} else {
					mViewSepartor.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * A selected tab gets the pressed color and an unselected one becomes transparent.
		 */
		public void setSelected(boolean blSelected) {
			int nColorId = 0;
			if (blSelected) {
				nColorId = R.color.tabBarNodePressed;
			}
			if (nColorId != 0) {
				mViewNode.setBackgroundColor(getResources().getColor(nColorId));
			} else {
				mViewNode.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		public void setNodeText(String strText) {
			mTextView.setText(strText);
		}

		private RelativeLayout mViewNode = null;
		private View mViewSepartor = null;
		private TextView mTextView = null;
	}

	public TabBar(Context context) {
		super(context);
		if (mNodeArray == null) {
			mNodeArray = new SparseArray<TabBarNode>();
		}
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mNodeArray == null) {
			mNodeArray = new SparseArray<TabBarNode>();
		}
	}

	public void addNode(int nNodeId, String strNodeText) {
		RelativeLayout rl = (RelativeLayout) View.inflate(getContext(),
				R.layout.layout_tabbar_node, null);
		// Weight 1 on each tab spreads the bar's spare width evenly among the tabs.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1);
		super.addView(rl, lp);

		TabBarNode newNode = new TabBarNode(getContext(), nNodeId, rl,
				mNodeArray.size() == 0);
		newNode.setNodeText(strNodeText);
		mNodeArray.put(nNodeId, newNode);

		RelativeLayout rlClickableArea = (RelativeLayout) rl
				.findViewById(R.id.idClickableArea);
		rlClickableArea.setTag(Integer.valueOf(nNodeId));
		rlClickableArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnEventListener != null) {
					mOnEventListener.onItemClick((Integer) view.getTag());
				}
			}
		});
	}

	/**
	 * Highlights the tab whose id matches and clears the others. An unknown id clears every tab
	 * but is still stored as selected.
	 */
	public void setSelect(int nItemId) {
		for (int i = 0; i < mNodeArray.size(); i++) {
			if (mNodeArray.keyAt(i) == nItemId) {
				mNodeArray.valueAt(i).setSelected(true);
			} else {
				mNodeArray.valueAt(i).setSelected(false);
			}
		}
		mSelectedItemId = nItemId;
	}

	public int getSelect() {
		return mSelectedItemId;
	}

	private OnEventListener mOnEventListener = null;

	public static abstract class OnEventListener {
		public abstract void onItemClick(int nItemId);
	}

	public void setOnEventListener(OnEventListener listener) {
		// A null listener is ignored, so this call can't remove the current listener.
		if (listener != null) {
			mOnEventListener = listener;
		}
	}

}
