package com.galrevik.filemanager.netstorage;

/**
 * Builtin network storage types
 * 
 */
public class NetStorages {
    /**
     * Local storage
     */
    public static final int TYPE_LOCAL = 0;
    
    /**
     * Dropbox filesystem
     */
	public static final int TYPE_DROPBOX = 1;
	
	/**
	 * Samba filesystem
	 */
	public static final int TYPE_SMB = 2;
	/**
	 * TYPE_GDRIVE is 4 and TYPE_FTP is 3. Values must stay distinct, since they key stored auth
	 * data.
	 */
	public static final int TYPE_GDRIVE  =  4;
	public static final int TYPE_FTP   =    3;

}
