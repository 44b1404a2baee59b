/*
 * Reprocesses a fixed set of folders under external storage. Each entry in a folder is first
 * passed to ID3Utils.recoveryFile, then the folder is handed to MediaStoreUpdater, so the update
 * runs after every entry has been processed. One shared instance is created on demand.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.galrevik.filemanager.datacenter.MediaStoreUpdater;
import com.galrevik.filemanager.nativeinterface.ID3Utils;

import java.io.File;

public class MediaStoreRefresh {
    private static final String TAG = MediaStoreRefresh.class.getSimpleName();

    private static MediaStoreRefresh sInstance = null;

    /**
     * Relative to the external storage root; each entry is handled on its own in refresh.
     */
    private static final String[] PATH_LIST = {
        "qqmusic/song"
    };

    public static synchronized MediaStoreRefresh getInstance() {
        if (sInstance == null) {
            sInstance = new MediaStoreRefresh();
        }

        return sInstance;
    }

    public void refresh(Context context) {
        String strSdcardRoot = Environment.getExternalStorageDirectory().getPath();

        MediaStoreUpdater msu = new MediaStoreUpdater();
        for (String strSubPath : PATH_LIST) {
            String strPath = strSdcardRoot + File.separator + strSubPath;
            recoveryId3(strPath);
            msu.update(context, new String[] { strPath }, false);
        }
    }

    private void recoveryId3(String strPath) {
        File file = new File(strPath);
        // Missing folders or plain files are skipped; list() also returns null on an I/O failure,
        // which is checked below.
        if (!file.isDirectory()) {
            return;
        }

        String[] strFiles = file.list();
        if (strFiles == null) {
            return;
        }

        for (String strFileName : strFiles) {
            String strFilePath = file.getPath() + File.separator + strFileName;
            Log.d(TAG, "TO RECOVERY ID3:" + strFilePath);
            // Every name from list() is passed, subdirectories included; the result code is only
            // logged.
            int nRecoveryResult = ID3Utils.recoveryFile(strFilePath);
            Log.d(TAG, "ID3 RECOVERY RESULT: " + nRecoveryResult + "file: " + strFilePath);
        }
    }
}
