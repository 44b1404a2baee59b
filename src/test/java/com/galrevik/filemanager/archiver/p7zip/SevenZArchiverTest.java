/*
 * Tests SevenZArchiver on a small 7z resource that holds a.txt and a folder dir with b.txt and
 * c.txt. Each test copies the resource into a fresh temporary folder, then lists it and extracts
 * it into another folder. One test cancels from the unarchive listener partway through, and
 * another opens a file that does not exist.
 */
package com.galrevik.filemanager.archiver.p7zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrevik.filemanager.archiver.BaseArchiver;
import com.galrevik.filemanager.archiver.ExtractException;
import com.galrevik.filemanager.archiver.UserCanceledException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SevenZArchiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies the bundled archive into this test's temporary folder, so each test works on its own
     * file.
     */
    private File sample() throws IOException {
        File file = new File(tmp.getRoot(), "sample.7z");
        try (InputStream in = getClass().getResourceAsStream("/archives/sample.7z")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Folders get a trailing slash and the names are sorted, so the listing order does not affect
     * the comparisons.
     */
    private static List<String> names(List<BaseArchiver.ArchivedFile> files) {
        List<String> names = new ArrayList<String>();
        for (BaseArchiver.ArchivedFile file : files) {
            names.add(file.mName + (file.mIsDirectory ? "/" : ""));
        }
        names.sort(null);
        return names;
    }

    @Test
    public void listsAndExtractsA7zArchive() throws Exception {
        SevenZArchiver archiver = new SevenZArchiver(sample());
        // listFiles takes a folder inside the archive: "" gives the top level, and "dir" gives
        // that folder's two files.
        assertEquals(List.of("a.txt", "dir/"), names(archiver.listFiles("")));
        assertEquals(List.of("b.txt", "c.txt"), names(archiver.listFiles("dir")));

        File out = tmp.newFolder("out");
        // Passing the top-level entries also extracts the folder's contents, as dir/c.txt shows.
        archiver.unarchive(archiver.listFiles(""), out.getPath());
        assertEquals("alpha\n", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
        assertEquals("gamma\n", new String(Files.readAllBytes(new File(out, "dir/c.txt").toPath())));
    }

    @Test
    public void cancellingDuringExtractionReportsACancel() throws Exception {
        final SevenZArchiver archiver = new SevenZArchiver(sample());
        archiver.setUnarchiveListener(new BaseArchiver.UnarchiveListener() {
            @Override
            public void totalSize(long lSize) {
            }

            @Override
            public void filesSizeComplete(String strFilePath, long lSize) {
                archiver.cancelUnarchive();
            }

            @Override
            public void preparing(String strInfo) {
            }

            @Override
            public void unarchiveCompleted() {
            }
        });
        File out = tmp.newFolder("out");
        try {
            archiver.unarchive(archiver.listFiles(""), out.getPath());
            // Reaching this line means unarchive returned normally despite the cancel.
            fail("extraction was not cancelled");
        } catch (UserCanceledException expected) {
            // a cancel, not an ExtractException
        } catch (ExtractException e) {
            fail("a cancel was reported as a failure");
        }
        // The cancel leaves c.txt in dir unwritten.
        assertFalse(new File(out, "dir/c.txt").exists());
    }

    @Test
    public void aMissingArchiveDoesNotLoad() {
        try {
            new SevenZArchiver(new File(tmp.getRoot(), "missing.7z"));
            fail("a missing archive loaded");
        } catch (IOException expected) {
            // The constructor fails at once with an IOException whose message names the failed
            // 7zip load.
            assertTrue(expected.getMessage().contains("Load 7zip file failed"));
        }
    }
}
