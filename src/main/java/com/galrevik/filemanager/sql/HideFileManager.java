/*
 * Stores lists of hidden file paths in a SQLite database, with one table per category chosen by an
 * int type from 0 to 4. Each static method opens a new SqlHelper on the same database file, does
 * its work and closes the database, and each write then clears the matching in-memory cache. Reads
 * drop entries whose files no longer exist on disk and delete those rows as they go. The two
 * instance methods answer hidden-or-not queries from a path set that is loaded once per instance.
 */
package com.galrevik.filemanager.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galrevik.filemanager.cache.CacheManager;
import com.galrevik.filemanager.cache.DocCache;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HideFileManager {
	protected static final String TAG = HideFileManager.class.getSimpleName();
	private static final String DB_NAME = "filemanager.db";
	/**
	 * Passed to SqlHelper, where opening a version 1 database triggers onUpgrade to create the
	 * four category tables.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Filled by isHide or isHideFuzzyMatching from the table of the type given on the first call,
	 * then reused by both methods for this instance without reading the database again.
	 */
	private Set<String> mHidePathSet = null;
	
	/**
	 * Pairs a stored path with its row id, so callers can later delete that row with
	 * removeHideFile(context, id, type).
	 */
	public static class HideData {
		public String path;
		public int id;
		
		public HideData(String path, int id) {
			this.path = path;
			this.id = id;
		}
	}

    /**
     * Maps a type to its table: 0 to HIDE_TABLE, 1 music, 2 video, 3 doc and 4 pic. Any other
     * value throws before a database is opened; for example, type 5 raises a RuntimeException.
     */
    private static String getDBName(int type) {
        String name = null;
        switch (type){
            case 0:
                name = SqlHelper.HIDE_TABLE;
                break;
            case 1:
                name = SqlHelper.TABLE_HIDE_LIST_MUSIC;
                break;
            case 2:
                name = SqlHelper.TABLE_HIDE_LIST_VIDEO;
                break;
            case 3:
                name = SqlHelper.TABLE_HIDE_LIST_DOC;
                break;
            case 4:
                name = SqlHelper.TABLE_HIDE_LIST_PIC;
                break;
            default:
                throw new RuntimeException("invalid type, db name is null");
        }
        return  name;
    }

	/**
	 * Reads every row of the type's table and keeps only paths that exist on disk. Ids of missing
	 * files are collected and deleted after the cursor and database are closed, through
	 * removeHideFileList's own connection. For example, rows (1, /a) and (2, /b) with only /a on
	 * disk return [(/a, 1)] and delete row 2.
	 */
	public static List<HideData> getHideList(Context context, int type) {
        String dbName = getDBName(type);
		List<HideData> pathList = new ArrayList<HideData>();
		List<Integer> invalidDatas = new ArrayList<Integer>();
		SQLiteDatabase db = getSqliteHelper(context).getReadableDatabase();
		Cursor cursor = db.query(dbName, null, null, null, null, null, null);
		int pathColumnIndex, idColumnIndex;
		while(cursor.moveToNext()) {
			pathColumnIndex = cursor.getColumnIndex(SqlHelper.COLUMN_HIDE_PATH);
			idColumnIndex = cursor.getColumnIndex(SqlHelper.COLUMN_ID);
			String path = cursor.getString(pathColumnIndex);
			int id = cursor.getInt(idColumnIndex);
			if(!(new File(path).exists())) {
				invalidDatas.add(id);
				continue;
			}
			pathList.add(new HideData(path, id));
		}
		cursor.close();
		db.close();
		// Clears the type's cache only when at least one stale row was found, because an empty id
		// list returns early.
		HideFileManager.removeHideFileList(context, invalidDatas, type);
		return pathList ;
	}

    /**
     * Does the same scan and stale-row cleanup as getHideList, but returns only the paths, in the
     * order the query gives them.
     */
    public static List<String> getHideFilePathList(Context context, int type) {
        String dbName = getDBName(type);
        List<String> pathList = new ArrayList<String>();
        List<Integer> invalidDatas = new ArrayList<Integer>();
        SQLiteDatabase db = getSqliteHelper(context).getReadableDatabase();
        Cursor cursor = db.query(dbName, null, null, null, null, null, null);
        int pathColumnIndex, idColumnIndex;
        while(cursor.moveToNext()) {
            pathColumnIndex = cursor.getColumnIndex(SqlHelper.COLUMN_HIDE_PATH);
            idColumnIndex = cursor.getColumnIndex(SqlHelper.COLUMN_ID);
            String path = cursor.getString(pathColumnIndex);
            int id = cursor.getInt(idColumnIndex);
            if(!(new File(path).exists())) {
                invalidDatas.add(id);
                continue;
            }
            pathList.add(path);
        }
        cursor.close();
        db.close();
        HideFileManager.removeHideFileList(context, invalidDatas, type);
        return pathList ;
	}
	
	/**
	 * Does the same scan as getHideFilePathList but collects into a set for fast exact-path
	 * lookups. Duplicate rows for one path collapse into a single entry.
	 */
	private static Set<String> getHidePathSet(Context context, int type) {
        String dbName = getDBName(type);
        Set<String> pathList = new HashSet<String>();
		List<Integer> invalidDatas = new ArrayList<Integer>();
		SQLiteDatabase db = getSqliteHelper(context).getReadableDatabase();
		Cursor cursor = db.query(dbName, null, null, null, null, null, null);
		int pathColumnIndex, idColumnIndex;
		while(cursor.moveToNext()) {
			pathColumnIndex = cursor.getColumnIndex(SqlHelper.COLUMN_HIDE_PATH);
			idColumnIndex = cursor.getColumnIndex(SqlHelper.COLUMN_ID);
			String path = cursor.getString(pathColumnIndex);
			int id = cursor.getInt(idColumnIndex);
			if(!(new File(path).exists())) {
				invalidDatas.add(id);
				continue;
			}
			pathList.add(path);
		}
		cursor.close();
		db.close();
		HideFileManager.removeHideFileList(context, invalidDatas, type);
		return pathList ;
	}
	
	/**
	 * Inserts one row per file inside a single transaction. The schema has no unique constraint,
	 * so a path that is already stored gets a second row.
	 */
	public static void addHideFileList(Context context, List<BaseFile> fileList, int type) {
        String dbName = getDBName(type);
		SQLiteDatabase db = getSqliteHelper(context).getWritableDatabase();
		db.beginTransaction();
		for(BaseFile file : fileList) {
			db.execSQL("insert into " + dbName + "(" + SqlHelper.COLUMN_HIDE_PATH + ") values(?)", new String[]{file.getPath()});
		}
		// Without setTransactionSuccessful, endTransaction would roll back every insert in the
		// batch.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

        clearCache(context, type);
	}

    /**
     * Wraps a single path in a list so it goes through the batch insert.
     */
    public static void addHideFileByPath(Context context, String path, int type) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        addHideFileListByPath(context, paths, type);
    }

    public static void addHideFileListByPath(Context context, List<String> paths, int type) {
        // A null or empty list returns before the database is opened, so no cache is cleared.
        if(paths == null || paths.size() == 0) return;
        String dbName = getDBName(type);
        SQLiteDatabase db = getSqliteHelper(context).getWritableDatabase();
        db.beginTransaction();
        for(String path : paths) {
            db.execSQL("insert into " + dbName + "(" + SqlHelper.COLUMN_HIDE_PATH + ") values(?)", new String[]{path});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        clearCache(context, type);
    }

    // The doc cache numbers its categories differently from the hide-list types.
    private static void clearCache(Context context, int type) {
        // Type 0 clears the directory cache instead of the doc cache.
        switch (type){
            case 0:
                CacheManager.getInstance().getDirectorCache().clear();
                break;
            case 1:
                CacheManager.getInstance().getDocCache().clear(DocCache.TYPE_SONG);
                break;
            case 2:
                CacheManager.getInstance().getDocCache().clear(DocCache.TYPE_VIDEO);
                break;
            case 3:
                CacheManager.getInstance().getDocCache().clear(DocCache.TYPE_DOC);
                break;
            case 4:
                CacheManager.getInstance().getDocCache().clear(DocCache.TYPE_PIC);
                break;
        }
    }

	/**
	 * Inserts one path through ContentValues without a transaction, then clears the type's cache.
	 */
	public static void addHideFile(Context context, String path, int type) {
        String dbName = getDBName(type);
		ContentValues values = new ContentValues();
		values.put(SqlHelper.COLUMN_HIDE_PATH, path);
		SQLiteDatabase db = getSqliteHelper(context).getReadableDatabase();
		db.insert(dbName, null, values);
		db.close();

        clearCache(context, type);
	}
	
	/**
	 * Deletes the row with this id. An id with no row deletes nothing but still clears the cache.
	 */
	public static void removeHideFile(Context context, int id, int type) {
        String dbName = getDBName(type);
		SQLiteDatabase db = getSqliteHelper(context).getWritableDatabase();
		db.delete(dbName, SqlHelper.COLUMN_ID+"=?", new String[]{id+""});
		db.close();

        clearCache(context, type);
	}
	
	/**
	 * Deletes every row whose path equals this one exactly, so duplicates from repeated adds are
	 * all removed at once.
	 */
	public static void removeHideFile(Context context, String path, int type) {
        String dbName = getDBName(type);
		SQLiteDatabase db = getSqliteHelper(context).getWritableDatabase();
		db.delete(dbName, SqlHelper.COLUMN_HIDE_PATH + "=?", new String[]{path});
		db.close();

        clearCache(context, type);
	}
	
	/**
	 * Autoincrement ids start at 1, so the id>0 condition matches every row these methods insert.
	 */
	public static void removeAll(Context context, int type) {
        String dbName = getDBName(type);
		SQLiteDatabase db = getSqliteHelper(context).getWritableDatabase();
		db.beginTransaction();
		db.delete(dbName, SqlHelper.COLUMN_ID+">0", null);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

        clearCache(context, type);
	}
	
	/**
	 * Deletes each id inside one transaction. The read methods use it to drop rows for files that
	 * no longer exist.
	 */
	public static void removeHideFileList(Context context, List<Integer> ids, int type) {
        if(ids == null || ids.size() == 0) return;
        String dbName = getDBName(type);
		SQLiteDatabase db = getSqliteHelper(context).getWritableDatabase();
		db.beginTransaction();
		for(int id : ids) {
			db.delete(dbName, SqlHelper.COLUMN_ID+"=?", new String[]{id + ""});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

        clearCache(context, type);
	}

    /**
     * Matches by exact string equality against mHidePathSet, so a path that differs only by a
     * trailing slash does not match.
     */
    public boolean isHide(Context context, String path, int type) {
        if(mHidePathSet == null)
            mHidePathSet = HideFileManager.getHidePathSet(context, type);
        return mHidePathSet.contains(path);
    }

    /**
     * Returns true as soon as FileUtils.isSubPath accepts any hidden path paired with the query
     * path, checked in set iteration order. An empty set returns false at once.
     */
    public boolean isHideFuzzyMatching(Context context, String path, int type) {
        if(mHidePathSet == null)
            mHidePathSet = HideFileManager.getHidePathSet(context, type);
        if(mHidePathSet.size() == 0) return false;
        for(String item : mHidePathSet) {
            if(FileUtils.isSubPath(item, path)) {
                Log.d(TAG, "Hide File is:" + path);
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Reads a string resource and parses it as an int; a non-numeric value throws
	 * NumberFormatException.
	 */
	private static int getIntValue(Context context, int resId) {
		String value = context.getResources().getString(resId);
		return Integer.parseInt(value);
	}
	
	/**
	 * Builds a new helper on each call. SQLiteOpenHelper creates or upgrades the file on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private static SqlHelper getSqliteHelper(Context context) {
		return new SqlHelper(context, DB_NAME, DB_VERSION);
	}
}
