/*
 * Base fragment that schedules data loads from onResume and tracks its own AsyncTasks. The first
 * resume loads with caches allowed. Later resumes reload without cache only when
 * setDataChanged(true) was called or isDataEmpty reports no data. Every TAsyncTask registers
 * itself in mTasks when built and leaves it on onPostExecute; tasks still listed are cancelled in
 * onDestroy.
 */
package com.galrevik.filemanager.ui;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: loads its data on the first resume, and again on a resume after it
 * was marked changed or while it holds no data.
 */
public class TBaseFragment extends Fragment {
    /**
     * Set on the first resume so only that load is allowed to use caches.
     */
    private boolean mLoaded = false;
    /**
     * Cleared by asyncLoadData, so a change mark causes one reload and no more.
     */
    private boolean mDataChanged = false;
    /**
     * Running tasks of this fragment. It is only touched from constructors and callbacks that run
     * on the UI thread in the usual AsyncTask use.
     */
    private final List<TAsyncTask<?, ?, ?>> mTasks = new ArrayList<TAsyncTask<?, ?, ?>>();

    /**
     * An AsyncTask of the fragment, cancelled when the fragment is destroyed.
     */
    public abstract class TAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        public TAsyncTask() {
            // Registration happens in the constructor, so a task counts as owned even before
            // execute is called.
            mTasks.add(this);
        }

        @Override
        protected void onPostExecute(Result result) {
            // Subclasses that override onPostExecute must call super, or the finished task stays
            // listed until onDestroy. A cancelled task gets onCancelled instead, so it also stays
            // until then.
            mTasks.remove(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoaded) {
            mLoaded = true;
            // Example: the first onResume runs asyncLoadData(true). A later onResume with
            // mDataChanged false and data present loads nothing.
            asyncLoadData(true);
        } else if (mDataChanged || isDataEmpty()) {
            asyncLoadData(false);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts a running doInBackground. Results of cancelled tasks never
        // reach onPostExecute.
        for (TAsyncTask<?, ?, ?> task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
        super.onDestroy();
    }

    /**
     * Back is offered to the fragment first; true when it was handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Whether results that arrive now may still touch the fragment's views.
     */
    public boolean canHandleEvent() {
        // All three checks are needed: a fragment can be detached, or its activity can be
        // finishing, after a background task was started.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void setDataChanged(boolean changed) {
        mDataChanged = changed;
    }

    public void showDaisyBar(boolean show) {
        // Only a BaseActivity host has the indicator; under any other host this does nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDaisyBar(show);
        }
    }

    public void showToast(int strResId) {
        // A detached fragment has no activity, so the toast is dropped rather than failing.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), strResId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subclasses override this to force a reload on resume while their list is empty; the base
     * never does.
     */
    protected boolean isDataEmpty() {
        return false;
    }

    /**
     * Loads the fragment's data; firstOrUseCache is true on the first load, when caches may be
     * used. Subclasses call super.
     */
    protected void asyncLoadData(boolean firstOrUseCache) {
        // Subclasses must call this, or the change mark stays set and every resume reloads again.
        mDataChanged = false;
    }
}
