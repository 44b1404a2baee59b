/*
 * Hosts PicThumbFragment for one picture folder read from the intent and loads that folder's
 * pictures grouped by day through PicModel. The fragment reports selection counts through
 * OnFragmentChangeListener. setTopBarSelectedNum starts an action mode on the first selection,
 * retitles it on each change and finishes it when the count reaches zero. The mode's callback
 * routes select-all, done and open back into the fragment, and its done path clears mMode and
 * mModeCallback so the next selection builds a fresh mode.
 */
package com.galrevik.filemanager.ui.pic;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.picture.PictureFolders;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imageloader.ImageLoaderFactory;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.model.PicModel;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * The pictures of the folder in KEY_PIC_DOCUMENT_DATA by day (PicThumbFragment), with the image
 * browser over them in fragment_gallery. A selection shows in the action bar; in pick mode its
 * Open returns the picked images.
 */
public class PicThumbActivity extends BaseActivity implements OnFragmentChangeListener {
    private PicThumbFragment mFragment;
    /**
     * Read once from the intent; its id drives every data query and its name the title.
     */
    private PictureFolders.FolderData mFolder;
    private ActionMode mMode;
    private TPicSelectActionModeCallBack mModeCallback;
    private boolean mIsPickMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_thumb);
        mFolder = (PictureFolders.FolderData) getIntent().getSerializableExtra("KEY_PIC_DOCUMENT_DATA");
        mIsPickMode = getIntent().getBooleanExtra("picture_pick_mode", false);
        setTitle(mFolder.mFolderName);
        mFragment = new PicThumbFragment();
        // The fragment gets all the intent extras, including the folder and the pick flag.
        mFragment.setArguments(getIntent().getExtras());
        mFragment.setImageLoader(ImageLoaderFactory.getInstance().getPictureThumbsLoader(this, ImageLoaderFactory.PICTURE_THUMBS));
        mFragment.setDataLoader(new PicThumbFragment.IDataLoader() {
            @Override
            public Map<String, List<Pic>> getData(int index, int maxCount, boolean refresh) {
                // A new PicModel is built on each call, using the folder's id with the requested
                // index and maxCount.
                return new PicModel(getApplicationContext()).getFloderPicByDay(mFolder.mId, index, maxCount, true);
            }

            @Override
            public int getDataType() {
                return TYPE_PIC_FROM_FOLDER;
            }

            @Override
            public long getFolderId() {
                return mFolder.mId;
            }
        });
        mFragment.setOnFragmentChangeListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getString(R.string.refresh).equals(item.getTitle())) {
            mFragment.notifyDataRefresh(false, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the activity finishes only if the fragment does
        // not consume it.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectAll(boolean hasSelect) {
        // With no action mode running there is nothing to update.
        if (mModeCallback != null) {
            mModeCallback.setSelectAll(hasSelect);
        }
    }

    @Override
    public void updateActionBarNum(int item) {
        // Appends the picture count to the folder name, e.g. "Camera" with 42 pictures becomes
        // "Camera (42)".
        setTitle(mFolder.mFolderName + " (" + item + ")");
    }

    @Override
    public void setTopBarSelectedNum(int sum) {
        // A zero count ends any running mode and never starts one.
        if (sum == 0) {
            if (mMode != null) {
                mMode.finish();
            }
            return;
        }
        if (mMode == null) {
            // The callback is built with the pick flag; its Open calls the fragment's
            // onPickMultipleFinish.
            mModeCallback = new TPicSelectActionModeCallBack(this, getMenuInflater(), mIsPickMode) {
                @Override
                protected void onSelectAll(boolean isSelected) {
                    mFragment.onSelectAllClick(isSelected);
                    super.onSelectAll(isSelected);
                }

                @Override
                protected void onDone() {
                    // Cleared first, so a later selection starts a new mode instead of retitling
                    // this ended one.
                    mMode = null;
                    mModeCallback = null;
                    mFragment.onDoneClick();
                    super.onDone();
                }

                @Override
                public void onOpen() {
                    mFragment.onPickMultipleFinish();
                }
            };
            mMode = startSupportActionMode(mModeCallback);
        }
        // Retitled on every count change, e.g. 3 selected fills the actionbar_selected_num format
        // with 3.
        mMode.setTitle(String.format(getString(R.string.actionbar_selected_num), sum));
    }
}
