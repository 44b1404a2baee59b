/*
 * Drives the permissions section of a file details view: three rows for mode, owner and group,
 * each with a change button. The section is hidden unless the path is local, the device is rooted
 * and root is enabled in settings. setPermissionData stores one FileStatData and fills the rows,
 * and every later change edits that stored object and calls it again to redraw, so it must be
 * called before any change is confirmed. Owner and group changes load the user and group list in
 * the background, show a picker, then run changeMode on a root file in the background and either
 * update the rows or show a toast.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TFilePermissionSetDialog;
import com.galrevik.filemanager.common.TUserGoupData;
import com.galrevik.filemanager.common.TUserGroupSetDialog;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.core.TRootChecker;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.nativeinterface.FileStatData;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.List;

public class TPermissionShowAndChange {
    private String mPath;
    private Context mContext;
    private FragmentActivity mActivity;
    private View mDivideLine;
    private PermissionViewHolder[] mPermissionViewHolders;
    private FileStatData mPermissionData;

    public TPermissionShowAndChange(FragmentActivity activity, String path, View contentView) {
        // The base context is used for settings, background loading, root file creation and
        // toasts.
        mContext = activity.getBaseContext();
        mActivity = activity;
        mPath = path;
        mDivideLine = contentView.findViewById(R.id.privilege_divideline);
        mPermissionViewHolders = initPermissionViewHolders(contentView);

        TRootChecker rootChecker = TRootChecker.getSingleton();
        boolean isRootOpened = SpConfig.isRootOpened(mContext);
        // 仅本地磁盘、Root环境且设置中允许修改权限时显示
        if (!FileUtils.isLocalPath(path) || !rootChecker.isRootEnvironment() || !isRootOpened) {
            // The rows were already built and wired above, so hiding only changes visibility.
            mDivideLine.setVisibility(View.GONE);
            contentView.findViewById(R.id.privilege).setVisibility(View.GONE);
        }
    }

    private PermissionViewHolder[] initPermissionViewHolders(View contentView) {
        // Each row starts with a placeholder until setPermissionData supplies real values.
        PermissionViewHolder viewHolder0 = initPermissionViewHolder(contentView.findViewById(R.id.permission));
        viewHolder0.name.setText(R.string.file_permissions);
        viewHolder0.content.setText("- - -");
        viewHolder0.changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode dialog is given the path and reports the new mode back through the
                // callback below.
                final TFilePermissionSetDialog dialog = new TFilePermissionSetDialog();
                dialog.setPath(mPath);
                dialog.setOnPermissionChanged(new TFilePermissionSetDialog.OnPermissionChangedListener() {
                    @Override
                    public void changed(long newPermission) {
                        // Writes the reported mode into the stored data and redraws;
                        // mPermissionData must already be set or this throws.
                        mPermissionData.mMode = newPermission;
                        setPermissionData(mPermissionData);
                    }
                });
                dialog.show(mActivity.getSupportFragmentManager(), "dialog_permission_set");
            }
        });

        PermissionViewHolder viewHolder1 = initPermissionViewHolder(contentView.findViewById(R.id.owner));
        viewHolder1.name.setText(R.string.file_owner);
        viewHolder1.content.setText("- - -");
        viewHolder1.changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the current owner name put there by setPermissionData and becomes the
                // picker's default; before any data arrives it is null.
                String defaultName = (String) v.getTag();
                changePermission(1, defaultName);
            }
        });

        PermissionViewHolder viewHolder2 = initPermissionViewHolder(contentView.findViewById(R.id.group));
        viewHolder2.name.setText(R.string.file_group);
        viewHolder2.content.setText("- - -");
        viewHolder2.changeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultName = (String) v.getTag();
                changePermission(2, defaultName);
            }
        });

        // Order matters: setPermissionData addresses rows by index, 0 for mode, 1 for owner and 2
        // for group.
        return new PermissionViewHolder[]{viewHolder0, viewHolder1, viewHolder2};
    }

    private PermissionViewHolder initPermissionViewHolder(View view) {
        PermissionViewHolder viewHolder = new PermissionViewHolder();
        // Each row layout must contain name, content and bt_change views.
        viewHolder.name = (TextView) view.findViewById(R.id.name);
        viewHolder.content = (TextView) view.findViewById(R.id.content);
        viewHolder.changeBt = (Button) view.findViewById(R.id.bt_change);
        return viewHolder;
    }

    public void setPermissionData(FileStatData data) {
        mPermissionData = data;
        // Mode bits are turned into display text by FileStatData.getPermissionDesc.
        String permision = FileStatData.getPermissionDesc(data.mMode);
        mPermissionViewHolders[0].content.setText(permision);
        String owner = data.mUserName;
        mPermissionViewHolders[1].content.setText(owner);
        // Names are also stored as button tags so the next change dialog can preselect them.
        mPermissionViewHolders[1].changeBt.setTag(owner);
        String group = data.mGroupName;
        mPermissionViewHolders[2].content.setText(group);
        mPermissionViewHolders[2].changeBt.setTag(group);
    }

    private void changePermission(final int role, final String defaultValue) {// 1 change owner 2 change group
        // The user and group list is loaded off the main thread; onPostExecute then runs on the
        // main thread, where the dialog can be shown.
        new AsyncTask<Void, Void, List<TUserGoupData.Data>>() {
            @Override
            protected List<TUserGoupData.Data> doInBackground(Void... voids) {
                return TUserGoupData.getAll(mContext);
            }

            @Override
            protected void onPostExecute(List<TUserGoupData.Data> data) {
                // A null list shows no dialog and gives no message.
                if (data != null) {
                    TUserGroupSetDialog dialog = new TUserGroupSetDialog();
                    dialog.setOnSelectedListener(new TUserGroupSetDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(long id, String name) {
                            asynChangePermission(role, id, name);
                        }
                    });
                    // Any role other than 2 gets the owner title.
                    dialog.setTitle(2 == role ? R.string.dialog_title_change_group : R.string.dialog_title_change_owner);
                    dialog.setData(data, defaultValue);
                    dialog.show(mActivity.getSupportFragmentManager(), "dialog_permission_set");
                    super.onPostExecute(data);
                }
            }
        }.execute();
    }

    private void asynChangePermission(final int role, final long id, final String name) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... aVoid) {
                // A root-capable file object for the path is created for each change.
                TFile rootFile = TFileFactory.newRootFile(mContext, mPath);
                // The chosen id goes in the first argument for owner and the second for group,
                // with -1 in the other two.
                if (1 == role) {
                    return rootFile.changeMode(id, -1L, -1L);
                } else if (2 == role) {
                    return rootFile.changeMode(-1L, id, -1L);
                }
                // Any other role reports failure, which shows the group toast since only role 1
                // counts as owner.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                boolean changeOwer = 1 == role;
                // The stored data is updated only when changeMode reports success.
                if (aBoolean) {
                    if (changeOwer) {
                        mPermissionData.mUserId = id;
                        mPermissionData.mUserName = name;
                    } else {
                        mPermissionData.mGroupId = id;
                        mPermissionData.mGroupName = name;
                    }

                    // Redrawing also refreshes the button tags, so the next picker defaults to the
                    // new name.
                    setPermissionData(mPermissionData);
                } else {
                    int tip = changeOwer ? R.string.toast_change_owner_failed : R.string.toast_change_group_failed;
                    Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }

    /**
     * Holds the three views of one row, filled by initPermissionViewHolder.
     */
    class PermissionViewHolder {
        public TextView name;
        public TextView content;
        public Button changeBt;
    }
}
