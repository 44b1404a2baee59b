/*
 * Shows the picture folders supplied by a DataLoader as a list, leaving out folders hidden under
 * category 4 in HideFileManager and giving each row its cover picture. asyncLoadData builds the
 * rows on a background task, and onPostExecute puts them into the adapter and reports the count
 * through updateActionBar. Tapping a row opens PicThumbActivity with request code 2. Long-pressing
 * rows selects them and drives a support action mode whose only action hides the selected folders.
 * Results from the thumbnail and hide-list screens only mark the data stale. setDataLoader and
 * setImageLoader must be called before the view lifecycle runs, since the load and onResume use
 * them.
 */
package com.galrevik.filemanager.ui.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galrevik.filemanager.adapter.ListViewCustomAdapter;
import com.galrevik.filemanager.common.TRequestCode;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.picture.PictureFolders;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.listviewitem.ListViewCustomItem;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.ui.IFragmentDataRefresh;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.hiden.TCommonHidenActivity;
import com.galrevik.filemanager.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹列表fragment
 *
 */
public class PicFolderFragment extends TBaseFragment implements IFragmentDataRefresh {

    private static final String TAG = PicFolderFragment.class.getSimpleName();
    /**
     * Called on the background thread inside asyncLoadData; a null result gives an empty list
     * rather than an error.
     */
    public interface DataLoader {
        List<PictureFolders.FolderData> getData();
    }
    private Context mContext;
    private ListViewCustomAdapter mAdapter;
    private View mContentView;
    private ListView mListView;
    private DataLoader dataLoader;
    private ImageResizer mImageResizer;
    private OnFragmentChangeListener mOnFragmentChangeListener;
    /**
     * Non-null only while the selection action mode is shown; setTopBarSelectedNum creates it and
     * onDestroyActionMode resets it to null.
     */
    private ActionMode mMode;
    /**
     * Read from the "picture_pick_mode" argument; in pick mode the hide-list menu item is left out
     * and the flag is passed on to the thumbnail screen.
     */
    private boolean mIsPickMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsPickMode = bundle.getBoolean("picture_pick_mode", false);
        }
        mContentView = inflater.inflate(R.layout.pic_folder_frg, container, false);
        // Used by the list items for inflating rows and by the title comparisons in the menu
        // handlers.
        mContext = getActivity().getBaseContext();
        initCache();
        initListView();
        setHasOptionsMenu(true);

        return mContentView;
    }

    /**
     * startSupportActionMode needs an ActionBarActivity host, so any other host fails here with a
     * RuntimeException.
     */
    private ActionBarActivity getActionBarActivity() {
        Activity at = getActivity();
        if (!(at instanceof ActionBarActivity)) {
            throw new RuntimeException("not actionbar activity");
        }

        return (ActionBarActivity) at;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mIsPickMode) {
            ViewHub.addOverflowItems(menu, R.string.refresh, R.string.menu_hide_list);
        } else {
            ViewHub.addOverflowItems(menu, R.string.refresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Overflow items are matched by their localized title text, because they are added by
        // string resource through ViewHub.addOverflowItems.
        if (item.getTitle().equals(StringUtils.getStr(mContext, R.string.menu_hide_list))) {
            Intent intent = new Intent(getActivity(), TCommonHidenActivity.class);
            // Type 4 is the same category value used with HideFileManager in asyncLoadData and
            // hideSelectedFolders. The request code is handled in onActivityResult.
            intent.putExtra("type", 4);
            startActivityForResult(intent, TRequestCode.HIDE_LIST);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cases only mark the data stale and do not reload at once. Code 2 is the thumbnail
        // screen and reloads only when it reports "file_changed". The hide list reloads on
        // RESULT_OK.
        switch (requestCode) {
            case 2:
                if (checkNeedReloadData(data)) {
                    Log.d(TAG, "reload data");
                    setDataChanged(true);
                }
                break;
            case TRequestCode.HIDE_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    setDataChanged(true);
                    Log.d(TAG, "hide is changed");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initCache() {
        // 暂时没有缓存
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image work is allowed again once visible; onPause sets the opposite and flushes the
        // resizer's cache.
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
        // Hidden on stop, because onPostExecute only hides the bar when canHandleEvent passes.
        showProgressBar(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // mAdapter is null after this, so no method that uses the adapter may run after onDestroy.
        mAdapter.clear();
        mAdapter = null;
        mListView.setAdapter(null);
        super.onDestroy();

    }

    private boolean checkNeedReloadData(Intent data) {
        // A null result intent, as when the child screen returns no data, counts as no change.
        return data != null && data.getBooleanExtra("file_changed", false);
    }

    public void setDataLoader(DataLoader loader) {
        dataLoader = loader;
    }

    /**
     * 图片下载器
     *
     */
    public void setImageLoader(ImageResizer loader) {
        mImageResizer = loader;
    }

    @Override
    protected boolean isDataEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    protected void asyncLoadData(boolean isUseCache) {
        // Created on the calling thread and used in the background task to look up each folder's
        // cover picture.
        final PictureFolders dao = new PictureFolders(mContext);
        new TAsyncTask<Void, Void, List<ListViewCustomItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressBar(true);
            }

            @Override
            protected List<ListViewCustomItem> doInBackground(Void... params) {
                List<ListViewCustomItem> itemList = null;
                // Cancellation is checked before loading, after loading and once per folder; a
                // null result means cancelled and makes onPostExecute clear the adapter.
                if (isCancelled()) {
                    return null;
                }

                itemList = new ArrayList<ListViewCustomItem>();

                List<PictureFolders.FolderData> data = null;
                data = dataLoader.getData();
                if (data == null) {
                    // An empty list instead of null, so the adapter is given empty data and the
                    // empty view is shown.
                    return itemList;
                }

                if (isCancelled()) {
                    return null;
                }

                HideFileManager hideMgr = new HideFileManager();
                for (PictureFolders.FolderData folder : data) {
                    if (isCancelled()) {
                        return null;
                    }
                    // Each folder is checked on its own against the hidden entries for category 4,
                    // the same category hideSelectedFolders writes to.
                    if (hideMgr.isHide(mContext, folder.mFolderPath, 4)) {
                        continue;
                    }
                    Pic pic = dao.getFolderCoverPic(folder.mId);
                    PicFolderListViewItem item = new MyPicFolderListViewItem(mContext, folder, pic);
                    itemList.add(item);
                }

                return itemList;
            }

            @Override
            protected void onPostExecute(List<ListViewCustomItem> result) {
                super.onPostExecute(result);
                // Drops the result when the fragment can no longer handle events, so the adapter
                // and views are left untouched.
                if (!canHandleEvent()) {
                    return;
                }

                if (result == null) {
                    mAdapter.clear();
                } else {
                    mAdapter.setData(result);
                }
                updateActionBar();

                mAdapter.notifyDataSetChanged();
                showProgressBar(false);
                // The empty tip is set after the data, so it matches the final list.
                ViewHub.setEmptyView(mContext, mListView, R.string.empty_tip_pic_folder);
            }

        }.execute();

    }

    /**
     * Non-static, so each row uses the fragment's mImageResizer, read when the row is constructed,
     * plus mIsPickMode and mAdapter.
     */
    class MyPicFolderListViewItem extends PicFolderListViewItem {
        public MyPicFolderListViewItem(Context context, PictureFolders.FolderData folder, Pic pic) {
            super(context, folder, mImageResizer, pic);
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(mContext, PicThumbActivity.class);
            intent.putExtra("KEY_PIC_DOCUMENT_DATA", mFolder);
            if (mIsPickMode) {
                intent.putExtra("picture_pick_mode", true);
            }
            // Request code 2 is the case that onActivityResult checks for "file_changed".
            startActivityForResult(intent, 2);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            super.onClick(view);
        }

        @Override
        public void onLongClick(View view) {
            // Long-press toggles this row's selection, then resyncs the action mode with the new
            // selected count.
            setSelected(view, !isSelected());
            setTopBarSelectedNum(mAdapter.getSelectedNum());
            super.onLongClick(view);
        }

        @Override
        public void onSelected(View view) {
            setSelected(view, !isSelected());
            setTopBarSelectedNum(mAdapter.getSelectedNum());
            super.onSelected(view);

        }

    }

    private void initListView() {
        mListView = (ListView) mContentView.findViewById(R.id.listview_pic);
        mAdapter = new ListViewCustomAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * A count of zero finishes the mode, and onDestroyActionMode then clears every selection. Any
     * other count starts the mode once and updates its title, so 3 selected rows format
     * R.string.actionbar_selected_num with 3.
     */
    private void setTopBarSelectedNum(int num) {
        if (num == 0) {
            if (mMode != null) {
                mMode.finish();
            }
        } else {
            if (mMode == null) {
                ActionModeCallBack mode = new ActionModeCallBack();
                mMode = getActionBarActivity().startSupportActionMode(mode);
            }
            String title = String.format(getString(R.string.actionbar_selected_num), num);
            mMode.setTitle(title);
        }
    }

    private class ActionModeCallBack implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether by back, by reaching zero selected, or after
            // hiding, so no row stays selected without the mode.
            mAdapter.setSelectAll(false);
            mAdapter.notifyDataSetChanged();
            mMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(R.string.bt_hide);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            String title = item.getTitle().toString();
            boolean isMatch = false;
            if (title != null) {
                // The action is matched by its title, the same string onCreateActionMode added.
                if (title.equals(StringUtils.getStr(mContext, R.string.bt_hide))) {
                    hideSelectedFolders();
                    isMatch = true;
                    mode.finish();
                }
            }

            return isMatch;
        }

    }

    /**
     * 隐藏选中的照片文件夹
     */
    private void hideSelectedFolders() {
        // The cast holds because asyncLoadData only adds PicFolderListViewItem rows.
        List<ListViewCustomItem> folders = mAdapter.getSelectedItems();
        List<String> paths = new ArrayList<String>();
        for (ListViewCustomItem f : folders) {
            PicFolderListViewItem data = (PicFolderListViewItem) f;
            PictureFolders.FolderData folder = data.getData();
            paths.add(folder.mFolderPath);
        }
        // The paths are stored as hidden before the rows are removed, so a later reload filters
        // out the same folders.
        HideFileManager.addHideFileListByPath(mContext, paths, 4);
        mAdapter.deleteSelectedItems();
        mAdapter.notifyDataSetChanged();
        updateActionBar();
    }

    private void showProgressBar(boolean flag) {
        // The bar is looked up on each call, so it needs mContentView to be inflated.
        ProgressBar bar = (ProgressBar) mContentView.findViewById(R.id.progress_bar);
        bar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        mOnFragmentChangeListener = listener;
    }

    @Override
    public void notifyDataRefresh(boolean fromCache, boolean refreshImmeidately) {
        // Either reloads now or only marks the data stale for a later load.
        if (refreshImmeidately) {
            asyncLoadData(fromCache);
        } else {
            setDataChanged(true);
        }
    }

    /**
     * Reports the current row count, after a load and after hiding, when a listener is set.
     */
    protected void updateActionBar() {
        if (mOnFragmentChangeListener != null) {
            mOnFragmentChangeListener.updateActionBarNum(mAdapter.getCount());
        }
    }
}
