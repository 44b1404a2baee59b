/*
 * Compile-time constant flags and a key string kept together in one holder.
 */
package com.galrevik.filemanager.common;

public class TConfig {
    public final static boolean CLOSE_DROPBOX = false;
    public final static String FLURRY_KEY = "YOUR_FLURRY_KEY";
    public final static boolean HIDE_SET_PICTURE_AS = false;
    public final static boolean DEV_MODE = false;
}
