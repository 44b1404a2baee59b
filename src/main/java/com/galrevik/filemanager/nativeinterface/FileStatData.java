package com.galrevik.filemanager.nativeinterface;

/**
 * Data set for stat() result
 */
public class FileStatData {
    /**
     * Session id for file's owner
     */
    public static final int OWNER = 1;

    /**
     * Session id for file's group
     */
    public static final int GROUP = 2;

    /**
     * Session id for others
     */
    public static final int OTHER = 3;

    /**
     * File path
     */
    public String mFilePath = null;
    
    /**
     * File owner id
     */
    public long mUserId = -1;
    
    /**
     * File group id
     */
    public long mGroupId = -1;
    
    /**
     * File owner name
     */
    public String mUserName = null;
    
    /**
     * File group name
     */
    public String mGroupName = null;
    
    /**
     * Permission mode mask
     */
    public long mMode = 0;


    /**
     * Is file readable for target session
     * @param role One of OWNER, GROUP or OTHER
     * @param mode Permission mode mask
     */
    public static boolean isReadable(int role, long mode) {
        // Tests for a non-zero result rather than equality, so other bits set in mode never change
        // the answer.
        return (getReadMask(role) & mode) != 0;
    }

    /**
     * Is file writeable for target session
     * @param role One of OWNER, GROUP or OTHER
     * @param mode Permission mode mask
     */
    public static boolean isWriteable(int role, long mode) {
        return (getWriteMask(role) & mode) != 0;
    }

    /**
     * Is file executable for target session
     * @param role One of OWNER, GROUP or OTHER
     * @param mode Permission mode mask
     */
    public static boolean isExcutable(int role, long mode) {
        return (getExecuteMask(role) & mode) != 0;
    }

    /**
     * Get permission description string, format is UGO "rwx rwx rwx" , U = Owner, G = Group, O = Others
     * @param mode Permission mode mask
     */
    public static String getPermissionDesc(long mode) {
        // Builds three groups split by single spaces, so mode 0754 gives "rwx r-x r--".
        String strRet = getPermissionDesc(OWNER, mode) + " ";
        strRet += getPermissionDesc(GROUP, mode) + " ";
        strRet += getPermissionDesc(OTHER, mode);
        return strRet;
    }
    /**
     * Get permissions (read, write, execute) for target session
     * @param role One of OWNER, GROUP or OTHER
     * @param mode Permission mode mask
     */
    public static Boolean[] getPermissions(int role, long mode) {
        // Order is read, write, execute, the same order getPermissionsMask uses.
        return new Boolean[]{isReadable(role, mode),
                isWriteable(role, mode),
                isExcutable(role, mode)};
    }

    /**
     * Returns the three bits for the role in read, write, execute order. For GROUP this is {0040,
     * 0020, 0010} in octal.
     */
    public static Long[] getPermissionsMask(int role) {
        return new Long[] {getReadMask(role),
                getWriteMask(role),
                getExecuteMask(role)};
    }

    /**
     * Always returns three characters, with '-' for each bit that is clear.
     */
    private static String getPermissionDesc(int role, long mode) {
        StringBuilder sb = new StringBuilder();
        if(isReadable(role, mode)) sb.append("r");
        else sb.append("-");
        
        if(isWriteable(role, mode)) sb.append("w");
        else sb.append("-");
        
        if(isExcutable(role, mode)) sb.append("x");
        else sb.append("-");
        
        return sb.toString();
    }

    /**
     * Any role other than OWNER or GROUP, including an unknown value, falls through to the bits
     * for others.
     */
    private static long getReadMask(int role) {
        return (OWNER == role ? FileMode.S_IRUSR : (GROUP == role ? FileMode.S_IRGRP : FileMode.S_IROTH));
    }

    private static long getWriteMask(int role){
        return (OWNER == role ? FileMode.S_IWUSR : (GROUP == role ? FileMode.S_IWGRP : FileMode.S_IWOTH));
    }

    private static long getExecuteMask(int role) {
        return (OWNER == role ? FileMode.S_IXUSR : (GROUP == role ? FileMode.S_IXGRP : FileMode.S_IXOTH));
    }
}
