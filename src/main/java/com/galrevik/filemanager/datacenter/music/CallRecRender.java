/*
 * Lists and counts call-recording audio in MediaStore, newest first, by turning the folders from
 * CallRecPathsStore into a path-prefix filter that MusicDataRequest runs.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.Context;

import com.galrevik.filemanager.entities.MusicVo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class CallRecRender {
    private Context mContext = null;

    public CallRecRender(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null, crash.");
        }

        mContext = context;
    }

    public int getAllCallRecsCount() {
        return new MusicDataRequest(mContext, getWhereArgs(mContext), "date_modified DESC").queryCount();
    }

    public List<MusicVo> getRingtones(int nLimitFrom, int nLimitCount) {
        return new MusicDataRequest(mContext, getWhereArgs(mContext), "date_modified DESC").queryData(nLimitFrom, nLimitCount);
    }

    /**
     * Checked failures from loading the path list are rethrown unchecked, so callers, including
     * MusicGroup's exclusion filter, get a RuntimeException instead of an empty result.
     */
    public static String getWhereArgs(Context context) {
        List<String> pathsList;
        try {
            pathsList = CallRecPathsStore.getInstance().getPaths(context);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("CallRecPathsStore exception");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("CallRecPathsStore exception");
        }

        StringBuffer sb = new StringBuffer();

        // With no existing folders the clause becomes 1=0, which matches no rows, so counts are
        // zero and, inside MusicGroup's NOT, this part excludes nothing.
        if (!pathsList.isEmpty()) {
            int nCount = pathsList.size();
            for (int i = 0; i < nCount; i++) {
                sb.append(i > 0 ? " OR " : "");

                // Matches every file below each folder: two folders A and B give "_data LIKE 'A/%'
                // OR _data LIKE 'B/%'".
                sb.append("_data" + " LIKE '" + pathsList.get(i) + File.separator + "%'");
            }
        } else {
            // impossible condition
            sb.append("1=0");
        }

        return sb.toString();
    }
}
