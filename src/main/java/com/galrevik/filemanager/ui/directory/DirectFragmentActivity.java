/*
 * Hosts the directory browser, showing in one container either the common-directory list
 * (TCommonFragment) or a DirectoryFragment for one path, tracked in mCurrentFragment. onCreate
 * reads the launch mode and starts with a directory when the intent names one, otherwise with the
 * common list. Clicking a common entry opens its directory, after a session check for Dropbox and
 * account and auth checks for Google Drive. Up and Back step from a directory to the common list
 * and from there out of the activity according to the launch mode. While started, a receiver drops
 * back to the common list when a network storage session becomes invalid.
 */
package com.galrevik.filemanager.ui.directory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.NetStorages;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.netstorage.gdrive.GDriveManager;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.activities.Home2Activity;

import java.io.File;

/**
 * 目录浏览页面，在常用目录与目录列表Fragment之间切换
 */
public class DirectFragmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes: 1 is handed to GDriveManager.checkApi when an account must be picked and its
     * result is passed on to the common list; 2 with RESULT_OK reopens the Drive root there.
     */
    public static final int ACTIVITY_REQUEST_CHOOST_GDRIVE_ACCOUNT = 1;
    public static final int ACTIVITY_GDRIVE_REQUEST_AUTH = 2;

    protected static final String TAG = DirectFragmentActivity.class.getSimpleName();

    /**
     * Launch modes come from the "launch" extra; LAUNCH_DEFAULT makes Back finish at once, while
     * the other two decide in backParentActivity where leaving the common list leads.
     */
    public final static int LAUNCH_DEFAULT = 0;
    public final static int LAUNCH_FROM_HOME = 1;
    public final static int LAUNCH_FROM_DESKTOP = 2;

    private int launchType = LAUNCH_DEFAULT;

    /**
     * The fragment last handed to switchFragment; it stays null until the first switch, which is
     * how that first switch skips its animation.
     */
    private TBaseFragment mCurrentFragment;

    /**
     * Registered in onStart and unregistered in onStop, so session broadcasts are handled only
     * between those two calls.
     */
    private BroadcastReceiver mNetStoreSessionReceiver = new NetStoreSessionInvalidReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_directory);
        getSupportActionBar().setTitle(R.string.title_activity_directory);

        initParam();

        initFragment();

    }

    private void initFragment() {
        // This is the activity's private getArguments below, not a fragment's; a non-null bundle
        // means the intent names a directory to open.
        Bundle bundler = getArguments();
        TBaseFragment fragment = null;
        if (bundler != null) {
            fragment = new DirectoryFragment();
            fragment.setArguments(bundler);
        }else{
            fragment = getCommonFragment();
        }
        switchFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        // Up leaves the activity from the common list; from a directory it goes straight to a
        // fresh common list without letting the directory fragment step back first.
        if (id == android.R.id.home) {
            if (mCurrentFragment instanceof TCommonFragment) {
                backParentActivity();
            } else {
                TBaseFragment fragment = getCommonFragment();
                switchFragment(fragment);
            }
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        CacheManager.getInstance().getDirectorCache().clear();// 清除标准目录的缓存
        super.onDestroy();
    }

    private TBaseFragment getCommonFragment() {
        final TCommonFragment fragment = new TCommonFragment();
        // 设置选中路径的回调函数
        fragment.setOnEnterDirectoryListener(new TCommonFragment.OnItemClickListener() {

            @Override
            public void onLongClick(String path) {
                // do nothing
            }

            @Override
            public void onClick(final String path) {

                // A Dropbox path is opened only when checkSession returns non-null; on null the
                // click is dropped.
                if (path.startsWith("dropbox://")
                        && DropboxManager.getInstance().checkSession(DirectFragmentActivity.this, true)
                            == null) {
                    // 如果dropbox未登录，则不进入
                    return;
                }
                // A Drive path needs an account first. checkApi is called with request code 1, and
                // if no account is ready nothing opens now and the choice comes back through
                // onActivityResult. With an account, checkAuth runs off the main thread while the
                // daisy bar shows, and the directory opens only when it returns true.
                if (path.startsWith("gdrive://")) {
                    GDriveManager.getInstance().checkApi(DirectFragmentActivity.this, true, true, ACTIVITY_REQUEST_CHOOST_GDRIVE_ACCOUNT);
                    if (GDriveManager.getInstance().accountReady()) {
                        showDaisyBar(true);
                        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                if (!GDriveManager.getInstance().checkAuth(DirectFragmentActivity.this)) {
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                // The bar is hidden whether or not auth succeeded.
                                showDaisyBar(false);
                                if (result) {
                                    TBaseFragment fragement = getDirectoryFragment(path);
                                    switchFragment(fragement);
                                }
                            }

                        };

                        task.execute();
                    }
                } else {
                    // Paths with neither prefix open without any check.
                    TBaseFragment fragment = getDirectoryFragment(path);
                    switchFragment(fragment);
                }
            }
        });

        return fragment;
    }

    /**
     * Builds the starting DirectoryFragment arguments from the intent, or returns null for the
     * common list. With a data URI whose path is a file, e.g. /sdcard/Music/a.mp3, "path" becomes
     * /sdcard/Music and "selected" keeps /sdcard/Music/a.mp3; any other URI path, including one
     * that does not exist, is opened as a directory. Without a URI the extras are used as they
     * stand, launch value included, but only if they carry a non-empty "path".
     */
    private Bundle getArguments() {
        Bundle bundle = null;

        final Intent intent = getIntent();
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                String path = uri.getPath();
                File file = new File(path);
                bundle = new Bundle();
                if (file.isFile()) {
                    bundle.putString("path", file.getParent());
                    bundle.putString("selected", path);
                } else {
                    // 如果当前路径为目录，则进入这个目录
                    bundle.putString("path", path);
                }
            } else {
                // 获取参数信息
                String enterPath = intent.getStringExtra("path");
                if (!Utils.strEmpty(enterPath)) {// 如果有传递进入的路径
                    bundle = intent.getExtras();
                }
            }
        }
        return bundle;
    }

    /**
     * A null path leaves the fragment without arguments.
     */
    private TBaseFragment getDirectoryFragment(String path) {
        DirectoryFragment fragment = new DirectoryFragment();
        if (path != null) {
            Bundle bundler = new Bundle();
            bundler.putString("path", path);
            fragment.setArguments(bundler);
        }
        return fragment;
    }

    /**
     * Replaces whatever is in fragment_container without adding to the back stack, so Back never
     * pops these switches. Entering a directory slides in from the right, returning to the common
     * list slides in from the left, and the first fragment appears without animation.
     * mCurrentFragment is set right away even though commit runs later, so the rest of the
     * activity sees the new fragment at once.
     */
    private void switchFragment(TBaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (fragment instanceof DirectoryFragment && mCurrentFragment != null) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left); // 进入目录时的动画效果
        } else if (fragment instanceof TCommonFragment && mCurrentFragment != null) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); // 返回常用目录时的动画效果
        }

        transaction.replace(R.id.fragment_container, fragment);

        transaction.commit();

        mCurrentFragment = fragment;
    }

    private void initParam() {
        // 获取启动目录选择页面的方式：LAUNCH_FROM_HOME 还是 LAUNCH_FROM_DESKTOP
        Intent intent = this.getIntent();
        // A missing extra means LAUNCH_DEFAULT.
        launchType = intent.getIntExtra("launch", LAUNCH_DEFAULT);
    }

    @Override
    public void onBackPressed() {

        // Order matters: a pending back stack entry is popped first; then LAUNCH_DEFAULT finishes
        // even from a directory; otherwise the common list leaves by launch mode, and a directory
        // fragment may handle Back itself by returning true before the activity falls back to a
        // fresh common list.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            // a network type's host list returns to the common list
        } else if (launchType == LAUNCH_DEFAULT) {
            finish();
        } else if (mCurrentFragment instanceof TCommonFragment) {
            backParentActivity();
        } else if (!mCurrentFragment.onBackPressed()) {
            TBaseFragment fragment = getCommonFragment();
            switchFragment(fragment);
        }
    }

    /**
     * From home or by default the activity just finishes; from the desktop Home2Activity is
     * started with NEW_TASK and CLEAR_TOP before finishing.
     */
    private void backParentActivity() {
        switch (launchType) {
            case LAUNCH_DEFAULT:
                finish();
                break;
            case LAUNCH_FROM_HOME:
                finish();
                break;
            case LAUNCH_FROM_DESKTOP:
                Intent intent = new Intent(this, Home2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 将点击事件转发给当前Fragment
        if (mCurrentFragment instanceof View.OnClickListener) {
            ((View.OnClickListener) mCurrentFragment).onClick(v);
        }
    }

    @Override
    protected void onStop() {
        // Balances the registration in onStart; unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(mNetStoreSessionReceiver);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(TBroadcast.NET_STOREAGE_SESSION_INVAILD);
        registerReceiver(mNetStoreSessionReceiver, actionFilter);
    }

    @Override
    protected void onActivityResult(int nRequest, int nResult, Intent intent) {
        super.onActivityResult(nRequest, nResult, intent);
        
        // The account-choice result is passed on only while the common list is shown; otherwise it
        // is dropped.
        if (mCurrentFragment instanceof TCommonFragment && ACTIVITY_REQUEST_CHOOST_GDRIVE_ACCOUNT == nRequest) {
            ((TCommonFragment)mCurrentFragment).onParentActivityResult(nRequest, nResult, intent);
        }
        // A successful auth request reopens the Drive root in the common list; other results do
        // nothing here.
        if (ACTIVITY_GDRIVE_REQUEST_AUTH == nRequest && Activity.RESULT_OK == nResult) {
            if (mCurrentFragment instanceof TCommonFragment) {
                ((TCommonFragment)mCurrentFragment).launchPath("gdrive:///");
            }
        }
    }

    private class NetStoreSessionInvalidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dropbox and Drive just return to the common list. SMB and FTP also pass the broadcast
            // "path" to setChangeAuthLogin, when present, and show a failure toast. A missing type
            // (-1) is ignored.
            final int nType = intent.getIntExtra(TBroadcast.NetstoreSessionInvaild.EXTRA_TYPE, -1);
            Log.d(TAG, "Broadcast received, nType=" + nType);
            String strName = null;
            TCommonFragment fragment = null;
            // Each handled type builds a new common list and switches to it even if one is already
            // shown; the casts hold because getCommonFragment always builds a TCommonFragment.
            switch (nType) {
                case NetStorages.TYPE_DROPBOX:
                    fragment = (TCommonFragment) getCommonFragment();
                    switchFragment(fragment);
                    break;
                case NetStorages.TYPE_SMB:
                    strName = intent.getStringExtra(TBroadcast.NetstoreSessionInvaild.EXTRA_PATH);
                    fragment = (TCommonFragment) getCommonFragment();
                    if (strName != null) {
                        fragment.setChangeAuthLogin(NetStorages.TYPE_SMB, strName);
                    }
                    switchFragment(fragment);
                    Utils.showToast(getBaseContext(), R.string.access_netstorage_failed);
                    break;
                case NetStorages.TYPE_FTP:
                    strName = intent.getStringExtra(TBroadcast.NetstoreSessionInvaild.EXTRA_PATH);
                    fragment = (TCommonFragment) getCommonFragment();
                    if (strName != null) {
                        fragment.setChangeAuthLogin(NetStorages.TYPE_FTP, strName);
                    }
                    switchFragment(fragment);
                    Utils.showToast(getBaseContext(), R.string.access_netstorage_failed);
                    break;
                case NetStorages.TYPE_GDRIVE:
                    fragment = (TCommonFragment) getCommonFragment();
                    switchFragment(fragment);
                    break;
                default:
                    break;
            }
        }
    }

}
