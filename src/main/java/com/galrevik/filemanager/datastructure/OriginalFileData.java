/*
 * Public fields only, starting at 0, false or null; the times and size are longs, and mIsDirectory
 * marks folders.
 */
package com.galrevik.filemanager.datastructure;

/**
 * One file as the scanner found it on the storage, before it is written to the index.
 */
public class OriginalFileData {
    public String mPath;
    public String mCanonialPath;
    public long mCreateTime;
    public long mAccessTime;
    public long mSize;
    public long mMediaStoreId;
    public int mFileTypeId;
    public boolean mIsDirectory;
}
