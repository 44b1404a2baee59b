/*
 * Exercises root mode end to end through the screens and the root helper server. setUp makes a
 * folder under /tmp that holds notes.txt and then clears the folder's mode to 000. rootOn turns
 * the setting on, starts the server and waits until the server holds its lock file and its socket
 * path exists. The tests open that folder from the device root and copy, create, rename, delete,
 * edit, and change mode and owner there, then check the results on disk. tearDown turns root on
 * again to delete the folder, then stops the server and waits until it has gone, so the next test
 * starts without one.
 */
package com.galrevik.filemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.ui.directory.FavoriteFileInfo;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TUserGroupSetDialog;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.nativeinterface.NativeUtils;
import com.galrevik.filemanager.notepad.NotepadActivity;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.directory.DirectFragmentActivity;
import com.galrevik.filemanager.ui.directory.FolderScreen;
import com.galrevik.filemanager.ui.settings.SettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Root mode against the root helper server, run by .ci/app-user/bin/java as the app's own user: a folder
 * of mode 000 can be read but not written by the app, so it takes root (the machine's su).
 */
@RunWith(RobolectricTestRunner.class)
public class RootModeTest {
    /**
     * The application context, used for the settings and for every root client and root file.
     */
    private Context mContext;
    /**
     * The per-test folder under /tmp, whose mode is 000 once setUp ends.
     */
    private File mDir;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        mContext = RuntimeEnvironment.getApplication();
        // Made under /tmp so that openFolder can reach it from "/" by tapping tmp and then the
        // folder's name.
        mDir = Files.createTempDirectory(Paths.get("/tmp"), "fm-root-").toFile();
        Files.write(new File(mDir, "notes.txt").toPath(), "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        // The file is written before the mode is cleared; an empty permission set leaves the
        // folder at 000.
        Files.setPosixFilePermissions(mDir.toPath(), EnumSet.noneOf(java.nio.file.attribute.PosixFilePermission.class));
    }

    @After
    public void tearDown() {
        // Deleting the mode-000 folder needs the server, so root is switched on even when the test
        // turned it off.
        rootOn();
        new TRootFile(mContext, mDir.getPath()).delete();
        TRootServerStartup.killRootServer(mContext);
        // Waits for the server to stop, so the next test's setUp starts with no server running.
        TestHost.waitFor(() -> !serverRuns());
    }

    private boolean serverRuns() {
        // The server counts as running while checkFileLock reports the lock on .root_1.tmp in the
        // app's files folder.
        return NativeUtils.checkFileLock(mContext.getFilesDir() + "/.root_1.tmp");
    }

    private void rootOn() {
        SpConfig.setRootOpen(mContext, true);
        // Both the lock and the socket path for the configured port must exist before a client can
        // connect.
        TRootServerStartup.start(mContext);
        TestHost.waitFor(() -> serverRuns() && new File(TRootServerStartup.getRootServerDomainPath(mContext,
                SpConfig.getRootPort(mContext))).exists());
    }

    /** Root on, then the folder from the device root, tapped down to. */
    private FolderScreen openFolder() {
        // Walks down from "/" as a user would, then waits until the screen shows the folder's path
        // and its listing, which can be read only through root.
        rootOn();
        FolderScreen screen = FolderScreen.openFromHome("/");
        screen.tap("tmp");
        screen.tap(mDir.getName());
        TestHost.waitFor(() -> screen.path().equals(mDir.getPath()) && screen.names().contains("notes.txt"));
        return screen;
    }

    private String content(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mDir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theSettingsSwitchStartsAndStopsTheServer() throws Exception {
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_TOOLBOX);
        SettingActivity settings = TestHost.follow(home, SettingActivity.class);
        android.view.View box = settings.findViewById(R.id.open_root).findViewById(R.id.checkbox);
        box.performClick();
        assertTrue(SpConfig.isRootOpened(mContext));
        TestHost.waitFor(() -> serverRuns() && new RootClient(mContext, SpConfig.getRootPort(mContext))
                .request("{\"1\":1,\"2\":{\"31\":\"/\",\"41\":\"self\"}}"));

        box.performClick();
        assertFalse(SpConfig.isRootOpened(mContext));
        TestHost.waitFor(() -> !serverRuns());
    }

    @Test
    public void theCommonListHasSystemFoldersAndAFolderTheAppCannotWriteListsThroughRoot() {
        rootOn();
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_DIRECTORY);
        DirectFragmentActivity activity = TestHost.follow(home, DirectFragmentActivity.class);
        ListView list = (ListView) ((android.support.v4.app.Fragment) ReflectionHelpers.getField(activity, "mCurrentFragment")).getView();
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> places = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            places.add(((FavoriteFileInfo) list.getAdapter().getItem(i)).path);
        }
        assertTrue(places.toString(), places.containsAll(List.of("/system/etc", "/system/app", "/data/data")));

        FolderScreen screen = openFolder();
        assertEquals(List.of("notes.txt"), screen.names());
        assertTrue(TFileFactory.newFile(mContext, mDir.getPath()) instanceof TRootFile);
    }

    @Test
    public void copyInAndOutThenCreateRenameAndDeleteThere() throws Exception {
        TestHost.write("local.txt", "from the storage");
        FolderScreen screen = openFolder();
        screen.select("notes.txt");
        screen.click(R.id.btn_copyFile);
        // goTo switches the same screen to the storage root, where the paste lands.
        screen.goTo(TestHost.storage("").getPath());
        screen.click(R.id.btn_plasterFile);
        TestHost.waitFor(() -> screen.names().contains("notes.txt"));
        assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(TestHost.storage("notes.txt").toPath()), StandardCharsets.UTF_8));

        screen.select("local.txt");
        screen.click(R.id.btn_copyFile);
        screen.goTo(mDir.getPath());
        screen.click(R.id.btn_plasterFile);
        TestHost.waitFor(() -> screen.names().contains("local.txt"));
        assertEquals("from the storage", content("local.txt"));

        screen.click(R.id.btn_createFolder);
        FolderScreen.confirmInput("made");
        TestHost.waitFor(() -> screen.names().contains("made"));
        assertTrue(new File(mDir, "made").isDirectory());

        screen.select("local.txt");
        screen.more(R.id.menu_rename);
        FolderScreen.confirmInput("moved.txt");
        TestHost.waitFor(() -> screen.names().contains("moved.txt"));
        assertEquals("from the storage", content("moved.txt"));

        screen.select("moved.txt", "made");
        screen.click(R.id.btn_deleteFile);
        // the rows' removal animation runs on the looper's clock
        TestHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return screen.names().equals(List.of("notes.txt"));
        });
        assertFalse(new File(mDir, "made").exists());
    }

    @Test
    public void theTextViewerReadsAndSavesAFileThere() throws Exception {
        FolderScreen screen = openFolder();
        screen.tap("notes.txt");
        NotepadActivity notepad = TestHost.follow(screen.activity, NotepadActivity.class);
        ShadowLooper.idleMainLooper();
        EditText text = (EditText) notepad.findViewById(R.id.notepad_text);
        assertEquals("first line\nsecond line\n", text.getText().toString());

        text.setText("first line\nedited as root\n");
        notepad.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.notepad_save));
        assertEquals("first line\nedited as root\n", content("notes.txt"));
    }

    @Test
    public void theDetailsDialogChangesModeAndOwnerThroughRoot() throws Exception {
        FolderScreen screen = openFolder();
        screen.select("notes.txt");
        screen.click(R.id.btn_detail);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // The owner row shows the user that runs the tests once the details have loaded.
        TestHost.waitFor(() -> ((android.widget.TextView) details.findViewById(R.id.owner).findViewById(R.id.content))
                .getText().toString().equals(System.getProperty("user.name")));

        details.findViewById(R.id.permission).findViewById(R.id.bt_change).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog modes = ((DialogFragment) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_permission_set")).getDialog();
        CheckBox otherWrite = (CheckBox) modes.findViewById(R.id.other).findViewById(R.id.write);
        // The owner-read box is checked once the dialog has loaded the file's current mode.
        // Ticking other-write and confirming must set bit 02 of the mode, the write bit for
        // others.
        TestHost.waitFor(() -> ((CheckBox) modes.findViewById(R.id.owner).findViewById(R.id.read)).isChecked());
        otherWrite.performClick();
        ((AlertDialog) modes).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> (NativeUtils.fileStat(mDir + "/notes.txt").mMode & 02) != 0);

        details.findViewById(R.id.owner).findViewById(R.id.bt_change).performClick();
        // The owner change reuses the dialog_permission_set tag, so the wait checks that the
        // fragment under that tag is now a TUserGroupSetDialog with its dialog built.
        TestHost.waitFor(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("dialog_permission_set") instanceof TUserGroupSetDialog
                && ((DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("dialog_permission_set")).getDialog() != null);
        AlertDialog owners = (AlertDialog) ((DialogFragment) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_permission_set")).getDialog();
        ListView users = owners.getListView();
        // nobody becomes the row labelled "nobody"; picking that row must leave the file with uid
        // 65534, the uid the test expects for that user.
        int nobody = -1;
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if ("nobody".equals(users.getAdapter().getItem(i).toString())) {
                nobody = i;
            }
        }
        shadowOf(users).performItemClick(nobody);
        TestHost.waitFor(() -> NativeUtils.fileStat(mDir + "/notes.txt").mUserId == 65534);
    }

    @Test
    public void aPathThatDoesNotExistGetsTheServersErrorCode() throws Exception {
        rootOn();
        String missing = mDir + "/missing";
        assertFalse(new TRootFile(mContext, missing).delete());
        assertNull(new TRootFile(mContext, missing).listFiles());
        RootClient client = new RootClient(mContext, SpConfig.getRootPort(mContext));
        assertTrue(client.request(RootClient.genRequestJson(1L, new JSONObject().put("31", missing).put("41", "sub"))));
        JSONObject reply = new JSONObject(client.getResponse()).getJSONObject("2");
        assertEquals(0, reply.getInt("21"));
        assertEquals(2, reply.getInt("23")); // ENOENT
    }
}
