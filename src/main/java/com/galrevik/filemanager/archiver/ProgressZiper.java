/*
 * Packs a list of files and folders into a zip archive on a background thread while a progress
 * dialog on the main thread shows the target, the file being read, the bytes done and the total.
 * The constructor builds and shows the dialog at once, and compress() then fills the shared
 * progress map and starts a WorkThreadRunnable. That worker first sums the source sizes, then
 * writes each source into the zip, posting PRESCAN, PROGRESS and FINISHED messages to an
 * EventHandler bound to the main looper. The handler writes into the same map the dialog reads,
 * refreshes the dialog, and on FINISHED dismisses it and passes a RESULT_ code to the listener.
 */
package com.galrevik.filemanager.archiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.customview.TProgressDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ProgressZiper {

	/**
	 * Result codes passed to CompressResultListener.onFinished, one for each way the worker thread
	 * can end.
	 */
	public static final int RESULT_SUCCEED = 0;
	public static final int RESULT_FILE_NOT_FOUND = 1;
	public static final int RESULT_USER_CANCELED = 2;
	public static final int RESULT_IO_EXCEPTION = 3;

	/**
	 * Message what values the worker sends to EventHandler; the obj is an Integer result, a
	 * CompressProgress or a Long running total, respectively.
	 */
	private static final int MSG_COMPRESS_FINISHED = 1;
	private static final int MSG_COMPRESS_PROGRESS = 2;
	private static final int MSG_COMPRESS_PRESCAN = 3;

	/**
	 * Keys into mProgressData; the constructor maps them in order onto the four text views of the
	 * progress layout.
	 */
	private static final String DATA_KEY_TARGET = "target";
	private static final String DATA_KEY_CURRENT = "current";
	private static final String DATA_KEY_COMPLETED = "completed";
	private static final String DATA_KEY_TOTAL = "total";

	private static final int READ_BUFFER_SIZE = 4816;

	private BaseActivity mActivity = null;
	private CompressResultListener mResultListener = null;
	private HandlerData mHandlerData = null;
	private TProgressDialogFragment mProgressDialogFragment = null;
	/**
	 * Shared with the dialog and with EventHandler through HandlerData: compress() writes the
	 * initial text here, and the handler overwrites it on the main thread.
	 */
	private Map<String, Object> mProgressData = null;
	/**
	 * Set by the dialog's cancel callback and polled by the worker between reads and entries;
	 * cleared at the start of each compress() call.
	 */
	private boolean mCancelFlag = false;

	/**
	 * Static holder passed to EventHandler so the handler reaches the context, listener, map and
	 * dialog without referring to the outer instance.
	 */
	private static class HandlerData {
		public Context mContext = null;
		public CompressResultListener mListener = null;

		public Map<String, Object> mProgressData = null;
		public TProgressDialogFragment mProgressFragment = null;
	}

	public ProgressZiper(BaseActivity activity) {
		if (null == activity) {
			throw new NullPointerException("activity cannot be null.");
		}

		mActivity = activity;
		mProgressDialogFragment = new TProgressDialogFragment();
		mProgressData = new HashMap<String, Object>();

		mHandlerData = new HandlerData();
		mHandlerData.mContext = activity.getBaseContext();
		// Still null at this point; setOnResultListener copies the listener in later, so it must
		// be called before the worker finishes for the result to be delivered.
		mHandlerData.mListener = mResultListener;
		mHandlerData.mProgressData = mProgressData;
		mHandlerData.mProgressFragment = mProgressDialogFragment;

		String[] strFromKeys = { DATA_KEY_TARGET, DATA_KEY_CURRENT,
				DATA_KEY_COMPLETED, DATA_KEY_TOTAL };
		int[] nToIds = { R.id.archiver_progress_target,
				R.id.archiver_progress_current,
				R.id.archiver_progress_size_completed,
				R.id.archiver_progress_current_size_total };

		mProgressDialogFragment.setContentView(R.layout.archiver_progress_view,
				mProgressData, strFromKeys, nToIds);
		mProgressDialogFragment.setTitle(R.string.archiver_compressing);
		mProgressDialogFragment
				.setOnCancelListener(new TProgressDialogFragment.OnCancelListener() {

					@Override
					public void onCancel() {
						mCancelFlag = true;
					}
				});
		// The dialog is shown as soon as the object is built, before compress() is called.
		activity.showDialogFragment(mProgressDialogFragment);
	}

	/**
	 * Set compress result listener.
	 * 
	 * @param listener
	 */
	public void setOnResultListener(CompressResultListener listener) {
		mResultListener = listener;
		mHandlerData.mListener = mResultListener;
	}

	/**
	 * Compress files and folders.
	 * 
	 * @param strBasePath
	 * @param strSrcPath
	 * @param strDstPath
	 */
	public void compress(String strBasePath, String[] strSrcPath,
			String strDstPath) {
		// Reset so that a cancel from an earlier run does not stop this one.
		mCancelFlag = false;
		// Appends the extension unless it is already present in any case: "backup" becomes
		// "backup.zip", while "Backup.ZIP" is kept as is.
		if (!strDstPath.toLowerCase(Locale.US).endsWith(".zip")) {
			strDstPath += ".zip";
		}
		// A new handler for each run, so its mTotalSize starts at zero and no percentage is set
		// until a PRESCAN message arrives.
		EventHandler fHandler = new EventHandler(mHandlerData);

		String strToFmt = mActivity.getString(R.string.archiver_compress_to);
		String strTo = String.format(strToFmt, strDstPath);

		mProgressData.put(DATA_KEY_TARGET, strTo);

		String strCurrentFmt = mActivity.getString(R.string.archiver_current);
		String strCurrent = String
				.format(strCurrentFmt,
						mActivity.getString(R.string.archiver_progress_waiting));
		mProgressData.put(DATA_KEY_CURRENT, strCurrent);

		String strCompletedFmt = mActivity
				.getString(R.string.archiver_data_completed);
		// Starts the completed text at zero; the total line is filled in later by PRESCAN
		// messages.
		String strCompleted = String.format(strCompletedFmt, 0);
		mProgressData.put(DATA_KEY_COMPLETED, strCompleted);

		// All file work runs off the main thread; results come back only as messages to fHandler.
		new Thread(new WorkThreadRunnable(fHandler, strBasePath, strSrcPath,
				strDstPath)).start();
	}

	/**
	 * Compress result listener.
	 * 
	 */
	public abstract static class CompressResultListener {
		public abstract void onFinished(int nResult);
	}

	/**
	 * Payload of a PROGRESS message: the file being read and the running byte count over all
	 * sources.
	 */
	private static class CompressProgress {
		public String mCurrentFilePath = null;
		public long mBytesCompleted = 0;
	}

	private static class EventHandler extends Handler {
		private HandlerData mHandlerData = null;
		/**
		 * Latest prescan sum, used as the denominator of the percentage.
		 */
		private long mTotalSize = 0;

		public EventHandler(HandlerData data) {
			// Bound to the main looper so every dialog and listener update runs on the UI thread,
			// whichever thread sends the message.
			super(Looper.getMainLooper());
			mHandlerData = data;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_COMPRESS_FINISHED:
				int nResult = (Integer) msg.obj;

				// The dialog is dismissed before the listener is notified, for every result
				// including cancel and errors.
				mHandlerData.mProgressFragment.dismiss();
				if (null != mHandlerData.mListener) {
					mHandlerData.mListener.onFinished(nResult);
				}
				break;

			case MSG_COMPRESS_PROGRESS:
				CompressProgress progress = (CompressProgress) msg.obj;
				String strCompletedFmt = mHandlerData.mContext
						.getString(R.string.archiver_data_completed);
				String strCompleted = String.format(strCompletedFmt,
						Utils.formatFileSize(progress.mBytesCompleted));
				String strCurrentFileFmt = mHandlerData.mContext
						.getString(R.string.archiver_current);
				String strCurrent = String.format(strCurrentFileFmt,
						CommonStaticMethods
								.getFileNameFromPath(progress.mCurrentFilePath));

				mHandlerData.mProgressData.put(DATA_KEY_CURRENT, strCurrent);
				mHandlerData.mProgressData.put(DATA_KEY_COMPLETED,
						strCompleted);

				// update progress.
				if (0 != mTotalSize) {
					// Percentage of the prescan total, for example 512 of 2048 bytes gives 25; the
					// check on zero avoids dividing by zero before any prescan arrives or when all
					// sources are empty.
					mHandlerData.mProgressFragment
							.setProgress((int) (progress.mBytesCompleted * 100.0 / mTotalSize));
				}
				mHandlerData.mProgressFragment.notifyDataChanged();

				break;

			case MSG_COMPRESS_PRESCAN:
				Long lTotalSize = (Long) msg.obj;
				// Each PRESCAN carries a running sum, so the total shown grows while the scan
				// walks folders and settles at the final value.
				mTotalSize = lTotalSize;
				String strTotalFmt = mHandlerData.mContext
						.getString(R.string.archiver_data_total);
				String strTotal = String.format(strTotalFmt,
						Utils.formatFileSize(lTotalSize));

				mHandlerData.mProgressData.put(DATA_KEY_TOTAL, strTotal);
				mHandlerData.mProgressFragment.notifyDataChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Non-static so it can read the outer mCancelFlag; holds the paths for one compress() call.
	 */
	private class WorkThreadRunnable implements Runnable {
		private EventHandler mHandler = null;
		private String[] mSrcPath = null;
		private String mDstPath = null;
		private String mStrBasePath = null;

		public WorkThreadRunnable(EventHandler handler, String strBasePath,
				String[] srcPath, String dstPath) {
			mHandler = handler;
			mSrcPath = srcPath;
			mDstPath = dstPath;
			mStrBasePath = strBasePath;

			// A base path such as "/sdcard/docs" becomes "/sdcard/docs/", so the prefix test and
			// the substring in getRelativePath cut at a folder boundary.
			if (!Utils.strEmpty(mStrBasePath) && !mStrBasePath.endsWith("/")) {
				mStrBasePath += "/";
			}
		}

		@Override
		public void run() {
			// Every source is checked before the destination is touched, so a missing source
			// leaves any existing archive in place.
			List<File> srcFiles = new ArrayList<File>();
			for (String strFilePath : mSrcPath) {
				File srcFile = new File(strFilePath);
				if (!srcFile.exists()) {
					sendMessage(MSG_COMPRESS_FINISHED, RESULT_FILE_NOT_FOUND);
					return;// users file not found.
				}

				srcFiles.add(srcFile);
			}

			// An existing archive at the destination is removed and a fresh empty file is created;
			// its parent folders are made first so that createNewFile can succeed.
			File dstFile = new File(mDstPath);
			if (dstFile.exists()) {
				dstFile.delete();
			}

			// create dst file parent directories if needed.
			File dstFileParent = dstFile.getParentFile();
			if (!dstFileParent.exists()) {
				dstFileParent.mkdirs();
			}

			try {
				dstFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				// IOException.
				sendMessage(MSG_COMPRESS_FINISHED, RESULT_IO_EXCEPTION);
				return;
			}

			// Sums the byte sizes of all files under the sources so progress can be shown as a
			// percentage, sending the running total after each source.
			long lPrescanTotal = 0;
			for (File srcFile : srcFiles) {
				// do pre-scan for progress update helps.
				lPrescanTotal = preScan(srcFile, lPrescanTotal);
				sendMessage(MSG_COMPRESS_PRESCAN, lPrescanTotal);
			}

			try {

				long lCompressTotal = 0;
				ZipOutputStream zos = new ZipOutputStream(dstFile);
				// Tested once, before mStrBasePath is overwritten below for each source.
				boolean bNoBasePath = Utils.strEmpty(mStrBasePath);
				for (File srcFile : srcFiles) {
					// Without a base path each source is stored from its own parent, its folders kept.
					if (bNoBasePath) {
						// For example, source "/sdcard/docs/a" sets the base to "/sdcard/docs/",
						// so its entries are named "a/" and "a/x.txt".
						String parent = srcFile.getParent();
						mStrBasePath = parent.endsWith("/") ? parent : parent + "/";
					}
					// The running byte count is passed through each call, so PROGRESS messages
					// report bytes over all sources rather than per file.
					lCompressTotal = compress(srcFile, zos, lCompressTotal);
				}
				zos.closeEntry();
				zos.close();
			} catch (IOException e) {
				e.printStackTrace();
				sendMessage(MSG_COMPRESS_FINISHED, RESULT_IO_EXCEPTION);
				return;
			}

			// On cancel the zip is still closed above; the partial archive is then deleted and the
			// cancel result is sent instead of success.
			if (mCancelFlag) {
				dstFile.delete();
				sendMessage(MSG_COMPRESS_FINISHED, RESULT_USER_CANCELED);
				return;
			}

			sendMessage(MSG_COMPRESS_FINISHED, RESULT_SUCCEED);
		}

		private void sendMessage(int nMsgWhat, Object msgObj) {
			Message msg = new Message();
			msg.what = nMsgWhat;
			msg.obj = msgObj;
			mHandler.sendMessage(msg);
		}

		/**
		 * Writes one file or folder tree into zos and returns lTotal plus the bytes read. It
		 * returns lTotal unchanged when cancelled, when the path does not exist, or when the path
		 * is not strictly inside mStrBasePath; for example, base "/sdcard/docs/" skips
		 * "/sdcard/other".
		 */
		private long compress(File srcFile, ZipOutputStream zos, long lTotal)
				throws IOException {
			if (mCancelFlag) {
				return lTotal;
			}

			String strFilePath = srcFile.getPath();
			// if basePath is null just do compression,
			// else we should check file path.
			if (Utils.strEmpty(mStrBasePath)
					|| (strFilePath.length() > mStrBasePath.length() && strFilePath
							.startsWith(mStrBasePath))) {
				// ignore invalid files.
				if (!srcFile.exists()) {
					return lTotal;
				}

				// if srcFile is a normal file.
				if (srcFile.isFile()) {
					// Each entry is named by its path below the base, and the file is copied in
					// READ_BUFFER_SIZE chunks.
					byte[] bBuffer = new byte[READ_BUFFER_SIZE];
					InputStream is = new FileInputStream(srcFile);
					ZipEntry zipEntry = new ZipEntry(getRelativePath(srcFile));
					zos.putNextEntry(zipEntry);

					// A cancel stops reading mid-file, and the entry keeps only the bytes written
					// so far.
					while (!mCancelFlag) {
						int nReaded = is.read(bBuffer);
						if (-1 == nReaded) { // No bytes left.
							break;
						}

						// completed data.
						lTotal += nReaded;
						CompressProgress progress = new CompressProgress();
						progress.mBytesCompleted = lTotal;
						progress.mCurrentFilePath = srcFile.getPath();
						// One PROGRESS message is sent for each chunk read, before that chunk is
						// written.
						sendMessage(MSG_COMPRESS_PROGRESS, progress);

						zos.write(bBuffer, 0, nReaded);
					}
					is.close();

				} else if (srcFile.isDirectory()) {
					// Folders get an entry with a trailing slash, so empty folders are kept in the
					// archive; their children are then added in the order listFiles returns them.
					ZipEntry zipEntry = new ZipEntry(
							getRelativePath(srcFile) + "/");
					zos.putNextEntry(zipEntry);

					// do compress recursively.
					File[] subFiles = srcFile.listFiles();
					// An unreadable folder lists as null and is stored empty.
					for (File subFile : subFiles == null ? new File[0] : subFiles) {
						lTotal = compress(subFile, zos, lTotal);
					}
				}
			}

			return lTotal;
		}

		/**
		 * Strips the base prefix: base "/sdcard/docs/" and "/sdcard/docs/a/b.txt" give "a/b.txt".
		 * With no base, the cut falls after the parent plus one character for the separator, so
		 * parent "/sdcard/docs" (12 chars) leaves "b.txt".
		 */
		private String getRelativePath(File srcFile) {
			int start = 0;
			if (Utils.strEmpty(mStrBasePath)) {
				String parent = srcFile.getParent();
				start = parent.length();
				if (!parent.endsWith("/")) {
					start += 1;
				}
			} else {
				start = mStrBasePath.length();
			}
			String strFilePath = srcFile.getPath();
			return strFilePath.substring(start, strFilePath.length());
		}

		/**
		 * Adds the lengths of all regular files under file to lTotal, and missing paths add
		 * nothing. Each folder sends its running sum as a PRESCAN message once its children are
		 * counted.
		 */
		private long preScan(File file, long lTotal) {
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] subFiles = file.listFiles();
					for (File subFile : subFiles == null ? new File[0] : subFiles) {
						lTotal = preScan(subFile, lTotal);
					}

					// send progress data.
					sendMessage(MSG_COMPRESS_PRESCAN, lTotal);
				} else if (file.isFile()) {
					lTotal += file.length();
				}
			}

			return lTotal;
		}
	}
}
