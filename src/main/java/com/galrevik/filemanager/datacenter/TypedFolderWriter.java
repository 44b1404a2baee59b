/*
 * Stores typed-folder records in the app's storage database inside one transaction, returning true
 * only when every record was written.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrevik.filemanager.datastructure.TypedFolderData;

import java.util.List;

public class TypedFolderWriter {
	public boolean addTypedFolderData(Context context, List<TypedFolderData> data) {
		
		// 输入检查
		if(context == null || data == null) {
			return false;
		}
		
		// 获取可写数据库
		SQLiteDatabase db = DataCache.getInstance().getStorageDb(context, true);
		
		// 开始数据库事务
		db.beginTransaction();
		try {
			// 顺次添加分类文件夹数据
			for(TypedFolderData typedFolderData:data) {
				
				long lTypeId = typedFolderData.mTypeId;
				long lFolderId = typedFolderData.mFolderId;
				long lAppId = typedFolderData.mAppId;

				ContentValues cv = new ContentValues();
				cv.put("type_id", lTypeId);
				cv.put("folder_id", lFolderId);
				cv.put("app_id", lAppId);
				
				// 首先尝试更新原始数据
				int nRows = db.update("typed_folder_inf", cv, "folder_id=?", new String[] { String.valueOf(lFolderId) });
			
				//若无法更新原始数据，则新建数据;否则，更新数据完毕
				if(0 == nRows) {
					db.insert("typed_folder_inf", null, cv);
				}
			}
			
			// 完成，指示数据库事务设置新记录
			db.setTransactionSuccessful();
			
			return true;
		} catch(Exception e) {
			// Any failure, including a null list element, rolls back every record written so far
			// and makes the method return false.
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return false;
	}
}
