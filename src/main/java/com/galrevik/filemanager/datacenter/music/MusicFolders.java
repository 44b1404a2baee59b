/*
 * Lists the folders that directly contain audio files, with how many audio files each holds, and
 * pages through the audio in one folder. queryFolders runs two queries on the external MediaStore
 * files table. The first counts audio rows per parent id, and the second fetches the folder rows
 * whose id is one of those parents. The counts are joined in by id through a map, then the list is
 * sorted by MediaFolderSort and passed through BadFileFilter. queryMusicFileData hands a parent-id
 * filter to MusicDataRequest.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.BaseMediaFolder;
import com.galrevik.filemanager.datacenter.MediaFolderSort;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicFolders {
    private static final String VOLUME_NAME = "external";
    /**
     * Aliases let rows be read by a fixed name whatever expression produced the column; the join
     * key holds the parent id in the count query and the folder's own id in the folder query.
     */
    private static final String COLUMN_ALIASES_COUNT = "aliases_count";
    private static final String COLUMN_ALIASES_JOIN_KEY = "aliases_join_key";

    public List<FolderData> queryFolders(Context context) {
        List<FolderData> ret = new ArrayList<FolderData>();

        ContentResolver cr = context.getContentResolver();
        // Maps a parent folder id to the number of audio files directly inside it; the first query
        // fills it and the second reads it.
        Map<Long, Integer> countMap = new HashMap<Long, Integer>();

        {
            String strWhereArgs = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            String strGroupByArgs = MediaStore.Files.FileColumns.PARENT;

            String[] strColumns = new String[] {
                "COUNT(*)" + " AS " + COLUMN_ALIASES_COUNT,
                MediaStore.Files.FileColumns.PARENT + " AS " + COLUMN_ALIASES_JOIN_KEY
            };
            Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
            // GROUP BY is not a query argument here, so it follows a ")" that closes the
            // provider's parentheses around the selection, and "--" comments out whatever the
            // provider appends.
            String strSelection = strWhereArgs + ") GROUP BY " + strGroupByArgs + " --";
            Cursor cursor = cr.query(uri, strColumns, strSelection, null, null);
            if (CursorUtil.moveToFirst(cursor)) {
                do {
                    int nCount = CursorUtil.getInt(cursor, COLUMN_ALIASES_COUNT);
                    long lKey = CursorUtil.getLong(cursor, COLUMN_ALIASES_JOIN_KEY);

                    countMap.put(lKey, nCount);
                } while (cursor.moveToNext());
            }
            CursorUtil.close(cursor);
        }

        {
            // The subquery picks the distinct parent ids of audio files, so only folders holding
            // at least one audio file come back, each once.
            String strWhereArgs = MediaStore.Files.FileColumns._ID + " IN (SELECT " + MediaStore.Files.FileColumns.PARENT

                                  + " FROM files WHERE " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " GROUP BY " + MediaStore.Files.FileColumns.PARENT + ")";

            String[] strColumns = new String[] {
                MediaStore.Files.FileColumns._ID + " AS " + COLUMN_ALIASES_JOIN_KEY,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE
            };
            String strOrderByArgs = MediaStore.Files.FileColumns.TITLE;

            Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
            String strSelection = strWhereArgs + ") ORDER BY " + strOrderByArgs + " --";
            Cursor cursor = cr.query(uri, strColumns, strSelection, null, null);
            if (CursorUtil.moveToFirst(cursor)) {
                do {
                    FolderData data = new FolderData();

                    long lId = CursorUtil.getLong(cursor, COLUMN_ALIASES_JOIN_KEY);
                    String strFolderPath = CursorUtil.getString(cursor, MediaStore.Files.FileColumns.DATA);
                    String strFolderName = CommonStaticMethods.getFileNameFromPath(strFolderPath);

                    data.mFolderName = strFolderName;
                    data.mFolderPath = strFolderPath;
                    data.mId = lId;
                    // The id read back is the same key used in the count map: a folder with id 42
                    // and three audio files gets an item count of 3.
                    data.mItemsCount = countMap.get(lId);

                    ret.add(data);
                } while (cursor.moveToNext());
            }
            CursorUtil.close(cursor);
        }

        {
            // MediaFolderSort works on an array, so the list is copied out, sorted and copied back
            // in the new order.
            FolderData[] resultArray = new FolderData[ret.size()];
            ret.toArray(resultArray);
            MediaFolderSort.sort(resultArray);
            ret.clear();
            ret.addAll(Arrays.asList(resultArray));
        }

        return new BadFileFilter<FolderData>().filter(context, ret);
    }

    public List<MusicVo> queryMusicFileData(Context context, long lFolderId, int nLimitFrom, int nLimitCount) {
        // Only audio rows whose parent is this folder are selected, so files in its subfolders are
        // left out; results are ordered by title and paged as in MusicDataRequest.
        String strWhereArgs = MediaStore.Files.FileColumns._ID
                              + " IN (SELECT " + MediaStore.Files.FileColumns._ID + " FROM files WHERE " + MediaStore.Files.FileColumns.PARENT + "=" + lFolderId + " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + ")";
        String strOrderByArgs = MediaStore.Files.FileColumns.TITLE;
        return new MusicDataRequest(context, strWhereArgs, strOrderByArgs).queryData(nLimitFrom, nLimitCount);
    }

    public static class FolderData extends BaseMediaFolder {
        private static final long serialVersionUID = -2224772385292410976L;
    }
}
