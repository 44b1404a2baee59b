/*
 * Full-screen picture browser that opens over another screen: zoomIn fills or refreshes an
 * ImageBrowserAdapter in a ScrollViewPager, jumps to the chosen picture and arms the adapter's
 * zoom animation, while zoomOut stops any slideshow and hands the reverse animation to the
 * adapter. The options menu acts on the adapter's current picture with slideshow, delete, share
 * and set-as-wallpaper. A delete that succeeds removes the page, broadcasts the change and sets a
 * RESULT_OK result carrying "file_changed". A slideshow replaces the pager's private scroller by
 * reflection, changes the page transformer per auto-scrolled page and holds a screen wake lock
 * until a tap, zoomOut or pause ends it. The bottom bar shows "n/total" and the date of the
 * selected picture.
 */
package com.galrevik.filemanager.imagebrower;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.IntentBuilder;
import com.galrevik.filemanager.common.TWallpaper;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.ui.FileOperator;
import com.galrevik.filemanager.ui.IFileOperator;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.customview.TImageView;
import com.galrevik.filemanager.utils.TimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserFragment extends TBaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener{
	protected static final String TAG =ImageBrowserFragment.class.getSimpleName();
	private PhotoTextView mPtvPageCount;
	/**
	 * Volatile; true from a zoomIn with a non-empty list until zoomOut.
	 */
	private volatile boolean mIsShow = false;
	private ImageBrowserAdapter mAdapter;
	private ScrollViewPager mSvpPager;
	private TImageView.AnimateZoomInListener mInListener;
	private TImageView.AnimateZoomOutListener mOutListener;
	private View mView;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private String startPicPath;
	private View mClickView;
	private TextView mPictureDate;
	private ImageResizer mImageResizer;
	private FixedSpeedScroller mScroller;
	/**
	 * Set once a delete is requested and reset by zoomIn; callers read it through isRefresh.
	 */
	private boolean mIsRefresh = false;
	private WallpaperChangeReceiver mWallPaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Read from the "picture_pick_mode" argument; when true no actions are inflated.
	 */
	private boolean mIsPickMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_imagebrowser, null);
		
		Bundle args = getArguments();
		if(args != null){
			mIsPickMode = args.getBoolean("picture_pick_mode", false);
		}
	    // The fragment contributes an options menu but starts with it hidden.
	    setHasOptionsMenu(true);
        setMenuVisibility(false);
		initViews(mView);
		initActionBar();
		initEvents();
		// The browser stays hidden until zoomIn makes it visible.
		mView.setVisibility(View.GONE);
		mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
		// Used only by the slideshow to keep the screen bright; ACQUIRE_CAUSES_WAKEUP turns the
		// screen on when it is acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, 
	               "com.howie.player.ui.MainActivity");
		return mView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// In pick mode the menu is left untouched.
		if(!mIsPickMode){
			menu.clear();
			inflater.inflate(R.menu.image_browser_actions, menu);
			final int size = menu.size();
			// Every inflated action is forced into the action bar; share and set-as are then added
			// through ViewHub.addOverflowItems1.
			for (int i = 0; i < size; i++) {
				menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			ViewHub.addOverflowItems1(menu, false, R.string.menu_pic_share, R.string.menu_pic_set_as);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true means the item was handled here; the slideshow and delete cases leave it false, so
		// they also reach the title checks below and then super.
		boolean isOK = false;
		switch(item.getItemId()){
			case android.R.id.home:
				getActivity().finish();
				getActivity().overridePendingTransition(0, R.anim.zoom_exit);
				isOK = true;
				break;
				
			case R.id.image_browser_slide_show:
				startAutoScroll();
				break;
			case R.id.image_browser_delete:
				if(mAdapter.getCurrentPic() != null){
					deletePic(mAdapter.getCurrentPic());
					mIsRefresh = true;
				}
				break;
		}
		if(!isOK){
			// Share and set-as are matched by title text, not by id.
			if(item.getTitle().equals(getString(R.string.menu_pic_set_as))){
                Pic pic = mAdapter.getCurrentPic();
                if(pic != null){
                	TWallpaper.setWallPaper(getActivity(),pic.getPath());
                	isOK = true;
                }
			}else if(item.getTitle().equals(getString(R.string.menu_pic_share))){
				if(mAdapter.getCurrentPic() != null){
					sharePic(mAdapter.getCurrentPic());
					isOK = true;
				}
			}
		}
		return !isOK? super.onOptionsItemSelected(item) : true;
	}
	
	private void sharePic(Pic pic){
		List<BaseFile> files = new ArrayList<BaseFile>();
		files.add(pic);
		IntentBuilder.shareFiles(files, getActivity());
	}
	
	private void markFileChanged(){
		Intent it = new Intent();
		it.putExtra("file_changed", true);
		getActivity().setResult(Activity.RESULT_OK, it);
	}
	
	private void deletePic(Pic pic){
		List<BaseFile> files = new ArrayList<BaseFile>();
		files.add(pic);
		// onFinish receives the number of files deleted; only a count of 1, the single picture
		// passed in, changes the browser.
		new FileOperator(getActivity()).delete(files, new IFileOperator.OnDeleteListener() {
			
			@Override
			public void onProgress(TFile file, boolean isSuc) {
				
			}
			
			@Override
			public void onFinish(int count) {
				if(1 == count){
					// the only one image is deleted, close this fragment.
					if(1 == mAdapter.getCount()){
						zoomOut(null);
					}else{
						mAdapter.deleteCurrentPic();
						int pos = mAdapter.getCurrentItemPos();
						mAdapter.setPrimaryItem(mSvpPager, pos, null);
						onPageSelected(pos);
					}
					// Other screens are told and the activity result is marked only after a
					// successful delete.
					TBroadcastSender.fileChanged(getActivity().getBaseContext());
					markFileChanged();
				}
			}
		});
	}
	
	/**
	 * Scans for the first picture whose path equals path; an empty path or no match gives 0.
	 * Example: paths a, b, c with path "c" gives 2, and "x" gives 0.
	 */
	public int getPosition(List<Pic> list,String path){
		int pos = 0;
		if(!Utils.strEmpty(path)){
			int index = 0;
			for (Pic pic: list) {
	            if(pic.getPath().equals(path)){
	            	pos = index;
	            	break;
	            }
	            index++;
			}
		}
		int mTotal = list.size();
		if(pos > mTotal)
			pos = mTotal - 1;
		return pos;
	}

	/**
	 * First zoomIn builds the adapter; onZoomIn is armed before setCurrentItem so the page it
	 * makes primary plays the zoom animation.
	 */
	private void initAdapter(List<Pic> list) {
		final int pos = getPosition(list, startPicPath);
		mAdapter = new ImageBrowserAdapter(getActivity(), list,mImageResizer);
		mSvpPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mAdapter.onZoomIn(mClickView, mInListener);
		mSvpPager.setCurrentItem(pos, false);
		mSvpPager.setOnAutoScrollListener(new AutoScrollViewPager.OnAutoScrollListener() {
		    public void onAutoScroll(int item) {
		    	 // Cycles three transformers by page number. Example: item 4 gives 4 % 3 = 1, the
		    	 // rotate transformer.
		    	 switch (item%3) {
		    	   case 0:
		    		   mSvpPager.setPageTransformer(true, new ZoomInPageTransformer());
		    		   break;
		    	   case 1:
		    		   mSvpPager.setPageTransformer(true, new RotateSwitchPageTransformer());
		    		   break;
		    	   case 2:
		    		   mSvpPager.setPageTransformer(false, new ScrollPageTransformer());
		    		   break;
		    	 }
		    	  
		     }

		});
		
		mView.setVisibility(View.VISIBLE);
		// A tap toggles the bars and ends any running slideshow.
		mAdapter.setOnTapListener(new ImageBrowserAdapter.OnTapListener() {
			@Override
			public void onTap() {
				switchSystemBarShowState();
			    stopAutoScroll();		    	   		    	    
			}
		});
		Log.v(TAG, "setCurrentItem:" + pos);
		updateBottomBar(pos);
	}
	
	/**
	 * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller using
	 * an accelerating curve; if the field cannot be found or set, the exception is ignored. It
	 * then starts auto-scroll on both the pager and the scroller, toggles the bars and acquires
	 * the wake lock if not held.
	 */
	private void startAutoScroll(){
		try{
			if(mScroller != null)
			    mScroller = null;
		    Field interpolator;
			interpolator = ViewPager.class.getDeclaredField("mScroller");
			interpolator.setAccessible(true);
		    Interpolator sInterpolator = new AccelerateInterpolator();
		    mScroller =  new FixedSpeedScroller(mSvpPager.getContext(), sInterpolator);
		    interpolator.set(mSvpPager, mScroller);
	    } catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		mSvpPager.startAutoScroll();
		mScroller.startAutoScroll();
	    mSvpPager.setAnimationCacheEnabled(true);
	    mSvpPager.setBorderAnimation(false);
	    switchSystemBarShowState();
	    showBottomBar(false);
	    if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
	}
	
	private void stopAutoScroll(){
		try{
			if(mScroller != null)
			    mScroller = null;
		    Field interpolator;
			interpolator = ViewPager.class.getDeclaredField("mScroller");
			interpolator.setAccessible(true);
			// Easing of (t-1)^5 + 1, fast at first and slowing at the end; example: t = 0.5 gives
			// -0.03125 + 1 = 0.96875.
			Interpolator sInterpolator = new Interpolator() {
				public float getInterpolation(float t) {
					t -= 1;
					return t * t * t * t * t + 1;
				}
			};
		    mScroller =  new FixedSpeedScroller(mSvpPager.getContext(), sInterpolator);
		    interpolator.set(mSvpPager, mScroller);
	    } catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		mSvpPager.stopAutoScroll();
		mScroller.stopAutoScroll();
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}
		// The pager returns to the plain scroll transformer after a slideshow.
		mSvpPager.setPageTransformer(false, new ScrollPageTransformer());
	}
	
	private void hideActionBar() {
		ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
		ab.hide();
		
	}

	/**
	 * Toggles by the action bar's current state: hiding also hides the bottom bar and sets
	 * low-profile mode on ICE_CREAM_SANDWICH and later, while showing clears the UI flags on
	 * JELLY_BEAN and later.
	 */
	public void switchSystemBarShowState() {
		ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
		View decorView = getActivity().getWindow().getDecorView();
		if (ab.isShowing()) {
			ab.hide();
			showBottomBar(false);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; 
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
		else {
		        ab.show();
			showBottomBar(true);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				int uiOptions = 0; 
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
		
	}
	
	private void initActionBar(){
	}
	
	@Override
	public void onStart(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered only while started, paired with the unregister in onStop.
		getActivity().registerReceiver(mWallPaperChangeReceiver, iFilter);
		super.onStart();  
	}
	
	@Override
	public void onStop(){
		getActivity().unregisterReceiver(mWallPaperChangeReceiver);
		super.onStop();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The slideshow's wake lock is released whenever the fragment leaves the foreground.
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}
	}
	
	@Override
	public void onDestroy() {
		// mAdapter is null if no zoomIn ever built the pager.
		if(mAdapter != null){
			mSvpPager.removeAllViews();
			mAdapter.onDestroy();
		}
		super.onDestroy();
	}
	
	protected void initViews(View view) {
		mSvpPager = (ScrollViewPager) view.findViewById(R.id.imagebrowser_svp_pager);
		mPtvPageCount = (PhotoTextView) view.findViewById(R.id.imagebrowser_ptv_page);
		mPictureDate = (TextView) view.findViewById(R.id.date);
	}

	protected void initEvents() {
		mSvpPager.setOnPageChangeListener(this);
	}

	public void onPageScrollStateChanged(int state) {
		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}

	public void onPageSelected(int pos) {
		updateBottomBar(pos);
	}
	
	public void onClick(View v) {		
	}
	
	/**
	 * The bar is looked up each call; the fade animation starts before the visibility change.
	 */
	protected void showBottomBar(boolean isShow) {
		View vBottomBar = mView.findViewById(R.id.bottom_bar);
		if (isShow) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in);
			vBottomBar.startAnimation(animation);
			vBottomBar.setVisibility(View.VISIBLE);
		}
		else {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out);
			vBottomBar.startAnimation(animation);
			vBottomBar.setVisibility(View.GONE);
		}
	}
	
	private void updateBottomBar(int pos) {
		int mTotal = mAdapter.getCount();
		if (mTotal == 0) {
			mPtvPageCount.setText("");
			mPictureDate.setText("");
		} else {
			// Example: pos 2 of 5 pictures shows "3/5".
			mPtvPageCount.setText(String.valueOf(pos % mTotal + 1) + "/"
					+ String.valueOf(mTotal));
			long millisDate = mAdapter.getPic(pos).getDate();
			TimeUtils timeUtils = TimeUtils.getInstance(getActivity());
			// The date comes from the picture's millisecond timestamp, formatted by TimeUtils.
			mPictureDate.setText(timeUtils.convertMillisToDate(millisDate));
		}
	}
	
	public boolean isShow(){
		return mIsShow;
	}

	public void zoomOut(final View view) {
		if(view == null){
			Log.v(TAG, "view is null");
		}
		// With no view given, the fragment's root is used as the zoom-out target.
		View clickView = view != null ? view : mView;
		if (mImageResizer != null) {
			// Turns the resizer's fade-in back on; zoomIn turns it off.
			mImageResizer.setImageFadeIn(true);
		}
		stopAutoScroll();
		showBottomBar(false);
		mAdapter.onZoomOut(clickView,mView, mOutListener);
		mIsShow = false;
	}

	public void zoomIn(List<Pic> list,View view,String picPath,int fileCount,long categoryId) {
		// An empty or null list is ignored and the browser stays hidden.
		if (list == null || list.size() == 0) {
			Log.v(TAG, "zoomIn list:" + list);
			return;
		}
		mIsRefresh = false;
		startPicPath = picPath;
		mClickView  = view;
		mIsShow = true;
		if(mImageResizer != null){
			mImageResizer.setImageFadeIn(false);
		}
		if (mAdapter != null) {
			// Reusing the adapter: the data is replaced and, because of POSITION_NONE, every page
			// is rebuilt before jumping to the chosen picture.
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			int pos = getPosition(mAdapter.getData(), startPicPath);
			mSvpPager.setCurrentItem(pos, false);
			mAdapter.onZoomIn(mClickView, mInListener);
			// If the chosen position is already mCurrentPos, setPrimaryItem would skip it;
			// notifying again and clearing the position makes the next call run the zoom and load.
			if(pos == mAdapter.getCurrentItemPos()){
				mAdapter.notifyDataSetChanged();
				mAdapter.clearPos();
			}
			mView.setVisibility(View.VISIBLE);
		} else {
			initAdapter(list);
		}
	}

	public long getCurrentOrigId() {
		// Returns -1 when there is no current picture.
		return mAdapter.getCurrentPic() == null ? -1 : mAdapter
				.getCurrentPic().getOrigId();
	}

	public void setAnimateOutListener(TImageView.AnimateZoomInListener outListener) {
		// Stored as mInListener, which is passed to the adapter's onZoomIn on each zoomIn.
		mInListener = outListener;
	}

	public void setAnimteInListener(TImageView.AnimateZoomOutListener inListener) {
		// Stored as mOutListener, which is passed to the adapter's onZoomOut by zoomOut.
		mOutListener = inListener;
	}

	@Override
	public View getView() {
		return mView;
	}

	public boolean isRefresh() {
		return mIsRefresh;
	}
	
	public void setImageLoader(ImageResizer imageLoader){
		mImageResizer = imageLoader;
	}
	
	/**
	 * Static, so it holds no reference to the fragment; it shows a confirmation toast for any
	 * wallpaper change while the fragment is started.
	 */
	private static class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_WALLPAPER_CHANGED)) {
					Toast.makeText(context, R.string.pic_set_wallpaper_suc, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
