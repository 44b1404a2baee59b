/*
 * Lists and extracts 7-Zip archive entries through the native 7za library. The constructor opens
 * the archive natively and walks its entries once, adding a SevenZArchivedFile per entry to the
 * base tree and keeping the raw SevenZEntry by entry id. Extraction is batched: beforeRelease
 * resets the batch, each releaseFile call only records an id, destination and size, and
 * afterRelease passes the sorted ids to one native call whose callback reports progress and polls
 * the cancel flag. finalize closes the native handle.
 */
package com.galrevik.filemanager.archiver.p7zip;

import android.annotation.SuppressLint;
import android.util.Log;

import com.galrevik.filemanager.archiver.ArchiverException;
import com.galrevik.filemanager.archiver.BaseArchiver;
import com.galrevik.filemanager.archiver.ExtractException;
import com.galrevik.filemanager.archiver.UserCanceledException;
import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SevenZArchiver extends BaseArchiver {
	
	private static final String TAG = SevenZArchiver.class.getSimpleName();

	static {
		System.loadLibrary("7za");
	}
	private static final long S_OK = 0; //OK - no error
	private static final long S_ABORT = 0x80004004L; // Abort - user cancel request
	
	@SuppressLint("UseSparseArrays")
	private Map<Long, SevenZEntry> mEntryMap = new HashMap<Long, SevenZEntry>();
	/**
	 * Native archive handle; it is -1 until loadNativeFile succeeds, and init skips iteration
	 * while it is -1.
	 */
	private int mNativeFileId = -1;
	private File mFile = null;
	private String mReleasePath = null;
	private Set<Long> mArchivedFilesForRelease = new HashSet<Long>();
	private long mTotalSize = 0;
	private int mPreparingCount = 0;
	
	public SevenZArchiver(File file) throws IOException {
		super(file);
		
		if (file == null) {
			throw new NullPointerException("somethings null.");
		}		
	    mFile = file;
		mNativeFileId = loadNativeFile(mFile.getPath());

		if (mNativeFileId < 0) {
			throw new IOException("Load 7zip file failed, " + mNativeFileId + " returned");
		}
		init();
	}
	
	private void init() {
		if (-1 != mNativeFileId) {
			// getNextEntry takes only the handle, so the cursor lives on the native side:
			// getFirstEntry starts it and a null return ends the walk.
			for (SevenZEntry entry = getFirstEntry(mNativeFileId); null != entry; entry = getNextEntry(mNativeFileId)) {
				SevenZArchivedFile af = new SevenZArchivedFile();
				// Backslashes become slashes, so a stored name a\b.txt gives path a/b.txt before
				// the file name is taken from it.
				af.mPath = entry.mName.replaceAll("\\\\", "/");
				af.mName = CommonStaticMethods.getFileNameFromPath(af.mPath);
				af.mIsDirectory = entry.mIsDirectory;
				af.mSize = entry.mSize;
				af.mEntryId = entry.mEntryId;
				insertFile(af);
				
				mEntryMap.put(af.mEntryId, entry);
				entry.print();
			}
		}
	}
	
	@Override
	protected ArchivedFile getRootArchived() {
		return new SevenZArchivedFile();
	}
	
	@Override
	protected void beforeRelease() {
		super.beforeRelease();
		
		mArchivedFilesForRelease.clear();
		mReleasePath = null;
		mTotalSize = 0;
		mPreparingCount = 0;
	}
	
	@Override
	protected void afterRelease() throws ArchiverException {
		super.afterRelease();
		
		if (null != mUnarchiveListener) {
			mUnarchiveListener.totalSize(mTotalSize);
		}
		
		int nSize = mArchivedFilesForRelease.size();
		long[] lEntryIds = new long[nSize];
		int i = 0;
		// i is incremented before the test, so preparing fires on the 20th, 40th and later ids,
		// which is twice for 45 queued entries.
		for (long lEntry : mArchivedFilesForRelease) {
			lEntryIds[i++] = lEntry;
			
			if (null != mUnarchiveListener && i % 20 == 0) {
				String strName = mEntryMap.get(lEntry).mName;
				mUnarchiveListener.preparing(strName);
			}
		}
        Arrays.sort(lEntryIds);

        File fReleasePath = new File(mReleasePath); 
        // The destination must be a directory: it is created if absent, and a plain file at that
        // path is deleted and replaced.
        if (!fReleasePath.exists()) {
        	fReleasePath.mkdir();
        } else {
        	if (!fReleasePath.isDirectory()) {
        		fReleasePath.delete();
        		fReleasePath.mkdir();
        	}
        }

		// The native int is an HRESULT: taken unsigned, so S_ABORT (0x80004004) compares equal.
		long lResult = 0xFFFFFFFFL & releaseFile(mNativeFileId, lEntryIds, mReleasePath, new SevenZNativeCallback() {
			@Override
			public void callback(long lEntryId, int nExtractMode) {
				SevenZEntry entry = mEntryMap.get(lEntryId);
				if (null != entry) {
					Log.i(TAG, "DiskPath=" + entry.mName + ", Size=" + entry.mSize + ", mode=" + nExtractMode);					
					if (null != mUnarchiveListener) {
						long l = 0;
						// Only mode 0 counts the entry's size as done; other modes report 0 bytes
						// for that entry.
						if (nExtractMode == 0)	l = entry.mSize;
						mUnarchiveListener.filesSizeComplete(entry.mName, l);
					}
				}
			}
			
			@Override
			public boolean checkAbort() {
				return mCancelUnarchiveRequest;
			}
		});

		// Cancellation becomes UserCanceledException, and any other nonzero status becomes
		// ExtractException.
		if (S_ABORT == lResult)	throw new UserCanceledException();
		if (S_OK != lResult)	throw new ExtractException();
	}
	
	@Override
	protected void releaseFile(ArchivedFile archivedFile, String strDstPath) throws ExtractException {
		if (archivedFile instanceof SevenZArchivedFile) {
			SevenZArchivedFile af = (SevenZArchivedFile)archivedFile;

			mArchivedFilesForRelease.add(af.mEntryId);
			mReleasePath = strDstPath;
		    mTotalSize += af.mSize;
		    
		    // The pre-increment makes every 100th queued file report its name.
		    if (null != mUnarchiveListener && ++mPreparingCount % 100 == 0) {
		    	mUnarchiveListener.preparing(af.mName);
		    }
			Log.d(TAG, "Prepare to release:" + af.mEntryId);
		} else {
			throw new RuntimeException("Type does not match, something maybe wrong.");
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		closeNativeFile(mNativeFileId);
	}
	
	/**
	 * Load, close and release lock on the class, so one of them runs at a time across all
	 * instances; entry iteration takes no lock.
	 */
	private synchronized static native int loadNativeFile(String filePath);
	private synchronized static native void closeNativeFile(int nNativeId);
	private static native SevenZEntry getFirstEntry(int nNativeId);
	private static native SevenZEntry getNextEntry(int nNativeId);
	private synchronized static native int releaseFile(int nNativeId, long[] lEntryIds, String strDstPath, SevenZNativeCallback callback);
	
	/**
	 * mEntryId is both the key into mEntryMap and the id passed to native extraction.
	 */
	public static class SevenZArchivedFile extends ArchivedFile {
		public long mEntryId = 0;
	}
}
