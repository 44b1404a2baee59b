/*
 * Persists one DropboxAPI.Entry per Dropbox path under the app cache directory, so listFiles can
 * send the last known hash. Each Entry is converted to an EntryMap and serialized into a file
 * named by the MD5 of its path.
 */
package com.galrevik.filemanager.netstorage.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Dropbox文件获取内容时使用Hash可方便只返回自上一次访问以来变化的内容，因此记录下上一次访问时返回的Entry有利于提高效率
 *
 */
public class EntryCache
{
	private static final String CACHE_STORE_NAME = ".dropbox_cache";
	
	/**
	 * Keyed by entry.path as the server returned it, while restore is keyed by the caller's path,
	 * so the two meet only when the strings match exactly. Write failures are logged and ignored.
	 */
	public static void store(Context context, DropboxAPI.Entry entry)
	{
		String filePath = getStorePath(context, entry.path);
		if (null == filePath)
		{
			return;
		}
		
		EntryMap em = new EntryMap(entry);
		try
		{
			CommonStaticMethods.storeObject(em, filePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns null when no cache file exists or it cannot be read back.
	 */
	public static DropboxAPI.Entry restore(Context context, String strFilePath)
	{
		String strStorePath = getStorePath(context, strFilePath);
		if (new File(strStorePath).exists())
		{
			EntryMap em = null;
			DropboxAPI.Entry ret = null;
			try
			{
				em = (EntryMap)CommonStaticMethods.restoreObject(strStorePath);
				if (null != em)
				{
					ret = em.toEntry();
				}
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			return ret;
		}
		
		return null;
	}
	
	/**
	 * Creates the cache folder on first use; a null context, null path or null hash gives null.
	 */
	private static String getStorePath(Context context, String strFilePath)
	{
		if (null == context || null == strFilePath)
		{
			return null;
		}
		
		String strFileName = CommonStaticMethods.md5String(strFilePath);
		if (null == strFileName)
		{
			return null;
		}
		
		String strStorePath = context.getCacheDir() + File.separator + CACHE_STORE_NAME;
		File storePathFile = new File(strStorePath);
		if (!storePathFile.exists())
		{
			storePathFile.mkdirs();
		}
		
		return strStorePath + File.separator + strFileName;
	}
	
}
