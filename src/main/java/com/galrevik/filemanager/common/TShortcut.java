/*
 * Asks the launcher, through an INSTALL_SHORTCUT broadcast, to add a home screen shortcut for a
 * local path, then confirms with a toast. A directory shortcut opens DirectFragmentActivity with
 * the path and a launch marker as extras. A file shortcut opens an ACTION_VIEW of the file, with a
 * type guessed from its path. Paths that are not local are ignored without any message.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.directory.DirectFragmentActivity;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;

public class TShortcut {
	/**
	 * 发送文件快捷方式到桌面
	 * 
	 * @param context
	 * @param path
	 */
	public static void sendFileToDesktop(Context context, String path) {

		if (FileUtils.isLocalPath(path)) {
			File file = new File(path);

			Intent shortcutIntent = null;
			int iconResId;
			if (file.isDirectory()) {
				shortcutIntent = new Intent(context, DirectFragmentActivity.class);
				shortcutIntent.setAction(Intent.ACTION_MAIN);
				shortcutIntent.putExtra("path", path);
				shortcutIntent.putExtra("launch",
						DirectFragmentActivity.LAUNCH_FROM_DESKTOP);
				iconResId = R.drawable.ic_folder;
			} else {
				shortcutIntent = new Intent();
				shortcutIntent.setAction(android.content.Intent.ACTION_VIEW);
				String mimeType = CommonStaticMethods.getMimeTypeFromPath(path);
				shortcutIntent.setDataAndType(Uri.fromFile(file), mimeType);

				iconResId = FileIconManager.getFileIconResId(file.getName());
			}

			// NEW_TASK lets the launcher start the intent outside any task of this app.
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			// The label is the last component of the path.
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, new File(path)
					.getName());
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, iconResId));
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			context.sendBroadcast(addIntent);
			Toast.makeText(context, R.string.send_file_to_desktop,
					Toast.LENGTH_SHORT).show();
		}
	}

}
