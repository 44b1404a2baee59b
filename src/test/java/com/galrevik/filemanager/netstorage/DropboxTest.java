/*
 * Drives the app's Dropbox screens end to end against a local folder. The DropboxAPI root property
 * points the client at a temporary folder, so every remote file the UI shows or changes can be
 * checked on disk. setUp seeds Photos/beach.txt and notes.txt and unlinks any session left over in
 * the shared DropboxManager, and tearDown clears the property. linkAndOpen is the entry every test
 * builds on: it opens the Dropbox row, simulates coming back from sign-in by pausing and resuming
 * the activity, then taps the row again to reach the root listing.
 */
package com.galrevik.filemanager.netstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dropbox.client2.DropboxAPI;
import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.ui.directory.FavoriteFileInfo;
import com.galrevik.filemanager.ui.directory.FolderScreen;
import com.galrevik.filemanager.ui.directory.TCommonFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    private FolderScreen mScreen;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // Set before any screen opens, so the client created during the test reads from this
        // folder.
        System.setProperty(DropboxAPI.ROOT_PROPERTY, server.getRoot().getPath());
        Files.write(server.newFolder("Photos").toPath().resolve("beach.txt"), "sand".getBytes());
        Files.write(new File(server.getRoot(), "notes.txt").toPath(), "remote notes".getBytes());
        // getInstance returns the same manager in every test, so a session from an earlier test
        // would skip the sign-in step.
        DropboxManager.getInstance().unlink(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the process do not see this test's root.
        System.clearProperty(DropboxAPI.ROOT_PROPERTY);
    }

    /** The common list's Dropbox entry: the first tap signs in, the next opens the root. */
    private FolderScreen linkAndOpen() {
        // The first tap starts sign-in, so the common list must still be showing.
        mScreen = FolderScreen.openFromHome("dropbox:///");
        assertTrue("signing in leaves the list", mScreen.current() instanceof TCommonFragment);
        // back from the sign-in: the list is read again and the session kept
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause then resume stands in for returning from the sign-in screen; the resume reloads
        // the list.
        instrumentation.callActivityOnPause(mScreen.activity);
        instrumentation.callActivityOnResume(mScreen.activity);
        ListView list = (ListView) mScreen.current().getView();
        // Waits until rows exist, a session is stored, and the Dropbox row's label has changed to
        // the signed-in "Dropbox (" form.
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0
                && DropboxManager.getInstance().checkSession(mScreen.activity, false) != null
                && ((FavoriteFileInfo) dropboxRow(list)).name.startsWith("Dropbox ("));
        // The loop keeps the last row whose path matches. position stays -1 if none does.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) list.getAdapter().getItem(i)).path.equals("dropbox:///")) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        // Runs the work that the click posted to the main looper.
        ShadowLooper.idleMainLooper();
        mScreen.waitForFolder("dropbox:///", "Photos", "notes.txt");
        return mScreen;
    }

    /**
     * Returns the first row with the Dropbox path, or null if the list has none.
     */
    private static Object dropboxRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) list.getAdapter().getItem(i)).path.equals("dropbox:///")) {
                return list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    @Test
    public void linkBrowseAndGoBack() {
        FolderScreen screen = linkAndOpen();
        screen.tap("Photos");
        screen.waitForFolder("dropbox:///Photos", "beach.txt");
        // Back returns to the root, which must list the same two entries.
        screen.activity.onBackPressed();
        screen.waitForFolder("dropbox:///", "Photos", "notes.txt");
    }

    @Test
    public void openAFileAndCopyUpAndDown() throws Exception {
        // Passing the server root lets the shared helper check the copies on disk.
        linkAndOpen().openAndCopyUpAndDown("dropbox:///", server.getRoot());
    }

    @Test
    public void createRenameMoveDeleteAndSearch() throws Exception {
        FolderScreen screen = linkAndOpen();
        screen.click(R.id.btn_createFolder);
        FolderScreen.confirmInput("Made");
        screen.waitForName("Made");
        // The created folder must exist in the server folder, not just in the list.
        assertTrue(new File(server.getRoot(), "Made").isDirectory());

        screen.select("notes.txt");
        screen.more(R.id.menu_rename);
        FolderScreen.confirmInput("renamed.txt");
        screen.waitForName("renamed.txt");
        assertTrue(new File(server.getRoot(), "renamed.txt").exists());

        // Move is select, move button, navigate into the target, then paste.
        screen.select("renamed.txt");
        screen.click(R.id.btn_moveto);
        screen.tap("Made");
        TestHost.waitFor(() -> screen.path().equals("dropbox:///Made"));
        screen.click(R.id.btn_plasterFile);
        screen.waitForName("renamed.txt");
        assertTrue(new File(server.getRoot(), "Made/renamed.txt").exists());
        // The source is gone, which shows a move rather than a copy.
        assertFalse(new File(server.getRoot(), "renamed.txt").exists());

        screen.select("renamed.txt");
        screen.click(R.id.btn_deleteFile);
        // Deletion finishes asynchronously, so the test waits for the file to leave disk.
        TestHost.waitFor(() -> !new File(server.getRoot(), "Made/renamed.txt").exists());

        screen.activity.onBackPressed();
        TestHost.waitFor(() -> screen.path().equals("dropbox:///"));
        screen.click(R.id.btn_search);
        ((android.widget.EditText) screen.fragment().getView().findViewById(R.id.txt_search)).setText("beach");
        // Each poll idles the looper for up to a second so the search can run. The match is
        // beach.txt inside Photos, so the search descends into subfolders.
        TestHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return screen.names().equals(java.util.Arrays.asList("beach.txt"));
        });
    }

    @Test
    public void shareALinkAndLogOut() {
        FolderScreen screen = linkAndOpen();
        screen.select("notes.txt");
        screen.more(R.id.menu_share);
        Intent share = TestHost.nextStarted(screen.activity);
        // The share may be wrapped in a chooser, in which case the text intent is its
        // EXTRA_INTENT.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT) != null ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).endsWith("notes.txt"));

        // The item has id 0 and only a title, so the fragment must pick the logout action by
        // title.
        org.robolectric.fakes.RoboMenuItem logout = new org.robolectric.fakes.RoboMenuItem(0);
        logout.setTitle(screen.activity.getString(R.string.menu_logout_dropbox));
        screen.fragment().onOptionsItemSelected(logout);
        TestHost.waitFor(() -> screen.current() instanceof TCommonFragment);
        assertNull(DropboxManager.getInstance().checkSession(screen.activity, false));
    }

    @Test
    public void anExpiredSessionReturnsToTheCommonListAndAMissingPathIsNotThere() {
        FolderScreen screen = linkAndOpen();
        // A one-element array lets the lambda hand its result back to the test thread.
        final boolean[] exists = {true};
        // The existence check runs on its own thread, off the main looper, and is joined before
        // asserting.
        Thread check = new Thread(() -> exists[0] = com.galrevik.filemanager.core.TFileFactory.newFile(screen.activity, "dropbox:///missing").exists());
        check.start();
        try {
            check.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertFalse(exists[0]);
        // the server no longer takes the token
        DropboxManager.getInstance().checkSession(screen.activity, false).unlink();
        // With the token rejected, opening Photos fails and the screen returns to the common list,
        // clearing the session.
        screen.tap("Photos");
        TestHost.waitFor(() -> screen.current() instanceof TCommonFragment);
        assertNull(DropboxManager.getInstance().checkSession(screen.activity, false));
    }
}
