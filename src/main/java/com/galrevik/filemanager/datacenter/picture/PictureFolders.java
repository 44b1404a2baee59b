/*
 * Lists image folders on the external MediaStore volume and fetches the images of a single folder.
 * queryFolders groups the image table by bucket id to get each folder's name, id, parent path and
 * image count. It then sorts the folders with MediaFolderSort and passes them through
 * BadFileFilter. The per-folder methods build a bucket_id filter and delegate to
 * PictureDataRequest, so their ordering and paging match the other picture queries.
 */
package com.galrevik.filemanager.datacenter.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.BaseMediaFolder;
import com.galrevik.filemanager.datacenter.MediaFolderSort;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 获取图片文件夹信息的类
 */
public class PictureFolders {
	/**
	 * 外部存储设备名
	 */
	private static final String VOLUME_NAME = "external";
	
	/**
	 * 上下文对象
	 */
	private Context mContext = null;

	/**
	 * 禁止使用默认构造函数创建新对象
	 */
	private PictureFolders() {}
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public PictureFolders(Context context) {
		// The context is checked once here because every query later calls getContentResolver on
		// it.
		if(context == null) {
			throw new NullPointerException("context cannot be null, crash now.");
		}
		mContext = context;
	}
	
	/**
	 * 查询所有图片文件夹，结果经过排序和过滤
	 * @return 返回存放所有图片文件夹数据的列表
	 */
	public List<FolderData> queryFolders() {
		List<FolderData> listRet = new ArrayList<FolderData>();
		// The count is aliased so that CursorUtil can read it by column name, like the other
		// columns.
		String[] strColumns = new String[] { 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA,
				"COUNT(*) AS " + COLUMN_ALIASES_COUNT
		};
		String strGroupByArgs = MediaStore.Images.Media.BUCKET_ID;
		// 通过闭合括号并注释掉剩余部分，把GROUP BY拼接进查询条件
		String strSelection = "1=1) GROUP BY " + strGroupByArgs + " --";
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = MediaStore.Images.Media.getContentUri(VOLUME_NAME); // only for external
		Cursor cursor = cr.query(uri, strColumns, strSelection, null, null);
		if (CursorUtil.moveToFirst(cursor)) {
			do {
				FolderData folder = new FolderData();
				folder.mFolderName = CursorUtil.getString(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				folder.mId = CursorUtil.getLong(cursor, MediaStore.Images.Media.BUCKET_ID);
				folder.mItemsCount = CursorUtil.getInt(cursor, COLUMN_ALIASES_COUNT);
				// In a grouped row, DATA holds one image's path from that bucket. Its parent
				// directory is taken as the folder path.
				folder.mFolderPath = CommonStaticMethods.getFileParent(CursorUtil.getString(cursor, MediaStore.Images.Media.DATA));
				
				listRet.add(folder);
			} while(cursor.moveToNext());
		}
		
		CursorUtil.close(cursor);
		
		// MediaFolderSort.sort takes an array, so the folders are copied out, sorted, and put back
		// into the same list in sorted order.
		FolderData[] foldersArr = new FolderData[listRet.size()];
		listRet.toArray(foldersArr);
		MediaFolderSort.sort(foldersArr);
		listRet.clear();
		listRet.addAll(Arrays.asList(foldersArr));
		
		// With no image rows the list handed to the filter is empty, not null.
		listRet = new BadFileFilter<FolderData>().filter(mContext, listRet);
		
		return listRet;
	}
	
	/**
	 * 查询某个图片文件夹中的图片，查询的“图片文件夹”由{@code lFolderId}参数决定
	 * @param lFolderId 图片文件夹ID
	 * @param nLimitFrom <b>查询起始位置</b>：为0表示从头查询
	 * @param nLimitCount <b>返回条目数</b>：为-1表示返回所有条目
	 * @return 返回该文件夹中符合条件的所有图片列表
	 */
	public List<Pic> queryPictureData(long lFolderId,
	        int nLimitFrom, int nLimitCount) {
		// A folder id of 42 gives bucket_id=42. The id is a long, so the clause holds only digits
		// and possibly a minus sign.
		String strWhereArgs = MediaStore.Images.Media.BUCKET_ID + "=" + lFolderId;
		
		PictureDataRequest picReq  = new PictureDataRequest(mContext, strWhereArgs);
		
		// Results come newest DATE_TAKEN first; from 0 with count -1 requests every row.
		return picReq.queryData(nLimitFrom, nLimitCount);
	}
	
	/**
	 * 获取图片文件夹的封面图
	 * @param lFolderId 文件夹ID
	 * @return 该文件夹的封面图片
	 */
	public Pic getFolderCoverPic(long lFolderId) {
		String strWhereArgs = MediaStore.Images.Media.BUCKET_ID + "=" + lFolderId;
		
		PictureDataRequest picReq  = new PictureDataRequest(mContext, strWhereArgs);
		// A limit of 0,1 under the DATE_TAKEN DESC ordering returns the most recently taken image
		// as the cover.
		List<Pic> listData = picReq.queryData(0, 1);
		// null comes back when the folder has no rows with a path.
		if(listData == null) {
			return null;
		} else {
			return listData.get(0);
		}
	}
	
	/**
	 * 图片文件夹的数据类型
	 */
	public static class FolderData extends BaseMediaFolder implements Serializable {
		/** Serializable version */
	    private static final long serialVersionUID = -1575190081971333014L;
	}
	
	/**
	 * 此字段只用于查询SQL的时候，作为Cursor的列名
	 */
	private static final String COLUMN_ALIASES_COUNT = "aliases_count";
}
