package com.galrevik.filemanager.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each test runs on a fresh Robolectric application, and setUp builds the same packages and files
 * before it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * The app manager activity that setUp reached from the home screen.
     */
    private AppManagerMainActivity mActivity;

    /**
     * Registers the package and gives it a launcher activity, which is what makes it appear in the
     * app lists; the system flag decides whether it goes on the user page or the system page.
     */
    private static void install(String packageName, String label, boolean system) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // The checked exception from the shadow is turned into a test failure.
            pm.addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A package that is not installed, packed by aapt as the build packs the app. */
    private static void otherApk(File apk) throws Exception {
        File manifest = TestHost.storage("build/AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"org.example.other\" android:versionName=\"2.0\"><application android:label=\"Other\"/></manifest>").getBytes());
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit code from aapt fails setUp.
        assertEquals(0, aapt.waitFor());
        TestHost.storage("build").delete();
        manifest.delete();
    }

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        install("org.example.zebra", "Zebra", false);
        install("org.example.apple", "Apple", false);
        install("org.example.mango", "Mango", false);
        install("org.example.settings", "System Settings", true);
        // an APK two levels under the storage root: this app's own packaged resources
        File apk = TestHost.storage("Download/apps/own.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        // other.apk names a package that is never installed, so the APK page shows it as not
        // installed.
        otherApk(TestHost.storage("other.apk"));
        // A third APK sits four folders down; apkPageFindsDeletesAndInstalls counts only two APK
        // files, so the scan does not reach this one.
        TestHost.storage("Download/apps/deep/deeper").mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), TestHost.storage("Download/apps/deep/deeper/too-deep.apk").toPath());

        // The app manager is opened by tapping the home ring, and follow fails setUp if any other
        // activity starts.
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_APPS);
        mActivity = TestHost.follow(home, AppManagerMainActivity.class);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "data_key_title" entry is the label shown in the
            // row.
            titles.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("data_key_title"));
        }
        return titles;
    }

    private ViewPager pager() {
        return (ViewPager) mActivity.findViewById(R.id.idAppManageMainViewPager);
    }

    private ListView pageList(int page, int listId) {
        // Takes the pager's child at the page index, so that page's view must already have been
        // created.
        return (ListView) pager().getChildAt(page).findViewById(listId);
    }

    @Test
    public void userAppsAreSortedByNameAndSelectedOnesAreUninstalled() {
        ListView list = pageList(0, R.id.app_list);
        TestHost.waitFor(() -> titles(list).size() == 4);
        assertEquals(Arrays.asList("Apple", "File Manager", "Mango", "Zebra"), titles(list));

        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);
        pager().getChildAt(0).findViewById(R.id.app_uninstall).performClick();
        List<String> requests = new ArrayList<String>();
        Intent request = null;
        for (int i = 0; i < 2; i++) {
            request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_DELETE, request.getAction());
            requests.add(request.getData().toString());
        }
        // The two requests are sorted before the comparison, so the order in which they started
        // does not matter.
        requests.sort(null);
        assertEquals(Arrays.asList("package:org.example.apple", "package:org.example.zebra"), requests);

        // Apple is removed from the package manager before a result comes back; the result for the
        // last request read makes the list reload without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("org.example.apple");
        shadowOf(mActivity).receiveResult(request, 0, null);
        TestHost.waitFor(() -> titles(list).equals(Arrays.asList("File Manager", "Mango", "Zebra")));
    }

    @Test
    public void systemAppsCarryThePreInstalledMarkAndNeedRoot() {
        mActivity.findViewById(R.id.tab_sys_app).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager().getCurrentItem());
        ListView list = pageList(1, R.id.app_list);
        TestHost.waitFor(() -> titles(list).contains("System Settings"));
        assertFalse(titles(list).contains("Apple"));
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(titles(list).indexOf("System Settings"));
        assertEquals(mActivity.getString(R.string.app_pre_installed), row.get("DATA_KEY_PRE_INSTALLED"));

        list.performItemClick(null, titles(list).indexOf("System Settings"), 0);
        pager().getChildAt(1).findViewById(R.id.app_uninstall).performClick();
        ShadowLooper.idleMainLooper();
        // su is there (.ci/root-start) but root mode is off: the app asks to turn it on
        assertEquals(mActivity.getString(R.string.dlg_title_root_to_proceed),
                shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void apkPageFindsDeletesAndInstalls() {
        pager().setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView list = pageList(2, R.id.idPackageManagerInstalledPackageList);
        TextView count = (TextView) pager().getChildAt(2).findViewById(R.id.idPackageManagerPackageCount);
        TestHost.waitFor(() -> count.getText().toString().startsWith("2 APK files"));
        // two refresh requests at once scan once, and the new rows start unselected
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_li_mtt_mbt_rcheckbox_checkbox).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_li_mtt_mbt_rcheckbox_checkbox).performClick();
        com.galrevik.filemanager.ui.customview.TCheckBox all = (com.galrevik.filemanager.ui.customview.TCheckBox) pager().getChildAt(2).findViewById(R.id.all_checkbox);
        assertTrue(all.isChecked());
        // Clearing the count text means the wait below passes only once a new scan has written it
        // again.
        count.setText("");
        mActivity.sendBroadcast(new Intent(TBroadcast.PACKAGE_REFRESH));
        mActivity.sendBroadcast(new Intent(TBroadcast.PACKAGE_REFRESH));
        TestHost.waitFor(() -> count.getText().toString().startsWith("2 APK files"));
        // Still two rows after two refreshes, so the APKs were not listed twice, and the
        // select-all box is off again.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(all.isChecked());
        // other ends as the row of other.apk; with exactly two rows, 1 - other is this app's own
        // APK.
        int other = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) list.getAdapter().getItem(i)).get("file_path").toString().endsWith("other.apk")) {
                other = i;
            }
        }
        TextView flag = (TextView) list.getAdapter().getView(other, null, list).findViewById(R.id.layout_li_mtt_mbt_rcheckbox_flag);
        // other.apk's package is not installed while own.apk's package is, so the two rows carry
        // different flags.
        assertEquals(mActivity.getString(R.string.strPackageManagerUninstalled), flag.getText().toString());
        TextView ownFlag = (TextView) list.getAdapter().getView(1 - other, null, list).findViewById(R.id.layout_li_mtt_mbt_rcheckbox_flag);
        assertEquals(mActivity.getString(R.string.strPackageManagerInstalled), ownFlag.getText().toString());

        // Delete with nothing selected only shows a toast.
        pager().getChildAt(2).findViewById(R.id.idPackageManagerDelete).performClick();
        assertEquals(mActivity.getString(R.string.please_select_apk), ShadowToast.getTextOfLatestToast());

        // Tapping the row, not its check box, starts ACTION_VIEW on the APK so that it can be
        // installed.
        list.getAdapter().getView(other, null, list).performClick();
        Intent installer = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().getPath().endsWith("other.apk"));

        // Checking the row and confirming the delete dialog removes the file from storage.
        list.getAdapter().getView(other, null, list).findViewById(R.id.layout_li_mtt_mbt_rcheckbox_checkbox).performClick();
        pager().getChildAt(2).findViewById(R.id.idPackageManagerDelete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> !TestHost.storage("other.apk").exists());
    }
}
