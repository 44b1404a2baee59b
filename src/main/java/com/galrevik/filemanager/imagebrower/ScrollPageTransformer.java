package com.galrevik.filemanager.imagebrower;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 描述:跟随滚动的动画
 */
public class ScrollPageTransformer implements ViewPager.PageTransformer {
	private final static float MIN_SCALE = 0.75f;
	private final static float MIN_ALPHA = 0.5f;
	private final static String TAG = ScrollPageTransformer.class
			.getSimpleName();
	private float mFromAlpha = 1.0f;
	private float mToAlpha = 0.0f;
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		// Pages more than one width away are left untouched, so they keep whatever was last set.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
		} else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
			// Offset the default slide transition by the shrink margins
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				view.setTranslationX(horzMargin - vertMargin);
			} else {
				view.setTranslationX(-horzMargin + vertMargin);
			}

			// Keep the page at full size and upright
			view.setScaleX(1);
			view.setScaleY(1);
			view.setRotation(0);

			// Keep the page fully opaque
			view.setAlpha(1);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
		}
	}
}
