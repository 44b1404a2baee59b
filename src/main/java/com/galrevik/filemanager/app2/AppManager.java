/*
 * Builds one page of an app list. A PackageListViewDataRender loads the apps into the list, a tap
 * toggles a row's check, and the uninstall button removes every checked package. After each
 * change, updateSelection reports the count and the select-all state to the
 * OnFragmentChangeListener. A finished uninstall, a return from the system uninstall screen, or an
 * APP_REFRESH broadcast reloads the list, and an uninstall also broadcasts a package refresh. The
 * receiver registered in the constructor is released only through onDestroy.
 */
package com.galrevik.filemanager.app2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galrevik.filemanager.adapter.PackageListViewDataRender;
import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.TSlientUninstallApp;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.listener.ActionBarListener;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;

import java.util.List;

/**
 * A page of installed apps (type 0 the user's, 1 the pre-installed ones): select and uninstall.
 * A user app goes through the system's uninstall request, a system app through root.
 */
public class AppManager extends Pager implements ActionBarListener {
    /**
     * Marks the results of the system uninstall screen in onActivityResult.
     */
    private static final int REQUEST_UNINSTALL = 7;
    private Activity mActivity;
    private int mType;
    private View mView;
    private PackageListViewDataRender mRender;
    private OnFragmentChangeListener mListener;
    /**
     * Stays true until the first refreshList.
     */
    private boolean mFirstShow = true;
    /**
     * False from refreshList until the render calls onFinishLoadData.
     */
    private boolean mLoadFinish = false;

    /** The APK page installed something: the list is read again. */
    private BroadcastReceiver mAppRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    public AppManager(Activity activity, int type) {
        mActivity = activity;
        mType = type;
        mView = activity.getLayoutInflater().inflate(R.layout.app_manager_page, null);
        mRender = new PackageListViewDataRender(activity, type) {
            @Override
            public void onFinishLoadData() {
                mLoadFinish = true;
                updateSelection();
            }
        };
        ListView listView = (ListView) mView.findViewById(R.id.app_list);
        listView.setAdapter(mRender.getAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat list position is passed straight to the render.
                mRender.setCheckChange(position);
                updateSelection();
            }
        });
        mView.findViewById(R.id.app_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallSelected();
            }
        });
        activity.registerReceiver(mAppRefreshReceiver, new IntentFilter(TBroadcast.APP_REFRESH));
    }

    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        mListener = listener;
    }

    private void updateSelection() {
        if (mListener != null) {
            int selected = mRender.getSelectedPackageList().size();
            mListener.setTopBarSelectedNum(selected);
            // Select-all is on only when every row is checked and there is at least one row: 5
            // rows with 5 checked gives true, and an empty list gives false.
            mListener.onSelectAll(selected > 0 && selected == mRender.getAdapter().getCount());
        }
    }

    private void uninstallSelected() {
        List<String> packages = mRender.getSelectedPackageList();
        for (String packageName : packages) {
            // Type 0 opens one system uninstall request per package, all under the same request
            // code; any other type removes the package through TSlientUninstallApp.
            if (mType == 0) {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                mActivity.startActivityForResult(intent, REQUEST_UNINSTALL);
            } else {
                uninstallSystemApp(packageName);
            }
        }
    }

    private void uninstallSystemApp(String packageName) {
        String apkPath;
        try {
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(packageName, 0);
            apkPath = info.sourceDir;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // A package that is no longer installed is skipped without a message.
            return;
        }
        TSlientUninstallApp uninstaller = new TSlientUninstallApp(mActivity);
        uninstaller.setOnUninstallListener(new TSlientUninstallApp.OnUninstallListener() {
            @Override
            public void onUinstallFinish(boolean success) {
                Toast.makeText(mActivity, success ? R.string.app_uninstall_suc : R.string.app_uninstall_failed,
                        Toast.LENGTH_SHORT).show();
                if (success) {
                    // Only a success reloads the list and notifies the other pages.
                    onUninstalled();
                }
            }
        });
        uninstaller.uninstall(packageName, apkPath, null);
    }

    private void onUninstalled() {
        refreshList();
        TBroadcastSender.packageRefresh(mActivity);
    }

    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        if (nRequestCode == REQUEST_UNINSTALL) {
            // The result code is not checked, so the list is read again even when the user
            // cancelled.
            onUninstalled();
        }
    }

    @Override
    public boolean isFirstShow() {
        return mFirstShow;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onStop() {
        mRender.onPause();
    }

    @Override
    public void onStart() {
        mRender.onResume();
    }

    @Override
    public void onDestroy() {
        mActivity.unregisterReceiver(mAppRefreshReceiver);
    }

    @Override
    public void refreshList() {
        mFirstShow = false;
        mLoadFinish = false;
        mRender.flushData();
    }

    @Override
    public boolean isLoadFinish() {
        return mLoadFinish;
    }

    @Override
    public void onSelectAllClick(boolean hasSelectAll) {
        // Clears every check first, then passes each row to setCheckChange as a tap would, so the
        // result does not depend on what was checked before.
        mRender.disableAllSelect();
        if (hasSelectAll) {
            for (int i = 0; i < mRender.getAdapter().getCount(); i++) {
                mRender.setCheckChange(i);
            }
        }
        // The render's state changed without the adapter knowing, so the rows are redrawn to show
        // their checks.
        mRender.getAdapter().notifyDataSetChanged();
        updateSelection();
    }

    @Override
    public void onDoneClick() {
        mRender.disableAllSelect();
        // Redraws the rows so the cleared checks disappear.
        mRender.getAdapter().notifyDataSetChanged();
    }
}
