/*
 * Lists the entries of an archive opened by the intent's data path and lets the user browse its
 * folders and extract all of it or only the checked rows. showFolder rebuilds mEntries and the
 * list adapter from the archiver for one in-archive path, and mCurrentPath records that path. Row
 * positions index straight into mEntries, which is what the tap and the checked-extract handlers
 * depend on. Back climbs through getParent until the root, and extraction hands the archiver, the
 * entries and a target folder to ProgressUnarchiver, which reports its result as a toast.
 */
package com.galrevik.filemanager.ui.archive;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galrevik.filemanager.archiver.BaseArchiver;
import com.galrevik.filemanager.archiver.ProgressUnarchiver;
import com.galrevik.filemanager.archiver.SimpleArchiver;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a zip or rar archive's entries (folders first, with sizes), enters its folders, and
 * extracts the whole archive or the checked entries into a folder named after it.
 */
public class ArchiveBrowserActivity extends BaseActivity {
    /**
     * Loaded once in onCreate; the activity finishes before any view exists if it is null, so
     * every later method can use it.
     */
    private BaseArchiver mArchiver;
    private String mArchivePath;
    /**
     * The in-archive folder on screen; "" is the root, and onBackPressed tests its length to tell
     * root from subfolder.
     */
    private String mCurrentPath = "";
    /**
     * Sorted in row order, so a ListView position is also an index here; replaced, not mutated, by
     * each showFolder.
     */
    private List<BaseArchiver.ArchivedFile> mEntries = new ArrayList<BaseArchiver.ArchivedFile>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArchivePath = getIntent().getData().getPath();
        mArchiver = SimpleArchiver.loadArchiver(mArchivePath);
        if (mArchiver == null) {
            Toast.makeText(this, R.string.archiver_bad_archived_file, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_archive_browser);
        mListView = (ListView) findViewById(R.id.archive_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only folder rows react to a tap; a tap on a file just toggles its check mark in
                // the multiple-choice list.
                BaseArchiver.ArchivedFile entry = mEntries.get(position);
                if (entry.mIsDirectory) {
                    showFolder(entry.mPath);
                }
            }
        });
        findViewById(R.id.archive_extract_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null entry list means the whole archive.
                extract(null);
            }
        });
        findViewById(R.id.archive_extract_checked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BaseArchiver.ArchivedFile> checked = new ArrayList<BaseArchiver.ArchivedFile>();
                // Positions that were never checked read as false, so the loop walks every row of
                // the current folder and keeps only the checked ones.
                SparseBooleanArray positions = mListView.getCheckedItemPositions();
                for (int i = 0; i < mEntries.size(); i++) {
                    if (positions.get(i)) {
                        checked.add(mEntries.get(i));
                    }
                }
                // With nothing checked the button does nothing; no empty extraction is started.
                if (!checked.isEmpty()) {
                    extract(checked);
                }
            }
        });
        // Opens at the archive root.
        showFolder("");
    }

    private void showFolder(String path) {
        // A null path is treated as the root.
        mCurrentPath = path == null ? "" : path;
        // The title is the archive's file name, a slash, then the current path; at the root it
        // ends in the bare slash.
        setTitle(new File(mArchivePath).getName() + "/" + mCurrentPath);
        // Copied into a new list so the sort below never reorders the archiver's own list.
        mEntries = new ArrayList<BaseArchiver.ArchivedFile>(mArchiver.listFiles(mCurrentPath));
        // Folders come before files, then names compare case-insensitively, so "docs", "Music",
        // "a.txt", "B.txt" sort as docs, Music, a.txt, B.txt.
        Collections.sort(mEntries, new Comparator<BaseArchiver.ArchivedFile>() {
            @Override
            public int compare(BaseArchiver.ArchivedFile a, BaseArchiver.ArchivedFile b) {
                if (a.mIsDirectory != b.mIsDirectory) {
                    return a.mIsDirectory ? -1 : 1;
                }
                return a.mName.compareToIgnoreCase(b.mName);
            }
        });
        List<String> rows = new ArrayList<String>();
        for (BaseArchiver.ArchivedFile entry : mEntries) {
            // A folder row reads "name/" and a file row "name", two spaces and its formatted size.
            rows.add(entry.mIsDirectory ? entry.mName + "/" : entry.mName + "  " + Utils.formatFileSize(entry.mSize));
        }
        // Clearing the choices keeps checks from the previous folder from landing on the new rows
        // at the same positions.
        mListView.clearChoices();
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    @Override
    public void onBackPressed() {
        // Inside a subfolder, back shows its parent, or the root when getParent returns null; only
        // at the root does back leave the activity.
        if (mCurrentPath.length() > 0) {
            BaseArchiver.ArchivedFile parent = mArchiver.getParent(mCurrentPath);
            showFolder(parent == null ? "" : parent.mPath);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Extracts the entries (all when null) into a new folder named after the archive, made unique
     * as the folder screen's Extract does.
     */
    private void extract(List<BaseArchiver.ArchivedFile> entries) {
        // A new unarchiver per extraction, bound to this activity for its progress UI.
        ProgressUnarchiver unarchiver = new ProgressUnarchiver(this);
        unarchiver.setOnUnarchiveCompletedListener(new ProgressUnarchiver.OnUnarchiveCompletedListener() {
            @Override
            public void onUnarchiveCompleted(int nResult) {
                // Success, user cancel and every other result code each map to their own toast
                // text.
                int tip = nResult == ProgressUnarchiver.RESULT_SUCCEED ? R.string.toast_extract_suc
                        : nResult == ProgressUnarchiver.RESULT_USER_CANCELED ? R.string.toast_extract_cancel
                        : R.string.toast_extract_fail;
                Toast.makeText(ArchiveBrowserActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        });
        // The target is the archive's parent folder plus the name deleteExt returns, so
        // "/sdcard/photos.zip" gives the folder "photos" beside it, made unique if it already
        // exists.
        File archive = new File(mArchivePath);
        unarchiver.unarchive(mArchiver, entries, FileUtils.changeFileNameToUnique(this,
                archive.getParent() + File.separator + FileUtils.deleteExt(archive.getName())));
    }
}
