/*
 * Robolectric tests for the settings screen. Each test starts at the home screen, opens
 * SettingActivity through the toolbox icon and drives its rows by clicking views. The tests then
 * check the saved SpConfig values and the screens those rows open. Some checks read private fields
 * through ReflectionHelpers. The root test moves a file under /system/xbin and resets a static
 * singleton, and it undoes both in finally.
 */
package com.galrevik.filemanager.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.broadcast.TBroadcast;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DownloadPathManager;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.directory.FolderScreen;
import com.galrevik.filemanager.ui.download.DownloadPathSetActivity;
import com.galrevik.filemanager.ui.hidelist.HideListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The home activity started in setUp; the language test expects this instance to be destroyed
     * and replaced.
     */
    private Home2Activity mHome;
    private SettingActivity mSettings;

    /**
     * Runs before every test, so each test gets its own settings activity, reached from the home
     * screen's toolbox icon after TestHost.install.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.install();
        mHome = TestHost.startHome();
        TestHost.tapHomeIcon(mHome, HomeView.ACTIVITY_TOOLBOX);
        mSettings = TestHost.follow(mHome, SettingActivity.class);
    }

    /**
     * Clicks the checkbox inside the row, not the row itself; callers then check the SpConfig
     * value the click changed.
     */
    private void toggle(int rowId) {
        mSettings.findViewById(rowId).findViewById(R.id.checkbox).performClick();
    }

    /**
     * Clicks the whole row, then runs the main looper's queued tasks, so whatever the click posted
     * (a started activity, a shown fragment) is in place before the caller looks it up.
     */
    private void openRow(int rowId) {
        View row = mSettings.findViewById(rowId);
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showHiddenFilesIsFollowedByTheFolderScreen() throws Exception {
        assertEquals(mSettings.getString(R.string.home_item_setting), mSettings.getTitle().toString());
        TestHost.write("docs/.secret", "x");
        TestHost.write("docs/plain.txt", "y");
        // A single toggle must turn the option on, so this test needs it off at the start.
        toggle(R.id.show_hidden_files);
        assertTrue(SpConfig.isShowHideFile(mSettings));
        FolderScreen screen = FolderScreen.openFromHome(TestHost.storage("").getPath());
        screen.waitForName("docs");
        screen.tap("docs");
        // Passes only once the folder screen lists the dot file, which shows the screen follows
        // the setting.
        screen.waitForName(".secret");

        toggle(R.id.show_hidden_files);
        assertFalse(SpConfig.isShowHideFile(mSettings));
    }

    @Test
    public void choosingALanguageSavesItAndReopensSettingsAndHomeInIt() {
        openRow(R.id.language_list);
        LanguageActivity language = TestHost.follow(mSettings, LanguageActivity.class);
        ListView list = (ListView) language.findViewById(R.id.language_listview);
        // Row 1 is the entry the next assertion expects to save "zh"; clicking its title selects
        // it and must finish the activity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.title).performClick();
        assertTrue(language.isFinishing());
        assertEquals("zh", SpConfig.getLanguage(language));

        // Hands the language screen's result code back to settings for the intent settings started
        // for a result, as returning from it would; the checks below expect this to broadcast and
        // reopen settings.
        shadowOf(mSettings).receiveResult(shadowOf(mSettings).getNextStartedActivityForResult().intent,
                shadowOf(language).getResultCode(), null);
        // Any broadcast with the LANGUAGE_CHANGED action sets the flag, and other broadcasts leave
        // it as it was.
        boolean broadcast = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= TBroadcast.LANGUAGE_CHANGED.equals(intent.getAction());
        }
        assertTrue(broadcast);
        SettingActivity reopened = TestHost.follow(mSettings, SettingActivity.class);
        assertEquals("设置", reopened.getTitle().toString());
        assertEquals("中文", ((TextView) reopened.findViewById(R.id.language_list).findViewById(R.id.text2)).getText().toString());

        // the home screen below was built again in the new language
        ShadowLooper.idleMainLooper();
        // Keeps the last resumed Home2Activity found, which must be a new instance rather than the
        // one from setUp.
        Home2Activity home = null;
        for (android.app.Activity activity : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            home = activity instanceof Home2Activity ? (Home2Activity) activity : home;
        }
        assertTrue(home != mHome && mHome.isDestroyed());
        // mTextArray holds the home icons' labels, so its first entry must now be the zh text.
        String[] labels = ReflectionHelpers.getField(home.findViewById(R.id.home_view), "mTextArray");
        assertEquals("图片", labels[0]);
    }

    @Test
    public void homeDirectoryIsPickedWithTheChooserAndOpensFromTheCommonList() throws Exception {
        File pick = TestHost.write("picked/note.txt", "x").getParentFile();
        openRow(R.id.directory_home);
        // The directory row shows the chooser as a DialogFragment tagged ChoosePathFragment, and
        // its adapter is read by reflection.
        android.support.v4.app.DialogFragment chooser = (android.support.v4.app.DialogFragment)
                mSettings.getSupportFragmentManager().findFragmentByTag("ChoosePathFragment");
        com.galrevik.filemanager.adapter.FileExploreListAdapter adapter = ReflectionHelpers.getField(chooser, "mAdapter");
        // The chooser fills its list without blocking, so the test waits for rows before searching
        // them.
        TestHost.waitFor(() -> adapter.getCount() > 0);
        ListView list = (ListView) chooser.getView().findViewById(R.id.choose_path_dialog_listview);
        int position = -1;
        // Finds the position of the file named picked; position stays -1 when nothing matches.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((com.galrevik.filemanager.adapter.FileBaseAdapter.ItemData) adapter.getItem(i)).file.getFileName().equals("picked")) {
                position = i;
            }
        }
        list.getAdapter().getView(position, null, list).performClick();
        // Opening the folder completes asynchronously, and OK saves the path the chooser shows, so
        // the test waits until that path is the picked folder.
        TestHost.waitFor(() -> adapter.getCurrentPath().getPath().equals(pick.getPath()));
        chooser.getView().findViewById(R.id.choose_path_dialog_ok_buuton).performClick();
        assertEquals(pick.getPath(), SpConfig.getCurrentDir(mSettings));
        assertEquals(pick.getPath(), ((TextView) mSettings.findViewById(R.id.directory_home).findViewById(R.id.text2)).getText().toString());

        // the common list's home place opens it
        FolderScreen.openFromHome("").waitForFolder(pick.getPath(), "note.txt");
    }

    @Test
    public void usageUploadSwitchAndItsPrivacyPage() {
        // Reads the start value and expects the opposite after one toggle, so the test holds
        // whichever default is set.
        boolean before = SpConfig.allowInfocUpload(mSettings);
        toggle(R.id.send_msg);
        assertEquals(!before, SpConfig.allowInfocUpload(mSettings));
        // Tapping the title, not the checkbox, opens the privacy page.
        mSettings.findViewById(R.id.send_msg).findViewById(R.id.title).performClick();
        PrivacyActivity privacy = TestHost.follow(mSettings, PrivacyActivity.class);
        // The page is loaded with loadDataWithBaseURL, so the shadow's last data is the HTML that
        // was shown.
        String page = shadowOf((android.webkit.WebView) privacy.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>Privacy</h1>"));
    }

    @Test
    public void aboutShowsTheVersionAndContactWritesAMail() {
        openRow(R.id.about);
        AboutActivity about = TestHost.follow(mSettings, AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        openRow(R.id.email);
        Intent mail = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail must go to mailto: followed by the address the About page shows.
        assertEquals("mailto:" + ((TextView) about.findViewById(R.id.company_email)).getText(), mail.getData().toString());
    }

    @Test
    public void downloadFoldersAddRenameRemoveAndRefuseADuplicate() {
        File mine = TestHost.storage("Mine");
        mine.mkdirs();
        TestHost.storage("Download").mkdirs();
        openRow(R.id.download_path);
        DownloadPathSetActivity folders = TestHost.follow(mSettings, DownloadPathSetActivity.class);
        ListView list = (ListView) folders.findViewById(R.id.download_path_list);

        // the last row adds a folder; the chooser's OK takes the folder it shows
        addThroughChooser(folders, list, mine.getPath());
        assertTrue(((String) list.getAdapter().getItem(1)).endsWith(mine.getPath()));
        // Adding the same path a second time must be refused with the download_path_exists toast,
        // formatted with that path.
        addThroughChooser(folders, list, mine.getPath());
        assertEquals(String.format(folders.getString(R.string.download_path_exists), mine.getPath()), ShadowToast.getTextOfLatestToast());

        // A long click on row 1 opens an action list; item 0 renames the folder, and item 1, used
        // below, removes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions).clickOnItem(0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Mine renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A renamed row reads the new name, a newline, then the path.
        assertEquals("Mine renamed\n" + mine.getPath(), list.getAdapter().getItem(1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Checks both the adapter and the list DownloadPathManager stores, so a removal made only
        // on screen fails the test.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, DownloadPathManager.getPathList(folders).size());
    }

    /**
     * Clicks the list's last row, which opens the chooser, then sets the chooser adapter's path
     * directly instead of walking through folders, and presses OK. The main looper is idled after
     * each click so the dialog, and then the saved row, are in place.
     */
    private static void addThroughChooser(DownloadPathSetActivity folders, ListView list, String path) {
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(null, last, last);
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment chooser = (android.support.v4.app.DialogFragment)
                folders.getSupportFragmentManager().findFragmentByTag("ChoosePathFragment");
        com.galrevik.filemanager.adapter.FileExploreListAdapter adapter = ReflectionHelpers.getField(chooser, "mAdapter");
        adapter.setPath(com.galrevik.filemanager.core.TFileFactory.newFile(folders, path));
        chooser.getView().findViewById(R.id.choose_path_dialog_ok_buuton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hiddenListOpensForDirectories() {
        openRow(R.id.hide_list);
        HideListActivity hidden = TestHost.follow(mSettings, HideListActivity.class);
        // The hide list must receive KEY_TYPE 0; the default of -1 makes a missing extra fail the
        // check.
        assertEquals(0, hidden.getIntent().getIntExtra("KEY_TYPE", -1));
    }

    @Test
    public void withoutSuTheRootSwitchStaysOffWithRootFailed() throws Exception {
        // the machine's su link (.ci/root-start) is moved aside while the checker looks again
        java.nio.file.Path su = java.nio.file.Paths.get("/system/xbin/su");
        java.nio.file.Path aside = java.nio.file.Paths.get("/system/xbin/su.aside");
        // NOFOLLOW_LINKS tests the link itself, so a link whose target is gone still counts and is
        // moved aside.
        boolean linked = java.nio.file.Files.exists(su, java.nio.file.LinkOption.NOFOLLOW_LINKS);
        if (linked) {
            java.nio.file.Files.move(su, aside);
        }
        // Clears the TRootChecker singleton so the toggle builds a new checker instead of reusing
        // a cached answer.
        ReflectionHelpers.setStaticField(com.galrevik.filemanager.core.TRootChecker.class, "instance", null);
        try {
            toggle(R.id.open_root);
            assertFalse(SpConfig.isRootOpened(mSettings));
            assertEquals(mSettings.getString(R.string.root_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            if (linked) {
                java.nio.file.Files.move(aside, su);
            }
            ReflectionHelpers.setStaticField(com.galrevik.filemanager.core.TRootChecker.class, "instance", null);
        }
    }
}
