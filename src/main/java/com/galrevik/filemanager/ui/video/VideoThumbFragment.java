/*
 * Lists a folder's videos under pinned day headers and runs file operations on the selected ones
 * through a bottom bar. Data comes from the host-supplied DataLoader and is loaded off the main
 * thread in asyncLoadData. The image loader must be set before the view is created, because
 * onCreateView builds the adapter with it. Every selection change funnels into updateSelection,
 * which keeps the bottom bar and the host's top bar in step. Moves, deletes, copies and renames
 * reload the list and mark the activity result as changed.
 */
package com.galrevik.filemanager.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevik.filemanager.PinnedHeaderListView.PinnedHeaderListView;
import com.galrevik.filemanager.common.CopyPathHelper;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.imageloader.ImageResizer;
import com.galrevik.filemanager.listener.ActionBarListener;
import com.galrevik.filemanager.listener.OnFragmentChangeListener;
import com.galrevik.filemanager.ui.FileOperator;
import com.galrevik.filemanager.ui.IFragmentDataRefresh;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.ViewHub;
import com.galrevik.filemanager.ui.customview.DocumentBottomBar;

import java.util.List;
import java.util.Map;

/**
 * The videos of a folder by day, with a selection and its operations bar.
 */
public class VideoThumbFragment extends TBaseFragment implements ActionBarListener, IFragmentDataRefresh {
    private DataLoader mDataLoader;
    private OnFragmentChangeListener mListener;
    private ImageResizer mImageResizer;
    private VideoListViewAdapter mAdapter;
    private DocumentBottomBar mBar;

    public interface DataLoader {
        /**
         * asyncLoadData always asks for everything, from cursor 0 with limit -1, and sets
         * noUseCache when the cache is not to be used.
         */
        Map<String, List<Video>> getData(int cursor, int limit, boolean noUseCache);
    }

    public void setDataLoader(DataLoader loader) {
        mDataLoader = loader;
    }

    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        mListener = listener;
    }

    public void setImageLoader(ImageResizer imageResizer) {
        mImageResizer = imageResizer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pic_thumb_frg, container, false);
        mAdapter = new VideoListViewAdapter(getActivity(), mImageResizer);
        mAdapter.setListener(new VideoListViewAdapter.Listener() {
            @Override
            public void onSelect(Video video) {
                // The video passed in is not used; counts are recomputed from the adapter.
                updateSelection();
            }
        });
        ((PinnedHeaderListView) view.findViewById(R.id.listview_pic)).setAdapter(mAdapter);
        mBar = (DocumentBottomBar) view.findViewById(R.id.bottom_tool_bar);
        // The bar reads the selection through BarListener and reports each operation's outcome
        // back to it.
        mBar.setParams(new BarListener(), new FileOperator(getActivity()), CopyPathHelper.FileType.VIDEO);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ViewHub.addOverflowItems(menu, R.string.refresh);
    }

    @Override
    protected boolean isDataEmpty() {
        return mAdapter.getVideoNum() == 0;
    }

    @Override
    protected void asyncLoadData(final boolean useCache) {
        super.asyncLoadData(useCache);
        new TAsyncTask<Void, Void, Map<String, List<Video>>>() {
            @Override
            protected Map<String, List<Video>> doInBackground(Void... params) {
                // The flag is inverted because the loader's parameter asks whether to skip the
                // cache, e.g. useCache false passes noUseCache true.
                return mDataLoader.getData(0, -1, !useCache);
            }

            @Override
            protected void onPostExecute(Map<String, List<Video>> videos) {
                super.onPostExecute(videos);
                // The fragment may have been detached while loading; in that case the results are
                // dropped.
                if (canHandleEvent()) {
                    // New data can change the counts, so the selection state is recomputed right
                    // after the adapter is refreshed.
                    mAdapter.setVideos(videos);
                    mAdapter.reloadData();
                    mAdapter.notifyDataSetChanged();
                    updateSelection();
                    if (mListener != null) {
                        // The host's title shows the total number of videos.
                        mListener.updateActionBarNum(mAdapter.getVideoNum());
                    }
                }
            }
        }.execute();
    }

    @Override
    public void notifyDataRefresh(boolean useCache, boolean immediate) {
        if (immediate) {
            asyncLoadData(useCache);
        } else {
            // A non-immediate refresh only marks the data as changed and loads nothing now.
            setDataChanged(true);
        }
    }

    private void updateSelection() {
        int selected = mAdapter.getSelectedNum();
        mBar.setSelectNum(selected, mAdapter.getVideoNum());
        if (mListener != null) {
            mListener.setTopBarSelectedNum(selected);
            // Select-all is reported only when at least one video is selected and the adapter says
            // all are, so an empty list never counts as all selected.
            mListener.onSelectAll(selected > 0 && mAdapter.isAllSelected());
        }
    }

    @Override
    public void onSelectAllClick(boolean hasSelectAll) {
        mAdapter.setSelectAll(hasSelectAll);
        mAdapter.notifyDataSetChanged();
        updateSelection();
    }

    @Override
    public void onDoneClick() {
        // Done clears every selection, which reports a count of zero to the host.
        onSelectAllClick(false);
    }

    /** Files changed: the list is read again and the caller told. */
    private void onFilesChanged(int count) {
        // A zero count means nothing changed and nothing is reloaded; after detach the activity is
        // left alone.
        if (count > 0 && canHandleEvent()) {
            asyncLoadData(false);
            // The caller learns through the "file_changed" extra that its own lists may be stale.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("file_changed", true));
        }
    }

    private class BarListener implements DocumentBottomBar.OnOperatorListener {
        @Override
        public List<BaseFile> getSelectedFile() {
            return mAdapter.getSelectedFiles();
        }

        @Override
        public void onDeleteFile(TFile file, boolean success) {
        }

        @Override
        public void onSelectAll() {
            // Acts as a toggle: if all are selected it clears them, otherwise it selects all.
            onSelectAllClick(!mAdapter.isAllSelected());
        }

        @Override
        public void onMoveFinish(int movedNum) {
            onFilesChanged(movedNum);
        }

        @Override
        public void onDeleteFinish(int deleteNum) {
            onFilesChanged(deleteNum);
        }

        @Override
        public void onCopyFinish(int copyedNum) {
            onFilesChanged(copyedNum);
        }

        @Override
        public void onCompressFinish(String targetPath) {
            // A compress does not reload the list; it only clears the selection.
            onSelectAllClick(false);
        }

        @Override
        public void onRenameFinish(String newPath) {
            // A rename always counts as one change.
            onFilesChanged(1);
        }
    }
}
