/*
 * Keeps a local SQLite table of document groups, each with a type, a description and a list of
 * directory paths. Callers can read the groups split by a selected flag, flip that flag, and
 * rebuild the discovered groups from MediaStore. Every operation opens a fresh helper and database
 * through getStorageDb and closes it before returning. The first open creates the table and seeds
 * it from AppPathManager folder data resolved against each SD card root. A rebuild first deletes
 * the discovered rows, then for each type gathers the paths still stored, asks MediaStore for
 * directories holding matching media outside them, and inserts one row per directory.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.common.PathsListConverter;
import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.datacenter.AppPathManager.AppPathData;
import com.galrevik.filemanager.datastructure.TypedDocumentData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentsSelectedStore {
	
	/**
	 * Values for source_type: rows seeded by dataInit get the column default 0, and rediscover
	 * both inserts and deletes by 2.
	 */
	public static final int ITEM_TYPE_DEFAULT = 0;
	public static final int ITEM_TYPE_MANUAL_ADDED = 1;
	public static final int ITEM_TYPE_DISCOVERED = 2;
	
	// singleton
	private static DocumentsSelectedStore gInstance = null;
	
	// storage query constants
	private static final String STORAGE_DB = "document_selected_store.db";
	private static final int STORAGE_VERSION = 1;
	
	// private constructor, singleton
	private DocumentsSelectedStore() {
		
	}
	
	/**
	 * Lazily creates the single instance and is synchronized so concurrent first calls share one
	 * object. The instance holds no data; every call passes its own Context.
	 */
	public static synchronized DocumentsSelectedStore getInstance() {
		if (gInstance == null) {
			gInstance = new DocumentsSelectedStore();
		}
		
		return gInstance;
	}
	
	/**
	 * return the list of the documents which are not selected, for the user to select from
	 * @param context : the context
	 * @param nDocumentType : the document type
	 * @return the document data list
	 */
	public List<TypedDocumentData> getDocumentsForSelect(
			Context context, int nDocumentType) {
		// Unselected groups are the rows with user_selected 0. The result is null when no such row
		// exists.
		return getSelectedDocuments(context, nDocumentType, false);
	}
	
	/**
	 * return the selected document list for the given document type
	 * @param context : the context
	 * @param nDocumentType : the document type
	 * @return the document data list
	 */
	public List<TypedDocumentData> getSelectedDocuments(
			Context context, int nDocumentType) {
		return getSelectedDocuments(context, nDocumentType, true);
	}

	/**
	 * Updates only user_selected on the row whose _id equals data.mId. ContentValues stores the
	 * boolean as 1 or 0, the same values getSelectedDocuments compares against. An id with no
	 * matching row changes nothing.
	 */
	public void setDocumentSelected(Context context, TypedDocumentData data, boolean selected) {
		ContentValues cv = new ContentValues();
		cv.put(DocumentsSelectedStore.TableSelectedDocuments.Columns.USER_SELECTED, selected);
		
		SQLiteDatabase db = getStorageDb(context);
		
		String strWhereCase = DocumentsSelectedStore.TableSelectedDocuments.Columns.ID + "=?";
		String[] strWhereArgs = {String.valueOf(data.mId)};
		
		db.update(DocumentsSelectedStore.TableSelectedDocuments.TABLE, cv, strWhereCase, strWhereArgs);
				
		db.close();
	}
	
	/**
	 * rebuild the Discovery documents info, including paths and documents for select list.
	 * @param context : the context
	 */
	public void rediscover(Context context) {
		TimeCostAnalyzer tca = new TimeCostAnalyzer("REDISCOVER");
		tca.start();
		
		// 1. delete all items with source id = ITEM_TYPE_DISCOVERED
		removeAllItemsWithSourceId(context, ITEM_TYPE_DISCOVERED);
		tca.complete("REMOVE ALL ITEMS");
		
		// 2. re-add all discovery documents to the database
		int[] nDocumentTypesProcessing = {1, 2, 3}; 
		
		// The three type codes are handled one after another, each with its own exclusion list,
		// query and batch insert.
		for (int nDocumentType : nDocumentTypesProcessing) {
			// get except list
			List<String> exceptList = getExceptPathList(context, nDocumentType);
			// query media storage for the directories holding media of this type
			Cursor cursor = queryMediaStorageDirs(
					context,
					getMediaType(nDocumentType), 
					nDocumentType, 
					exceptList);
			tca.complete("QUERY MEDIA STORE DIRS - DOC_TYPE = " + nDocumentType);
			
			// discovery document data with cursor
			List<TypedDocumentData> dataList = getDiscoveryDocumentData(cursor, nDocumentType, false);
			tca.complete("GET DISCOVERY DOCUMENT DATA - DOC_TYPE = " + nDocumentType);
			
			// close cursor
			CursorUtil.close(cursor);
			
			// add data
			if (dataList != null) {
				// Inserted rows get user_selected 1 from the column default, so discovered
				// directories start out selected.
				addItemsToStorage(context, dataList, ITEM_TYPE_DISCOVERED);
			}

			tca.complete("ADD ITEMS TO STORAGE - DOC_TYPE = " + nDocumentType);
		}
	}
	
	public static int getMediaType(int nDocumentType) {
		// Types other than audio, image or video give 0, which queryMediaStorageDirs still uses
		// as a media_type filter because it only skips negative values.
		int ret = 0; // default
		
		switch (nDocumentType) {
		case DocumentTypeManager.DOCUMENT_TYPE_AUDIO:
			ret = FileColumns.MEDIA_TYPE_AUDIO;
			break;
		case DocumentTypeManager.DOCUMENT_TYPE_IMAGE:
			ret = FileColumns.MEDIA_TYPE_IMAGE;
			break;
		case DocumentTypeManager.DOCUMENT_TYPE_VIDEO:
			ret = FileColumns.MEDIA_TYPE_VIDEO;
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * Walks the cursor from its first row. With theOtherGroup false it makes one group per
	 * directory row, described by TITLE or, when that is null, by the name getFileNameFromPath
	 * takes from the path, and carrying the row _id as mSubPathIds. With true it folds all rows
	 * into one group described as "Others" whose ids are comma-joined, so ids 5, 9 and 12 give
	 * "5,9,12". A null or empty cursor gives null.
	 */
	private List<TypedDocumentData> getDiscoveryDocumentData(Cursor cursor, int nDocumentType, boolean theOtherGroup) {
		List<TypedDocumentData> ret = new ArrayList<TypedDocumentData>();
		
		if (!CursorUtil.moveToFirst(cursor)) {
			ret = null;
		} else {
			if (!theOtherGroup) {
				// get group for discovery
				do {
					TypedDocumentData data = new TypedDocumentData();
					
					String strPath = cursor.getString(cursor.getColumnIndex(FileColumns.DATA));
					String strTitle = cursor.getString(cursor.getColumnIndex(FileColumns.TITLE));
					long lItemId = cursor.getLong(cursor.getColumnIndex(FileColumns._ID));
					
					if (strTitle == null) {
						strTitle = CommonStaticMethods.getFileNameFromPath(strPath);
					}
					
					final String strPathForAddToList = strPath;
					// The anonymous subclass builds a one-element mutable list, and it needs the
					// final copy because the initializer captures a local variable.
					data.mSubPaths = new ArrayList<String>(){ { add(strPathForAddToList); } };
					data.mDescription = strTitle;
					data.mDocumentType = nDocumentType;
					data.mSubPathIds = String.valueOf(lItemId);
					
					ret.add(data);
				} while (cursor.moveToNext());
			} else {
				// get the "Others" group typed document data
				StringBuffer sbSubPathIds = new StringBuffer("");
				boolean blFirstFound = true;
				List<String> pathsList = new ArrayList<String>();
				
				do {
					String strPath = cursor.getString(cursor.getColumnIndex(FileColumns.DATA));
					long lSubPathId = cursor.getLong(cursor.getColumnIndex(FileColumns._ID));
					
					pathsList.add(strPath);
					
					if (!blFirstFound) {
						sbSubPathIds.append(",");
					} else {
						blFirstFound = false;
					}
					
					// add sub path id
					sbSubPathIds.append(lSubPathId);
				} while (cursor.moveToNext());
				
				// make the typed document data
				TypedDocumentData data = new TypedDocumentData();
				
				data.mSubPaths = pathsList;
				data.mDescription = "Others";
				data.mDocumentType = nDocumentType;
				data.mSubPathIds = sbSubPathIds.toString();
				
				ret.add(data);
			}
			
			if (ret.isEmpty()) {
				ret = null;
			}
		}
		
		return ret;
	}
	
	/**
	 * Collects every sub path stored for this type, selected or not, so queryMediaStorageDirs
	 * leaves out directories the table already holds. It returns null when there are none, and
	 * makeExceptExpression treats null as no filter.
	 */
	private List<String> getExceptPathList(Context context, int nDocumentType) {
		List<String> ret = new ArrayList<String>();
		
		// get the original selected items
		List<TypedDocumentData> originalData = new ArrayList<TypedDocumentData>();
		// selected data
		List<TypedDocumentData> selectedData = getSelectedDocuments(context, nDocumentType);
		// unselected data
		List<TypedDocumentData> unselectedData = getDocumentsForSelect(context, nDocumentType);
		if (selectedData != null) {
			originalData.addAll(selectedData);
		}
		if (unselectedData != null) {
			originalData.addAll(unselectedData);
		}
		
		// collect the sub paths from the list
		for (TypedDocumentData data : originalData) {
			// get the except list
			if (data.mSubPaths != null) {
				ret.addAll(data.mSubPaths);
			}
		}
		
		if (ret.isEmpty()) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Inserts one row per group through a single open database. Sub paths are encoded into one
	 * string by PathsListConverter, and the media ids are stored as given.
	 */
	private void addItemsToStorage(Context context, List<TypedDocumentData> data, int nSourceType) {
		SQLiteDatabase db = getStorageDb(context);
		
		// add to database
		for (TypedDocumentData tdd : data) {
			ContentValues cv = new ContentValues();
			cv.put(TableSelectedDocuments.Columns.SOURCE_TYPE, nSourceType);
			cv.put(TableSelectedDocuments.Columns.TYPE, tdd.mDocumentType);
			cv.put(TableSelectedDocuments.Columns.DESCRIPTION, tdd.mDescription);
			cv.put(TableSelectedDocuments.Columns.SUB_PATHS, PathsListConverter.codePathsToString(tdd.mSubPaths));
			cv.put(TableSelectedDocuments.Columns.MEDIA_IDS, tdd.mSubPathIds);
			db.insert(TableSelectedDocuments.TABLE, null, cv);
		}
		
		db.close();
	}
	
	/**
	 * Deletes every row whose source_type equals nSourceId, with the value passed as a bound
	 * string argument.
	 */
	private void removeAllItemsWithSourceId(Context context, int nSourceId) {
		SQLiteDatabase db = getStorageDb(context);
		
		String strWhereClause = TableSelectedDocuments.Columns.SOURCE_TYPE + "=?";
		db.delete(TableSelectedDocuments.TABLE, strWhereClause, new String[] {String.valueOf(nSourceId)});
		
		db.close();
	}
	
	/**
	 * Selects directory rows from the external Files table. The subquery picks the parent ids of
	 * files that match the MIME patterns and media type and whose path has no '/.' part, and the
	 * outer row is that parent. For example, with the pattern 'audio/%' and media type 2, a file
	 * /sdcard/Music/a.mp3 makes /sdcard/Music a result unless that path is in the exclusion list.
	 */
	private Cursor queryMediaStorageDirs(Context context, int nMediaType, int nDocumentType, List<String> exceptList) {
		String strVolumnName = "external";
		
		ContentResolver cr = context.getContentResolver();
		
		String[] strColumns = {
				FileColumns._ID,
				FileColumns.DATA,
				FileColumns.TITLE
		};
		
		String strExceptExpression = makeExceptExpression(exceptList);
		
		String strMimeFilterExpression = makeMimeFilterExpression(
				DocumentTypeManager.DOCUMENT_TYPE_MIME_ROOT.get(nDocumentType));
		
		// The parenthesis opened here is closed by the GROUP BY line below, so the GROUP BY stays
		// inside the subquery.
		// The paths to leave out are directories, so they are tested on the outer (directory) rows.
		StringBuffer strWhereArgs = new StringBuffer((strExceptExpression != null ? strExceptExpression + " AND " : "")
				+ "_id IN (SELECT parent FROM files WHERE ");
		boolean blWhereArgsSetted = false;
		
		if (strMimeFilterExpression != null) {
			strWhereArgs.append(blWhereArgsSetted ? " AND " : "");
			strWhereArgs.append(strMimeFilterExpression);
			blWhereArgsSetted = true;
		}
		
		if (nMediaType >= 0) {
			strWhereArgs.append(blWhereArgsSetted ? " AND " : "");
			strWhereArgs.append(FileColumns.MEDIA_TYPE + "=" + nMediaType);
			blWhereArgsSetted = true;
		}

		strWhereArgs.append(blWhereArgsSetted ? " AND " : "");
		// Leaves out files whose path has a component starting with a dot, such as
		// /sdcard/.cache/x.mp3.
		strWhereArgs.append(FileColumns.DATA + " NOT LIKE '%/.%'");
		
		Uri uri = Files.getContentUri(strVolumnName);
		
		strWhereArgs.append(" GROUP BY (parent))");
		Cursor ret = cr.query(uri, strColumns, strWhereArgs.toString(), null, null);
				
		return ret;
	}
	
	/**
	 * Builds "(_data NOT IN ( 'p1','p2'))" with quotes doubled inside each path. Null or empty
	 * input gives null, so the caller adds no clause.
	 */
	private String makeExceptExpression(List<String> exceptList) {
		if ((exceptList == null) || (exceptList.isEmpty())) {
			return null;
		} else {
			String ret = "(" + FileColumns.DATA + " NOT IN ( ";
			int nCount = exceptList.size();
			
			for (int i = 0; i < nCount; ++i) {
				ret = ret + (i == 0 ? "" : ",");
				// quote the path as an SQL string literal
				ret = ret + "'" + String.valueOf(exceptList.get(i)).replace("'", "''") + "'";
			}
			
			ret += "))";
			
			return ret;	
		}
	}
	
	/**
	 * Joins the patterns as LIKE tests separated by OR, so two patterns give "(mime_type LIKE 'a'
	 * OR mime_type LIKE 'b')". Null or empty input gives null and no MIME clause.
	 */
	private String makeMimeFilterExpression(List<String> mimeFilterList) {
		if ((mimeFilterList == null) || (mimeFilterList.isEmpty())) {
			return null;
		} else {
			String ret = "(";
			int nCount = mimeFilterList.size();
			
			for (int i = 0; i < nCount; ++i) {
				ret = ret + (i == 0 ? "" : " OR ");
				ret = ret + FileColumns.MIME_TYPE + " LIKE " + "'" + mimeFilterList.get(i) + "'";
			}
			
			ret += ")";
			
			return ret;	
		}
	}
	
	/**
	 * Reads the rows matching both user_selected (1 or 0) and type through bound arguments,
	 * converts them with getDocuments, and closes the cursor and database before returning.
	 */
	private List<TypedDocumentData> getSelectedDocuments(Context context, int nDocumentType, boolean blSelected) {
		SQLiteDatabase db = getStorageDb(context);
		
		String[] strComumns = {
				TableSelectedDocuments.Columns.ID, 
				TableSelectedDocuments.Columns.TYPE,
				TableSelectedDocuments.Columns.SUB_PATHS, 
				TableSelectedDocuments.Columns.DESCRIPTION
				};
		
		String strSelection = TableSelectedDocuments.Columns.USER_SELECTED + "=? AND " 
				+ TableSelectedDocuments.Columns.TYPE + "=?";
		String[] strSelectionArgs = new String[2];
		strSelectionArgs[0] = String.valueOf(blSelected ? 1 : 0);
		strSelectionArgs[1] = String.valueOf(nDocumentType);
		Cursor cursor = db.query(
				TableSelectedDocuments.TABLE, 
				strComumns, 
				strSelection,
				strSelectionArgs,
				null, null, null);
		
		List<TypedDocumentData> ret = getDocuments(cursor);

		cursor.close();
		
		// close database
		db.close();
		
		return ret;
	}

	/**
	 * Returns null for a row whose sub_paths is null or cannot be resolved by PathsListConverter,
	 * and getDocuments then drops that row. media_ids is not read back into the result.
	 */
	private TypedDocumentData getTypedDocumentData(Cursor cursor) {
		TypedDocumentData ret = new TypedDocumentData();
		
		ret.mId = cursor.getInt(cursor.getColumnIndex(TableSelectedDocuments.Columns.ID));
		ret.mDocumentType = cursor.getInt(cursor.getColumnIndex(TableSelectedDocuments.Columns.TYPE));
		ret.mDescription = cursor.getString(cursor.getColumnIndex(TableSelectedDocuments.Columns.DESCRIPTION));
		
		// get sub paths
		String strPaths = cursor.getString(cursor.getColumnIndex(TableSelectedDocuments.Columns.SUB_PATHS));
		if (strPaths == null) {
			ret = null;
		} else {
			List<String> pathsList = PathsListConverter.resolvePaths(strPaths);
			if (pathsList == null) {
				ret = null;
			} else {
				// original paths
				ret.mSubPaths = pathsList;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null for a null cursor or one with no rows. Otherwise it returns a list of only the
	 * rows that converted, which may be empty if every row was dropped.
	 */
	private List<TypedDocumentData> getDocuments(Cursor cursor) {
		List<TypedDocumentData> ret = null;
		
		if (cursor == null) {
			ret = null;
		} else {
			ret = new ArrayList<TypedDocumentData>();

			if (!cursor.moveToFirst()) {
				cursor.close();
				ret = null;
			} else {
				do {
					TypedDocumentData tdd = getTypedDocumentData(cursor);
					if (tdd != null) {
						ret.add(tdd);
					}
				} while (cursor.moveToNext());
			}
		}
		
		return ret;
	}

	/**
	 * Joins the relative path to each SD card root and keeps the canonical form of each result
	 * that exists, which resolves symbolic links. A root where canonicalization throws is skipped.
	 * For example, roots /storage/a and /storage/b with "Music" yield at most two paths. The
	 * result is null when none exist.
	 */
	private List<String> getAvaliableFullPaths(String strBasePath) {
		List<String> ret = new ArrayList<String>();
		
		// get the SDCard root paths
		List<String> strSdCardRoots = CommonStaticMethods.getSdcardRoot();
		
		for (String strSdCardRoot : strSdCardRoots) {
			// make the full path
			String strFullPath = strSdCardRoot + File.separator + strBasePath;
			
			// get canonical path
			String strCanonicalPath = null;
			File file = new File(strFullPath);
			if (file.exists()) {
				try {
					strCanonicalPath = file.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (strCanonicalPath != null) {
				ret.add(strCanonicalPath);
			}
		}
		
		if (ret.isEmpty()) {
			ret = null;
		}
		
		return ret;
	}

	/**
	 * Concatenates the results for each base path in order. A null input, or no existing path at
	 * all, gives null.
	 */
	private List<String> getAvaliableFullPaths(List<String> strBasePaths) {
		List<String> ret = null;
		
		if (strBasePaths != null) {
			List<String> resultPaths;
			ret = new ArrayList<String>();
			
			for (String strPath : strBasePaths) {
				resultPaths = getAvaliableFullPaths(strPath);
				if (resultPaths != null) {
					ret.addAll(resultPaths);
				}
			}
			
			if (ret.isEmpty()) {
				ret = null;
			}
		}
		
		return ret;
	}
	
	/**
	 * A new helper is built on each call, and the first open of the file triggers onCreate and its
	 * seeding. getReadableDatabase normally returns a writable database, which the update, insert
	 * and delete callers rely on, and each caller closes it.
	 */
	private SQLiteDatabase getStorageDb(Context context) {
		return (new DocumentsDataBase(
				context,
				STORAGE_DB, 
				null, 
				STORAGE_VERSION)).getReadableDatabase();
	}
	
	
	/**
	 * Holds the table and column names shared by the queries in this class and the schema in
	 * onCreate.
	 */
	public static final class TableSelectedDocuments {
		public static final String TABLE = "selected_documents";
		
		public static final class Columns {
			// unique id
			public static final String ID = "_id";
			// app config id
			public static final String CONFIG_ID = "config_id";
			// document type
			public static final String TYPE = "type";
			// user selection status
			public static final String USER_SELECTED = "user_selected";
			// item type
			public static final String SOURCE_TYPE = "source_type";
			// description
			public static final String DESCRIPTION = "description";
			// original path
			public static final String CONFIG_PATH = "config_path";
			// sub paths
			public static final String SUB_PATHS = "sub_paths";
			// sub path ids
			public static final String MEDIA_IDS = "media_ids";
		}
	}
	
	
	/**
	 * Opens the store file at version 1 and keeps the Context for dataInit. As a non-static inner
	 * class it can call the outer getAvaliableFullPaths.
	 */
	private class DocumentsDataBase extends SQLiteOpenHelper {
		private Context mContext = null;
		
		public DocumentsDataBase(Context context, String name,
				CursorFactory factory, int version) {
			super(context, name, factory, version);
			mContext = context;
		}

		
		/**
		 * user_selected defaults to 1, so any insert that omits it creates a selected row.
		 * source_type defaults to 0, matching ITEM_TYPE_DEFAULT.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// storage table
			String strSql = "CREATE TABLE " + TableSelectedDocuments.TABLE + " ("
					+ TableSelectedDocuments.Columns.ID + " INTEGER PRIMARY KEY,"
					+ TableSelectedDocuments.Columns.CONFIG_ID + " INTEGER DEFAULT 0,"
					+ TableSelectedDocuments.Columns.TYPE + " INTEGER DEFAULT 0,"
					+ TableSelectedDocuments.Columns.USER_SELECTED + " INTEGER DEFAULT 1,"
					+ TableSelectedDocuments.Columns.SOURCE_TYPE + " INTEGER DEFAULT 0,"
					+ TableSelectedDocuments.Columns.DESCRIPTION + " TEXT,"
					+ TableSelectedDocuments.Columns.CONFIG_PATH + " TEXT,"
					+ TableSelectedDocuments.Columns.SUB_PATHS + " TEXT,"
					+ TableSelectedDocuments.Columns.MEDIA_IDS + " TEXT"
					+ ")";
			db.execSQL(strSql);
			
			// indexes
			strSql = "CREATE INDEX " + TableSelectedDocuments.TABLE + "_index ON " + TableSelectedDocuments.TABLE + " ("
					+ TableSelectedDocuments.Columns.TYPE + ","
					+ TableSelectedDocuments.Columns.USER_SELECTED + ","
					+ TableSelectedDocuments.Columns.SOURCE_TYPE
					+ ")";
			// The index leads with type and user_selected, the pair getSelectedDocuments filters
			// on, followed by source_type.
			db.execSQL(strSql);
			
			// Initialize default configuration paths
			dataInit(mContext, db);
		}

		/**
		 * Left empty: the schema exists only at version 1, so raising the version would leave the
		 * table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		/**
		 * Seeds one row per AppPathManager folder entry. config_path keeps the relative paths, and
		 * sub_paths holds the resolved paths that exist. An entry with no existing path on any
		 * root is not inserted. Rows are written through the db handed to onCreate rather than
		 * through a new open.
		 */
		private void dataInit(Context context, SQLiteDatabase db) {
			List<AppPathData> appPathDataList = (new AppPathManager(context)).getAllFolderTypeData();
			
			if (appPathDataList != null) {
				for (AppPathData apd : appPathDataList) {
					List<String> strPathsList = apd.mPaths;
					
					ContentValues cv = new ContentValues();
					cv.put(TableSelectedDocuments.Columns.CONFIG_ID, apd.mAppId);
					cv.put(TableSelectedDocuments.Columns.CONFIG_PATH, 
							PathsListConverter.codePathsToString(strPathsList));
					cv.put(TableSelectedDocuments.Columns.TYPE, apd.mTypeId);
					cv.put(TableSelectedDocuments.Columns.DESCRIPTION, apd.mDescription);
					
					List<String> fullPaths = getAvaliableFullPaths(strPathsList);
					if (fullPaths != null) {
						cv.put(TableSelectedDocuments.Columns.SUB_PATHS, 
								PathsListConverter.codePathsToString(fullPaths));
						db.insert(TableSelectedDocuments.TABLE, null, cv);
					}
				}
			}
		}
	}
}
