package com.galrevik.filemanager.netstorage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Security token management for network storage 
 */
public class AuthStorage {
    /**
     * Information for network storage login
     */
    public abstract static class BaseAuthData implements Serializable{
	    /**
	     * Entries are saved with Java serialization. Changing this id makes the saved file fail to
	     * load, and loadStorage then starts with an empty map.
	     */
	    private static final long serialVersionUID = -194864569268615598L;
	    
	    /**
	     * Host name for displaying
	     */
	    public String mName = null;
	    
	    /**
	     * Host user name
	     */
	    public String mUserName = null;
	    
	    /**
	     * Host password
	     */
	    public String mPassword = null;
	    
	    /**
	     * Use anonymous access or not
	     */
	    public boolean mAnonymous = false;
	}
	
	/**
	 * Stored auth datas, keyed by storage type and then by host name
	 */
	private Map<Integer, Map<String, BaseAuthData>> mStorage = null;

	/**
	 * Singleton object
	 */
	private static AuthStorage gInstance = null;
	
	/**
	 * Private constructor for singleton
	 * @param context
	 */
	private AuthStorage(Context context) {
	    // Loads the file once; after that, all reads come from memory.
	    loadStorage(context);
	}
	
	/**
	 * Get instance object
	 * @return Object if context is not null, otherwise is null
	 */
	synchronized public static AuthStorage getInstance(Context context) {
	    // A null context gives null even when an instance already exists.
	    if(context == null) {
	        return null;
	    }
	    // Only the first context is used for loading. Later calls use theirs just for the null
	    // check.
	    if(gInstance == null) {
	        gInstance = new AuthStorage(context);
	    }
	    return gInstance;
	}
	
	/**
	 * Insert an auth data 
	 * @param context
	 * @param nType
	 * @param data
	 */
	public void putAuthData(Context context, int nType, BaseAuthData data) {
	    Map<String, BaseAuthData> mNode = mStorage.get(nType);
	    if(mNode == null) {
	        mNode = new HashMap<String, AuthStorage.BaseAuthData>();
	        mStorage.put(nType, mNode);
	    }
	    // Keyed by mName, so a second entry with the same name replaces the first. Every change
	    // rewrites the whole file.
	    mNode.put(data.mName, data);
	    writeStorage(context);
	}
	
	/**
	 * Get an auth data 
	 * @param nType
	 * @param strName
	 * @return null if not found 
	 */
	public BaseAuthData getAuthData(int nType, String strName) {
	    Map<String, BaseAuthData> mNode = mStorage.get(nType);
	    if(mNode == null) {
	        return null;
	    }
	    return mNode.get(strName);
    }
	/**
	 * Remove an auth data 
	 * @param context
	 * @param nType
	 * @param strName
	 */
	public void removeAuthData(Context context, int nType, String strName) {
	    Map<String, BaseAuthData> mNode = mStorage.get(nType);
	    if(mNode == null) {
	        return;
	    }
	    // Removing a name that is not there still rewrites the file.
	    mNode.remove(strName);
	    writeStorage(context);
	}
	/**
	 * Get all auth datas of target type.
	 * @param nType
	 * @return null if there is none
	 */
	public List<BaseAuthData> getAllAuthDatas(int nType){
	    List<BaseAuthData> ret = null;
        Map<String, BaseAuthData> mNode = mStorage.get(nType);
        if (mNode != null) {
            Collection<BaseAuthData> allDatas = mNode.values();
            
            // An empty type and a missing type both return null, never an empty list.
            if(!allDatas.isEmpty()) {
                ret = new ArrayList<BaseAuthData>();
                ret.addAll(allDatas);
            }
        }
        return ret;
	}
	
	/**
	 * Load Storage infomation
	 * @param context
	 */
	@SuppressLint("UseSparseArrays")
	private void loadStorage(Context context) {
	    if(mStorage == null) {
	        File storageFile = getStorageFile(context);
	        if(storageFile.exists()) {
	            try {
                // If the file is missing or cannot be read, mStorage stays null and falls back to
                // an empty map below.
                mStorage = (Map<Integer, Map<String, BaseAuthData>>) CommonStaticMethods.restoreObject(storageFile.getPath());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
	        }
            if(mStorage == null) {
                mStorage = new HashMap<Integer, Map<String, AuthStorage.BaseAuthData>>();
            }
	    }
	}
	
	/**
	 * write out current storage data
	 * @param context
	 */
	private void writeStorage(Context context) {
	    try {
            // A write failure is only logged, and the in-memory map keeps the change.
            CommonStaticMethods.storeObject(mStorage, getStorageFile(context).getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	private static final String STORAGE_NAME = ".netstorage_auth";
	private File getStorageFile(Context context) {
	    // The file sits in the app's private files directory.
	    String strStoragePath = context.getFilesDir() + File.separator + STORAGE_NAME;
	    return new File(strStoragePath);
	}
	
}
