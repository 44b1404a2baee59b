/*
 * Keeps one shared, lazily created cache of saved FTP accounts, keyed by the host parsed from each
 * account's root URL. The cache is filled from the shared AuthStorage under the FTP type. setHost
 * and removeAuthData write to that storage first and then rebuild the whole cache, so later
 * getAuthList and getAuthData calls see the change.
 */
package com.galrevik.filemanager.netstorage.ftp;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.netstorage.AuthStorage;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtpManager {
	
	private static final String TAG = FtpManager.class.getSimpleName();
	private static FtpManager gInstance = null;
	
	private final Map<String, FtpAuthData> mAuthStorage;
	
	private FtpManager(Context context)
	{
		mAuthStorage = new HashMap<String, FtpAuthData>();
		loadData(context);
	}
	
	/**
	 * Synchronized so that only one instance is built; only the first caller's context is used for
	 * the initial load.
	 */
	public synchronized static FtpManager getInstance(Context context)
	{
		if(gInstance == null)
		{
			gInstance = new FtpManager(context);
		}
		
		return gInstance;
	}
	
	/**
	 * Returns false and stores nothing when strUrl yields no host. Otherwise it stores the
	 * account, reloads the cache from storage and returns true.
	 */
	public boolean setHost(Context context, String strName, String strUrl, String strUserName, String strPassword, boolean blAnonymous)
	{
		boolean blRet = false;
		TGlobalPath path = new TGlobalPath(strUrl);
		String strHost = path.getHost();
		if(strHost == null)
		{
			blRet = false;
		}
		else
		{
			FtpAuthData data = new FtpAuthData();
        	data.mName = strName;
        	data.mUserName = strUserName;
        	data.mPassword = strPassword;
        	data.mRootUrl = strUrl;
        	data.mAnonymous = blAnonymous;
			AuthStorage.getInstance(context).putAuthData(context, NetStorages.TYPE_FTP, data);
			loadData(context);
			blRet = true;
		}
		return blRet;
	}
	
	public List<FtpAuthData> getAuthList(Context context)
	{
		List<FtpAuthData> ret = new ArrayList<FtpAuthData>();
		// A fresh list is returned, so callers may change it without touching the cache.
		ret.addAll(mAuthStorage.values());
		return ret;
	}
	
	public FtpAuthData getAuthData(String strHostName)
	{
		return mAuthStorage.get(strHostName);
	}
	
	public void removeAuthData(Context context, String strName)
	{
		AuthStorage.getInstance(context).removeAuthData(context, NetStorages.TYPE_FTP, strName);
		loadData(context);
	}
	
	/**
	 * The cache is cleared first, so accounts removed from storage drop out; entries whose URL has
	 * no host stay in storage but are not cached.
	 */
	private void loadData(Context context)
	{
		mAuthStorage.clear();
		List<AuthStorage.BaseAuthData> list = AuthStorage.getInstance(context).getAllAuthDatas(NetStorages.TYPE_FTP);
		if(list != null)
		{
			for(AuthStorage.BaseAuthData data : list)
			{
				if(!(data instanceof FtpAuthData))
				{
					// Entries of another class under the FTP type are skipped rather than cast.
					Log.e(TAG, "Someting was wrong.");
					continue;
				}
				
				TGlobalPath path = new TGlobalPath(((FtpAuthData)data).mRootUrl);
				final String strHost = path.getHost();
				if(strHost != null)
				{
					// Two accounts on the same host share one key, so the one read last replaces
					// the earlier one.
					mAuthStorage.put(strHost, ((FtpAuthData)data));
				}
			}
		}
	}

}
