/*
 * Writes ID3 tag data for music files into the app's storage database, keyed by path. Each map key
 * is looked up in file_inf to find its record id. A row in music_file_inf with that file_id is
 * then updated, or inserted when none exists. All writes share one transaction, so either every
 * row lands and true is returned, or an exception rolls them all back and false is returned.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrevik.filemanager.datastructure.MusicFileData;

import java.util.Map;
import java.util.Set;

public class MusicDataWriter {
	public boolean addMusicData(Context context, Map<String, MusicFileData> data) {
		
		// 输入检查
		if(context == null || data == null) {
			return false;
		}
		
		// 获取可写数据库
		SQLiteDatabase db = DataCache.getInstance().getStorageDb(context, true);
		
		// 开始数据库事务
		db.beginTransaction();
		try {
			// 顺次添加音乐数据
			Set<String> keySet = data.keySet();
			for(String key:keySet) {
				MusicFileData musicFileData = data.get(key);
				
				//获取文件记录的ID编号
				long lFileRecordId = getFileRecordId(db, key);
				
				// Paths without a file_inf row (id 0) are skipped silently.
				if(0L != lFileRecordId) {
					ContentValues cv = new ContentValues();
					cv.put("title", musicFileData.id3Title);
					cv.put("artist", musicFileData.id3Artist);
					cv.put("album", musicFileData.id3Album);
					cv.put("year", musicFileData.id3Year);
					cv.put("comment", musicFileData.id3Comment);
					cv.put("file_id", lFileRecordId);
					
					// 首先尝试更新原始数据
					int nRows = db.update("music_file_inf", cv, "file_id=?", new String[] { String.valueOf(lFileRecordId) });
				
					//若无法更新原始数据，则新建数据;否则，更新数据完毕
					if(0 == nRows) {
						db.insert("music_file_inf", null, cv);
					}
				}
				
			}
			
			// 完成，指示数据库事务设置新记录
			db.setTransactionSuccessful();
			
			// The finally block still ends the transaction and closes the database before this
			// value is returned.
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return false;
	}

	private long getFileRecordId(SQLiteDatabase db, String strPath) {
		long ret = 0;
		String[] strColumns = {"_id"};
		String strSelection = "path=?";
		String[] strSelectionArgs = {strPath};
		Cursor cursor = db.query("file_inf", strColumns, strSelection, strSelectionArgs, null, null, null);
		if(cursor.moveToFirst()) {
			ret = cursor.getLong(0);
		}
		cursor.close();
		return ret;
	}
}
