/*
 * Supplies the folders under external storage that hold call recordings. A JSON array of relative
 * paths is read from the app's assets into a list cached on the single shared instance. Each
 * getPaths call resolves those paths against the external storage root and keeps only the ones
 * that exist as directories at that moment, so the result can change between calls while the asset
 * list does not.
 */
package com.galrevik.filemanager.datacenter.music;

import android.content.Context;
import android.os.Environment;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CallRecPathsStore {
    private static final String STORE_FILE_NAME = "call_rec_paths.json";

    /**
     * Null until the asset is read; it stays null if opening the asset or building the JSON array
     * throws, so the next getPaths call tries again.
     */
    private List<String> mPathsList = null;

    private static CallRecPathsStore mInstance = null;

    private CallRecPathsStore() {}

    public static synchronized CallRecPathsStore getInstance() {
        if (mInstance == null) {
            mInstance = new CallRecPathsStore();
        }

        return mInstance;
    }

    public List<String> getPaths(Context context) throws IOException, JSONException {
        loadPathsList(context);

        List<String> ret = new ArrayList<String>();
        for (String strSubPath : mPathsList) {
            // Each stored entry is relative: an entry "Recorder" becomes the external storage root
            // plus "/Recorder".
            File file = new File(Environment.getExternalStorageDirectory() + File.separator
                                 + strSubPath);
            if (!file.exists() || !file.isDirectory()) {
                continue;
            }

            ret.add(file.getPath());
        }

        return ret;
    }

    private void loadPathsList(Context context) throws IOException, JSONException {
        if (mPathsList != null) {
            // already loaded.
            return;
        }

        InputStream is = context.getAssets().open(STORE_FILE_NAME);
        JSONArray json = new JSONArray(CommonStaticMethods.readInputStream(is));

        int nLength = json.length();
        mPathsList = new ArrayList<String>();

        for (int i = 0; i < nLength; i++) {
            mPathsList.add(json.getString(i));
        }

        is.close();
    }
}
