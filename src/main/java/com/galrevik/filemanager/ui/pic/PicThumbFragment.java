/*
 * Shows a picture list in a pinned-header list view and opens a full-screen ImageBrowserFragment
 * over it with zoom-in and zoom-out animations. asyncLoadData starts a PageDataLoader, whose
 * AsyncTask calls the pluggable IDataLoader off the UI thread and fills PicListViewAdapter on the
 * UI thread. Selection state lives in the adapter, and updateBarState copies its counts to the
 * change listener and the bottom bar. The host must call setDataLoader and setImageLoader before
 * onActivityCreated, because list setup, the gallery and the resume and pause hooks all use them.
 * In pick mode a chosen picture is returned as a MediaStore content URI and the activity finishes;
 * after file operations, markFileChange leaves file_changed=true in the activity result.
 */
package com.galrevik.filemanager.ui.pic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.appcompat.R;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.galrevik.filemanager.PinnedHeaderListView.PinnedHeaderListView;
import com.galrevik.filemanager.common.CopyPathHelper;
import com.galrevik.filemanager.common.TRequestCode;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imagebrower.ImageBrowserFragment;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.imageloader.Utils;
import com.galrevik.filemanager.listener.ActionBarListener;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.ui.FileOperator;
import com.galrevik.filemanager.ui.IFragmentDataRefresh;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.customview.DocumentBottomBar;
import com.galrevik.filemanager.ui.customview.TImageView;
import com.galrevik.filemanager.ui.hiden.TCommonHidenActivity;
import com.galrevik.filemanager.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class PicThumbFragment extends TBaseFragment implements ActionBarListener,
        IFragmentDataRefresh, TImageView.AnimateZoomOutListener, TImageView.AnimateZoomInListener {
    protected static final String TAG = PicThumbFragment.class.getSimpleName();
    private View mContentView;
    private PinnedHeaderListView mListView;
    private PicListViewAdapter mAdapter;
    private DocumentBottomBar mBarLayout;
    /**
     * Created lazily by the first asyncLoadData call and reused for every later load.
     */
    private PageDataLoader pageLoader;
    /**
     * Supplies the pictures and the type and folder id passed to the gallery; set through
     * setDataLoader before any load or open.
     */
    private IDataLoader dataLoader;
    /**
     * Shared by the list adapter and the gallery fragment, so both use one cache; paused in
     * onPause and resumed in onResume.
     */
    private ImageResizer mImageResizer;
    /**
     * Created at most once by startImageGallery while it is non-null, and cleared in onDestroy.
     */
    private ImageBrowserFragment mGalleryFragment;
    private OnFragmentChangeListener mOnFragmentChangeListener;
    /**
     * Action bar navigation mode and display options saved in animateInEnd and restored in
     * animateOutEnd.
     */
    private int mActionBarNavMode = 0;
    private int mActionBarOptions = 0;

    /**
     * When false, the adapter disallows selection and the hide-list menu item is left out.
     */
    private boolean mOperable = true;

    private boolean mIsPickMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(com.galrevik.filemanager.dark.R.layout.pic_thumb_frg, container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // initParam must run first, because initListView reads mOperable and mIsPickMode when it
        // builds the adapter and its listeners.
        initParam();
        initListView();
        startImageGallery();
    }

    private void initParam() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing keys keep the defaults: operable and not in pick mode.
            mOperable = arg.getBoolean("picture_operable", true);
            mIsPickMode = arg.getBoolean("picture_pick_mode", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Not operable or picking gives a refresh-only menu; otherwise the hide-list entry is
        // added too.
        if (!mOperable || mIsPickMode) {
            ViewHub.addOverflowItems(menu, com.galrevik.filemanager.dark.R.string.refresh);
        } else {
            ViewHub.addOverflowItems(menu, com.galrevik.filemanager.dark.R.string.refresh,
                    com.galrevik.filemanager.dark.R.string.menu_hide_list);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Items are matched by title text, so the comparison depends on the localized string, and
        // getBaseContext returns null once the fragment is detached.
        if (item.getTitle().equals(StringUtils.getStr(getBaseContext(),
                com.galrevik.filemanager.dark.R.string.menu_hide_list))) {
            Intent it = new Intent(getActivity(), TCommonHidenActivity.class);
            it.putExtra("type", 4);
            // The request code is matched in onActivityResult.
            startActivityForResult(it, TRequestCode.HIDE_LIST);
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private Context getBaseContext() {
        FragmentActivity act = getActivity();
        return act != null ? act.getBaseContext() : null;
    }

    private void startImageGallery() {
        if (!canHandleEvent()) {
            return;
        }

        if (mGalleryFragment != null){
            return;
        }

        // The gallery receives the same argument bundle, so it sees the same operable and
        // pick-mode flags.
        mGalleryFragment = new ImageBrowserFragment();
        mGalleryFragment.setImageLoader(mImageResizer);
        mGalleryFragment.setAnimateOutListener(this);
        mGalleryFragment.setAnimteInListener(this);

        Bundle arg = getArguments();
        if (arg != null) {
            mGalleryFragment.setArguments(arg);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, at the cost of that transaction not being restored.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(com.galrevik.filemanager.dark.R.id.fragment_gallery, mGalleryFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Animates the gallery back onto the thumbnail of the picture it currently shows. When the id
     * is -1, the adapter has no position for it, or the thumbnail never appears, it shrinks onto
     * the whole list instead.
     */
    public void startZoomOut() {
        long picId = mGalleryFragment.getCurrentOrigId();
        if (-1 == picId) {
            mGalleryFragment.zoomOut(mListView);
        } else {
            final int[] section = mAdapter.getPosition(picId);
            if (null == section) {
                mGalleryFragment.zoomOut(mListView);
            } else {
                // Elements 0, 1 and 3 of the adapter's position array identify the cell; elements
                // 2 and 4 give the list row to scroll to. For example, 3 and 2 give selection 4.
                View targetView = mListView.findItemViewByTag(
                        section[0], section[1], section[3]);
                if (null == targetView) {
                    // Created on the calling thread, normally the UI thread, so the posted zoomOut
                    // calls run there and not on the polling thread.
                    final Handler handler = new Handler();
                    mListView.setSelection(section[2] + section[4] - 1);

                    // poll briefly until the scrolled-to item view exists
                    Thread run = new Thread() {
                        @Override
                        public void run() {
                            // The view is looked up at most seven times (i from 0 to 6) with 5 ms
                            // sleeps between lookups, about 30 ms in total, before the list is
                            // used as the fallback target.
                            for (int i = 0; ; i++) {
                                final View view = mListView.findItemViewByTag(
                                        section[0], section[1], section[3]);
                                if (null != view) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGalleryFragment.zoomOut(view);
                                        }
                                    });
                                    break;
                                }

                                if (i > 5) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGalleryFragment.zoomOut(mListView);
                                        }
                                    });
                                    break;
                                }

                                try {
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    run.start();
                } else {
                    mGalleryFragment.zoomOut(targetView);
                }
            }
        }
    }

    /**
     * Makes sure the gallery exists, then passes it the adapter's full picture list so it can page
     * beyond the clicked picture.
     */
    private void startZoomIn(View clickPic, String path, int type, long folderId) {
        startImageGallery();

        if (mGalleryFragment != null) {
            mGalleryFragment.zoomIn(mAdapter.getPicList(), clickPic, path, type, folderId);
        }
    }


    /**
     * Flags are distinct bits. getData receives a start index, a maximum count and a refresh flag,
     * and getFolderId defaults to -1 for loaders that are not tied to a folder.
     */
    public static abstract class IDataLoader {
        public static final int TYPE_ALL = 0x01;
        public static final int TYPE_PIC_FROM_FOLDER = 0x02;
        public static final int TYPE_PIC_FROM_SCREENSHOT = 0x04;

        public abstract Map<String, List<Pic>> getData(int index, int maxCount, boolean refresh);

        public abstract int getDataType();

        public long getFolderId() {
            return -1;
        }
    }

    public void setDataLoader(IDataLoader loader) {
        dataLoader = loader;
    }

    public void setImageLoader(ImageResizer imageLoader) {
        mImageResizer = imageLoader;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image browser reloads only when the returned intent carries file_changed=true. The
        // hidden list reloads on RESULT_OK. Other codes go to the superclass.
        if (TRequestCode.IMAGE_BROWSER == requestCode && data != null){
            boolean isRefresh = data.getBooleanExtra("file_changed", false);
            if (isRefresh) {
                markFileChange();
                setDataChanged(true);
            }

        }else if (TRequestCode.HIDE_LIST == requestCode){
            if(resultCode == Activity.RESULT_OK){
                markFileChange();
                setDataChanged(true);
                Log.d(TAG,"hide is changed");
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void initListView() {
        mListView = (PinnedHeaderListView) mContentView.findViewById(com.galrevik.filemanager.dark.R.id.listview_pic);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter is built here with the current mImageResizer, so a loader set later is not
        // picked up by the list.
        mAdapter = new PicListViewAdapter(getBaseContext(), mImageResizer);
        mAdapter.setSelectable(mOperable);

        mAdapter.setPicClickListener(new PicListViewAdapter.OnPicSelectListener() {
            @Override
            public void onSelect(Pic pic) {

                // Before KitKat, selecting in pick mode returns that single picture at once,
                // because onPickMultipleFinish does nothing there.
                if(mIsPickMode && !Utils.hasKitKat()) {
                    onPickSinge(pic);
                }else {
                    updateBarState(mAdapter.getSelectedNum(), mAdapter.getPicNum());
                }
            }

            @Override
            public void onOpen(Pic pic, View view) {
                // In pick mode, opening a picture returns it to the caller instead of showing the
                // gallery.
                if(mIsPickMode) {
                    onPickSinge(pic);
                    return;
                }
                int type = dataLoader.getDataType();
                long folderId = dataLoader.getFolderId();
                startZoomIn(view, pic.getPath(), type, folderId);
            }});

        mBarLayout = (DocumentBottomBar) mContentView.findViewById(com.galrevik.filemanager.dark.R.id.bottom_tool_bar);
        mBarLayout.setParams(mOnBottomBarListener, new FileOperator(getActivity()), CopyPathHelper.FileType.PIC);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Overwrites the activity result each time; repeated calls leave the same RESULT_OK intent.
     */
    private void markFileChange(){
        Intent it = new Intent();
        it.putExtra("file_changed", true);
        getActivity().setResult(Activity.RESULT_OK, it);
    }

    public void updateBarState(int selectedNum, int totalNum) {
        if(mOnFragmentChangeListener != null) {
            mOnFragmentChangeListener.setTopBarSelectedNum(selectedNum);
            mOnFragmentChangeListener.updateActionBarNum(totalNum);
            mOnFragmentChangeListener.onSelectAll(isAllSelected());
        }
        // In pick mode the bottom bar is not updated; only the change listener gets the counts.
        if(!mIsPickMode) {
            mBarLayout.setSelectNum(selectedNum, totalNum);
        }

    }

    private void onSelectAll(boolean selectAll) {
        // The list and the counts are refreshed only when the adapter reports that the selection
        // actually changed.
        if(mAdapter.setSelectAll(selectAll)) {
            mAdapter.notifyDataSetChanged();
            updateBarState(mAdapter.getSelectedNum(), mAdapter.getPicNum());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared again on resume so the loader resumes work that onPause told it to abandon.
        mImageResizer.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageResizer.setExitTasksEarly(true);
        mImageResizer.flushCache();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Sets the loader's stop flag; only the resume call inside asyncLoadData clears it, so a
        // stopped loader stays idle until the next load request.
        pageLoader.stop();
        showDaisyBar(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is cleared and dropped before the list is detached from it.
        mAdapter.clear();
        mAdapter = null;
        mListView.setAdapter(null);
        mGalleryFragment = null;
    }

    public void setOnFragmentChangeListener(OnFragmentChangeListener l) {
        mOnFragmentChangeListener = l;
    }

    /**
     * Loads pictures in one AsyncTask at a time. mLastIndex is the start index passed to getData:
     * it is reset to 0 by resume, set from setPics by the first batch, and advanced by addPics for
     * later batches.
     */
    class PageDataLoader {
        /**
         * Passed unchanged to getData as the maximum count.
         */
        private static final int LOAD_MAX_COUNT = -1;
        private int mLastIndex = 0;
        private boolean isStop = false;
        private boolean isLoading = false;

        public void load(final boolean noUseCache) {
            // A request made while a load is running is ignored, not queued.
            if (isLoading) {
                return;
            }

            isLoading = true;

            new AsyncTask<Void, Void, Map<String, List<Pic>>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // onPreExecute shows the progress indicator on the UI thread before any work
                    // starts; onPostExecute hides it again.
                    showDaisyBar(true);
                }

                @Override
                protected Map<String, List<Pic>> doInBackground(Void... params) {
                    if (isStop) {
                        isLoading = false;
                        return null;
                    }

                    Map<String, List<Pic>> map = dataLoader.getData(mLastIndex, LOAD_MAX_COUNT, noUseCache);
                    // An empty map becomes null, so onPostExecute has a single no-data case.
                    if (map == null || map.size() == 0) {
                        map = null;
                    }
                    return map;
                }

                @Override
                protected void onPostExecute(Map<String, List<Pic>> result) {
                    // Checked again after the background work, because stop may be called while
                    // getData runs.
                    if (isStop) {
                        isLoading = false;
                        return;
                    }

                    if (!canHandleEvent()) {
                        return;
                    }

                    if (null != result) {
                        // asyncLoadData resets mLastIndex to 0 before each load, so its loads
                        // always replace the list through setPics. The addPics branch runs only
                        // when a load starts with a non-zero index.
                        if (0 == mLastIndex) {
                            mLastIndex = mAdapter.setPics(result);
                        } else {
                            mLastIndex += mAdapter.addPics(result);
                        }
                    } else if (null == result && 0 == mLastIndex) {
                        mAdapter.clear();
                    }

                    if(mOnFragmentChangeListener != null) {
                        mOnFragmentChangeListener.updateActionBarNum(mAdapter.getPicNum());
                    }
                    mAdapter.notifyDataSetChanged();
                    showDaisyBar(false);

                    ViewHub.setEmptyView(getBaseContext(), mListView,
                            com.galrevik.filemanager.dark.R.string.empty_tip_pic);

                    isLoading = false;

                    Log.d(TAG, "load finish");
                }
            }.execute();
        }

        public void stop() {
            isStop = true;
        }

        public void resume() {
            mLastIndex = 0;
            isStop = false;
        }

        public boolean isLoading() {
            return isLoading;
        }

    }

    /**
     * Receives results of bottom-bar file operations and reloads or deselects to match.
     */
    DocumentBottomBar.OnOperatorListener mOnBottomBarListener = new DocumentBottomBar.OnOperatorListener() {
        @Override
        public List<BaseFile> getSelectedFile() {
            return mAdapter.getSelectedFiles();
        }

        @Override
        public void onDeleteFile(TFile f, boolean suc) {

        }

        @Override
        public void onSelectAll() {
            if (!canHandleEvent()) {
                return;
            }

            // Toggles the selection: with 3 of 5 selected everything is selected; with 5 of 5
            // everything is cleared. With 0 of 0 the counts are equal, so it clears.
            int selectedNum = mAdapter.getSelectedNum();
            int totalNum = mAdapter.getPicNum();
            PicThumbFragment.this.onSelectAll(!(selectedNum == totalNum));
        }

        @Override
        public void onMoveFinish(int movedNum) {
            if (!canHandleEvent() || movedNum <= 0) {
                return;
            }

            // After a successful move the list reloads without the cache and the activity result
            // is marked changed.
            asyncLoadData(false);

            markFileChange();
        }

        @Override
        public void onDeleteFinish(final int deleteNum) {
            if (!canHandleEvent()) {
                return;
            }

            // Each visible row is treated as a group of picture cells. Each cell whose checkbox is
            // visible shrinks toward its center over 200 ms, and the selected pictures are removed
            // when the animation ends.
            boolean isAnimator = false;
            for (int i = 0; i < mListView.getChildCount(); i++) {
                ViewGroup layout = (ViewGroup) mListView.getChildAt(i);
                for (int j = 0; j < layout.getChildCount(); j++) {
                    View picView = layout.getChildAt(j);
                    final View checkBox = picView.findViewById(R.id.checkbox);
                    if (null != checkBox) {
                        Log.v(TAG, "checkBox:" + checkBox + " checkBox:" + checkBox.getVisibility());
                        if (checkBox.getVisibility() == View.VISIBLE) {
                            isAnimator = true;

                            Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setDuration(200);
                            // Every animated cell carries its own listener, so the removal,
                            // refresh and bar update run at the end of each animation.
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (deleteNum > 0) {
                                        Log.v(TAG, "onAnimationEnd");
                                        mAdapter.deleteSelectedFiles();
                                        mAdapter.notifyDataSetChanged();
                                        updateBarState(0, mAdapter.getPicNum());
                                        markFileChange();
                                    }
                                }
                            });

                            View parent = (View) checkBox.getParent();
                            parent.startAnimation(animation);
                        }
                    }
                }
            }

            // If no checked cell is on screen, nothing animates and the selected pictures are
            // removed at once.
            if (!isAnimator && deleteNum > 0) {
                mAdapter.deleteSelectedFiles();
                mAdapter.notifyDataSetChanged();
                updateBarState(0, mAdapter.getPicNum());

                markFileChange();
            }
        }

        @Override
        public void onCopyFinish(int copyedNum) {
            if (!canHandleEvent() || copyedNum <= 0) {
                return;
            }

            asyncLoadData(false);

            markFileChange();
        }

        @Override
        public void onCompressFinish(String targetPath) {
            // Compression creates a new file elsewhere, so only the selection is cleared and the
            // list is not reloaded.
            PicThumbFragment.this.onSelectAll(false);
        }

        @Override
        public void onRenameFinish(String newPath) {
            PicThumbFragment.this.onSelectAll(false);

            asyncLoadData(false);

            markFileChange();
        }
    };

    @Override
    public void onDoneClick() {
        int selected = mAdapter.getSelectedNum();
        // Clears the selection only when something is selected, so an empty selection causes no
        // refresh.
        if(selected > 0) {
            onSelectAll(false);
        }
    }

    @Override
    public void onSelectAllClick(boolean isSelectAll) {
        onSelectAll(isSelectAll);
    }

    @Override
    public void notifyDataRefresh(boolean useCache, boolean immediate) {
        // An immediate refresh reloads without the cache; otherwise the data is only marked
        // changed.
        if (immediate) {
            asyncLoadData(false);
        } else {
            setDataChanged(true);
        }
    }

    @Override
    protected boolean isDataEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public void asyncLoadData(boolean useCache) {
        // The selection is cleared before reloading, since the adapter contents are about to be
        // replaced. The useCache flag is inverted into the loader's no-cache flag.
        if (null == pageLoader) {
            pageLoader = new PageDataLoader();
        }
        if(!pageLoader.isLoading()){
            this.onSelectAll(false);

            pageLoader.resume();

            pageLoader.load(!useCache);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the gallery is showing, Back closes it with the zoom-out animation and is
        // consumed.
        if (mGalleryFragment != null && mGalleryFragment.isShow()) {
            startZoomOut();
            return true;
        }
        return false;
    }

    @Override
    public void animateOutEnd(View targetView) {
        // Hands the options menu back from the gallery, restores the action bar state saved in
        // animateInEnd, and reloads when the gallery reports changes.
        setMenuVisibility(true);
        mGalleryFragment.setMenuVisibility(false);

        ActionBarActivity actBar = (ActionBarActivity) getActivity();
        ActionBar actionBar = actBar.getSupportActionBar();
        actionBar.setNavigationMode(mActionBarNavMode);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                com.galrevik.filemanager.dark.R.color.bar_dark));
        actionBar.setDisplayOptions(mActionBarOptions);
        actionBar.show();

        if (mGalleryFragment.isRefresh()) {
            asyncLoadData(false);
        }
    }

    @Override
    public void animateInEnd(View targetView) {
        // Returns early if the fragment is detached, since the code below needs the activity's
        // resources and action bar.
        if (null == getActivity()) {
            return;
        }

        setMenuVisibility(false);
        mGalleryFragment.setMenuVisibility(true);
        mGalleryFragment.getView().setBackgroundColor(
                getActivity().getResources().getColor(com.galrevik.filemanager.dark.R.color.gallery_bg));

        ActionBarActivity actBar = (ActionBarActivity) getActivity();
        ActionBar actionBar = actBar.getSupportActionBar();
        // remember the bar state so animateOutEnd can restore it
        mActionBarNavMode = actionBar.getNavigationMode();
        mActionBarOptions = actionBar.getDisplayOptions();
        actionBar.setDisplayShowTitleEnabled(false);
        // List navigation is switched to standard mode while the gallery shows; animateOutEnd
        // restores the saved mode.
        if (mActionBarNavMode != ActionBar.NAVIGATION_MODE_STANDARD) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        actionBar.setBackgroundDrawable(getActivity().getResources().getDrawable(
                com.galrevik.filemanager.dark.R.color.image_browser_actionbar_bg));
        mGalleryFragment.switchSystemBarShowState();
    }

    private boolean isAllSelected() {
        int selectedNum = mAdapter.getSelectedNum();
        int totalNum = mAdapter.getPicNum();
        // True when the list is empty, because 0 equals 0.
        return (selectedNum == totalNum);
    }

    /**
     * Returns the selected pictures as the pick result and finishes the activity.
     * Does nothing before KitKat.
     */
    @SuppressLint("NewApi")
    public void onPickMultipleFinish(){
        if(!Utils.hasKitKat()){
            return;
        }
        // Pictures are returned as external MediaStore image URIs built from their ids; for
        // example, id 42 gives the images content URI with /42 appended.
        List<BaseFile> files = mAdapter.getSelectedFiles();
        if(files == null || files.isEmpty()){
            return;
        }

        Intent it = new Intent();
        // Several pictures go into one ClipData, started by the first URI and extended by the
        // rest; a single picture is set as the intent data.
        if(files.size()>1) {
            ClipData cd = null;
            for (BaseFile file : files) {
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getOrigId());
                Log.d(TAG,"pick: "+uri);
                if(cd == null) {
                    cd = new ClipData(
                            "tomi_image_pick",
                            new String[]{"image/*"},
                            new ClipData.Item(uri));
                }else{
                    cd.addItem(new ClipData.Item(uri));
                }
            }
            it.setClipData(cd);
        }else {
            BaseFile file = files.get(0);
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getOrigId());
            Log.d(TAG,"pick: "+uri);
            it.setData(uri);
        }

        getActivity().setResult(Activity.RESULT_OK, it);
        getActivity().finish();
    }

    /**
     * Returns one picture as the intent data with no action and finishes the hosting activity.
     */
    private void onPickSinge(Pic pic){
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pic.getOrigId());
        Log.d(TAG,"pick: "+uri);
        Intent it = new Intent(null, uri);

        getActivity().setResult(Activity.RESULT_OK, it);
        getActivity().finish();
    }
}
