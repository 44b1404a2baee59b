/*
 * Shares a selection of files, choosing the route from the first file's path. More than 100 files
 * are refused with a toast, Dropbox files are shared as links fetched in the background, and other
 * non-local paths are refused. A single local file is shared as it is. Several files, or any
 * directory, bring up a dialog that offers to zip them into the cache directory and share the
 * archive, and that also offers direct sharing when no directory is selected. ProgressZiper does
 * the zipping, and its result callback shares the archive and shows a toast.
 */
package com.galrevik.filemanager.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galrevik.filemanager.archiver.ProgressZiper;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.netstorage.dropbox.DropboxFile;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理各种文件的分享
 */
public class TFileSharer {

	/**
	 * @param context
	 * @param files
	 * @param strBasePath
	 *            是指压缩后文件中文件的路径，因为压缩时，可能一个筛选一些文件进行压缩，而不想使其路径从根目录开始，
	 *            假设files中有这个一些文件: 1 /sdcard/abc/1.txt 2 /sdcard/abc/2.txt
	 *            如果strBasePath="/sdcard/abc"的话，那么压缩文件内部就是1.txt 和2.txt,如果
	 *            strBasePath="/sdcard",那么压缩文件内部的文件路径就是abc/1.txt,
	 *            abc/2.txt
	 */
	public void share(final Context context, final List<BaseFile> files,
			final String strBasePath) {
		// 弹出文件过多的提醒,大于100就直接弹出提示
		if (files.size() > 100) {
			Toast.makeText(context, R.string.share_file_too_much,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the first entry decides the source. The list must therefore be non-empty, and every
		// entry is handled as if it came from the same place.
		String path = files.get(0).getPath();

		// dropbox的文件需要特殊处理
		if (FileUtils.isDropboxPath(path)) {
			shareDropBoxLink(context, files);
			return;
		}

		boolean isLocalFile = FileUtils.isLocalPath(path);
		if (!isLocalFile) {
			Toast.makeText(context, R.string.net_file_cannot_share,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// False only for exactly one entry that is not a directory. That entry is shared directly
		// without asking.
		boolean canCompress = needCompress(context, files);
		// canCompress并不一定就压缩，如果选中的一些文件中有文件夹的话，则弹出提示
		if (!canCompress) {
			IntentBuilder.shareFiles(files, context);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_compress_share_title);
		builder.setMessage(R.string.dialog_compress_share_msg);
		// Computed once when the dialog is built. A directory anywhere in the list hides the
		// direct share button, so directories can only go out as a zip.
		final boolean hasDirectory = hasDirectory(context, files);
		builder.setPositiveButton(R.string.bt_compress_and_share,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						compressAndShare(context, files, strBasePath);
					}
				});

		// 有直接分享文件夹时不会出现分享按钮
		if (!hasDirectory) {
			builder.setNegativeButton(R.string.dlg_bt_share,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (hasDirectory) {
								Toast.makeText(context,
										R.string.toast_share_folder_fail,
										Toast.LENGTH_SHORT).show();
							} else {
								IntentBuilder.shareFiles(files, context);
							}
						}
					});
		}
		builder.create().show();
	}

	/**
	 * Stops at the first directory found. An empty list gives false.
	 */
	private boolean hasDirectory(Context context, List<BaseFile> files) {
		for (BaseFile bf : files) {
			if (bf.getFile(context).isDirectory()) {
				return true;
			}
		}

		return false;
	}

	private boolean needCompress(Context context, List<BaseFile> files) {
		// Size is checked first, so the directory test runs only for a single entry.
		return files.size() > 1 || files.get(0).getFile(context).isDirectory();
	}

	private void compressAndShare(final Context context,
			List<BaseFile> files, final String strBasePath) {
		// The cast requires the context to be a BaseActivity.
		ProgressZiper zipper = new ProgressZiper((BaseActivity) context);
		File strDstPath = Utils.getDiskCacheDir(context,
				"archiver_share.zip");
		// Deletes an archive left by an earlier share before a destination name is chosen.
		strDstPath.delete();

		// The resulting path is used for the zip, the success toast and the shared file.
		final String strNewDstPath = FileUtils.changeFileNameToUnique(context,
				TFileFactory.newFile(context, strDstPath.getPath())).getPath();
		zipper.setOnResultListener(new ProgressZiper.CompressResultListener() {
			@Override
			public void onFinished(int nResult) {
				String tip;
				switch (nResult) {
				case ProgressZiper.RESULT_SUCCEED:
					tip = String.format(
							context.getString(R.string.toast_compress_suc),
							strNewDstPath);

					List<BaseFile> fileList = new ArrayList<BaseFile>();
					fileList.add(new BaseFile(TFileFactory.newFile(context, strNewDstPath)));
					IntentBuilder.shareFiles(fileList, context);
					break;

				case ProgressZiper.RESULT_USER_CANCELED:
					tip = context.getString(R.string.toast_compress_cancel);
					break;

				// Any result code other than success or user cancel is shown as a failure.
				default:
					tip = context.getString(R.string.toast_compress_fail);
					break;
				}

				Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			}
		});

		String[] srcPaths = ToArray(files);
		zipper.compress(strBasePath, srcPaths, strNewDstPath);
	}

	private String[] ToArray(List<BaseFile> files) {
		String[] result = new String[files.size()];
		int index = 0;
		for (BaseFile f : files) {
			result[index++] = f.getPath();
		}

		return result;
	}

	/**
	 * Collects a link from each DropboxFile entry whose shareLink is non-null and skips other
	 * entries. Returns null, not an empty array, when no link was collected.
	 */
	private String[] getDropboxShareLink(Context context,
			final List<BaseFile> files) {
		List<String> links = new ArrayList<String>();
		for (BaseFile bf : files) {
			TFile f = bf.getFile(context);
			if (f instanceof DropboxFile) {
				String link = ((DropboxFile) f).shareLink();
				if (link != null) {
					links.add(link);
				}
			}
		}

		if (links.isEmpty()) {
			return null;
		}

		return links.toArray(new String[0]);
	}

	private void shareDropBoxLink(final Context context,
			final List<BaseFile> files) {
		AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				return getDropboxShareLink(context, files);
			}

			@Override
			protected void onPostExecute(String[] result) {
				// With no links, nothing is shared and no message is shown.
				if (result != null) {
					IntentBuilder.shareText(context, result);
				}
				super.onPostExecute(result);
			}

		};
		task.execute();
	}
}
