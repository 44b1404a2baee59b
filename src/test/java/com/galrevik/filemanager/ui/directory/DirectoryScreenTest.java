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
        new File(mRoot, "docs/a.txt").setLastModified(3000000000000L);
        new File(mRoot, "docs/b.txt").setLastModified(1000000000000L);
        new File(mRoot, "docs/c.log").setLastModified(2000000000000L);
    }

    /** Home, the Directory icon, the common list, then a tap on the storage entry. */
    private DirectoryFragment openStorageFromHome() {
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_DIRECTORY);
        mActivity = TestHost.follow(home, DirectFragmentActivity.class);
        final TCommonFragment common = (TCommonFragment) current();
        final ListView list = (ListView) common.getView();
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) list.getAdapter().getItem(i)).path.equals(mRoot.getPath())) {
                position = i;
            }
        }
        assertTrue("the storage is a common place", position >= 0);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return (DirectoryFragment) current();
    }

    private TBaseFragment current() {
        ShadowLooper.idleMainLooper();
        return ReflectionHelpers.getField(mActivity, "mCurrentFragment");
    }

    private static FileExploreListAdapter adapter(DirectoryFragment fragment) {
        return ReflectionHelpers.getField(fragment, "mAdapter");
    }

    private static List<String> names(DirectoryFragment fragment) {
        FileExploreListAdapter adapter = adapter(fragment);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FileBaseAdapter.ItemData) adapter.getItem(i)).file.getFileName());
        }
        return names;
    }

    private static void waitForFolder(DirectoryFragment fragment, String path, List<String> expected) {
        TestHost.waitFor(() -> adapter(fragment).getCurrentPath().getPath().equals(path) && names(fragment).equals(expected));
    }

    private void open(DirectoryFragment fragment, String name) {
        FileExploreListAdapter adapter = adapter(fragment);
        int position = names(fragment).indexOf(name);
        ListView list = (ListView) fragment.getView().findViewById(R.id.lv_files);
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void click(DirectoryFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The name dialog, which opens after a background check. */
    private static AlertDialog inputDialog() {
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView() instanceof EditText);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirmInput(String text) {
        AlertDialog dialog = inputDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void commonListOpensAFolderAndBackWalksBackThenLeaves() {
        DirectoryFragment fragment = openStorageFromHome();
        String root = mRoot.getPath();
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        waitForFolder(fragment, root + "/docs", Arrays.asList("inner", "a.txt", "b.txt", "c.log"));
        open(fragment, "inner");
        waitForFolder(fragment, root + "/docs/inner", Arrays.asList("deep.txt"));

        mActivity.onBackPressed();
        waitForFolder(fragment, root + "/docs", Arrays.asList("inner", "a.txt", "b.txt", "c.log"));
        mActivity.onBackPressed();
        TestHost.waitFor(() -> adapter(fragment).getCurrentPath().getPath().equals(root));
        // nothing left to go back to: the common list, then leaving the screen
        mActivity.onBackPressed();
        assertTrue(current() instanceof TCommonFragment);
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void listGridTogglePathBarAndHistory() {
        DirectoryFragment fragment = openStorageFromHome();
        String root = mRoot.getPath();
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        open(fragment, "inner");
        waitForFolder(fragment, root + "/docs/inner", Arrays.asList("deep.txt"));

        click(fragment, R.id.btn_viewlayout);
        assertEquals(2, SpConfig.getDirContentType(mActivity));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.gridview_files).getVisibility());
        click(fragment, R.id.btn_viewlayout);
        assertEquals(1, SpConfig.getDirContentType(mActivity));

        // the path bar's "docs" segment jumps to that parent
        PathBar bar = (PathBar) fragment.getView().findViewById(R.id.path_bar);
        android.view.ViewGroup segments = (android.view.ViewGroup) bar.getChildAt(0);
        View docs = null;
        for (int i = 0; i < segments.getChildCount(); i++) {
            if ((root + "/docs").equals(segments.getChildAt(i).getTag())) {
                docs = segments.getChildAt(i);
            }
        }
        docs.performClick();
        waitForFolder(fragment, root + "/docs", Arrays.asList("inner", "a.txt", "b.txt", "c.log"));

        // a folder operation records the folder; the history popup lists it and reopens it
        click(fragment, R.id.btn_createFolder);
        inputDialog().dismiss();
        open(fragment, "inner");
        waitForFolder(fragment, root + "/docs/inner", Arrays.asList("deep.txt"));
        click(fragment, R.id.bt_common);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview_history) != null);
        ListView history = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_history);
        int position = -1;
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) history.getAdapter().getItem(i)).path.equals(root + "/docs")) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        history.performItemClick(null, position, position);
        waitForFolder(fragment, root + "/docs", Arrays.asList("inner", "a.txt", "b.txt", "c.log"));
    }

    @Test
    public void sortByEachTypeBothWays() throws Exception {
        String[][] files = {{"a.txt", "22", "3000000000000"}, {"b.txt", "666666", "1000000000000"}, {"c.log", "1", "2000000000000"}};
        for (String[] f : files) {
            TestHost.write("sortme/" + f[0], f[1]).setLastModified(Long.parseLong(f[2]));
        }
        DirectoryFragment fragment = openStorageFromHome();
        TestHost.waitFor(() -> names(fragment).contains("sortme"));
        open(fragment, "sortme");
        waitForFolder(fragment, mRoot.getPath() + "/sortme", Arrays.asList("a.txt", "b.txt", "c.log"));
        String[][] expected = {
                {"a.txt", "b.txt", "c.log"}, {"c.log", "b.txt", "a.txt"}, // name
                {"c.log", "a.txt", "b.txt"}, {"b.txt", "a.txt", "c.log"}, // size
                {"b.txt", "c.log", "a.txt"}, {"a.txt", "c.log", "b.txt"}, // date
                {"c.log", "a.txt", "b.txt"}, {"a.txt", "b.txt", "c.log"}, // type; same type by name
        };
        for (int type = 0; type < 4; type++) {
            for (int desc = 0; desc < 2; desc++) {
                click(fragment, R.id.btn_sortFile);
                android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                        mActivity.getSupportFragmentManager().findFragmentByTag("FileSortDialogFragment");
                AlertDialog alert = (AlertDialog) dialog.getDialog();
                alert.getListView().performItemClick(null, type, type);
                alert.getButton(desc == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                final List<String> want = Arrays.asList(expected[type * 2 + desc]);
                TestHost.waitFor(() -> names(fragment).equals(want));
                assertEquals(desc == 1, SpConfig.getSortOrder(mActivity));
            }
        }
    }

    @Test
    public void searchFindsByNameAndSaysWhenNothingIsFound() {
        DirectoryFragment fragment = openStorageFromHome();
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        waitForFolder(fragment, mRoot.getPath() + "/docs", Arrays.asList("inner", "a.txt", "b.txt", "c.log"));
        click(fragment, R.id.btn_search);
        EditText search = (EditText) fragment.getView().findViewById(R.id.txt_search);
        search.setText("deep");
        TestHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return names(fragment).equals(Arrays.asList("deep.txt"));
        });
        search.setText("nothing-like-this");
        android.widget.TextView empty = (android.widget.TextView) fragment.getView().findViewById(R.id.empty_tip);
        TestHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return empty.getVisibility() == View.VISIBLE
                    && empty.getText().toString().equals(mActivity.getString(R.string.search_result_not_found));
        });
    }

    @Test
    public void createFolderAndItsRefusals() {
        DirectoryFragment fragment = openStorageFromHome();
        String docs = mRoot.getPath() + "/docs";
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        waitForFolder(fragment, docs, Arrays.asList("inner", "a.txt", "b.txt", "c.log"));

        click(fragment, R.id.btn_createFolder);
        confirmInput("made");
        TestHost.waitFor(() -> names(fragment).contains("made"));
        assertTrue(new File(docs, "made").isDirectory());

        click(fragment, R.id.btn_createFolder);
        confirmInput("");
        assertEquals(mActivity.getString(R.string.folder_name_empty), ShadowToast.getTextOfLatestToast());

        click(fragment, R.id.btn_createFolder);
        confirmInput("inner");
        TestHost.waitFor(() -> ((java.util.Collection<?>) ReflectionHelpers.getField(adapter(fragment), "highlightItem")).contains(docs + "/inner"));
        assertFalse(new File(docs, "inner/inner").exists());
    }

    @Test
    public void hiddenFilesFollowTheSetting() {
        SpConfig.setShowHideFile(RuntimeEnvironment.getApplication(), true);
        DirectoryFragment fragment = openStorageFromHome();
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        TestHost.waitFor(() -> names(fragment).contains(".secret"));

        SpConfig.setShowHideFile(RuntimeEnvironment.getApplication(), false);
        com.galrevik.filemanager.cache.CacheManager.getInstance().clearAllCache();
        mActivity.getSupportFragmentManager().getFragments();
        ReflectionHelpers.callInstanceMethod(fragment, "asyncLoadData",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        TestHost.waitFor(() -> names(fragment).equals(Arrays.asList("inner", "a.txt", "b.txt", "c.log")));
    }

    @Test
    public void openingATextFileStartsTheViewerAndAnUnknownOneOffersTypes() throws Exception {
        TestHost.write("docs/data.zzz", "?");
        DirectoryFragment fragment = openStorageFromHome();
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        TestHost.waitFor(() -> names(fragment).contains("a.txt"));
        open(fragment, "a.txt");
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NotepadActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(mRoot.getPath() + "/docs/a.txt", viewer.getData().getPath());

        open(fragment, "data.zzz");
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.dialog_select_type), shadowOf(types).getTitle().toString());
    }

    @Test
    public void hiddenListShowsAndUnhidesAnEntry() {
        String secret = TestHost.storage("docs/inner").getPath();
        HideFileManager.addHideFile(RuntimeEnvironment.getApplication(), secret, 0);
        DirectoryFragment fragment = openStorageFromHome();
        TestHost.waitFor(() -> names(fragment).contains("docs"));
        open(fragment, "docs");
        TestHost.waitFor(() -> names(fragment).equals(Arrays.asList("a.txt", "b.txt", "c.log")));

        android.view.MenuItem hideList = new org.robolectric.fakes.RoboMenuItem(R.string.setting_hide_list);
        ((org.robolectric.fakes.RoboMenuItem) hideList).setTitle(mActivity.getString(R.string.setting_hide_list));
        fragment.onOptionsItemSelected(hideList);
        HideListActivity list = TestHost.follow(mActivity, HideListActivity.class);
        ListView paths = (ListView) list.findViewById(R.id.hide_list);
        assertEquals(secret, paths.getAdapter().getItem(0));
        paths.setItemChecked(0, true);
        list.findViewById(R.id.btn_unhide).performClick();
        assertEquals(0, paths.getAdapter().getCount());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(HideFileManager.getHideFilePathList(list, 0).isEmpty());
    }

    @Test
    public void aShortcutOpensItsFolderAndBackGoesHome() {
        TShortcut.sendFileToDesktop(RuntimeEnvironment.getApplication(), mRoot.getPath() + "/docs");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        mActivity = Robolectric.buildActivity(DirectFragmentActivity.class, shortcut).setup().get();
        DirectoryFragment fragment = (DirectoryFragment) current();
        waitForFolder(fragment, mRoot.getPath() + "/docs", Arrays.asList("inner", "a.txt", "b.txt", "c.log"));

        mActivity.onBackPressed();
        assertTrue(current() instanceof TCommonFragment);
        mActivity.onBackPressed();
        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Home2Activity.class.getName(), home.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
