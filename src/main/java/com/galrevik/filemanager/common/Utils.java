/*
 * Static helpers for the screens: toasts, showing and hiding the soft keyboard for the focused
 * view, a cache subfolder, the app's version name, the device locale text and a readable file
 * size.
 */
package com.galrevik.filemanager.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final String[] SIZE_UNITS = new String[] {"B", "KB", "MB", "GB", "TB"};

    /**
     * Delegates to CommonStaticMethods.isEmptyStr.
     */
    public static boolean strEmpty(String str) {
        return CommonStaticMethods.isEmptyStr(str);
    }

    public static void showToast(Context context, int strResId) {
        Toast.makeText(context, strResId, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftkeyword(Activity activity) {
        // With nothing focused there is no window token to use, so the call does nothing.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftkeyword(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A folder named name in the app's cache dir, made when missing.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The folder is returned whether or not mkdirs made it; mkdirs also returns false when the
        // folder already exists.
        dir.mkdirs();
        return dir;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 1536 gives "1.50 KB"; sizes under 1 KB keep no decimals.
     */
    public static String formatFileSize(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1073741824 gives 1.00
        // GB, and 2^50 bytes stays in TB as 1024.00 TB. Negative sizes stay in B.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot, whatever the device language.
        return unit == 0 ? size + " " + SIZE_UNITS[0] : String.format(Locale.US, "%.2f %s", value, SIZE_UNITS[unit]);
    }

    public static String getString(Context context, int strResId) {
        return context.getString(strResId);
    }

    /**
     * The device's locale in Locale.toString() form, e.g. "en_US".
     */
    public static String getDefaultLocale(Context context) {
        return Locale.getDefault().toString();
    }
}
