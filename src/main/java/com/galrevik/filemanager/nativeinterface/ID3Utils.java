package com.galrevik.filemanager.nativeinterface;

import java.util.Map;

/**
 * A handle from getId3Picker is read with getId3v2Tags and handed back through releaseId3Picker.
 */
public class ID3Utils {
    /**
     * Load native library in android APK
     */
    static{ 
        // Runs once, on first use of the class, before any of the native methods below can be
        // called.
        System.loadLibrary("id3utils");
    }
    
    /**
     * pick MP3 ID3 tags, result is returned by getId3v2Tags()
     * @param strFilePath Target MP3 path
     * @return Id3 picker
     */
    public static native int getId3Picker(String strFilePath);
    
    /**
     * Get id3 v2 tags
     * @param nPicker Id3 picker
     * @return Map of tags
     */
    public static native Map<String, byte[]> getId3v2Tags(int nPicker);

    /**
     * Release an id3 session
     * @param nPicker Id3 picker
     */
    public static native void releaseId3Picker(int nPicker);
    
    /**
     * Trying recovery file
     * @param strPath
     */
    public static native int recoveryFile(String strPath);

}
