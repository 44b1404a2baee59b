/*
 * Defines the action strings of the app's broadcasts; TBroadcastSender puts them on intents, so a
 * receiver must register for the same strings to hear them.
 */
package com.galrevik.filemanager.broadcast;

public class TBroadcast {
    public static final String PRELOAD_FNISH = "com.galrevik.filemanager.preload_finish";
    public static final String FILE_CHANGED = "com.galrevik.filemanager.file_changed";
    public static final String AUDIO_FILE_CHANGED = "com.galrevik.filemanager.audio.file_changed";
    public static final String DOC_FILE_CHANGED = "com.galrevik.filemanager.doc.file_changed";
    public static final String NET_STOREAGE_SESSION_INVAILD = "com.galrevik.filemanager.netstore.session_invaild";
    public static final String HIDE_PATH = "com.galrevik.filemanager.hide_file";
    public static final String LANGUAGE_CHANGED = "com.galrevik.filemanager.language_switch";
    public static final String APP_REFRESH="com.galrevik.filemanager.appRefresh";
    public static final String PACKAGE_REFRESH="com.galrevik.filemanager.packageRefresh";
    /**
     * Extra keys carried by the NET_STOREAGE_SESSION_INVAILD broadcast: the affected path and an
     * int type.
     */
    public static class NetstoreSessionInvaild{
        public static final String EXTRA_PATH="path";
        public static final String EXTRA_TYPE="type";
    }

}
