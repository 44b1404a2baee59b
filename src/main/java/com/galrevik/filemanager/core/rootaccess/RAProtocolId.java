/*
 * Numeric message ids of the root access protocol, split into request ids and reply ids.
 */
package com.galrevik.filemanager.core.rootaccess;

public class RAProtocolId {
    public static final long REQ_LIST = 1;
    public static final long REQ_DELETE = 2;
    public static final long REQ_COPY = 3;
    public static final long REQ_CREATE_FILE = 4;
    public static final long REQ_MAKE_DIR = 5;
    public static final long REQ_RENAME = 6;
    public static final long REQ_FILEIO = 7;
    public static final long REQ_KILLME = 8;
    public static final long REQ_CH_PERMISSION = 9;
    public static final long REQ_REMOUNT = 10;
    public static final long REQ_LIST_MOUNTS = 11;

    /**
     * Each reply id is its request id with bit 0x8000 set. For example, REQ_LIST_MOUNTS 11 (0xb)
     * pairs with 0x800b. REQ_KILLME 8 has no matching 0x8008 reply.
     */
    public static final long REP_LIST = 0x8001;
    public static final long REP_DELETE = 0x8002;
    public static final long REP_COPY = 0x8003;
    public static final long REP_CREATE_FILE = 0x8004;
    public static final long REP_MAKE_DIR = 0x8005;
    public static final long REP_RENAME = 0x8006;
    public static final long REP_FILEIO = 0x8007;
    public static final long REP_CH_PERMISSION = 0x8009;
    public static final long REP_REMOUNT = 0x800a;
    public static final long REP_LIST_MOUNTS = 0x800b;

    /**
     * Sits outside the 0x8000 + request pattern.
     */
    public static final long REP_UNKNOWN = 0xffff;
}
