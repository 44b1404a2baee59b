/*
 * Fetches cache, code and data sizes for one package by calling getPackageSizeInfo through
 * reflection, then blocks the caller for up to 500 ms until the observer delivers the stats.
 * getpkginfo first seeds mStats with an empty PackageStats for the name; the observer replaces it
 * and wakes the waiting caller when the reported package matches. On timeout or any reflection
 * failure, the seeded stats are returned.
 */
package com.galrevik.filemanager.app2;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.util.Log;

import java.lang.reflect.Method;

public class PackageInfoGetter  {

    /**
     * Shared between the calling thread and the observer callback; it holds the requested name
     * until the result replaces it.
     */
    private PackageStats mStats;


    public PackageStats getpkginfo(String name, android.content.pm.PackageManager pm){
        mStats = new PackageStats(name);
        try {
            // getPackageSizeInfo is a hidden API, so it is called via reflection
            Method getPackageSizeInfo = pm.getClass().getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, name, new PkgSizeObserver());
            waitResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mStats;
    }
    
	// waits at most 500 ms for the observer callback
	protected synchronized void waitResult() {
    	try {
    		// Returns on notifyAll from the observer or after 500 ms, whichever comes first; wait
    		// releases this object's lock in the meantime.
    		wait(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	protected synchronized void notifyResult() {
		notifyAll();
	}

	class PkgSizeObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        	Log.d("test", String.format("%s, %d, %d, %d", pStats.packageName, pStats.cacheSize, pStats.codeSize, pStats.dataSize));
        	// Callbacks for other package names are ignored and leave the caller waiting; the
        	// succeeded flag is not consulted.
        	if (mStats.packageName.equals(pStats.packageName)) {
        		mStats = pStats;
                notifyResult();
        	}
            
        }
        
    }
}
