/*
 * Translates file paths into the forms the MediaStore uses for the same files. On the first
 * getInstance it records canonical storage roots and queries the MediaStore for top-level entries
 * to learn which root path strings it reports. It then maps each canonical root to those strings.
 * The convert methods canonicalize each input, find the roots it lies under and rewrite the root
 * part with every mapped form, so one input can yield several outputs or none. The map is built
 * once and reused by later calls.
 */
package com.galrevik.filemanager.datacenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.CursorUtil;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.utils.TEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaStorePathConvert {
    private static MediaStorePathConvert sInstance = null;
    private static final String VOLUME_NAME = "external";
    /**
     * Canonical root mapped to the set of root path strings seen in MediaStore data for it.
     */
    private Map<String, Set<String>> mStandardPathMap = new HashMap<String, Set<String>>();
    // mSdcardCanonicalPathSet includes internal sdcard
    Set<String> mSdcardCanonicalPathSet = new HashSet<String>();
    /**
     * Every standard root string ever added, across all canonical roots.
     */
    Set<String> mStandardPathSet = new HashSet<String>();

    private MediaStorePathConvert(Context context) {
        List<String> sdCardRootList = CommonStaticMethods.getSdcardRoot();

        for (String strSdCardRoot : sdCardRootList) {
            File file = new File(strSdCardRoot);
            try {
                mSdcardCanonicalPathSet.add(file.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Canonical forms of the external storage directories. A null entry makes new File throw
        // NullPointerException, which is caught so that entry is skipped.
        Set<String> setAllExternalStorageDir = TEnvironment.getExternalStorageDirectory();
        Set<String> innerSdcardDirs = new HashSet<String>();

        for (String strExternalStorageDir : setAllExternalStorageDir) {
            try {
                innerSdcardDirs.add(new File(strExternalStorageDir).getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        //add inner shared storage dirs, return type is canonical path
        for (String innerSdcardPath : innerSdcardDirs) {
            mSdcardCanonicalPathSet.add(innerSdcardPath);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(VOLUME_NAME);
        // PARENT=0 selects entries with no parent row, so the parent directory of each DATA path
        // is a storage root as MediaStore spells it.
        String strWhereArgs = MediaStore.Files.FileColumns.PARENT + "=0";
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, strWhereArgs, null, null);
        if (CursorUtil.moveToFirst(cursor)) {
            do {
                // path is like /standard/path/Music/aa.mp3
                String strFilePath = cursor.getString(0);

                if (null == strFilePath) {
                    continue;
                }

                String strStandardPath = CommonStaticMethods.getFileParent(strFilePath);

                if (CommonStaticMethods.isEmptyStr(strStandardPath)) {
                    //path is blank
                    continue;
                }

                Log.d("test", "startdPath=" + strStandardPath);

                String strCannonicalPath = null;

                // canonical path is like /noStandard/path/Music
                try {
                    strCannonicalPath = new File(strStandardPath).getCanonicalPath();
                    Log.d("test", "cannonicalPat=" + strCannonicalPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (null != strCannonicalPath) {
                    if (mSdcardCanonicalPathSet.contains(strCannonicalPath)) {
                        // When the root is one of the inner shared-storage directories, its
                        // spelling is registered under every inner directory, not only under its
                        // own canonical path. Other roots get only their own spelling.
                        if (innerSdcardDirs.contains(strCannonicalPath)) {
                            for (String strInnerSdcardCannonicalPath : innerSdcardDirs) {
                                addStandardPath(strInnerSdcardCannonicalPath, strStandardPath);
                            }
                        } else {
                            addStandardPath(strCannonicalPath, strStandardPath);
                        }
                    }
                }

            }
            while (cursor.moveToNext());
        }
        CursorUtil.close(cursor);

        // add item that canonical path equals to standard path.
        for (String strInnerSdcardCannonicalPath : innerSdcardDirs) {
            addStandardPath(strInnerSdcardCannonicalPath, strInnerSdcardCannonicalPath);
        }
    }

    private void addStandardPath(String strCannonicalPath, String strStandardPath) {
        Set<String> standardPath = mStandardPathMap.get(strCannonicalPath);

        if (null == mStandardPathMap.get(strCannonicalPath)) {
            standardPath = new HashSet<String>();
            mStandardPathMap.put(strCannonicalPath, standardPath);
        }
        standardPath.add(strStandardPath);

        mStandardPathSet.add(strStandardPath);
    }

    /**
     * Synchronized so the constructor, which runs a content query, runs only once. A null context
     * throws even when the instance already exists.
     */
    public synchronized static MediaStorePathConvert getInstance(Context context) {
        if (null == context) {
            throw new NullPointerException("context cannot be null, crash now.");
        }

        if (null == sInstance) {
            sInstance = new MediaStorePathConvert(context);
        }

        return sInstance;
    }


    /**
     * Concatenates the results for every input in order; inputs under no known root contribute
     * nothing.
     */
    public String[] convert(String[] paths) {
        List<String> tmpList = new ArrayList<String>();

        for (String strPath : paths) {
            tmpList.addAll(getStandardPath(strPath));
        }

        String[] ret = new String[tmpList.size()];
        tmpList.toArray(ret);

        return ret;
    }

    /**
     * Clones each file once per converted path. A file that cannot be cloned is logged and
     * skipped, and so is one under no known root.
     */
    public List<BaseFile> convert(List<BaseFile> baseFileList) {
        List<BaseFile> ret = new ArrayList<BaseFile>();

        for (BaseFile baseFile : baseFileList) {
            String strPath = baseFile.getPath();
            List<String> result = getStandardPath(strPath);

            for (String strResultPath : result) {
                try {
                    BaseFile bf = (BaseFile)baseFile.clone();
                    bf.setPath(strResultPath);
                    ret.add(bf);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Appending '/' to both sides keeps '/a/sd1' from matching the root '/a/sd'. For example, with
     * root '/a/sd' mapped to {'/b/sd', '/a/sd'}, the input '/a/sd/Music/x.mp3' gives
     * '/b/sd/Music/x.mp3' and '/a/sd/Music/x.mp3'. If canonicalization fails, the path stays null,
     * its prefix becomes 'null/', and it matches no root.
     */
    private List<String> getStandardPath(String strPath) {
        List<String> ret = new ArrayList<String>();
        File file = new File(strPath);
        String strCanonicalPath = null;
        try {
            strCanonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String strCanonicalRoot : mSdcardCanonicalPathSet) {
            if ((strCanonicalPath + "/").startsWith(strCanonicalRoot + "/")) {
                Set<String> target = mStandardPathMap.get(strCanonicalRoot);

                if (null != target) {
                    for (String strTargetPath : target) {
                        ret.add(strCanonicalPath.replaceFirst(strCanonicalRoot, strTargetPath));
                    }
                }
            }
        }

        return ret;
    }
}
