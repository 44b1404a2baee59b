/*
 * Plain public fields, set directly by whoever reads the package; mFileSize is the file's size and
 * mFilePath its location.
 */
package com.galrevik.filemanager.app2;

import android.graphics.drawable.Drawable;

/**
 * An APK file found on the storage, with what its package says of itself.
 */
public class ApkInfo {
    public String mAppName;
    public String mPackageName;
    public String mVersion;
    public Drawable mIcon;
    public String mFilePath;
    public long mFileSize;
}
