/*
 * Turns a MediaStore image cursor into Pic objects. PictureDataRequest queries with
 * PICTURE_COLUMNS and passes the cursor here. getPictureList walks the rows from the first, drops
 * rows without a path, and never closes the cursor; the caller does that.
 */
package com.galrevik.filemanager.datacenter.picture;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.entities.Pic;

import java.util.ArrayList;
import java.util.List;

/**
 * 将Cursor数据转换为图片对象的类。
 */
public class CursorConverter {
	/**
	 * 需要查询的图片表字段名称
	 */
	public static final String[] PICTURE_COLUMNS = new String[] {
		MediaStore.Images.Media._ID, // 图片ID
		MediaStore.Images.Media.DATA, // 图片路径
		MediaStore.Images.Media.DATE_ADDED, // 添加时间
		MediaStore.Images.Media.DATE_MODIFIED, // 修改时间
		MediaStore.Images.Media.DISPLAY_NAME, // 图片名称
		MediaStore.Images.Media.SIZE, // 文件大小
		MediaStore.Images.Media.MIME_TYPE,
		MediaStore.Images.Media.DATE_TAKEN, 
		MediaStore.Images.Media.BUCKET_ID,
	};
	
	/**
	 * 将数据集转换成对象，路径为空的记录会被跳过
	 * @param cursor Cursor转换器
	 * @return 返回转换成功的对象列表，没有数据时返回null
	 */
	public static List<Pic> getPictureList(Cursor cursor) {
		// The list is created first, but a cursor that cannot move to a first row returns null,
		// not an empty list.
		List<Pic> listRet = new ArrayList<Pic>();
		if(CursorUtil.moveToFirst(cursor) == false) {
			return null;
		}		
		do {
			String strPath = CursorUtil.getString(cursor, MediaStore.Images.Media.DATA);
			// continue inside a do-while still runs the moveToNext condition, so a row with an
			// empty path is dropped without ending the loop.
			if(CommonStaticMethods.isEmptyStr(strPath)) {
				continue;
			}
			// An empty display name falls back to the last part of the path.
			String strFileName = CursorUtil.getString(cursor, MediaStore.Images.Media.DISPLAY_NAME);
			if (CommonStaticMethods.isEmptyStr(strFileName)) {
			    strFileName = CommonStaticMethods.getFileNameFromPath(strPath);
			}
			Pic image = new Pic();
			long lTakenDate = CursorUtil.getLong(cursor, MediaStore.Images.Media.DATE_TAKEN);
			// DATE_TAKEN is already in milliseconds while DATE_MODIFIED is in seconds, hence the
			// factor: a modified value of 5 becomes a date of 5000 whenever no taken date is
			// stored.
			if(0 == lTakenDate) {
				lTakenDate = 1000 * CursorUtil.getLong(cursor, MediaStore.Images.Media.DATE_MODIFIED);
			} 
			
			image.setPath(strPath);
			// The modification time in milliseconds is used as both create and modify time.
			long modifyTime = 1000 * CursorUtil.getLong(cursor, MediaStore.Images.Media.DATE_MODIFIED);
			image.setCreateTime(modifyTime); // 此处的"创建时间"用修改时间代替，并不准确
			image.setModifyTime(modifyTime);
			image.setFileName(strFileName);
			image.setSize(CursorUtil.getLong(cursor, MediaStore.Images.Media.SIZE));
			image.setDate(lTakenDate);
			image.setOrigId(CursorUtil.getLong(cursor, MediaStore.Images.Media._ID));
			// The MIME type is derived from the path, not read from the queried MIME_TYPE column.
			image.setMimeType(CommonStaticMethods.getMimeTypeFromPath(strPath));
			image.setFolderId(CursorUtil.getLong(cursor, MediaStore.Images.Media.BUCKET_ID));
			
			listRet.add(image);
		} while(cursor.moveToNext());
		
		// A cursor whose rows were all skipped also yields null, so callers get null both for no
		// rows and for no usable rows.
		if(listRet.isEmpty()) {
			listRet = null;
		}
		
		return listRet;
	}
}
