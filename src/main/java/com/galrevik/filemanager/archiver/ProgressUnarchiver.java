/*
 * Runs BaseArchiver.unarchive on a worker thread while a progress dialog is shown over the
 * activity. The archiver's listener callbacks run on that worker thread and turn progress into
 * Messages for ProgressHandler, which is bound to the main looper. The handler writes formatted
 * strings into a shared map that the dialog binds to its text views, and it also moves the
 * progress bar. Cancelling the dialog sets the archiver's cancel flag. Success, error and cancel
 * all arrive as MSG_UNARCHIVE_COMPLETED, which dismisses the dialog and calls the completion
 * listener. setOnUnarchiveCompletedListener must be called before unarchive, because unarchive
 * copies the listener into HandlerData.
 */
package com.galrevik.filemanager.archiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.customview.TProgressDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressUnarchiver {
	
	static private final String TAG = ProgressUnarchiver.class.getSimpleName();
	
	/**
	 * Keys into mDataMap; getProgressDialog binds them, in this order, to the four text views of
	 * the progress layout.
	 */
	static private final String DATA_KEY_TARGET = "target";
	static private final String DATA_KEY_CURRENT = "current";
	static private final String DATA_KEY_COMPLETED = "completed";
	static private final String DATA_KEY_TOTAL = "total";
	
	/**
	 * Message.what codes sent from the worker thread to ProgressHandler.
	 */
	static private final int MSG_UPDATE_PROGRESS = 0;
	static private final int MSG_UNARCHIVE_COMPLETED = 1;
	
	/**
	 * Codes passed to OnUnarchiveCompletedListener; they travel boxed as Integer in Message.obj.
	 */
	static public final int RESULT_SUCCEED = 0;
	
	static public final int RESULT_UNARCHIVER_ERROR = 1;
	
	static public final int RESULT_USER_CANCELED = 2;
	
	static public final int RESULT_BAD_FILES = 3;
	
	static public abstract class OnUnarchiveCompletedListener {
		
		public abstract void onUnarchiveCompleted(int nResult);
	}
	
	/**
	 * Progress snapshot built on the worker thread and passed as Message.obj; a new instance is
	 * made per message, so the handler reads values that nothing changes afterwards.
	 */
	private static class ProgressData {
		
		public static final int TYPE_EXTRACTING = 0;
		
		public static final int TYPE_PREPARING = 1;

		/**
		 * TYPE_PREPARING messages use only mCurrentFile, which then holds the info text rather
		 * than a file name.
		 */
		public int mType = TYPE_EXTRACTING;
		
		public long mCurrentCompleted = 0;
		
		public long mTotal = 0;
		
		public String mCurrentFile = null;
	}
	
	/**
	 * Holds everything ProgressHandler needs, so the static handler class works without a
	 * reference to the enclosing ProgressUnarchiver.
	 */
	private static class HandlerData {
		public Context mContext = null;
		
		public TProgressDialogFragment mProgressDialog = null;
		
		public OnUnarchiveCompletedListener mCompletedListener = null;
		
		public Map<String, Object> mDataMap = null;
	}
	
	private BaseActivity mActivity = null;
	
	private OnUnarchiveCompletedListener mUnarchiveCompletedListener = null;
	
	/**
	 * Written from the worker thread (totalSize) and the main thread (handler), hence
	 * synchronized; it persists across calls, so keys from an earlier run stay until overwritten.
	 */
	private Map<String, Object> mDataMap = Collections.synchronizedMap(new HashMap<String, Object>());
	
	public ProgressUnarchiver(BaseActivity activity) {
		if (null == activity) {
			throw new NullPointerException("activity cannot be null.");
		}

		mActivity = activity;
	}

	/**
	 * <p>
	 * unarchive files from archiver, show a progress dialog and call back
	 * {@link OnUnarchiveCompletedListener} after unarchive completed.
	 * </p>
	 * 
	 * @param archiver
	 *            archiver to unarchive
	 * @param archivedFiles
	 *            archivedFiles to unarchive, null if select all files in the
	 *            archive.
	 * @param strDstPath
	 *            target path to unarchive to
	 */
	public void unarchive(BaseArchiver archiver,
			List<BaseArchiver.ArchivedFile> archivedFiles, String strDstPath) {
		
		final BaseArchiver fArchiver = archiver;
		// A null selection means the whole archive: the root entry, whose path is the empty
		// string, is extracted instead.
		final List<BaseArchiver.ArchivedFile> fArchivedFiles = archivedFiles != null? 
				archivedFiles : (new ArrayList<BaseArchiver.ArchivedFile>());
		
		if (null == archivedFiles) {
			fArchivedFiles.add(archiver.getRoot());
		}
		
		final String fDstPath = strDstPath;
		
		// Only the target line is filled here; the other keys are filled as callbacks arrive.
		String strDstFmt = mActivity.getString(R.string.archiver_extract_to);
		String strDst = String.format(strDstFmt, strDstPath);
		mDataMap.put(DATA_KEY_TARGET, strDst);
		
		final TProgressDialogFragment progressDialog = getProgressDialog(fArchiver);
		mActivity.showDialogFragment(progressDialog);
		
		// The handler's data is copied now, so a completion listener set later is not seen by this
		// run.
		HandlerData handlerData = new HandlerData();
		handlerData.mCompletedListener = mUnarchiveCompletedListener;
		handlerData.mProgressDialog = progressDialog;
		handlerData.mDataMap = mDataMap;
		handlerData.mContext = mActivity.getBaseContext();
		
		final Handler handler = new ProgressHandler(handlerData);
		
		Thread workThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Failures become MSG_UNARCHIVE_COMPLETED with an error or cancel code; on success
				// that message comes instead from the listener's unarchiveCompleted.
				try {
					fArchiver.unarchive(fArchivedFiles, fDstPath);
				} catch (ExtractException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_UNARCHIVE_COMPLETED;
					msg.obj = RESULT_UNARCHIVER_ERROR;
					handler.sendMessage(msg);
				} catch (UserCanceledException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_UNARCHIVE_COMPLETED;
					msg.obj = RESULT_USER_CANCELED;
					handler.sendMessage(msg);
				} catch (ArchiverException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_UNARCHIVE_COMPLETED;
					msg.obj = RESULT_UNARCHIVER_ERROR;
					handler.sendMessage(msg);
				}
			}
		});
		
		// Attached before workThread.start(), so it is in place when unarchive first calls
		// totalSize; it replaces any earlier listener on this archiver.
		fArchiver.setUnarchiveListener(new BaseArchiver.UnarchiveListener() {

			// Progress is throttled: a message is sent when more than 16 KiB have completed since
			// the last one, or on every 16th call.
			private static final int TIMES_NOTIFY_EDGE = 16;

			private static final long NOTIFY_EDGE = 16 * 1024;

			private int nTimesOfFileSizeCompletedCalled = 0;
			
			private long lBytesCompleted = 0;

			private long lBytesTotal = 0;
			
			private long lPrevCompleted = 0;

			@Override
			public void unarchiveCompleted() {
				Message msg = new Message();
				msg.what = MSG_UNARCHIVE_COMPLETED;
				msg.obj = RESULT_SUCCEED;
				handler.sendMessage(msg);
			}

			@Override
			public void totalSize(long lSize) {
				lBytesTotal = lSize;
				String strTotalFmt = mActivity
						.getString(R.string.archiver_data_total);
				String strTotal = String.format(strTotalFmt,
						Utils.formatFileSize(lBytesTotal));
				// The total line is written straight into the map; it shows once the handler next
				// calls notifyDataChanged.
				mDataMap.put(DATA_KEY_TOTAL, strTotal);
			}

			@Override
			public void filesSizeComplete(String strFilePath, long lSize) {
				// Example: calls of 10240 then 7168 bytes give 17408, and 17408 - 0 > 16384, so a
				// message is sent and lPrevCompleted becomes 17408; calls of 100 bytes each
				// trigger only through the count, on the 16th call.
				lBytesCompleted += lSize;
				nTimesOfFileSizeCompletedCalled++;
				
				// gather data to imporve performance.
				if (lBytesCompleted - lPrevCompleted > NOTIFY_EDGE || nTimesOfFileSizeCompletedCalled % TIMES_NOTIFY_EDGE == 0) 
				{
					lPrevCompleted = lBytesCompleted;
					ProgressData data = new ProgressData();
					data.mTotal = lBytesTotal;
					data.mCurrentCompleted = lBytesCompleted;
					// Only the last name of the path is shown.
					data.mCurrentFile = CommonStaticMethods.getFileNameFromPath(strFilePath);
					Message msg = new Message();
					msg.what = MSG_UPDATE_PROGRESS;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void preparing(String strInfo) {
				ProgressData data = new ProgressData();
				data.mType = ProgressData.TYPE_PREPARING;
				data.mCurrentFile = strInfo;
				Message msg = new Message();
				msg.what = MSG_UPDATE_PROGRESS;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
			
		workThread.start();
			
	}
	
	/**
	 * Builds the dialog bound to mDataMap and wires its cancel action to this archiver.
	 */
	private TProgressDialogFragment getProgressDialog(BaseArchiver archiver) {
		final BaseArchiver fArchiver = archiver;
		
		final String[] strFromKeys = new String[] {
				DATA_KEY_TARGET, DATA_KEY_CURRENT, DATA_KEY_COMPLETED, DATA_KEY_TOTAL
		};
		
		TProgressDialogFragment ret = new TProgressDialogFragment();
		
		ret.setContentView(R.layout.archiver_progress_view, mDataMap, strFromKeys, 
				new int[] {
				R.id.archiver_progress_target,
				R.id.archiver_progress_current,
				R.id.archiver_progress_size_completed,
				R.id.archiver_progress_current_size_total
		});
		
		ret.setTitle(R.string.archiver_unarchiving);
		ret.setOnCancelListener(new TProgressDialogFragment.OnCancelListener() {
				
				@Override
				public void onCancel() {
					// Only sets the flag; the worker stops at its next check and ends with
					// RESULT_USER_CANCELED.
					fArchiver.cancelUnarchive();
				}
		});
		
		return ret;
		
	}
	
	public void setOnUnarchiveCompletedListener(OnUnarchiveCompletedListener listener) {
		mUnarchiveCompletedListener = listener;
	}
	
	private static class ProgressHandler extends Handler {
	
		private HandlerData mData = null;
		
		public ProgressHandler(HandlerData data) {
			// The main looper makes handleMessage run on the UI thread, whichever thread builds
			// the handler.
			super(Looper.getMainLooper());
			
			mData = data;
		}
		

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case MSG_UPDATE_PROGRESS:
					ProgressData data = (ProgressData) msg.obj;
					if (data.mType == ProgressData.TYPE_EXTRACTING) {
						String strCurrentFmt = mData.mContext.getString(R.string.archiver_current);
						String strCurrent = String.format(strCurrentFmt, data.mCurrentFile);
						mData.mDataMap.put(DATA_KEY_CURRENT, strCurrent);
						String strCompletedFmt = mData.mContext.getString(R.string.archiver_data_completed);
						String strCompleted = String.format(strCompletedFmt, Utils.formatFileSize(data.mCurrentCompleted));
						mData.mDataMap.put(DATA_KEY_COMPLETED, strCompleted);
							
						// Example: 512 of 2048 bytes gives 25; with mTotal 0 the double division
						// gives NaN or Infinity, which the cast makes 0 or Integer.MAX_VALUE.
						mData.mProgressDialog.setProgress(
								(int) (data.mCurrentCompleted * 100.0 / data.mTotal));
						mData.mProgressDialog.notifyDataChanged();
						Log.d(TAG, "Progress: " + strCurrent);
						Log.d(TAG, "Progress: " + strCompleted);
					} else if (ProgressData.TYPE_PREPARING == data.mType) {
						String strPreparingFmt = mData.mContext.getString(R.string.archiver_preparing);
						String strCurrent = String.format(strPreparingFmt, data.mCurrentFile);
						mData.mDataMap.put(DATA_KEY_CURRENT, strCurrent);
						mData.mProgressDialog.notifyDataChanged();
					}
					break;
				case MSG_UNARCHIVE_COMPLETED:
					// Unboxes the Integer that the worker or the listener put in obj.
					int nResult = (Integer)msg.obj;
					// The dialog is dismissed before the listener runs, for every result code.
					mData.mProgressDialog.dismiss();
					if (null != mData.mCompletedListener) {
						mData.mCompletedListener.onUnarchiveCompleted(nResult);
					}
					break;
			}
		}
		
	}
	
}
