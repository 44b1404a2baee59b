/*
 * Receives one handleNewFile call per published file, then one taskComplete.
 */
package com.galrevik.filemanager.datacenter;

import com.galrevik.filemanager.datastructure.OriginalFileData;

public interface SpecialFileObserver {
	public void handleNewFile(OriginalFileData fileData);
	public void taskComplete();
}
