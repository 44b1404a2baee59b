/*
 * Feeds a ViewPager with one zoomable PhotoView page per Pic, and each new page first gets its
 * image through the shared ImageResizer. When a page becomes primary, setImageView hands the
 * previous primary page back to the resizer and starts a LoadBitMapTask. That task decodes the
 * file off the UI thread, as an animated GifDrawable for ".gif" files and as a Bitmap otherwise,
 * and shows it in the new primary view. mCurrentPos holds the primary position, with -1 meaning
 * none, and mBitmap keeps the last delivered bitmap so onDestroy and deleteCurrentPic can recycle
 * it. onZoomIn arms a one-shot zoom animation that the next primary-page change plays before
 * loading, and mMutex guards that armed state.
 */
package com.galrevik.filemanager.imagebrower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imagebrower.photoview.PhotoView;
import com.galrevik.filemanager.imagebrower.photoview.PhotoViewAttacher;
import com.galrevik.filemanager.imageloader.AsyncTask;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.ui.customview.TImageView;
import com.galrevik.filemanager.utils.BitmapUtils;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class ImageBrowserAdapter extends PagerAdapter {
	private static final String TAG = ImageBrowserAdapter.class.getSimpleName();

	private List<Pic> mPhotos = new ArrayList<Pic>();
	private Context mContext;
	/**
	 * Bitmap most recently shown by a LoadBitMapTask; cleared on page change and on zoom-out, and
	 * recycled by onDestroy and deleteCurrentPic.
	 */
	private Bitmap mBitmap = null;
	/**
	 * At most one load task is tracked; the previous one is stopped before a new one starts.
	 */
	private LoadBitMapTask mLoadTask = null;
	private Object mMutex = new Object();
	private TImageView.AnimateZoomInListener mOutListener;
	private OnTapListener mTapListener;
	/**
	 * -1 means no primary page has been loaded; setPrimaryItem skips its work while the position
	 * equals this, so clearPos forces the next call to reload.
	 */
	private int mCurrentPos = -1;
	private PhotoView mImageView;
	/**
	 * Set by onZoomIn and consumed by the next setPrimaryItem that changes position, so the zoom
	 * animation plays once per arm.
	 */
	private boolean mIsZoomOut = false;
	private View mClickView = null;
	private ImageResizer mImageResizer;

	public ImageBrowserAdapter(Context context, List<Pic> photos, ImageResizer loader) {
		mContext = context;
		mImageResizer = loader;
		setData(photos);
	}

	/**
	 * Copies the references into the adapter's own list, so pages follow the caller's list only
	 * when setData is called again; callers still need notifyDataSetChanged.
	 */
	public void setData(List<Pic> photos) {
		if(!mPhotos.isEmpty()){
			mPhotos.clear();
		}
		mPhotos.addAll(photos);
	}

	public int getCount() {
		return mPhotos.size();
	}

	/**
	 * Returns the internal list itself, not a copy, so changes made through it change the pages.
	 */
	public List<Pic> getData() {
		return mPhotos;

	}

	/**
	 * The page object returned by instantiateItem is the PhotoView itself, hence the identity
	 * check.
	 */
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	public void setOnTapListener(OnTapListener listener) {
		mTapListener = listener;
	}

	@Override
	public View instantiateItem(ViewGroup view, int position) {
		final PhotoView photoView = new PhotoView(view.getContext());
		// The view id equals the position so setPrimaryItem and setImageView can find a page with
		// findViewById(position).
		photoView.setId(position);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			public void onViewTap(View view, float x, float y) {
				if (mTapListener != null) {
					mTapListener.onTap();
				}
			}
		});

		// New pages only get the resizer's image; the task-based decode happens once a page
		// becomes primary.
		mImageResizer.loadImage(mPhotos.get(position), photoView);
		view.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void setPrimaryItem(final View view, final int position, Object object) {
		// The pager passes itself here, so the page is found by the id set in instantiateItem;
		// null means that page is not attached yet.
		mImageView = (PhotoView) view.findViewById(position);
		if (mImageView == null)
			return;
		mImageView.setVisibility(View.VISIBLE);
		// Repeated calls for an unchanged primary position return here, so each selection starts
		// the decode task only once.
		if (mPhotos == null || mPhotos.size() == 0 || mCurrentPos == position)
			return;
		synchronized (mMutex) {
			// When a zoom is armed, loading is deferred until the zoom animation from the clicked
			// view ends, and then the caller's listener is told; clearing the flag stops later
			// page changes from animating.
			if (mIsZoomOut && mClickView != null) {
				Log.v(TAG, "setPrimaryItem zoomOut");
				mImageView.zoomIn(mClickView, new TImageView.AnimateZoomInListener() {
					public void animateInEnd(View v) {
						setImageView(view, position);
						mOutListener.animateInEnd(v);
					}
				});
				mIsZoomOut = false;
				return;
			}
		}
		setImageView(view, position);
	}

	private void setImageView(final View view, final int position) {
		// Example: moving from page 2 to page 3 finds the view with id 2 and gives it the
		// resizer's image again, in place of the task-decoded one, before mCurrentPos becomes 3.
		TImageView view1 = (TImageView) view.findViewById(mCurrentPos);
		if (view1 != null) {
			mImageResizer.loadImage(mPhotos.get(mCurrentPos), view1);
		}
		mCurrentPos = position;
		if (mBitmap != null && !mBitmap.isRecycled()) {
	           mBitmap = null;
		}
		if (mLoadTask != null) {
			// stop only sets a flag, so the old task still finishes, but onPostExecute recycles
			// its result instead of showing it.
			mLoadTask.stop();
			mLoadTask = null;
		}
		mLoadTask = new LoadBitMapTask(mImageView);
		// The task writes into mImageView, the view found by setPrimaryItem; it holds it weakly so
		// a removed page can be collected while decoding runs.
		mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhotos.get(position).getPath());
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((View) object);
		Log.v(TAG, "destroyItem map: position:" + position);
	}

	public class LoadBitMapTask extends AsyncTask<String, Integer, Object> {
		private WeakReference<PhotoView> mPhotoViewReference;
		/**
		 * Set on the UI thread by stop; it is checked before decoding starts and again when the
		 * result arrives.
		 */
		private boolean mIsStop = false;

		public LoadBitMapTask(PhotoView imageView) {
			mPhotoViewReference = new WeakReference<PhotoView>(imageView);
		}

		@Override
		protected void onPostExecute(Object object) {
			// A null result comes from a stopped task, a missing or empty path, or a failed
			// decode, and leaves the page as it was.
			if (object != null) {
				PhotoView imageView = mPhotoViewReference.get();
				if (object instanceof GifDrawable) {
					GifDrawable gif = (GifDrawable) object;
					// A GIF that is no longer shown, as a stopped task's, is freed, not the page's bitmap.
					if (imageView != null && !mIsStop)
						imageView.setImageDrawable(gif);
					else
						gif.recycle();
				} else {
					try {
						Bitmap bitmap = (Bitmap) object;
						if (mIsStop)
							bitmap.recycle();
						else {
							// Stored before the view check so onDestroy can recycle it later; if
							// the view has been collected, it is recycled right away.
							mBitmap = bitmap;
							if (imageView != null)
								imageView.setImageDrawable(new BitmapDrawable(
										mContext.getResources(), bitmap));
							else if (mBitmap != null) {
								mBitmap.recycle();
								mBitmap = null;
							}
						}

					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

				}
			}
		}

		@Override
		protected Object doInBackground(String... args) {
			String path = null;
			if(args.length > 0){
				path = args[0];
			}
			Object object = null;
			// No argument or an empty path gives a null result.
			if (mIsStop || path == null || path.equals(""))
				return object;
			// The extension is lowercased first, so "photo.GIF" also takes the GIF path.
			if (FileUtils.getExtFromFilename(path).toLowerCase().equals("gif")) {
				File file = new File(path);
				try {
					object = new GifDrawable(file);
				} catch (IOException e) {
					// the gif could not be decoded, so fall back to decoding it
					// as a plain bitmap
					e.printStackTrace();
					object = BitmapUtils.getBitMap(path);

				}

			} else
				object = BitmapUtils.getBitMap(path);
			return object;
		}

		public void stop() {
			mIsStop = true;
		}

	}

	/**
	 * Fired for a tap on any page.
	 */
	public interface OnTapListener {
		public void onTap();
	}

	/**
	 * Only the tracked Bitmap is recycled here; GIF drawables are not held in mBitmap.
	 */
	public void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public int getCurrentItemPos() {
		return mCurrentPos;
	}

	public Pic getPic(int pos) {
		return mPhotos.get(pos);
	}

	public Pic getCurrentPic() {
		// Returns null when the list is empty, no page is primary, or mCurrentPos lies past the
		// end after the list shrank.
		return (mPhotos.size() == 0 || -1 == mCurrentPos || mPhotos.size() <= mCurrentPos) ? null
				: mPhotos.get(mCurrentPos);
	}

	/**
	 * Needs a valid mCurrentPos; resetting it to -1 makes the next setPrimaryItem reload, and
	 * POSITION_NONE makes the notify rebuild every page.
	 */
	public void deleteCurrentPic() {
		mPhotos.remove(mCurrentPos);
		mCurrentPos = -1;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		notifyDataSetChanged();
	}

	public int getItemPosition(Object object) {
		// Reporting every page as gone makes each notifyDataSetChanged destroy and re-create all
		// pages, which is how setData and deletes become visible.
		return POSITION_NONE;
	}

	/**
	 * Only records the zoom; it plays on the next setPrimaryItem whose position differs from
	 * mCurrentPos.
	 */
	public void onZoomIn(View view, TImageView.AnimateZoomInListener outListener) {
		synchronized (mMutex) {
			mOutListener = outListener;
			mClickView = view;
			mIsZoomOut = true;
		}
	}

	public void onZoomOut(View view, View parent, TImageView.AnimateZoomOutListener inListener) {
		if (mImageView != null) {
			// The primary view is switched back to the resizer's image before the zoom-out
			// animation runs; this needs mCurrentPos to be a valid index.
			mImageResizer.loadImage(mPhotos.get(mCurrentPos), mImageView);
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap = null;
			}
			mImageView.zoomOut(view, parent, inListener);
		}

	}

	public void clearPos() {
		mCurrentPos = -1;
	}
}
