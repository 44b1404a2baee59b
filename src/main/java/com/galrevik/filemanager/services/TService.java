/*
 * Keeps the app's caches in step with storage: while the service exists, any change under the
 * external media store URIs or a FILE_CHANGED broadcast clears every CacheManager cache, and
 * destroying the service clears them once more. Observers and the receiver registered in onCreate
 * must be unregistered in onDestroy, so the two lists have to stay paired.
 */
package com.galrevik.filemanager.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.cache.CacheManager;

public class TService extends Service {
    private static final String TAG = TService.class.getSimpleName();
    /**
     * Its Handler binds to the thread that creates the service, the main thread, so onChange runs
     * there.
     */
    private MediaObserver mediaObserver = new MediaObserver();
    private FileChangerListener fileChangeListener = new FileChangerListener();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service start");
        // The same observer watches both URIs with descendants included, so one media change may
        // clear the caches more than once.
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TBroadcast.FILE_CHANGED);
        registerReceiver(fileChangeListener, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "service stop");
        getContentResolver().unregisterContentObserver(mediaObserver);
        unregisterReceiver(fileChangeListener);
        CacheManager.getInstance().clearAllCache();
    }

    class MediaObserver extends ContentObserver {

        public MediaObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "media changed: " + selfChange);
            CacheManager.getInstance().clearAllCache();
        }
    }

    class FileChangerListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "file changed");
            CacheManager.getInstance().clearAllCache();
        }
    }
}
