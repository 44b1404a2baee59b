/*
 * Adapts a jcifs SmbFile to the app's TFile abstraction so SMB shares can be browsed and edited
 * like local files. Most methods that contact the server first call asyncRequired, then delegate
 * to mSmbFile, catching SmbException and returning a default of false, 0 or null. Logon and
 * access-denied NT status codes in those exceptions trigger a session-invalid broadcast for this
 * path, which needs mContext. When the URL fails to parse, mSmbFile stays null, network calls
 * return defaults, and name, path and parent fall back to the parsed TGlobalPath.
 */
package com.galrevik.filemanager.netstorage.smb;

import android.content.Context;

import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class TSmbFile extends TFile {
    public static final String PREFIX = "smb://";
    
    /**
     * Needed to send session-invalid broadcasts; set by the path constructor, or copied in by
     * listFiles for children, and otherwise null.
     */
    private Context mContext = null;
    private TGlobalPath mPath = null;
    /**
     * Null when the path constructor hit a malformed URL; each method that uses it checks it
     * first.
     */
    private SmbFile mSmbFile = null;
    
    /**
     * A malformed URL is only logged, leaving mSmbFile null; the auth object is handed straight to
     * the jcifs SmbFile constructor.
     */
    public TSmbFile(Context context, String strPath, NtlmPasswordAuthentication auth) {
        super(strPath);
        
        if(context == null || strPath == null) {
            throw new NullPointerException("some of parameter cannot be null");
        }
        mContext = context;
        mPath = new TGlobalPath(strPath);
        try {
            mSmbFile = new SmbFile(strPath, auth);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Wraps an existing jcifs file, such as a directory listing entry; the base class gets a null
     * path, and mContext stays null until the caller sets it, as listFiles does.
     */
    public TSmbFile(SmbFile smbFile) {
        super(null);
        
        if(smbFile == null) {
            throw new NullPointerException("some of parameter cannot be null");
        }
        mSmbFile = smbFile;
        mPath = new TGlobalPath(mSmbFile.getPath());
    }
    
    /**
     * Unconditional variant, used when there is no SmbFile at all.
     */
    private void sendSessionInvalid() {
        /*
         * Invalidate session.
         */
        TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_SMB, mPath.getFullPath());
    }
    
    /**
     * Broadcasts only for the listed logon and access-denied NT status codes, so any other status,
     * such as a missing file, leaves the session alone. The hex literals are signed ints in Java,
     * so they match the int returned by getNtStatus directly.
     */
    private void sendSessionInvalid(int nErrorStatus) {
        switch(nErrorStatus) {
        case 0xc0000022:    //STATUS_ACCESS_DENIED (-1073741790)
        case 0xc000006a:    //STATUS_WRONG_PASSWORD (-1073741718)
        case 0xc000006d:    //STATUS_LOGON_FAILURE (-1073741715)
        case 0xc000006e:    //STATUS_ACCOUNT_RESTRICTION (-1073741714)
        case 0xc000006f:    //STATUS_INVALID_LOGON_HOURS (-1073741713)
        case 0xc0000070:    //STATUS_INVALID_WORKSTATION (-1073741712)
        case 0xc0000071:    //STATUS_PASSWORD_EXPIRED (-1073741711)
        case 0xc0000072:    //STATUS_ACCOUNT_DISABLED (-1073741710)
        case 0xc0000234:    //STATUS_ACCOUNT_LOCKED_OUT (-1073741260)
            /*
             * Invalidate session.
             */
            TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_SMB, mPath.getFullPath());
            break;
        }
    }
    
    /**
     * Treats a null mSmbFile as a lost session and broadcasts it; only listFiles and delete use
     * this check.
     */
    private boolean checkSessionAvailable() {
        if(mSmbFile == null) {
            /*
             * Invalidate session.
             */
            sendSessionInvalid();
            return false;
        }
        return true;
    }
    
    @Override
    public TFile[] listFiles() {
        asyncRequired();
        if(checkSessionAvailable()) {
            SmbFile[] smbFiles = null;
            try {
                smbFiles = mSmbFile.listFiles();
            } catch (SmbException e1) {
                e1.printStackTrace();
                sendSessionInvalid(e1.getNtStatus());
            }
            // A failed listing and an empty listing both end here and return null, never an empty
            // array.
            if(smbFiles == null || smbFiles.length == 0)
                ;
            else {
                TFile[] ret = new TFile[smbFiles.length];
                for(int i = 0 ; i < smbFiles.length ; i ++) {
                    // Each child wraps the jcifs entry directly, so it needs no new URL parse or
                    // auth object.
                    ret[i] = new TSmbFile(smbFiles[i]);
                    // the children send session-invalid notices through this file's context
                    ((TSmbFile) ret[i]).mContext = mContext;
                }
                return ret;
            }
        }
        return null;
    }

    @Override
    public TFile[] listFiles(FileFilter filter) {
        return null;
    }
    
    @Override
    public boolean delete() {
        asyncRequired();
        if(checkSessionAvailable()) {
            try {
                // Returns true only when jcifs does not throw; a failure returns false and may
                // invalidate the session.
                mSmbFile.delete();
                return true;
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return false;
    }

    @Override
    public boolean copy(String destPath, OnCopyListener listener) {
        return false;
    }
    
    @Override
    public boolean renameTo(TFile dest) {
        // Only renames between TSmbFiles whose URLs parsed, with the same protocol id and host.
        // Anything else returns false without contacting the server. A rename failure is only logged and does
        // not invalidate the session.
        if(dest instanceof TSmbFile && mSmbFile != null && ((TSmbFile) dest).mSmbFile != null) {
            String strDestPath = dest.getPath();
            if(strDestPath != null) {
                TGlobalPath destPath = new TGlobalPath(strDestPath);
                if((destPath.getProtocolData().mId != mPath.getProtocolData().mId) || !destPath.getHost().equals(mPath.getHost()))
                    return false;
                
                try {
                    mSmbFile.renameTo(((TSmbFile)dest).mSmbFile);
                    return true;
                } catch (SmbException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public boolean mkdirs() {
        boolean ret = false;
        asyncRequired();
        // Unlike listFiles, a null SmbFile here does not broadcast, and a failure never
        // invalidates the session.
        if (mSmbFile == null) {
            return false;
        }
        try {
            mSmbFile.mkdirs();
            ret = true;
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean createTextFile() {
        return false;
    }
    
    @Override
    public long lastModified() {
        // 0 stands for unknown, whether from a null SmbFile or a failed request.
        long ret = 0;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.lastModified();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public void setLastModified(long modified) {
    }

    @Override
    public long length() {
        // Same default as lastModified, so 0 from a null SmbFile or a failure looks the same as an
        // empty file.
        long ret = 0;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.length();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public void setLength(long len) {
    }

    @Override
    public String getParent() {
        // Uses the jcifs parent when available, and otherwise derives it from the full path string
        // without contacting the server.
        String ret = null;
        if(mSmbFile != null) {
            ret = mSmbFile.getParent();
        } else {
            ret = CommonStaticMethods.getFileParent(mPath.getFullPath());
        }
        return ret;
    }


    @Override
    public boolean exists() {
        // A failed check reads as not existing, so callers cannot tell a missing file from an
        // error.
        boolean ret = false;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.exists();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public boolean canWrite() {
        boolean ret = false;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.canWrite();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public boolean canRead() {
        boolean ret = false;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.canRead();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public void deleteOnExit() {
    }

    @Override
    public boolean isDirectory() {
        // Returns false on failure, and since isFile then also returns false, an unreachable entry
        // is neither file nor directory.
        boolean ret = false;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.isDirectory();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public boolean isHidden() {
        boolean ret = false;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.isHidden();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public boolean isFile() {
        boolean ret = false;
        asyncRequired();
        if(mSmbFile != null) {
            try {
                ret = mSmbFile.isFile();
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            }
        }
        return ret;
    }

    @Override
    public String getName() {
        String ret = null;
        if(mSmbFile != null) {
            ret = mSmbFile.getName();
        } else {
            // The fallback uses the real path rather than the full path used by getParent and
            // getPath.
            ret = CommonStaticMethods.getFileNameFromPath(mPath.getRealPath());
        }
        return ret;
    }

    @Override
    public String getPath() {
        String ret = null;
        if(mSmbFile != null) {
            ret = mSmbFile.getPath();
        } else {
            ret = mPath.getFullPath();
        }
        return ret;
    }

    @Override
    public OutputStream outputStream() {
        asyncRequired();
        // Opening the stream contacts the server, so errors surface here; null means it could not
        // be opened, and only an SmbException can invalidate the session.
        SmbFileOutputStream ret = null;
        if(mSmbFile != null) {
            try {
                ret = new SmbFileOutputStream(mSmbFile);
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public InputStream inputStream() {
        asyncRequired();
        // Same error handling as outputStream; callers must check for null and close the stream.
        SmbFileInputStream ret = null;
        if(mSmbFile != null) {
            try {
                ret = new SmbFileInputStream(mSmbFile);
            } catch (SmbException e) {
                e.printStackTrace();
                sendSessionInvalid(e.getNtStatus());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

	@Override
	public String getCanonicalPath() {
		String ret = null;
		if(mSmbFile != null) {
			// Returns null when the URL never parsed; unlike getPath, there is no fallback to
			// mPath here.
			ret = mSmbFile.getCanonicalPath();
		}
		return ret;
	}

}
