/*
 * Builds thumbnail and browser loaders whose sizes come from the activity's display metrics, and
 * decodes a single file on demand through ImageResizer's static decoder.
 */
package com.galrevik.filemanager.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

/**
 * Makes the app's image loaders and decodes single images.
 */
public class ImageLoader {
    private static final int THUMB_SIZE_DP = 100;

    /**
     * Thumbnails of pictures and videos, about 100dp square.
     */
    public static ImageResizer getPictureThumbsLoader(FragmentActivity activity, String cacheDir) {
        // Converts dp to pixels: on a screen of density 3, 100 x 3 = 300 px per side.
        int size = (int) (THUMB_SIZE_DP * activity.getResources().getDisplayMetrics().density);
        return new PhotoImageLoader(activity, size);
    }

    /**
     * Whole pictures (decoded from their files) for the browser, about maxRadian times the screen's size.
     */
    public static ImageResizer getPictureImageBrowserLoader(FragmentActivity activity, String cacheDir, float maxRadian) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // A 1080 x 1920 screen with maxRadian 1.5 gives a 1620 x 2880 target; the casts truncate
        // any fraction.
        return new ImageResizer(activity, (int) (dm.widthPixels * maxRadian), (int) (dm.heightPixels * maxRadian));
    }

    /**
     * The image at path, decoded for a w x h target with at most maxPixels pixels; null on failure.
     */
    public static Bitmap load(Context context, String path, int w, int h, int maxPixels) {
        return ImageResizer.decodeSampledBitmapFromFile(path, w, h, maxPixels);
    }
}
