/*
 * Checks the media data layer against files that TestHost places in the app's storage: pictures,
 * videos, music, documents, downloads and disk usage, each checked by counts per folder, per day
 * or per group. Each test writes its files before it builds the model, so the model's queries see
 * them. The hide lists and the directory history persist through the Context, so the tests that
 * hide a folder compare the filtered call with the unfiltered one. The last test deletes a file
 * and then runs the media update service on a worker thread so that the picture list drops it.
 */
package com.galrevik.filemanager.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.datacenter.doc.AllDocuments;
import com.galrevik.filemanager.datacenter.doc.DocumentFolders;
import com.galrevik.filemanager.datacenter.download.DownloadRender;
import com.galrevik.filemanager.datacenter.music.MusicFolders;
import com.galrevik.filemanager.datacenter.music.MusicGroup;
import com.galrevik.filemanager.datacenter.picture.PictureFolders;
import com.galrevik.filemanager.datacenter.video.VideoFolders;
import com.galrevik.filemanager.datastructure.TypedDocumentData;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.model.PicModel;
import com.galrevik.filemanager.model.VideoModel;
import com.galrevik.filemanager.services.TUpdateMediaDBService;
import com.galrevik.filemanager.sql.HideFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaLayerTest {
    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000. Adding it to NOON moves a timestamp
     * to the same hour of the next day, so the picture lands in a separate day group.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Midday leaves room on both sides, so NOON + DAY + 60000 is still on the same day as NOON +
     * DAY and the two later pictures share one group.
     */
    private static final long NOON = 1700049600000L; // 2023-11-15 12:00 UTC
    private Context mContext;

    @Before
    public void setUp() {
        // Runs before the context is read in each test, so every TestHost call in the test works
        // against the host set up here.
        TestHost.install();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Maps folder name to item count. A later folder with a name already seen overwrites the
     * earlier one, and comparing the result with Map.of checks the exact set of folders as well as
     * their counts.
     */
    private static Map<String, Integer> counts(List<? extends BaseMediaFolder> folders) {
        Map<String, Integer> ret = new HashMap<String, Integer>();
        for (BaseMediaFolder folder : folders) {
            ret.put(folder.mFolderName, folder.mItemsCount);
        }
        return ret;
    }

    /**
     * Sums the list sizes over all day buckets. An empty map gives 0, which is how the
     * hidden-folder checks show that nothing was listed.
     */
    private static int total(Map<String, ? extends List<?>> byDay) {
        int n = 0;
        for (List<?> list : byDay.values()) {
            n += list.size();
        }
        return n;
    }

    @Test
    public void picturesByFolderByDayAndScreenshots() throws Exception {
        // a falls on day one, and b and c fall on day two, one minute apart. The screenshot is in
        // its own folder, so the expected result is two day groups and three camera pictures.
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.picture("DCIM/Camera/b.png", NOON + DAY);
        TestHost.picture("DCIM/Camera/c.png", NOON + DAY + 60000);
        TestHost.picture("Pictures/Screenshots/s.png", NOON);
        PicModel model = new PicModel(mContext);

        List<PictureFolders.FolderData> folders = model.getFolders();
        // Folder names are the last path component, so Camera counts a, b and c and Screenshots
        // counts s.
        assertEquals(Map.of("Camera", 3, "Screenshots", 1), counts(folders));
        // camera stays 0 if no folder is named Camera; the later lists would then come back empty
        // and the counts would fail.
        long camera = 0;
        for (PictureFolders.FolderData folder : folders) {
            if (folder.mFolderName.equals("Camera")) {
                camera = folder.mId;
            }
        }
        // A true last argument filters hidden folders, as the true/false pair after addHideFile
        // shows.
        Map<String, List<Pic>> byDay = model.getFloderPicByDay(camera, -1, -1, true);
        // Two keys: one for a's day and one for the day holding b and c.
        assertEquals(2, byDay.size());
        assertEquals(3, total(byDay));
        assertEquals(3, model.getFloderPicList(camera, -1, -1).size());
        // all pictures leave the screenshots out; the screenshot list holds only them
        assertEquals(3, model.getPicList(-1, -1).size());
        assertEquals(1, model.getScreenCapsList(-1, -1).size());
        assertEquals("s.png", model.getScreenCapsList(-1, -1).get(0).getFileName());

        // a hidden folder's pictures are left out of the day lists
        HideFileManager.addHideFile(mContext, TestHost.storage("DCIM/Camera").getPath(), 4);
        // With the filter on, the hidden Camera folder yields no pictures.
        assertEquals(0, total(model.getFloderPicByDay(camera, -1, -1, true)));
        // With the filter off, the hide list is ignored and all three pictures return.
        assertEquals(3, total(model.getFloderPicByDay(camera, -1, -1, false)));
    }

    @Test
    public void videosByFolderAndDate() throws Exception {
        File a = TestHost.write("Movies/a.mp4", "video a");
        File b = TestHost.write("Movies/b.mp4", "video b");
        TestHost.write("DCIM/Camera/c.mp4", "video c");
        // Only a and b get explicit times, one day apart. c keeps the time it was written and only
        // counts toward the Camera folder and the all-videos total.
        a.setLastModified(NOON);
        b.setLastModified(NOON + DAY);
        VideoModel model = new VideoModel(mContext);

        List<VideoFolders.FolderData> folders = model.getFolders();
        // Camera here counts only c.mp4. Its pictures belong to the picture layer and are not
        // written in this test.
        assertEquals(Map.of("Movies", 2, "Camera", 1), counts(folders));
        // The test does not fix the folder order, so Movies is picked by name from the first two
        // entries.
        VideoFolders.FolderData movies = folders.get(0).mFolderName.equals("Movies") ? folders.get(0) : folders.get(1);
        Map<String, List<Video>> byDay = model.getVideoList(movies, -1, -1, true);
        assertEquals(2, byDay.size());
        // The overload without a folder spans every video folder: a, b and c.
        assertEquals(3, total(model.getVideoList(-1, -1, true)));

        // Hiding Movies under list 2 empties its filtered day list.
        HideFileManager.addHideFile(mContext, TestHost.storage("Movies").getPath(), 2);
        assertEquals(0, total(model.getVideoList(movies, -1, -1, true)));
    }

    @Test
    public void musicGroupsLeaveOutRingtonesAndCallRecordings() throws Exception {
        // Arguments after the path read as title, artist, album and year, going by the groups
        // asserted below. Ring and Call repeat Band/First/1987, so if they were counted, First
        // would be 3, Band 4 and 1980 3.
        TestHost.song("Music/one.mp3", "One", "Band", "First", "1987");
        TestHost.song("Music/two.mp3", "Two", "Band", "Second", "1992");
        TestHost.song("Music/three.mp3", "Three", "Solo", "Second", "1995");
        TestHost.song("Ringtones/ring.mp3", "Ring", "Band", "First", "1987");
        TestHost.song("CallRecordings/call.mp3", "Call", "Band", "First", "1987");
        // A single shared instance; every query below passes the context explicitly.
        MusicGroup groups = MusicGroup.getInstance();

        Map<String, Integer> albums = new HashMap<String, Integer>();
        for (MusicGroup.GroupData group : groups.queryGroups(mContext, MusicGroup.GROUP_ALBUMS)) {
            albums.put(group.mDescription, group.mItemsCount);
        }
        // First holds only one.mp3, and Second holds two.mp3 and three.mp3.
        assertEquals(Map.of("First", 1, "Second", 2), albums);

        Map<String, Integer> singers = new HashMap<String, Integer>();
        MusicGroup.GroupData band = null;
        for (MusicGroup.GroupData group : groups.queryGroups(mContext, MusicGroup.GROUP_SINGERS)) {
            singers.put(group.mDescription, group.mItemsCount);
            // Keeps the Band group so its id can be used to list its songs.
            band = group.mDescription.equals("Band") ? group : band;
        }
        assertEquals(Map.of("Band", 2, "Solo", 1), singers);
        List<String> bandSongs = new ArrayList<String>();
        // The list order is part of the check: One before Two.
        for (MusicVo song : groups.queryMusicFileData(mContext, MusicGroup.GROUP_SINGERS, band.mId, -1, -1)) {
            bandSongs.add(song.getTitle());
        }
        assertEquals(Arrays.asList("One", "Two"), bandSongs);

        Map<String, Integer> decades = new HashMap<String, Integer>();
        for (MusicGroup.GroupData group : groups.queryGroups(mContext, MusicGroup.GROUP_YEARS)) {
            decades.put(group.mDescription, group.mItemsCount);
        }
        // Years are grouped by decade: 1987 goes to "1980", and 1992 and 1995 go to "1990".
        assertEquals(Map.of("1980", 1, "1990", 2), decades);

        // the folders list every folder of audio files
        assertEquals(Map.of("Music", 3, "Ringtones", 1, "CallRecordings", 1), counts(new MusicFolders().queryFolders(mContext)));
    }

    @Test
    public void documentsFoldersMiscAndRediscovery() throws Exception {
        TestHost.write("Documents/report.pdf", "%PDF-1.4");
        TestHost.write("Documents/notes.txt", "notes");
        TestHost.write("Download/readme.txt", "readme");
        TestHost.write("loose.txt", "at the root");
        TestHost.picture("DCIM/Camera/a.png", NOON);

        // Four documents: report.pdf, notes.txt, readme.txt and loose.txt. The png is not one.
        assertEquals(4, new AllDocuments(mContext).getCount());
        List<DocumentFolders.FolderData> folders = new DocumentFolders(mContext).queryFolders(true);
        Map<String, Integer> counts = counts(folders);
        // text files are counted in the misc folder only
        assertEquals(Integer.valueOf(1), counts.get("Documents"));
        // Download holds only readme.txt, and text files go to misc, so Download gets no folder
        // entry at all.
        assertEquals(null, counts.get("Download"));
        // misc holds notes.txt, readme.txt and loose.txt. Documents keeps only report.pdf.
        assertEquals(Integer.valueOf(3), counts.get("misc"));

        DocumentsSelectedStore store = DocumentsSelectedStore.getInstance();
        // Rediscovery scans storage and merges any folders it finds into the shared store's
        // groups, which are then read back with 2.
        store.rediscover(mContext);
        List<String> imageGroups = new ArrayList<String>();
        for (TypedDocumentData data : store.getSelectedDocuments(mContext, 2)) {
            imageGroups.addAll(data.mSubPaths);
        }
        // the default Camera group already holds the folder, so discovery does not add it again
        assertEquals(imageGroups.toString(), 1, java.util.Collections.frequency(imageGroups, TestHost.storage("DCIM/Camera").getCanonicalPath()));
    }

    @Test
    public void downloadsListTheDownloadFolders() throws Exception {
        TestHost.write("Download/app.apk", "apk");
        // A receive folder that the download layer lists, unlike Other, whose skip.pdf must not
        // appear.
        TestHost.write("tencent/QQfile_recv/doc.pdf", "%PDF");
        TestHost.write("Other/skip.pdf", "%PDF");
        File mine = TestHost.storage("MyDownloads");
        TestHost.write("MyDownloads/mine.zip", "zip");
        // a ':' in the name stays in its entry
        DownloadPathManager.savePath(mContext, "Mine: zips", mine.getPath());

        List<String> names = new ArrayList<String>();
        for (BaseFile file : new DownloadRender(mContext).getDownloadFiles(-1, -1)) {
            names.add(file.getFileName());
        }
        // The order across download folders is not fixed, so the names are sorted before
        // comparing.
        names.sort(null);
        // skip.pdf is absent because Other is not a download folder.
        assertEquals(Arrays.asList("app.apk", "doc.pdf", "mine.zip"), names);
    }

    @Test
    public void diskUsageHasASliceForEachTypeAndTheFreeSpace() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.song("Music/one.mp3", "One", "Band", "First", "1987");
        // Sizes are chosen to be traceable: 8 bytes of video, and 4 + 3 = 7 bytes across the two
        // documents.
        TestHost.write("Movies/a.mp4", "12345678");
        TestHost.write("Documents/a.txt", "1234");
        TestHost.write("Documents/b.docx", "123");
        DiskUsageCache cache = DiskUsageCache.getInstance();
        // The cache must be refreshed before isCacheExists and getCache are read.
        cache.refreshCache(mContext);
        assertTrue(cache.isCacheExists(mContext));

        DiskUsageCache.CacheData data = cache.getCache(mContext);
        assertNotNull(data.mDiskUsageTotal);
        SparseArray<Double> usage = DiskUsageAnalyzer2.getDiskUsage(mContext);
        // 8.0 is the eight bytes of a.mp4, and 7.0 the 4 + 3 bytes of a.txt and b.docx. The mp3
        // was built by TestHost, so the line below compares against its real length.
        assertEquals(8.0, usage.get(3), 0.001);
        assertEquals(7.0, usage.get(5), 0.001);
        assertEquals(TestHost.storage("Music/one.mp3").length(), usage.get(1), 0.001);
        // free space, other, audio, image, video, document
        assertEquals(6, data.mChartItemsData.size());
        // The one-megabyte tolerance allows free space to shift between the cache refresh and this
        // call.
        assertEquals(DiskUsageAnalyzer2.getFreeSpace(), data.mChartItemsData.get(0).size, 1e6);
    }

    @Test
    public void hideListsAddFindAndRemove() {
        // The path string is taken before the directory exists. The folder is created next so that
        // hiding refers to a real directory.
        String path = TestHost.storage("Secret").getPath();
        TestHost.storage("Secret").mkdirs();
        assertFalse(new HideFileManager().isHide(mContext, path, 0));
        HideFileManager.addHideFile(mContext, path, 0);
        // a manager reads the list once, so a new one sees the addition
        HideFileManager manager = new HideFileManager();
        assertTrue(manager.isHide(mContext, path, 0));
        // Fuzzy matching treats anything below a hidden folder as hidden.
        assertTrue(manager.isHideFuzzyMatching(mContext, path + "/inner/file.txt", 0));
        // List 1 is separate from list 0.
        assertFalse(new HideFileManager().isHide(mContext, path, 1));
        HideFileManager.removeHideFile(mContext, path, 0);
        assertFalse(new HideFileManager().isHide(mContext, path, 0));
        // After removal, list 0 holds no paths at all.
        assertTrue(HideFileManager.getHideFilePathList(mContext, 0).isEmpty());
    }

    @Test
    public void directoryHistoryKeepsTheNewestFirstWithoutDuplicates() {
        DirectoryHistoryManager history = DirectoryHistoryManager.getIntance();
        history.savePath(mContext, "/a");
        history.savePath(mContext, "/b");
        // Saving /a again moves it to the front instead of adding a second entry.
        history.savePath(mContext, "/a");
        history.savePath(mContext, "dropbox:///x");
        assertEquals(Arrays.asList("/a", "/b"), history.getPathList(mContext));
        history.clear(mContext);
        assertTrue(history.getPathList(mContext).isEmpty());
    }

    @Test
    public void updateServiceAfterADeleteDropsTheFileFromTheMediaStore() throws Exception {
        File gone = TestHost.picture("DCIM/Camera/gone.png", NOON);
        TestHost.picture("DCIM/Camera/kept.png", NOON);
        // Both pictures are listed before the file is removed from disk.
        assertEquals(2, new PicModel(mContext).getPicList(-1, -1).size());
        assertTrue(gone.delete());

        // setupService creates the service with its context.
        final TUpdateMediaDBService service = Robolectric.setupService(TUpdateMediaDBService.class);
        final Intent intent = new Intent(mContext, TUpdateMediaDBService.class)
                .putExtra("data", new String[] {gone.getPath()}).putExtra("no_folders", true);
        // onHandleIntent is called reflectively on a separate thread, outside the main looper. The
        // join waits up to 10 seconds and then the test goes on either way.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        worker.join(10000);
        // A fresh model queries after the service has run.
        List<Pic> pics = new PicModel(mContext).getPicList(-1, -1);
        assertEquals(1, pics.size());
        assertEquals("kept.png", pics.get(0).getFileName());
    }
}
