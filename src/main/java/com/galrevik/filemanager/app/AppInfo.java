/*
 * Holds one installed app's identity, its icon, whether it came pre-installed and its three
 * storage sizes. It answers the ISortListener questions so that app lists can be sorted like
 * files: by name, or by the summed size.
 */
package com.galrevik.filemanager.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galrevik.filemanager.utils.ISortListener;

/**
 * One installed app as the app manager lists it, with the sizes that PkgSizeObserver fills.
 */
public class AppInfo implements ISortListener {
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private boolean preInstalled;
    /**
     * The three sizes stay 0 until their setters run, so getTotalSize counts only what has been
     * filled in so far.
     */
    private long cacheSize;
    private long dataSize;
    private long codeSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isPreInstalled() {
        return preInstalled;
    }

    public void setPreInstalled(boolean preInstalled) {
        this.preInstalled = preInstalled;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public long getTotalSize() {
        // Example: 1024 cache, 4096 data and 10240 code bytes give 15360.
        return cacheSize + dataSize + codeSize;
    }

    @Override
    public String getNameForSort() {
        return appName;
    }

    @Override
    public long getDateForSort() {
        // Constant, so all apps tie when compared by date, suffix or type.
        return 0;
    }

    @Override
    public long getSizeForSort() {
        return getTotalSize();
    }

    @Override
    public String getSuffixForSort() {
        return "";
    }

    @Override
    public int getType(Context context) {
        return 0;
    }
}
