package com.galrevik.filemanager.netstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.gdrive.GDriveManager;
import com.galrevik.filemanager.ui.directory.FolderScreen;
import com.galrevik.filemanager.ui.directory.TCommonFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;

import host.drive.DriveStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GDriveTest {
    private static final String ACCOUNT = "reader@example.com";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DriveStandIn mServer;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // The status is static and outlives a test, so it is set here and reset in tearDown,
        // including after the test that switches it to SERVICE_MISSING.
        GooglePlayServicesUtil.setStatus(GooglePlayServicesUtil.SUCCESS);
        // The account type "com.google" must match the type filter of the chooser intent that
        // chooseAndOpen compares against.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        // Together with the next line, this makes the Drive root list exactly "Photos" and
        // "notes.txt", the names that chooseAndOpen waits for.
        Files.write(folder.newFolder("Photos").toPath().resolve("beach.txt"), "sand".getBytes());
        Files.write(new File(folder.getRoot(), "notes.txt").toPath(), "remote notes".getBytes());
        mServer = DriveStandIn.start(folder.getRoot());
        // GDriveManager is a singleton, so without this an account chosen in an earlier test would
        // stay linked and the chooser would never start.
        GDriveManager.getInstance().unlink(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop();
        GooglePlayServicesUtil.setStatus(GooglePlayServicesUtil.SUCCESS);
    }

    /** The common list's Drive entry starts the account chooser; the chosen account opens the root. */
    private FolderScreen chooseAndOpen() {
        FolderScreen screen = FolderScreen.openFromHome("gdrive:///");
        // With no linked account, opening the Drive entry must start the chooser for a result.
        // Only the action is compared, because the chooser's other arguments are not checked.
        ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null)
                .getAction(), chooser.intent.getAction());
        // Returns the account name as if the user had picked it, and that result is what leads to
        // the grant check and the root.
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // the account's grant is checked on a background thread before the root opens
        TestHost.waitFor(() -> !(screen.current() instanceof TCommonFragment));
        screen.waitForFolder("gdrive:///", "Photos", "notes.txt");
        // Drops the chooser from the started list, so a test that reads the next started activity
        // sees only what its own steps start.
        shadowOf(screen.activity).clearNextStartedActivities();
        return screen;
    }

    @Test
    public void chooseAnAccountBrowseAndGoBack() {
        FolderScreen screen = chooseAndOpen();
        assertEquals(ACCOUNT, GDriveManager.getInstance().getCurrentAccountName());
        screen.tap("Photos");
        screen.waitForFolder("gdrive:///Photos", "beach.txt");
        // Back from a subfolder must return to the root listing, not leave the screen.
        screen.activity.onBackPressed();
        screen.waitForFolder("gdrive:///", "Photos", "notes.txt");
    }

    @Test
    public void openAFileAndCopyUpAndDown() throws Exception {
        chooseAndOpen().openAndCopyUpAndDown("gdrive:///", folder.getRoot());
    }

    @Test
    public void createRenameAndDelete() {
        chooseAndOpen().createRenameAndDelete(folder.getRoot(), "Made");
    }

    @Test
    public void logOutReturnsToTheCommonList() {
        FolderScreen screen = chooseAndOpen();
        // The item gets id 0 and only a title, so the test depends on the fragment recognising
        // logout by its title.
        org.robolectric.fakes.RoboMenuItem logout = new org.robolectric.fakes.RoboMenuItem(0);
        logout.setTitle(screen.activity.getString(R.string.menu_logout_gdrive));
        screen.fragment().onOptionsItemSelected(logout);
        TestHost.waitFor(() -> screen.current() instanceof TCommonFragment);
        // Logging out must clear both the account name and the ready flag, not just one of them.
        assertNull(GDriveManager.getInstance().getCurrentAccountName());
        assertFalse(GDriveManager.getInstance().accountReady());
    }

    @Test
    public void aRefusingServerAndMissingPlayServicesKeepTheCommonList() throws Exception {
        chooseAndOpen();
        mServer.refuse(true);
        FolderScreen refused = FolderScreen.openFromHome("gdrive:///");
        // No state change is expected, so there is nothing to wait for. The main looper is idled
        // 100 times with a 20 ms sleep each time, about two seconds in all, which lets the
        // background check finish before the assertion.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(refused.current() instanceof TCommonFragment);

        // Unlinking makes the next open reach the Play Services check instead of reusing the
        // linked account.
        GDriveManager.getInstance().unlink(RuntimeEnvironment.getApplication());
        GooglePlayServicesUtil.setStatus(GooglePlayServicesUtil.SERVICE_MISSING);
        FolderScreen unavailable = FolderScreen.openFromHome("gdrive:///");
        // With Play Services missing, the open is expected to show an error dialog at once and
        // stay on the common list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(unavailable.current() instanceof TCommonFragment);
    }
}
