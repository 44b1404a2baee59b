package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves. Analytics is an outside
 * service, so events are only logged here and nothing leaves the device.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onEvent(String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void endTimedEvent(String eventId) {
        Log.d(TAG, "endTimedEvent " + eventId);
    }
}
