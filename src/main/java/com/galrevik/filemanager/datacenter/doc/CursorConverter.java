/*
 * Turns media store rows into FileInfo lists and builds the where clause that picks document
 * files. Callers send the text from getTypeBaseWhereArgs to the files table with DOC_COLUMNS as
 * the projection, and getDocumentList reads the cursor that comes back. Both methods are static
 * and keep no state.
 */
package com.galrevik.filemanager.datacenter.doc;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.DocumentTypeManager;
import com.galrevik.filemanager.entities.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 将查询的Cursor转化为通用的对象<br>
 *
 */
public class CursorConverter {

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
    public static final String[] DOC_COLUMNS = new String[] {
            MediaStore.Files.FileColumns.DATA, // 此字段里保存的是文件的绝对路径
            MediaStore.Files.FileColumns.TITLE, // 此字段对应于文件的title属性
            MediaStore.Files.FileColumns.SIZE, // 此字段对应于文件的size属性 单位是byte
            MediaStore.Files.FileColumns.DATE_ADDED, // 此字段对应于文件的添加时间 单位是second
            MediaStore.Files.FileColumns.DATE_MODIFIED, // 此字段对应于文件的修改时间 单位为second
            MediaStore.Files.FileColumns.MIME_TYPE, // 此字段对应于文件的mime类型
    };

    /**
     * 从Cursor中读取DocumentFileData的List<br>
     * 当Cursor中无数据或cursor为null时会返回null<br>
     *
     * @param cursor 读取的Cursor
     * @return 读取结果List
     */
    public static List<FileInfo> getDocumentList(Cursor cursor) {
        // Non-txt and txt entries are gathered in two lists during one pass and joined at the end,
        // so non-txt files come first and txt files last, and each group keeps the cursor's row
        // order.
        List<FileInfo> ret = new ArrayList<FileInfo>();

        List<FileInfo> notTxt = new ArrayList<FileInfo>();
        List<FileInfo> txt = new ArrayList<FileInfo>();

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
                    // DATE_MODIFIED is in seconds and is multiplied by 1000 to give milliseconds,
                    // so 1700000000 becomes 1700000000000. The same value is stored as both create
                    // and modify time.
                    long modifyTime = CursorUtil.getLong(cursor,
                            MediaStore.MediaColumns.DATE_MODIFIED) * 1000L;
                    data.setCreateTime(modifyTime);
                    data.setModifyTime(modifyTime);
                    // The MIME type is derived from the path, not read from the MIME_TYPE column.
                    data.setMimeType(
                            CommonStaticMethods.getMimeTypeFromPath(strPath));

                    // txt文件与其他文档类文件分开存放
                    if (CommonStaticMethods.getFileSuffix(strFileName).toLowerCase(Locale.US).equals("txt")) {
                        // The suffix is lower-cased with Locale.US before the compare, so a name
                        // like report.TXT also lands in the txt group.
                        txt.add(data);

                    } else {
                        notTxt.add(data);
                    }
                }

            } while (cursor.moveToNext());
        }

        // 不是txt的首部显示，是txt的尾部显示
        ret.addAll(notTxt);
        ret.addAll(txt);

        // An empty result yields null rather than an empty list, including the case where every
        // row had an empty path, so callers must check for null.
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
        // Index 5 of DOCUMENT_TYPE_MIME_ROOT supplies the MIME patterns, and each one becomes a
        // MIME_TYPE LIKE term joined by OR.
        List<String> mimeTypeList = DocumentTypeManager.DOCUMENT_TYPE_MIME_ROOT
                .get(5);

        StringBuffer sb = new StringBuffer("(");
        int nCount = mimeTypeList.size();
        for (int i = 0; i < nCount; i++) {
            sb.append(i > 0 ? " OR " : "");
            sb.append(MediaStore.Files.FileColumns.MIME_TYPE
                    + " LIKE '" + mimeTypeList.get(i) + "'");
        }
        // 按后缀名单独提取这六种格式
        sb.append(" OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.epub'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.snb'"
                + " OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.spd'"
        );
        // This closes the group of MIME and suffix terms, so the txt choice below applies to the
        // whole group. With two patterns p and q and txt included, the result is (mime_type LIKE
        // 'p' OR mime_type LIKE 'q' OR _data LIKE '%.docx' ... OR _data LIKE '%.spd') OR _data
        // LIKE '%.txt'.
        sb.append(")");

        // 如果不包含txt文件的话
        if (false == blTxtIncluded) {
            // Excluding txt uses AND NOT LIKE, which removes txt paths even when their MIME type
            // matched one of the patterns.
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
