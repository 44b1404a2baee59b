package com.galrevik.filemanager.core;

import android.content.Context;
import android.os.AsyncTask;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.nativeinterface.FileSystemStatData;
import com.galrevik.filemanager.nativeinterface.NativeUtils;

import org.json.JSONObject;

public class TRemount {
    public interface OnRemountListener {
        void onRemountFinish(boolean success);
    }

    /**
     * A path whose stat fails counts as not read-only.
     */
    public static boolean isReadOnlyPartition(String path) {
        FileSystemStatData fsData = NativeUtils.fileSystemStat(path);
        // flag bit 1: read-only mount
        return (null != fsData) && 0 != (fsData.mFlags & 1L);
    }

    /**
     * Starts the root server, then asks it to remount the mount point holding dstPath. Any
     * failure, including a failed stat of dstPath, ends in the catch and returns false.
     */
    public static boolean remount(Context context, String dstPath, boolean asRw) {
        boolean isSuccess = false;

        TRootServerStartup.start(context);

        FileSystemStatData fsData = NativeUtils.fileSystemStat(dstPath);

        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("31", fsData.mMountDir);
            reqObj.put("81", asRw?"2":"1");
            String strRequest = RootClient.genRequestJson(10L, reqObj);
            RootClient client = newRootClient(context);

            boolean result = client.request(strRequest);
            if (result) {
                String resultTxt = client.getResponse();

                // The "2" field is itself a JSON string, so it is parsed a second time.
                JSONObject repObj = new JSONObject(resultTxt);
                String repDataStr = repObj.getString("2");

                JSONObject repDataObj = new JSONObject(repDataStr);
                int resultCode = repDataObj.getInt("21");
                // Only result code 1 counts as success.
                if (1 == resultCode) {
                    isSuccess = true;
                } else {
                    repDataObj.getInt("23");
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
     * remount runs off the main thread and the listener is called on the main thread. AsyncTask
     * requires execute to be called from the main thread.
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
