/*
 * Removes an app by deleting its package file with root rights. uninstall records the package
 * details and decides whether to go on. A package on a read-only partition without root fails at
 * once, and a rooted device whose root setting is off is sent to TRootServerStartup instead.
 * Otherwise a background task remounts a read-only partition as writable if needed, deletes the
 * file, and reports the result first by toast and then to the listener.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.core.TRemount;
import com.galrevik.filemanager.core.TRootChecker;
import com.galrevik.filemanager.core.TRootServerStartup;
import com.galrevik.filemanager.dark.R;

public class TSlientUninstallApp {
	private Context mContext;
	private String mPackageName;
	private String mPackagePath;
	private String mClassName;
	private OnUninstallListener mListener;

	public TSlientUninstallApp(Context context) {
		mContext = context;
	}

	public void setOnUninstallListener(OnUninstallListener listener) {
		mListener = listener;
	}

	public interface OnUninstallListener {
		public void onUinstallFinish(boolean success);
	}

	public void uninstall(String packageName, String packagePath,
			String className) {
		mPackageName = packageName;
		mPackagePath = packagePath;
		mClassName = className;
		TRootChecker checker = TRootChecker.getSingleton();
		boolean isRoot = checker.isRootEnvironment();
		boolean isRootOpened = SpConfig.isRootOpened(mContext);

		// 只读分区中的应用需要root才能删除
		if (TRemount.isReadOnlyPartition(packagePath) && !isRoot) {
			Toast.makeText(mContext, R.string.app_uninstall_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Neither this return nor the one above reaches the listener, which hears only from the
		// background task.
		if (isRoot && !isRootOpened) {
			TRootServerStartup.openRootExplorer(mContext);
			return;
		}

		asynDeletePackage();
	}

	private void asynDeletePackage() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean bResult = true;
				if (TRemount.isReadOnlyPartition(mPackagePath)) {
					// If the remount fails, no delete is tried and the result counts as a failure.
					bResult = TRemount.remount(mContext, mPackagePath, true);
					if (!bResult) {
						return bResult;
					}
				}

				TFile file = TFileFactory.newRootFile(mContext, mPackagePath);
				bResult = file.delete();

				return bResult;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				int tip;
				if (result) {
					tip = R.string.app_uninstall_suc;
				} else {
					tip = R.string.app_uninstall_failed;
				}

				Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
				if (mListener != null) {
					mListener.onUinstallFinish(result);
				}
				super.onPostExecute(result);
			}
		};

		task.execute();
	}
}
