/*
 * Checks the media lists opened from the home icons: music grouped by folder, album, artist and
 * decade, one artist's songs, documents and downloads. It also checks the bottom bar actions of
 * set-as, share and delete on checked rows. Each test starts at home, taps an icon and follows the
 * MediaListActivity that was started. rows reads a screen's adapter row by row, and open moves on
 * by tapping the first row that starts with a given text. Lists fill after a screen opens, so
 * every step waits for an expected row count.
 */
package com.galrevik.filemanager.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DownloadPathManager;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {
    @Before
    public void setUp() {
        TestHost.install();
    }

    private static ListView list(MediaListActivity activity) {
        // The list has no id used here; it is taken as the first child of the bottom bar's parent,
        // so this depends on that layout order.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.bottom_tool_bar).getParent()).getChildAt(0);
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // An id that is absent gives an empty string, so one reader serves both folder rows and
        // song rows, which use different ids.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Each row as "title count" (folders and groups) or its title (files). */
    private static List<String> rows(MediaListActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row is expected to carry one id of each pair, and concatenating them picks
            // whichever is present. A folder row "Music" with count "3" becomes "Music 3"; a song
            // row with only a title becomes "One " and trim makes it "One".
            rows.add((text(row, R.id.file_title) + text(row, R.id.txt_music_title) + " "
                    + text(row, R.id.file_num) + text(row, R.id.txt_music_size)).trim());
        }
        return rows;
    }

    private static MediaListActivity openHome(int icon, int rowCount) {
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, icon);
        MediaListActivity activity = TestHost.follow(home, MediaListActivity.class);
        TestHost.waitFor(() -> list(activity).getAdapter().getCount() == rowCount);
        return activity;
    }

    /** Taps the row that starts with the text and follows to the screen it opens. */
    private static MediaListActivity open(MediaListActivity activity, String row, int rowCount) {
        ListView list = list(activity);
        int position = 0;
        // Takes the first row with the prefix. If no row matches, get throws
        // IndexOutOfBoundsException and the test fails there.
        while (!rows(activity).get(position).startsWith(row)) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        MediaListActivity next = TestHost.follow(activity, MediaListActivity.class);
        TestHost.waitFor(() -> list(next).getAdapter().getCount() == rowCount);
        return next;
    }

    private static View check(MediaListActivity activity, int position) {
        ListView list = list(activity);
        View row = list.getAdapter().getView(position, null, list);
        // Clicking the check area toggles the row, so clicking the same position twice unchecks
        // it, which the set-as test relies on.
        row.findViewById(R.id.layout_cb).performClick();
        return row;
    }

    private static View button(MediaListActivity activity, int label) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottom_tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Buttons are matched by their shown label. If no label matches, an AssertionError
            // names the missing one.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(activity.getString(label))) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    /**
     * Five songs: three in Music and one each in Ringtones and CallRecordings. The music home then
     * shows 9 rows: 3 folders, 2 albums, 2 artists and 2 decades.
     */
    private static MediaListActivity bandSongs() throws Exception {
        TestHost.song("Music/one.mp3", "One", "Band", "First", "1987");
        TestHost.song("Music/two.mp3", "Two", "Band", "Second", "1992");
        TestHost.song("Music/three.mp3", "Three", "Solo", "Second", "1995");
        TestHost.song("Ringtones/ring.mp3", "Ring", "Band", "First", "1987");
        TestHost.song("CallRecordings/call.mp3", "Call", "Band", "First", "1987");
        MediaListActivity music = openHome(HomeView.ACTIVITY_MUSIC, 9);
        return open(music, "Band", 2);
    }

    @Test
    public void musicShowsFoldersAndGroupsAndAGroupsSongs() throws Exception {
        MediaListActivity band = bandSongs();
        // A second music list is started directly with KEY_KIND, because the one that led to band
        // has already been navigated away from.
        MediaListActivity music = org.robolectric.Robolectric.buildActivity(MediaListActivity.class,
                new Intent().putExtra(MediaListActivity.KEY_KIND, HomeView.ACTIVITY_MUSIC)).setup().get();
        TestHost.waitFor(() -> list(music).getAdapter().getCount() == 9);
        // The decade rows show the exclusion at work. Among 1987, 1992 and 1995 from Music, 1987
        // gives "1980 1", even though Ring and Call are also dated 1987.
        assertEquals(Arrays.asList("CallRecordings 1", "Music 3", "Ringtones 1", "First 1", "Second 2", "Band 2", "Solo 1",
                "1980 1", "1990 2"), rows(music));
        // ringtones and call recordings are left out of the groups
        assertEquals(Arrays.asList("One", "Two"), rows(band));
        ListView songs = list(band);
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        Intent play = shadowOf(band).getNextStartedActivity();
        // Tapping a song starts an activity whose data path is that song's file.
        assertTrue(play.getData().getPath().endsWith("one.mp3"));
    }

    @Test
    public void anEmptyMusicLibraryShowsAnEmptyList() {
        MediaListActivity music = openHome(HomeView.ACTIVITY_MUSIC, 0);
        // With nothing to act on, the bottom bar is hidden.
        assertEquals(View.GONE, music.findViewById(R.id.bottom_tool_bar).getVisibility());
    }

    @Test
    public void aSongBecomesTheRingtoneNotificationAndAlarm() throws Exception {
        MediaListActivity band = bandSongs();
        check(band, 0);
        check(band, 1);
        // With two rows checked, set-as is hidden; after unchecking the second it shows again, so
        // set-as needs exactly one song.
        assertEquals(View.GONE, button(band, R.string.bt_set_as).getVisibility());
        check(band, 1);
        View setAs = button(band, R.string.bt_set_as);
        assertEquals(View.VISIBLE, setAs.getVisibility());
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int which = 0; which < types.length; which++) {
            setAs.performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Item positions 0, 1 and 2 are expected to be ringtone, notification and alarm, in
            // the order of types.
            shadowOf(dialog).clickOnItem(which);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            int type = types[which];
            // The default is set in the background, so the test waits until the URI appears.
            TestHost.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(band, type) != null);
            Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(band, type);
            // The new default must resolve to a media store row whose _data path is the chosen
            // song.
            try (android.database.Cursor cursor = band.getContentResolver().query(chosen, new String[] {"_data"}, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertTrue(cursor.getString(0).endsWith("one.mp3"));
            }
        }
        assertEquals(band.getString(R.string.ringtone_set_succefully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingARemovedSongFails() throws Exception {
        MediaListActivity band = bandSongs();
        check(band, 0);
        File one = TestHost.storage("Music/one.mp3");
        assertTrue(one.delete());
        // Removes both the file and its media store row, so setting the checked song has nothing
        // to resolve.
        band.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[] {one.getPath()});
        button(band, R.string.bt_set_as).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Failure is reported only by the toast, so the test waits for its text.
        TestHost.waitFor(() -> band.getString(R.string.ringtone_set_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void songsAreSharedAndDeletedFromTheBar() throws Exception {
        MediaListActivity band = bandSongs();
        check(band, 0);
        check(band, 1);
        button(band, R.string.menu_share).performClick();
        ShadowLooper.idleMainLooper();
        // several files: sent as they are, not zipped
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.waitFor(() -> shadowOf(band).peekNextStartedActivity() != null);
        Intent shared = shadowOf(band).getNextStartedActivity();
        // The share may come wrapped in a chooser intent; the inner intent is unwrapped before
        // checking.
        Intent sent = shared.hasExtra(Intent.EXTRA_INTENT) ? (Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT) : shared;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        button(band, R.string.menu_delete).performClick();
        // Deleting runs in the background. The test waits for both files to be gone and for the
        // list to empty.
        TestHost.waitFor(() -> !TestHost.storage("Music/one.mp3").exists() && !TestHost.storage("Music/two.mp3").exists()
                && list(band).getAdapter().getCount() == 0);
        // The unchecked song, in another album, must be left alone.
        assertTrue(TestHost.storage("Music/three.mp3").exists());
    }

    @Test
    public void documentsShowFoldersTheMiscFolderAndFiles() throws Exception {
        // The content is 14 bytes, the size formatted and compared below.
        TestHost.write("Documents/report.pdf", "%PDF-1.4 12345");
        TestHost.write("Notes/a.txt", "note");
        // Two rows are expected: the Documents folder and a second group for files found
        // elsewhere.
        MediaListActivity docs = openHome(HomeView.ACTIVITY_DOCS, 2);
        assertTrue(rows(docs).contains("Documents 1"));
        MediaListActivity files = open(docs, "Documents", 1);
        View row = list(files).getAdapter().getView(0, null, list(files));
        assertEquals("report.pdf", text(row, R.id.txt_music_title));
        assertEquals(android.text.format.Formatter.formatFileSize(files, 14), text(row, R.id.txt_doc_size));
        assertFalse(text(row, R.id.txt_doc_date).isEmpty());
        list(files).performItemClick(row, 0, 0);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());

        // The second row's label is taken from the list itself. The regex strips the trailing
        // count, so "Name 1" becomes "Name".
        MediaListActivity misc = open(docs, rows(docs).get(1).replaceAll(" \\d+$", ""), 1);
        assertEquals(Arrays.asList("a.txt"), rows(misc));
    }

    @Test
    public void downloadsListTheDefaultAndAnAddedFolder() throws Exception {
        TestHost.write("Download/a.zip", "zip");
        File saved = TestHost.write("Saved/b.txt", "text");
        TestHost.write("Elsewhere/c.txt", "text");
        // Registers Saved as an extra download folder next to the default Download.
        DownloadPathManager.savePath(RuntimeEnvironment.getApplication(), "Saved", saved.getParent());
        // Two rows are expected: a.zip from Download and b.txt from Saved, with Elsewhere left
        // out.
        MediaListActivity downloads = openHome(HomeView.ACTIVITY_DOWNLOAD, 2);
        List<String> rows = rows(downloads);
        // Sorting compares the names without depending on the order in which the list shows the
        // two folders.
        rows.sort(null);
        assertEquals(Arrays.asList("a.zip", "b.txt"), rows);
    }
}
