/*
 * Logs each event id to logcat, then reports it to Flurry and immediately ends it as a timed
 * event.
 */
package com.galrevik.filemanager.infoc;

import android.util.Log;

import com.flurry.android.FlurryAgent;

public class TInfoc {
    private static  final  String TAG = "TInfoc";
    public static void onEvent(String eventID){
        Log.d(TAG, "infoc event: " + eventID);
        FlurryAgent.onEvent(eventID);
        FlurryAgent.endTimedEvent(eventID);
    }
}
