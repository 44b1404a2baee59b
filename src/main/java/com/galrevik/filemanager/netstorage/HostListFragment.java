package com.galrevik.filemanager.netstorage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.TBaseFragment;

import java.util.List;

/**
 * List of hosts for network storage
 */
public class HostListFragment extends TBaseFragment {
    
    private View mContentView = null;
    
    private Context mContext = null;
    
    private HostListRender mDataRender = null;
    
    private int mType = 0;
    
    /**
     * Constructor
     * @param nType Filesystem type 
     */
    public HostListFragment(int nType) {
        // mType picks which stored type this list shows, one of the NetStorages values.
        mType = nType;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.host_list_fragment, container, false);
        // The base context is used both for the storage singleton and for the adapter.
        mContext = this.getActivity().getBaseContext();
        init();
        return mContentView;
    }
    
    private void init() {
        // May be null. loadDatas treats null as an empty list.
        List<AuthStorage.BaseAuthData> authDatas = AuthStorage.getInstance(mContext).getAllAuthDatas(mType);
        
        mDataRender = new HostListRender(mContext);
        
        mDataRender.loadDatas(authDatas);
        ListView listView = (ListView) mContentView.findViewById(R.id.host_list_fragment_listview);
        listView.setAdapter(mDataRender.getAdapter());
        mDataRender.getAdapter().notifyDataSetChanged();
    }
}
