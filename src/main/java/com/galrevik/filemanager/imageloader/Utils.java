/*
 * Gives one check, true on Android 4.4 (KitKat) and later.
 */
package com.galrevik.filemanager.imageloader;

import android.os.Build;

/**
 * Platform version checks of the image code.
 */
public class Utils {
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
