/*
 * Maps a MediaStore video cursor to Video objects, one for each row with a non-empty path.
 * VideoDataRequest queries VIDEO_COLUMNS, hands the cursor here and closes it afterwards; the
 * converter only reads and advances it. Unlike the picture converter, it reads the duration, keeps
 * DATE_TAKEN as stored and prefers the stored MIME type.
 */
package com.galrevik.filemanager.datacenter.video;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.entities.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 将Cursor数据集转换为独立数据对象的转换器对象。
 */
public class CursorConverter {
	/** 
	 * 视频文件表的查询字段名
	 */
	public static final String[] VIDEO_COLUMNS = new String[] {
		MediaStore.Video.Media._ID, // 视频文件ID
		MediaStore.Video.Media.DATA, // 视频文件路径
		MediaStore.Video.Media.DATE_ADDED, // 添加时间
		MediaStore.Video.Media.DATE_MODIFIED, // 修改时间
		MediaStore.Video.Media.DISPLAY_NAME, // 视频名称
		MediaStore.Video.Media.SIZE, // 文件大小
		MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.DATE_TAKEN,
		MediaStore.Video.Media.DURATION,
	};
	
	/**
	 * 将Cursor数据集转换成视频文件的数据对象
	 * @param cursor Cursor转换器
	 * @return 返回转换后的数据列表，没有数据时返回null
	 */
	public static List<Video> getVideoList(Cursor cursor) {
		// A cursor that cannot move to a first row returns null, not the empty list.
		List<Video> listRet = new ArrayList<Video>();
		if(CursorUtil.moveToFirst(cursor) == false) {
			return null;
		}		
		do {
			String strPath = CursorUtil.getString(cursor, MediaStore.Video.Media.DATA);
			// continue jumps to the moveToNext condition, so a skipped row does not stop the loop.
			if(CommonStaticMethods.isEmptyStr(strPath)) {
				continue;
			}
			String strFileName = CursorUtil.getString(cursor, MediaStore.Video.Media.DISPLAY_NAME);
			if (CommonStaticMethods.isEmptyStr(strFileName)) {
			    // An empty display name falls back to the file name taken from the path.
			    strFileName = CommonStaticMethods.getFileNameFromPath(strPath);
			}
			Video vdo = new Video();
			vdo.setPath(strPath);
			// DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds: 7 becomes
			// 7000. The result is used as both create and modify time.
			long modifyTime = 1000 * CursorUtil.getLong(cursor, MediaStore.Video.Media.DATE_MODIFIED);
			vdo.setCreateTime(modifyTime);
			vdo.setModifyTime(modifyTime);
			vdo.setFileName(strFileName);
			vdo.setSize(CursorUtil.getLong(cursor, MediaStore.Video.Media.SIZE));
			// There is no fallback here: a DATE_TAKEN of 0 stays 0, whereas the picture converter
			// substitutes the modification time.
			vdo.setDate(CursorUtil.getLong(cursor, MediaStore.Video.Media.DATE_TAKEN));
			vdo.setDuration(CursorUtil.getInt(cursor, MediaStore.Video.Media.DURATION));
			vdo.setMimeType(CursorUtil.getString(cursor, MediaStore.Video.Media.MIME_TYPE));
			vdo.setOrigId(CursorUtil.getLong(cursor, MediaStore.Video.Media._ID));
			// The path's guess stands in only where the media store has no type.
			if (CommonStaticMethods.isEmptyStr(CursorUtil.getString(cursor, MediaStore.Video.Media.MIME_TYPE))) {
				vdo.setMimeType(CommonStaticMethods.getMimeTypeFromPath(strPath));
			}
			
			listRet.add(vdo);
		} while(cursor.moveToNext());
		
		// The result is also null when every row lacked a path.
		if(listRet.isEmpty()) {
			listRet = null;
		}
		
		return listRet;
	}

}
