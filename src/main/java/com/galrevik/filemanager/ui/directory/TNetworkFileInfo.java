/*
 * Turns the saved SMB and FTP logins into FavoriteFileInfo entries, so network hosts can sit in
 * the same lists as other favorites. Each method asks its manager singleton for the saved auth
 * list. It then maps every entry to one item that points at the host's root URL, carries the saved
 * name and the network icon, and is tagged with its storage type.
 */
package com.galrevik.filemanager.ui.directory;

import android.content.Context;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.netstorage.NetStorages;
import com.galrevik.filemanager.netstorage.ftp.FtpAuthData;
import com.galrevik.filemanager.netstorage.ftp.FtpManager;
import com.galrevik.filemanager.netstorage.smb.SmbAuthData;
import com.galrevik.filemanager.netstorage.smb.SmbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved SMB and FTP hosts as entries of the common lists, opening at their root.
 */
public class TNetworkFileInfo {

    /**
     * One entry per saved SMB login, in the order getAuthList returns them; an empty list when no
     * login is saved.
     */
    public static List<FavoriteFileInfo> smbFileInfo(Context context) {
        List<FavoriteFileInfo> ret = new ArrayList<FavoriteFileInfo>();
        for (SmbAuthData data : SmbManager.getInstance(context).getAuthList(context)) {
            FavoriteFileInfo info = new FavoriteFileInfo(data.mRootUrl, data.mName, R.drawable.ic_network);
            // The type is set after construction because the constructor takes only path, name and
            // icon.
            info.mType = NetStorages.TYPE_SMB;
            ret.add(info);
        }
        return ret;
    }

    /**
     * Same mapping as smbFileInfo, but over the FTP logins and tagged TYPE_FTP.
     */
    public static List<FavoriteFileInfo> ftpFileInfo(Context context) {
        List<FavoriteFileInfo> ret = new ArrayList<FavoriteFileInfo>();
        for (FtpAuthData data : FtpManager.getInstance(context).getAuthList(context)) {
            FavoriteFileInfo info = new FavoriteFileInfo(data.mRootUrl, data.mName, R.drawable.ic_network);
            info.mType = NetStorages.TYPE_FTP;
            ret.add(info);
        }
        return ret;
    }
}
