/*
 * Replaces WallpaperManager.setBitmap for the tests that load this shadow. The bitmap is kept in a
 * static field that tests can read, and the change is announced to the app by a broadcast.
 */
package com.galrevik.filemanager;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;

/**
 * Host stand-in for the wallpaper service. Robolectric 4.18's own WallpaperManager shadow names a
 * class that SDK 35 lacks and cannot load, so tests that set a wallpaper use this one: it keeps
 * the last bitmap set and sends the wallpaper-changed broadcast.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {
    /**
     * Static, so all instances share it; it is null until setBitmap runs and then holds the last
     * bitmap set.
     */
    public static Bitmap wallpaper;

    /** Keeps the bitmap and, as the service does, announces the new wallpaper. */
    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }
}
