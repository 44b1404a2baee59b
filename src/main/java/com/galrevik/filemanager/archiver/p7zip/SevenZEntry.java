/*
 * Holds one archive entry's metadata as returned by the native entry walk and stored by
 * SevenZArchiver; print logs its id and name.
 */
package com.galrevik.filemanager.archiver.p7zip;

import android.util.Log;

public class SevenZEntry {
	private static final String TAG = SevenZEntry.class.getSimpleName();
	
	public long mDate = 0;
    public boolean mIsOriginalFile = true;
    public boolean mIsDirectory = false;
    public long mSize = 0;
    public long mEntryId = 0;
    public String mName = null;
    
    public void print() {
    	Log.d(TAG, "Entry - id=" + mEntryId + ", name=" + mName);
    }
}
