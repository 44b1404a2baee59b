/*
 * Switches the mount that holds a path between read-only and read-write by asking the root helper
 * server to remount it, and checks whether a path sits on a read-only mount. remount blocks for
 * the socket round trip, and asynRemount runs it on an AsyncTask so the listener receives the
 * result on the main thread.
 */
package com.galrevik.filemanager.core;

import android.content.Context;
import android.os.AsyncTask;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.core.rootaccess.RAProtocolId;
import com.galrevik.filemanager.core.rootaccess.RAProtocolKeyMap;
import com.galrevik.filemanager.nativeinterface.FileSystemMode;
import com.galrevik.filemanager.nativeinterface.FileSystemStatData;
import com.galrevik.filemanager.nativeinterface.NativeUtils;

import org.json.JSONObject;

public class TRemount {
    public interface OnRemountListener {
        void onRemountFinish(boolean success);
    }

    /**
     * Reads the mount flags for the path. Returns false when the stat call returns null, and true
     * only if the read-only bit is set.
     */
    public static boolean isReadOnlyPartition(String path) {
        FileSystemStatData fsData = NativeUtils.fileSystemStat(path);
        return (null != fsData) && 0 != (fsData.mFlags & FileSystemMode.MS_RDONLY);
    }

    /**
     * Starts the server first, then sends the request for the mount point of dstPath rather than
     * for the path itself. Any failure, including a null stat result or a malformed reply, is
     * caught and reported as false.
     */
    public static boolean remount(Context context, String dstPath, boolean asRw) {
        boolean isSuccess = false;

        TRootServerStartup.start(context);

        FileSystemStatData fsData = NativeUtils.fileSystemStat(dstPath);

        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put(RAProtocolKeyMap.File.PATH, fsData.mMountDir);
            reqObj.put(RAProtocolKeyMap.Remount.ACTION,
                    asRw ? RAProtocolKeyMap.Remount.VAL_MOUNT_RW : RAProtocolKeyMap.Remount.VAL_MOUNT_RO);
            String strRequest = RootClient.genRequestJson(RAProtocolId.REQ_REMOUNT, reqObj);
            RootClient client = newRootClient(context);

            // This is a single-shot request: the client closes its socket when the call returns.
            boolean result = client.request(strRequest);
            if (result) {
                String resultTxt = client.getResponse();

                // The reply's data field holds JSON as a string, so it is parsed twice; success
                // means its succeed value equals 1.
                JSONObject repObj = new JSONObject(resultTxt);
                String repDataStr = repObj.getString(RAProtocolKeyMap.DATA);

                JSONObject repDataObj = new JSONObject(repDataStr);
                int resultCode = repDataObj.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == resultCode) {
                    isSuccess = true;
                } else {
                    repDataObj.getInt(RAProtocolKeyMap.Response.FAIL_CODE);
                }
            } else {
                client.getResultCode();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return isSuccess;
    }

    private static RootClient newRootClient(Context context) {
        int port = SpConfig.getRootPort(context);
        return new RootClient(context, port);
    }

    /**
     * The listener may be null.
     */
    public static void asynRemount(final Context context, final String dstPath, final boolean asRw, final OnRemountListener listener) {
        AsyncTask<Void, Void, Boolean> remountTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return remount(context, dstPath, asRw);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if (null != listener) {
                    listener.onRemountFinish(aBoolean);
                }
            }
        };

        remountTask.execute();
    }
}
