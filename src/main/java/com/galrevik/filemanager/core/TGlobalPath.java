/*
 * Splits a path string into scheme prefix, host and in-host path with one regular expression, and
 * maps prefixes and numeric ids to protocol descriptions. The parse runs once in the constructor
 * and its parts are read through getters; getFullPath rebuilds a string from the same three parts.
 * Paths with no scheme, such as local files, have a null prefix and resolve to protocol 0.
 */
package com.galrevik.filemanager.core;

import com.galrevik.filemanager.common.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGlobalPath {
    public static class ProtocolData{
        public int mId = 0;
        public String mPrefix = null;
        public String mDescription = null;
        public ProtocolData(int protocolId, String prefix, String desc){
            mId = protocolId;
            mPrefix = prefix;
            mDescription = desc;
        }
    }

    public static final String PREFIX_DROPBOX = "dropbox://";
    public static final String PREFIX_SMB = "smb://";
    public static final String PREFIX_FTP = "ftp://";
    public static final String PREFIX_GDRIVE = "gdrive://";
    private static final String ROOT_DROPBOX = "dropbox:///";
    private static final String ROOT_SMB = "smb:///";
    private static final String ROOT_FTP = "ftp:///";
    private static final String ROOT_GDRIVE = "gdrive:///";
    // keyed both by protocol id and by path prefix
    public static final Map<Object, ProtocolData> PROTOCOL_MAP = new HashMap<Object, ProtocolData>(){
        private static final long serialVersionUID = 2610801077398353261L;

    {
        // Id 0 has no prefix entry, so only the numeric key reaches it; getProtocolData returns it
        // for paths without a prefix.
        put(0, new ProtocolData(0, null, "root"));
        put(1, new ProtocolData(1, PREFIX_DROPBOX, "Dropbox"));
        put(2, new ProtocolData(2, PREFIX_SMB, "smb"));
        put(3, new ProtocolData(3, PREFIX_FTP, "ftp"));
        put(4, new ProtocolData(4, PREFIX_GDRIVE, "google drive"));

        put(PREFIX_DROPBOX, new ProtocolData(1, PREFIX_DROPBOX, "Dropbox"));
        put(PREFIX_SMB, new ProtocolData(2, PREFIX_SMB, "smb"));
        put(PREFIX_FTP, new ProtocolData(3, PREFIX_FTP, "ftp"));
        put(PREFIX_GDRIVE, new ProtocolData(4, PREFIX_GDRIVE, "google drive"));
    }};

    private String mFullPath = null;
    private String mPrefix = null;
    private String mRealPath = null;
    private String mHostName = null;

    public TGlobalPath(String strPath) {
        if(null == strPath){
            throw new NullPointerException("path cannot be null");
        }

        mFullPath = strPath;
        checkPrefix();
    }

    public static String getFullPath(String prefix, String host, String realPath){
        StringBuffer sb = new StringBuffer();
        if(null != prefix){
            sb.append(prefix);
        }
        if(null != host){
            sb.append(host);
        }

        sb.append(realPath);

        return sb.toString();
    }

    public String getPrefix(){
        return mPrefix;
    }

    public String getFullPath(){
        return mFullPath;
    }

    public String getRealPath(){
        return mRealPath;
    }

    public String getHost(){
        return mHostName;
    }

    private void checkPrefix(){
        String regex = "^(\\w+://|)([^/]*)(/.*|)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mFullPath);

        // If the pattern does not match, all three parts remain null.
        if (matcher.find()) {
            mPrefix = matcher.group(1);
            mHostName = matcher.group(2);
            mRealPath = matcher.group(3);

            // Empty groups become null, so callers test for null rather than "".
            mPrefix = "".equals(mPrefix)?null:mPrefix;
            mHostName = "".equals(mHostName)?null:mHostName;
        }

        if(null != mRealPath){
            if(0 == mRealPath.length()){
                mRealPath = File.separator;
            }
        }
    }

    public ProtocolData getProtocolData(){
        if(null == mPrefix){
            return PROTOCOL_MAP.get(0);
        }else{
            return PROTOCOL_MAP.get(mPrefix);
        }
    }

    public static boolean isRootPath(String path) {
        return !Utils.strEmpty(path)
                && (path.equals(File.separator)
                    || path.equals(ROOT_DROPBOX)
                    || path.equals(ROOT_SMB)
                    || path.equals(ROOT_FTP)
                    || path.equals(ROOT_GDRIVE));
    }
}
