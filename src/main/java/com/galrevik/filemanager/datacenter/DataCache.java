/*
 * Defines the table and column names of the app's storage.db cache and opens that database through
 * a nested SQLiteOpenHelper. The singleton holds no database state. getStorageDb builds a new
 * helper on each call, and the helper's onCreate creates the four tables and their indexes when
 * the file is first created at version 1. Other classes in the package, such as BaseDataWriter,
 * build their queries from these Columns constants, so a renamed constant must still match the
 * schema created here. Callers own the returned database and close it.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataCache {
    /**
     * One row per folder; file_inf rows point to a folder through parent_path_id.
     */
    public static final class TableFolderInf {
        public static final String TABLE = "folder_inf";

        public static final class Columns {
            public static final String ID = "_id";
            public static final String PATH = "path";                      //文件夹路径
            public static final String PATH_HASH = "path_hash";            //文件夹路径的全局唯一值，也可以简化为路径字符串索引排序列
            public static final String FILE_COUNT = "file_count";          //文件个数
            public static final String SPACE = "space";                    //所有文件的大小
            public static final String SCAN_WEIGHTS = "scan_weights";      //该文件夹是否需要扫描,也可以用来表示其它一些特性，如手工添加的记录等
        }
    }

    /**
     * Links a type id and an app id to a folder_inf row through folder_id.
     */
    public static final class TableTypedFolderInf {
        public static final String TABLE = "typed_folder_inf";
        public static final class Columns {
            public static final String ID = "_id";
            public static final String TYPE_ID = "type_id";
            public static final String APP_ID = "app_id";
            public static final String FOLDER_ID = "folder_id";
        }
    }

    /**
     * One row per file; PARENT_PATH_ID holds the _id of the file's folder_inf row.
     */
    public static final class TableFileInf {
        public static final String TABLE = "file_inf";
        public static final class Columns {
            public static final String ID = "_id";
            public static final String PATH = "path";                   //文件在本地文件系统的绝对路径或者其它专用标识路径
            public static final String SIZE = "size";                   //文件的大小
            public static final String CREATE_TIME = "create_time";     //文件的创建时间
            public static final String MODIFY_TIME = "modify_time";     //文件的最后修改时间
            public static final String FILE_TYPE = "file_type";         //文件实体的类型标识
            public static final String PARENT_PATH_ID = "parent_path_id"; //文件所属的文件夹路径的外键
        }
    }

    /**
     * Music metadata for a file; FILE_ID holds the file_inf _id.
     */
    public static final class TableMusicFileInf {
        public static final String TABLE = "music_file_inf";
        public static final class Columns {
            public static final String ID = "_id";
            public static final String FILE_ID = "file_id"; //指向file_inf表的Id
            public static final String TITLE = "title";
            public static final String ARTIST = "artist";
            public static final String ALBUM = "album";
            public static final String YEAR = "year";
            public static final String COMMENT = "comment";
            public static final String GENRE = "genre";
        }
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DataCache gInstance = null;

    private final String TAG = "DataCache";

    private static final String STORAGE_DB = "storage.db";
    /**
     * onUpgrade is empty, so raising this value leaves the tables of an existing file unchanged.
     */
    private static final int STORAGE_VERSION = 1;

    /**
     * The null check and the creation both run inside the lock, so concurrent first calls create
     * only one instance.
     */
    public static DataCache getInstance() {
        synchronized (DataCache.class) {
            if (null == gInstance) {
                gInstance = new DataCache();
            }
        }

        return gInstance;
    }

    /**
     * onCreate runs only when storage.db does not yet exist.
     */
    private static class StorageSqliteHelper extends SQLiteOpenHelper {
        public StorageSqliteHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // In SQLite, an INTEGER PRIMARY KEY _id aliases the rowid, so insert returns it as the
            // new id; path is NOT NULL, so an insert without a path fails.
            String strSqlTableInit = "CREATE TABLE " + TableFileInf.TABLE + "("
                    + TableFileInf.Columns.ID + " INTEGER PRIMARY KEY,"
                    + TableFileInf.Columns.PATH + " TEXT NOT NULL,"
                    + TableFileInf.Columns.SIZE + " INTEGER DEFAULT 0,"
                    + TableFileInf.Columns.CREATE_TIME + " INTEGER DEFAULT 0,"
                    + TableFileInf.Columns.MODIFY_TIME + " INTEGER DEFAULT 0,"
                    + TableFileInf.Columns.PARENT_PATH_ID + " INTEGER DEFAULT 0,"
                    + TableFileInf.Columns.FILE_TYPE + " INTEGER DEFAULT 0)";

            db.execSQL(strSqlTableInit);

            // One composite index whose leading column is size, followed by the time, folder and
            // type columns.
            strSqlTableInit = "CREATE INDEX " + TableFileInf.TABLE
                            + "_index ON " + TableFileInf.TABLE + "(" +
                            TableFileInf.Columns.SIZE + "," +
                            TableFileInf.Columns.CREATE_TIME + "," +
                            TableFileInf.Columns.MODIFY_TIME + "," +
                            TableFileInf.Columns.PARENT_PATH_ID + "," +
                            TableFileInf.Columns.FILE_TYPE + ")";
            db.execSQL(strSqlTableInit);

            // Folder table; BaseDataWriter sets only path, file_count and space, so path_hash and
            // scan_weights keep their default 0 there.
            strSqlTableInit = "CREATE TABLE " + TableFolderInf.TABLE + "("
                            + TableFolderInf.Columns.ID + " INTEGER PRIMARY KEY,"
                            + TableFolderInf.Columns.PATH + " TEXT NOT NULL,"
                            + TableFolderInf.Columns.PATH_HASH + " INTEGER DEFAULT 0,"
                            + TableFolderInf.Columns.FILE_COUNT + " INTEGER DEFAULT 0,"
                            + TableFolderInf.Columns.SPACE + " INTEGER DEFAULT 0,"
                            + TableFolderInf.Columns.SCAN_WEIGHTS + " INTEGER DEFAULT 0)";

            db.execSQL(strSqlTableInit);

            strSqlTableInit = "CREATE INDEX " + TableFolderInf.TABLE
                    + "_index ON " + TableFolderInf.TABLE + "(" +
                    TableFolderInf.Columns.PATH_HASH + "," +
                    TableFolderInf.Columns.SPACE + "," +
                    TableFolderInf.Columns.SCAN_WEIGHTS + ")";
            db.execSQL(strSqlTableInit);

            // The year is stored as text and the genre as an integer.
            strSqlTableInit = "CREATE TABLE " + TableMusicFileInf.TABLE + "("
                    + TableMusicFileInf.Columns.ID + " INTEGER PRIMARY KEY,"
                    + TableMusicFileInf.Columns.FILE_ID + " INTEGER DEFAULT 0,"
                    + TableMusicFileInf.Columns.TITLE + " TEXT,"
                    + TableMusicFileInf.Columns.ARTIST + " TEXT,"
                    + TableMusicFileInf.Columns.ALBUM + " TEXT,"
                    + TableMusicFileInf.Columns.YEAR + " TEXT,"
                    + TableMusicFileInf.Columns.COMMENT + " TEXT,"
                    + TableMusicFileInf.Columns.GENRE + " INTEGER DEFAULT 0)";

            db.execSQL(strSqlTableInit);

            strSqlTableInit = "CREATE INDEX " + TableMusicFileInf.TABLE
                    + "_index ON " + TableMusicFileInf.TABLE + "(" +
                    TableMusicFileInf.Columns.FILE_ID + ")";
            db.execSQL(strSqlTableInit);
            
            // Table that links a type, an app and a folder.
            strSqlTableInit = "CREATE TABLE " + TableTypedFolderInf.TABLE + "("
                    + TableTypedFolderInf.Columns.ID + " INTEGER PRIMARY KEY,"
                    + TableTypedFolderInf.Columns.TYPE_ID + " INTEGER DEFAULT 0,"
                    + TableTypedFolderInf.Columns.APP_ID + " INTEGER DEFAULT 0,"
                    + TableTypedFolderInf.Columns.FOLDER_ID + " INTEGER DEFAULT 0)";

            db.execSQL(strSqlTableInit);
            
            strSqlTableInit = "CREATE INDEX " + TableTypedFolderInf.TABLE
                    + "_index ON " + TableTypedFolderInf.TABLE + "(" +
                    TableTypedFolderInf.Columns.TYPE_ID + "," + 
                    TableTypedFolderInf.Columns.APP_ID + "," + 
                    TableTypedFolderInf.Columns.FOLDER_ID + ")";
            db.execSQL(strSqlTableInit);
            
        }

        /**
         * Empty: a version above 1 would open the existing file without changing its tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * A new helper is built on each call; the first open creates the file and runs onCreate. Per
     * SQLiteOpenHelper, getReadableDatabase usually still returns a writable connection.
     */
    SQLiteDatabase getStorageDb(Context context, boolean blWritable) {
        StorageSqliteHelper sqlHelper = new StorageSqliteHelper(context, STORAGE_DB, null, STORAGE_VERSION);
        return blWritable ? sqlHelper.getWritableDatabase() : sqlHelper.getReadableDatabase();
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private DataCache() {

    }
}
