/*
 * Counts and lists audio that MediaStore flags as ringtones on the external volume, ordered by
 * title with optional paging. makeWhereArgs is also used by MusicGroup to keep ringtones out of
 * music.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.entities.MusicVo;

import java.util.List;

public class RingtonesRender {
    private static final String VOLUME_NAME = "external";

    private Context mContext = null;

    public RingtonesRender(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null, crash.");
        }

        mContext = context;
    }

    public int getAllRingtonesCount() {
        int ret = 0;

        String[] strColomns = new String[] {
            "COUNT(*)"
        };

        ContentResolver cr = mContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.getContentUri(VOLUME_NAME);
        // A plain selection is enough here, since a single COUNT(*) row needs no sort or limit.
        Cursor cursor = cr.query(uri, strColomns, makeWhereArgs(), null, null);
        if (CursorUtil.moveToFirst(cursor)) {
            ret = cursor.getInt(0);
        }
        CursorUtil.close(cursor);

        return ret;
    }

    public List<MusicVo> getRingtones(int nLimitFrom, int nLimitCount) {
        String[] strColumns = CursorConverter.MUSIC_COLUMNS;
        // Paging is dropped only when both values are negative, while MusicDataRequest drops it
        // when either one is; so (-1, 10) still produces a LIMIT clause here.
        String strLimitArgs = nLimitFrom < 0 && nLimitCount < 0 ? null : (nLimitFrom + "," + nLimitCount);
        // The ")" and "--" follow the selection pattern used in MusicDataRequest, so the sort
        // goes before the LIMIT inside the selection.
        String strSelection = makeWhereArgs() + ") ORDER BY " + MediaStore.Audio.Media.TITLE
                              + (strLimitArgs == null ? "" : (" LIMIT " + strLimitArgs))
                              + " --";

        ContentResolver cr = mContext.getContentResolver();
        Uri uri = MediaStore.Audio.Media.getContentUri(VOLUME_NAME);
        Cursor cursor = cr.query(uri, strColumns, strSelection,
                                 null, MediaStore.Audio.Media.TITLE);
        // The converted list is returned as is, null when empty, without the BadFileFilter pass
        // that MusicDataRequest applies.
        List<MusicVo> ret = CursorConverter.getMusicList(cursor);
        CursorUtil.close(cursor);

        return ret;
    }

    public static String makeWhereArgs() {
        // IS_RINGTONE holds a flag, and any non-zero value counts as a ringtone.
        return MediaStore.Audio.Media.IS_RINGTONE + "<>0";
    }
}
