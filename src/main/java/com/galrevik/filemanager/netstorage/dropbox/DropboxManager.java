/*
 * Keeps the single Dropbox login session and its stored OAuth2 token. Login needs a set order:
 * checkSession with authIfNeeded starts OAuth2 in a new session and returns null, then
 * updateSessionState finishes it and saves the token to private SharedPreferences, and later
 * checkSession calls build or reuse the session from that token. getAccount caches account info as
 * a serialized file in the app's files directory. unlink removes both the token and that file.
 */
package com.galrevik.filemanager.netstorage.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.io.File;
import java.io.IOException;

/**
 * 管理与维护Dropbox的认证与登录
 * 
 */
public class DropboxManager
{
	private static final String SP_NAME = "SP_DROPBOX_SECRET";
	private static final String SP_KEY_SECRET = "SP_KEY_SECRET";
	
	private static final boolean DEBUG_MODE = false;
	
	private static final String APP_KEY_DEBUG = "YOUR_DEBUG_APP_KEY";
	private static final String APP_SECRET_DEBUG = "YOUR_DEBUG_APP_SECRET";
	
	private static String APP_KEY = "YOUR_APP_KEY";
	private static String APP_SECRET = "YOUR_APP_SECRET";
	
	private static final String ACCOUNT_STORE_FILE = ".dropbox_account";

	private static DropboxManager gInstance = null;

	private AndroidAuthSession mSession = null;
	
	private DropboxManager()
	{
	}
	
	/**
	 * Created lazily; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized DropboxManager getInstance()
	{
		if (null == gInstance)
		{
			gInstance = new DropboxManager();
		}

		return gInstance;
	}
	
	/**
	 * Returns null both when no token is stored and authIfNeeded is false and when authentication
	 * has just been started. A session that already exists is returned as it is, without rereading
	 * the stored token into it.
	 */
	public AndroidAuthSession checkSession(Context context, boolean authIfNeeded)
	{
		if (null == context)
		{
			throw new RuntimeException("context cannot be null");
		}
		
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String strSecret = sp.getString(SP_KEY_SECRET, null); 
		
		if (null == strSecret && authIfNeeded)
		{
			// 未登录（未认证）过
			mSession = new AndroidAuthSession(getAppKeyPair());
			mSession.startOAuth2Authentication(context);
		}
		else if (null != strSecret)
		{
			// 已登录（已认证）过
			if (null == mSession)
			{
				mSession = new AndroidAuthSession(getAppKeyPair(), strSecret);			
			}
			
			return mSession;
		}
		
		return null;
	}
	
	/**
	 * Call after the user comes back from authentication. Returns true whenever a session exists,
	 * even if authentication did not succeed; false without a session or when finishing throws.
	 */
	public boolean updateSessionState(Context context)
	{
		if (null == context)
		{
			throw new RuntimeException("context cannot be null");
		}
		
		if (null != mSession)
		{
			if (mSession.authenticationSuccessful())
			{
				try
				{
					mSession.finishAuthentication();
					storeSession(context);
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the serialized account first and asks the server only when none is stored or it cannot
	 * be read; a fetched account is written back. Returns null without a session, and the network
	 * call runs on the caller's thread.
	 */
	public DropboxAPI.Account getAccount(Context context)
	{
		if (null == mSession)
		{
			return null;
		}
		
		String strStorePath = context.getFilesDir() + File.separator + ACCOUNT_STORE_FILE;
		DropboxAPI.Account account = null;
		
		try
		{
			account = (DropboxAPI.Account)CommonStaticMethods.restoreObject(strStorePath);
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		if (null == account)
		{
			DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(mSession);
			account = null;
			
			try
			{
				account = api.accountInfo();
			}
			catch (DropboxException e)
			{
				e.printStackTrace();
			}
			
			if (null != account)
			{
				try
				{
					CommonStaticMethods.storeObject(account, strStorePath);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return account;
	}
	
	/**
	 * Runs unlink on a new thread, then broadcasts the invalid session with no path.
	 */
	public void asyncUnlick(final Context context)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				unlink(context);
				
				// 通知UI层清理相关内容
				TBroadcastSender.netstoreSessionInvalid(context, NetStorages.TYPE_DROPBOX, null);
				
				super.run();
			}
		}.start();
	}
	
	public void unlink(Context context)
	{
		if (null == context)
		{
			throw new RuntimeException("context cannot be null");
		}
		
		if (null != mSession)
		{
			mSession.unlink();
		}

		// Putting null removes the key in SharedPreferences, so checkSession afterwards finds no
		// token.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(SP_KEY_SECRET, null).commit();
		
		String strStorePath = context.getFilesDir() + File.separator + ACCOUNT_STORE_FILE;
		File storeFile = new File(strStorePath);
		if (storeFile.exists())
		{
			storeFile.delete();
		}
	}
	
	private AppKeyPair getAppKeyPair()
	{
		return new AppKeyPair(APP_KEY, APP_SECRET);
	}
	
	/**
	 * Saves only a non-null OAuth2 access token, which is the value checkSession reads back.
	 */
	private void storeSession(Context context)
	{
		String strAuthToken = mSession.getOAuth2AccessToken(); 
		if (null != strAuthToken)
		{
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			sp.edit().putString(SP_KEY_SECRET, strAuthToken).commit();
		}
	}

}
