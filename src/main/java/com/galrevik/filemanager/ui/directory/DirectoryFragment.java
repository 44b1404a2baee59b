/*
 * Shows one directory from local storage, Dropbox or Google Drive as a list or a grid, and handles
 * browsing, multi-selection, search, copy/move/paste, delete, rename, sharing, compressing and
 * extracting on it. The adapter holds the current path, items, selection and highlights, and calls
 * back through AdapterListener. curMode is the page mode shared by the search, selection and paste
 * flows. Before each navigation, dirHistoryStack records the current path and scroll position so
 * back presses can return to it. Views are built in onCreateView and onActivityCreated, and the
 * HIDE_PATH receiver lives from onStart to onStop.
 */
package com.galrevik.filemanager.ui.directory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.adapter.FileBaseAdapter;
import com.galrevik.filemanager.adapter.FileExploreListAdapter;
import com.galrevik.filemanager.adapter.IFileExploreListAdapter;
import com.galrevik.filemanager.animation.AnimationTools;
import com.galrevik.filemanager.archiver.ProgressUnarchiver;
import com.galrevik.filemanager.archiver.ProgressZiper;
import com.galrevik.filemanager.archiver.SimpleArchiver;
import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.common.FileSearcher;
import com.galrevik.filemanager.common.IntentBuilder;
import com.galrevik.filemanager.common.SingleAsync;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TRequestCode;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DirectoryHistoryManager;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.imageloader.ImageLoaderFactory;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.infoc.TInfoc;
import com.galrevik.filemanager.listener.OnFileCreateListener;
import com.galrevik.filemanager.netstorage.dropbox.DropboxFile;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.netstorage.gdrive.GDriveManager;
import com.galrevik.filemanager.ui.FileOperator;
import com.galrevik.filemanager.ui.FileSortDialogFragment;
import com.galrevik.filemanager.ui.IFileOperator;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.TPastedOrMove;
import com.galrevik.filemanager.ui.TSelectActionModeCallback;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.customview.BottomBarBtn;
import com.galrevik.filemanager.ui.customview.OnAnimatorEndListener;
import com.galrevik.filemanager.ui.customview.TListView;
import com.galrevik.filemanager.ui.directory.IPageSwitcher.PageMode;
import com.galrevik.filemanager.ui.hidelist.HideListActivity;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.SortMethod;
import com.galrevik.filemanager.utils.SortType;
import com.galrevik.filemanager.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bottom-bar and search-bar buttons arrive through onClick and are dispatched by view id. The
 * ISelectedListener methods open and close the selection bottom bar.
 */
public class DirectoryFragment extends TBaseFragment implements
		ISelectedListener, View.OnClickListener {
	public static final String TAG = DirectoryFragment.class.getSimpleName();
	/**
	 * Name of the disk-cache subdirectory where a cloud file is copied before it is opened with a
	 * local app.
	 */
	private static final String NETSTORE_TEMP_PATH = "netstore_tmp";

	private TListView mListView;
	private GridView mGridView;
	private FileExploreListAdapter mAdapter;

	private View mContentView;
	/**
	 * Stack of directories paired with their first visible list position. onBackPressed pops it to
	 * step back through earlier directories.
	 */
	private DirHistoryStack dirHistoryStack;
	private View mSelectedModeBottomBar;
	private View mNormalBottomBar;
	private PathBar mPathBar;

	private Context mContext;
	/**
	 * Contextual action bar shown while items are selected. It is null when none is showing, and
	 * onDone resets it to null.
	 */
	private ActionMode mMode;
	/**
	 * Selection count seen by the previous updateSelectedState call. Comparing it with the new
	 * count tells whether selection mode has to open, close or only update.
	 */
	private int mLastSelectedNum = 0;
	/**
	 * True between onStop and the next onStart. The delayed search checks it twice so a stopped
	 * fragment never starts a search.
	 */
	private boolean isStop;
	private PopupMenu moreMenu;
	private FileOperator fileOperator;
	private ImageResizer mImageResizer;
	/**
	 * Files captured when copy or move begins. onPaste sends them to whatever directory the user
	 * has moved to.
	 */
	private List<BaseFile> copyedFiles; // 复制，移动，粘贴

	// 0 default, 1 select, 2 copy, 3 search, 4 move
	private int curMode = PageMode.MODE_DEFAULT;
	/**
	 * List position to restore once the next load finishes. onBackPressed sets it, and 0 means
	 * there is nothing to restore.
	 */
	private int mLastPos = 0;

	/**
	 * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
	 * fragment is started.
	 */
	private FileChangedReceiver mFileChangedReceiver = new FileChangedReceiver();
	private TSelectActionModeCallback mModeCallback;
	private final Handler mHandler = new Handler();
	private boolean mIsModefinish = true;

	class FileChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Hidden paths change which entries are listed, so the selection is dropped and the
			// current directory is reloaded with forceRefresh true.
			if (action.equals(TBroadcast.HIDE_PATH)) {
				setSelectedAll(false);
				asyncLoadData(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The adapter is not built here but in onActivityCreated. The path bar listener below only
		// uses mAdapter when a click arrives, after both steps have run.
		mContentView = inflater.inflate(R.layout.directory_fragment_pager,
				container, false);
		mContext = getActivity();
		mPathBar = (PathBar) mContentView.findViewById(R.id.path_bar);
		mPathBar.setTextStyle(R.style.myTextApprearence_small);
		mPathBar.setOnClickListener(new PathBar.OnClickListener() {

			@Override
			public void onClick(String path) {
				// The current path and scroll position are saved before jumping. loadData ignores
				// a tap on the directory already shown.
				finishSelectMode();
				dirHistoryStack.save(mAdapter.getCurrentPath().getPath(),
						mListView.getFirstVisiblePosition());
				TFile file = TFileFactory.newFile(mContext, path);
				loadData(file, false);
			}
		});
		mSelectedModeBottomBar = mContentView.findViewById(R.id.ly_checkButton);
		mNormalBottomBar = mContentView.findViewById(R.id.ly_notchkButton);
		dirHistoryStack = new DirHistoryStack();
		fileOperator = new FileOperator(getActivity());

		// The thumbnail loader has to exist before initListViewOrGridView hands it to the adapter
		// in onActivityCreated.
		initCache();
		setHasOptionsMenu(true);
		return mContentView;
	}

	/**
	 * Checks the "path" argument the fragment was opened with, not the directory shown now. It
	 * returns false when there are no arguments.
	 */
	private boolean isGDrive() {
		boolean bResult = false;

		if (getArguments() != null) {
			String path = getArguments().getString("path");
			bResult = FileUtils.isGDrivePath(path);
		}

		return bResult;
	}

	private boolean isDropbox() {
		boolean bResult = false;

		if (getArguments() != null) {
			String path = getArguments().getString("path");
			bResult = FileUtils.isDropboxPath(path);
		}

		return bResult;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Refresh and hide list are always added. For a fragment opened on a Dropbox or Google
		// Drive path, the call is repeated with the matching logout entry appended.
		ViewHub.addOverflowItems(menu, R.string.refresh,
				R.string.setting_hide_list);

		if (isDropbox()) {
			ViewHub.addOverflowItems(menu, R.string.refresh,
					R.string.setting_hide_list, R.string.menu_logout_dropbox);
		} else if (isGDrive()) {
			ViewHub.addOverflowItems(menu, R.string.refresh,
					R.string.setting_hide_list, R.string.menu_logout_gdrive);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandle = false;

		// Returning false for home lets the activity handle the up button.
		if (item.getItemId() == android.R.id.home) {
			return bHandle;
		}

		// Items are matched by their title against the localized string resources, because ViewHub
		// adds them by string id. asyncLoadData(false) reloads with forceRefresh true.
		if (item.getTitle()
				.equals(StringUtils.getStr(getActivity(), R.string.refresh))) {
			mAdapter.clearHighLightItem();
			asyncLoadData(false);
			TInfoc.onEvent("dir_manul_refresh");
			bHandle = true;
		} else if (item.getTitle().equals(
				StringUtils.getStr(mContext, R.string.setting_hide_list))) {
			Intent intent = new Intent(mContext, HideListActivity.class);
			intent.putExtra("KEY_TYPE", 0);
			// KEY_TYPE 0 is passed to the hide-list screen, and the request code marks this
			// request.
			startActivityForResult(intent, TRequestCode.HIDE_LIST);
			bHandle = true;
		} else if (item.getTitle().equals(
				StringUtils.getStr(mContext, R.string.menu_logout_dropbox))) {
			DropboxManager.getInstance().asyncUnlick(mContext);
			bHandle = true;
		} else if (item.getTitle().equals(
				StringUtils.getStr(mContext, R.string.menu_logout_gdrive))) {
			GDriveManager.getInstance().unlink(mContext);
			bHandle = true;
		} else {
			bHandle = super.onOptionsItemSelected(item);
		}

		return bHandle;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Builds the list/grid views and the adapter with its start path first, then the history
		// button, then the optional directory-cache clear and the search bar, and only then calls
		// super.
		initListViewOrGridView();
		initHistoryBt();
		checkAndClearCache();
		initSearchBar();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sets RESULT_OK with file_changed true on the hosting activity. Every operation that changes
	 * files calls it, so whoever started the activity can tell that something changed.
	 */
	private void markFileChanged() {
		Intent data = new Intent();
		data.putExtra("file_changed", true);
		getActivity().setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the thumbnail tasks while the fragment is paused. onResume turns them back on and
		// flushes the cache.
		mImageResizer.setExitTasksEarly(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageResizer.setExitTasksEarly(false);
		mImageResizer.flushCache();
		TFile tCurrentFile = mAdapter.getCurrentPath();
		// When the shown directory is a Dropbox one, the session state is refreshed each time the
		// fragment resumes.
		if (tCurrentFile instanceof DropboxFile) {
			DropboxManager.getInstance().updateSessionState(mContext);
		}
	}

	@Override
	public void onDestroy() {
		mImageResizer.closeCache();
		super.onDestroy();
	}

	private void initCache() {
		// Created once and reused afterwards. The loader reads the "pic_thumbs" cache.
		if (mImageResizer == null) {
			mImageResizer = ImageLoaderFactory.getInstance()
					.getPictureThumbsLoader(getActivity(), "pic_thumbs", false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isStop = false;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TBroadcast.HIDE_PATH);
		getActivity().registerReceiver(mFileChangedReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		isStop = true;
		getActivity().unregisterReceiver(mFileChangedReceiver);
		// Leaving the screen hides the loading bar and stops a search still running in the
		// adapter.
		showDaisyBar(false);
		if (isSearchMode()) {
			mAdapter.stopSearch();
		}
		super.onStop();
	}

	/**
	 * Makes the result tip visible, shows the count and shows the spinner while the search is in
	 * progress. When the first result arrives (count 1), the full-page loading bar is hidden
	 * because results are now on screen.
	 */
	private void showSearchResultTip(int searchCount, boolean isProgressShow) {
		View btn = mContentView.findViewById(R.id.search_result_tip);
		if (btn.getVisibility() != View.VISIBLE) {
			btn.setVisibility(View.VISIBLE);
		}

		// 显示结果数量
		TextView searchCountTxt = (TextView) btn
				.findViewById(R.id.search_count);
		searchCountTxt.setText(String.valueOf(searchCount));

		// 设置加载状态
		ProgressBar progressBar = (ProgressBar) btn
				.findViewById(R.id.search_progress);
		progressBar.setVisibility(isProgressShow ? View.VISIBLE : View.INVISIBLE);

		if (searchCount == 1) {
			showDaisyBar(false);
		}
	}

	private void initListViewOrGridView() {
		mListView = (TListView) mContentView.findViewById(R.id.lv_files);
		mGridView = (GridView) mContentView.findViewById(R.id.gridview_files);

		// One adapter serves both the list and the grid. AdapterListener routes item clicks,
		// checkbox changes and load events back to this fragment.
		mAdapter = new FileExploreListAdapter(mContext, new AdapterListener(),
				null);
		// 设置长按事件监听
		mAdapter.setLongClick(true);
		mAdapter.setFileSearcherListener(new FileSearcher.Listener() {

			@Override
			public void onNotifySearchResult(BaseFile searchFile, int searchCount) {
				// Each result updates the running count with the spinner on, but only while the
				// fragment can handle events.
				if (canHandleEvent()) {
					Log.d("search", "search: " + searchFile.getFileName());
					showSearchResultTip(searchCount, true);
				}
			}

			@Override
			public void onStartSearch() {
				// Resets the tip to 0 results without a spinner and shows the loading bar until
				// the first result or the end of the search.
				Log.d("search", "start search");
				hideEmptyTip();
				showDaisyBar(true);
				showSearchResultTip(0, false);
			}

			@Override
			public void onFinishSearch(int searchNum) {
				if (canHandleEvent()) {
					Log.d("search", "stop search, result count=" + searchNum);
					// A finish that arrives after the search was closed changes nothing, because
					// curMode is no longer MODE_SEARCH.
					if (DirectoryFragment.this.curMode == PageMode.MODE_SEARCH) {
						showDaisyBar(false);

						if (searchNum == 0) {
							showEmptyTip(R.string.search_result_not_found);
						} else {
							hideEmptyTip();
						}

						showSearchResultTip(searchNum, false);
					}
				}
			}
		});
		mAdapter.setImageResizer(mImageResizer);
		// The start path comes from the "path" argument or the saved current directory. The
		// highlighted entry comes from "selected", falling back to "path".
		mAdapter.setPath(getDefaultPath());
		mAdapter.addHighLightItem(getDefaultSelectFile());
		int type = SpConfig.getDirContentType(getActivity());
		// Restores the list or grid choice saved by the layout toggle in onClick.
		changeFileDisplayLayout(type);
	}

	private void initMoreMenu() {
		// Built only once. onUpdateMenuContent also calls this so item visibility can be set
		// before the menu is first shown.
		if (moreMenu == null) {
			View btnMore = mContentView.findViewById(R.id.btn_more_file);
			moreMenu = new PopupMenu(getActivity(), btnMore);
			moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					String action = null;

					switch (item.getItemId()) {
					case R.id.menu_rename:
						doRenameFile();
						saveCurrentDir();
						action = "rename";
						break;

					case R.id.menu_share:
						shareFiles();
						action = "share";
						break;

					case R.id.menu_compress:
						compressFiles();
						action = "compress";
						break;

					case R.id.menu_extract:
						extractFile();
						action = "extract";
						break;

					default:
						// Ids not handled here return false and log no event.
						return false;
					}

					if (action != null) {
						TInfoc.onEvent("directory_" + action);
					}

					return true;
				}
			});

			MenuInflater inflater = moreMenu.getMenuInflater();
			Menu menu = moreMenu.getMenu();
			inflater.inflate(R.menu.directory_more_menu, menu);
		}
	}

	private void moveFiles() {
		// The selection is taken before switchMode, because switchMode leaves select mode and
		// clears the adapter's selection.
		copyedFiles = mAdapter.getSelectedFiles();
		switchMode(PageMode.MODE_MOVE_FILE);
	}

	private void compressFiles() {
		List<BaseFile> selectedFiles = mAdapter.getSelectedFiles();
		// Compressing with nothing selected does nothing.
		if (selectedFiles == null || selectedFiles.isEmpty()) {
			return;
		}

		final ProgressZiper zipper = new ProgressZiper((BaseActivity) getActivity());
		final String[] srcPaths = ToArray(selectedFiles);
		final TFile curPathFile = mAdapter.getCurrentPath();
		final String curPath = curPathFile.getPath();
		String strDstPath;

		// The destination name depends on the count. Two files in /sdcard/Music give
		// /sdcard/Music/Music.zip, the directory name being used. At "/" the default_archive
		// string is used instead. One file /sdcard/a.txt gives /sdcard/a.txt.zip.
		if (srcPaths.length > 1) {
			String archiverName = null;

			if (curPath.equals("/")) {
				archiverName = getString(R.string.default_archive);
			} else {
				archiverName = curPathFile.getName();
			}

			strDstPath = curPath + File.separator + archiverName + ".zip";
		} else {
			strDstPath = srcPaths[0] + ".zip";
		}

		TFile curFile = TFileFactory.newFile(mContext, strDstPath);
		// The candidate path goes through changeFileNameToUnique. The path it returns is both the
		// compress target and the item highlighted on success.
		strDstPath = FileUtils.changeFileNameToUnique(mContext, curFile).getPath();
		final String strNewDstPath = strDstPath;

		zipper.setOnResultListener(new ProgressZiper.CompressResultListener() {
			@Override
			public void onFinished(int nResult) {
				if (canHandleEvent()) {
					setSelectedAll(false);
					// Any result other than success or cancel is reported as a failure. The
					// file-changed broadcast and the refresh below run in every case.
					switch (nResult) {
					case ProgressZiper.RESULT_SUCCEED:
						mAdapter.clearHighLightItem();
						// On success the new archive is the only highlighted item after the forced
						// reload below.
						mAdapter.addNewFileItem(strNewDstPath);
						final String strToast = String.format(
								getString(R.string.toast_compress_suc),
								strNewDstPath);
						showToast(strToast);
						break;

					case ProgressZiper.RESULT_USER_CANCELED:
						showToast(R.string.toast_compress_cancel);
						break;

					default:
						showToast(R.string.toast_compress_fail);
						break;
					}

					TBroadcastSender.fileChanged(mContext);
					markFileChanged();
					mAdapter.notifyPathChange(true);
				}
			}
		});
		zipper.compress(curPath, srcPaths, strNewDstPath);
	}

	private void extractFile() {
		List<BaseFile> selectedFiles = mAdapter.getSelectedFiles();
		if (selectedFiles == null) {
			return;
		}

		// Extraction runs only when exactly one file is selected. Zero, several or a null list
		// return at once.
		if (selectedFiles.size() != 1) {
			return;
		}

		final String strSelectedFilePath = selectedFiles.get(0).getPath();
		// The loading bar is shown before the background step and hidden after it. The background
		// step only starts the unarchive, and the result comes back through the listener.
		new TAsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void progress) {
				if (canHandleEvent()) {
					showDaisyBar(false);
					super.onPostExecute(progress);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (canHandleEvent()) {
					SimpleArchiver.unarchive((BaseActivity) getActivity(), strSelectedFilePath,
						null, new SimpleArchiver.SimpleOnUnarchiveCompletedListener() {
							@Override
							public void onUnarchiveCompleted(int nResult, String strDstPath) {
								if (canHandleEvent()) {
									setSelectedAll(false);
									// These are the same result codes as for compression, plus one
									// for an archive that could not be read.
									switch (nResult) {
									case ProgressUnarchiver.RESULT_SUCCEED:
										// On success the extracted path reported by the archiver
										// is highlighted after the reload.
										mAdapter.addNewFileItem(strDstPath);
										showToast(R.string.toast_extract_suc);
										break;

									case ProgressUnarchiver.RESULT_USER_CANCELED:
										showToast(R.string.toast_extract_cancel);
										break;

									case ProgressUnarchiver.RESULT_BAD_FILES:
										showToast(R.string.archiver_bad_archived_file);
										break;

									default:
										showToast(R.string.toast_extract_fail);
										break;
									}

									TBroadcastSender
											.fileChanged(mContext);
									markFileChanged();
									mAdapter.notifyPathChange(true);
								}
							}
						});
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				showDaisyBar(true);
				super.onPreExecute();
			}
		}.execute();
	}

	/**
	 * Builds an array of paths in the same order as the list. An empty list gives an empty array.
	 */
	private String[] ToArray(List<BaseFile> selectedFiles) {
		String[] arrayResult = new String[selectedFiles.size()];

		int nIndex = 0;
		for (BaseFile f : selectedFiles) {
			arrayResult[nIndex++] = f.getPath();
		}

		return arrayResult;
	}

	/**
	 * The list is redrawn only when the adapter reports a change. updateSelectedState always runs
	 * so the bottom bars, action mode and menu follow the new count.
	 */
	protected void setSelectedAll(boolean isAll) {
		boolean changed;
		if (isAll) {
			changed = mAdapter.setAllSelected();
		} else {
			changed = mAdapter.disableAllSelected();
		}

		if (changed) {
			mAdapter.notifyDataSetChanged();
		}

		updateSelectedState();
	}

	@Override
	public void onClick(View view) {
		String action = null;
		boolean bNeedSaveDir = false;

		// Actions that change or use the current directory set bNeedSaveDir, which records that
		// directory in DirectoryHistoryManager. Each handled button also logs a "directory_"
		// event.
		switch (view.getId()) {
		case R.id.btn_detail:
			fileDetails();
			action = "detail";
			break;

		case R.id.btn_createFolder:
			doCreateDirectory();
			action = "createFolder";
			bNeedSaveDir = true;
			break;

		case R.id.btn_search:
			startSearchMode();
			action = "search";
			break;

		case R.id.layout_close_search_bar:
			closeSearchMode();
			action = "closeSearch";
			break;

		case R.id.btn_sortFile:
			sortFile();
			action = "sort";
			break;

		case R.id.btn_viewlayout:
			// toggle between list and grid layout
			int type = mAdapter.getContentType();
			int newType = FileBaseAdapter.DISPLAY_LIST;
			if (type == FileBaseAdapter.DISPLAY_LIST) {
				newType = FileBaseAdapter.DISPLAY_GRID;
			}

			SpConfig.setDirContentType(getActivity(), newType);
			changeFileDisplayLayout(newType);
			action = "display";
			break;

		case R.id.btn_copyFile:
			copyFile();
			action = "copy";
			bNeedSaveDir = true;
			break;

		case R.id.btn_moveto:
			moveFiles();
			action = "moveTo";
			bNeedSaveDir = true;
			break;

		case R.id.btn_deleteFile:
			doDeleteFile();
			action = "delete";
			bNeedSaveDir = true;
			break;

		case R.id.btn_more_file:
			onMoreMenuClick();
			action = "more";
			break;

		case R.id.btn_plasterFile:
			onPaste();
			action = "paste";
			bNeedSaveDir = true;
			break;

		case R.id.btn_plasterCancel:
			canclePaster();
			action = "canelPaste";
			break;

		case R.id.id_create_folder_button:
			doCreateDirectory();
			action = "createFolderForPaste";
			bNeedSaveDir = true;
			break;

		default:
			break;
		}

		if (bNeedSaveDir) {
			saveCurrentDir();
		}

		if (action != null) {
			TInfoc.onEvent("directory_" + action);
		}
	}

	private void onMoreMenuClick() {
		initMoreMenu();
		moreMenu.show();
	}

	/**
	 * Only the first selected file decides whether the selection counts as local. With one file,
	 * details and rename are enabled, and extract shows only for a local archive. With several,
	 * all three are off. Compress shows whenever the first file is local.
	 */
	private void onUpdateMenuContent(int nSelectedCount) {
		if (nSelectedCount == 0) {
			return;
		}

		initMoreMenu();
		List<BaseFile> selectFiles = mAdapter.getSelectedFiles();
		String strSelectedFilePath = selectFiles.get(0).getPath();
		boolean isLocalPath = FileUtils.isLocalPath(strSelectedFilePath);
		View detailBtn = mContentView.findViewById(R.id.btn_detail);
		if (nSelectedCount == 1) {
			((BottomBarBtn) detailBtn).enable();
			moreMenu.getMenu().findItem(R.id.menu_rename).setVisible(true);

			if (isLocalPath && FileUtils.isArchiver(strSelectedFilePath)) {
				moreMenu.getMenu().findItem(R.id.menu_extract).setVisible(true);
			} else {
				moreMenu.getMenu().findItem(R.id.menu_extract).setVisible(false);
			}
		} else {
			((BottomBarBtn) detailBtn).disable();
			moreMenu.getMenu().findItem(R.id.menu_rename).setVisible(false);
			moreMenu.getMenu().findItem(R.id.menu_extract).setVisible(false);
		}

		moreMenu.getMenu().findItem(R.id.menu_compress).setVisible(isLocalPath);
	}

	private void fileDetails() {
		List<BaseFile> files = mAdapter.getSelectedFiles();
		if (files == null) {
			return;
		}

		if (files.size() != 1) {
			return;
		}

		BaseFile file = files.get(0);
		fileOperator.detail(file, 0);
	}

	private void shareFiles() {
		List<BaseFile> files = mAdapter.getSelectedFiles();
		String root = mAdapter.getCurrentPath().getPath();

		fileOperator.share(files, root);
	}

	/**
	 * The directory listing is reloaded without forcing, the keyboard is hidden, the search bar
	 * and result tip are removed, and the mode goes back to default.
	 */
	private void closeSearchMode() {
		mAdapter.stopSearch();
		mAdapter.notifyPathChange(false);
		Utils.hideSoftkeyword(getActivity());
		View searchBar = mContentView.findViewById(R.id.search_bar);
		AnimationTools.slideOutTop(mContext, searchBar, 300, null);
		// The bar is set to GONE right after its slide-out animation starts.
		searchBar.setVisibility(View.GONE);
		View tipContainer = mContentView.findViewById(R.id.search_result_tip);
		tipContainer.setVisibility(View.GONE);
		hideEmptyTip();
		curMode = PageMode.MODE_DEFAULT;
	}

	private void startSearchMode() {
		// The search button toggles, closing an open search or opening a new one.
		if (isSearchMode()) {
			closeSearchMode();
		} else {
			View searchBar = mContentView.findViewById(R.id.search_bar);
			searchBar.setVisibility(View.VISIBLE);
			AnimationTools.slideInTop(mContext, searchBar, 300, null);
			EditText searchTxt = (EditText) searchBar
					.findViewById(R.id.txt_search);
			// Clearing the text fires afterTextChanged with an empty key, which stops any search
			// and schedules nothing.
			searchTxt.setText("");
			searchTxt.requestFocus();
			Utils.showSoftkeyword(getActivity());
			curMode = PageMode.MODE_SEARCH;
		}
	}

	private boolean isSearchMode() {
		return curMode == PageMode.MODE_SEARCH;
	}

	private void initSearchBar() {
		View searchBar = mContentView.findViewById(R.id.search_bar);
		EditText searchTxt = (EditText) searchBar.findViewById(R.id.txt_search);
		searchTxt.addTextChangedListener(new TextWatcher() {
			// Holds the one pending delayed search for this field. It is replaced on every edit.
			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (canHandleEvent()) {
					final String key = s.toString();
					// Each edit stops the running search and cancels the pending one before
					// deciding whether to schedule again.
					mAdapter.stopSearch();
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

					if (key == null || key.equals("")) {
						return;
					}

					// delay the search until typing pauses
					timer = new Timer();
					// Debounces input by 300 ms. Typing "a" then "b" within 300 ms schedules "a",
					// cancels it on "b", and searches only "ab".
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (!isStop && canHandleEvent()) {
								// TimerTask runs on the timer's own thread. The search is posted
								// through mHandler to the thread the fragment was created on, and
								// the state is checked again there because it may change during
								// the post.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!isStop && canHandleEvent()) {
											if (key == null || key.equals("")) {
												return;
											}

											mAdapter.startSearch(key);
										}
									}
								});
							}
						}
					}, 300);
				}
			}
		});
	}

	private void doCreateDirectory() {
		// Folders cannot be created while search results are shown.
		if (curMode == PageMode.MODE_SEARCH) {
			Toast.makeText(mContext, R.string.create_folder_not_allow,
					Toast.LENGTH_SHORT).show();
			return;
		}

		final TFile curPath = mAdapter.getCurrentPath();
		// canWrite runs in SingleAsync's onRun. The create dialog opens only if the directory is
		// writable, otherwise a permission toast is shown.
		new SingleAsync<Boolean>().run(getActivity(),
				new SingleAsync.OnRunTask<Boolean>() {
					@Override
					public Boolean onRun() {
						return curPath.canWrite();
					}

					@Override
					public void onFinish(Boolean result) {
						if (result) {
							ViewHub.showCreateFolderDialog(mContext, curPath.getPath(),
								new OnFileCreateListener() {
									@Override
									public void onCreated(String path) {
										// After a folder is created, others are notified and the
										// directory cache is cleared so the forced reload reads
										// the new entry. The new folder is shown as the new item.
										TBroadcastSender.fileChanged(mContext);
										markFileChanged();
										CacheManager.getInstance()
												.getDirectorCache().clear();
										mAdapter.clearHighLightItem();
										mAdapter.addNewFileItem(path);

										mAdapter.notifyPathChange(true);
									}

									@Override
									public void onExist(String path) {
										mAdapter.clearHighLightItem();
										mAdapter.addHighLightItem(path);
										mAdapter.notifyDataSetChanged();
										mAdapter.jumpToItem(path, mListView);
									}
								});
						} else {
							Toast.makeText(mContext,
									R.string.permission_denied,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	private void doDeleteFile() {
		fileOperator.delete(mAdapter.getSelectedFiles(),
				new IFileOperator.OnDeleteListener() {
					@Override
					public void onProgress(TFile file, boolean isSuccess) {
						// Each path reported during deletion is removed from the history stack, so
						// back navigation won't step into it.
						dirHistoryStack.delete(file.getPath());
					}

					@Override
					public void onFinish(int successCount) {
						if (canHandleEvent()) {
							// If at least one file was deleted, the rows are removed with the
							// animation for the current layout. Otherwise the selection is just
							// cleared.
							if (successCount > 0) {
								int type = mAdapter.getContentType();
								if (type == FileBaseAdapter.DISPLAY_LIST) {
									deleteListItem();
								} else if (type == FileBaseAdapter.DISPLAY_GRID) {
									deleteGridItem();
								}
							} else {
								if (mAdapter.disableAllSelected()) {
									mAdapter.notifyDataSetChanged();
									updateSelectedState();
								}
							}
						}
					}
				});
	}

	private void doRenameFile() {
		// Takes the first selected file. The rename menu item is only visible when exactly one
		// file is selected.
		BaseFile bf = mAdapter.getSelectedFiles().get(0);
		fileOperator.rename(bf, new IFileOperator.OnRenameListener() {
			@Override
			public void onFinish(String newPath) {
				if (canHandleEvent()) {
					TBroadcastSender.fileChanged(mContext);
					markFileChanged();

					// 取消选中
					if (mAdapter.disableAllSelected()) {
						mAdapter.notifyDataSetChanged();
					}
					updateSelectedState();

					// The directory cache is cleared so the forced reload lists the new name,
					// which is then highlighted.
					CacheManager.getInstance().getDirectorCache().clear();
					mAdapter.addHighLightItem(newPath);
					mAdapter.notifyPathChange(true);
				}
			}
		});
	}

	private void sortFile() {
		final FileSortDialogFragment dialog = new FileSortDialogFragment();
		// The saved sort preference is an index into SortType.values(), and the order flag means
		// descending.
		SortType type = SortType.values()[SpConfig.getSortMethod(mContext)];
		boolean isDes = SpConfig.getSortOrder(mContext);
		SortMethod method = new SortMethod(type, isDes);
		dialog.setSortMethod(method);
		dialog.setListener(new FileSortDialogFragment.Listener() {
			@Override
			public void onDescClick(SortMethod method) {
				// Both handlers sort at once and save the method. Only the stored order flag
				// differs.
				mAdapter.sort(method);
				SpConfig.setSortOrder(mContext, true);
				SpConfig.setSortMethod(mContext, method.getSortType());
			}

			@Override
			public void onAscClick(SortMethod method) {
				mAdapter.sort(method);
				SpConfig.setSortOrder(mContext, false);
				SpConfig.setSortMethod(mContext, method.getSortType());
			}
		});

		((BaseActivity) getActivity()).showDialogFragment(dialog);
	}

	/**
	 * The one adapter is attached to only the visible view. The other view's adapter is set to
	 * null and the view hidden. An unknown type changes nothing.
	 */
	private void changeFileDisplayLayout(int type) {
		switch (type) {
		case FileBaseAdapter.DISPLAY_LIST:
			mAdapter.setContentType(FileBaseAdapter.DISPLAY_LIST);
			mGridView.setAdapter(null);
			mListView.setAdapter(mAdapter.getAdapter());
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mAdapter.jumpToFirstHightLightItem(mListView);
			break;

		case FileBaseAdapter.DISPLAY_GRID:
			mAdapter.setContentType(FileBaseAdapter.DISPLAY_GRID);
			mListView.setAdapter(null);
			mGridView.setAdapter(mAdapter.getAdapter());
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mAdapter.jumpToFirstHightLightItem(mGridView);
			break;

		default:
			break;
		}
	}

	private void copyFile() {
		// The selection is captured before switchMode clears it. Pasting happens later in onPaste.
		copyedFiles = mAdapter.getSelectedFiles();
		switchMode(PageMode.MODE_PASTER);
	}

	private void onPaste() {
		// The target is the directory shown when paste is pressed, and it is checked for write
		// access off the main thread first.
		final String targetPath = mAdapter.getCurrentPath().getPath();
		final TFile targetFile = TFileFactory.newFile(mContext, targetPath);
		new SingleAsync<Boolean>().run(getActivity(),
				new SingleAsync.OnRunTask<Boolean>() {
					@Override
					public Boolean onRun() {
						return targetFile.canWrite();
					}

					@Override
					public void onFinish(Boolean result) {
						if (result) {
							boolean isMove = false;
							// The move flag depends on whether move mode or copy mode started this
							// paste.
							if (curMode == PageMode.MODE_MOVE_FILE) {
								isMove = true;
							}

							final TPastedOrMove paste = new TPastedOrMove(
									getActivity());
							paste.setOnPasteListener(new TPastedOrMove.OnProgressListener() {
								@Override
								public void onSingleCopyFinish(
										BaseFile srcBaseFile, TFile destFile,
										boolean isSucess) {

								}

								@Override
								public void onFinish(int successCount) {
									// The page leaves paste mode only when something was copied.
									// With zero successes it stays in paste mode.
									if (canHandleEvent() && successCount > 0) {
										resumeDefaultState();
										markFileChanged();
										animCopyedItem(paste
												.getCopyedFilePaths());
									}
								}
							});
							paste.start(copyedFiles, targetPath, isMove);
						} else {
							Toast.makeText(mContext,
									R.string.permission_denied,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * A single pasted path is shown as a new item, several are highlighted, and then the directory
	 * is reloaded with force. The parameter hides the field of the same name.
	 */
	private void animCopyedItem(List<String> copyedFiles) {
		if (copyedFiles != null) {
			mAdapter.clearHighLightItem();
			int size = copyedFiles.size();
			for (String path : copyedFiles) {
				if (1 == size) {
					mAdapter.addNewFileItem(path);
				} else {
					mAdapter.addHighLightItem(path);
				}
			}
			mAdapter.notifyPathChange(true);
		}
	}

	private void canclePaster() {
		resumeDefaultState();
	}

	private void openFile(final BaseFile file) {
		final String filePath = file.getPath();
		// The ".." entry goes straight to its target without the directory check the other entries
		// get.
		if ("..".equals(filePath)) {
			dirHistoryStack.save(mAdapter.getCurrentPath().getPath(),
					mListView.getFirstVisiblePosition());
			loadData(file.getFile(mContext), false);
		} else {
			// Whether the entry is a directory is checked in onRun, which may touch storage or the
			// network.
			new SingleAsync<Boolean>().run(getActivity(),
					new SingleAsync.OnRunTask<Boolean>() {
						@Override
						public Boolean onRun() {
							TFile f = file.getFile(mContext);
							boolean isDirectory = f.isDirectory();
							return isDirectory;
						}

						@Override
						public void onFinish(Boolean isDirectory) {
							if (isDirectory) {
								mAdapter.clearHighLightItem();
								dirHistoryStack.save(mAdapter
										.getCurrentPath().getPath(), mListView
										.getFirstVisiblePosition());
								loadData(file.getFile(mContext), false);
							} else {
								// Cloud files are first copied into the local cache through
								// openNetstoreFile. Local files are opened with an intent right
								// away.
								if (!FileUtils.isLocalPath(filePath)) {
									openNetstoreFile(file);
								} else {
									IntentBuilder.openFile(mContext, file);
								}
							}
						}

					});
		}
	}

	private void openNetstoreFile(BaseFile baseFile) {
		File targetDir = Utils.getDiskCacheDir(mContext, NETSTORE_TEMP_PATH);
		// The cache path must be a directory, so a plain file occupying it is deleted and the
		// directory made. A newly made directory gets a ".nomedia" file so the media scanner skips
		// the downloaded copies.
		if (targetDir.exists() && targetDir.isFile()) {
			targetDir.delete();
		}
		if (!targetDir.exists()) {
			targetDir.mkdirs();
			File fNoMedia = new File(targetDir.getPath() + File.separator + ".nomedia");
			try {
				fNoMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		TFile srcFile = baseFile.getFile(mContext);
		final TPastedOrMove paste = new TPastedOrMove(getActivity());
		// Copies the one file into the cache directory under its own name and opens the copy only
		// if the copy succeeded.
		List<BaseFile> srcFiles = new ArrayList<BaseFile>();
		srcFiles.add(baseFile);
		String dstFilePath = targetDir.getPath() + File.separator
				+ srcFile.getName();
		TFile dstTFile = TFileFactory.newFile(mContext, dstFilePath);
		BaseFile fDstFile = new BaseFile(dstTFile);
		paste.setOnPasteListener(new TPastedOrMove.OnProgressListener() {
			@Override
			public void onSingleCopyFinish(BaseFile srcBaseFile,
					TFile destFile, boolean isSucess) {
			}

			@Override
			public void onFinish(int successCount) {
				if (successCount > 0) {
					IntentBuilder.openFile(mContext, fDstFile);
				}
			}
		});
		// Copy, not move, so the cloud original is kept.
		paste.start(srcFiles, targetDir.getPath(), false);
	}

	private void initHistoryBt() {
		View btnHistory = mContentView.findViewById(R.id.bt_common);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelectMode();
				TCommonDirPopupFragment pop = new TCommonDirPopupFragment();
				pop.setPopOnClickListener(new TCommonDirPopupFragment.OnPopClickListener() {
					@Override
					public void onClick(String path) {
						// A Dropbox entry needs a session and a Google Drive entry needs a ready
						// account. Without them the tap does nothing and no history is saved.
						if (path.startsWith("dropbox://")
								&& DropboxManager.getInstance().checkSession(
										getActivity(), true) == null) {
							return;
						}
						if (path.startsWith("gdrive://")
								&& !GDriveManager.getInstance().accountReady()) {
							return;
						}

						dirHistoryStack.save(mAdapter.getCurrentPath()
								.getPath(), mListView
								.getFirstVisiblePosition());
						final TFile file = TFileFactory
								.newFile(mContext, path);

						new SingleAsync<TFile>().run(mContext,
								new SingleAsync.OnRunTask<TFile>() {
									@Override
									public TFile onRun() {
										TFile resultFile = file;
										// If the common entry is a file, its parent directory is
										// loaded instead. This is resolved in onRun because isFile
										// may hit storage or the network.
										if (file.isFile()) {
											String parent = file.getParent();
											resultFile = TFileFactory
													.newFile(mContext, parent);
										}
										return resultFile;
									}

									@Override
									public void onFinish(TFile result) {
										mAdapter.clearHighLightItem();
										loadData(result, false);
									}
								});
					}
				});
				pop.show(mContext);
				TInfoc.onEvent("directory_open_common");
			}
		});
	}

	/**
	 * Loads unconditionally by updating the path bar and the adapter path, then asking the adapter
	 * to reload. forceRefresh is passed through to the adapter.
	 */
	private void forceLoadData(TFile file, boolean forceRefresh) {
		mPathBar.setPath(file.getPath());
		mAdapter.setPath(file);
		mAdapter.notifyPathChange(forceRefresh);
	}

	/**
	 * Returns true only when a load started. The same path as the one shown returns false without
	 * reloading, for example tapping the current directory in the path bar.
	 */
	private boolean loadData(TFile file, boolean forceRefresh) {
		boolean ret = false;

		String newPath = file.getPath();
		TFile curRootFile = mAdapter.getCurrentPath();
		String curRootPath = null;
		if (curRootFile != null) {
			curRootPath = curRootFile.getPath();
		}

		if (curRootPath != null && newPath.equals(curRootPath)) {
			Log.i(TAG, "当前目录与上次目录相同，不再加载");
		} else {
			forceLoadData(file, forceRefresh);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onBackPressed() {
		boolean isHandle = true;
		// Stops any work the adapter is doing before handling back.
		mAdapter.stop();
		if (isSearchMode()) {
			closeSearchMode();
		} else {
			// 判断目录堆栈
			while (true) {
				if (!dirHistoryStack.hasLast()) {
					// 无上级目录,返回
					isHandle = false;
					break;
				}

				DirHistoryStack.UrlPathData data = dirHistoryStack.lastDir();
				final String parent = data.urlPath;
				TFile parentFile = TFileFactory.newFile(mContext, parent);
				if (loadData(parentFile, false)) {
					mLastPos = data.urlPos;
					break;
				}
			}
		}

		return isHandle;
	}

	private boolean isAllSelected() {
		// Compares the selected count with the adapter's total item count.
		return mAdapter.getSelectedNum() == mAdapter.getAdapter().getCount();
	}

	private void updateSelectedState() {
		int curSelectedNum = mAdapter.getSelectedNum();
		Log.d(TAG, "select count: " + curSelectedNum);

		// From 0 to 0 nothing happens. From 0 to n selection mode opens, from n to 0 it closes,
		// and from n to m the count updates. Selecting the first item runs openSelectedMode, which
		// zeroes mLastSelectedNum before it is set to 1 at the end.
		if (curSelectedNum == 0 && mLastSelectedNum == 0) {
			return;
		}

		if (mLastSelectedNum == 0) {
			openSelectedMode(curSelectedNum);
		} else if (curSelectedNum == 0) {
			closeSelectedMode();
		} else {
			updateSelectedNum(curSelectedNum);
		}

		// 设置全选状态
		setTopBarSelectedNum(curSelectedNum);
		if (mModeCallback != null) {
			mModeCallback.setSelectAll(isAllSelected());
		}

		mLastSelectedNum = curSelectedNum;
		// Updates the more menu and details button for the new count. Zero leaves them unchanged.
		onUpdateMenuContent(mLastSelectedNum);
	}

	private boolean resumeDefaultState() {
		boolean isHanled = false;

		// This returns whether any mode was active. curMode is reset to MODE_DEFAULT in every
		// case.
		if (curMode == PageMode.MODE_PASTER || curMode == PageMode.MODE_MOVE_FILE) {
			// Paste or move mode ends by hiding the paste bar and bringing back long-click and
			// checkboxes.
			mContentView.findViewById(R.id.ly_plastersButton).setVisibility(
					View.GONE);
			mAdapter.setLongClick(true);
			mAdapter.setShowCheckBox(true);
			mAdapter.notifyDataSetChanged();
			isHanled = true;
		} else if (curMode == PageMode.MODE_SELECTED) {
			if (mAdapter.disableAllSelected()) {
				mAdapter.notifyDataSetChanged();
			}
			updateSelectedState();
			isHanled = true;
		} else if (curMode == PageMode.MODE_SEARCH) {
			closeSearchMode();
			isHanled = true;
		}

		curMode = PageMode.MODE_DEFAULT;

		return isHanled;
	}

	/**
	 * Returns true only if the page was in select mode, in which case the selection is cleared and
	 * the selection UI closed.
	 */
	private boolean finishSelectMode() {
		boolean ret = true;
		if (curMode == PageMode.MODE_SELECTED) {
			if (mAdapter.disableAllSelected()) {
				mAdapter.notifyDataSetChanged();
			}
			updateSelectedState();
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Slides the selection bar in and the normal bar out over 300 ms and sets select mode.
	 */
	@Override
	public void openSelectedMode(int selectNum) {
		Log.d(TAG, "open selected mode");
		AnimationTools.yTranslateAnimation(mSelectedModeBottomBar,
				View.VISIBLE, false, 300);
		AnimationTools.yTranslateAnimation(mNormalBottomBar, View.INVISIBLE,
				false, 300);
		mLastSelectedNum = 0;
		curMode = PageMode.MODE_SELECTED;

	}

	@Override
	public void updateSelectedNum(int selectNum) {

	}

	@Override
	public void closeSelectedMode() {
		Log.d(TAG, "close selected mode");
		// Closing select mode also hides the search result tip and the paste bar.
		mContentView.findViewById(R.id.search_result_tip).setVisibility(
				View.GONE);
		AnimationTools.yTranslateAnimation(mSelectedModeBottomBar,
				View.INVISIBLE, false, 300);
		AnimationTools.yTranslateAnimation(mNormalBottomBar, View.VISIBLE,
				false, 300);
		mContentView.findViewById(R.id.ly_plastersButton).setVisibility(
				View.GONE);
		mLastSelectedNum = 0;

		curMode = PageMode.MODE_DEFAULT;
	}

	@Override
	public boolean isSelectedMode() {
		// Based on the adapter's selected count, not on curMode.
		return mAdapter.getSelectedNum() != 0;
	}

	private void switchMode(int modePaste) {
		// The previous mode is left first, which resets curMode to MODE_DEFAULT and hides its bars.
		// The new mode is assigned only afterwards, so that reset does not overwrite it.
		resumeDefaultState();
		curMode = modePaste;
		BottomBarBtn btCopy = (BottomBarBtn) mContentView
				.findViewById(R.id.btn_plasterFile);
		switch (modePaste) {
		case PageMode.MODE_PASTER:
			mContentView.findViewById(R.id.ly_plastersButton).setVisibility(
					View.VISIBLE);
			// In both paste modes long-click and checkboxes are off, so taps only navigate. The
			// paste button's label shows whether it will copy or move.
			mAdapter.setLongClick(false);
			mAdapter.notifyDataSetChanged();
			mAdapter.setShowCheckBox(false);
			btCopy.setText(R.string.bt_paste);
			break;
		case PageMode.MODE_MOVE_FILE:
			mContentView.findViewById(R.id.ly_plastersButton).setVisibility(
					View.VISIBLE);
			mAdapter.setLongClick(false);
			mAdapter.notifyDataSetChanged();
			mAdapter.setShowCheckBox(false);
			btCopy.setText(R.string.bt_move);
			break;
		default:
			break;
		}
	}

	class AdapterListener extends IFileExploreListAdapter.Listener {

		@Override
		public void onItemClick(final BaseFile file) {
			// Any tap in search mode stops the running search first.
			if (isSearchMode()) {
				mAdapter.stopSearch();
			}

			new SingleAsync<Boolean>().run(getActivity(),
					new SingleAsync.OnRunTask<Boolean>() {
						@Override
						public Boolean onRun() {
							TFile f = file.getFile(mContext);
							boolean isDirectory = f.isDirectory();
							return isDirectory;
						}

						@Override
						public void onFinish(Boolean isDirectory) {
							// A directory tapped in search results opens in a new
							// DirectFragmentActivity, leaving this page's results in place.
							// Anything else leaves select mode and opens here.
							if (isDirectory && isSearchMode()) {
								Intent intent = new Intent(getActivity(),
										DirectFragmentActivity.class);
								intent.putExtra("path",
										file.getPath());
								startActivity(intent);
							} else {
								finishSelectMode();
								openFile(file);
							}
						}
					});
		}

		@Override
		public void onCheckBox(BaseFile file, boolean isChecked) {
			// Toggling a checkbox clears the highlights and updates the bars, action mode and menu
			// for the new count.
			mAdapter.clearHighLightItem();
			updateSelectedState();
		}

		@Override
		public void onLoadFinish(String path, List<BaseFile> fileList,
				boolean forceRefresh) {
			Log.d(TAG, "finish load");
			showDaisyBar(false);
			// A null or empty list shows the empty-folder tip.
			boolean isEmpty = fileList == null || fileList.size() == 0;
			if (isEmpty) {
				showEmptyTip(R.string.txt_empty_folder);
			} else {
				hideEmptyTip();
			}
			// The scroll position from back navigation is applied once and then cleared, after
			// which the first highlighted item is brought into view.
			if (mLastPos != 0) {
				mListView.setSelection(mLastPos);
				mLastPos = 0;
			}
			mAdapter.jumpToFirstHightLightItem(mListView);
		}

		@Override
		public void onLoadStart(boolean isShowLoading) {
			Log.d(TAG, "start load");
			if (isShowLoading) {
				showDaisyBar(true);
			}
			hideEmptyTip();
		}

		@Override
		public boolean canHandleEvent() {
			// Delegates so the adapter drops callbacks whenever the fragment cannot handle events.
			return DirectoryFragment.this.canHandleEvent();
		}

	}

	private void showEmptyTip(int resId) {
		TextView btn = (TextView) mContentView.findViewById(R.id.empty_tip);
		btn.setVisibility(View.VISIBLE);
		btn.setText(resId);
	}

	private void hideEmptyTip() {
		TextView btn = (TextView) mContentView.findViewById(R.id.empty_tip);
		btn.setVisibility(View.GONE);
	}

	private void checkAndClearCache() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The "clear_cache" argument empties the shared directory cache when the view is set
			// up.
			boolean clearCache = getArguments().getBoolean(
					"clear_cache");
			if (clearCache) {
				CacheManager.getInstance().getDirectorCache().clear();
			}
		}
	}

	private TFile getDefaultPath() {
		String path = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			path = bundle.getString("path");
		}

		// With no "path" argument, or an empty one, the saved current directory is used.
		if (path == null || path.equals("")) {
			path = SpConfig.getCurrentDir(mContext);
		}

		return TFileFactory.newFile(mContext, path);
	}

	private String getDefaultSelectFile() {
		String path = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The "selected" argument wins, falling back to "path". It returns null when there are
			// no arguments.
			path = bundle.getString("selected");
			if (Utils.strEmpty(path)) {
				path = bundle.getString("path");
			}
		}

		return path;
	}

	@Override
	protected boolean isDataEmpty() {
		boolean isDataEmpty = false;

		// In search mode this always reports not empty. Otherwise it is empty when the adapter has
		// no items, or when the directory cache is empty for a local path.
		if (!isSearchMode()) {
			boolean listEmpty = mAdapter.isEmpty();
			if (listEmpty) {
				isDataEmpty = true;
			} else {
				TFile tCurrent = mAdapter.getCurrentPath();
				if (tCurrent != null) {
					String path = tCurrent.getPath();
					if (FileUtils.isLocalPath(path)) {
						if (CacheManager.getInstance().getDirectorCache()
								.isEmpty()) {
							isDataEmpty = true;
						}
					}
				}
			}
		}

		return isDataEmpty;
	}

	@Override
	protected void asyncLoadData(boolean isFirstCall) {
		super.asyncLoadData(isFirstCall);
		// Rebuilds the TFile from the current path and goes through forceLoadData, skipping the
		// same-path check in loadData. The first call loads without a forced refresh, later calls
		// force it.
		String path = mAdapter.getCurrentPath().getPath();
		TFile file = TFileFactory.newFile(mContext, path);
		forceLoadData(file, !isFirstCall);
	}

	private void saveCurrentDir() {
		// Records the shown directory in DirectoryHistoryManager.
		String path = mAdapter.getCurrentPath().getPath();
		DirectoryHistoryManager.getIntance().savePath(mContext, path);
	}

	private void deleteGridItem() {
		if (mGridView != null) {
			// Only the visible grid children whose checkbox view tag is true shrink to their
			// centre over 200 ms. When an animation ends, the adapter removes the selected files,
			// listeners are notified and the selection state is updated.
			final int nCount = mGridView.getChildCount();

			for (int i = 0; i < nCount; i++) {
				View viewChild = mGridView.getChildAt(i);
				if (viewChild != null) {
					View viewCheckBox = viewChild
							.findViewById(R.id.checkbox);
					if (viewCheckBox != null
							&& (Boolean) viewCheckBox.getTag() == true) {
						ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1,
								0, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnim.setInterpolator(new AccelerateInterpolator());
						scaleAnim.setDuration(200);
						scaleAnim
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										mAdapter.deleteSelectedFiles();
										mAdapter.notifyDataSetChanged();
										TBroadcastSender.fileChanged(mContext);
										markFileChanged();
										updateSelectedState();
									}
								});

						viewChild.startAnimation(scaleAnim);
					}
				}
			}
		}
	}

	private void deleteListItem() {
		// TListView animates away the rows identified by the checkbox view. The selected files are
		// removed from the adapter only after that animation ends.
		mListView.removeItemReId(R.id.checkbox,
				new OnAnimatorEndListener() {
					@Override
					public void onAnimatorEnd() {
						mAdapter.deleteSelectedFiles();
						TBroadcastSender.fileChanged(mContext);
						markFileChanged();
						updateSelectedState();
					}
				});
	}

	/**
	 * 设置选中项目数的回调函数
	 *
	 * @param selectNum
	 *            选中的项目数量
	 */
	public void setTopBarSelectedNum(int selectNum) {
		// A zero count finishes an existing action mode. A non-zero count starts one if none
		// exists, then sets its title to the count.
		if (mIsModefinish) {
			if (selectNum == 0) {
				if (mMode != null) {
					mMode.finish();
				}
			} else {
				if (mMode == null) {
					mModeCallback = new TSelectActionModeCallback(
							getActivity(), getActivity().getMenuInflater()) {
						@Override
						protected void onSelectAll(boolean isSelected) {
							// Select-all in the action bar goes through setSelectedAll, which
							// refreshes the list and bars.
							setSelectedAll(isSelected);
							super.onSelectAll(isSelected);
						}

						@Override
						protected void onDone() {
							// The mode references are cleared before setSelectedAll(false). The
							// resulting update then sees mMode as null and does not call finish
							// again.
							mMode = null;
							mModeCallback = null;
							setSelectedAll(false);
							super.onDone();
						}
					};
					mMode = ((ActionBarActivity) getActivity())
							.startSupportActionMode(mModeCallback);
				}
				String titile = String.format(getString(R.string.actionbar_selected_num), selectNum);
				mMode.setTitle(titile);
			}
		}
	}
}
