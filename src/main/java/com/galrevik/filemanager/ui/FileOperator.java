/*
 * Runs the file actions against the activity it was given. detail builds a dialog from the file's
 * path, size and date. It then fills in permissions from a native stat for local paths and, for a
 * folder, a size counted while the dialog stays open. rename asks for a name, checks that it is
 * free and renames in a SingleAsync task, then reports the new path or shows a toast. share and
 * delete pass straight to TFileSharer and TFileDelete.
 */
package com.galrevik.filemanager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.common.SingleAsync;
import com.galrevik.filemanager.common.TCalcFolderSize;
import com.galrevik.filemanager.common.TFileDelete;
import com.galrevik.filemanager.common.TFileSharer;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.nativeinterface.FileStatData;
import com.galrevik.filemanager.nativeinterface.NativeUtils;
import com.galrevik.filemanager.ui.customview.TPermissionShowAndChange;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.TimeUtils;

import java.util.List;

/**
 * The file operations of the screens' selections: details, share, delete and rename.
 */
public class FileOperator {
    private FragmentActivity mActivity;

    public FileOperator(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * The file's path, size and date, and for a local file its permission rows.
     */
    public void detail(BaseFile file, int type) {
        final String path = file.getPath();
        View view = mActivity.getLayoutInflater().inflate(R.layout.file_detail_dialog, null);
        ((TextView) view.findViewById(R.id.detail_path)).setText(path);
        final TextView size = (TextView) view.findViewById(R.id.detail_size);
        // A folder starts at 0 bytes; the count below replaces this.
        size.setText(mActivity.getString(R.string.detail_size,
                Formatter.formatFileSize(mActivity, file.isDirectory() ? 0 : file.getSize())));
        ((TextView) view.findViewById(R.id.detail_date)).setText(mActivity.getString(R.string.detail_date,
                TimeUtils.getInstance(mActivity).convertMillisToDate(file.getModifyTime())));
        // Made for every file, but only local paths get permission data below.
        final TPermissionShowAndChange permissions = new TPermissionShowAndChange(mActivity, path, view);
        if (FileUtils.isLocalPath(path)) {
            new SingleAsync<FileStatData>().run(mActivity,
                    new SingleAsync.OnRunTask<FileStatData>() {
                        @Override
                        public FileStatData onRun() {
                            // Stats the path through native code; the result goes to onFinish.
                            return NativeUtils.fileStat(path);
                        }

                        @Override
                        public void onFinish(FileStatData data) {
                            // A null stat leaves the permission rows as TPermissionShowAndChange
                            // first set them.
                            if (data != null) {
                                permissions.setPermissionData(data);
                            }
                        }
                    });
        }
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(file.getFileName()).setView(view)
                .setPositiveButton(R.string.positive_btn, null).show();
        if (file.isDirectory()) {
            // a folder's size is that of its contents, counted while the dialog shows
            new TCalcFolderSize().asynCalc(file.getFile(mActivity), new TCalcFolderSize.OnProgressListener() {
                @Override
                public void onProgress(long bytes, int fileCount) {
                    // Each partial total replaces the size text, so the figure grows as the folder
                    // is counted.
                    size.setText(mActivity.getString(R.string.detail_size, Formatter.formatFileSize(mActivity, bytes)));
                }

                @Override
                public boolean isStop() {
                    // Returns true once the dialog is closed, which tells the count it may stop.
                    return !dialog.isShowing();
                }
            });
        }
    }

    public void share(List<BaseFile> files, String root) {
        new TFileSharer().share(mActivity, files, root);
    }

    public void delete(List<BaseFile> files, IFileOperator.OnDeleteListener listener) {
        TFileDelete.delete(mActivity, files, listener);
    }

    /**
     * Asks for the new name; a name that is taken is refused.
     */
    public void rename(final BaseFile file, final IFileOperator.OnRenameListener listener) {
        final EditText name = new EditText(mActivity);
        name.setSingleLine(true);
        name.setText(file.getFileName());
        new AlertDialog.Builder(mActivity).setTitle(R.string.rename_title).setView(name)
                .setNegativeButton(R.string.negative_btn, null)
                .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spaces around the name are dropped.
                        final String newName = name.getText().toString().trim();
                        // An empty or unchanged name does nothing, though the dialog still closes.
                        if (newName.length() == 0 || newName.equals(file.getFileName())) {
                            return;
                        }
                        final TFile oldFile = file.getFile(mActivity);
                        final String parent = oldFile.getParent();
                        final TFile newFile = TFileFactory.newFile(mActivity,
                                parent + (parent.endsWith("/") ? "" : "/") + newName);
                        new SingleAsync<Boolean>().run(mActivity, new SingleAsync.OnRunTask<Boolean>() {
                            @Override
                            public Boolean onRun() {
                                // One Boolean carries three outcomes: null when the name is taken,
                                // otherwise whether renameFile succeeded.
                                return newFile.exists() ? null : FileUtils.renameFile(oldFile, newFile);
                            }

                            @Override
                            public void onFinish(Boolean renamed) {
                                if (renamed == null) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.file_exists, newName),
                                            Toast.LENGTH_SHORT).show();
                                } else if (renamed) {
                                    // The listener hears only of a successful rename, and gets the
                                    // new path.
                                    listener.onFinish(newFile.getPath());
                                } else {
                                    Toast.makeText(mActivity, R.string.rename_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).show();
    }
}
