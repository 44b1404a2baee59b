/*
 * Deletes the given files through a progress dialog, but refuses at once with a toast when a
 * single file cannot be deleted.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.widget.Toast;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.ui.DeleteProgressDialog;
import com.galrevik.filemanager.ui.IFileOperator;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.List;

public class TFileDelete {
	public static void delete(final Context context,
			final List<BaseFile> files, IFileOperator.OnDeleteListener l) {

		// files must hold at least one item, since an empty list throws at get(0). Only a
		// single-file request is pre-checked; with several files nothing is checked here.
		final BaseFile firstFile = files.get(0);
		if (files.size() == 1 && !FileUtils.canDelete(context, firstFile.getPath())) {
			final String tip = String.format(
					context.getString(R.string.file_cannot_deleted),
					firstFile.getFileName());
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		} else {
			DeleteProgressDialog delete = new DeleteProgressDialog(context);
			delete.setOnDeleteListener(l);
			delete.start(files);
		}
	}
}
