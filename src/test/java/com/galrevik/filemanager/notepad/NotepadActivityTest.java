/*
 * Checks the notepad viewer and editor: opening a file from the folder screen, paging through long
 * files, decoding UTF-8, UTF-16 in both byte orders and GBK, saving an edit and reporting a
 * missing file. open builds a VIEW intent with a file URI and type text/plain, runs the activity
 * through setup and idles the main looper so the first page of text is in place. text reads
 * whatever the EditText currently holds. Long files load page by page as the scroll view reports
 * scrolling, and the paging test triggers that by hand.
 */
package com.galrevik.filemanager.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ScrollView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.directory.FolderScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NotepadActivityTest {
    /**
     * Non-ASCII text whose bytes differ between UTF-8 and GBK, so a wrong decoding shows up as
     * different shown text.
     */
    private static final String CHINESE = "文件管理器可以浏览文件夹，复制、移动和删除文件，还可以压缩和解压缩文件。";

    @Before
    public void setUp() {
        TestHost.install();
    }

    private static NotepadActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), NotepadActivity.class);
        NotepadActivity activity = Robolectric.buildActivity(NotepadActivity.class, intent).setup().get();
        // Runs work posted to the main thread so the loaded text is present when open returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(NotepadActivity activity) {
        return ((EditText) activity.findViewById(R.id.notepad_text)).getText().toString();
    }

    @Test
    public void aUtf8FileOpensFromTheFolderScreen() throws Exception {
        TestHost.write("notes/hello.txt", "first line\nsecond line\n" + CHINESE + "\n");
        FolderScreen screen = FolderScreen.openFromHome(TestHost.storage("").getPath());
        screen.waitForName("notes");
        screen.tap("notes");
        screen.waitForName("hello.txt");
        screen.tap("hello.txt");
        // Tapping the file must start the notepad, and follow returns that started activity.
        NotepadActivity activity = TestHost.follow(screen.activity, NotepadActivity.class);
        ShadowLooper.idleMainLooper();
        // The file ends with a newline, and only the opening of the shown text is compared.
        assertTrue(text(activity).startsWith("first line\nsecond line\n" + CHINESE));
    }

    @Test
    public void aLongFilePagesOnToItsLastLine() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            // Each line is 28 characters, "line " plus five digits plus " of the long file" plus
            // the newline. 3000 lines make 84,000 bytes, far more than one page.
            sb.append(String.format("line %05d of the long file\n", i));
        }
        File file = TestHost.write("long.txt", sb.toString());
        NotepadActivity activity = open(file);
        // The first page must not already contain the last line, or the paging loop below would
        // prove nothing.
        assertFalse(text(activity).contains("line 02999"));
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.notepad_scroll);
        // Up to 100 rounds, stopping as soon as the last line appears; each round may append one
        // more page.
        for (int i = 0; i < 100 && !text(activity).contains("line 02999"); i++) {
            // Scrolling to the text's full height puts the view at its bottom, where the next page
            // is due.
            scroll.scrollTo(0, activity.findViewById(R.id.notepad_text).getHeight());
            // the frame that reports the scroll to the tree's listeners
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text(activity).contains("line 02999 of the long file"));
    }

    @Test
    public void utf16FilesOfBothByteOrdersReadWholePageAfterPage() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // 200 lines of 28 characters at two bytes each come to 11,200 bytes, plus the 2-byte
            // mark.
            sb.append(String.format("line %05d of the long file\n", i));
        }
        for (String order : new String[] {"UTF-16LE", "UTF-16BE"}) {
            File file = TestHost.storage(order + ".txt");
            // the byte-order mark, then the text in that order: some 10 KB, two pages
            Files.write(file.toPath(), ("\uFEFF" + sb).getBytes(order));
            String shown = text(open(file));
            // Every line is checked, so a byte lost or misread at a page boundary shows up as a
            // missing line.
            for (int i = 0; i < 200; i++) {
                assertTrue(order + " line " + i, shown.contains(String.format("line %05d of the long file\n", i)));
            }
        }
    }

    @Test
    public void switchingTheEncodingOfAGbkFile() throws Exception {
        File file = TestHost.storage("gbk.txt");
        Files.write(file.toPath(), (CHINESE + CHINESE).getBytes(Charset.forName("GBK")));
        NotepadActivity activity = open(file);
        activity.onOptionsItemSelected(new RoboMenuItem(1)); // UTF-8
        // GBK bytes read as UTF-8 must not reproduce the text; switching back must give it
        // exactly, with nothing added.
        assertFalse(text(activity).contains(CHINESE));
        activity.onOptionsItemSelected(new RoboMenuItem(0)); // GBK
        assertEquals(CHINESE + CHINESE, text(activity));
    }

    @Test
    public void anEditIsSaved() throws Exception {
        File file = TestHost.write("edit.txt", "keep this\nchange this\n");
        NotepadActivity activity = open(file);
        ((EditText) activity.findViewById(R.id.notepad_text)).setText("keep this\nchanged\n");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.notepad_save));
        assertEquals(activity.getString(R.string.notepad_saved), ShadowToast.getTextOfLatestToast());
        // Reads the raw bytes back as UTF-8 to prove the edited text reached the file.
        assertEquals("keep this\nchanged\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void aMissingFileIsReported() {
        // Only a path is made; no file is written, so the open must fail, show its toast and
        // finish the activity.
        NotepadActivity activity = open(TestHost.storage("missing.txt"));
        assertEquals(activity.getString(R.string.notepad_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
