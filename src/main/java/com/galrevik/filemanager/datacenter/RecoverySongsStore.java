/*
 * Keeps a set of song ids persisted as a serialized object in the app's private files directory.
 * The set is loaded once at construction and rewritten in full on every putSongId, so matchSongId
 * answers from memory.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class RecoverySongsStore {
	private static final String STORE_NAME = "song_recovery";
	private static RecoverySongsStore sInstance = null;
	private Set<Long> mSongIdSet;
	private String mStorePath = null;
	
	public static synchronized RecoverySongsStore getInstance(Context context) {
		if(null == sInstance) {
			sInstance = new RecoverySongsStore(context);
		}
		return sInstance;
	}
	
	public RecoverySongsStore(Context context) {
		mStorePath = context.getFilesDir() + File.separator + STORE_NAME;
		
		try {
			mSongIdSet = (Set)CommonStaticMethods.restoreObject(mStorePath);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A missing or unreadable store file leaves the set null, so it then starts empty.
		if(null == mSongIdSet) {
			mSongIdSet = new HashSet<Long>();
		}
	}
	
	public boolean matchSongId(long lId) {
		return mSongIdSet.contains(lId);
	}
	
	public void putSongId(long lId) {
		mSongIdSet.add(lId);
		
		try {
			// If the write fails, the id is kept in memory only.
			CommonStaticMethods.storeObject(mSongIdSet, mStorePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
