/*
 * Turns a MediaStore audio cursor into MusicVo objects. MUSIC_COLUMNS is the projection the
 * queries in this package pass, so the columns read here are present in their cursors. Rows
 * without a path or display name are dropped, and an empty result comes back as null rather than
 * an empty list.
 */
package com.galrevik.filemanager.datacenter.music;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.entities.MusicVo;

import java.util.ArrayList;
import java.util.List;

public class CursorConverter {
    /**
     * Projection shared by MusicDataRequest and RingtonesRender; getMusicList reads these columns
     * by name, so each column read below needs to stay listed here.
     */
    public static final String[] MUSIC_COLUMNS = {
        "title",
        "artist",
        "album",
        "year",
        "duration",
        "_data",
        "_display_name",
        "_size",
        "date_modified",
        "mime_type"
    };

    public static List<MusicVo> getMusicList(Cursor cursor) {
        List<MusicVo> ret = new ArrayList<MusicVo>();

        if (CursorUtil.moveToFirst(cursor)) {
            do {
                String strPath = CursorUtil.getString(cursor, MediaStore.Audio.Media.DATA);
                if (CommonStaticMethods.isEmptyStr(strPath)) {
                    // A continue inside do-while still jumps to the moveToNext condition, so a
                    // skipped row does not end the loop.
                    continue;
                }

                MusicVo data = new MusicVo();

                String displayName = CursorUtil.getString(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
                if (displayName == null || displayName.equals("")) {
                    continue;
                }

                data.setFileName(displayName);
                data.setPath(strPath);
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, e.g. 1500
                // becomes 1500000. The same value also fills the create time.
                long modifyTime = CursorUtil.getLong(cursor, MediaStore.Audio.Media.DATE_MODIFIED)*1000L;
                data.setModifyTime(modifyTime);
                data.setCreateTime(modifyTime);
                data.setSize(CursorUtil.getInt(cursor, MediaStore.Audio.Media.SIZE));
                data.setYear(String.valueOf(CursorUtil.getInt(cursor, MediaStore.Audio.Media.YEAR)));
                data.setTitle(CursorUtil.getString(cursor, MediaStore.Audio.Media.TITLE));
                data.setDuration(CursorUtil.getLong(cursor, MediaStore.Audio.Media.DURATION));
                // The type is derived from the file path, not read from the mime_type column.
                data.setMimeType(CommonStaticMethods.getMimeTypeFromPath(strPath));

                String strAblum = CursorUtil.getString(cursor, MediaStore.Audio.Media.ALBUM);
                String strSinger = CursorUtil.getString(cursor, MediaStore.Audio.Media.ARTIST);

                // MediaStore's "<unknown>" placeholder leaves the field unset rather than storing
                // that text.
                if (strAblum != null && !strAblum.equals("<unknown>")) {
                    data.setAblum(strAblum);
                }

                if (strSinger != null && !strSinger.equals("<unknown>")) {
                    data.setSinger(strSinger);
                }

                ret.add(data);
            } while (cursor.moveToNext());
        }

        if (ret.isEmpty()) {
            ret = null;
        }

        return ret;
    }
}
