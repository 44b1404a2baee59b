/*
 * Lets the user manage download folders as one list fed by DownloadPathManager.getPathList. A row
 * whose path is null is an action row: tapping it opens a folder chooser and saves the chosen
 * folder. A long press on a user-type row offers rename or remove; both write through
 * DownloadPathManager and then call loadList. loadList always re-reads the whole list, so mPaths
 * and the adapter rows stay index-aligned.
 */
package com.galrevik.filemanager.ui.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevik.filemanager.common.ChoosePathDialog;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DownloadPathManager;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The download folders: the default ones, the user's (long press renames or removes one) and a
 * last row that adds a folder through ChoosePathDialog.
 */
public class DownloadPathSetActivity extends BaseActivity {
    private ListView mListView;
    /**
     * Holds the rows in the same order as the adapter, so a list position indexes it directly;
     * replaced on every loadList.
     */
    private List<DownloadPathManager.PathData> mPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_path);
        setTitle(R.string.setting_download_path);
        mListView = (ListView) findViewById(R.id.download_path_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the path-less row reacts to a tap; tapping a real folder does nothing.
                if (mPaths.get(position).path == null) {
                    addPath();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadPathManager.PathData data = mPaths.get(position);
                // Returning false leaves the long press unconsumed, so path-less and default rows
                // get no menu.
                if (data.path == null || data.type != DownloadPathManager.PathData.USER_TYPE) {
                    return false;
                }
                editPath(data);
                return true;
            }
        });
        loadList();
    }

    private void loadList() {
        mPaths = DownloadPathManager.getPathList(this);
        List<String> rows = new ArrayList<String>();
        for (DownloadPathManager.PathData data : mPaths) {
            // A row with a path shows two lines, e.g. name "Music" with path "/sdcard/Music" shows
            // "Music" above "/sdcard/Music"; a path-less row shows only its name.
            rows.add(data.path == null ? data.name : data.name + "\n" + data.path);
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void addPath() {
        ChoosePathDialog dialog = new ChoosePathDialog(this, true);
        dialog.setOnResultListener(new ChoosePathDialog.OnResultListener() {
            @Override
            public void result(String path) {
                // A cancelled chooser gives null and nothing is saved. The entry is named by
                // getFileNameFromPath of the chosen path, and the list is re-read only when
                // savePath reports success.
                if (path != null && DownloadPathManager.savePath(DownloadPathSetActivity.this,
                        CommonStaticMethods.getFileNameFromPath(path), path)) {
                    loadList();
                }
            }
        });
        dialog.setStartPath(FileUtils.getSdCardDir());
        dialog.show();
    }

    private void editPath(final DownloadPathManager.PathData data) {
        String[] actions = {getString(R.string.download_path_rename), getString(R.string.download_path_remove)};
        new AlertDialog.Builder(this).setTitle(data.name).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is rename and item 1 is remove, matching the order of the actions array.
                if (which == 0) {
                    renamePath(data);
                } else {
                    // Removal happens at once with no confirmation, then the list is rebuilt.
                    DownloadPathManager.removePath(DownloadPathSetActivity.this, data);
                    loadList();
                }
            }
        }).show();
    }

    private void renamePath(final DownloadPathManager.PathData data) {
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        name.setText(data.name);
        new AlertDialog.Builder(this).setTitle(R.string.download_path_rename).setView(name)
                .setNegativeButton(R.string.negative_btn, null)
                .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // modify receives the old entry and a fresh one holding the trimmed new
                        // name and the same path.
                        DownloadPathManager.PathData renamed = new DownloadPathManager.PathData();
                        renamed.name = name.getText().toString().trim();
                        renamed.path = data.path;
                        DownloadPathManager.modify(DownloadPathSetActivity.this, data, renamed);
                        loadList();
                    }
                }).show();
    }
}
