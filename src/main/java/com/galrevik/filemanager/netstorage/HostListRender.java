/*
 * Adapts a list of saved auth data to a SimpleAdapter whose rows show each host's name.
 */
package com.galrevik.filemanager.netstorage;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.galrevik.filemanager.dark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostListRender {
    private static final String KEY_HOST_NAME = "host_name";
    /**
     * Stored in each row but not bound to any view; it keeps the full auth data reachable from the
     * row.
     */
    private static final String KEY_AUTH_DATA = "auth_data";
    
    private SimpleAdapter mAdapter = null;
    
    private List<Map<String, Object>> mData = null;
    
    public HostListRender(Context context) {
        String[] strFrom = new String[] {KEY_HOST_NAME};
        int[] nTo = new int[]{R.id.host_list_item_name};
        mData = new ArrayList<Map<String, Object>>();
        // The adapter shares mData, so loadDatas changes what it shows.
        mAdapter = new SimpleAdapter(context, mData, R.layout.host_list_item, strFrom, nTo);
    }

    public void loadDatas(List<AuthStorage.BaseAuthData> datas) {
        // Callers must call notifyDataSetChanged afterwards; null input leaves the list empty.
        mData.clear();
        if(datas == null) {
            return;
        }
        for(AuthStorage.BaseAuthData data : datas) {
            Map<String, Object> node = new HashMap<String, Object>();
            node.put(KEY_HOST_NAME, data.mName);
            node.put(KEY_AUTH_DATA, data);
            mData.add(node);
        }
    }
    
    public SimpleAdapter getAdapter() {
        return mAdapter;
    }
}
