/*
 * Turns media store rows into FileInfo lists for download files and builds a where clause for
 * document files. getDownloadList reads cursors queried with DOC_COLUMNS and drops paths that are
 * directories on disk. getTypeBaseWhereArgs builds MIME and suffix terms like the doc package's
 * version, but with only the docx, pptx and xlsx suffixes. Both methods are static and keep no
 * state.
 */
package com.galrevik.filemanager.datacenter.download;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.DocumentTypeManager;
import com.galrevik.filemanager.entities.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CursorConverter {

    private static final String TAG = CursorConverter.class.getSimpleName();

    /**
     * 所有的文档字段与DATA字段<br>
     * 使用此存储读取的举例:<br><code>
     *     cursor = getContentResolver().query(uri,DOC_COLUMNS,
     *          selection, selectionArgs, sortOrder);
     *          // 此行的字段列表含义为:
     *          // 文件的路径，文件的可显示名称，文件的大小（byte单位），文件的添加时间（秒单位），
     *          // 文件的修改时间（秒单位），文件的mime类型
     * </code>
     */
    public static final String[] DOC_COLUMNS = new String[]{
            MediaStore.Files.FileColumns.DATA, // 此字段里保存的是文件的绝对路径
            MediaStore.Files.FileColumns.TITLE, // 此字段对应于文件的title属性
            MediaStore.Files.FileColumns.SIZE, // 此字段对应于文件的size属性 单位是byte
            MediaStore.Files.FileColumns.DATE_ADDED, // 此字段对应于文件的添加时间 单位是second
            MediaStore.Files.FileColumns.DATE_MODIFIED, // 此字段对应于文件的修改时间 单位为second
            MediaStore.Files.FileColumns.MIME_TYPE, // 此字段对应于文件的mime类型
    };

    /**
     * 从Cursor中读取下载文件的List<br>
     * 当Cursor中无数据或cursor为null时会返回null<br>
     *
     * @param cursor 读取的Cursor
     * @return 读取结果List
     */
    public static List<FileInfo> getDownloadList(Cursor cursor) {
        List<FileInfo> ret = new ArrayList<FileInfo>();

        if (CursorUtil.moveToFirst(cursor)) {
            do {
                String strPath = CursorUtil.getString(cursor, MediaStore.Files.FileColumns.DATA);
                // 过滤掉空文件名
                if (false == CommonStaticMethods.isEmptyStr(strPath)) {
                    String strFileName = CommonStaticMethods.getFileNameFromPath(strPath);
                    FileInfo data = new FileInfo();
                    data.setFileName(strFileName);
                    data.setPath(strPath);
                    data.setSize(CursorUtil.getLong(cursor, MediaStore.Files.FileColumns.SIZE));
                    // DATE_MODIFIED is in seconds, so it is scaled by 1000 to milliseconds and
                    // used for both create and modify time.
                    long modifyTime = CursorUtil.getLong(cursor,
                            MediaStore.MediaColumns.DATE_MODIFIED) * 1000L;
                    data.setCreateTime(modifyTime);
                    data.setModifyTime(modifyTime);
                    data.setMimeType(
                            CommonStaticMethods.getMimeTypeFromPath(strPath));

                    // 跳过文件夹
                    File file = new File(strPath);
                    // Each path is checked on the file system, so a path that is now a directory
                    // is skipped even though its media store row matched. The continue in the
                    // do-while still advances the cursor.
                    if (file.isDirectory()) {
                        continue;
                    }

                    // Rows are kept in cursor order, with no txt split as in the doc package.
                    ret.add(data);
                }

            } while (cursor.moveToNext());
        }

        // An empty result yields null, so callers must handle null instead of an empty list.
        if (ret.isEmpty()) {
            ret = null;
        }

        return ret;
    }

    /**
     * 根据查询要求，得到数据库的查询where语句<br>
     *
     * @param blTxtIncluded 是否包含txt文件
     *
     * @return 从数据库读取文档类文件的where查询语句
     */
    public static String getTypeBaseWhereArgs(boolean blTxtIncluded) {
        // Each MIME pattern at index 5 becomes a MIME_TYPE LIKE term joined by OR, and the three
        // suffix terms follow inside one parenthesised group.
        List<String> mimeTypeList = DocumentTypeManager.DOCUMENT_TYPE_MIME_ROOT
                .get(5);

        StringBuffer sb = new StringBuffer("(");
        int nCount = mimeTypeList.size();
        for (int i = 0; i < nCount; i++) {
            sb.append(i > 0 ? " OR " : "");
            sb.append(MediaStore.Files.FileColumns.MIME_TYPE
                    + " LIKE '" + mimeTypeList.get(i) + "'");
        }
        // 按后缀名单独提取这三种格式
        sb.append(" OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'"
        );
        sb.append(")");

        // 如果不包含txt文件的话
        if (false == blTxtIncluded) {
            // Without txt, the whole group is ANDed with DATA NOT LIKE '%.txt'. With txt, the
            // group is ORed with DATA LIKE '%.txt' outside the parentheses, so combining the
            // result with other terms needs it wrapped in parentheses.
            sb.append(" AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.txt'"
            );

        } else {
            sb.append(" OR "
                    + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt'"
            );
        }

        String ret = sb.toString();

        return ret;
    }
}
