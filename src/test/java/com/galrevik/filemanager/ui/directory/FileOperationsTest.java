/*
 * Robolectric tests for operations on a folder's entries: selection and the action mode title,
 * copy and move with paste, delete, rename, details and permissions, share, compress, extract, and
 * cancelled extraction. setUp fills work with two text files and the folder box, and creates an
 * empty target. openWork reaches work from the home screen; later steps move between folders by
 * tapping and pressing back. Background work is awaited by polling the listing, toasts, started
 * intents or the progress dialog fragment, and results are checked on disk through read.
 */
package com.galrevik.filemanager.ui.directory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.common.TFilePermissionSetDialog;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.nativeinterface.FileStatData;
import com.galrevik.filemanager.nativeinterface.NativeUtils;
import com.galrevik.filemanager.ui.customview.TProgressDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    private File mRoot;
    /**
     * Absolute path of the work folder, compared with the screen's current path to tell that the
     * listing has switched.
     */
    private String mWork;
    private FolderScreen mScreen;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        mRoot = TestHost.storage("");
        mWork = mRoot.getPath() + "/work";
        TestHost.write("work/one.txt", "one");
        TestHost.write("work/two.txt", "two");
        TestHost.write("work/box/in.txt", "inside");
        TestHost.storage("target").mkdirs();
    }

    private FolderScreen openWork() {
        mScreen = FolderScreen.openFromHome(mRoot.getPath());
        mScreen.waitForName("work");
        mScreen.tap("work");
        // Waiting for both the path and the box entry makes sure work is loaded, not just that
        // navigation started.
        TestHost.waitFor(() -> mScreen.path().equals(mWork) && mScreen.names().contains("box"));
        return mScreen;
    }

    /**
     * Reads the fragment's action mode by reflection; null means selection mode is off.
     */
    private String actionTitle() {
        android.support.v7.view.ActionMode mode = ReflectionHelpers.getField(mScreen.fragment(), "mMode");
        return mode == null ? null : mode.getTitle().toString();
    }

    @Test
    public void selectByLongPressCheckboxAndSelectAll() {
        FolderScreen screen = openWork();
        // In selection mode, tapping an entry toggles its check instead of opening it. So the
        // first tap on box gives three selected, and the second takes it back to two.
        screen.select("one.txt");
        assertEquals("1 selected", actionTitle());
        screen.select("two.txt".split(",")[0]);
        screen.tap("box");
        assertEquals("3 selected", actionTitle());
        screen.tap("box");
        assertEquals(2, screen.adapter().getSelectedNum());

        // Select all toggles: with some entries checked it checks all three, and with all checked
        // it clears the selection.
        com.galrevik.filemanager.ui.TSelectActionModeCallback callback = ReflectionHelpers.getField(screen.fragment(), "mModeCallback");
        callback.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.menu_select_all));
        assertEquals(3, screen.adapter().getSelectedNum());
        assertEquals("3 selected", actionTitle());
        callback.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.menu_select_all));
        assertEquals(0, screen.adapter().getSelectedNum());
    }

    /**
     * Pastes whatever was copied or moved into the named subfolder of the current listing, once
     * the screen shows that folder.
     */
    private void pasteInto(FolderScreen screen, String folderName) {
        screen.tap(folderName);
        TestHost.waitFor(() -> screen.path().endsWith("/" + folderName));
        screen.click(R.id.btn_plasterFile);
    }

    @Test
    public void copyTwoFilesAndMoveAFolder() throws Exception {
        // notes has no extension and already exists in target, so the pasted copy must take a
        // counter.
        TestHost.write("work/notes", "new notes");
        TestHost.write("target/notes", "old notes");
        FolderScreen screen = openWork();
        screen.select("one.txt", "two.txt", "notes");
        screen.click(R.id.btn_copyFile);
        // The copy chosen in work still applies after navigating back to the root and into target.
        screen.activity.onBackPressed();
        TestHost.waitFor(() -> screen.path().equals(mRoot.getPath()));
        pasteInto(screen, "target");
        TestHost.waitFor(() -> screen.names().contains("one.txt") && screen.names().contains("two.txt"));
        // Copy leaves the sources in place.
        assertTrue(new File(mWork, "one.txt").exists());
        assertEquals("two", read(new File(mRoot, "target/two.txt")));
        // a name without an extension that is taken gets a counter, and nothing else
        TestHost.waitFor(() -> screen.names().contains("notes(1)"));
        // The counted name holds the pasted contents, not those of the existing target/notes.
        assertEquals("new notes", read(new File(mRoot, "target/notes(1)")));

        screen.activity.onBackPressed();
        TestHost.waitFor(() -> screen.path().equals(mRoot.getPath()));
        screen.tap("work");
        TestHost.waitFor(() -> screen.path().equals(mWork) && screen.names().contains("box"));
        screen.select("box");
        // Move follows the same paste flow, but afterwards the source folder and its contents are
        // gone from work.
        screen.click(R.id.btn_moveto);
        screen.activity.onBackPressed();
        TestHost.waitFor(() -> screen.path().equals(mRoot.getPath()));
        pasteInto(screen, "target");
        TestHost.waitFor(() -> screen.names().contains("box"));
        assertEquals("inside", read(new File(mRoot, "target/box/in.txt")));
        assertFalse(new File(mWork, "box").exists());
    }

    @Test
    public void pastingAFolderIntoItselfIsRefused() {
        FolderScreen screen = openWork();
        screen.select("box");
        screen.click(R.id.btn_copyFile);
        // Tapping box enters the copied folder itself, so the paste there is refused with a toast
        // and no nested box is made.
        pasteInto(screen, "box");
        assertEquals(screen.activity.getString(R.string.paste_into_itself), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(mWork, "box/box").exists());
    }

    @Test
    public void deleteAFileAndANonEmptyFolder() {
        FolderScreen screen = openWork();
        screen.select("one.txt", "box");
        screen.click(R.id.btn_deleteFile);
        // The non-empty box goes together with its in.txt. The wait for a single remaining name
        // keeps polling until both removals show.
        TestHost.waitFor(() -> screen.names().size() == 1);
        assertEquals(List.of("two.txt"), screen.names());
        assertFalse(new File(mWork, "one.txt").exists());
        assertFalse(new File(mWork, "box").exists());
    }

    @Test
    public void renameAndTheRefusalOfATakenName() {
        FolderScreen screen = openWork();
        screen.select("one.txt");
        // A taken name is refused with the file_exists toast formatted with that name, and one.txt
        // keeps its contents.
        screen.more(R.id.menu_rename);
        FolderScreen.confirmInput("two.txt");
        assertEquals(screen.activity.getString(R.string.file_exists, "two.txt"), ShadowToast.getTextOfLatestToast());
        assertEquals("one", read(new File(mWork, "one.txt")));

        // one.txt stays selected after the refusal, so the second rename applies to it without
        // selecting again.
        screen.more(R.id.menu_rename);
        FolderScreen.confirmInput("uno.txt");
        TestHost.waitFor(() -> screen.names().contains("uno.txt"));
        assertEquals("one", read(new File(mWork, "uno.txt")));
        assertFalse(new File(mWork, "one.txt").exists());
    }

    @Test
    public void detailsShowSizeAndDateAndTheModeChangesThroughThePermissionDialog() throws Exception {
        FolderScreen screen = openWork();
        screen.select("two.txt");
        screen.click(R.id.btn_detail);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("two.txt", shadowOf(details).getTitle().toString());
        TextView size = (TextView) details.findViewById(R.id.detail_size);
        // two.txt holds the three bytes "two", so the size text must mention 3; the date only has
        // to be non-empty.
        assertTrue(size.getText().toString(), size.getText().toString().contains("3"));
        assertTrue(((TextView) details.findViewById(R.id.detail_date)).getText().length() > 0);

        String path = mWork + "/two.txt";
        // The permission dialog is shown directly for the file's path rather than through a menu.
        TFilePermissionSetDialog dialog = new TFilePermissionSetDialog();
        dialog.setPath(path);
        dialog.show(screen.activity.getSupportFragmentManager(), "permission");
        ShadowLooper.idleMainLooper();
        android.app.Dialog shown = dialog.getDialog();
        // The checkboxes are filled in after the dialog shows, so this waits until other read is
        // checked before toggling anything.
        TestHost.waitFor(() -> ((android.widget.CheckBox) shown.findViewById(R.id.other).findViewById(R.id.read)).isChecked());
        ((android.widget.CheckBox) shown.findViewById(R.id.other).findViewById(R.id.read)).performClick();
        ((android.widget.CheckBox) shown.findViewById(R.id.owner).findViewById(R.id.execute)).performClick();
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each click toggles a box, so the two clicks clear other read and set owner execute.
        // After confirming, the mode is read back through NativeUtils.fileStat and masked with
        // 0777 to keep only the permission bits. The expected result is owner rwx, group r--,
        // other none.
        TestHost.waitFor(() -> {
            FileStatData stat = NativeUtils.fileStat(path);
            return "rwx r-- ---".equals(FileStatData.getPermissionDesc(stat.mMode & 0777));
        });
    }

    /**
     * A share may arrive wrapped in a chooser, whose target sits in EXTRA_INTENT; otherwise the
     * started intent itself is returned. Peeking first lets the wait poll without consuming the
     * intent.
     */
    private static Intent sent(FolderScreen screen) {
        TestHost.waitFor(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? inner : started;
    }

    @Test
    public void shareOneFileSeveralAndAZippedFolder() {
        FolderScreen screen = openWork();
        screen.select("one.txt");
        screen.more(R.id.menu_share);
        Intent one = sent(screen);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        // One file is sent as ACTION_SEND, with its file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(mWork, "one.txt")), one.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.tap("two.txt");
        // With two files selected, share asks how to send them. The negative button sends the
        // files themselves as ACTION_SEND_MULTIPLE with two streams.
        screen.more(R.id.menu_share);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent several = sent(screen);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        screen.tap("box");
        screen.tap("one.txt");
        screen.tap("two.txt");
        screen.more(R.id.menu_share);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button instead sends a single zip, which must have a .zip path and a
        // nonzero length on disk.
        Intent zipped = sent(screen);
        Uri zip = zipped.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(zip.getPath(), zip.getPath().endsWith(".zip") && new File(zip.getPath()).length() > 0);
    }

    @Test
    public void compressKeepsFoldersAndExtractZipRarAnd7z() throws Exception {
        copyResource("archives/sample.rar", "work/sample.rar");
        copyResource("archives/sample.7z", "work/sample.7z");
        FolderScreen screen = openWork();
        TestHost.waitFor(() -> screen.names().contains("sample.7z"));
        screen.select("box", "one.txt");
        // The archive is named after the current folder, work.zip, and keeps folder paths inside,
        // such as box/in.txt.
        screen.more(R.id.menu_compress);
        TestHost.waitFor(() -> screen.names().contains("work.zip"));
        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(new File(mWork, "work.zip"))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                entries.add(e.nextElement().getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("box/in.txt") && entries.contains("one.txt"));

        // Each row pairs an archive with the folder it must extract into. The 7z goes to sample(1)
        // because sample.rar has already made sample.
        String[][] archives = {{"work.zip", "work"}, {"sample.rar", "sample"}, {"sample.7z", "sample(1)"}};
        for (String[] archive : archives) {
            String folder = archive[1];
            screen.select(archive[0]);
            screen.more(R.id.menu_extract);
            TestHost.waitFor(() -> screen.names().contains(folder));
            assertEquals(screen.activity.getString(R.string.toast_extract_suc), ShadowToast.getTextOfLatestToast());
        }
        // The checked contents come from the zip made above and from the two sample resources.
        assertEquals("inside", read(new File(mWork, "work/box/in.txt")));
        assertEquals("beta\n", read(new File(mWork, "sample/dir/b.txt")));
        assertEquals("gamma\n", read(new File(mWork, "sample(1)/dir/c.txt")));
    }

    @Test
    public void cancelAnExtractionAndADamagedArchive() throws Exception {
        // broken.zip is plain text, so extracting it must fail without leaving a broken folder.
        TestHost.write("work/broken.zip", "this is not a zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(TestHost.storage("work/big.zip")))) {
            // many entries, so the extraction lasts long enough to be cancelled
            for (int i = 0; i < 20000; i++) {
                zip.putNextEntry(new ZipEntry("f" + i + ".txt"));
                zip.write(1);
            }
        }
        FolderScreen screen = openWork();
        TestHost.waitFor(() -> screen.names().contains("broken.zip"));
        screen.select("broken.zip");
        screen.more(R.id.menu_extract);
        TestHost.waitFor(() -> screen.activity.getString(R.string.archiver_bad_archived_file).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(mWork, "broken").exists());

        screen.select("big.zip");
        screen.more(R.id.menu_extract);
        // The cancel button belongs to the progress dialog, so the wait polls for its fragment
        // first.
        TestHost.waitFor(() -> progressDialog(screen) != null);
        TProgressDialogFragment progress = progressDialog(screen);
        ((AlertDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.waitFor(() -> screen.activity.getString(R.string.toast_extract_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // After the cancel toast, the progress fragment must also be removed.
        TestHost.waitFor(() -> progressDialog(screen) == null);
    }

    /**
     * Runs the main looper first so pending fragment transactions apply, then returns the first
     * added progress dialog fragment, or null if there is none.
     */
    private static TProgressDialogFragment progressDialog(FolderScreen screen) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : screen.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TProgressDialogFragment && fragment.isAdded()) {
                return (TProgressDialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Reads the resource from the classpath root and overwrites any existing file at target.
     */
    private static void copyResource(String resource, String target) throws Exception {
        try (InputStream in = FileOperationsTest.class.getResourceAsStream("/" + resource)) {
            Files.copy(in, TestHost.storage(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Turns an IOException into an AssertionError so callers, lambdas included, need no checked
     * exception handling. Bytes are decoded with the platform default charset.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
