/*
 * Hosts a VideoThumbFragment that shows the videos of one folder passed in the intent extras under
 * KEY_DOCUMENT_DATA. onCreate reads the folder, then builds and wires the fragment: it pulls pages
 * through a DataLoader that asks VideoModel for that folder, and reports counts through
 * OnFragmentChangeListener, which the activity turns into title updates and a selection action
 * mode. The action mode and its callback are created when the selected count first turns non-zero
 * and cleared when the mode is done. The image loader is shared with the fragment and its cache is
 * closed in onDestroy.
 */
package com.galrevik.filemanager.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.video.VideoFolders;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.imageloader.ImageLoaderFactory;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.infoc.TInfoc;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.model.VideoModel;
import com.galrevik.filemanager.ui.TSelectActionModeCallback;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class VideoThumbActivity extends BaseActivity {

    private static final String TAG = VideoThumbActivity.class.getSimpleName();

    public final static String KEY_DOCUMENT_DATA = "KEY_DOCUMENT_DATA";

    private VideoThumbFragment mFragment;

    private Context mContext;
    private VideoFolders.FolderData mFolder;
    private ImageResizer mImageResizer;

    private Bundle savedInstanceState;

    private ActionMode mMode;
    private TSelectActionModeCallback mModeCallback;

    private boolean mIsFilterHideFile = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so getVideoThumbFragment can tell a recreation, where the fragment already exists,
        // from a fresh start.
        this.savedInstanceState = savedInstanceState;

        setContentView(R.layout.fragment_base_activity);

        mContext = getBaseContext();

        // Image loader handed to the fragment; onDestroy closes its cache.
        mImageResizer = ImageLoaderFactory.getInstance().getPictureThumbsLoader(this, "pic_thumbs");

        // Throws NullPointerException if the intent has no extras; the folder is needed for the
        // title and for every data load.
        mFolder = (VideoFolders.FolderData) getIntent().getExtras().get(KEY_DOCUMENT_DATA);

        // The fragment is built before initParam runs, but its loader reads mIsFilterHideFile when
        // called, so any load made after onCreate returns sees the value from the intent.
        initFragment();

        initActionBar();
        initParam();
    }

    private void initActionBar() {
        // A folder named Movies with 12 items gives the title Movies(12).
        setTitle(mFolder.mFolderName + "(" + mFolder.mItemsCount + ")");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initParam() {
        if (getIntent() != null) {
            // Defaults to true when the extra is absent, so hidden files are filtered out unless
            // the caller asks otherwise.
            mIsFilterHideFile = getIntent().getBooleanExtra("filter_hiden", true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up-navigation behaves like back: finish with the same slide-out animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (item.getTitle().equals(StringUtils.getStr(mContext, R.string.refresh))) {
            mFragment.notifyDataRefresh(false, true);
            TInfoc.onEvent("video_manul_refresh");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 that carry file_changed=true reload the list and pass
        // the same intent back to this activity's caller; resultCode is not checked.
        if (requestCode == 1 && data != null) {
            boolean isFileChanged = data.getBooleanExtra("file_changed", false);
            if (isFileChanged) {
                mFragment.notifyDataRefresh(false, false);
                setResult(RESULT_OK, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        VideoThumbFragment fragment = getVideoThumbFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    private VideoThumbFragment getVideoThumbFragment() {
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // and its loader, listener and image loader are set again below, since a restored instance
        // does not keep them.
        if (savedInstanceState != null) {
            mFragment = (VideoThumbFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        } else {
            mFragment = new VideoThumbFragment();
            if (getIntent() != null)
                mFragment.setArguments(getIntent().getExtras());
        }

        mFragment.setDataLoader(new VideoThumbFragment.DataLoader() {

            @Override
            public Map<String, List<Video>> getData(int cursor, int limit, boolean noUseCache) {
                VideoModel model = new VideoModel(mContext);
                return model.getVideoList(mFolder, cursor, limit, mIsFilterHideFile);
            }
        });

        mFragment.setOnFragmentChangeListener(new OnFragmentChangeListener() {

            @Override
            public void updateActionBarNum(int num) {
                updateActionBarCount(num);
            }

            @Override
            public void setTopBarSelectedNum(int num) {
                VideoThumbActivity.this.setTopBarSelectedNum(num);
            }

            @Override
            public void onSelectAll(boolean selectAll) {
                if (mModeCallback != null)
                    mModeCallback.setSelectAll(selectAll);
            }
        });
        mFragment.setImageLoader(mImageResizer);
        return mFragment;
    }

    private void setTopBarSelectedNum(int num) {
        // A count of zero ends any open action mode; a non-zero count opens one if needed, then
        // shows the count as its title, e.g. 3 selected is formatted into actionbar_selected_num.
        if (num == 0) {
            if (mMode != null) {
                mMode.finish();
            }
        } else {
            if (mMode == null) {
                mModeCallback = new TSelectActionModeCallback(getBaseContext(), getMenuInflater()) {
                    @Override
                    protected void onSelectAll(boolean selectAll) {
                        mFragment.onSelectAllClick(selectAll);
                        super.onSelectAll(selectAll);
                    }
                    @Override
                    protected void onDone() {
                        // Clearing both fields before telling the fragment means the next non-zero
                        // count starts a new action mode instead of retitling the finished one.
                        mMode = null;
                        mModeCallback = null;
                        mFragment.onDoneClick();
                        super.onDone();
                    }
                };
                mMode = startSupportActionMode(mModeCallback);
            }
            String title = String.format(getString(R.string.actionbar_selected_num), num);
            mMode.setTitle(title);
        }
    }

    private void updateActionBarCount(int num) {
        // Unlike the initial title, this one puts a space before the count, e.g. Movies (12).
        setTitle(mFolder.mFolderName + " (" + num + ")");
    }

    @Override
    protected void onDestroy() {
        // Closes the thumbnail cache and drops the loader before the activity goes away.
        mImageResizer.closeCache();
        mImageResizer = null;
        super.onDestroy();
    }
}
