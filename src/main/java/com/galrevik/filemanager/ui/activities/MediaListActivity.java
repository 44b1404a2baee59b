/*
 * Builds a single-list screen for music, documents or downloads, chosen by KEY_KIND. Without
 * KEY_ID, music and documents list folders (and music also lists album, singer and year groups).
 * Tapping one starts a new instance of this screen with KEY_GROUP_TYPE and KEY_ID, which then
 * lists that folder's or group's files. Downloads always list files. Rows are made in a background
 * query and fed to the adapter. Checkbox changes and select-all update the bottom bar's count, and
 * the bar's file operations call back here, where most of them reload the list.
 */
package com.galrevik.filemanager.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrevik.filemanager.adapter.ListViewCustomAdapter;
import com.galrevik.filemanager.common.IntentBuilder;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.doc.DocumentFolders;
import com.galrevik.filemanager.datacenter.download.DownloadRender;
import com.galrevik.filemanager.datacenter.music.MusicFolders;
import com.galrevik.filemanager.datacenter.music.MusicGroup;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.entities.listviewitem.AlbumsListViewItem;
import com.galrevik.filemanager.entities.listviewitem.AudioDetailListViewItem;
import com.galrevik.filemanager.entities.listviewitem.AudioFoldersListViewItem;
import com.galrevik.filemanager.entities.listviewitem.BaseListViewItem;
import com.galrevik.filemanager.entities.listviewitem.DocsDetailListViewItem;
import com.galrevik.filemanager.entities.listviewitem.DocsFoldersListViewItem;
import com.galrevik.filemanager.entities.listviewitem.ListViewCustomItem;
import com.galrevik.filemanager.common.CopyPathHelper;
import com.galrevik.filemanager.ui.FileOperator;
import com.galrevik.filemanager.ui.customview.DocumentBottomBar;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.customview.MusicBottomBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The Music, Documents and Downloads screens of the home ring, one host for the three: rows of
 * ListViewCustomAdapter over the selection bar. Music lists its folders and the album, singer and
 * decade groups, Documents its folders; a tap opens this screen on that folder's files.
 */
public class MediaListActivity extends BaseActivity implements DocumentBottomBar.OnOperatorListener {
    /** HomeView.ACTIVITY_MUSIC, ACTIVITY_DOCS or ACTIVITY_DOWNLOAD. */
    public static final String KEY_KIND = "kind";
    /** The folder (MusicGroup.GROUP_NONE) or music group whose files are shown. */
    public static final String KEY_GROUP_TYPE = "group_type";
    /**
     * Its presence switches queryRows from folders to files; its value is the folder or group id.
     */
    public static final String KEY_ID = "id";

    /**
     * Set once from the intent, so one instance always shows one kind.
     */
    private int mKind;
    private DocumentBottomBar mBar;
    private final ListViewCustomAdapter mAdapter = new ListViewCustomAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing kind falls back to downloads.
        mKind = getIntent().getIntExtra(KEY_KIND, HomeView.ACTIVITY_DOWNLOAD);
        setTitle(mKind == HomeView.ACTIVITY_MUSIC ? R.string.home_item_music
                : mKind == HomeView.ACTIVITY_DOCS ? R.string.home_item_documents : R.string.home_item_downloads);
        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ListViewCustomItem) mAdapter.getItem(position)).onClick(view);
            }
        });
        // Music gets MusicBottomBar; the assignment means it is also a DocumentBottomBar, so the
        // rest of the screen treats both the same.
        mBar = mKind == HomeView.ACTIVITY_MUSIC ? new MusicBottomBar(this, null) : new DocumentBottomBar(this, null);
        mBar.setId(R.id.bottom_tool_bar);
        mBar.setBackgroundResource(R.color.bar_dark);
        // The bar starts hidden and only gets counts through onSelectionChanged.
        mBar.setVisibility(View.GONE);
        // The bar's operations go through a FileOperator and this activity as listener. The
        // FileType matches the kind the same way as the title above.
        mBar.setParams(this, new FileOperator(this), mKind == HomeView.ACTIVITY_MUSIC ? CopyPathHelper.FileType.MUSIC
                : mKind == HomeView.ACTIVITY_DOCS ? CopyPathHelper.FileType.DOC : CopyPathHelper.FileType.DOWNLOAD);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take all the height the fixed 48 dp bar leaves.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        setContentView(root);
        // Called last, since the result's callback uses mBar, which must already exist.
        load();
    }

    private void load() {
        new AsyncTask<Void, Void, List<ListViewCustomItem>>() {
            @Override
            protected List<ListViewCustomItem> doInBackground(Void... params) {
                // Runs off the UI thread; every row and query is built there.
                return queryRows();
            }

            @Override
            protected void onPostExecute(List<ListViewCustomItem> rows) {
                mAdapter.setData(rows);
                mAdapter.notifyDataSetChanged();
                // After new data the bar shows the new counts, normally nothing selected out of
                // the new total.
                onSelectionChanged();
            }
        }.execute();
    }

    private List<ListViewCustomItem> queryRows() {
        List<ListViewCustomItem> rows = new ArrayList<ListViewCustomItem>();
        // Music and documents choose between folder and file lists here; downloads ignore both the
        // flag and the id.
        boolean folders = !getIntent().hasExtra(KEY_ID);
        // Defaults to GROUP_NONE, meaning the id names a plain folder.
        int groupType = getIntent().getIntExtra(KEY_GROUP_TYPE, MusicGroup.GROUP_NONE);
        long id = getIntent().getLongExtra(KEY_ID, 0);
        if (mKind == HomeView.ACTIVITY_MUSIC && folders) {
            for (MusicFolders.FolderData folder : new MusicFolders().queryFolders(this)) {
                rows.add(new AudioFoldersListViewItem(this, folder) {
                    @Override
                    public void onClick(View v) {
                        // GROUP_NONE makes the opened screen query this folder's songs by id.
                        open(MusicGroup.GROUP_NONE, mData.mId);
                    }
                });
            }
            // One row per group of each of the three group types, in this order after the folders.
            for (int type : new int[] {MusicGroup.GROUP_ALBUMS, MusicGroup.GROUP_SINGERS, MusicGroup.GROUP_YEARS}) {
                List<MusicGroup.GroupData> groups = MusicGroup.getInstance().queryGroups(this, type);
                // A null result counts as no groups.
                for (MusicGroup.GroupData group : groups == null ? new ArrayList<MusicGroup.GroupData>() : groups) {
                    rows.add(new AlbumsListViewItem(this, group) {
                        @Override
                        public void onClick(View v) {
                            // The group's own type and id are passed, so the opened screen queries
                            // that group's songs.
                            open(mData.mType, mData.mId);
                        }
                    });
                }
            }
        } else if (mKind == HomeView.ACTIVITY_MUSIC) {
            // GROUP_NONE selects a folder query by id; any other type queries that music group.
            List<MusicVo> songs = groupType == MusicGroup.GROUP_NONE ? new MusicFolders().queryMusicFileData(this, id, -1, -1)
                    : MusicGroup.getInstance().queryMusicFileData(this, groupType, id, -1, -1);
            // an emptied folder or group has no list
            for (MusicVo song : songs == null ? new ArrayList<MusicVo>() : songs) {
                rows.add(new AudioDetailListViewItem(this, song, 3, true) {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the song with an outside app through IntentBuilder; checking
                        // the box selects it instead.
                        IntentBuilder.openFile(MediaListActivity.this, mData);
                    }

                    @Override
                    public void onCheckBoxClick(boolean checked, MusicVo music) {
                        onSelectionChanged();
                    }
                });
            }
        } else if (mKind == HomeView.ACTIVITY_DOCS && folders) {
            for (DocumentFolders.FolderData folder : new DocumentFolders(this).queryFolders(true)) {
                rows.add(new DocsFoldersListViewItem(this, folder) {
                    @Override
                    public void onClick(View v) {
                        // Documents also pass GROUP_NONE; their file branch reads only the id.
                        open(MusicGroup.GROUP_NONE, mData.mId);
                    }
                });
            }
        } else if (mKind == HomeView.ACTIVITY_DOCS) {
            for (FileInfo doc : new DocumentFolders(this).queryDocumentFileData(id)) {
                rows.add(fileRow(doc));
            }
        } else {
            // Download files are copied into FileInfo objects so they share fileRow with
            // documents.
            for (BaseFile file : new DownloadRender(this).getDownloadFiles(-1, -1)) {
                FileInfo info = new FileInfo();
                info.setPath(file.getPath());
                info.setFileName(file.getFileName());
                info.setSize(file.getSize());
                info.setModifyTime(file.getModifyTime());
                info.setMimeType(file.getMimeType());
                rows.add(fileRow(info));
            }
        }
        return rows;
    }

    /**
     * Shared file row for documents and downloads: a tap opens the file and a checkbox change
     * refreshes the bar's count.
     */
    private ListViewCustomItem fileRow(FileInfo file) {
        return new DocsDetailListViewItem(this, file, true) {
            @Override
            public void onClick(View v) {
                IntentBuilder.openFile(MediaListActivity.this, mData);
            }

            @Override
            public void onCheckBoxClick(boolean checked, FileInfo doc) {
                onSelectionChanged();
            }
        };
    }

    private void open(int groupType, long id) {
        // The kind is passed on, so the new screen keeps the same title, bar and file type.
        startActivity(new Intent(this, MediaListActivity.class).putExtra(KEY_KIND, mKind)
                .putExtra(KEY_GROUP_TYPE, groupType).putExtra(KEY_ID, id));
    }

    private void onSelectionChanged() {
        // The bar gets the selected count and the total row count; folder rows count in the total
        // as well.
        mBar.setSelectNum(mAdapter.getSelectedNum(), mAdapter.getCount());
    }

    @Override
    public List<BaseFile> getSelectedFile() {
        List<BaseFile> files = new ArrayList<BaseFile>();
        for (ListViewCustomItem item : mAdapter.getSelectedItems()) {
            // Each selected row's data must be a BaseFile, or this cast throws.
            files.add((BaseFile) ((BaseListViewItem<?>) item).getData());
        }
        return files;
    }

    @Override
    public void onDeleteFile(TFile file, boolean success) {
    }

    @Override
    public void onSelectAll() {
        // A toggle: when every row is selected this clears the selection, otherwise it selects
        // all.
        mAdapter.setSelectAll(!mAdapter.isAllSelected());
        mAdapter.notifyDataSetChanged();
        onSelectionChanged();
    }

    @Override
    public void onMoveFinish(int movedNum) {
        // Moves, deletes, copies, renames and ringtone changes reload the whole list through load.
        load();
    }

    @Override
    public void onDeleteFinish(int deleteNum) {
        load();
    }

    @Override
    public void onCopyFinish(int copyedNum) {
        load();
    }

    @Override
    public void onCompressFinish(String targetPath) {
    }

    @Override
    public void onRenameFinish(String newPath) {
        load();
    }

    @Override
    public void onSetRingtoneFinish() {
        load();
    }
}
