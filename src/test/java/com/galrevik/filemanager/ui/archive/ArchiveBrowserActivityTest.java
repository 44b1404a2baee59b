/*
 * Robolectric tests for the archive browser. setUp writes a five-entry zip into a storage folder.
 * Each test reaches the browser as a user would: it taps through the folder screen and then
 * launches whatever activity the resulting view intent resolves to. The tests read list rows as
 * strings, click rows to enter folders, press back, and extract either the checked rows or the
 * whole archive. They then check toasts and the files written beside the archive. A RAR resource
 * and a text file posing as a zip cover the other format and the failure path.
 */
package com.galrevik.filemanager.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.directory.FolderScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ArchiveBrowserActivityTest {
    /**
     * Folder holding the archives; extraction writes its output folders beside them, so listing it
     * shows what was extracted.
     */
    private File mBox;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        mBox = TestHost.storage("box");
        mBox.mkdirs();
        // Each entry's content is "content of " plus its name, so sizes follow from the name:
        // "a.txt" gives 11 + 5 = 16 bytes and "sub/inner.txt" gives 11 + 13 = 24, matching the row
        // assertions. No directory entries are written; "sub/" and "sub/deeper/" exist only as
        // path prefixes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mBox, "pack.zip")))) {
            for (String name : new String[] {"z.txt", "sub/inner.txt", "a.txt", "sub/deeper/x.txt", "m.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("content of " + name).getBytes());
            }
        }
    }

    /** Opens the archive from the folder screen, as the system routes its view intent. */
    private ArchiveBrowserActivity openFromFolderScreen(String name) {
        FolderScreen screen = FolderScreen.openFromHome(TestHost.storage("").getPath());
        screen.waitForName("box");
        screen.tap("box");
        screen.waitForName(name);
        screen.tap(name);
        // Robolectric records started activities instead of launching them. So the intent is taken
        // from the folder screen, checked through the package manager to resolve to the archive
        // browser, made explicit, and then built by hand.
        Intent view = TestHost.nextStarted(screen.activity);
        ResolveInfo target = screen.activity.getPackageManager().resolveActivity(view, 0);
        assertEquals(ArchiveBrowserActivity.class.getName(), target.activityInfo.name);
        view.setClassName(screen.activity, target.activityInfo.name);
        return Robolectric.buildActivity(ArchiveBrowserActivity.class, view).setup().get();
    }

    /**
     * Collects each adapter item's toString, which here is the row text: a folder name with a
     * trailing slash, or a file name, two spaces and its size.
     */
    private static List<String> rows(ArchiveBrowserActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.archive_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void aZipShowsItsRootEntersAFolderAndGoesBack() {
        ArchiveBrowserActivity activity = openFromFolderScreen("pack.zip");
        // Folders come first, then files by name, though the entries were written as z, sub, a, m.
        // "sub/deeper/x.txt" stays inside "sub/" instead of showing at the root.
        assertEquals(Arrays.asList("sub/", "a.txt  16 B", "m.txt  16 B", "z.txt  16 B"), rows(activity));
        ListView list = (ListView) activity.findViewById(R.id.archive_list);
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("deeper/", "inner.txt  24 B"), rows(activity));
        // Back from a subfolder returns to the parent listing and keeps the activity open.
        activity.onBackPressed();
        assertEquals("sub/", rows(activity).get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void extractChosenEntriesThenTheWholeArchive() {
        ArchiveBrowserActivity activity = openFromFolderScreen("pack.zip");
        ListView list = (ListView) activity.findViewById(R.id.archive_list);
        // Positions 1 and 3 of the root listing are a.txt and z.txt; position 0 is the folder row.
        list.setItemChecked(1, true);
        list.setItemChecked(3, true);
        activity.findViewById(R.id.archive_extract_checked).performClick();
        TestHost.waitFor(() -> activity.getString(R.string.toast_extract_suc).equals(ShadowToast.getTextOfLatestToast()));
        // The chosen entries go into a new folder beside the archive, named after it without its
        // extension.
        assertEquals(Arrays.asList("pack", "pack.zip"), sorted(mBox.list()));
        assertEquals(Arrays.asList("a.txt", "z.txt"), sorted(new File(mBox, "pack").list()));

        // a folder of that name exists now, so the next one is made unique
        ShadowToast.reset();
        activity.findViewById(R.id.archive_extract_all).performClick();
        TestHost.waitFor(() -> activity.getString(R.string.toast_extract_suc).equals(ShadowToast.getTextOfLatestToast()));
        // With "pack" taken, the whole archive goes into "pack(1)" and keeps its nested folders.
        assertTrue(new File(mBox, "pack(1)/sub/deeper/x.txt").exists());
        assertTrue(new File(mBox, "pack(1)/m.txt").exists());
    }

    @Test
    public void aRarIsBrowsedTheSameWay() throws Exception {
        // The RAR comes from a classpath resource, since java.util.zip can only write zips.
        try (InputStream in = getClass().getResourceAsStream("/archives/sample.rar")) {
            Files.copy(in, new File(mBox, "sample.rar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ArchiveBrowserActivity activity = openFromFolderScreen("sample.rar");
        assertEquals(Arrays.asList("dir/", "a.txt  6 B"), rows(activity));
        ((ListView) activity.findViewById(R.id.archive_list)).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("b.txt  5 B"), rows(activity));
        activity.onBackPressed();
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void aDamagedZipIsReported() throws Exception {
        TestHost.write("box/broken.zip", "not a zip at all");
        ArchiveBrowserActivity activity = openFromFolderScreen("broken.zip");
        // An unreadable archive shows the bad archive toast and finishes the browser instead of
        // showing an empty list.
        assertEquals(activity.getString(R.string.archiver_bad_archived_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        // A null comparator sorts by natural order, so the comparison does not depend on the order
        // File.list returns.
        list.sort(null);
        return list;
    }
}
