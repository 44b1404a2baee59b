/*
 * All instances share one static memory cache and one two-thread pool. So a bitmap decoded by one
 * loader is found by any other that uses the same key, and closeCache empties the cache for all of
 * them. loadImage keys data by its string form, tags the view with that key, and hands the decode
 * to the pool. The worker caches the bitmap and posts it to the main thread, where it is set only
 * if the view still waits for that key. Decoding samples by powers of two down to the loader's
 * width and height.
 */
package com.galrevik.filemanager.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.galrevik.filemanager.entities.BaseFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the UI thread, decoded down to the requested size and kept in
 * a memory cache. Subclasses say how a data object becomes a bitmap (processBitmap).
 */
public class ImageResizer {
    private static final String TAG = ImageResizer.class.getSimpleName();
    private static final int FADE_IN_TIME = 200;
    /**
     * The budget is in bytes, one eighth of the heap limit (32 MB of a 256 MB heap). sizeOf counts
     * each bitmap's bytes, so eviction follows memory use, not the number of entries.
     */
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * At most two decodes run at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    protected int mImageWidth;
    protected int mImageHeight;
    private Resources mResources;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;
    /**
     * Pool threads read this and the UI sets it, hence volatile.
     */
    private volatile boolean mExitTasksEarly = false;
    /**
     * Results are handed to the views on the main thread, the only thread allowed to touch them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mResources = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * While set, loads not yet started are dropped (the screen is paused or leaving).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
    }

    public void closeCache() {
        sMemoryCache.evictAll();
    }

    /**
     * Shows the cached bitmap at once, else the loading image until the bitmap is decoded. The
     * view's tag keeps the data it waits for, so a recycled view takes only its latest image, and
     * an image set on the view meanwhile is kept.
     */
    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null) {
            return;
        }
        // Two data objects with the same string form share one cache entry.
        final String key = String.valueOf(data);
        Bitmap cached = sMemoryCache.get(key);
        // The tag is set before the cache check. So even a cache hit cancels a load still pending
        // for the view's earlier data.
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // A new drawable is made on each call; the posted result checks against this exact object.
        final Drawable placeholder = new BitmapDrawable(mResources, mLoadingBitmap);
        imageView.setImageDrawable(placeholder);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the decode if the view was rebound to other data before the task ran, or
                // while loads are being dropped.
                if (mExitTasksEarly || !key.equals(imageView.getTag())) {
                    return;
                }
                final Bitmap bitmap = processBitmap(data);
                // A failed decode leaves the loading image in place and caches nothing, so the
                // next load tries again.
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached even if the view has moved on, so the next request for this
                // key is a hit.
                sMemoryCache.put(key, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Not over an image that the view was given since.
                        if (key.equals(imageView.getTag()) && imageView.getDrawable() == placeholder) {
                            setImageBitmap(imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            // Fades from transparent into the bitmap over 200 ms.
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap)});
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes a path (or a BaseFile's path) down to about the loader's size.
     */
    protected Bitmap processBitmap(Object data) {
        // Any other data is taken as a path, by its string form.
        String path = data instanceof BaseFile ? ((BaseFile) data).getPath() : String.valueOf(data);
        // A maxPixels of 0 means no pixel cap; only the loader's width and height limit the
        // sampling.
        return decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight, 0);
    }

    /**
     * The file decoded with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight, and under maxPixels when that is above 0. Null when it is no image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the bounds unset, so it is refused before the real
        // decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while one more halving still covers both target sides. For 4000 x
        // 3000 with a 1000 x 1000 target it stops at 2 (2000 x 1500), because 4 would leave only
        // 750 rows.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // Then keeps doubling until the image fits under the cap. With a cap of 1,000,000, 2000 x
        // 1500 = 3,000,000 is too many, and a sample of 4 gives 1000 x 750 = 750,000. The long
        // cast keeps the product from overflowing int.
        while (maxPixels > 0 && (long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
