/*
 * Copies a DropboxAPI.Entry into a serializable HashMap under Dropbox metadata key names,
 * recursing into folder contents, and toEntry rebuilds it. Null strings are left out, and toEntry
 * turns missing keys into null, false or 0.
 */
package com.galrevik.filemanager.netstorage.dropbox;

import com.dropbox.client2.DropboxAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EntryMap extends HashMap<String, Object> implements Serializable
{
	private static final long serialVersionUID = 2630762026497768652L;

	/**
	 * Only the listed fields are copied; isDeleted is not, so restored entries report false for
	 * it. An empty contents list is not stored, so it comes back as null.
	 */
	public EntryMap(DropboxAPI.Entry entry)
	{
		super();
		
		putString("hash", entry.hash);
		put("thumb_exists", entry.thumbExists);
		put("bytes", entry.bytes);
		putString("modified", entry.modified);
		putString("path", entry.path);
		put("is_dir", entry.isDir);
		putString("size", entry.size);
		putString("root", entry.root);
		putString("icon", entry.icon);
		
		// Children nest as an EntryMap array; a folder holding two files gives an array of two
		// maps with no contents key.
		if (null != entry.contents && entry.contents.size() > 0)
		{
			EntryMap[] subEntrys;
			
			int nSubSize = entry.contents.size();
			subEntrys = new EntryMap[nSubSize];
			for (int i = 0; i < nSubSize; i++)
			{
				subEntrys[i] = new EntryMap(entry.contents.get(i));
			}

			put("contents", subEntrys);
		}		
	}
	
	public DropboxAPI.Entry toEntry()
	{
		DropboxAPI.Entry ret = new DropboxAPI.Entry();
		
		ret.hash = getString("hash");
		ret.thumbExists = getBoolean("thumb_exists");
		ret.bytes = getLong("bytes");
		ret.modified = getString("modified");
		ret.path = getString("path");
		ret.isDir = getBoolean("is_dir");
		ret.size = getString("size");
		ret.root = getString("root");
		ret.icon = getString("icon");

		EntryMap[] contents = (EntryMap[])get("contents");
		if (null != contents)
		{
			ret.contents = new ArrayList<DropboxAPI.Entry>();
			for (EntryMap content : contents)
			{
				DropboxAPI.Entry entry = content.toEntry();
				ret.contents.add(entry);
			}		
		}
		
		return ret;
	}
	
	/**
	 * Leaving out nulls means getString returns null for them.
	 */
	private void putString(String key, String value)
	{
		if (null != value)
		{
			put(key, value);
		}
	}
	
	private String getString(String key)
	{
		String ret = null;
		Object obj = get(key);
		if (null != obj)
		{
			ret = (String)obj;
		}
		
		return ret;
	}
	
	private boolean getBoolean(String key)
	{
		boolean ret = false;
		Object obj = get(key);
		if (null != obj)
		{
			ret = (Boolean)obj;
		}
		
		return ret;
	}
	
	private long getLong(String key)
	{
		long ret = 0;
		Object obj = get(key);
		if (null != obj)
		{
			// bytes was autoboxed to Long when stored, so this cast matches it.
			ret = (Long)obj;
		}
		
		return ret;
	}
}
