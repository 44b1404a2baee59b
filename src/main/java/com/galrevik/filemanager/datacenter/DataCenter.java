/*
 * Singleton whose syncGetDatabase returns the writable storage database from DataCache; nRequestId
 * is not read, so every request opens the same storage.db.
 */
package com.galrevik.filemanager.datacenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataCenter {
    private static DataCenter gInstance = null;

    private DataCenter() {

    }

    /**
     * Creates the single instance under the class lock on the first call.
     */
    public static DataCenter getInstance() {
        synchronized (DataCenter.class) {
            if (null == gInstance) {
                gInstance = new DataCenter();
            }
        }

        return gInstance;
    }

    @SuppressLint("SdCardPath")
    public SQLiteDatabase syncGetDatabase(Context context, int nRequestId) {
        // The storage index of DataCache; the caller closes it.
        return DataCache.getInstance().getStorageDb(context, true);
    }
}
