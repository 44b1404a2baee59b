package com.galrevik.filemanager.netstorage;


import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.smb.SmbAuthData;
import com.galrevik.filemanager.netstorage.smb.SmbManager;
import com.galrevik.filemanager.ui.directory.FolderScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Against the loopback samba of .ci/smb-start (share "share", user smbuser, password "secret"). */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    /**
     * This must be the directory the loopback server exports; otherwise the on-disk checks would
     * not see the server's changes.
     */
    private static final File SHARE = new File("/tmp/smb-test/share");
    private static final String ROOT = "smb://127.0.0.1/share/";

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // deleteTree removes only what is below SHARE, so the exported directory itself survives
        // between tests.
        deleteTree(SHARE);
        new File(SHARE, "Docs").mkdirs();
        Files.write(new File(SHARE, "Docs/a.txt").toPath(), "in docs".getBytes());
        Files.write(new File(SHARE, "notes.txt").toPath(), "remote notes".getBytes());
        SmbManager manager = SmbManager.getInstance(RuntimeEnvironment.getApplication());
        // Deleting every saved login by its name makes open add the host afresh instead of reusing
        // a stored password.
        for (SmbAuthData data : manager.getAuthList(RuntimeEnvironment.getApplication())) {
            manager.removeAuthData(RuntimeEnvironment.getApplication(), data.mName);
        }
    }

    /**
     * Deletes everything below file but leaves file itself. listFiles returns null for a plain
     * file or a missing directory, and that null ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
            children[i].delete();
        }
    }

    private static FolderScreen open(String password) {
        FolderScreen screen = FtpTest.addHost("smb://", "127.0.0.1/share/", "smbuser", password, false);
        FtpTest.openHost(screen, ROOT);
        return screen;
    }

    @Test
    public void addAHostBrowseItAndGoBackUp() {
        FolderScreen screen = open("secret");
        // Folders are listed with a trailing slash, so "Docs/" is both the name waited for and the
        // name tapped.
        screen.waitForFolder(ROOT, "Docs/", "notes.txt");
        screen.tap("Docs/");
        screen.waitForFolder(ROOT + "Docs/", "a.txt");
        screen.activity.onBackPressed();
        screen.waitForFolder(ROOT, "Docs/", "notes.txt");
    }

    @Test
    public void copyUpAndDownThenCreateRenameAndDelete() throws Exception {
        String local = TestHost.storage("").getPath();
        TestHost.write("up.txt", "going up");
        FolderScreen screen = open("secret");
        screen.waitForFolder(ROOT, "Docs/", "notes.txt");
        screen.select("notes.txt");
        screen.click(R.id.btn_copyFile);
        screen.goTo(local);
        screen.click(R.id.btn_plasterFile);
        // The copy runs in the background and the file can exist before all its bytes are written.
        // Waiting for the full length, 12 bytes, proves the copy finished.
        TestHost.waitFor(() -> new File(local, "notes.txt").length() == "remote notes".length());
        screen.waitForName("notes.txt");

        // jcifs reports a share's root read-only: the work happens in a folder of the share
        screen.select("up.txt");
        screen.click(R.id.btn_copyFile);
        screen.goTo(ROOT);
        screen.tap("Docs/");
        screen.waitForFolder(ROOT + "Docs/", "a.txt");
        screen.click(R.id.btn_plasterFile);
        screen.waitForName("up.txt");
        // The upload is confirmed on the share's disk, not only in the listing.
        TestHost.waitFor(() -> new File(SHARE, "Docs/up.txt").length() == "going up".length());

        screen.click(R.id.btn_createFolder);
        FolderScreen.confirmInput("Made");
        screen.waitForName("Made/");
        assertTrue(new File(SHARE, "Docs/Made").isDirectory());
        screen.select("up.txt");
        screen.more(R.id.menu_rename);
        FolderScreen.confirmInput("renamed.txt");
        screen.waitForName("renamed.txt");
        screen.select("renamed.txt", "Made/");
        screen.click(R.id.btn_deleteFile);
        // Both deletions are checked on disk because the list alone would not show that the server
        // removed them.
        TestHost.waitFor(() -> !new File(SHARE, "Docs/renamed.txt").exists() && !new File(SHARE, "Docs/Made").exists());
    }

    @Test
    public void aWrongPasswordAsksForTheLoginAgain() {
        FolderScreen screen = open("wrong");
        // After the failed login the password is entered again. The last assertion shows the
        // corrected password replaced the stored one for 127.0.0.1.
        FtpTest.loginAgain(screen, "secret");
        FtpTest.openHost(screen, ROOT);
        screen.waitForFolder(ROOT, "Docs/", "notes.txt");
        assertEquals("secret", SmbManager.getInstance(screen.activity).getAuthData("127.0.0.1").mPassword);
    }
}
