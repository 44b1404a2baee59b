/*
 * Reads app path records from a prebuilt SQLite database that ships as an asset and is copied into
 * the app's database directory the first time it is needed. getAllFolderTypeData calls
 * getDatabase, which runs initDatabase to copy the asset when the target file is missing.
 * getDatabase then opens the file read-only, or returns null when no copy exists. Each row becomes
 * an AppPathData whose path column is split into a list by PathsListConverter.resolvePaths. The
 * database is opened and closed on each call, so no connection is held between calls.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrevik.filemanager.common.PathsListConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppPathManager {

    public static final class TableAppPathData {
        public static final String TABLE = "app_path_data";

        public static final class Columns {
            public static final String ID = "_id";
            public static final String TYPE_ID = "type_id";
            public static final String PATH = "path";
            public static final String DESCRIPTION = "description";
        }
    }

    /**
     * Holder for one row; mAppId is filled from the _id column, as there is no separate app
     * column.
     */
    public static final class AppPathData {
        public long mAppId = 0;
        public long mTypeId = 0;
        public List<String> mPaths = null;
        public String mDescription = null;
    }

    private final String DATABASE_NAME = "paths.db";
    /**
     * Name of the asset that is copied; it equals DATABASE_NAME, so the copy keeps the asset's
     * file name.
     */
    private final String EXTERNAL_DATABASE_NAME = "paths.db";

    private final Context mContext;

    public AppPathManager(Context context){
        mContext = context;
    }

    /**
     * Returns null when the database could not be copied or opened, and an empty list when the
     * table has no rows.
     */
    public List<AppPathData> getAllFolderTypeData() {
        List<AppPathData> ret = null;
        SQLiteDatabase db = getDatabase(false);
        if (null != db){
            ret = new ArrayList<AppPathData>();

            Cursor cursor = db.query(TableAppPathData.TABLE, null, null, null, null, null, null);
            // On an empty table moveToFirst is false, so the loop is skipped and the list stays
            // empty.
            if (cursor.moveToFirst()){
                do {
                    String strPaths = cursor.getString(cursor.getColumnIndex(TableAppPathData.Columns.PATH));

                    AppPathData data = new AppPathData();
                    data.mAppId = cursor.getLong(cursor.getColumnIndex(TableAppPathData.Columns.ID));
                    data.mTypeId = cursor.getLong(cursor.getColumnIndex(TableAppPathData.Columns.TYPE_ID));
                    data.mPaths = PathsListConverter.resolvePaths(strPaths);
                    data.mDescription = cursor.getString(cursor.getColumnIndex(TableAppPathData.Columns.DESCRIPTION));
                    ret.add(data);

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        return ret;
    }

    private SQLiteDatabase getDatabase(boolean blWriteable) {
        initDatabase();
        // The copy failed: no database.
        if (!mContext.getDatabasePath(DATABASE_NAME).exists()) {
            return null;
        }

        int flags = blWriteable ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
        return SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null, flags);
    }

    private void initDatabase(){
        File fDataBase = mContext.getDatabasePath(DATABASE_NAME);
        // The copy runs only when the file is missing, so an existing copy is kept even if the
        // asset changes.
        if (false == fDataBase.exists()) {
            //Uh, now we should copy the external file to there.
            File fParent = fDataBase.getParentFile();
            // A fresh install may lack the databases directory, and FileOutputStream cannot create
            // a file in a missing directory.
            if (false == fParent.exists()){
                fParent.mkdirs();
            }

            try {
                InputStream is = mContext.getAssets().open(EXTERNAL_DATABASE_NAME);
                FileOutputStream fos = new FileOutputStream(fDataBase);
                byte[] buffer = new byte[1024];
                int nCount = 0;
                // read returns -1 at end of stream, which ends the loop; only the bytes actually
                // read are written.
                while ((nCount = is.read(buffer)) > 0){
                    fos.write(buffer, 0, nCount);
                }

                is.close();
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so the next use copies the asset again.
                fDataBase.delete();
            }
        }
    }
}
