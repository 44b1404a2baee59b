package com.galrevik.filemanager.nativeinterface;

/**
 * Unix user information
 * @see Unix getpwuid() 
 */
public class UnixUserData {
    /**
     * User name
     */
    public String mName = null;
    
    /**
     * Password
     */
    public String mPassword = null;
    
    /**
     * User id
     */
    public long mUid = -1;
    
    /**
     * Group id
     */
    public long mGid = -1;
    
    /**
     * User dir
     */
    public String mDir = null;
    
    /**
     * User shell
     */
    public String mShell = null;
}
