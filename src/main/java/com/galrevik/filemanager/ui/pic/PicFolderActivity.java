/*
 * Hosts PicFolderFragment and decides, from the launching intent's action, whether it runs in pick
 * mode; the flag reaches the fragment as the "picture_pick_mode" argument. The fragment loads
 * folders through the DataLoader given here, which queries PictureFolders. In pick mode, a
 * successful result that carries images is forwarded to the caller and this screen closes.
 */
package com.galrevik.filemanager.ui.pic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.picture.PictureFolders;
import com.galrevik.filemanager.imageloader.ImageLoaderFactory;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.List;

/**
 * The picture folders (PicFolderFragment). A GET_CONTENT or PICK request for images opens it in
 * pick mode, and the picked images are handed back to the caller.
 */
public class PicFolderActivity extends BaseActivity implements OnFragmentChangeListener {
    private boolean mIsPickMode;
    private PicFolderFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base_activity);
        setTitle(R.string.home_item_pictures);
        String action = getIntent().getAction();
        // Both GET_CONTENT and PICK count as pick mode; any other action, or none, browses
        // normally.
        mIsPickMode = Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
        mFragment = new PicFolderFragment();
        Bundle args = new Bundle();
        args.putBoolean("picture_pick_mode", mIsPickMode);
        mFragment.setArguments(args);
        mFragment.setDataLoader(new PicFolderFragment.DataLoader() {
            @Override
            public List<PictureFolders.FolderData> getData() {
                // Uses the application context, so the loader holds no reference to this activity;
                // a new PictureFolders is built for each load.
                return new PictureFolders(getApplicationContext()).queryFolders();
            }
        });
        mFragment.setImageLoader(ImageLoaderFactory.getInstance().getPictureThumbsLoader(this, ImageLoaderFactory.PICTURE_THUMBS));
        mFragment.setOnFragmentChangeListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item is matched by its title text rather than by a menu id.
        if (getString(R.string.refresh).equals(item.getTitle())) {
            mFragment.notifyDataRefresh(false, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A pick made in a folder goes back to the app that asked. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when it carries a single URI or a clip of several items; a
        // cancel or an empty result leaves this screen open. The request code is not checked.
        if (mIsPickMode && resultCode == Activity.RESULT_OK && data != null
                && (data.getData() != null || data.getClipData() != null)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Selection callbacks from the folder fragment are ignored here.
     */
    @Override
    public void onSelectAll(boolean hasSelect) {
    }

    @Override
    public void updateActionBarNum(int item) {
    }

    @Override
    public void setTopBarSelectedNum(int sum) {
    }
}
