/*
 * Shows one picture from a view intent in the image browser fragment, together with the other
 * pictures of its folder to page through. onCreate installs the fragment with commitNow and
 * remembers the path. onStart then loads the folder's pictures, zooms in on the path once and
 * clears mPath, so later starts do not reopen it.
 */
package com.galrevik.filemanager.ui.pic;

import android.os.Bundle;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.imagebrower.ImageBrowserFragment;
import com.galrevik.filemanager.imagebrower.ImageDataLoader;
import com.galrevik.filemanager.imageloader.ImageLoaderFactory;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * Opens a picture (TomiIntent.ACTION_VIEW from the folder screen) in the image browser, among the
 * pictures of its folder.
 */
public class ImageBrowserActivity extends BaseActivity {
    private static final float BROWSER_SCALE = 1f;
    private ImageBrowserFragment mBrowser;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base_activity);
        // The data URI's path is used below as a plain file path.
        mPath = getIntent().getData().getPath();
        mBrowser = new ImageBrowserFragment();
        mBrowser.setImageLoader(ImageLoaderFactory.getInstance().getPictureImageBrowserLoader(this, mPath,
                R.drawable.empty_photo, BROWSER_SCALE));
        // commitNow attaches the fragment synchronously, so it is in place before onStart runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mBrowser).commitNow();
    }

    /** The browser's views exist once the activity has started; it opens at the picture then. */
    @Override
    protected void onStart() {
        super.onStart();
        if (mPath != null) {
            // Every picture in the picture's parent directory is loaded, on the main thread, so
            // the browser can page away from the one opened.
            List<Pic> pictures = ImageDataLoader.getPics(this, ImageDataLoader.TYPE_PIC_FROM_FILESYSTEM, -1,
                    new File(mPath).getParent());
            mBrowser.zoomIn(pictures, null, mPath, ImageDataLoader.TYPE_PIC_FROM_FILESYSTEM, -1);
            // Cleared so that returning to this activity does not reload and reset the browser.
            mPath = null;
        }
    }
}
