/*
 * Groups audio that is neither a ringtone nor a call recording by album, artist or decade, and
 * lists the tracks of one group. queryGroups builds an id, title and count for each group in one
 * aggregated query on the external audio table. queryMusicFileData turns a group type and id back
 * into a where clause for MusicDataRequest. Both add getExceptArgs, so groups and their tracks are
 * drawn from the same set of files. One shared instance is created on demand.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.entities.MusicVo;

import java.util.ArrayList;
import java.util.List;

public class MusicGroup {
    private static final String VOLUME_NAME = "external";
    private static final String COLUMN_ALIASES_COUNT = "aliases_count";
    private static final String COLUMN_ALIASES_TITLE = "aliases_title";
    private static final String COLUMN_ALIASES_ID = "aliases_id";

    /**
     * Group types; queryGroups accepts the last three, and queryMusicFileData also takes
     * GROUP_NONE to list every included track.
     */
    public static final int GROUP_NONE = 0;
    public static final int GROUP_ALBUMS = 1;
    public static final int GROUP_SINGERS = 2;
    public static final int GROUP_YEARS = 3;

    private static MusicGroup gInstance = null;

    /**
     * One group row: its type, the id used to fetch its tracks, its track count and its display
     * title.
     */
    public static class GroupData {
        public int mType = GROUP_NONE;
        public long mId = 0L;
        public int mItemsCount = 0;
        public String mDescription = null;
    };

    private MusicGroup() {}

    public static synchronized MusicGroup getInstance() {
        if (gInstance == null) {
            gInstance = new MusicGroup();
        }

        return gInstance;
    }

    public List<GroupData> queryGroups(Context context, int nGroupType) {
        List<GroupData> ret = new ArrayList<GroupData>();

        ContentResolver cr = context.getContentResolver();
        String strGroupTitleCol = null;
        String strGroupIdCol = null;
        String strGroupByArgs = null;

        switch (nGroupType) {
        case GROUP_ALBUMS:
            strGroupTitleCol = MediaStore.Audio.AudioColumns.ALBUM;
            strGroupIdCol = MediaStore.Audio.AudioColumns.ALBUM_ID;
            strGroupByArgs = MediaStore.Audio.AudioColumns.ALBUM_KEY;
            break;
        case GROUP_SINGERS:
            strGroupTitleCol = MediaStore.Audio.AudioColumns.ARTIST;
            strGroupIdCol = MediaStore.Audio.AudioColumns.ARTIST_ID;
            strGroupByArgs = MediaStore.Audio.AudioColumns.ARTIST_KEY;
            break;
        case GROUP_YEARS:
            // Years are grouped by decade through integer division: values 1230 through 1239 share
            // id 123 and title 1230.
            strGroupTitleCol = "(" + MediaStore.Audio.AudioColumns.YEAR + "/10 * 10)";
            strGroupIdCol = "(" + MediaStore.Audio.AudioColumns.YEAR + "/10)";
            strGroupByArgs = "(" + MediaStore.Audio.AudioColumns.YEAR + "/10)";
            break;
        default:
            return null;
        }

        String[] strColumns = new String[] {
            strGroupIdCol + " AS " + COLUMN_ALIASES_ID,
            strGroupTitleCol + " AS " + COLUMN_ALIASES_TITLE,
            "COUNT(*)" + " AS " + COLUMN_ALIASES_COUNT
        };
        // The exclusion filter is closed with ")" so GROUP BY and ORDER BY become part of the
        // provider's query, and "--" comments out what follows; groups come out in order of their
        // grouping key.
        String strSelection = getExceptArgs(context) + ")"
                              + " GROUP BY " + strGroupByArgs
                              + " ORDER BY " + strGroupByArgs
                              + " --";
        Uri uri = MediaStore.Audio.Media.getContentUri(VOLUME_NAME);
        Cursor cursor = cr.query(uri, strColumns, strSelection,
                                 null, null);
        if (CursorUtil.moveToFirst(cursor)) {
            do {
                GroupData data = new GroupData();

                data.mType = nGroupType;

                if (!cursor.isNull(cursor.getColumnIndex(COLUMN_ALIASES_ID))) {
                    data.mId = cursor.getLong(cursor.getColumnIndex(COLUMN_ALIASES_ID));
                }

                String strTitle = CursorUtil.getString(cursor, COLUMN_ALIASES_TITLE);
                // Groups with no title or with MediaStore's "<unknown>" placeholder are left out
                // of the list.
                if (strTitle == null ||
                        strTitle.equals("<unknown>")) {
                    continue;
                }

                data.mId = CursorUtil.getLong(cursor, COLUMN_ALIASES_ID);
                data.mItemsCount = CursorUtil.getInt(cursor, COLUMN_ALIASES_COUNT);
                data.mDescription = strTitle;

                ret.add(data);
            } while (cursor.moveToNext());
        }
        CursorUtil.close(cursor);

        // An unknown group type and a query with no usable groups both yield null, not an empty
        // list.
        if (ret.isEmpty()) {
            ret = null;
        }

        return ret;
    }

    public List<MusicVo> queryMusicFileData(Context context, int nGroupType, long lGroupId, int nLimitFrom, int nLimitCount) {
        String strWhereArgs = null;

        switch (nGroupType) {
        case GROUP_NONE:
            break;
        case GROUP_ALBUMS:
            // An id of zero or less selects tracks whose album id is null instead of matching an
            // id.
            strWhereArgs = MediaStore.Audio.AudioColumns.ALBUM_ID + (lGroupId <= 0L ? " IS null" : ("=" + lGroupId));
            break;
        case GROUP_SINGERS:
            strWhereArgs = MediaStore.Audio.AudioColumns.ARTIST_ID + (lGroupId <= 0L ? " IS null" : ("=" + lGroupId));
            break;
        case GROUP_YEARS:
            strWhereArgs = "(" + MediaStore.Audio.AudioColumns.YEAR + "/10)" + (lGroupId <= 0L ? " IS null" : ("=" + lGroupId));
            break;
        }

        // GROUP_NONE, or any type not matched above, leaves only the exclusion filter.
        if (strWhereArgs == null) {
            strWhereArgs = getExceptArgs(context);
        } else {
            strWhereArgs = strWhereArgs + " AND " + getExceptArgs(context);
        }

        String strOrderByArgs = MediaStore.Audio.AudioColumns.TITLE_KEY;
        return new MusicDataRequest(context, strWhereArgs, strOrderByArgs).queryData(nLimitFrom, nLimitCount);
    }

    /**
     * Excludes rows flagged as ringtones and rows under the call-recording folders; with no such
     * folders the second part becomes NOT (1=0), which excludes nothing.
     */
    private String getExceptArgs(Context context) {
        return "(NOT (" + RingtonesRender.makeWhereArgs() + ") AND NOT (" + CallRecRender.getWhereArgs(context) + "))";
    }
}
