/*
 * Maps a file path to an integer type code by its suffix. A FileTypes sparse array holds
 * code-to-suffix pairs. getFileType takes the suffix from CommonStaticMethods.getFileSuffix, looks
 * it up by value and returns the key at the found position. It returns FILE_TYPE_DEFAULT (0) when
 * there is no suffix or the suffix is unknown. The shared instance is created lazily under a class
 * lock.
 */
package com.galrevik.filemanager.datacenter;

import android.util.SparseArray;

import com.galrevik.filemanager.common.CommonStaticMethods;

public class FileTypeManager {
    private static FileTypeManager gInstance = null;

    /**
     * Codes are grouped in ranges: audio 1 to 4, images 11 to 14, video 21 to 26 and documents 31
     * to 38; 0 means unrecognised.
     */
    public final static int FILE_TYPE_DEFAULT = 0;
    public final static int FILE_TYPE_MP3 = 1;
    public final static int FILE_TYPE_WMA = 2;
    public final static int FILE_TYPE_OGG = 3;
    public final static int FILE_TYPE_AMR = 4;
    public final static int FILE_TYPE_JPG = 11;
    public final static int FILE_TYPE_BMP = 12;
    public final static int FILE_TYPE_PNG = 13;
    public final static int FILE_TYPE_GIF = 14;

    //media type
    public final static int FILE_TYPE_AVI = 21;
    public final static int FILE_TYPE_MPEG = 22;
    public final static int FILE_TYPE_MP4 = 23;
    public final static int FILE_TYPE_RMVB = 24;
    public final static int FILE_TYPE_WMV = 25;
    public final static int FILE_TYPE_FLV = 26;

    //doc type
    public final static int FILE_TYPE_TXT = 31;
    public final static int FILE_TYPE_DOC = 32;
    public final static int FILE_TYPE_XLS = 33;
    public final static int FILE_TYPE_PPT = 34;
    public final static int FILE_TYPE_DOCX = 35;
    public final static int FILE_TYPE_XLSX = 36;
    public final static int FILE_TYPE_PPTX = 37;
    public final static int FILE_TYPE_PDF = 38;

    private final FileTypes mFileTypes = new FileTypes();

    /**
     * SparseArray keeps its keys sorted, so a position returned by indexOf is not the code itself
     * and must be turned back into one with keyAt.
     */
    public static class FileTypes extends SparseArray<String> {
        public FileTypes() {
            put(FILE_TYPE_MP3, "mp3");
            put(FILE_TYPE_WMA, "wma");
            put(FILE_TYPE_OGG, "ogg");
            put(FILE_TYPE_JPG, "jpg");
            put(FILE_TYPE_BMP, "bmp");
            put(FILE_TYPE_PNG, "png");
            put(FILE_TYPE_AMR, "amr");
            put(FILE_TYPE_GIF, "gif");

            put(FILE_TYPE_AVI, "avi");
            put(FILE_TYPE_MPEG, "mpeg");
            put(FILE_TYPE_MP4, "mp4");
            put(FILE_TYPE_RMVB, "rmvb");
            put(FILE_TYPE_WMV, "wmv");
            put(FILE_TYPE_FLV, "flv");

            put(FILE_TYPE_TXT, "txt");
            put(FILE_TYPE_DOC, "doc");
            put(FILE_TYPE_XLS, "xls");
            put(FILE_TYPE_PPT, "ppt");
            put(FILE_TYPE_DOCX, "docx");
            put(FILE_TYPE_XLSX, "xlsx");
            put(FILE_TYPE_PPTX, "pptx");
            put(FILE_TYPE_PDF, "pdf");
        }

        /**
         * Linear search by value using case-sensitive equals. It does not stop at a match, so with
         * duplicate values the last position wins. Returns -1 when the value is absent.
         */
        public int indexOf(String strValue) {
            int ret = -1;

            int nSize = size();
            for (int i = 0; i < nSize; ++i) {
                if (valueAt(i).equals(strValue)) {
                    ret = i;
                }
            }

            return ret;
        }
    }

    private FileTypeManager() {
        ;
    }

    public static FileTypeManager getInstance() {
        // The check and the creation both happen inside the lock, so concurrent first calls
        // produce only one instance.
        synchronized (FileTypeManager.class) {
            if (null == gInstance) {
                gInstance = new FileTypeManager();
            }
        }

        return gInstance;
    }

    /**
     * For a suffix of 'pdf', indexOf finds its position in the key-sorted array and keyAt gives
     * 38. A suffix string 'PDF' reaching indexOf matches nothing and gives 0.
     */
    public int getFileType(String filePath) {
        int ret = FILE_TYPE_DEFAULT;

        String strSuffix = CommonStaticMethods.getFileSuffix(filePath);
        if (null != strSuffix) {
            int index = mFileTypes.indexOf(strSuffix);
            if (index >= 0) {
                ret = mFileTypes.keyAt(index);
            } else {
                ret = FILE_TYPE_DEFAULT;
            }
        }

        return ret;
    }
}
