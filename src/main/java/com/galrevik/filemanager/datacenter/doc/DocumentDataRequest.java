/*
 * Runs document queries against the external files table of the media store, using the where text
 * given at construction and held in the inherited mWhereArgs. queryData returns FileInfo rows
 * sorted by title, and queryCount returns a COUNT(*) over the same where text.
 */
package com.galrevik.filemanager.datacenter.doc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.MediaDataRequest;
import com.galrevik.filemanager.entities.FileInfo;

import java.util.List;

/**
 * 文档类型文件请求类<br>
 *
 */
public class DocumentDataRequest extends MediaDataRequest<List<FileInfo>> {

    /**
     * 构造方法<br>
     * 初始化必要的变量<br>
     *
     * @param context the contex object or application resource or something
     * @param strWhereArgs the condition to query
     */
    public DocumentDataRequest(Context context, String strWhereArgs) {
        super(context, strWhereArgs);
    }

    /**
     * 查询提取数据<br>
     *
     * @see com.galrevik.filemanager.datacenter.MediaDataRequest#queryData(int, int)
     */
    @Override
    public List<FileInfo> queryData(int nLimitFrom, int nLimitCount) {

        String strOrderByArgs = MediaStore.Files.FileColumns.TITLE;
        // The where text is followed by a closing parenthesis, an ORDER BY on TITLE and a trailing
        // -- line comment. This puts the ordering inside the selection string, and sortOrder stays
        // null.
        String strSelection = mWhereArgs
                + ") ORDER BY " + strOrderByArgs
                // 末尾的注释符屏蔽查询语句中其后的部分
                + " --";

        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;

        ContentResolver cr = mContext.getContentResolver();

        cursor = cr.query(uri, CursorConverter.DOC_COLUMNS, strSelection, null, null);

        // 从Cursor提取数据
        List<FileInfo> ret = CursorConverter.getDocumentList(cursor);

        // The cursor is closed only after getDocumentList has copied its rows into FileInfo
        // objects.
        CursorUtil.close(cursor);

        return ret;
    }

    /**
     * 得到数据库查询所得的Cursor的记录数<br>
     *
     * @return 查询到的记录数，无结果时返回0
     */
    @Override
    public int queryCount() {
        int ret = 0;

        String[] strColumns = new String[] {
                "COUNT(*)",
        };
        ContentResolver cr = mContext.getContentResolver();

        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = cr.query(uri, strColumns, mWhereArgs, null, null);
        // With no row the count stays 0; otherwise column 0 holds the COUNT(*) value.
        if (CursorUtil.moveToFirst(cursor)) {
            ret = cursor.getInt(0);
        }
        CursorUtil.close(cursor);
        return ret;
    }
}
