/*
 * Finds the folders that hold document files and lists the documents in one folder, all through
 * the external files table of the media store. queryFolders groups matching rows by parent id,
 * looks up each parent's path in a second query and sorts the folders. It can then append a
 * synthetic misc entry that counts txt files. The folder ids it returns, including TXT_FOLDER_ID
 * for misc, are the values queryDocumentFileData expects, and both results pass through
 * BadFileFilter.
 */
package com.galrevik.filemanager.datacenter.doc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.BaseMediaFolder;
import com.galrevik.filemanager.datacenter.MediaFolderSort;
import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文档类文件的文件夹查询类<br>
 * 能查询文档类文件所在的文件夹列表<br>
 *
 */
public class DocumentFolders {

    /**
     * 代表“其他”文件夹ID的特殊值<br>
     * 可以用此值作为参数传递并用data提取接口得到对应的“其他”文档文件夹里的文件<br>
     */
    public static final long TXT_FOLDER_ID = -1;

    /**
     * android系统的外部介质的名字<br>
     * 外部介质在媒体库中有独立的表<br>
     */
    private static final String VOLUME_NAME = "external";

    /**
     * 查询中，返回的结果的文件数目的字段名称<br>
     */
    private static final String COLUMN_ALIASES_COUNT = "aliases_count";

    /**
     * 查询中，返回结果中包含的文件夹ID的字段名称<br>
     */
    private static final String COLUMN_ALIASES_ID = "aliases_id";

    /**
     * app运行的上下文环境<br>
     * 用于访问android系统资源<br>
     */
    private Context mContext = null;

    /**
     * 文档文件的文件夹数据类<br>
     * 文档文件夹要包含一些在android数据库中也没有储存的信息，所以需要扩展类<br>
     *
     */
    public static class FolderData extends BaseMediaFolder {

        /**
         * 序列化接口的版本标识码
         */
        private static final long serialVersionUID = 3803876935098553505L;
    }

    /**
     * 构造方法<br>
     * 用指定的contex对象构造实例<br>
     *
     * @param context 指定的上下文对象
     *
     * @throws NullPointerException contex对象为null时抛出
     */
    public DocumentFolders(Context context) {
        if (null == context) {
            throw new NullPointerException("context cannot be null, crash now.");
        }
        this.mContext = context;
    }

    /**
     * 查询所有文档类文件所在的文件夹<br>
     * includeMisc为true且存在txt文件时，结果中包含“其他”的一项<br>
     *
     * @param includeMisc 是否加入“其他”文件夹
     * @return 含有所有的文档类文件信息的文件夹列表
     */
    public List<FolderData> queryFolders(boolean includeMisc) {
        List<FolderData> ret = new ArrayList<FolderData>();

        StringBuffer sbFolderIdList = new StringBuffer("");
        Map<Long, FolderData> folderMap = new HashMap<Long, FolderData>();

        // 设置查询的参数
        String strWhereArgs = CursorConverter.getTypeBaseWhereArgs(!includeMisc);

        String strGroupByArgs = MediaStore.Files.FileColumns.PARENT;
        String[] strColumns = new String[] {
                MediaStore.Files.FileColumns.PARENT + " AS "
                        + COLUMN_ALIASES_ID,
                "COUNT(*) AS "
                        + COLUMN_ALIASES_COUNT,
        };
        // As in DocumentDataRequest, the closing parenthesis and trailing -- place GROUP BY PARENT
        // inside the selection. Each result row then holds one parent id and the number of
        // matching files under it.
        String strSelection = strWhereArgs
                + ") GROUP BY " + strGroupByArgs
                // 末尾的注释符屏蔽查询语句中其后的部分
                + " --";

        // 查询获取数据
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
        Cursor cursor = cr.query(uri, strColumns, strSelection, null, null);

        if (CursorUtil.moveToFirst(cursor)) {
            boolean blFirstFlag = true;
            do {
                long lFolderId = CursorUtil.getLong(cursor, COLUMN_ALIASES_ID);
                // 过滤掉根目录文件夹的id
                if (0 == lFolderId) {
                    // A continue inside do-while still runs the moveToNext check, so skipping
                    // parent 0 does not end the loop.
                    continue;
                }

                FolderData data = new FolderData();
                data.mItemsCount = CursorUtil.getInt(cursor, COLUMN_ALIASES_COUNT);
                // 保存信息
                folderMap.put(lFolderId, data);
                // blFirstFlag puts commas only between ids. For example, rows (0,3), (12,5),
                // (40,2) give the map {12:5, 40:2} and the list 12,40.
                sbFolderIdList.append(blFirstFlag ? "" : ",");
                sbFolderIdList.append(lFolderId);
                blFirstFlag = false;

            } while (cursor.moveToNext());
        }
        CursorUtil.close(cursor);

        // 查询所得的文件夹信息
        if (false == folderMap.isEmpty()) {
            // 查询所得的文件夹路径
            strWhereArgs = MediaStore.Files.FileColumns._ID
                    + " IN (" + sbFolderIdList.toString() + ")";
            // The second query reads _ID and DATA for those parent ids, for example _id IN
            // (12,40), to fill in each folder's path and name.
            strColumns = new String[] {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
            };
            cursor = cr.query(uri, strColumns, strWhereArgs, null, null);
            if (CursorUtil.moveToFirst(cursor)) {
                do {
                    long lId = CursorUtil.getLong(cursor, MediaStore.Files.FileColumns._ID);
                    String strFolderPath = CursorUtil.getString(cursor, MediaStore.Files.FileColumns.DATA);
                    // Every _ID returned comes from the IN list, so the lookup finds the
                    // FolderData created for it in the first pass.
                    FolderData data = folderMap.get(lId);
                    data.mId = lId;
                    data.mFolderPath = strFolderPath;
                    data.mFolderName = CommonStaticMethods.getFileNameFromPath(strFolderPath);
                    // 添加一项查询结果
                    ret.add(data);

                } while (cursor.moveToNext());
            }
            CursorUtil.close(cursor);

            // 结果排序
            FolderData[] resultArray = new FolderData[ret.size()];
            ret.toArray(resultArray);
            MediaFolderSort.sort(resultArray);
            ret.clear();
            ret.addAll(Arrays.asList(resultArray));
        }

        if (includeMisc) {
            // 加入txt的特别文件夹
            strColumns = new String[] {
                    "COUNT(*)",
            };
            // The misc count covers every txt path in the volume, not only those under the folders
            // above.
            strWhereArgs = MediaStore.Files.FileColumns.DATA + " LIKE '%.txt'";
            cursor = cr.query(uri, strColumns, strWhereArgs, null, null);
            if (CursorUtil.moveToFirst(cursor)) {
                int nTxtCount = cursor.getInt(0);
                if (nTxtCount > 0) {
                    // The misc entry gets id TXT_FOLDER_ID, the txt count and the name misc, with
                    // no folder path. It is added only when that count is above zero.
                    FolderData data = new FolderData();
                    data.mId = DocumentFolders.TXT_FOLDER_ID;
                    data.mItemsCount = nTxtCount;
                    data.mFolderName = "misc";
                    ret.add(data);
                }
            }
            CursorUtil.close(cursor);
        }
        return new BadFileFilter<FolderData>().filter(mContext, ret);
    }

    /**
     * 查询指定的文档类型的文件夹<br>
     * 此方法要与queryFolders方法配合使用<br>
     * “其他”文件夹的查询需要使用DocumentFolders.TXT_FOLDER_ID的常量作为参数<br>
     *
     * @param lFolderId 要查询的文件夹ID
     * @return 所查询的文件夹中所有的文档类文件
     *
     * @see com.galrevik.filemanager.datacenter.doc.DocumentFolders#queryFolders(boolean)
     * @see com.galrevik.filemanager.datacenter.doc.DocumentFolders#TXT_FOLDER_ID
     */
    public List<FileInfo> queryDocumentFileData(long lFolderId) {
        // 设置查询参数
        String strWhereArgs = (DocumentFolders.TXT_FOLDER_ID == lFolderId
                ? MediaStore.Files.FileColumns.DATA + " LIKE '%.txt'"
                : MediaStore.Files.FileColumns.PARENT + "=" + lFolderId
                        + " AND (" + CursorConverter.getTypeBaseWhereArgs(true) + ")");

        // 查询数据
        DocumentDataRequest req = new DocumentDataRequest(mContext, strWhereArgs);
        // For TXT_FOLDER_ID the where text matches txt paths anywhere. For any other id it is
        // PARENT=id AND the base clause with txt included, so id 12 gives parent=12 AND (...). The
        // wrapping parentheses keep the base clause's trailing OR from escaping the PARENT test.
        List<FileInfo> result = req.queryData(-1, -1);
        return new BadFileFilter<FileInfo>().filter(mContext, result);
    }
}
