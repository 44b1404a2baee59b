package com.galrevik.filemanager.imagebrower;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * 描述:新的页面动画
 */
public class RotateSwitchPageTransformer implements ViewPager.PageTransformer {
	private final static float MIN_SCALE = 0.75f;
	private final static String TAG = RotateSwitchPageTransformer.class
			.getSimpleName();
	private float mFromAlpha = 1.0f;
	private float mToAlpha = 0.0f;

	/**
	 * position is the page offset from the centre: 0 is centred, -1 is one page left, 1 is one
	 * page right.
	 */
	public void transformPage(View view, float position) {
		Log.v(TAG, "view:" + view + " position:" + position);
		// Every page must be an ImageView, or this cast throws ClassCastException.
		final ImageView imageView = (ImageView) view;
		int pageWidth = view.getWidth();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 0) { // [-1,0]
			// For the page moving left, at -0.5 the alpha is 1 + (0 - 1) * 0.5 = 0.5 and the
			// rotation is 90 degrees. At -1 it is transparent and turned 180.
			final float interpolatedTime = Math.abs(position);
			float rotateY = 180 * interpolatedTime;
			imageView.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha)
					* interpolatedTime);
			imageView.setRotation(rotateY);
			view.setTranslationX(0);

		} else if (position <= 1) { // (0,1]
			// Fade the page out.
			view.setAlpha(1 - position);

			// Counteract the default slide transition
			view.setTranslationX(pageWidth * -position);

			// Scale the page down (between MIN_SCALE and 1)
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
					* (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);

		}
	}
}
