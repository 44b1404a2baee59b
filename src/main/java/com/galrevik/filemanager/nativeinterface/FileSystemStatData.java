package com.galrevik.filemanager.nativeinterface;

/**
 * Data set for statvfs() result
 */
public class FileSystemStatData {
    /**
     * File system current flags
     */
    public long mFlags = 0;
    
    /**
     * File system mount point
     */
    public String mMountDir = null;
    
}
