/*
 * Holds one Google Drive session for the whole process: a credential, a Drive client, an HTTP
 * transport and a cache from Drive paths to file ids that TGDriveFile instances share. checkApi
 * has to run first: it checks Google Play services, builds the credential from the account name
 * saved in private preferences, builds the client once and can open the account chooser.
 * updateSessionState records a chosen account in the credential and in preferences. checkAuth
 * confirms access with a live request, and unlink drops all of this and broadcasts that the Drive
 * session is invalid. Until checkApi has built the client, getDrive returns null.
 */
package com.galrevik.filemanager.netstorage.gdrive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.netstorage.NetStorages;
import com.galrevik.filemanager.ui.directory.DirectFragmentActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GDriveManager {
    /**
     * Private preferences file and key that hold the selected account name across restarts.
     */
    private static final String     SP_NAME = GDriveManager.class.getName();
    private static final String     SP_KEY = GDriveManager.class.getName() + "_ACCOUNT";
    private static final String     APPLICATION_NAME = "Sample Storage Client";
    /**
     * Created lazily by the synchronized getInstance; with the constructor private, every caller
     * shares one credential, client and id cache.
     */
    private static GDriveManager    gInstance = null;
    private GoogleAccountCredential mCredential = null;
    private HttpTransport           mHttpTransport = AndroidHttp.newCompatibleTransport();
    /**
     * Maps real Drive paths such as "/" or "/a/b" to file ids as items are listed, created or
     * fetched; only unlink clears it whole.
     */
    private Map<String/*path*/, String/*fileId*/> mFileIdTable = new HashMap<String, String>();
    private Drive                   mDrive = null;
    
    private GDriveManager() {}
    
    public synchronized static GDriveManager getInstance() {
        if(gInstance == null) {
            gInstance = new GDriveManager();
        }
        return gInstance;
    }

    /**
     * Id comes first and path second, the reverse of the map's key order; a new id for a known
     * path replaces the old one.
     */
    public void putFileId(String strId, String strPath) {
        mFileIdTable.put(strPath, strId);
    }
    
    public String getFileId(String strPath) {
        return mFileIdTable.get(strPath);
    }
    
    /**
     * Removes at most one entry, even if several paths share the id; an unknown id changes
     * nothing.
     */
    public void removeFileId(String strId) {
        // the table is keyed by path, so remove the entry holding this id
        mFileIdTable.values().remove(strId);
    }
    
    public HttpTransport getHttpTransport() {
        return mHttpTransport;
    }

    /**
     * 开始使用GDrive前执行这个检查，成功返回Drive对象
     * @param activity  此参数用于弹出登陆框
     * @param showServiceNotAvailableDialog true则在发现google play sevice不可用时自ui线程弹出错误框，提示用户
     * @param connectIfNeeded true表示如果没有登录会弹出accountchoose窗口，false则不弹出。
     * @param nRequest 当需要弹出登录窗口时用这个标识
     * @return Drive对象，google play service不可用时返回null
     */
    public synchronized Drive checkApi(Activity activity, boolean showServiceNotAvailableDialog, boolean connectIfNeeded, int nRequest) {
        // A null activity fails both checks, so nothing below runs with a null activity.
        if((showServiceNotAvailableDialog ? checkGooglePlayServiceAvailableWithDialog(activity) : checkGooglePlayServiceAvailable(activity)) == false) {
            return null;
        }
        // Built once and seeded from the saved account; with no saved name the account stays
        // unset, which lets the chooser below open.
        if(mCredential == null) {
            mCredential = GoogleAccountCredential.usingOAuth2(activity, Collections.singleton(DriveScopes.DRIVE));
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            mCredential.setSelectedAccountName(sp.getString(SP_KEY, null));
        }
        // Built once around the same credential, so an account set later through
        // updateSessionState takes effect without rebuilding the client.
        if(mDrive == null) {
            JsonFactory jf = GsonFactory.getDefaultInstance();
            // The system property gdrive.root.url points the client at another Drive server.
            mDrive = new Drive.Builder(mHttpTransport, jf, mCredential)
                .setRootUrl(System.getProperty("gdrive.root.url", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(APPLICATION_NAME)
                .build();
        }
        // Only starts the chooser; the client is still returned at once, and the choice comes back
        // to the activity under nRequest.
        if(connectIfNeeded && ((mCredential.getSelectedAccountName() == null) && activity != null)) {
            activity.startActivityForResult(mCredential.newChooseAccountIntent(), nRequest);
        }
        return mDrive;
    }
    
    public Drive getDrive() {
        return mDrive;
    }
    
    /**
     * Blocking request for just the name field, used to test that the credential can authorize;
     * returns false if checkApi has not built the client and credential.
     */
    public boolean checkAuth(Activity activity) {
        boolean bRet = false;
        if(mDrive != null && mCredential != null) {
            try {
                mDrive.about().get().setFields("name").execute();
                bRet = true;
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                // The user must grant access first. This launches the consent screen and still
                // returns false for now.
                activity.startActivityForResult(e.getIntent(), DirectFragmentActivity.ACTIVITY_GDRIVE_REQUEST_AUTH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }
    
    /**
     * Local state only: a built client and a non-empty account name; no request is made, so a
     * revoked grant still passes.
     */
    public boolean accountReady() {
        return (mDrive != null && mCredential != null && (mCredential.getSelectedAccountName() != null && !mCredential.getSelectedAccountName().isEmpty()));
    }
    
    public boolean checkGooglePlayServiceAvailableWithDialog(Activity activity) {
        boolean result = false;
        if(activity != null) {
            final Activity   fActivity = activity;
            final int       connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getBaseContext());
            // A user-recoverable status shows the services error dialog on the UI thread and
            // returns false. Only success (0) returns true.
            if(GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog d = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, fActivity, 0);
                        d.show();
                    }
                });
            }
            else {
                result = connectionStatusCode == 0;
            }
        }
        return result;
    }
    
    public boolean checkGooglePlayServiceAvailable(Context context) {
        boolean result = false;
        if(context != null) {
            final int       connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // Same rule as the dialog variant: only success (0) counts as available. A null
            // context always gives false.
            if(connectionStatusCode == 0) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Sets the account on the live credential and saves it so the next checkApi after a restart
     * reuses it; returns false and saves nothing when the credential does not exist yet or the
     * name is null or empty.
     */
    public boolean updateSessionState(Context context, String strAccountName) {
        boolean bRet = false;
        if(mCredential != null && strAccountName != null && !strAccountName.isEmpty()) {
            mCredential.setSelectedAccountName(strAccountName);
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.putString(SP_KEY, strAccountName);
            e.commit();
            bRet = true;
        }
        return bRet;
    }
    
    public String getCurrentAccountName() {
        String ret = null;
        if(mCredential != null) {
            ret = mCredential.getSelectedAccountName();
        }
        return ret;
    }
    
    /**
     * Storing null leaves no saved account; with the credential and client gone too, the next
     * checkApi starts with an unset account and can open the chooser again.
     */
    public void unlink(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SP_KEY, null).commit();
        mFileIdTable.clear();
        mCredential = null;
        mDrive = null;
        TBroadcastSender.netstoreSessionInvalid(context, NetStorages.TYPE_GDRIVE, null);
    }
}
