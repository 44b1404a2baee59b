/*
 * Gathers quick-access places together with directory-history paths and shows them in a dialog
 * list, passing the path the user picks to an OnPopClickListener. show collects the entries in an
 * AsyncTask with a progress spinner, removes missing local paths and duplicates in filterData,
 * then builds the dialog in showListView. The default entries come from sysDefaultFile, which
 * reads the shared mContext and mFilterNetPath, so show or defaultPlaces must set those first. The
 * class is a plain object rather than a Fragment.
 */
package com.galrevik.filemanager.ui.directory;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DirectoryHistoryManager;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.netstorage.gdrive.GDriveManager;
import com.galrevik.filemanager.ui.TDaisyProgressBar;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.TStorageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TCommonDirPopupFragment {

	private View contentView;
	private OnPopClickListener mOnClickListener;
	private Context mContext;
	private HistoryAdpater mAdapter;
	private AlertDialog dialog;
	/**
	 * When true, sysDefaultFile leaves out the Dropbox, Google Drive, SMB and FTP entries.
	 */
	private boolean mFilterNetPath = false;
	
	public TCommonDirPopupFragment(){		
	}
	
	/**
	 * Shows the list with network places included.
	 */
	public void show(final Context context) {
		show(context, false);
	}
	
	public void show(final Context context, boolean filterNetPath) {
		mContext = context;
		mFilterNetPath = filterNetPath;
		// Entries are gathered in doInBackground, so the account, storage and history lookups run
		// off the UI thread while the spinner from onPreExecute is showing.
		new AsyncTask<Void, Void, List<FavoriteFileInfo>>() {

			private TDaisyProgressBar daisyProgressBar;

			@Override
			protected List<FavoriteFileInfo> doInBackground(Void... params) {
				if (mContext != null) {
					List<FavoriteFileInfo> fileList = new ArrayList<FavoriteFileInfo>();
					sysDefaultFile(fileList);
					List<String> otherPathList = DirectoryHistoryManager
							.getIntance().getPathList(mContext);
					for (String path : otherPathList) {
						// History entries use their path as their name and have drawableId 0,
						// which the adapter renders with the folder icon.
						fileList.add(new FavoriteFileInfo(path, path,0));
					}
					// Default places are added before history entries, so a history path that
					// duplicates a default place is the copy that gets removed.
					return filterData(fileList);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<FavoriteFileInfo> result) {
				if (mContext != null) {
					daisyProgressBar.dismiss();
					daisyProgressBar = null;
					showListView(result);
					super.onPostExecute(result);
				}
			}

			@Override
			protected void onPreExecute() {
				daisyProgressBar = new TDaisyProgressBar(context);
				daisyProgressBar.show();
				super.onPreExecute();
			}
		}.execute();
	}

	/**
	 * Edits the given list in place through its iterator and returns that same list. A local path
	 * that does not exist is dropped. Any other entry is dropped if its canonical path was already
	 * seen, so the first occurrence wins; for example, "/sdcard/Download" followed by
	 * "/sdcard/Download/" keeps only the first.
	 */
	private List<FavoriteFileInfo> filterData(final List<FavoriteFileInfo> fileList) {
		Set<String> pathHash = new HashSet<>();
		Iterator<FavoriteFileInfo> iter = fileList.iterator();
		
		while (iter.hasNext()) {
			FavoriteFileInfo info = iter.next();
			String path = info.path;
			File f = new File(path);
			// Only paths that FileUtils.isLocalPath accepts are checked for existence. Other paths
			// go straight to the duplicate check.
			if (FileUtils.isLocalPath(path) && !f.exists()) {
				iter.remove();
			} else {
				String canonicalPath;
				try {
					canonicalPath = f.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
					// If canonicalization fails, the raw string is used as the key, so such
					// entries are still de-duplicated by exact text.
					canonicalPath = path;
				}
				if (pathHash.contains(canonicalPath)) {
					iter.remove();
				} else {
					pathHash.add(canonicalPath);
				}
			}
		}
		return fileList;
	}
	
	

	/**
	 * The default places without the history, for the folder screen's common list.
	 */
	List<FavoriteFileInfo> defaultPlaces(Context context) {
		// mContext is set here because sysDefaultFile reads it. The mFilterNetPath value left by
		// any earlier show call still applies, and the work runs on the caller's thread.
		mContext = context;
		List<FavoriteFileInfo> fileList = new ArrayList<FavoriteFileInfo>();
		sysDefaultFile(fileList);
		return filterData(fileList);
	}

	public void showListView(final List<FavoriteFileInfo> datas) {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_history_fragment, null);
		ListView listview = (ListView) contentView.findViewById(R.id.listview_history);
		mAdapter = new HistoryAdpater(mContext);
		mAdapter.setList(datas);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoriteFileInfo info = (FavoriteFileInfo) mAdapter.getItem(position);
				// setPopOnClickListener must have been called before a row is clicked.
				mOnClickListener.onClick(info.path);

				dialog.dismiss();
			}
		});

		contentView.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored history and resets the list to the default places only, which
				// are not passed through filterData here, before closing the dialog.
				DirectoryHistoryManager.getIntance().clear(mContext);
				List<FavoriteFileInfo> fileList = new ArrayList<FavoriteFileInfo>();
				sysDefaultFile(fileList);
				mAdapter.setList(fileList);
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(contentView);
		dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * setList keeps the caller's list object rather than a copy, and getItemId returns 0 for every
	 * row.
	 */
	private class HistoryAdpater extends BaseAdapter {

		private List<FavoriteFileInfo> mFileList = new ArrayList<FavoriteFileInfo>();
		private Context mContext;

		public HistoryAdpater(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mFileList.size();
		}

		public void setList(List<FavoriteFileInfo> fileList) {
			this.mFileList = fileList;
		}

		@Override
		public Object getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_history_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.img = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FavoriteFileInfo info = mFileList.get(position);

			holder.title.setText(info.name);

			// A drawableId of 0 or less, as history entries have, falls back to the folder icon.
			if (info.drawableId > 0) {
				holder.img.setImageResource(info.drawableId);
			}else{
				holder.img.setImageResource(R.drawable.ic_folder);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView title;
			public ImageView img;
		}
	}

	public interface OnPopClickListener {
		public void onClick(String path);
	}

	/**
	 * Appends entries in a fixed order: the device root, then each external storage volume
	 * labelled with its used and total size in parentheses, then the Download folder under the
	 * sdcard directory. Unless mFilterNetPath is set, it then adds Dropbox, Google Drive when
	 * signed in, and the SMB and FTP entries. The three system folders are added last, only when
	 * root access is enabled in SpConfig.
	 */
	private void sysDefaultFile(List<FavoriteFileInfo> info) {

		String sdcardPath = FileUtils.getSdCardDir();
		info.add(new FavoriteFileInfo("/", "device", R.drawable.ic_action_phone));

		List<TStorageOptions.TStorageData> storageDataList = TStorageOptions.getExternalDirs();
		if (null != storageDataList) {
			for (TStorageOptions.TStorageData storage : storageDataList) {
				String space = "(" + Formatter.formatFileSize(mContext, storage.usedSpace) + "/"
						+ Formatter.formatFileSize(mContext, storage.totalSpace) + ")";

				info.add(new FavoriteFileInfo(storage.paths, storage.labels + space, R.drawable.ic_action_sd_storage));
			}
		}

		info.add(new FavoriteFileInfo(sdcardPath + "/Download", "sdcard/Download", R.drawable.ic_action_download));

		if (!mFilterNetPath) {
			info.add(dropboxItem());
	
			FavoriteFileInfo gdriveInfo = gdriveItem();
			if (gdriveInfo != null) {
				info.add(gdriveInfo);
			}
	
			List<FavoriteFileInfo> smbFileInfo = TNetworkFileInfo.smbFileInfo(mContext);
			if (smbFileInfo != null && !smbFileInfo.isEmpty()) {
				info.addAll(smbFileInfo);
				// addAll has already copied the element references into info, so clearing the
				// returned list leaves the added entries in place.
				smbFileInfo.clear();
			}
	
			List<FavoriteFileInfo> ftpFileInfo = TNetworkFileInfo.ftpFileInfo(mContext);
			if (ftpFileInfo != null && !ftpFileInfo.isEmpty()) {
				info.addAll(ftpFileInfo);
				ftpFileInfo.clear();
			}
		}
		if (SpConfig.isRootOpened(mContext)) {
			info.add(new FavoriteFileInfo("/system/etc", "/system/etc", R.drawable.ic_folder));
			info.add(new FavoriteFileInfo("/system/app", "/system/app", R.drawable.ic_folder));
			info.add(new FavoriteFileInfo("/data/data", "/data/data", R.drawable.ic_folder));
		}
	}

	/**
	 * Refreshes the Dropbox session before reading the account, and records timing checkpoints
	 * around both calls. The entry is always returned, and the account's display name is appended
	 * in parentheses only when an account is found.
	 */
	private FavoriteFileInfo dropboxItem() {
		TimeCostAnalyzer tca = new TimeCostAnalyzer("update session");
		tca.start();
		DropboxManager.getInstance().updateSessionState(mContext);
		tca.complete("update finish");
		
		String strDropboxItemName = "Dropbox";
		DropboxAPI.Account account = DropboxManager.getInstance().getAccount(mContext);
		tca.complete("get account finish");
		if (account != null) {
			strDropboxItemName = strDropboxItemName + " (" + account.displayName + ")";
		}
		
		return new FavoriteFileInfo("dropbox:///", strDropboxItemName, R.drawable.dropbox_logo_glyph_blue);
	}
	
	/**
	 * Returns null when there is no current account name, so sysDefaultFile adds no Google Drive
	 * entry for a signed-out user.
	 */
	private FavoriteFileInfo gdriveItem() {
		FavoriteFileInfo info = null;
		String strGDriveItemName = "Google Drive";
		String strAccountName = GDriveManager.getInstance().getCurrentAccountName();
		if (strAccountName != null) {
			strGDriveItemName = strGDriveItemName + " (" + strAccountName + ")";
		} else {
			// not login, no item here
			return null;
		}
		
		info = new FavoriteFileInfo("gdrive:///", strGDriveItemName, R.drawable.gdrive_logo);
		
		return info;
	}
	
	public void setPopOnClickListener(OnPopClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}
}
