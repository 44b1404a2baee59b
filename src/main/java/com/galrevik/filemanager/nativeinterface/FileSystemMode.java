package com.galrevik.filemanager.nativeinterface;

/**
 * File system mode definition
 *
 */
public class FileSystemMode {
    
    /** Mount read-only */
    public static final long MS_RDONLY       = (1 <<  0);
    
    /** Ignore suid and sgid bits */
    public static final long MS_NOSUID       = (1 <<  1);
    
    /** Disallow access to device special files */
    public static final long MS_NODEV         = (1 <<  2);
    
    /** Disallow program execution */
    public static final long MS_NOEXEC       = (1 <<  3);
    
    /** Writes are synced at once */
    public static final long MS_SYNCHRONOUS = (1 <<  4);
    
    /** Alter flags of a mounted file system */
    public static final long MS_REMOUNT       = (1 <<  5);
    
    /** Allow mandatory locks on an FS*/
    public static final long MS_MANDLOCK     = (1 <<  6);
    
    /** Directory modifications are synchronous */
    public static final long MS_DIRSYNC       = (1 <<  7);

    /** Do not update access times. */
    public static final long MS_NOATIME      = (1 << 10);
    
    /** Do not update directory access times */
    public static final long MS_NODIRATIME   = (1 << 11);
    
    /** Bind mount */
    public static final long MS_BIND       =  (1 << 12);

    /** Move mountpoint  */
    public static final long MS_MOVE        = (1 << 13);

    /** Recursive loopback */
    public static final long MS_REC         = (1 << 14);
    
    /** VFS does not apply the umask */
    public static final long MS_POSIXACL    = (1 << 16);
    
    public static final long MS_ACTIVE       = (1 << 30);
    
    public static final long MS_NOUSER       = 0x80000000L;
    
    /**
     * These are written in hex, unlike the shifts above: 0x20000 is bit 17 and 0x8000 is bit 15.
     */
    public static final long MS_ONE_SECOND   = 0x20000;
    public static final long MS_VERBOSE      = 0x8000;
    
    /**
     * Only the MS_RDONLY bit is tested, so a flags value without that bit counts as read-write
     * whatever else it holds.
     */
    public static boolean isReadOnly(long flag) {
        return (MS_RDONLY & flag) != 0;
    }
    
    public static boolean isReadWrite(long flag) {
        // Exact complement of isReadOnly, so a flags value is always one or the other.
        return !isReadOnly(flag);
    }
}
