/*
 * Maps a file extension to a MIME type using a fixed table built once in the static initializer.
 * The table starts as a flat array of extension and type pairs read two at a time. Lookups
 * lowercase the extension, so its case does not matter.
 */
package com.galrevik.filemanager.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of common file extensions, for when the platform's map has none.
 */
public class MimeUtils {
    /**
     * Wildcard returned for anything not in the table.
     */
    private static final String UNKNOWN = "*/*";
    private static final Map<String, String> EXT_TO_MIME = new HashMap<String, String>();

    static {
        // Even indexes hold extensions, lowercase and without a dot, and each is followed by its
        // type; the array length must stay even or the loop reads past the end.
        String[] pairs = {
                "txt", "text/plain", "log", "text/plain", "ini", "text/plain", "csv", "text/csv",
                "xml", "text/xml", "htm", "text/html", "html", "text/html", "java", "text/plain",
                "c", "text/plain", "h", "text/plain", "json", "text/plain", "prop", "text/plain",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp",
                "mp3", "audio/mpeg", "wma", "audio/x-ms-wma", "wav", "audio/x-wav", "ogg", "audio/ogg",
                "amr", "audio/amr", "aac", "audio/aac", "m4a", "audio/mp4", "ape", "audio/ape", "mid", "audio/midi",
                "mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "mpeg", "video/mpeg",
                "mpg", "video/mpeg", "rmvb", "video/vnd.rn-realvideo", "wmv", "video/x-ms-wmv",
                "flv", "video/x-flv", "mkv", "video/x-matroska", "mov", "video/quicktime",
                "pdf", "application/pdf", "doc", "application/msword", "xls", "application/vnd.ms-excel",
                "ppt", "application/vnd.ms-powerpoint",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "apk", "application/vnd.android.package-archive", "zip", "application/zip",
                "rar", "application/x-rar-compressed", "7z", "application/x-7z-compressed",
                "tar", "application/x-tar", "gz", "application/x-gzip", "bz2", "application/x-bzip2",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            // A repeated extension would overwrite the earlier type; each one appears only once
            // here.
            EXT_TO_MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Never null: an unknown or missing extension gives the wildcard type.
     */
    public static String guessMimeTypeFromExtension(String ext) {
        String mime = ext == null ? null : EXT_TO_MIME.get(ext.toLowerCase(Locale.US));
        return mime == null ? UNKNOWN : mime;
    }
}
