/*
 * Loads the list of places on a background task: a home entry first, the default places, then
 * Google Drive when no account is signed in, and SMB and FTP entries last. A tap on an entry whose
 * path ends in "://" opens HostListFragment for its network type; any other tap or a long tap
 * passes the path to the listener. The activity forwards the account chooser's result to
 * onParentActivityResult, and setChangeAuthLogin stores a pending re-login that the next onResume
 * turns into an AddHostFragment prefilled from the saved SMB or FTP credentials for that host.
 */
package com.galrevik.filemanager.ui.directory;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.AddHostFragment;
import com.galrevik.filemanager.netstorage.AuthStorage;
import com.galrevik.filemanager.netstorage.HostListFragment;
import com.galrevik.filemanager.netstorage.NetStorages;
import com.galrevik.filemanager.netstorage.ftp.FtpAuthData;
import com.galrevik.filemanager.netstorage.ftp.FtpManager;
import com.galrevik.filemanager.netstorage.gdrive.GDriveManager;
import com.galrevik.filemanager.netstorage.smb.SmbAuthData;
import com.galrevik.filemanager.netstorage.smb.SmbManager;
import com.galrevik.filemanager.ui.activities.BaseActivity;
import com.galrevik.filemanager.ui.TBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The common places of the folder screen (the home folder, device, storage volumes, Download, the
 * network places and, with root on, the system folders); a tap hands the place's path to the listener.
 */
public class TCommonFragment extends TBaseFragment {
    /**
     * Set by the host; while null, taps on ordinary places and long taps do nothing.
     */
    private OnItemClickListener mListener;
    private PlacesAdapter mAdapter = new PlacesAdapter();
    /**
     * 0 means no re-login is pending; otherwise the network type whose login is asked for on the
     * next resume.
     */
    private int mChangeAuthType = 0;
    private String mChangeAuthPath = null;

    public interface OnItemClickListener {
        public void onClick(String path);

        public void onLongClick(String path);
    }

    public void setOnEnterDirectoryListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.common_fragment, container, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteFileInfo place = mAdapter.getItem(position);
                // Network type entries open their host list in place of this fragment, in the same
                // container; the back stack brings the list of places back.
                if (place.path.endsWith("://")) {
                    // a network type's entry: its saved hosts, where hosts are added
                    getFragmentManager().beginTransaction().replace(getId(), new HostListFragment(place.mType))
                            .addToBackStack(null).commit();
                } else {
                    launchPath(place.path);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onLongClick(mAdapter.getItem(position).path);
                }
                return true;
            }
        });
        return listView;
    }

    /**
     * The places are read again on return (a sign-in, a new host, an account name).
     */
    @Override
    public void onPause() {
        super.onPause();
        setDataChanged(true);
    }

    @Override
    protected boolean isDataEmpty() {
        // An adapter with no places yet counts as empty data.
        return mAdapter.getCount() == 0;
    }

    @Override
    protected void asyncLoadData(boolean firstOrUseCache) {
        super.asyncLoadData(firstOrUseCache);
        // The application context is taken on the main thread so the background work holds no
        // activity reference.
        final android.content.Context context = getActivity().getApplicationContext();
        new TAsyncTask<Void, Void, List<FavoriteFileInfo>>() {
            @Override
            protected List<FavoriteFileInfo> doInBackground(Void... params) {
                // The defaults come from TCommonDirPopupFragment, built here only to call
                // defaultPlaces.
                List<FavoriteFileInfo> places = new TCommonDirPopupFragment().defaultPlaces(context);
                // the home folder of the settings: an empty path opens what SpConfig keeps
                places.add(0, new FavoriteFileInfo("", context.getString(R.string.setting_directory_home), R.drawable.ic_folder));
                // Without a signed-in account the Drive place is not among the defaults; a tap here signs in.
                if (GDriveManager.getInstance().getCurrentAccountName() == null) {
                    // Only added when no account is signed in.
                    places.add(new FavoriteFileInfo(TGlobalPath.PREFIX_GDRIVE + "/", "Google Drive", R.drawable.gdrive_logo));
                }
                places.add(new FavoriteFileInfo(TGlobalPath.PREFIX_SMB, "SMB", R.drawable.ic_network));
                // The type is set on the entry just added; the host list opened by a tap reads it.
                places.get(places.size() - 1).mType = NetStorages.TYPE_SMB;
                places.add(new FavoriteFileInfo(TGlobalPath.PREFIX_FTP, "FTP", R.drawable.ic_network));
                places.get(places.size() - 1).mType = NetStorages.TYPE_FTP;
                return places;
            }

            @Override
            protected void onPostExecute(List<FavoriteFileInfo> places) {
                super.onPostExecute(places);
                // Results that arrive after the fragment can no longer handle events are dropped;
                // otherwise the whole list is swapped and redrawn on the main thread.
                if (canHandleEvent()) {
                    mAdapter.mPlaces = places;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Opens the place as a tap on it does.
     */
    public void launchPath(String path) {
        if (mListener != null) {
            mListener.onClick(path);
        }
    }

    /**
     * The result of the Google account chooser: the chosen account is kept and its drive opens.
     */
    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or missing data changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // The drive opens only if the session update for the chosen account succeeds.
            if (GDriveManager.getInstance().updateSessionState(getActivity(), account)) {
                launchPath("gdrive:///");
            }
        }
    }

    /**
     * Asks for the login of a network host (type 2 SMB, 3 FTP) whose session failed.
     */
    public void setChangeAuthLogin(int type, String path) {
        // Stored, not shown; onResume opens the dialog once the fragment is visible.
        mChangeAuthType = type;
        mChangeAuthPath = path;
    }

    /** The login asked for by setChangeAuthLogin, in AddHostFragment's modify mode. */
    @Override
    public void onResume() {
        super.onResume();
        if (mChangeAuthType == 0) {
            return;
        }
        AddHostFragment.HostData data = new AddHostFragment.HostData();
        data.mType = mChangeAuthType;
        // Cleared before the lookup so the request is used only once, even when no saved login is
        // found.
        mChangeAuthType = 0;
        // The saved login is looked up by the host part of the failing path.
        String host = new TGlobalPath(mChangeAuthPath).getHost();
        AuthStorage.BaseAuthData auth;
        // Any type other than SMB is looked up as FTP.
        if (data.mType == NetStorages.TYPE_SMB) {
            SmbAuthData smb = SmbManager.getInstance(getActivity()).getAuthData(host);
            auth = smb;
            data.mUrl = smb == null ? null : smb.mRootUrl;
        } else {
            FtpAuthData ftp = FtpManager.getInstance(getActivity()).getAuthData(host);
            auth = ftp;
            data.mUrl = ftp == null ? null : ftp.mRootUrl;
        }
        // With no saved login for the host, no dialog is shown.
        if (auth == null) {
            return;
        }
        data.mUserName = auth.mUserName;
        data.mPassword = auth.mPassword;
        data.mAnonymous = auth.mAnonymous;
        AddHostFragment dialog = new AddHostFragment(auth.mName, data, true);
        dialog.setOnResultListener(new AddHostFragment.OnResultListener() {
            @Override
            public void onResult(AddHostFragment.HostData hostInfo) {
                // The edited host is saved through the host list's storage.
                HostListFragment.saveHost(getActivity(), hostInfo);
            }
        });
        ((BaseActivity) getActivity()).showDialogFragment(dialog);
    }

    private class PlacesAdapter extends BaseAdapter {
        /**
         * Swapped as a whole by onPostExecute; empty until the first load finishes.
         */
        private List<FavoriteFileInfo> mPlaces = new ArrayList<FavoriteFileInfo>();

        @Override
        public int getCount() {
            return mPlaces.size();
        }

        @Override
        public FavoriteFileInfo getItem(int position) {
            return mPlaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, as the places carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled and only get an inflated layout when there is none to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_history_item, parent, false);
            }
            FavoriteFileInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(info.name);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(info.drawableId > 0 ? info.drawableId : R.drawable.ic_folder);
            return convertView;
        }
    }
}
