package com.galrevik.filemanager.imagebrower;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * 描述:新的页面动画
 */
public class ZoomInPageTransformer implements ViewPager.PageTransformer {
	private final static float MIN_SCALE = 0.75f;// 缩放控制
	private final static String TAG = ZoomInPageTransformer.class
			.getSimpleName();
	private float mFromAlpha = 1.0f; // 不透明
	private float mToAlpha = 0.0f; // 全透明
	@SuppressLint("NewApi")
	public void transformPage(View view, float position) {
		Log.v(TAG, "view:" + view + " position:" + position);
		// Every page must be an ImageView, or this cast throws ClassCastException.
		final ImageView imageView = (ImageView) view;
		int pageWidth = view.getWidth();
		// upright whatever turn another transformer left
		view.setRotation(0);
		if (position < -1) { // [-Infinity,-1) 向左滑走
			// This page is way off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 0) { // 向右滑过来 [-1,0] "-"负值说明当前页向左滚动.
			// At -0.5 the outgoing page has alpha 0.5 and scale 1.25. At -1 it reaches alpha 0 and
			// scale 1.5, so it grows while it fades.
			final float interpolatedTime = Math.abs(position);//取时间因子的绝对值,从1到0；即从当前页向左滑动百分比
			imageView.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha)
					* interpolatedTime);
			imageView.setScaleX(1 + interpolatedTime * 0.5f);//缩放因子 1.5～1.0
			imageView.setScaleY(1 + interpolatedTime * 0.5f);
			view.setTranslationX(0);

		} else if (position <= 1) { // (0,自右向左滑,1]
			// Fade the page out.
			view.setAlpha(1 - position);

			// Counteract the default slide transition
			view.setTranslationX(pageWidth * -position);

			// Scale the page down (between MIN_SCALE and 1)
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
					* (1 - Math.abs(position));
			// At 0.5 the incoming page stays in place because the translation cancels the slide.
			// It has alpha 0.5 and scale 0.75 + 0.25 * 0.5 = 0.875, and it reaches MIN_SCALE at 1.
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity] 向右侧滑走
			// This page is way off-screen to the right.
			view.setAlpha(0);

		}
	}
}
