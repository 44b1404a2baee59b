/*
 * Shows two DirectoryFragment pages for the same path in a ViewPager, with two indicator balls
 * that mark the current page and then fade out. Clicks, Back, select-all and action-mode done go
 * to the page being shown, and Back moves from the second page to the first before giving up. It
 * keeps the file list passed to copy until clear, and paster hands that list to TPastedOrMove with
 * a destination path. A selection count from a page opens, retitles or ends a support action mode,
 * and onDetach takes the page fragments out of the activity's fragment manager.
 */
package com.galrevik.filemanager.ui.directory;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevik.filemanager.common.TRequestCode;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.infoc.TInfoc;
import com.galrevik.filemanager.listener.ActionBarListener;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.netstorage.gdrive.GDriveManager;
import com.galrevik.filemanager.ui.IFragmentDataRefresh;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.TPastedOrMove;
import com.galrevik.filemanager.ui.TSelectActionModeCallback;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.customview.ViewPagerCustomDuration;
import com.galrevik.filemanager.ui.hidelist.HideListActivity;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用ViewPager承载两个DirectoryFragment的目录页面
 * 
 * @deprecated 已经过时
 */
@Deprecated
public class DirectoryDoubleFragment extends TBaseFragment implements View.OnClickListener,
        IFileCopyListener, OnFragmentChangeListener, IFragmentDataRefresh {

    private static final String TAG = "DirectoryDoubleFragment";

    /**
     * Root view inflated in onCreateView; the pager and the switch balls are looked up in it.
     */
    private View mContentView;

    /**
     * Base context of the activity, used for menu title strings and for the hide list intent.
     */
    private Context mContext;

    private List<BaseFile> srcFiles;

    private ViewPagerCustomDuration mViewPager;// 承载两个DirectoryFragment的ViewPager

    private FPagerAdapter mAdapter;

    private TSelectActionModeCallback mModeCallback;

    /**
     * The open action mode, or null when none is open; the callback's onDone resets it.
     */
    private ActionMode mMode;

    private boolean mIsModefinish = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.directory_fragment, container, false);
        mContext = getActivity().getBaseContext();
        getActionBar().setTitle(R.string.title_activity_directory);

        setHasOptionsMenu(true);
        initViewPage();// 初始化两个DirectoryFragment

        return mContentView;
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    private ActionBarActivity getActionBarActivity() {
        return (ActionBarActivity) getActivity();
    }

    /**
     * Returns true if Back was used: first the current page may consume it, else a page other than
     * the first goes back to page 0. Only on page 0 with nothing consumed does it return false, so
     * the host handles Back.
     */
    @Override
    public boolean onBackPressed() {

        DirectoryFragment fragment = getCurrentFrgment();
        if (!fragment.onBackPressed()) {

            if (getCurrentFragmentID() != 0) {
                mViewPager.setCurrentItem(0);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the fragment's "path" argument is a Dropbox path; without arguments it is
     * false.
     */
    private boolean isDropbox() {
        if (getArguments() != null) {
            String path = getArguments().getString("path");
            if (FileUtils.isDropboxPath(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean isGDrive() {
        if (getArguments() != null) {
            String path = getArguments().getString("path");
            if (FileUtils.isGDrivePath(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refresh and hide list are always added; a Dropbox or Drive path calls addOverflowItems again
     * with the matching logout item after them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        ViewHub.addOverflowItems(menu, R.string.refresh, R.string.setting_hide_list);
        if (isDropbox()) {
            ViewHub.addOverflowItems(menu, R.string.refresh, R.string.setting_hide_list,
                    R.string.menu_logout_dropbox);
        } else if (isGDrive()) {
            ViewHub.addOverflowItems(menu, R.string.refresh, R.string.setting_hide_list,
                    R.string.menu_logout_gdrive);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        int id = item.getItemId();
        // Items are told apart by comparing their title with each resource string, not by id;
        // refresh only records the dir_manul_refresh event here.
        if (id == android.R.id.home) {
            // 返回按钮在此不做处理
        } else if (item.getTitle().equals(StringUtils.getStr(getActivity(), R.string.refresh))) {
            TInfoc.onEvent("dir_manul_refresh");
            ret = true;
        } else if (item.getTitle().equals(StringUtils.getStr(mContext, R.string.setting_hide_list))) {
            Intent intent = new Intent(mContext, HideListActivity.class);
            // KEY_TYPE 0 and the HIDE_LIST request code go with this call; the result comes back
            // to this fragment's onActivityResult.
            intent.putExtra("KEY_TYPE", 0);
            startActivityForResult(intent, TRequestCode.HIDE_LIST);
            ret = true;
        } else if (item.getTitle().equals(StringUtils.getStr(mContext, R.string.menu_logout_dropbox))) {
            // 登出Dropbox
            DropboxManager.getInstance().asyncUnlick(mContext);
            ret = true;
        } else if (item.getTitle().equals(StringUtils.getStr(mContext, R.string.menu_logout_gdrive))) {
            GDriveManager.getInstance().unlink(mContext);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    protected void initViewPage() {

        mViewPager = (ViewPagerCustomDuration) mContentView.findViewById(R.id.dir_pager);

        // The adapter uses the activity's fragment manager, the same one initFragment clears of
        // older DirectoryFragments.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        mAdapter = new FPagerAdapter(fm, initFragment());// 实例化FPagerAdapter
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);

        // 设置翻页动画的时长
        mViewPager.setScrollDuration(1000);
        // Shows the indicator for page 0 at start, since the listener set below only reacts to
        // later page changes.
        switchBall(0);

        // 设置contentViewPager的事件监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switchBall(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Removes every DirectoryFragment already in the activity's manager, then builds the two
     * pages. commitAllowingStateLoss lets the removal go through even after state has been saved.
     * Both pages get the same arguments Bundle object, so they start at the same path.
     */
    private List<Fragment> initFragment() {

        FragmentManager fm = getActionBarActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fragments) {
            if (f instanceof DirectoryFragment) {
                ft.remove(f);
            }
        }

        ft.commitAllowingStateLoss();

        final Bundle bundler = getArguments();
        List<Fragment> frams = new ArrayList<Fragment>();
        final DirectoryFragment sdf = new DirectoryFragment();
        sdf.setArguments(bundler);
        frams.add(sdf);
        final DirectoryFragment sdf1 = new DirectoryFragment();
        sdf1.setArguments(bundler);
        frams.add(sdf1);
        return frams;

    }

    /**
     * Pager adapter over a plain list: getItem returns the stored instance rather than building
     * one, and getCount follows the list size.
     */
    class FPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentsList = new ArrayList<Fragment>();

        /**
         * Starts with an empty list, to be filled through add.
         */
        public FPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public FPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        public void add(Fragment fragment) {
            fragmentsList.add(fragment);
        }

        public List<Fragment> getFragments() {
            return fragmentsList;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        /**
         * Keeps the default answer, so the pager treats its pages as fixed in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    @Override
    public void onClick(View v) {
        DirectoryFragment fragment = getCurrentFrgment();
        fragment.onClick(v);

    }

    /**
     * Only remembers the files; nothing is copied until paster is called.
     */
    @Override
    public boolean copy(List<BaseFile> srcfiles) {
        srcFiles = srcfiles;
        return true;
    }

    /**
     * Starts TPastedOrMove on the remembered files with desPath as target, passing moveFile and
     * listener through; it returns true once started, whatever the outcome.
     */
    @Override
    public boolean paster(String desPath, TPastedOrMove.OnProgressListener listener, boolean moveFile) {
        TPastedOrMove paste = new TPastedOrMove(getActivity());
        paste.setOnPasteListener(listener);
        paste.start(srcFiles, desPath, moveFile);
        return true;
    }

    @Override
    public void clear() {
        srcFiles = null;
    }

    @Override
    public List<BaseFile> getSrcFiles() {
        return srcFiles;
    }

    /**
     * The page at the pager's current index, cast to DirectoryFragment; initFragment builds both
     * pages as that type.
     */
    private DirectoryFragment getCurrentFrgment() {

        final int idx = mViewPager.getCurrentItem();
        return getFrgment(idx);

    }

    private DirectoryFragment getFrgment(int idx) {
        DirectoryFragment fragment = (DirectoryFragment) mAdapter.getItem(idx);
        return fragment;
    }

    private int getCurrentFragmentID() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Marks the current page with the big ball: idx 0 gives left big, right small; idx 1 gives
     * left small, right big; any other idx leaves both small. Both balls then fade.
     */
    private void switchBall(int idx) {
        final View layout = mContentView.findViewById(R.id.layout_switch_ball);
        layout.setVisibility(View.VISIBLE);

        final int[] imgResIds = {
                R.drawable.switch_ball_big, R.drawable.switch_ball_small
        };
        final ImageView leftBall = (ImageView) mContentView.findViewById(R.id.switch_ball_left);
        final ImageView rightBall = (ImageView) mContentView.findViewById(R.id.switch_ball_right);

        final int left = idx == 0 ? imgResIds[0] : imgResIds[1];
        final int right = idx == 1 ? imgResIds[0] : imgResIds[1];

        leftBall.setBackgroundResource(left);
        rightBall.setBackgroundResource(right);

        switchBallAlphaAnim(leftBall);
        switchBallAlphaAnim(rightBall);
    }

    /**
     * Holds full alpha for 500 ms, then fades to 0 over 1000 ms, so the balls show for about 1.5 s
     * after each page change and then vanish while the layout stays VISIBLE.
     */
    private void switchBallAlphaAnim(ImageView switchBall) {
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator startAlpha = ObjectAnimator.ofFloat(switchBall, "alpha", 1f, 1f);
        ObjectAnimator endAlpha = ObjectAnimator.ofFloat(switchBall, "alpha", 1f, 0f);

        startAlpha.setDuration(500);
        endAlpha.setDuration(1000);

        animSet.play(startAlpha).before(endAlpha);
        animSet.start();
    }

    /**
     * A count of 0 ends any open mode and does nothing else; a positive count opens the mode the
     * first time and then sets its title, e.g. 3 is formatted into actionbar_selected_num.
     */
    @Override
    public void setTopBarSelectedNum(int selectNum) {
        if (!mIsModefinish) {
            return;
        }

        if (selectNum == 0) {
            if (mMode != null) {
                mMode.finish();
            }
            return;
        }

        if (mMode == null) {
            mModeCallback = new TSelectActionModeCallback(getActivity(), getActivity()
                    .getMenuInflater()) {

                @Override
                protected void onSelectAll(boolean isChecked) {
                    // The current page is told first, then the base callback runs.
                    notifySelectAll(isChecked);
                    super.onSelectAll(isChecked);
                }

                @Override
                protected void onDone() {
                    // Clearing both fields lets the next non-zero count open a new mode.
                    DirectoryDoubleFragment.this.mMode = null;
                    DirectoryDoubleFragment.this.mModeCallback = null;
                    // 通知Fragment，Action模式已经结束
                    notifyDone();
                    super.onDone();
                }

            };
            mMode = getActionBarActivity().startSupportActionMode(mModeCallback);
        }

        String title = String.format(getString(R.string.actionbar_selected_num), selectNum);
        mMode.setTitle(title);
    }

    /**
     * Mirrors a page's select-all state in the action mode, only while one exists.
     */
    @Override
    public void onSelectAll(boolean isAll) {
        if (mModeCallback != null) {
            mModeCallback.setSelectAll(isAll);
        }
    }

    @Override
    public void updateActionBarNum(int fileNum) {
    }

    private void notifySelectAll(boolean isChecked) {
        Fragment fragment = getCurrentFrgment();
        if (fragment instanceof ActionBarListener) {
            ((ActionBarListener) fragment).onSelectAllClick(isChecked);
        }
    }

    private void notifyDone() {
        Fragment fragment = getCurrentFrgment();
        if (fragment instanceof ActionBarListener) {
            ((ActionBarListener) fragment).onDoneClick();
        }
    }

    @Override
    public void notifyDataRefresh(boolean useCache, boolean immediate) {
    }

    /**
     * When detaching from a finishing activity nothing is removed; otherwise each page fragment is
     * removed, stopping at the first failure. The list cleared afterwards is the adapter's own, so
     * the adapter reports no pages after this.
     */
    @Override
    public void onDetach() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            Log.d(TAG, "remove fragment");
            List<Fragment> fragments = mAdapter.getFragments();
            for (Fragment fragment : fragments) {
                try {
                    getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            fragments.clear();
        }
        super.onDetach();
    }
}
