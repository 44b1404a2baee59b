/*
 * Robolectric tests of the picture screens: the folder list, the per-day thumbnail grid with its
 * selection bar and pinned header, hidden folders, picking images for another app, the image
 * browser with its slide show, and setting a wallpaper. Each test seeds pictures through
 * TestHost.picture at times built from NOON and DAY. It then opens PicFolderActivity, from home or
 * by building it directly, and follows a folder row to PicThumbActivity through openFolder. Rows
 * are read by asking the adapters for fresh views, and menu items are fake RoboMenuItems matched
 * by title or id. The grid's count holds one header row plus thumbnail rows per day, so a count of
 * 2 means one day and 4 means two days.
 */
package com.galrevik.filemanager.ui.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.PinnedHeaderListView.PinnedHeaderListView;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms. Adding it puts a picture on another day, while adding 1000
     * or 2000 ms keeps it on the same day and only makes it newer.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long NOON = 1700049600000L;

    @Before
    public void setUp() {
        TestHost.install();
    }

    /**
     * The folder list and the thumbnail grid share the id listview_pic, each in its own activity.
     */
    private static ListView folderList(PicFolderActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_pic);
    }

    /**
     * Rows are built fresh through getView, and each row whose title equals the name is clicked.
     * The thumbnail activity it starts is then followed from the folder activity.
     */
    private static PicThumbActivity openFolder(PicFolderActivity folders, String name) {
        ListView list = folderList(folders);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.file_title)).getText().toString().equals(name)) {
                row.performClick();
            }
        }
        return TestHost.follow(folders, PicThumbActivity.class);
    }

    private static PinnedHeaderListView thumbs(PicThumbActivity activity) {
        return (PinnedHeaderListView) activity.findViewById(R.id.listview_pic);
    }

    /** The cell of the row's column (the list's rows: header, then rows, per day). */
    private static View cell(PicThumbActivity activity, int position, int column) {
        PinnedHeaderListView list = thumbs(activity);
        View row = list.getAdapter().getView(position, null, list);
        // Columns 0, 1 and 2 select the left, middle and right cell. Positions count header rows,
        // so cell(activity, 1, 0) is the first picture of the first day.
        int[] ids = {R.id.pic_cell_left, R.id.pic_cell_middle, R.id.pic_cell_right};
        return row.findViewById(ids[column]);
    }

    @Test
    public void foldersWithCountsAndThumbnailsByDay() throws Exception {
        // a sits at NOON, and b and c sit a day later, one second apart, which gives Camera three
        // pictures over two days; x makes a second folder.
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.picture("DCIM/Camera/b.png", NOON + DAY);
        TestHost.picture("DCIM/Camera/c.png", NOON + DAY + 1000);
        TestHost.picture("Pictures/Other/x.png", NOON);
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_PIC);
        PicFolderActivity folders = TestHost.follow(home, PicFolderActivity.class);
        ListView list = folderList(folders);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        // Camera is expected at row 0, and its file_num counts all three pictures across both
        // days.
        View camera = list.getAdapter().getView(0, null, list);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.file_title)).getText().toString());
        assertEquals("3", ((TextView) camera.findViewById(R.id.file_num)).getText().toString());

        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        // two days: a header and a row each
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // The first header counts 2, so the first day shown is the newer one, holding b and c.
        View header = grid.getAdapter().getView(0, null, grid);
        assertEquals("2", ((TextView) header.findViewById(R.id.pic_header_count)).getText().toString());
    }

    /**
     * Native graphics make draw() produce real pixels, which the centre-colour check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThumbnailInPicturesHoldsThePicture() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        // The folder activity is built directly here, without going through the home screen.
        PicThumbActivity thumbs = openFolder(Robolectric.buildActivity(PicFolderActivity.class).setup().get(), "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // the list lays out its rows on the next frame
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView image = (ImageView) grid.getChildAt(1).findViewById(R.id.pic_cell_left).findViewById(R.id.pic_image);
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // a loaded thumbnail fades in from its first draw on
        TestHost.waitFor(() -> {
            image.draw(new Canvas(shown));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            image.draw(new Canvas(shown));
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
    }

    @Test
    public void refreshShowsPicturesAddedMeanwhile() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        ListView list = folderList(folders);
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // b on the next day and x in a new folder are added after both lists have already loaded.
        TestHost.picture("DCIM/Camera/b.png", NOON + DAY);
        TestHost.picture("Pictures/Other/x.png", NOON);
        // The fake item has id 0, so the activities must match it by its refresh title. Both
        // assertTrue calls require the selection to be handled.
        org.robolectric.fakes.RoboMenuItem refresh = new org.robolectric.fakes.RoboMenuItem(0);
        refresh.setTitle(thumbs.getString(R.string.refresh));
        assertTrue(thumbs.onOptionsItemSelected(refresh));
        // The grid grows from one day (2 rows) to two days (4 rows).
        TestHost.waitFor(() -> grid.getAdapter().getCount() == 4);
        assertTrue(folders.onOptionsItemSelected(refresh));
        // The folder list, refreshed on its own, now counts Camera and Other.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    /** Taps the selection bar's button of the given label. */
    private static void tapBar(PicThumbActivity thumbs, int label) {
        // Every child of the bar is cast to TextView, and each one whose text equals the label
        // string is clicked.
        android.view.ViewGroup bar = (android.view.ViewGroup) thumbs.findViewById(R.id.bottom_tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView button = (TextView) bar.getChildAt(i);
            if (button.getText().toString().equals(thumbs.getString(label))) {
                button.performClick();
            }
        }
    }

    /** The day that the list's pinned header shows as it is drawn now. */
    private static String pinnedDay(PinnedHeaderListView grid) {
        // Idling and then drawing into a throwaway bitmap makes the draw pass run before
        // mPinnedHeader is read. createBitmap needs the grid to be laid out with a non-zero size.
        ShadowLooper.idleMainLooper();
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        View header = org.robolectric.util.ReflectionHelpers.getField(grid, "mPinnedHeader");
        return ((TextView) header.findViewById(R.id.pic_header_date)).getText().toString();
    }

    /**
     * The position must be a header row, since only header rows hold pic_header_date; position 0
     * is the first day's header.
     */
    private static String rowDay(PinnedHeaderListView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.pic_header_date)).getText().toString();
    }

    @Test
    public void thePinnedHeaderFollowsTheFirstDayAfterRefreshAndDelete() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // With one day, the top header and the pinned header show the same date.
        String older = rowDay(grid, 0);
        assertEquals(older, pinnedDay(grid));

        // Four days after a, b becomes the newest day and moves to the top of the grid.
        File b = TestHost.picture("DCIM/Camera/b.png", NOON + 4 * DAY);
        org.robolectric.fakes.RoboMenuItem refresh = new org.robolectric.fakes.RoboMenuItem(0);
        refresh.setTitle(thumbs.getString(R.string.refresh));
        thumbs.onOptionsItemSelected(refresh);
        TestHost.waitFor(() -> grid.getAdapter().getCount() == 4);
        String newer = rowDay(grid, 0);
        // The top header changes from a's day to b's, and the pinned header must follow it.
        assertFalse(newer.equals(older));
        assertEquals(newer, pinnedDay(grid));

        // the newer day's picture deleted through the bar
        cell(thumbs, 1, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        // The long press opened the selection on b, so the bar's Delete removes it. The count then
        // returns to 2, and the pinned header must go back to a's day.
        tapBar(thumbs, R.string.menu_delete);
        TestHost.waitFor(() -> !b.exists() && grid.getAdapter().getCount() == 2);
        assertEquals(older, pinnedDay(grid));
    }

    @Test
    public void selectPicturesAndDeleteThemThroughTheBar() throws Exception {
        File a = TestHost.picture("DCIM/Camera/a.png", NOON);
        File b = TestHost.picture("DCIM/Camera/b.png", NOON + 1000);
        TestHost.picture("DCIM/Camera/c.png", NOON + 2000);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // newest first: c, b, a
        cell(thumbs, 1, 1).performLongClick();
        cell(thumbs, 1, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, thumbs.findViewById(R.id.bottom_tool_bar).getVisibility());
        tapBar(thumbs, R.string.menu_delete);
        // Only the two selected files are removed; c, the unselected left cell, stays on disk.
        TestHost.waitFor(() -> !a.exists() && !b.exists());
        assertTrue(TestHost.storage("DCIM/Camera/c.png").exists());
    }

    @Test
    public void deletingTheLastPictureOfAFolderShowsItsEmptyTip() throws Exception {
        File a = TestHost.picture("DCIM/Camera/a.png", NOON);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        cell(thumbs, 1, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        tapBar(thumbs, R.string.menu_delete);
        // With the last picture gone, the grid has 0 rows and an empty view. Its text is the
        // picture tip, not the folder tip.
        TestHost.waitFor(() -> !a.exists() && grid.getAdapter().getCount() == 0 && grid.getEmptyView() != null);
        assertEquals(thumbs.getString(R.string.empty_tip_pic), ((TextView) grid.getEmptyView()).getText().toString());
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyTip() {
        // No pictures are seeded, so the folder list has no rows and shows its own empty tip.
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        ListView list = folderList(folders);
        TestHost.waitFor(() -> list.getEmptyView() != null);
        assertEquals(folders.getString(R.string.empty_tip_pic_folder), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void pickingImagesForAnotherApp() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.picture("DCIM/Camera/b.png", NOON + 1000);
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        assertEquals(PicFolderActivity.class.getName(), org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(request, 0).activityInfo.name);
        // The class is then set explicitly so the activity can be built with the request as its
        // intent.
        request.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PicFolderActivity.class);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class, request).setup().get();
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        cell(thumbs, 1, 0).performLongClick();
        cell(thumbs, 1, 1).performClick();
        ShadowLooper.idleMainLooper();
        // The private mModeCallback is read and its onOpen called directly, in place of tapping
        // the action mode's menu. Under a pick request this finishes the thumbnail activity with a
        // result.
        TPicSelectActionModeCallBack callback = org.robolectric.util.ReflectionHelpers.getField(thumbs, "mModeCallback");
        callback.onOpen();
        assertTrue(thumbs.isFinishing());
        Intent result = shadowOf(thumbs).getResultIntent();
        // The result carries both selected pictures as ClipData, each one a MediaStore image
        // content URI.
        assertEquals(2, result.getClipData().getItemCount());
        assertTrue(result.getClipData().getItemAt(0).getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // The thumbnail result is fed back to the folder activity as the answer to its
        // started-for-result intent. The folder activity must pass it on as its own result and
        // finish.
        shadowOf(folders).receiveResult(shadowOf(folders).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertTrue(folders.isFinishing());
        assertEquals(2, shadowOf(folders).getResultIntent().getClipData().getItemCount());
    }

    @Test
    public void hideAFolderAndUnhideItFromTheHiddenList() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.picture("Pictures/Other/x.png", NOON);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        ListView list = folderList(folders);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        View other = list.getAdapter().getView(1, null, list);
        assertEquals("Other", ((TextView) other.findViewById(R.id.file_title)).getText().toString());
        other.performLongClick();
        PicFolderFragment fragment = (PicFolderFragment) folders.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The long press opens the action mode, which is kept in the private mMode field.
        assertTrue(org.robolectric.util.ReflectionHelpers.getField(fragment, "mMode") != null);
        // the action mode's Hide
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(fragment, "hideSelectedFolders");
        // Hiding drops Other from the list at once and stores its path in the list read by
        // HideFileManager.getHideFilePathList(folders, 4).
        assertEquals(1, list.getAdapter().getCount());
        String otherPath = TestHost.storage("Pictures/Other").getPath();
        assertTrue(com.galrevik.filemanager.sql.HideFileManager.getHideFilePathList(folders, 4).contains(otherPath));

        org.robolectric.fakes.RoboMenuItem hiddenList = new org.robolectric.fakes.RoboMenuItem(0);
        hiddenList.setTitle(folders.getString(R.string.menu_hide_list));
        // The fragment handles the item by its title and opens TCommonHidenActivity, whose list
        // holds the hidden path at position 0.
        fragment.onOptionsItemSelected(hiddenList);
        com.galrevik.filemanager.ui.hiden.TCommonHidenActivity hidden = TestHost.follow(folders, com.galrevik.filemanager.ui.hiden.TCommonHidenActivity.class);
        ListView paths = (ListView) hidden.findViewById(R.id.hide_list);
        assertEquals(otherPath, paths.getAdapter().getItem(0));
        // Checking the row and clicking unhide empties the stored hide list.
        paths.setItemChecked(0, true);
        hidden.findViewById(R.id.btn_unhide).performClick();
        assertTrue(com.galrevik.filemanager.sql.HideFileManager.getHideFilePathList(folders, 4).isEmpty());
    }

    @Test
    public void theImageBrowserSwipesZoomsSharesAndDeletes() throws Exception {
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.picture("DCIM/Camera/b.png", NOON + 1000);
        TestHost.picture("DCIM/Camera/c.png", NOON + 2000);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Clicking the left cell, c, opens the browser inside the same activity at page 1 of 3.
        cell(thumbs, 1, 0).performClick();
        ShadowLooper.idleMainLooper();
        View browser = thumbs.findViewById(R.id.imagebrowser_svp_pager);
        TestHost.waitFor(() -> browser != null && browser.isShown());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browser;
        TextView page = (TextView) thumbs.findViewById(R.id.imagebrowser_ptv_page);
        assertEquals("1/3", page.getText().toString());
        // Moving to item 1 shows b and updates the label to 2/3.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/3", page.getText().toString());

        // a double tap zooms in and out
        View photo = pager.findViewById(1);
        long now = android.os.SystemClock.uptimeMillis();
        // Two down/up pairs at (10, 10), 100 ms apart and each up 10 ms after its down, form the
        // double tap. The scale is then expected to be 2.
        for (int i = 0; i < 2; i++) {
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now + i * 100, now + i * 100, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now + i * 100, now + i * 100 + 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(2f, photo.getScaleX(), 0.01);

        android.support.v4.app.Fragment gallery = thumbs.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
        org.robolectric.fakes.RoboMenuItem share = new org.robolectric.fakes.RoboMenuItem(0);
        share.setTitle(thumbs.getString(R.string.menu_pic_share));
        gallery.onOptionsItemSelected(share);
        Intent sent = shadowOf(thumbs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared stream is the page on show, b.
        assertTrue(((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("b.png"));

        // The fake item carries the delete id. After b is removed, the browser shows page 2 of the
        // 2 remaining pictures.
        org.robolectric.fakes.RoboMenuItem delete = new org.robolectric.fakes.RoboMenuItem(R.id.image_browser_delete);
        delete.setTitle(thumbs.getString(R.string.menu_delete));
        gallery.onOptionsItemSelected(delete);
        TestHost.waitFor(() -> !TestHost.storage("DCIM/Camera/b.png").exists() && "2/2".equals(page.getText().toString()));

        org.robolectric.fakes.RoboMenuItem slideShow = new org.robolectric.fakes.RoboMenuItem(R.id.image_browser_slide_show);
        slideShow.setTitle(thumbs.getString(R.string.menu_slide_show));
        gallery.onOptionsItemSelected(slideShow);
        // Four seconds into the show, the label reads 1/2.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("1/2", page.getText().toString());
    }

    /**
     * The screen drawn frame by frame, as the pager scrolls in its draws, until the given page is
     * shown and settled at the centre.
     */
    private static void settle(Activity activity, android.support.v4.view.ViewPager pager, int item) {
        // Draws the whole window every 20 ms of looper time, up to 10,000 ms or 500 frames,
        // because the pager advances its scroll while drawing. The page counts as settled when its
        // left edge equals the pager's scrollX.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int time = 0; time < 10000; time += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
            View page = pager.findViewById(item);
            if (pager.getCurrentItem() == item && page != null && page.getLeft() == pager.getScrollX()) {
                return;
            }
        }
        throw new AssertionError("page " + item + " not shown");
    }

    @Test
    public void theSlideShowKeepsEachPictureUprightAtEveryStepAndAfterASwipe() throws Exception {
        // a and b are one second apart, so both share the first thumbnail row, with b on the left.
        TestHost.picture("DCIM/Camera/a.png", NOON);
        TestHost.picture("DCIM/Camera/b.png", NOON + 1000);
        PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class).setup().get();
        PicThumbActivity thumbs = openFolder(folders, "Camera");
        PinnedHeaderListView grid = thumbs(thumbs);
        TestHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        cell(thumbs, 1, 0).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) thumbs.findViewById(R.id.imagebrowser_svp_pager);
        TestHost.waitFor(() -> pager.isShown());
        android.support.v4.app.Fragment gallery = thumbs.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
        org.robolectric.fakes.RoboMenuItem slideShow = new org.robolectric.fakes.RoboMenuItem(R.id.image_browser_slide_show);
        slideShow.setTitle(thumbs.getString(R.string.menu_slide_show));
        gallery.onOptionsItemSelected(slideShow);
        // rotated to the second picture, zoomed back to the first, rotated to the second again
        for (int item : new int[] {1, 0, 1}) {
            settle(thumbs, pager, item);
            assertEquals(0f, pager.findViewById(item).getRotation() % 360, 0.01);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // a tap stops the show; a swipe brings the first picture back
        View photo = pager.findViewById(1);
        long now = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // A smooth scroll back to item 0, settled frame by frame before its rotation is checked.
        pager.setCurrentItem(0, true);
        settle(thumbs, pager, 0);
        assertEquals(0f, pager.findViewById(0).getRotation() % 360, 0.01);
    }

    /** A GIF of one red pixel. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    @Test
    public void aPictureAndAGifOpenFromTheFolderScreenInTheBrowser() throws Exception {
        // Opens FolderScreen from home on the storage root. Tapping shots enters the folder, and
        // tapping c.gif starts a viewing intent.
        TestHost.picture("shots/a.png", NOON);
        TestHost.picture("shots/b.png", NOON + 1000);
        java.nio.file.Files.write(TestHost.storage("shots/c.gif").toPath(), GIF);
        com.galrevik.filemanager.ui.directory.FolderScreen screen =
                com.galrevik.filemanager.ui.directory.FolderScreen.openFromHome(TestHost.storage("").getPath());
        screen.tap("shots");
        screen.tap("c.gif");
        Intent view = TestHost.nextStarted(screen.activity);
        // The intent is resolved to check that ImageBrowserActivity handles it, then given that
        // class so the browser can be built with it.
        android.content.pm.ResolveInfo target = screen.activity.getPackageManager().resolveActivity(view, 0);
        assertEquals(ImageBrowserActivity.class.getName(), target.activityInfo.name);
        view.setClassName(screen.activity, target.activityInfo.name);
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, view).setup().get();
        TextView page = (TextView) browser.findViewById(R.id.imagebrowser_ptv_page);
        // The label ending in /3 shows that the browser lists the whole folder, not just the GIF.
        TestHost.waitFor(() -> page.getText().toString().endsWith("/3"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browser.findViewById(R.id.imagebrowser_svp_pager);
        android.widget.ImageView gif = (android.widget.ImageView) pager.findViewById(pager.getCurrentItem());
        // The current page's image must become a GifDrawable from the pl.droidsonroids.gif
        // library.
        TestHost.waitFor(() -> gif.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable);
    }

    /**
     * Runs with the shadow class named in Config, whose static wallpaper field is checked at the
     * end.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = com.galrevik.filemanager.WallpaperStandIn.class)
    public void theShownPictureBecomesTheWallpaper() throws Exception {
        TestHost.picture("shots/a.png", NOON);
        // The browser is started directly with the app's own view action, a file URI and
        // image/png, with no folder screen in between.
        Intent view = new Intent("com.galrevik.filemanager.core.TomiIntent.ACTION_VIEW")
                .setDataAndType(android.net.Uri.fromFile(TestHost.storage("shots/a.png")), "image/png")
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, view).setup().get();
        // Here the gallery fragment sits in fragment_container, not in fragment_gallery as it does
        // inside the thumbnail activity.
        android.support.v4.app.Fragment gallery = browser.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        org.robolectric.fakes.RoboMenuItem wallpaper = new org.robolectric.fakes.RoboMenuItem(0);
        wallpaper.setTitle(browser.getString(R.string.menu_pic_set_as));
        gallery.onOptionsItemSelected(wallpaper);
        // Success is shown by the latest toast matching pic_set_wallpaper_suc.
        TestHost.waitFor(() -> browser.getString(R.string.pic_set_wallpaper_suc).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(com.galrevik.filemanager.WallpaperStandIn.wallpaper != null);
    }
}
