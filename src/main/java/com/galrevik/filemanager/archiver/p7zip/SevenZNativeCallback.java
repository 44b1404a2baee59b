package com.galrevik.filemanager.archiver.p7zip;

/**
 * Used by native extraction: callback runs once per finished entry, and checkAbort is polled to
 * decide whether to stop.
 */
public abstract class SevenZNativeCallback {
	/**
	 * The callback function when this entry has been completed.
	 * @param lEntryId - the entry id to complete. 
	 * @param nExtractMode - the extract mode, 0 means the file was extracted.
	 */
	public abstract void callback(long lEntryId, int nExtractMode);
	/**
	 * Check if this operation should be terminated.
	 * @return if this operation should be terminated, return true.
	 */
	public abstract boolean checkAbort();
}
