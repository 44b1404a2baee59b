/*
 * Runs an audio query on the external MediaStore volume with a where clause, sort order and
 * optional paging. Rows are converted by CursorConverter and filtered by BadFileFilter, and
 * queryCount counts rows with the same where clause.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.datacenter.MediaDataRequest;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.util.List;

public class MusicDataRequest extends MediaDataRequest<List<MusicVo>> {
    private String mOrderByArgs = null;

    public MusicDataRequest(Context context, String strWhereArgs, String strOrderByArgs) {
        super(context, strWhereArgs);
        mOrderByArgs = strOrderByArgs;
    }

    @Override
    public List<MusicVo> queryData(int nLimitFrom, int nLimitCount) {
        // Paging applies only when both values are non-negative; queryData(20, 10) gives "20,10",
        // which SQLite reads as skip 20 rows and return 10.
        String strLimitArgs = nLimitFrom >= 0 && nLimitCount >= 0 ? (nLimitFrom + "," + nLimitCount) : null;

        // Sort and limit go inside the selection. This relies on the provider wrapping the
        // selection in parentheses: the ")" closes them early, and the trailing "--" comments out
        // the rest of the generated statement. A null where clause becomes 1=1, which matches
        // every row.
        String strSelection = (mWhereArgs == null ? "1=1" : mWhereArgs)
                              + ")"
                              + (mOrderByArgs == null ? "" : (" ORDER BY " + mOrderByArgs))
                              + (strLimitArgs == null ? "" : (" LIMIT " + strLimitArgs))
                              + " --";

        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, CursorConverter.MUSIC_COLUMNS, strSelection,
                                 null, null);
        List<MusicVo> ret = CursorConverter.getMusicList(cursor);
        CursorUtil.close(cursor);

        return new BadFileFilter<MusicVo>().filter(mContext, ret);
    }

    @Override
    public int queryCount() {
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.getContentUri("external"),
                new String[] { "COUNT(*)" }, mWhereArgs, null, null);
        int nRet = CursorUtil.moveToFirst(cursor) ? cursor.getInt(0) : 0;
        CursorUtil.close(cursor);
        return nRet;
    }
}
