package com.galrevik.filemanager.nativeinterface;

/**
 * File mode bits definition
 */
public class FileMode {
    /**
     * Execute by others
     */
    public static final long S_IXOTH = 0001;

    /**
     * Write by others
     */
    public static final long S_IWOTH = 0002;

    /**
     * Read by others
     */
    public static final long S_IROTH = 0004;

    /**
     * Read, write, and execute by others
     */
    public static final long S_IRWXO = 0007;

    /**
     * Execute by group
     */
    public static final long S_IXGRP = 0010;

    /**
     * Write by group
     */
    public static final long S_IWGRP = 0020;

    /**
     * Read by group
     */
    public static final long S_IRGRP = 0040;

    /**
     * Read, write, and execute by group
     */
    public static final long S_IRWXG = 0070;

    /**
     * Execute by owner
     */
    public static final long S_IXUSR = 0100;

    /**
     * Write by owner
     */
    public static final long S_IWUSR = 0200;

    /**
     * Read by owner
     */
    public static final long S_IRUSR = 0400;

    /**
     * Read, write, and execute by owner
     */
    public static final long S_IRWXU = 0700;

    /**
     * Sticky bit
     */
    public static final long S_ISVTX = 001000;

    /**
     * Set GID on execution
     */
    public static final long S_ISGID = 002000;

    /**
     * Set UID on execution
     */
    public static final long S_ISUID = 004000;

    /**
     * The constants above are octal because of the leading zero. Combine them with bitwise OR, so
     * S_IRWXU | S_IRGRP | S_IROTH gives 0744. The native call gets the mode unchanged, and its int
     * result is returned as is.
     */
    public static int chmod(String strFilePath, long mode) {
        return NativeUtils.chmod(strFilePath, mode);
    }
}
