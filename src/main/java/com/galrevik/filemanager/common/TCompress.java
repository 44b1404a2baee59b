/*
 * Zips a list of files into an archive in a destination folder, and can first let the user choose
 * that folder. compress picks a unique name in the destination, starts ProgressZiper on the source
 * paths, and shows a toast when the result comes back. Only on success does it also send a
 * file-changed broadcast and pass the new path on. compressTo opens a folder chooser and calls
 * compress with the folder the user picks.
 */
package com.galrevik.filemanager.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galrevik.filemanager.archiver.ProgressZiper;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.List;

public class TCompress {
	public interface OnCompressListener {
		void onFinish(String newDstPath);
	}

	public static void compress(final Context context,
			final List<BaseFile> files, final String strBasePath,
			final String strDstPath, final String strDstName,
			final OnCompressListener l) {
		// The cast throws ClassCastException unless context is a BaseActivity. compressTo checks
		// this first, but direct callers must make sure of it themselves.
		final ProgressZiper zipper = new ProgressZiper((BaseActivity) context);

		// When strDstPath + "/" + strDstName already exists, changeFileNameToUnique supplies
		// another name. The toast and the listener both receive this final path.
		final String strNewDstPath = FileUtils.changeFileNameToUnique(context,
				TFileFactory.newFile(context, strDstPath + "/" + strDstName))
				.getPath();

		zipper.setOnResultListener(new ProgressZiper.CompressResultListener() {

			@Override
			public void onFinished(int nResult) {
				String tip = "";
				switch (nResult) {
				// Any result other than success or cancel counts as failure. Only success
				// broadcasts the change and calls l, which must then be non-null.
				case ProgressZiper.RESULT_SUCCEED:
					tip = String.format(
							context.getString(R.string.toast_compress_suc),
							strNewDstPath);
					TBroadcastSender.fileChanged(context);
					l.onFinish(strNewDstPath);
					break;
				case ProgressZiper.RESULT_USER_CANCELED:
					tip = context.getString(R.string.toast_compress_cancel);
					break;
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

	public static void compressTo(final Activity activity,
			final List<BaseFile> files, final String strBasePath,
			final String defaultDstPath, final String strDstName,
			final OnCompressListener l) {
		// Checked here so that the cast in compress cannot fail on this path.
		if (!(activity instanceof BaseActivity)) {
			throw new RuntimeException("not BaseActivity");
		}
		ChoosePathDialog cpd = new ChoosePathDialog((BaseActivity) activity,
				true);
		cpd.setOnResultListener(new ChoosePathDialog.OnResultListener() {

			@Override
			public void result(String strPath) {
				// A null path means the chooser returned no folder, so nothing is compressed.
				if (strPath != null) {
					compress(activity, files, strBasePath, strPath, strDstName,
							l);
				}
			}
		});
		cpd.setStartPath(defaultDstPath);
		cpd.show();
	}

	/**
	 * Keeps the list order, taking each entry from BaseFile.getPath().
	 */
	private static String[] ToArray(List<BaseFile> files) {
		String[] result = new String[files.size()];

		int index = 0;
		for (BaseFile f : files) {
			result[index++] = f.getPath();
		}

		return result;
	}
}
