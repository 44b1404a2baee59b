/*
 * Drives the directory screen through its real widgets in Robolectric tests. openFromHome goes
 * from the home activity to DirectFragmentActivity, taps a common place and keeps that activity.
 * The other methods read the current fragment and its adapter afresh through private fields on
 * every call, so they always see the screen as the last reload left it. Each action clicks and
 * then idles the main looper, so posted work runs before the next step. The two scenario methods
 * chain these actions on a network place and check the server's folder on disk.
 */
package com.galrevik.filemanager.ui.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.adapter.FileBaseAdapter;
import com.galrevik.filemanager.adapter.FileExploreListAdapter;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.activities.Home2Activity;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the folder screen as a user does, from the home screen's Directory icon.
 */
public class FolderScreen {
    /**
     * Set only by openFromHome; every instance method reaches the fragment through it, so a screen
     * made with the bare constructor has a null activity.
     */
    public DirectFragmentActivity activity;

    /** Home, the Directory icon, then a tap on the common place with this path. */
    public static FolderScreen openFromHome(String placePath) {
        FolderScreen screen = new FolderScreen();
        Home2Activity home = TestHost.startHome();
        TestHost.tapHomeIcon(home, HomeView.ACTIVITY_DIRECTORY);
        screen.activity = TestHost.follow(home, DirectFragmentActivity.class);
        // The first fragment's view is the list of common places, whose items are
        // FavoriteFileInfo; the wait counts the entries again on each check, so the list may fill
        // after the activity starts.
        final ListView list = (ListView) screen.current().getView();
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
        // Stays -1 when no entry's path matches. The loop does not break, so when two entries
        // match, the later one is clicked.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) list.getAdapter().getItem(i)).path.equals(placePath)) {
                position = i;
            }
        }
        assertTrue("a common place: " + placePath, position >= 0);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Idling first lets pending fragment switches finish. The field is read by its private name,
     * so renaming mCurrentFragment breaks every helper here.
     */
    public TBaseFragment current() {
        ShadowLooper.idleMainLooper();
        return ReflectionHelpers.getField(activity, "mCurrentFragment");
    }

    /**
     * Throws ClassCastException while the current fragment is anything else, such as the place
     * list before a place is tapped.
     */
    public DirectoryFragment fragment() {
        return (DirectoryFragment) current();
    }

    public FileExploreListAdapter adapter() {
        return ReflectionHelpers.getField(fragment(), "mAdapter");
    }

    public String path() {
        return adapter().getCurrentPath().getPath();
    }

    public List<String> names() {
        FileExploreListAdapter adapter = adapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FileBaseAdapter.ItemData) adapter.getItem(i)).file.getFileName());
        }
        return names;
    }

    public void waitForFolder(String path, String... expected) {
        // Both the path and the exact order must match: waitForFolder("/x", "a", "b") keeps
        // waiting while the list reads b, a.
        TestHost.waitFor(() -> path().equals(path) && names().equals(Arrays.asList(expected)));
    }

    public void waitForName(String name) {
        TestHost.waitFor(() -> names().contains(name));
    }

    /**
     * Asks the adapter for a new row at the name's index instead of finding a shown child, so it
     * also works for rows scrolled out of view. The name must be listed, because indexOf gives -1
     * otherwise.
     */
    private android.view.View row(String name) {
        ListView list = (ListView) fragment().getView().findViewById(R.id.lv_files);
        return list.getAdapter().getView(names().indexOf(name), null, list);
    }

    /** Taps the item: opens it, or toggles it while a selection is open. */
    public void tap(String name) {
        waitForName(name);
        row(name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the checked flag on the item data, not on the checkbox view.
     */
    private boolean isChecked(String name) {
        FileExploreListAdapter adapter = adapter();
        return ((FileBaseAdapter.ItemData) adapter.getItem(names().indexOf(name))).file.isChecked();
    }

    /** The first by long press, the others by their checkboxes (again if a reload dropped it). */
    public void select(String... names) {
        // Each name gets up to three attempts. The first attempt always runs, and later ones run
        // only while the item is still unchecked. If a reload drops the check after attempt 0,
        // attempt 1 clicks the item again; a checked item ends the loop.
        for (int i = 0; i < names.length; i++) {
            for (int attempt = 0; attempt < 3 && !(attempt > 0 && isChecked(names[i])); attempt++) {
                waitForName(names[i]);
                android.view.View row = row(names[i]);
                // A long press is used only for the first name while nothing is selected. Every
                // other name, and any retry after the selection has opened, goes through the
                // checkbox.
                if (i == 0 && adapter().getSelectedNum() == 0) {
                    row.performLongClick();
                } else {
                    row.findViewById(R.id.checkbox).performClick();
                }
                ShadowLooper.idleMainLooper();
            }
        }
    }

    public void click(int id) {
        fragment().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An entry of the More menu. */
    public void more(int itemId) {
        // The More button is clicked first so that the fragment's moreMenu exists. The entry is
        // then run by id on its Menu, without tapping a popup row.
        click(R.id.btn_more_file);
        android.widget.PopupMenu menu = ReflectionHelpers.getField(fragment(), "moreMenu");
        menu.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The name dialog, which opens after a background check. */
    public static AlertDialog inputDialog() {
        // The EditText check tells the name dialog apart from any other AlertDialog that happens
        // to be the latest one.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView() instanceof EditText);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirmInput(String text) {
        AlertDialog dialog = inputDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The text is set before the positive button is clicked. Idling afterwards lets the
        // dialog's result be handled before this method returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The history popup's entry for the path. */
    public void goTo(String path) {
        click(R.id.bt_common);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview_history) != null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_history);
        // Every entry with the path is clicked, not only the first. The final wait holds until the
        // adapter's current path equals the path.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FavoriteFileInfo) list.getAdapter().getItem(i)).path.equals(path)) {
                list.performItemClick(null, i, i);
            }
        }
        TestHost.waitFor(() -> path().equals(path));
    }

    /**
     * On a network place: creates the folder Made, renames notes.txt to renamed.txt, then deletes
     * it with the given folder, each checked in the server's own folder.
     */
    public void createRenameAndDelete(java.io.File serverRoot, String folderToDelete) {
        // Each step is checked in serverRoot on disk as well as in the list, which shows that the
        // network place changed the server's own folder.
        click(R.id.btn_createFolder);
        confirmInput("Made");
        waitForName("Made");
        assertTrue(new java.io.File(serverRoot, "Made").isDirectory());

        select("notes.txt");
        more(R.id.menu_rename);
        confirmInput("renamed.txt");
        waitForName("renamed.txt");
        assertTrue(new java.io.File(serverRoot, "renamed.txt").exists());

        // folderToDelete must already be listed and exist in serverRoot. The wait ends only when
        // both it and renamed.txt are gone from disk.
        select("renamed.txt", folderToDelete);
        click(R.id.btn_deleteFile);
        TestHost.waitFor(() -> !new java.io.File(serverRoot, "renamed.txt").exists()
                && !new java.io.File(serverRoot, folderToDelete).exists());
    }

    /**
     * On a network place showing notes.txt ("remote notes"): opens it (downloaded first), copies it
     * down to the storage, then copies the storage's up.txt ("going up") up to the place's root.
     */
    public void openAndCopyUpAndDown(String placeRoot, java.io.File serverRoot) throws java.io.IOException {
        // The storage root is reached later through goTo, so it must be an entry of the history
        // popup.
        String local = TestHost.storage("").getPath();
        TestHost.write("up.txt", "going up");
        tap("notes.txt");
        // Tapping the file starts a viewing activity; the opened file is taken from the data path
        // of that intent.
        java.io.File opened = new java.io.File(TestHost.nextStarted(activity).getData().getPath());
        // Waiting for 12 bytes, the length of "remote notes", lets the download finish before the
        // content is read.
        TestHost.waitFor(() -> opened.length() == "remote notes".length());
        assertEquals("remote notes", new String(java.nio.file.Files.readAllBytes(opened.toPath())));

        select("notes.txt");
        click(R.id.btn_copyFile);
        goTo(local);
        click(R.id.btn_plasterFile);
        java.io.File down = new java.io.File(local, "notes.txt");
        TestHost.waitFor(() -> down.length() == "remote notes".length());
        assertEquals("remote notes", new String(java.nio.file.Files.readAllBytes(down.toPath())));
        // the paste bar closes, and rows take long presses again, once the new row is shown
        waitForName("notes.txt");

        select("up.txt");
        click(R.id.btn_copyFile);
        goTo(placeRoot);
        click(R.id.btn_plasterFile);
        // an upload may run on its own thread and end after the folder is read again
        java.io.File up = new java.io.File(serverRoot, "up.txt");
        TestHost.waitFor(() -> up.length() == "going up".length());
        assertEquals("going up", new String(java.nio.file.Files.readAllBytes(up.toPath())));
    }
}
