/*
 * The launcher screen. onCreate wires HomeView's icon clicks to this activity, starts the
 * background services, starts a disk-usage refresh and registers for language changes, which
 * onDestroy unregisters. The refresh fills mDiskUsage and HomeView's usage rate from
 * DiskUsageCache off the UI thread. The data icon then shows that cached data in a pie dialog. The
 * other icons open their screens, or for videos a folder picker loaded in the background.
 */
package com.galrevik.filemanager.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import com.galrevik.filemanager.app2.AppManagerMainActivity;
import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DiskUsageCache;
import com.galrevik.filemanager.datacenter.video.VideoFolders;
import com.galrevik.filemanager.model.VideoModel;
import com.galrevik.filemanager.services.TPreloadService;
import com.galrevik.filemanager.services.TService;
import com.galrevik.filemanager.ui.PieChartView;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.customview.IconObj;
import com.galrevik.filemanager.ui.directory.DirectFragmentActivity;
import com.galrevik.filemanager.ui.pic.PicFolderActivity;
import com.galrevik.filemanager.ui.video.VideoThumbActivity;

import java.util.List;
import com.galrevik.filemanager.ui.settings.SettingActivity;

/**
 * The launcher screen: the home ring of HomeView, whose icons open the app's screens, and the
 * disk usage of the storage.
 */
public class Home2Activity extends BaseActivity implements IconObj.IconOnClickListener {
    private static final String TAG = Home2Activity.class.getSimpleName();
    /**
     * Height of the pie in the disk-usage dialog, in dp; it is turned into pixels with the screen
     * density.
     */
    private static final int PIE_HEIGHT_DP = 240;
    private HomeView mHomeView;
    /**
     * Null until the first refresh finishes; showDiskUsage does nothing until then.
     */
    private DiskUsageCache.CacheData mDiskUsage;
    /** A language chosen in Settings: the screen is built again in it. */
    private BroadcastReceiver mLanguageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // recreate runs onCreate again, and BaseActivity then applies the newly saved
            // language.
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mHomeView = (HomeView) findViewById(R.id.home_view);
        mHomeView.setIconOnClickListener(this);
        startService(new Intent(this, TService.class));
        TPreloadService.start(this);
        refreshDiskUsage();
        // Registered after the content is set, so a broadcast never recreates a screen that is
        // half built.
        registerReceiver(mLanguageReceiver, new IntentFilter(TBroadcast.LANGUAGE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLanguageReceiver);
        super.onDestroy();
    }

    private void refreshDiskUsage() {
        new AsyncTask<Void, Void, DiskUsageCache.CacheData>() {
            @Override
            protected DiskUsageCache.CacheData doInBackground(Void... params) {
                // The cache is refreshed and then read in the same background pass, so the result
                // reflects the latest scan.
                DiskUsageCache.getInstance().refreshCache(getApplicationContext());
                return DiskUsageCache.getInstance().getCache(getApplicationContext());
            }

            @Override
            protected void onPostExecute(DiskUsageCache.CacheData data) {
                mDiskUsage = data;
                // Runs on the UI thread, so the field and the view are updated together.
                mHomeView.setUsageRate(getUsedShare(data));
            }
        }.execute();
    }

    /**
     * The share of the pie that is not free space; the free slice comes first (key -1).
     */
    static float getUsedShare(DiskUsageCache.CacheData data) {
        double total = 0;
        // A missing or empty chart gives a rate of 0 rather than an error.
        if (data == null || data.mChartItemsData == null || data.mChartItemsData.isEmpty()) {
            return 0;
        }
        for (PieChartView.ItemData item : data.mChartItemsData) {
            total += item.size;
        }
        // Example: sizes 30 (free), 50 and 20 give total 100 and a used share of 1 - 30/100 = 0.7.
        return total <= 0 ? 0 : (float) (1 - data.mChartItemsData.get(0).size / total);
    }

    private void showDiskUsage() {
        if (mDiskUsage == null) {
            return;
        }
        PieChartView pie = new PieChartView(this);
        // Example: at density 2.0 the pie gets a minimum of 480 pixels.
        pie.setMinimumHeight((int) (PIE_HEIGHT_DP * getResources().getDisplayMetrics().density));
        // The cached list is handed over without a copy; PieChartView sums it when drawing.
        pie.setItems(mDiskUsage.mChartItemsData);
        new AlertDialog.Builder(this).setTitle(mDiskUsage.mDiskUsageTotal).setView(pie).show();
    }

    /** The video folders with their counts; the chosen one opens. */
    private void chooseVideoFolder() {
        new AsyncTask<Void, Void, List<VideoFolders.FolderData>>() {
            @Override
            protected List<VideoFolders.FolderData> doInBackground(Void... params) {
                return new VideoModel(getApplicationContext()).getFolders();
            }

            @Override
            protected void onPostExecute(final List<VideoFolders.FolderData> folders) {
                // Labels are built in the list's order, so a tapped index picks the same
                // FolderData below.
                String[] names = new String[folders.size()];
                for (int i = 0; i < names.length; i++) {
                    // Each label is the folder name with its item count in brackets, as in "Camera
                    // (12)".
                    names[i] = folders.get(i).mFolderName + " (" + folders.get(i).mItemsCount + ")";
                }
                new AlertDialog.Builder(Home2Activity.this).setTitle(R.string.home_item_videos)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Home2Activity.this, VideoThumbActivity.class)
                                        .putExtra(VideoThumbActivity.KEY_DOCUMENT_DATA, folders.get(which)));
                            }
                        }).show();
            }
        }.execute();
    }

    @Override
    public void onClick(MotionEvent e, IconObj v) {
        switch (v.getId()) {
            case HomeView.ACTIVITY_DATA:
                showDiskUsage();
                break;
            case HomeView.ACTIVITY_DIRECTORY:
                // The "launch" extra tells the directory screen it was opened from here.
                startActivity(new Intent(this, DirectFragmentActivity.class)
                        .putExtra("launch", DirectFragmentActivity.LAUNCH_FROM_HOME));
                break;
            case HomeView.ACTIVITY_PIC:
                startActivity(new Intent(this, PicFolderActivity.class));
                break;
            case HomeView.ACTIVITY_MUSIC:
            case HomeView.ACTIVITY_DOCS:
            case HomeView.ACTIVITY_DOWNLOAD:
                // The three kinds share one screen; the icon id itself is the kind, so
                // MediaListActivity compares KEY_KIND with HomeView's constants.
                startActivity(new Intent(this, MediaListActivity.class).putExtra(MediaListActivity.KEY_KIND, v.getId()));
                break;
            case HomeView.ACTIVITY_VIDEOS:
                // Videos first ask for a folder instead of opening a screen straight away.
                chooseVideoFolder();
                break;
            case HomeView.ACTIVITY_APPS:
                startActivity(new Intent(this, AppManagerMainActivity.class));
                break;
            case HomeView.ACTIVITY_TOOLBOX:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }
}
