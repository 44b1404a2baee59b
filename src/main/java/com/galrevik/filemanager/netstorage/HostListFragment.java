/*
 * Lists the saved hosts of one network storage type and lets the user add or delete them. Each
 * call to init reads the current auth data for the type from AuthStorage, builds a fresh
 * HostListRender and binds its adapter to the list view. The list is therefore refreshed by
 * calling init again after any change. Deletion and saving both go through SmbManager for the SMB
 * type and through FtpManager for every other type.
 */
package com.galrevik.filemanager.netstorage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.ftp.FtpManager;
import com.galrevik.filemanager.netstorage.smb.SmbManager;
import com.galrevik.filemanager.ui.TBaseFragment;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * List of hosts for network storage
 */
public class HostListFragment extends TBaseFragment {
    
    private View mContentView = null;
    
    /**
     * Base context of the hosting activity, used for storage and manager lookups; it is set in
     * onCreateView, so init must not run before that.
     */
    private Context mContext = null;
    
    private HostListRender mDataRender = null;
    
    /**
     * One of the NetStorages types; it selects which hosts are listed and which manager handles
     * changes.
     */
    private int mType = 0;
    
    /**
     * Constructor
     * @param nType Filesystem type 
     */
    public HostListFragment(int nType) {
        mType = nType;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.host_list_fragment, container, false);
        mContext = this.getActivity().getBaseContext();
        init();
        return mContentView;
    }
    
    private void init() {
        // May be null when the type has no saved hosts, in which case loadDatas leaves the list
        // empty.
        List<AuthStorage.BaseAuthData> authDatas = AuthStorage.getInstance(mContext).getAllAuthDatas(mType);
        
        mDataRender = new HostListRender(mContext);
        
        mDataRender.loadDatas(authDatas);
        ListView listView = (ListView) mContentView.findViewById(R.id.host_list_fragment_listview);
        listView.setAdapter(mDataRender.getAdapter());
        mDataRender.getAdapter().notifyDataSetChanged();
        // a long press removes the saved host
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is the map that HostListRender built, so this literal key must match
                // its KEY_HOST_NAME.
                final String name = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("host_name");
                new AlertDialog.Builder(getActivity()).setTitle(name).setNegativeButton(R.string.negative_btn, null)
                        .setPositiveButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mType == NetStorages.TYPE_SMB) {
                                    SmbManager.getInstance(mContext).removeAuthData(mContext, name);
                                } else {
                                    FtpManager.getInstance(mContext).removeAuthData(mContext, name);
                                }
                                // Rebuilds the list from what AuthStorage now holds.
                                init();
                            }
                        }).show();
                // Returning true consumes the long press, so no ordinary item click follows.
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called and the add item does
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.id.menu_add_host, 0, R.string.add_host).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /** The add action: the host that AddHostFragment returns is saved and listed. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_add_host) {
            return super.onOptionsItemSelected(item);
        }
        // A fresh HostData with the type set lets AddHostFragment take its prefix from the
        // protocol table instead of from a URL.
        AddHostFragment.HostData data = new AddHostFragment.HostData();
        data.mType = mType;
        AddHostFragment dialog = new AddHostFragment(getString(R.string.add_host), data);
        dialog.setOnResultListener(new AddHostFragment.OnResultListener() {
            @Override
            public void onResult(AddHostFragment.HostData hostInfo) {
                saveHost(mContext, hostInfo);
                init();
            }
        });
        ((BaseActivity) getActivity()).showDialogFragment(dialog);
        return true;
    }

    /** Saves the host through its type's manager, named by its host. */
    public static boolean saveHost(Context context, AddHostFragment.HostData data) {
        // The host part of the URL becomes the name under which the host is stored and later
        // deleted.
        String name = new TGlobalPath(data.mUrl).getHost();
        if (data.mType == NetStorages.TYPE_SMB) {
            return SmbManager.getInstance(context).setHost(context, name, data.mUrl, data.mUserName, data.mPassword, data.mAnonymous);
        }
        // Any type other than SMB, including FTP, goes to FtpManager; the manager's result is
        // returned.
        return FtpManager.getInstance(context).setHost(context, name, data.mUrl, data.mUserName, data.mPassword, data.mAnonymous);
    }
}
