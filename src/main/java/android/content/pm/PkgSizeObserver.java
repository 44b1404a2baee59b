/*
 * Receives package size statistics through a binder callback and copies the cache, data and code
 * sizes into the given AppInfo. It does this even when succeeded is false, and then logs the three
 * sizes.
 */
package android.content.pm;

import android.os.RemoteException;
import android.util.Log;

import com.galrevik.filemanager.app.AppInfo;

public class PkgSizeObserver extends IPackageStatsObserver.Stub {
	private AppInfo mApp;

	public PkgSizeObserver(AppInfo app) {
		mApp = app;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
			throws RemoteException {
		mApp.setCacheSize(pStats.cacheSize);
		mApp.setDataSize(pStats.dataSize);
		mApp.setCodeSize(pStats.codeSize);

		Log.d("test " + succeeded, pStats.cacheSize + ":" + pStats.dataSize
				+ ":" + pStats.codeSize);
	}
}
