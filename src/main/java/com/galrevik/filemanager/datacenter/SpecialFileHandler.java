/*
 * Fans out file events to registered SpecialFileObserver instances in registration order.
 * publishComplete notifies every observer and then drops all registrations, so observers must
 * register again for the next run.
 */
package com.galrevik.filemanager.datacenter;

import com.galrevik.filemanager.datastructure.OriginalFileData;

import java.util.ArrayList;
import java.util.List;

public class SpecialFileHandler {
	private List<SpecialFileObserver> mObservers = new ArrayList<SpecialFileObserver>();
	
	public void register(SpecialFileObserver observer) {
		if(observer != null) {
			mObservers.add(observer);
		}
	}
	
	public void clear() {
		mObservers.clear();
	}
	
	public void publishEvent(OriginalFileData fileData) {
		for(SpecialFileObserver observer:mObservers) {
			observer.handleNewFile(fileData);
		}
	}
	
	public void publishComplete() {
		for(SpecialFileObserver observer:mObservers) {
			observer.taskComplete();
		}
		clear();
	}
}
