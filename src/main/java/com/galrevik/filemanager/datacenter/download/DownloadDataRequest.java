/*
 * Queries the external files table of the media store for download files. The where text, an
 * optional ORDER BY and an optional LIMIT are all packed into the selection string. queryData
 * converts rows with this package's CursorConverter, and queryCount runs COUNT(*) over the bare
 * where text.
 */
package com.galrevik.filemanager.datacenter.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.MediaDataRequest;
import com.galrevik.filemanager.entities.FileInfo;

import java.util.List;

public class DownloadDataRequest extends MediaDataRequest<List<FileInfo>> {

    /**
     * 查询所用的数据项的排序信息<br>
     * 如果为null表示不排序，此值可在构造方法中传递<br>
     */
    private String mOrderByArgs = null;

    /**
     * 构造方法<br>
     * 初始化必要的变量<br>
     *
     * @param context the contex object or application resource or something
     * @param strWhereArgs the condition to query
     * @param strOrderByArgs the order of the result, null for no order
     */
    public DownloadDataRequest(Context context, String strWhereArgs, String strOrderByArgs) {
        super(context, strWhereArgs);

        mOrderByArgs = strOrderByArgs;
    }

    @Override
    public List<FileInfo> queryData(int nLimitFrom, int nLimitCount) {
        // A LIMIT is added only when both arguments are zero or more. For example, (20, 10) gives
        // LIMIT 20,10, which in SQLite skips 20 rows and returns the next 10; -1 in either
        // argument drops the LIMIT.
        String strLimitArgs = (nLimitFrom >= 0 && nLimitCount >= 0
                ? nLimitFrom + "," + nLimitCount
                : null);

        // A null where text becomes 1=1, which matches every row.
        String strSelection = (mWhereArgs == null ? "1=1" : mWhereArgs)
                + ")"
                + (mOrderByArgs == null ? "" : " ORDER BY " + mOrderByArgs)
                + (strLimitArgs == null ? "" : " LIMIT " + strLimitArgs)
                // 末尾的注释符屏蔽查询语句中其后的部分
                + " --";

        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;

        ContentResolver cr = mContext.getContentResolver();

        cursor = cr.query(uri, CursorConverter.DOC_COLUMNS, strSelection, null, null);

        // 从Cursor提取数据
        List<FileInfo> ret = CursorConverter.getDownloadList(cursor);

        CursorUtil.close(cursor);

        return ret;
    }

    @Override
    public int queryCount() {
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] { "COUNT(*)" }, mWhereArgs, null, null);
        // A cursor with no row yields 0, and order and limit are not part of the count.
        int nRet = CursorUtil.moveToFirst(cursor) ? cursor.getInt(0) : 0;
        CursorUtil.close(cursor);
        return nRet;
    }
}
