/*
 * Defines the schema for the hide lists: five tables with identical columns, an autoincrement
 * integer id and a text path. It creates or upgrades them as SQLiteOpenHelper opens the database.
 * A fresh install builds all five in onCreate, while a version 1 database already has the general
 * table and gets the four category tables in onUpgrade.
 */
package com.galrevik.filemanager.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlHelper extends SQLiteOpenHelper{
	private static final String TAG = SqlHelper.class.getSimpleName();

	/**
	 * These column and table names are shared with HideFileManager, which builds its queries and
	 * deletes from them.
	 */
	public static String COLUMN_ID = "id";
	public static String COLUMN_HIDE_PATH = "path";

    public static String HIDE_TABLE = "hide_file_table";
    public static String TABLE_HIDE_LIST_MUSIC = "hide_list_music_table";
    public static String TABLE_HIDE_LIST_VIDEO = "hide_list_video_table";
    public static String TABLE_HIDE_LIST_PIC = "hide_list_pic_table";
    public static String TABLE_HIDE_LIST_DOC = "hide_list_doc_table";

	/**
	 * Built from the name fields when the class loads, so reassigning those fields later does not
	 * change this SQL.
	 */
	public static final String HIDE_CREATE = "create table "
			+ HIDE_TABLE + " ("
			+ COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_HIDE_PATH + " text  );";

    public static final String CREATE_HIDE_LIST_MUSIC = "create table "
            + TABLE_HIDE_LIST_MUSIC + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_HIDE_PATH + " text  );";

    public static final String CREATE_HIDE_LIST_PIC = "create table "
            + TABLE_HIDE_LIST_PIC + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_HIDE_PATH + " text  );";

    public static final String CREATE_HIDE_LIST_VIDEO = "create table "
            + TABLE_HIDE_LIST_VIDEO + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_HIDE_PATH + " text  );";

    public static final String CREATE_HIDE_LIST_DOC = "create table "
            + TABLE_HIDE_LIST_DOC + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_HIDE_PATH + " text  );";

	public SqlHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		db.execSQL(HIDE_CREATE);
        version2ExecSQL(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade, oldVersion is: " + oldVersion + ", newVersion is: " + newVersion);
        // Only oldVersion 1 has an upgrade step; any other old version passes through with no
        // schema change.
        switch (oldVersion) {
            case 1:
                version2ExecSQL(db);
                break;
        }
	}

    /**
     * Creates the four category tables. Both onCreate and the upgrade from version 1 call it, so
     * both paths end with the same schema.
     */
    private void version2ExecSQL(SQLiteDatabase db) {
        db.execSQL(CREATE_HIDE_LIST_DOC);
        db.execSQL(CREATE_HIDE_LIST_MUSIC);
        db.execSQL(CREATE_HIDE_LIST_PIC);
        db.execSQL(CREATE_HIDE_LIST_VIDEO);
    }

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
