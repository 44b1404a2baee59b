/*
 * Runs image queries against the external MediaStore volume for one filter clause held by the
 * MediaDataRequest base. queryData fetches a page ordered by DATE_TAKEN, newest first, converts it
 * through CursorConverter and passes the result through BadFileFilter. queryCount asks for
 * COUNT(*) under the same clause, with no ordering or limit.
 */
package com.galrevik.filemanager.datacenter.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.MediaDataRequest;
import com.galrevik.filemanager.entities.Pic;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.util.List;

/**
 * 图片媒体库的数据请求类型。
 */
public class PictureDataRequest extends MediaDataRequest<List<Pic>> {
	
	/**
	 * 构造函数，不允许使用默认构造函数来构造新对象。
	 * @param context 上下文
	 * @param strWhereArgs 查询条件
	 */
	public PictureDataRequest(Context context, String strWhereArgs) {
		super(context, strWhereArgs);
	}

	@Override
	public List<Pic> queryData(int nLimitFrom, int nLimitCount) {
		String strOrderByArgs = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		// The limit is dropped only when both values are negative; from 0 and count -1 still
		// produce LIMIT 0,-1.
		String strLimitArgs = (nLimitFrom < 0 && nLimitCount < 0) ? null :
			nLimitFrom + "," + nLimitCount;
		// 通过闭合括号并注释掉剩余部分，把ORDER BY和LIMIT拼接进查询条件
		String strSelection = mWhereArgs + ") ORDER BY " + strOrderByArgs
			+ (strLimitArgs == null ? "" : " LIMIT " + strLimitArgs) + " --";
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = MediaStore.Images.Media.getContentUri("external"); // only for external
		// For the filter bucket_id=7 with from 0 and count 1, the selection reads bucket_id=7)
		// ORDER BY datetaken DESC LIMIT 0,1 --.
		Cursor cursor = cr.query(uri, CursorConverter.PICTURE_COLUMNS, strSelection, null, null);		
		List<Pic> listImages = CursorConverter.getPictureList(cursor);
		// The cursor is closed only after conversion, because getPictureList reads from it. The
		// converted list may be null.
		CursorUtil.close(cursor);
		
		// 对数据进行过滤，认为不安全的数据不应该被返回调用者
		listImages = new BadFileFilter<Pic>().filter(mContext, listImages);

		return listImages;
	}

	@Override
	public int queryCount() {
		int nRet = 0;
		
		ContentResolver cr = mContext.getContentResolver();
		String[] strColumns = new String[] { "COUNT(*)" };
		Uri uri = MediaStore.Images.Media.getContentUri("external"); // only for external
		// The count uses mWhereArgs without conversion or BadFileFilter, so it includes rows
		// queryData drops for an empty path and can differ from what queryData returns.
		Cursor cursor = cr.query(uri, strColumns, mWhereArgs, null, null);
		if (CursorUtil.moveToFirst(cursor)) {
			// The result stays 0 when the cursor has no first row.
			nRet = cursor.getInt(0);
		}
		
		CursorUtil.close(cursor);
		
		return nRet;
	}

}
