/*
 * Keeps an in-memory cache of saved SMB credentials, keyed by host and backed by AuthStorage under
 * the SMB type. Writes and removals go to AuthStorage first, and then loadData rebuilds the whole
 * map, so lookups by host reflect the store after the last change. A single shared instance is
 * created lazily, and its constructor fills the cache.
 */
package com.galrevik.filemanager.netstorage.smb;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.netstorage.AuthStorage;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  <hostname, SmbAuthData>
 */
public class SmbManager {
    private static final String TAG = SmbManager.class.getSimpleName();
    private final Map<String, SmbAuthData> mAuthStorage = new HashMap<String, SmbAuthData>();
    
    private SmbManager(Context context) {
        loadData(context);
    }
    
    private static SmbManager gInstance = null;
    /**
     * Lazily creates the one shared instance; the context is only used on the first call, when the
     * cache is loaded.
     */
    public synchronized static SmbManager getInstance(Context context) {
        if(gInstance == null) {
            gInstance = new SmbManager(context);
        }
        return gInstance;
    }
    
    /**
     * Returns false without storing anything when the URL has no host. Anonymous entries use the
     * shared jcifs anonymous credentials; otherwise credentials are built from the user name and
     * password with a null domain, and mDomain is left unset.
     */
    public boolean setHost(Context context, String strName, String strUrl, String strUserName, String strPassword, boolean blAnonymous) {
        TGlobalPath path  = new TGlobalPath(strUrl);
        String strHost = path.getHost();
        if(null == strHost)
            return false;
        SmbAuthData data = new SmbAuthData();
        data.mName = strName;
        data.mUserName = strUserName;
        data.mPassword = strPassword;
        data.mRootUrl = strUrl;
        if(blAnonymous)
            data.mAuth = jcifs.smb.NtlmPasswordAuthentication.ANONYMOUS;
        else
            data.mAuth = new jcifs.smb.NtlmPasswordAuthentication(null, strUserName, strPassword);
        data.mAnonymous = blAnonymous;
        // The type must match the one used in loadData and removeAuthData. Reloading afterwards
        // makes the map reflect what was actually stored.
        AuthStorage.getInstance(context).putAuthData(context, NetStorages.TYPE_SMB, data);
        
        loadData(context);
        return true;
    }
    
    public List<SmbAuthData> getAuthList(Context context) {
        List<SmbAuthData> ret = new ArrayList<SmbAuthData>();
        ret.addAll(mAuthStorage.values());
        return ret;
    }
    
    /**
     * Keyed by the host parsed from each entry's root URL; returns null when no cached entry has
     * that host.
     */
    public SmbAuthData getAuthData(String strHostName) {
        return mAuthStorage.get(strHostName);
    }
    
    public void removeAuthData(Context context, String strName) {
        AuthStorage.getInstance(context).removeAuthData(context, NetStorages.TYPE_SMB, strName);
        loadData(context);
    }
    
    private void loadData(Context context) {
        mAuthStorage.clear();
        List<AuthStorage.BaseAuthData> smbs = AuthStorage.getInstance(context).getAllAuthDatas(NetStorages.TYPE_SMB);
        if(smbs == null)
            return;
        
        for(AuthStorage.BaseAuthData data : smbs) {
            if(data instanceof SmbAuthData) {
                TGlobalPath path = new TGlobalPath(((SmbAuthData)data).mRootUrl);
                String key = path.getHost();
                // Entries without a host are dropped, and when two entries share a host the later
                // one in the list replaces the earlier.
                if(key != null)
                    mAuthStorage.put(key, (SmbAuthData)data);
            } else
                Log.e(TAG, "Something was wrong.");
        }
    }
}
