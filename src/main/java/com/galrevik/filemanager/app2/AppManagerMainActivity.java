/*
 * Hosts three pages (user apps, system apps and a package list) in a swipeable pager with a tab
 * bar and a sliding pointer, and forwards lifecycle events, activity results and selection actions
 * to the page that is showing. init builds the pages with this activity as their listener, then
 * wires the tabs and the pager. Tapping a tab only moves the pager; the pager's page-selected
 * callback then updates the current tab, the pointer, the current page and its first load. Pages
 * report selection counts through setTopBarSelectedNum, which opens, retitles or closes one action
 * mode whose select-all and done buttons call back into the current page.
 */
package com.galrevik.filemanager.app2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.listener.ActionBarListener;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.ui.TSelectActionModeCallback;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.customview.RollView;

import java.util.ArrayList;
import java.util.List;

public class AppManagerMainActivity extends BaseActivity implements OnFragmentChangeListener {
	private ViewPager mViewPager = null;
	private AppManager mUserAppManagerPage = null;
	private AppManager mSystemAppManagerPage = null;
	private PackageManager mPackageManager = null;
	private View mCurrentBtn;
	private Pager mCurPager;
	private TSelectActionModeCallback mModeCallback;
	private ActionMode mMode;
	private RollView mRollView;
	/**
	 * Order here matches mBtnId and the adapter's view order, so index i names the same page
	 * everywhere: 0 user apps, 1 system apps, 2 package list.
	 */
	private List<Pager> mPageList = new ArrayList<Pager>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initActionBar();
		// init must run after setContentView because it looks up the tab buttons, pointer and
		// pager in that layout.
		init();
	}
	
	@Override
	protected void onStop() {
		// Pages are stopped before the activity's own onStop, and are started after super.onStart
		// below.
		for (Pager pager : mPageList) {
			pager.onStop();
		}
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		for (Pager pager : mPageList) {
			pager.onStart();
		}
	}
	
	@Override
	protected void onDestroy() {
		for (Pager pager : mPageList) {
			pager.onDestroy();
		}
		super.onDestroy();
	}
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.home_item_app);
		actionBar.setIcon(R.drawable.home_button_app);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean bHandled = true;
		if (itemId == android.R.id.home) {
			finish();
		} else {
			bHandled = super.onOptionsItemSelected(item);
		}
		return bHandled;
	}
	
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		// The result goes only to the page at the pager's current position; the other pages never
		// see it.
		mPageList.get(mViewPager.getCurrentItem()).onActivityResult(nRequestCode, nResultCode, data);
	}
	
	private void init() {
		mUserAppManagerPage = new AppManager(this, 0);
		mUserAppManagerPage.setOnFragmentChangeListener(this);
		
		// The two AppManager pages differ only in the int passed to their constructor.
		mSystemAppManagerPage = new AppManager(this, 1);
		mSystemAppManagerPage.setOnFragmentChangeListener(this);
		
		mPackageManager = new PackageManager(this);
		mPackageManager.setOnFragmentChangeListener(this);
		
		mPageList.add(mUserAppManagerPage);
		mPageList.add(mSystemAppManagerPage);
		mPageList.add(mPackageManager);
		
		initTabBar();
		// The pages must exist before this call, since the adapter is built from their views.
		initViewPager();
		
		// Only the first page is loaded here; the other pages load when first selected, in
		// onPageSelected.
		mUserAppManagerPage.refreshList();
		mCurPager = mPageList.get(0);
	}
	
	/**
	 * Each index is both a page index and the tag set on that button in initTabBar.
	 */
	private int [] mBtnId = new int [] {
			R.id.tab_user_app,
			R.id.tab_sys_app,
			R.id.tab_package,
	};
	
	private void initTabBar() {
		mRollView = (RollView) findViewById(R.id.nav_pointer_view);
		mRollView.setLayoutParam(3);
		
		for (int i = 0; i < mBtnId.length; ++i) {
			View view = findViewById(mBtnId[i]);
			view.setOnClickListener(mOnClickListener);
			// The tag lets switchTabBtn map a clicked button to its pager position.
			view.setTag(i);
		}
		View view = findViewById(mBtnId[0]);
		// Starts on the first tab, matching the pager's initial item 0.
		mCurrentBtn = view;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click only moves the pager; the pointer and current page are updated in
			// onPageSelected once the page actually changes.
			switchTabBtn(mCurrentBtn, v, true);
			mCurrentBtn = v;
		}

	};


	/**
	 * Only when bPagerChanged is true does it read the button's tag and move the pager;
	 * onPageSelected passes false, which makes it do nothing.
	 */
	protected void switchTabBtn(View currentView, View v, boolean bPagerChanged) {
		if (bPagerChanged) {
			int nPos = (Integer) v.getTag();
			mViewPager.setCurrentItem(nPos);
			return;
		}
	}
	
	
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.idAppManageMainViewPager);
		mViewPager.setAdapter(getPagerAdapter());

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The pixel offset lets the pointer follow a swipe in progress.
				mRollView.move(position, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Changing pages ends any open selection mode, since its count and select-all
				// belong to the page being left.
				if (mMode != null) {
					mMode.finish();
				}
				switchTabBtn(mCurrentBtn, findViewById(mBtnId[position]), false);
				mCurrentBtn = findViewById(mBtnId[position]);
				mRollView.smoothScrollTo(position);
				
				mCurPager = mPageList.get(position);
				// For example, the first swipe to index 2 makes the package page current and
				// refreshes it if it reports a first show, so later visits do not reload it.
				if (mCurPager.isFirstShow()) {
					mCurPager.refreshList();
				}
			}

		});
	}
	
	private PagerAdapter getPagerAdapter() {

		// Final so that the anonymous adapter below can keep using them.
		final ArrayList<View> alView;
		final ArrayList<String> alTitle;

		alView = new ArrayList<View>();
		alTitle = new ArrayList<String>();
		
		View view = mUserAppManagerPage.getView();
		alView.add(view);

		view = mSystemAppManagerPage.getView();
		alView.add(view);
		
		view = mPackageManager.getView();
		alView.add(view);

		alTitle.add(getString(R.string.app_mgr_user_app));
        alTitle.add(getString(R.string.app_mgr_system_app));
        alTitle.add(getString(R.string.app_mgr_package_mgr));
		

		// The adapter serves fixed, prebuilt views: instantiateItem adds the stored view and
		// returns it as its key, isViewFromObject compares by identity, and destroyItem only
		// detaches the view so it can be added again.
		PagerAdapter ret = new PagerAdapter() {
			@Override
			public int getCount() {
				return alView.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(alView.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return alTitle.get(position);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(alView.get(position));
				return alView.get(position);
			}

		};
		return ret;

	}

	@Override
	public void setTopBarSelectedNum(int selectNum) {
		
		// A count of 0 closes any open mode; a nonzero count creates the mode if none is open and
		// then retitles it, e.g. 3 is formatted into actionbar_selected_num.
		if (0 == selectNum) {
			if (null != mMode) {
				mMode.finish();
			}
		} else {
			if (null == mMode) {
				// The callback acts on whichever page is current when its button is pressed, and
				// casts it to ActionBarListener, so every page must implement that interface.
				mModeCallback = new TSelectActionModeCallback(getBaseContext(), getMenuInflater()) {
	
					@Override
					protected void onSelectAll(boolean isChecked) {
						((ActionBarListener)mCurPager).onSelectAllClick(isChecked);
						super.onSelectAll(isChecked);
					}
	
					@Override
					protected void onDone() {
						// Clearing both fields lets a later nonzero count start a fresh action
						// mode.
						mMode = null;
						mModeCallback = null;
						((ActionBarListener)mCurPager).onDoneClick();
						super.onDone();
					}
	
				};
				mMode = startSupportActionMode(mModeCallback);
			}
	
			String title = String.format(getString(R.string.actionbar_selected_num),
					selectNum);
			mMode.setTitle(title);
	
			
		}
		
	}

	@Override
	public void updateActionBarNum(int fileNum) {
	}

	@Override
	public void onSelectAll(boolean isAll) {
		// Pages report their all-selected state here; it reaches the select-all control only while
		// an action mode callback exists.
		if (null != mModeCallback) {
			mModeCallback.setSelectAll(isAll);
		}
		
	}
}
