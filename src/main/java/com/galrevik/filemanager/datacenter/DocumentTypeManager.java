/*
 * Maps each home-screen document type to the FileTypeManager codes and the media store MIME
 * patterns it covers. Both are held in static SparseArrays, filled once when the class loads. A
 * single, lazily created instance keeps, per document type, the TypedDocumentData group last
 * opened.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;
import android.util.SparseArray;

import com.galrevik.filemanager.datastructure.TypedDocumentData;

import java.util.Arrays;
import java.util.List;

/**
 * The document types of the home screen (1 audio, 2 image, 3 video, 5 document), with the
 * FileTypeManager codes and the media store MIME patterns (LIKE) of each.
 */
public class DocumentTypeManager {
    public final static int DOCUMENT_TYPE_AUDIO = 1;
    public final static int DOCUMENT_TYPE_IMAGE = 2;
    public final static int DOCUMENT_TYPE_VIDEO = 3;
    public final static int DOCUMENT_TYPE_DOCUMENT = 5;

    /**
     * Keyed by the DOCUMENT_TYPE_ values; type 4 has no entry, so get returns null for it.
     */
    public final static SparseArray<List<Integer>> FILE_TYPE_ARRAY = new SparseArray<List<Integer>>();
    /**
     * The % in each pattern is the SQL LIKE wildcard, so "image/%" matches image/jpeg and
     * image/png; the single office pattern covers the docx, xlsx and pptx types together.
     */
    public final static SparseArray<List<String>> DOCUMENT_TYPE_MIME_ROOT = new SparseArray<List<String>>();

    static {
        FILE_TYPE_ARRAY.put(DOCUMENT_TYPE_AUDIO, Arrays.asList(FileTypeManager.FILE_TYPE_MP3,
                FileTypeManager.FILE_TYPE_WMA, FileTypeManager.FILE_TYPE_OGG, FileTypeManager.FILE_TYPE_AMR));
        FILE_TYPE_ARRAY.put(DOCUMENT_TYPE_IMAGE, Arrays.asList(FileTypeManager.FILE_TYPE_JPG,
                FileTypeManager.FILE_TYPE_BMP, FileTypeManager.FILE_TYPE_PNG, FileTypeManager.FILE_TYPE_GIF));
        FILE_TYPE_ARRAY.put(DOCUMENT_TYPE_VIDEO, Arrays.asList(FileTypeManager.FILE_TYPE_AVI,
                FileTypeManager.FILE_TYPE_MPEG, FileTypeManager.FILE_TYPE_MP4, FileTypeManager.FILE_TYPE_RMVB,
                FileTypeManager.FILE_TYPE_WMV, FileTypeManager.FILE_TYPE_FLV));
        FILE_TYPE_ARRAY.put(DOCUMENT_TYPE_DOCUMENT, Arrays.asList(FileTypeManager.FILE_TYPE_TXT,
                FileTypeManager.FILE_TYPE_DOC, FileTypeManager.FILE_TYPE_XLS, FileTypeManager.FILE_TYPE_PPT,
                FileTypeManager.FILE_TYPE_DOCX, FileTypeManager.FILE_TYPE_XLSX, FileTypeManager.FILE_TYPE_PPTX,
                FileTypeManager.FILE_TYPE_PDF));

        DOCUMENT_TYPE_MIME_ROOT.put(DOCUMENT_TYPE_AUDIO, Arrays.asList("audio/%"));
        DOCUMENT_TYPE_MIME_ROOT.put(DOCUMENT_TYPE_IMAGE, Arrays.asList("image/%"));
        DOCUMENT_TYPE_MIME_ROOT.put(DOCUMENT_TYPE_VIDEO, Arrays.asList("video/%"));
        DOCUMENT_TYPE_MIME_ROOT.put(DOCUMENT_TYPE_DOCUMENT, Arrays.asList("text/%", "application/pdf",
                "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.%"));
    }

    private static DocumentTypeManager gInstance = null;
    private final SparseArray<TypedDocumentData> mLastAccess = new SparseArray<TypedDocumentData>();

    private DocumentTypeManager() {
    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized DocumentTypeManager getInstance() {
        if (gInstance == null) {
            gInstance = new DocumentTypeManager();
        }
        return gInstance;
    }

    /**
     * Remembers the group last opened for a document type; null forgets it.
     */
    public void setLastAccessDocument(Context context, int nDocumentType, TypedDocumentData data) {
        // One entry per type: a new group replaces the previous one.
        mLastAccess.put(nDocumentType, data);
    }
}
