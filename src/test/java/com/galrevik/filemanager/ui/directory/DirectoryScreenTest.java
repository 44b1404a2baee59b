/*
 * Robolectric tests for the folder screen. setUp writes a docs tree with three files of known
 * sizes and times, a subfolder and a dot file. Each test opens the storage root from home through
 * FolderScreen, which taps entries and waits for listings. The tests walk folders with taps, back
 * and the path bar, switch between list and grid, and sort by each key both ways. They also
 * search, create folders, follow the hidden file setting and the hide list, open files, and start
 * from a desktop shortcut. Settings are read back through SpConfig, and private state such as the
 * adapter's highlight set is reached by reflection.
 */
package com.galrevik.filemanager.ui.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.adapter.FileBaseAdapter;
import com.galrevik.filemanager.adapter.FileExploreListAdapter;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TShortcut;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.notepad.NotepadActivity;
import com.galrevik.filemanager.sql.HideFileManager;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.hidelist.HideListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryScreenTest {
    private DirectFragmentActivity mActivity;
    private File mRoot;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        mRoot = TestHost.storage("");
        TestHost.write("docs/b.txt", "bb");
        TestHost.write("docs/a.txt", "a");
        TestHost.write("docs/c.log", "cccccc");
        TestHost.write("docs/inner/deep.txt", "deep");
        TestHost.write("docs/.secret", "hidden");
        // Times are milliseconds since the epoch: a.txt is newest, c.log in the middle, b.txt
        // oldest. The sizes are 1, 2 and 6 bytes. .secret starts with a dot, so it counts as
        // hidden.
        new File(mRoot, "docs/a.txt").setLastModified(3000000000000L);
        new File(mRoot, "docs/b.txt").setLastModified(1000000000000L);
        new File(mRoot, "docs/c.log").setLastModified(2000000000000L);
    }

    /**
     * Set by openStorageFromHome or by the shortcut test, so current() and the other helpers work
     * on the screen of the running test.
     */
    private FolderScreen mScreen;

    /**
     * Every test starts from a loaded root listing, since this waits until docs is shown.
     */
    private FolderScreen openStorageFromHome() {
        mScreen = FolderScreen.openFromHome(mRoot.getPath());
        mActivity = mScreen.activity;
        mScreen.waitForName("docs");
        return mScreen;
    }

    @Test
    public void commonListOpensAFolderAndBackWalksBackThenLeaves() {
        FolderScreen screen = openStorageFromHome();
        String root = mRoot.getPath();
        screen.tap("docs");
        // The listing puts the folder first, then files by name, and leaves out .secret under the
        // default hidden file setting.
        screen.waitForFolder(root + "/docs", "inner", "a.txt", "b.txt", "c.log");
        screen.tap("inner");
        screen.waitForFolder(root + "/docs/inner", "deep.txt");

        mActivity.onBackPressed();
        screen.waitForFolder(root + "/docs", "inner", "a.txt", "b.txt", "c.log");
        mActivity.onBackPressed();
        // The wait checks the adapter's current path rather than the names, because the root holds
        // other entries too.
        TestHost.waitFor(() -> screen.adapter().getCurrentPath().getPath().equals(root));
        // nothing left to go back to: the common list, then leaving the screen
        mActivity.onBackPressed();
        assertTrue(mScreen.current() instanceof TCommonFragment);
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void listGridTogglePathBarAndHistory() {
        FolderScreen screen = openStorageFromHome();
        String root = mRoot.getPath();
        screen.tap("docs");
        screen.tap("inner");
        screen.waitForFolder(root + "/docs/inner", "deep.txt");

        // The layout button toggles the stored content type: 2 with the grid view visible, then
        // back to 1.
        screen.click(R.id.btn_viewlayout);
        assertEquals(2, SpConfig.getDirContentType(mActivity));
        assertEquals(View.VISIBLE, screen.fragment().getView().findViewById(R.id.gridview_files).getVisibility());
        screen.click(R.id.btn_viewlayout);
        assertEquals(1, SpConfig.getDirContentType(mActivity));

        // the path bar's "docs" segment jumps to that parent
        PathBar bar = (PathBar) screen.fragment().getView().findViewById(R.id.path_bar);
        // The path bar's first child holds one segment view per path level, each tagged with its
        // full path. The loop finds the docs segment by that tag.
        android.view.ViewGroup segments = (android.view.ViewGroup) bar.getChildAt(0);
        View docs = null;
        for (int i = 0; i < segments.getChildCount(); i++) {
            if ((root + "/docs").equals(segments.getChildAt(i).getTag())) {
                docs = segments.getChildAt(i);
            }
        }
        docs.performClick();
        screen.waitForFolder(root + "/docs", "inner", "a.txt", "b.txt", "c.log");

        // a folder operation records the folder; the history popup lists it and reopens it
        screen.click(R.id.btn_createFolder);
        FolderScreen.inputDialog().dismiss();
        screen.tap("inner");
        screen.waitForFolder(root + "/docs/inner", "deep.txt");
        // The wait also needs the history list view, so it does not pass on some other dialog that
        // happens to be the latest.
        screen.click(R.id.bt_common);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview_history) != null);
        ListView history = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_history);
        int position = -1;
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            // History items are FavoriteFileInfo. The last one whose path is docs wins, and -1
            // means docs was never recorded.
            if (((FavoriteFileInfo) history.getAdapter().getItem(i)).path.equals(root + "/docs")) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        history.performItemClick(null, position, position);
        screen.waitForFolder(root + "/docs", "inner", "a.txt", "b.txt", "c.log");
    }

    @Test
    public void sortByEachTypeBothWays() throws Exception {
        // Each row holds a name, its content and its modification time. Sizes are 2, 6 and 1
        // bytes, and the times put b oldest, c in the middle and a newest.
        String[][] files = {{"a.txt", "22", "3000000000000"}, {"b.txt", "666666", "1000000000000"}, {"c.log", "1", "2000000000000"}};
        for (String[] f : files) {
            TestHost.write("sortme/" + f[0], f[1]).setLastModified(Long.parseLong(f[2]));
        }
        FolderScreen screen = openStorageFromHome();
        TestHost.waitFor(() -> screen.names().contains("sortme"));
        screen.tap("sortme");
        screen.waitForFolder(mRoot.getPath() + "/sortme", "a.txt", "b.txt", "c.log");
        // The rows run name, size, date, type, each ascending then descending, and are read as
        // expected[type * 2 + desc]. Size ascending is c.log (1 byte), a.txt (2), b.txt (6). Type
        // ascending puts .log before .txt; descending reverses the groups but keeps names
        // ascending within a group.
        String[][] expected = {
                {"a.txt", "b.txt", "c.log"}, {"c.log", "b.txt", "a.txt"}, // name
                {"c.log", "a.txt", "b.txt"}, {"b.txt", "a.txt", "c.log"}, // size
                {"b.txt", "c.log", "a.txt"}, {"a.txt", "c.log", "b.txt"}, // date
                {"c.log", "a.txt", "b.txt"}, {"a.txt", "b.txt", "c.log"}, // type; same type by name
        };
        // type is the row clicked in the sort dialog's list. desc picks the negative button
        // (ascending) or the positive one (descending), and the stored sort order is true only
        // after the positive one.
        for (int type = 0; type < 4; type++) {
            for (int desc = 0; desc < 2; desc++) {
                screen.click(R.id.btn_sortFile);
                android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                        mActivity.getSupportFragmentManager().findFragmentByTag("FileSortDialogFragment");
                AlertDialog alert = (AlertDialog) dialog.getDialog();
                alert.getListView().performItemClick(null, type, type);
                alert.getButton(desc == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
                // Running the main looper lets the dialog's click handlers and the re-sort reach
                // the list before the wait on names.
                ShadowLooper.idleMainLooper();
                final List<String> want = Arrays.asList(expected[type * 2 + desc]);
                TestHost.waitFor(() -> screen.names().equals(want));
                assertEquals(desc == 1, SpConfig.getSortOrder(mActivity));
            }
        }
    }

    @Test
    public void searchFindsByNameAndSaysWhenNothingIsFound() {
        FolderScreen screen = openStorageFromHome();
        screen.tap("docs");
        screen.waitForFolder(mRoot.getPath() + "/docs", "inner", "a.txt", "b.txt", "c.log");
        screen.click(R.id.btn_search);
        EditText search = (EditText) screen.fragment().getView().findViewById(R.id.txt_search);
        search.setText("deep");
        TestHost.waitFor(() -> {
            // Each poll advances the main looper by one second so work scheduled within that time
            // runs. Finding deep.txt from docs shows the search looks into the subfolder inner.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return screen.names().equals(Arrays.asList("deep.txt"));
        });
        search.setText("nothing-like-this");
        // With no match, the empty tip appears with the not-found text.
        android.widget.TextView empty = (android.widget.TextView) screen.fragment().getView().findViewById(R.id.empty_tip);
        TestHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return empty.getVisibility() == View.VISIBLE
                    && empty.getText().toString().equals(mActivity.getString(R.string.search_result_not_found));
        });
    }

    @Test
    public void createFolderAndItsRefusals() {
        FolderScreen screen = openStorageFromHome();
        String docs = mRoot.getPath() + "/docs";
        screen.tap("docs");
        screen.waitForFolder(docs, "inner", "a.txt", "b.txt", "c.log");

        screen.click(R.id.btn_createFolder);
        // confirmInput types into the open input dialog and confirms it; the new folder must show
        // in the listing and exist on disk.
        FolderScreen.confirmInput("made");
        TestHost.waitFor(() -> screen.names().contains("made"));
        assertTrue(new File(docs, "made").isDirectory());

        screen.click(R.id.btn_createFolder);
        // An empty name is refused with a toast.
        FolderScreen.confirmInput("");
        assertEquals(mActivity.getString(R.string.folder_name_empty), ShadowToast.getTextOfLatestToast());

        screen.click(R.id.btn_createFolder);
        FolderScreen.confirmInput("inner");
        // A name that already exists creates nothing nested. Instead, the adapter's highlightItem
        // collection, read by reflection, gains the existing folder's path.
        TestHost.waitFor(() -> ((java.util.Collection<?>) ReflectionHelpers.getField(screen.adapter(), "highlightItem")).contains(docs + "/inner"));
        assertFalse(new File(docs, "inner/inner").exists());
    }

    @Test
    public void hiddenFilesFollowTheSetting() {
        SpConfig.setShowHideFile(RuntimeEnvironment.getApplication(), true);
        FolderScreen screen = openStorageFromHome();
        screen.tap("docs");
        TestHost.waitFor(() -> screen.names().contains(".secret"));

        SpConfig.setShowHideFile(RuntimeEnvironment.getApplication(), false);
        // Clearing the cache and calling asyncLoadData(false) by reflection makes docs load again
        // under the new setting instead of from cached results.
        com.galrevik.filemanager.cache.CacheManager.getInstance().clearAllCache();
        mActivity.getSupportFragmentManager().getFragments();
        ReflectionHelpers.callInstanceMethod(screen.fragment(), "asyncLoadData",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        TestHost.waitFor(() -> screen.names().equals(Arrays.asList("inner", "a.txt", "b.txt", "c.log")));
    }

    @Test
    public void openingATextFileStartsTheViewerAndAnUnknownOneOffersTypes() throws Exception {
        // The .zzz extension has no known type, so tapping it leads to the type chooser.
        TestHost.write("docs/data.zzz", "?");
        FolderScreen screen = openStorageFromHome();
        screen.tap("docs");
        TestHost.waitFor(() -> screen.names().contains("a.txt"));
        screen.tap("a.txt");
        // A text file starts NotepadActivity directly, with the file's path as the intent data.
        Intent viewer = TestHost.nextStarted(mActivity);
        assertEquals(NotepadActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(mRoot.getPath() + "/docs/a.txt", viewer.getData().getPath());

        screen.tap("data.zzz");
        // The wait polls for an AlertDialog whose title is the select type text.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && mActivity.getString(R.string.dialog_select_type).equals(
                        String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    }

    @Test
    public void hiddenListShowsAndUnhidesAnEntry() {
        String secret = TestHost.storage("docs/inner").getPath();
        // Records docs/inner as hidden under list 0, so the docs listing omits it even though the
        // folder exists.
        HideFileManager.addHideFile(RuntimeEnvironment.getApplication(), secret, 0);
        FolderScreen screen = openStorageFromHome();
        screen.tap("docs");
        TestHost.waitFor(() -> screen.names().equals(Arrays.asList("a.txt", "b.txt", "c.log")));

        // Builds a menu item whose id and title are the hide list string and passes it straight to
        // the fragment's options handler.
        android.view.MenuItem hideList = new org.robolectric.fakes.RoboMenuItem(R.string.setting_hide_list);
        ((org.robolectric.fakes.RoboMenuItem) hideList).setTitle(mActivity.getString(R.string.setting_hide_list));
        screen.fragment().onOptionsItemSelected(hideList);
        HideListActivity list = TestHost.follow(mActivity, HideListActivity.class);
        ListView paths = (ListView) list.findViewById(R.id.hide_list);
        assertEquals(secret, paths.getAdapter().getItem(0));
        paths.setItemChecked(0, true);
        // Unhiding the checked path empties the list, sets RESULT_OK and clears list 0 in
        // HideFileManager.
        list.findViewById(R.id.btn_unhide).performClick();
        assertEquals(0, paths.getAdapter().getCount());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(HideFileManager.getHideFilePathList(list, 0).isEmpty());
    }

    @Test
    public void aShortcutOpensItsFolderAndBackGoesHome() {
        // The shortcut is sent as an install broadcast. Its EXTRA_SHORTCUT_INTENT is the launch
        // intent, used here to build the activity directly.
        TShortcut.sendFileToDesktop(RuntimeEnvironment.getApplication(), mRoot.getPath() + "/docs");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // No home screen is involved here, so mScreen and mActivity are set by hand for the
        // helpers.
        FolderScreen screen = mScreen = new FolderScreen();
        mActivity = screen.activity = Robolectric.buildActivity(DirectFragmentActivity.class, shortcut).setup().get();
        screen.waitForFolder(mRoot.getPath() + "/docs", "inner", "a.txt", "b.txt", "c.log");

        mActivity.onBackPressed();
        // Back from the shortcut's folder goes to the common list. The next back starts
        // Home2Activity and finishes.
        assertTrue(mScreen.current() instanceof TCommonFragment);
        mActivity.onBackPressed();
        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Home2Activity.class.getName(), home.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
