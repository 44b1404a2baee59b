/*
 * Static helpers shared by screens. Overflow items are added by title resource, an empty-state
 * TextView is attached to a ListView's parent the first time, and a dialog asks for a folder name
 * and creates that folder. The folder dialog checks the name, joins it to the parent path and does
 * the existence check and mkdirs in a SingleAsync task. The outcome goes to OnFileCreateListener
 * or a toast.
 */
package com.galrevik.filemanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.common.SingleAsync;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.listener.OnFileCreateListener;

/**
 * Shared pieces of the screens: overflow menus, empty lists and the new-folder dialog.
 */
public class ViewHub {

    /**
     * Replaces the menu's items by these overflow items; callers match them by title.
     */
    public static void addOverflowItems(Menu menu, int... strRes) {
        addOverflowItems1(menu, true, strRes);
    }

    /**
     * Adds overflow items, after clearing the menu when clear is set.
     */
    public static void addOverflowItems1(Menu menu, boolean clear, int... strRes) {
        if (clear) {
            // Without the clear, repeated calls would add the same titles again each time the menu
            // is prepared.
            menu.clear();
        }
        for (int res : strRes) {
            // SHOW_AS_ACTION_NEVER keeps every item in the overflow. Only the title resource is
            // given, so items carry no distinct ids.
            menu.add(res).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Shows the text in place of the list while it has no items.
     */
    public static void setEmptyView(Context context, ListView listView, int strRes) {
        // An empty view made by an earlier call is reused, so calling again only changes the text.
        TextView empty = (TextView) listView.getEmptyView();
        if (empty == null) {
            empty = new TextView(context);
            // The padding is in pixels, so its size on screen depends on the density.
            empty.setPadding(32, 32, 32, 32);
            ((ViewGroup) listView.getParent()).addView(empty);
            // The view goes into the list's parent, which must be a ViewGroup, and ListView then
            // hides it while the adapter has items.
            listView.setEmptyView(empty);
        }
        empty.setText(strRes);
    }

    public static void showCreateFolderDialog(Context context, String parentPath, OnFileCreateListener listener) {
        showCreateFolderDialog(context, parentPath, listener, "");
    }

    /**
     * Asks for a name and makes the folder under parentPath: onCreated with its path, or onExist
     * when something of that name is there. An empty name is refused.
     */
    public static void showCreateFolderDialog(final Context context, final String parentPath,
            final OnFileCreateListener listener, String defaultName) {
        final EditText name = new EditText(context);
        name.setSingleLine(true);
        name.setText(defaultName);
        new AlertDialog.Builder(context).setTitle(R.string.create_folder).setView(name)
                .setNegativeButton(R.string.negative_btn, null)
                .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, so a name of only spaces counts as
                        // empty.
                        String folderName = name.getText().toString().trim();
                        if (folderName.length() == 0) {
                            Toast.makeText(context, R.string.folder_name_empty, Toast.LENGTH_SHORT).show();
                            // The positive button has already closed the dialog, so an empty name
                            // ends here after the toast.
                            return;
                        }
                        final TFile folder = TFileFactory.newFile(context,
                                parentPath + (parentPath.endsWith("/") ? "" : "/") + folderName);
                        new SingleAsync<Boolean>().run(context, new SingleAsync.OnRunTask<Boolean>() {
                            @Override
                            public Boolean onRun() {
                                // Three outcomes in one Boolean: null when something of that name
                                // is already there, otherwise the result of mkdirs.
                                return folder.exists() ? null : folder.mkdirs();
                            }

                            @Override
                            public void onFinish(Boolean created) {
                                if (created == null) {
                                    listener.onExist(folder.getPath());
                                } else if (created) {
                                    listener.onCreated(folder.getPath());
                                } else {
                                    // A false result from mkdirs is reported as a permission
                                    // problem; the listener gets no call in that case.
                                    Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).show();
    }
}
