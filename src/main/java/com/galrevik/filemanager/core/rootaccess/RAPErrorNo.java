/*
 * Negative error codes of the root access protocol, numbered -1 to -6, one for each failure
 * reason.
 */
package com.galrevik.filemanager.core.rootaccess;

/**
 * Root Access protocol error no.
 */
public class RAPErrorNo {
    public static final int LACK_OF_PARAMETER = -1;
    public static final int FAKE_PARAMETER_VALUE = -2;
    public static final int REQUEST_IO_SIZE_TOO_LARGE = -3;
    public static final int FILE_NOT_OPENED = -4;
    public static final int FAIL_ALLOC_MEMORIES = -5;
    public static final int UNKNOWN_REQUEST = -6;
}
