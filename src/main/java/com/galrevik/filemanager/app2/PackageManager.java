/*
 * Scans the storage roots two folder levels deep for APK files on a background thread and lists
 * them with checkboxes. Installed packages go to the top of the list and uninstalled ones to the
 * bottom. The scan thread reports through a Handler that refreshList creates, so the list, the
 * counters and the title change only on the thread that called refreshList. mIsLoadFinish keeps
 * two scans from running at once. Checked APKs can be deleted after a confirmation dialog, and
 * tapping an uninstalled APK starts the system installer, whose return is handled in
 * onActivityResult to mark the row installed.
 */
package com.galrevik.filemanager.app2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.TRequestCode;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.listener.ActionBarListener;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.ui.customview.TCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageManager extends Pager implements ActionBarListener {

	private ListView mListView = null;
	private SimpleAdapter mPkgAdapter = null;
	/**
	 * Row maps keyed by the LIST_NODE_* constants. The adapter holds this same list, so the list
	 * is changed in place and is assigned only in init.
	 */
	private ArrayList<HashMap<String, Object>> mPackageList = null;
	private TextView mTextViewTitle = null;
	private Button mDeleteButton = null;
	private TCheckBox mSelectAll = null;

	private View mView = null;
	private Context mContext = null;
	private Activity mActivity = null;

	/**
	 * Cleared by the first refreshList, so isFirstShow tells whether a scan has ever started.
	 */
	private boolean mFirstShow = true;
	/**
	 * True while no scan is running. refreshList starts a new scan only when this is true and clears
	 * it; the scan's completion message sets it again.
	 */
	private volatile boolean mIsLoadFinish = true;
	/**
	 * Set by onStop and cleared by onStart. The scanner reads it through isStop and ends the walk
	 * early, but what it already found stays in the list.
	 */
	private volatile boolean mIsStop = false;
	/**
	 * Count of checked rows. The click handlers raise and lower it by one, and onSelectAll and
	 * deletion set it outright.
	 */
	private volatile int mSelectNum = 0;
	/**
	 * Optional: updateSelectState skips it while it is null.
	 */
	private OnFragmentChangeListener mFragmentChangeListener;

	// 用于区分item是否已安装
	private static final String LIST_NODE_INSTALL_TYPE = "install_type";
	// 用于标识是否选中
	private static final String LIST_NODE_CHECKED = "checked";
	/**
	 * Further row keys. Only the icon, the description and the size text are bound to views; the
	 * other keys hold data for install checks, deletion and the totals.
	 */
	private static final String LIST_NODE_ICON = "icon";
	private static final String LIST_NODE_APK_DESC = "desc";
	private static final String LIST_NODE_PACKAGE_SIZE_DESC = "package_size_desc";
	private static final String LIST_NODE_PACKAGE_NAME = "package_name";
	private static final String LIST_NODE_PACKAGE_SIZE = "package_size";
	private static final String LIST_NODE_FILE_PATH = "file_path";

	/**
	 * Values stored under LIST_NODE_INSTALL_TYPE. They decide where a row is placed, which flag
	 * label it shows and what a tap on it does.
	 */
	private static final int ID_INSTALLED_PACKAGE = 0;
	private static final int ID_UNINSTALLED_PACKAGE = 1;

	/**
	 * Handler codes sent from the scan thread: one for a found ApkInfo, one for the name of the
	 * entry being checked, and one for the end of the walk.
	 */
	public static final int MSG_APK_FOUND = 0;
	public static final int MSG_SCANNING = 1;
	public static final int MSG_SCAN_COMPLETED = 2;

	private MyPackageRefreshReceiver mPackageRefreshReceiver = new MyPackageRefreshReceiver();

	/**
	 * Running totals for the current scan. MSG_APK_FOUND raises them, deletion lowers them and
	 * updateSizeInfo shows them.
	 */
	private int mApkCount = 0;
	private long mApkTotalSize = 0;

	/**
	 * * @param activity
	 */
	public PackageManager(Activity activity) {
		mActivity = activity;
		mView = mActivity.getLayoutInflater().inflate(
				R.layout.activity_package_manager, null);
		// The base context is used for strings and toasts, while dialogs and the installer are
		// started through mActivity.
		mContext = activity.getBaseContext();
		// init looks up every widget inside mView, so the layout must be inflated first.
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TBroadcast.PACKAGE_REFRESH);
		// Registered once per instance and released in onDestroy.
		mActivity.registerReceiver(mPackageRefreshReceiver, filter);
	}

	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		switch (nRequestCode) {
		// MyAdapter starts the installer with this request code. The result code is ignored;
		// success is judged by asking whether the package is now installed.
		case TRequestCode.INSTALL_FINISH:
			updateInstallState();
			break;
		default:
			break;
		}
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onStop() {
		// Only tells the scanner to stop; the rows and totals keep what was found so far.
		mIsStop = true;
	}

	@Override
	public void onStart() {
		mIsStop = false;
	}

	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(mPackageRefreshReceiver);
	}

	@Override
	public boolean isFirstShow() {
		return mFirstShow;
	}

	@Override
	public boolean isLoadFinish() {
		return mIsLoadFinish;
	}

	/**
	 * Shows the total in megabytes: 3 APKs of 5,242,880 bytes in all give 5242880 / 1024 / 1024 =
	 * 5.0.
	 */
	private void updateSizeInfo(int nApkCount, long totalSize) {

		mTextViewTitle.setText(String.format(
				mContext.getString(R.string.strPackageManagerScanCompleted),
				nApkCount, totalSize / 1024.0 / 1024.0));
	}

	@Override
	public void refreshList() {
		// Does nothing while a scan is running. Otherwise it empties the list, the counters and
		// the selection before a new walk fills them again.
		if (mIsLoadFinish == true) {
			mFirstShow = false;
			mApkCount = 0;
			mApkTotalSize = 0;
			mPackageList.clear();
			mPkgAdapter.notifyDataSetChanged();
			mSelectNum = 0;
			updateSelectState();
			// Cleared before the thread starts, so a second request cannot start another scan.
			mIsLoadFinish = false;

			// The Handler binds to the calling thread's Looper, so each list and view update below
			// runs there and not on the scan thread.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_APK_FOUND: {
						// 扫描到一个apk文件
						ApkInfo apkinfo = (ApkInfo) msg.obj;
						addListItem(apkinfo);
						mApkCount++;
						mApkTotalSize += apkinfo.mFileSize;
						break;
					}
					case MSG_SCANNING: {
						String strFileName = (String) msg.obj;
						mTextViewTitle.setText(String.format(
								mContext.getString(R.string.strPackageManagerScanning),
								strFileName));
						break;
					}
					case MSG_SCAN_COMPLETED: {
						updateSizeInfo(mApkCount, mApkTotalSize);
						// Set once every message of this scan is handled, so none reaches a new scan's list.
						mIsLoadFinish = true;
						break;
					}
					default:
						break;
					}
				}
			};

			// The walk only reads mIsStop and posts messages, so all shared state is changed by
			// the handler.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					SearchSdcardApk ssa = new SearchSdcardApk(mContext, handler);
					List<String> sdcardPaths = CommonStaticMethods
							.getSdcardRoot();
					// With depth 2, the files of the root, of its subfolders and of their
					// subfolders are checked; folders one level deeper are reported but not
					// entered.
					for (String strPath : sdcardPaths) {
						// 只遍历两层目录
						ssa.search(strPath, 2, 0);
					}

					// Sent after an early stop as well, so mIsLoadFinish returns to true and a
					// later refresh can run.
					Message msg = new Message();
					msg.what = MSG_SCAN_COMPLETED;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}
	}

	/**
	 * Called once from the constructor: it builds the adapter over mPackageList and wires up the
	 * delete button and the select-all box.
	 */
	private void init() {
		mDeleteButton = (Button) mView.findViewById(R.id.idPackageManagerDelete);

		mPackageList = new ArrayList<HashMap<String, Object>>();
		mListView = (ListView) mView
				.findViewById(R.id.idPackageManagerInstalledPackageList);
		String[] strAdapterFrom = { LIST_NODE_ICON, LIST_NODE_APK_DESC,
				LIST_NODE_PACKAGE_SIZE_DESC };
		// The from and to arrays pair up by position: the icon goes to the image, the description
		// to the top text and the size text to the bottom text.
		mPkgAdapter = new MyAdapter(mContext, mPackageList,
				R.layout.layout_li_mtt_mbt_rcheckbox, strAdapterFrom,
				new int[] { R.id.layout_li_mtt_mbt_rcheckbox_limage,
						R.id.layout_li_mtt_mbt_rcheckbox_mttext,
						R.id.layout_li_mtt_mbt_rcheckbox_mbtext });
		mPkgAdapter.setViewBinder(new MyListBinder());
		mListView.setAdapter(mPkgAdapter);

		mTextViewTitle = (TextView) mView
				.findViewById(R.id.idPackageManagerPackageCount);


		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens only when at least one row is checked; otherwise a toast asks
				// the user to select something.
				if (isSelected()) {
					onDeleteButtonClick();
				}else{
					Toast.makeText(mContext,R.string.please_select_apk,Toast.LENGTH_SHORT).show();
				}
			}
		});
		mSelectAll = (TCheckBox) mView.findViewById(R.id.all_checkbox);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list the click is ignored, so the box can't show checked when
				// there is nothing to select.
				if (mPkgAdapter == null || mPkgAdapter.isEmpty()) {
					return;
				}
				// The new state is the opposite of the box's current state, and it is set on the
				// box before the rows follow it.
				final boolean isSelected = !mSelectAll.isChecked();
				mSelectAll.setChecked(isSelected);
				onSelectAll(isSelected);
			}
		});
	}

	private void updateAllCheckBoxState() {
		TCheckBox allCheckBox = (TCheckBox) mView.findViewById(R.id.all_checkbox);
		// Checked only when the selection is non-zero and equals mApkCount, so an empty list
		// leaves the box unchecked.
		if (mSelectNum!=0&&mSelectNum==mApkCount) {
			allCheckBox.setChecked(true);
		}else{
			allCheckBox.setChecked(false);
		}
	}

	/**
	 * Sets every row's flag and refreshes the list only if some flag changed, then sets mSelectNum
	 * to the row count or to zero. With 4 rows, selecting all gives 4.
	 */
	private void onSelectAll(boolean isSelected) {
		boolean isChanged = false;
		for (Map<String, Object> nodeData : mPackageList) {
			boolean isOldState = (boolean) nodeData.get(LIST_NODE_CHECKED);
			if (isOldState != isSelected) {
				nodeData.put(LIST_NODE_CHECKED, isSelected);
				isChanged = true;
			}
		}
		if (isChanged) {
			mPkgAdapter.notifyDataSetChanged();
		}

		mSelectNum = isSelected ? mPackageList.size() : 0;
		updateSelectState();
	}

	/**
	 * Reads the row flags instead of mSelectNum and stops at the first checked row. An empty list
	 * returns false.
	 */
	private boolean isSelected() {
		for (HashMap<String, Object> map : mPackageList) {
			boolean isSelected = (boolean) map.get(LIST_NODE_CHECKED);
			if (isSelected) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the package is installed at the moment the row is added. Installed rows are
	 * put at index 0, so a later find shows above an earlier one; uninstalled rows are appended.
	 * Every row starts unchecked.
	 */
	private void addListItem(ApkInfo apkinfo) {
		Boolean blInstalled = AppManagerStatic.ifAppInstalled(mContext,
				apkinfo.mPackageName);
		HashMap<String, Object> hmNode = new HashMap<String, Object>();
		hmNode.put(LIST_NODE_ICON, apkinfo.mIcon);
		hmNode.put(LIST_NODE_APK_DESC, apkinfo.mAppName);
		hmNode.put(LIST_NODE_PACKAGE_NAME, apkinfo.mPackageName);
		hmNode.put(LIST_NODE_PACKAGE_SIZE, apkinfo.mFileSize);
		// Size in megabytes: 1,572,864 bytes give 1.5 in the size string.
		hmNode.put(LIST_NODE_PACKAGE_SIZE_DESC,
				String.format(
						mContext.getString(R.string.strPackageManagerPackageSize),
						apkinfo.mFileSize / 1024.0 / 1024.0));
		hmNode.put(LIST_NODE_FILE_PATH, apkinfo.mFilePath);
		hmNode.put(LIST_NODE_CHECKED, false);
		if (blInstalled) {
			hmNode.put(LIST_NODE_INSTALL_TYPE, ID_INSTALLED_PACKAGE);
			mPackageList.add(0, hmNode);
			mPkgAdapter.notifyDataSetChanged();
		} else {
			hmNode.put(LIST_NODE_INSTALL_TYPE, ID_UNINSTALLED_PACKAGE);
			mPackageList.add(hmNode);
			mPkgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The positive button deletes the file of each checked row if it exists, removes those rows
	 * and updates the counters and the title. The negative button only closes the dialog.
	 */
	private void onDeleteButtonClick() {
		new AlertDialog.Builder(mActivity)
				.setTitle(
						mContext.getString(R.string.strPackageManagerDeletePackageTitle))
				.setMessage(
						mContext.getString(R.string.strPackageManagerDeletePackageContent))
				.setPositiveButton(mContext.getString(R.string.positive_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ArrayList<HashMap<String, Object>> alDataList = mPackageList;
								SimpleAdapter adapter = mPkgAdapter;

								// Rows are collected first and removed afterwards, because
								// removing from alDataList while iterating over it would throw
								// ConcurrentModificationException.
								ArrayList<HashMap<String, Object>> listToRemove = new ArrayList<HashMap<String, Object>>();
								for (HashMap<String, Object> node : alDataList) {
									boolean blChecked = (boolean) node.get(LIST_NODE_CHECKED);
									if (blChecked == true) {
										File file = new File(
												(String) node.get(LIST_NODE_FILE_PATH));
										if (file.exists()) {
											file.delete();
										}
										// The row is removed whether or not its file existed.
										listToRemove.add(node);
									}
								}

								for (HashMap<String, Object> node : listToRemove) {
									mApkCount--;
									// Each removed row lowers the count by one and the total by
									// its stored size: taking a 2,097,152-byte APK from 10,485,760
									// leaves 8,388,608, shown as 8.0.
									mApkTotalSize -= (long) node
											.get(LIST_NODE_PACKAGE_SIZE);
									alDataList.remove(node);
									adapter.notifyDataSetChanged();
								}
								// Every checked row has been removed, so no selection is left.
								mSelectNum = 0;
								updateSelectState();
								updateSizeInfo(mApkCount, mApkTotalSize);
							}
						}).setNegativeButton(mContext.getString(R.string.negative_btn), null)
				.show();
	}

	@Override
	public void onDoneClick() {
		// Done 意味着清除当前所有选框的选择状态
		onSelectAll(false);
	}

	@Override
	public void onSelectAllClick(boolean isSelected) {
		onSelectAll(isSelected);
	}
	
	public void setOnFragmentChangeListener(OnFragmentChangeListener onFragmentChangeListener) {
		mFragmentChangeListener = onFragmentChangeListener;
	}

	/**
	 * For each row it also sets the checkbox from the row's flag, adds click handlers and shows an
	 * installed or uninstalled label.
	 */
	private class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views can be reused, so the checkbox state, the listeners and the label are set
			// again from this position's map on every call.
			View vRet = super.getView(position, convertView, parent);

			final TCheckBox cb = (TCheckBox) vRet
					.findViewById(R.id.layout_li_mtt_mbt_rcheckbox_checkbox);
			@SuppressWarnings("unchecked")
			final HashMap<String, Object> hmNode = (HashMap<String, Object>) getItem(position);
			Boolean blChecked = (Boolean) hmNode.get(LIST_NODE_CHECKED);
			final int nInstallType = (int) hmNode.get(LIST_NODE_INSTALL_TYPE);
			cb.setChecked(blChecked);
			// The flag is written into the row map as well as the box, so isSelected, onSelectAll
			// and deletion see it and it survives view reuse.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final boolean isChecked = !cb.isChecked();
					cb.setChecked(isChecked);
					hmNode.put(LIST_NODE_CHECKED, isChecked);
					mSelectNum += isChecked ? 1 : -1;
					updateSelectState();
				}
			});
			vRet.setBackgroundResource(R.drawable.list_corner_shape);
			vRet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an uninstalled row starts its install, while tapping an installed
					// row only toggles its selection.
					switch (nInstallType) {
					case ID_UNINSTALLED_PACKAGE: {
						// Stored so that updateInstallState can find this row once the installer
						// returns.
						mCurrentInstallingApk = (String) hmNode.get(LIST_NODE_FILE_PATH);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(new File((String) hmNode.get(LIST_NODE_FILE_PATH))),
								"application/vnd.android.package-archive");
						// The request code must match the case in onActivityResult.
						mActivity.startActivityForResult(intent, TRequestCode.INSTALL_FINISH);
						break;
					}
					case ID_INSTALLED_PACKAGE: {
						final boolean isChecked = !cb.isChecked();
						cb.setChecked(isChecked);
						hmNode.put(LIST_NODE_CHECKED, isChecked);
						mSelectNum += isChecked ? 1 : -1;
						updateSelectState();
						break;
					}
					default:
						break;
					}
				}
			});

			TextView tvFlag = (TextView) vRet
					.findViewById(R.id.layout_li_mtt_mbt_rcheckbox_flag);
			tvFlag.setVisibility(View.VISIBLE);
			if (nInstallType == ID_INSTALLED_PACKAGE) {
				tvFlag.setTextAppearance(mContext, R.style.myTextApprearence_micro_second);
				tvFlag.setText(mContext.getString(R.string.strPackageManagerInstalled));
			} else if (nInstallType == ID_UNINSTALLED_PACKAGE) {
				tvFlag.setTextAppearance(mContext, R.style.myTextApprearence_micro_danger);
				tvFlag.setText(mContext.getString(R.string.strPackageManagerUninstalled));
			}
			return vRet;
		}
	}

	private boolean isAllSelected(){
		// Uses the same rule as updateAllCheckBoxState: non-zero and equal to mApkCount.
		if (mSelectNum != 0 && mSelectNum == mApkCount) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sends the count and the all-selected state to the listener if one is set, then syncs the
	 * select-all box. It runs after every change to the selection.
	 */
	private void updateSelectState() {
		if (mFragmentChangeListener != null) {
			mFragmentChangeListener.setTopBarSelectedNum(mSelectNum);
			mFragmentChangeListener.onSelectAll(isAllSelected());
		}
		updateAllCheckBoxState();
	}

	/**
	 * Connects the recursive walker to this page: results and progress become Handler messages,
	 * and stopping follows mIsStop. Its callbacks run on the scan thread.
	 */
	class SearchSdcardApk extends SearchApkFromPath {

		private Handler mHandler = null;

		public SearchSdcardApk(Context context, Handler handler) {
			super(context);
			mHandler = handler;
		}

		@Override
		public void apkFound(ApkInfo apkinfo) {
			if (apkinfo != null) {
				Message msg = new Message();
				msg.what = MSG_APK_FOUND;
				msg.obj = apkinfo;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void scanning(String strFileName) {
			Message msg = new Message();
			msg.what = MSG_SCANNING;
			msg.obj = strFileName;
			mHandler.sendMessage(msg);
		}

		@Override
		public boolean isStop() {
			return mIsStop;
		}

	}

	/**
	 * Starts a rescan on each PACKAGE_REFRESH broadcast; refreshList ignores it while a scan is
	 * running.
	 */
	class MyPackageRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}

	}

	/**
	 * Path of the APK last handed to the installer, or null when no install is pending.
	 */
	private String mCurrentInstallingApk = null;

	/**
	 * Marks each row whose path matches as installed once its package is found. The row keeps its
	 * place instead of moving to the top. If the package isn't found, the path stays set.
	 */
	private void updateInstallState() {
		if (mCurrentInstallingApk != null) {
			boolean isInstallSuc = false;
			for (HashMap<String, Object> data : mPackageList) {
				String apkPath = (String) data.get(LIST_NODE_FILE_PATH);
				if (mCurrentInstallingApk.equals(apkPath)) {
					String packageName = (String) data.get(LIST_NODE_PACKAGE_NAME);
					if (AppManagerStatic.ifAppInstalled(mContext, packageName)) {
						data.put(LIST_NODE_INSTALL_TYPE, ID_INSTALLED_PACKAGE);
						isInstallSuc = true;
					}
				}
			}
			if (isInstallSuc) {
				mPkgAdapter.notifyDataSetChanged();
				mCurrentInstallingApk = null;
				// Sent only after an install has been confirmed.
				TBroadcastSender.apkRefresh(mContext);
			}
		}
	}
}
