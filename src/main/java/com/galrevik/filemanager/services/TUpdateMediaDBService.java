/*
 * Hands a path array and a no_folders flag to MediaStoreUpdater.update on the IntentService worker
 * thread; start() packs them as extras.
 */
package com.galrevik.filemanager.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galrevik.filemanager.datacenter.MediaStoreUpdater;

public class TUpdateMediaDBService extends IntentService {
    private static final String TAG = "TUpdateMediaDBService";

    public TUpdateMediaDBService() {
        super("preload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "update Media db service start");
        String[] paths = intent.getStringArrayExtra("data");
		// These keys must match those written in start(); a missing flag reads as true and a
		// missing path array as null.
		boolean no_folders = intent.getBooleanExtra("no_folders", true);
        new MediaStoreUpdater().update(getBaseContext(), paths, no_folders);
    }

    public static void start(Context context, String[] paths, boolean no_folders) {
        Intent it = new Intent(context, TUpdateMediaDBService.class);
        it.putExtra("data", paths);
        it.putExtra("no_folders", no_folders);
        context.startService(it);
    }
}
