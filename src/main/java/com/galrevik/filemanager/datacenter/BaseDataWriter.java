/*
 * Replaces the cached file listing of whole folders in the storage database opened through
 * DataCache. For each folder path key, addBaseData removes any existing folder row and its file
 * rows, then inserts a fresh folder row. It then inserts one file_inf row per entry, linked by the
 * new folder id, and writes the file count and byte total back to the folder row. All folders are
 * written in one transaction, so an exception in any folder rolls back every change made by the
 * call. The database is closed before the method returns.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrevik.filemanager.datastructure.OriginalFileData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseDataWriter {

    /**
     * 本接口数据添加后，会覆盖原来的数据
     * @param context
     * @param data    Key为文件夹路径，Value为该文件夹下原始的文档类型文件列表
     * @return 参数有效且事务提交成功时返回true，否则返回false
     */
    public boolean addBaseData(Context context, Map<String, List<OriginalFileData>> data) {
        if (null == context || null == data){
            return false;
        }

        // The connection is closed in the finally block, so it must not be used after this method
        // returns.
        SQLiteDatabase db = DataCache.getInstance().getStorageDb(context, true);

        db.beginTransaction();
        try {
            Set<String> keySet = data.keySet();
            for (String key : keySet){
                List<OriginalFileData> dataList = data.get(key);

                // Per-folder totals; for example, files of 100 and 250 bytes give space 350 and
                // file_count 2.
                long lTotalBytes = 0;
                int nFileCount = 0;

                // getFolderRecordId returns 0 when no row has this path, so the deletes are
                // skipped for a new folder.
                long lFolderRecordId = getFolderRecordId(db, key);
                if (lFolderRecordId > 0){
                    // The old folder row and its files go together; the new folder row gets a new
                    // id, and the new file rows point to it.
                    db.delete(DataCache.TableFolderInf.TABLE, DataCache.TableFolderInf.Columns.ID + "=?", new String[]{String.valueOf(lFolderRecordId)});
                    db.delete(DataCache.TableFileInf.TABLE, DataCache.TableFileInf.Columns.PARENT_PATH_ID + "=?", new String[]{String.valueOf(lFolderRecordId)});
                }

                lFolderRecordId = addFolderRecord(db, key);
                // insert returns -1 on failure
                if (lFolderRecordId <= 0){
                    throw new RuntimeException("Insert folder record failed:" + key);
                }

                // An empty list still leaves a folder row with file_count 0 and space 0; a null
                // list throws inside the try, and the whole transaction rolls back.
                for (OriginalFileData originalFileData : dataList){
                    //同一文件夹，只会插入数据，而不会删除
                    long lFileSize = originalFileData.mSize;
                    lTotalBytes += lFileSize;
                    nFileCount++;

                    ContentValues cv = new ContentValues();
                    cv.put(DataCache.TableFileInf.Columns.PATH, originalFileData.mCanonialPath);
                    cv.put(DataCache.TableFileInf.Columns.SIZE, lFileSize);
                    cv.put(DataCache.TableFileInf.Columns.MODIFY_TIME, originalFileData.mAccessTime);
                    cv.put(DataCache.TableFileInf.Columns.FILE_TYPE, originalFileData.mFileTypeId);
                    cv.put(DataCache.TableFileInf.Columns.PARENT_PATH_ID, lFolderRecordId);

                    db.insert(DataCache.TableFileInf.TABLE, null, cv);
                }

                updateFolderRecord(db, lFolderRecordId, lTotalBytes, nFileCount);
            }

            // Must run before endTransaction in the finally block, or all the writes are rolled
            // back.
            db.setTransactionSuccessful();

            // The finally block still runs after this return, so the transaction ends and the
            // database closes on success too.
            return true;

        } catch (Exception e){
            e.printStackTrace();

        } finally {
            db.endTransaction();
            db.close();
        }

        return false;
    }

    private long getFolderRecordId(SQLiteDatabase db, String strPath){
        long ret = 0;

        String[] strColumns = {DataCache.TableFolderInf.Columns.ID};
        String strSelection = DataCache.TableFolderInf.Columns.PATH + "=?";
        String[] strSelectionArgs = {strPath};
        Cursor cursor = db.query(DataCache.TableFolderInf.TABLE, strColumns, strSelection, strSelectionArgs, null, null, null);
        // Only the first matching row's id is read; 0 means the path has no row.
        if (cursor.moveToFirst()){
            ret = cursor.getLong(0);
        }
        cursor.close();

        return ret;
    }

    private long addFolderRecord(SQLiteDatabase db, String strPath){
        ContentValues cv = new ContentValues();
        cv.put(DataCache.TableFolderInf.Columns.PATH, strPath);

        // Returns the new row id, or -1 when the insert fails.
        return db.insert(DataCache.TableFolderInf.TABLE, null, cv);
    }

    /**
     * Called after all files of the folder are inserted, so the row carries the final count and
     * size.
     */
    private void updateFolderRecord(SQLiteDatabase db, long lId, long lTotalBytes, int nFileCount){
        ContentValues cv = new ContentValues();
        cv.put(DataCache.TableFolderInf.Columns.FILE_COUNT, nFileCount);
        cv.put(DataCache.TableFolderInf.Columns.SPACE, lTotalBytes);

        db.update(DataCache.TableFolderInf.TABLE, cv, DataCache.TableFolderInf.Columns.ID + "=?", new String[]{String.valueOf(lId)});
    }
}
