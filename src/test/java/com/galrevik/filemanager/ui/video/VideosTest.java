/*
 * Robolectric tests for the video screens, using three small .mp4 files that setUp writes in two
 * folders. Tests either reach VideoThumbActivity through the home icon and the folder chooser
 * dialog, or build the activity directly with open(). They then wait, through TestHost.waitFor,
 * for the date-grouped list, which the tests count as a header plus a row for each day.
 */
package com.galrevik.filemanager.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrevik.filemanager.PinnedHeaderListView.PinnedHeaderListView;
import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.video.VideoFolders;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long NOON = 1700049600000L;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // a and c share a time and b is one DAY later, so Movies spans two days and Clips spans
        // one.
        TestHost.write("Movies/a.mp4", "video a").setLastModified(NOON);
        TestHost.write("Movies/b.mp4", "video b").setLastModified(NOON + DAY);
        TestHost.write("Clips/c.mp4", "video c").setLastModified(NOON);
    }

    private static PinnedHeaderListView list(VideoThumbActivity activity) {
        return (PinnedHeaderListView) activity.findViewById(R.id.listview_pic);
    }

    /**
     * Takes the FolderData that VideoFolders reports under name (the last match wins, and it stays
     * null if none matches) and passes filterHidden under the filter_hiden extra. setup() then
     * runs the activity through create, start and resume.
     */
    private static VideoThumbActivity open(String name, boolean filterHidden) {
        VideoFolders.FolderData folder = null;
        for (VideoFolders.FolderData f : new VideoFolders(RuntimeEnvironment.getApplication()).queryFolders()) {
            folder = f.mFolderName.equals(name) ? f : folder;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoThumbActivity.class)
                .putExtra(VideoThumbActivity.KEY_DOCUMENT_DATA, folder).putExtra("filter_hiden", filterHidden);
        return Robolectric.buildActivity(VideoThumbActivity.class, intent).setup().get();
    }

    @Test
    public void theChooserListsFoldersAndOpensOneByDate() {
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_VIDEOS);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = chooser.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            rows.add(folders.getAdapter().getItem(i).toString());
        }
        // The rows' text is the assertion message, so a failure shows which folders were offered.
        assertTrue(rows.toString(), rows.contains("Movies (2)") && rows.contains("Clips (1)"));
        shadowOf(chooser).clickOnItem(rows.indexOf("Movies (2)"));
        VideoThumbActivity videos = TestHost.follow(home, VideoThumbActivity.class);
        // two days, a header and a row each
        TestHost.waitFor(() -> list(videos).getAdapter().getCount() == 4);
        assertEquals("Movies (2)", videos.getTitle().toString());
    }

    @Test
    public void selectAllAndDeleteThenAnEmptyList() {
        VideoThumbActivity videos = open("Movies", true);
        TestHost.waitFor(() -> list(videos).getAdapter().getCount() == 4);
        // The fragment is a private field of the activity, read by reflection.
        VideoThumbFragment fragment = org.robolectric.util.ReflectionHelpers.getField(videos, "mFragment");
        fragment.onSelectAllClick(true);
        View bar = videos.findViewById(R.id.bottom_tool_bar);
        // Finds the delete action by its label; every child of the bar is cast to TextView, so a
        // child of another view type would throw.
        for (int i = 0; i < ((android.view.ViewGroup) bar).getChildCount(); i++) {
            android.widget.TextView button = (android.widget.TextView) ((android.view.ViewGroup) bar).getChildAt(i);
            if (button.getText().toString().equals(videos.getString(R.string.menu_delete))) {
                button.performClick();
            }
        }
        // Deletion finishes asynchronously, so the test waits for both files to leave disk and
        // then for the list to empty.
        TestHost.waitFor(() -> !TestHost.storage("Movies/a.mp4").exists() && !TestHost.storage("Movies/b.mp4").exists());
        TestHost.waitFor(() -> list(videos).getAdapter().getCount() == 0);
    }

    @Test
    public void refreshAfterAFileWasAddedAndOpenAVideo() throws Exception {
        VideoThumbActivity videos = open("Clips", true);
        TestHost.waitFor(() -> list(videos).getAdapter().getCount() == 2);
        // d is 5 seconds after c and falls on the same day, so the title count rises to 2.
        TestHost.write("Clips/d.mp4", "video d").setLastModified(NOON + 5000);
        RoboMenuItem refresh = new RoboMenuItem(0);
        refresh.setTitle(videos.getString(R.string.refresh));
        // Sends the item straight to onOptionsItemSelected, without inflating a menu; only its
        // title is set.
        videos.onOptionsItemSelected(refresh);
        TestHost.waitFor(() -> "Clips (2)".equals(videos.getTitle().toString()));

        PinnedHeaderListView list = list(videos);
        // Position 1 is the first row under the day header, and its left cell must start an
        // ACTION_VIEW intent typed video/mp4.
        list.getAdapter().getView(1, null, list).findViewById(R.id.pic_cell_left).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().getPath().endsWith(".mp4"));
    }

    @Test
    public void hiddenFoldersAreLeftOutUnlessAsked() {
        HideFileManager.addHideFile(RuntimeEnvironment.getApplication(), TestHost.storage("Clips").getPath(), 2);
        VideoThumbActivity hidden = open("Clips", true);
        // With filtering on, the title counts 0 videos; with filtering off, the header and the row
        // come back.
        TestHost.waitFor(() -> "Clips (0)".equals(hidden.getTitle().toString()));
        VideoThumbActivity shown = open("Clips", false);
        TestHost.waitFor(() -> list(shown).getAdapter().getCount() == 2);
    }
}
