/*
 * Lets the user browse folders in a dialog and hands the chosen folder path back through a
 * callback. ChoosePathDialog only forwards its settings to a ChoosePathFragment and asks the
 * activity to show it. The fragment builds its list, path bar and buttons in onCreateView,
 * starting at the given start path or at the external storage root. Every navigation, whether from
 * the path bar, a click on a folder in the list or the common-folders popup, goes through
 * asyncLoadList. OK returns the adapter's current path.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrevik.filemanager.adapter.FileExploreListAdapter;
import com.galrevik.filemanager.adapter.IFileExploreListAdapter;
import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.infoc.TInfoc;
import com.galrevik.filemanager.listener.OnFileCreateListener;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.directory.PathBar;
import com.galrevik.filemanager.ui.directory.TCommonDirPopupFragment;

public class ChoosePathDialog {

	private BaseActivity mActivity = null;
	private ChoosePathFragment mFragment = null;
	private String mStartPath = null;

	/**
	 * A null activity is rejected at once, because show needs it to display the fragment.
	 */
	public ChoosePathDialog(BaseActivity activity, boolean filterNetPath) {
		if (activity == null) {
			throw new NullPointerException("activity cannot be null.");
		}
		mActivity = activity;
		mFragment = new ChoosePathFragment();
		mFragment.setFilterNetPath(filterNetPath);
	}

	public void setDefaultCreateName(String name) {
		mFragment.setDefaultCreateName(name);
	}

	/**
	 * Must be called before the fragment's view is created, because initView reads the start path
	 * only once.
	 */
	public void setStartPath(String strStartPath) {
		mStartPath = strStartPath;
		mFragment.setStartPath(mStartPath);
	}

	public void show() {
		mActivity.showDialogFragment(mFragment);
	}

	/**
	 * 点击Ok后，通过该API返回选中的路径
	 * 
	 * @param listener
	 */
	public void setOnResultListener(OnResultListener listener) {
		mFragment.setOnResultListener(listener);
	}

	public static abstract class OnResultListener {
		public abstract void result(String path);
	}

	public static class ChoosePathFragment extends DialogFragment {
		private PathBar mPathBar = null;
		FileExploreListAdapter mAdapter = null;
		Context mContext = null;
		private View mContentView = null;
		String mDefaultCreateName = null;
		private String mStartPath = null;
		/**
		 * Set by onResume and onPause and read through canHandleEvent, so list clicks are ignored
		 * while the dialog is paused.
		 */
		volatile boolean isPause = false;
		boolean mFilterNetPath = false;
		OnResultListener mResultListener = null;

		public void setFilterNetPath(boolean filterNetPath) {
			mFilterNetPath = filterNetPath;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_MinWidth);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The base context of the hosting activity is stored here and used by every file
			// lookup in the fragment.
			mContext = getActivity().getBaseContext();
			mContentView = inflater.inflate(R.layout.choose_path_dialog, null);
			mPathBar = (PathBar) mContentView.findViewById(R.id.choose_path_dialog_pathbar);
			mPathBar.setTextStyle(R.style.myTextApprearence_small);
			mPathBar.setOnClickListener(new PathBar.OnClickListener() {
				@Override
				public void onClick(String path) {
					asyncLoadList(TFileFactory.newFile(mContext, path), false);
				}

			});
			initView();
			return mContentView;
		}

		public void onResume() {

			isPause = false;

			super.onResume();
		}

		public void onPause() {

			isPause = true;

			super.onPause();
		}

		public void setDefaultCreateName(String name) {
			mDefaultCreateName = name;
		}

		public void setStartPath(String strStartPath) {
			mStartPath = strStartPath;
		}

		public void setOnResultListener(OnResultListener listener) {

			mResultListener = listener;
		}

		private void initView() {
			mAdapter = new FileExploreListAdapter(mContext, new IFileExploreListAdapter.Listener() {
				@Override
				public void onItemClick(final BaseFile file) {
					// The directory check runs in onRun and its result comes back in onFinish.
					// Clicks on plain files do nothing.
					new SingleAsync<Boolean>().run(getActivity(), new SingleAsync.OnRunTask<Boolean>() {
						@Override
						public Boolean onRun() {
							return file.getFile(mContext).isDirectory();
						}

						@Override
						public void onFinish(Boolean isDirectory) {
							if (isDirectory) {
								mAdapter.setPath(file.getFile(mContext));
								asyncLoadList(mAdapter.getCurrentPath(), false);
							}
						}
					});
				}

				@Override
				public boolean canHandleEvent() {
					return !isPause;
				}
			}, null);
			mAdapter.setShowCheckBox(false);

			// Without a start path, the dialog opens at the external storage root.
			if (mStartPath != null) {
				mAdapter.setPath(TFileFactory.newFile(mContext, mStartPath));
			} else {
				mAdapter.setPath(TFileFactory.newFile(mContext, Environment.getExternalStorageDirectory().getPath()));
			}

			final ListView listView = (ListView) mContentView.findViewById(R.id.choose_path_dialog_listview);

			listView.setAdapter(mAdapter);

			asyncLoadList(mAdapter.getCurrentPath(), false);

			View btCommon = mContentView.findViewById(R.id.bt_common);
			btCommon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCommonDirPopupFragment pop = new TCommonDirPopupFragment();
					pop.setPopOnClickListener(new TCommonDirPopupFragment.OnPopClickListener() {
						@Override
						public void onClick(String path) {
							// A dropbox path is loaded only when checkSession returns a non-null
							// value; otherwise the click is dropped.
							if (path.startsWith("dropbox://")) {
								if (DropboxManager.getInstance().checkSession(getActivity(), true) == null) {
									return;
								}
							}
							asyncLoadList(TFileFactory.newFile(mContext, path), false);
						}
					});
					pop.show(getActivity(), mFilterNetPath);

					TInfoc.onEvent("directory_open_common");
				}
			});

			View ok = mContentView.findViewById(R.id.choose_path_dialog_ok_buuton);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is optional. The dialog is dismissed either way, including when
					// no listener is registered.
					if (mResultListener != null) {
						mResultListener.result(mAdapter.getCurrentPath().getPath());
					}
					dismiss();
				}
			});

			View cancel = mContentView.findViewById(R.id.choose_path_dialog_cancel_buuton);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			mContentView.findViewById(R.id.choose_path_dialog_create).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// mDefaultCreateName is read on each click, so it may be set at any
							// time before the user taps create.
							ViewHub.showCreateFolderDialog(getActivity(), mAdapter.getCurrentPath().getPath(), new OnFileCreateListener() {

								@Override
								public void onCreated(String path) {
									// The directory cache is cleared and notifyPathChange is
									// called with true, so the reload bypasses the cache and shows
									// the new folder.
									CacheManager.getInstance().getDirectorCache().clear();
									mAdapter.clearHighLightItem();
									mAdapter.addNewFileItem(path);
									mAdapter.notifyPathChange(true);
								}

								@Override
								public void onExist(String path) {
									// An existing folder is not created again. Instead it is
									// highlighted and the list scrolls to it.
									mAdapter.clearHighLightItem();
									mAdapter.addHighLightItem(path);
									mAdapter.notifyDataSetChanged();
									mAdapter.jumpToItem(path, listView);
								}
							}, mDefaultCreateName);

						}
					});

		}

		/**
		 * @param path
		 * @param noUseCache
		 *            为true时不使用缓存，立即加载
		 */
		final void asyncLoadList(TFile path, boolean noUseCache) {
			// Old highlights are cleared before the path changes, and the path bar is updated last
			// to match the adapter. With noUseCache false, the adapter may serve the listing from
			// cache.
			mAdapter.clearHighLightItem();
			mAdapter.setPath(path);
			mAdapter.notifyPathChange(noUseCache);
			mPathBar.setPath(path.getPath());
		}
	}
}
