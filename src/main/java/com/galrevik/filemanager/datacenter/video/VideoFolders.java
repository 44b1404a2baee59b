/*
 * Lists video folders on the external MediaStore volume and fetches the videos of a single folder.
 * queryFolders groups the video table by bucket id to read each folder's name, id, parent path and
 * video count. It then sorts the folders with MediaFolderSort and passes them through
 * BadFileFilter. The per-folder methods build a bucket_id clause and delegate to VideoDataRequest,
 * so paging and newest-first ordering match the other video queries.
 */
package com.galrevik.filemanager.datacenter.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.BaseMediaFolder;
import com.galrevik.filemanager.datacenter.MediaFolderSort;
import com.galrevik.filemanager.entities.Video;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频文件夹的数据请求类
 */
public class VideoFolders {
	/**
	 * 外部存储设备名
	 */
	private static final String VOLUME_NAME = "external";
	
	/**
	 * 上下文
	 */
	private Context mContext = null;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public VideoFolders(Context context) {
		// A null context is rejected up front because each query calls getContentResolver on it.
		if(context == null) {
			throw new NullPointerException("context cannot be null, crash now.");
		}
		mContext = context;
	}
	
	/**
	 * 查询所有视频文件夹，结果经过排序和过滤。
	 * @return 返回所有视频文件夹数据的列表。
	 */
	public List<FolderData> queryFolders() {
		List<FolderData> listRet = new ArrayList<FolderData>();
		// The COUNT(*) column is aliased so that CursorUtil can read it by name, like the other
		// columns.
		String[] strColumns = new String[] {
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, 
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DATA,
				"COUNT(*) AS " + COLUMN_ALIASES_COUNT
		};
		String strGroupByArgs = MediaStore.Video.Media.BUCKET_ID;
		// 通过闭合括号并注释掉剩余部分，把GROUP BY拼接进查询条件
		String strSelection = "1=1) GROUP BY " + strGroupByArgs + " --";
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = MediaStore.Video.Media.getContentUri(VOLUME_NAME); // only for external
		Cursor cursor = cr.query(uri, strColumns, strSelection, null, null);
		if (CursorUtil.moveToFirst(cursor)) {
			do {
				FolderData folder = new FolderData();
				folder.mFolderName = CursorUtil.getString(cursor, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				folder.mId = CursorUtil.getLong(cursor, MediaStore.Video.Media.BUCKET_ID);
				// DATA in a grouped row is one video's path from that bucket; its parent directory
				// becomes the folder path.
				folder.mFolderPath = CommonStaticMethods.getFileParent(CursorUtil.getString(cursor, MediaStore.Video.Media.DATA));
				folder.mItemsCount = CursorUtil.getInt(cursor, COLUMN_ALIASES_COUNT);
				
				listRet.add(folder);
			} while(cursor.moveToNext());
		}
		
		CursorUtil.close(cursor);
		
		// MediaFolderSort.sort takes an array, so the folders are copied out, sorted, and written
		// back into the same list in sorted order.
		FolderData[] foldersArr = new FolderData[listRet.size()];
		listRet.toArray(foldersArr);
		MediaFolderSort.sort(foldersArr);
		listRet.clear();
		listRet.addAll(Arrays.asList(foldersArr));
		
		// With no video rows the list reaching the filter is empty, not null.
		listRet = new BadFileFilter<FolderData>().filter(mContext, listRet);
		
		return listRet;
	}
	
	/**
	 * 查询特定视频文件夹中的视频文件。（设置文件过滤条件，通过{@code lFolderId}参数）
	 * @param lFolderId 视频文件夹ID
	 * @param nLimitFrom <b>查询起始位置</b>：为0表示从头查询
	 * @param nLimitCount <b>返回条目数</b>：为-1表示返回所有条目
	 * @return 返回该文件夹中符合条件的所有视频文件
	 */
	public List<Video> queryVideoFileData(long lFolderId, int nLimitFrom, int nLimitCount) {
		// A folder id of 42 yields bucket_id=42. Since the id is a long, only digits and possibly
		// a minus sign enter the clause.
		String strWhereArgs = MediaStore.Video.Media.BUCKET_ID + "=" + lFolderId;
		
		VideoDataRequest vdReq = new VideoDataRequest(mContext, strWhereArgs);
		
		// Results come newest DATE_TAKEN first; from 0 with count -1 asks for every row.
		return vdReq.queryData(nLimitFrom, nLimitCount);
	}
	
	/**
	 * 获取视频文件夹的封面。（设置文件过滤条件，通过{@code lFolderId}参数）
	 * @param lFolderId 文件夹ID
	 * @return 视频文件夹的封面
	 */
	public Video getFolderCoverVideo(long lFolderId) {
		String strWhereArgs = MediaStore.Video.Media.BUCKET_ID + "=" + lFolderId;
		
		VideoDataRequest vdReq = new VideoDataRequest(mContext, strWhereArgs);
		// A limit of 0,1 under the DATE_TAKEN DESC ordering picks the most recently taken video as
		// the cover.
		List<Video> listData = vdReq.queryData(0, 1);
		// null is returned when the folder has no rows with a path.
		if(listData == null) {
			return null;
		} else {
			return listData.get(0);
		}
	}
	
	/**
	 * 此字段只用于查询SQL的时候，作为Cursor的列名
	 */
	private static final String COLUMN_ALIASES_COUNT = "aliases_count";
	
	/**
	 * 每个视频文件夹对象的数据类
	 */
	public static class FolderData extends BaseMediaFolder implements Serializable {
		/** Serializable version */
	    private static final long serialVersionUID = -9041180126305443417L;
	}
}
