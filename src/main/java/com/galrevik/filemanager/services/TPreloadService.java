/*
 * Started service that, for each start request, builds a PreloadCache from the base context and
 * runs its start() on the IntentService worker thread, one request at a time; start(activity)
 * sends that request.
 */
package com.galrevik.filemanager.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galrevik.filemanager.cache.PreloadCache;

public class TPreloadService extends IntentService {
    private static final String TAG = "TPreloadService";

    public TPreloadService() {
        super("preload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "preload service start");
        new PreloadCache(getBaseContext()).start();
    }

    public static void start(Activity activity) {
        Intent it = new Intent(activity, TPreloadService.class);
        activity.startService(it);
    }
}
