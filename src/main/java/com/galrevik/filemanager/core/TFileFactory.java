/*
 * Chooses which file implementation handles a path. Dropbox, SMB and Google Drive prefixes always
 * get their network types, while FTP gets one only when credentials are stored for its host.
 * Everything else, including FTP paths without stored credentials, goes to the root check. That
 * check requires the root setting (or DEBUG_ROOT), an su binary found by TRootChecker and, except
 * in newRootFile, a path that needs root access.
 */
package com.galrevik.filemanager.core;

import android.content.Context;

import com.dropbox.client2.android.AndroidAuthSession;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.netstorage.dropbox.DropboxFile;
import com.galrevik.filemanager.netstorage.dropbox.DropboxManager;
import com.galrevik.filemanager.netstorage.ftp.FtpAuthData;
import com.galrevik.filemanager.netstorage.ftp.FtpManager;
import com.galrevik.filemanager.netstorage.ftp.TFtpFile;
import com.galrevik.filemanager.netstorage.gdrive.TGDriveFile;
import com.galrevik.filemanager.netstorage.smb.SmbAuthData;
import com.galrevik.filemanager.netstorage.smb.SmbManager;
import com.galrevik.filemanager.netstorage.smb.TSmbFile;

import java.io.FileNotFoundException;
import java.io.IOException;

import jcifs.smb.NtlmPasswordAuthentication;

public class TFileFactory {

    private static final boolean DEBUG_ROOT = false;

    public static TFile newFile(Context context, String path){
        TFile file = null;

        TGlobalPath globalPath = new TGlobalPath(path);

        if(path.startsWith(TGlobalPath.PREFIX_DROPBOX)){
            AndroidAuthSession authSession = DropboxManager.getInstance().checkSession(context, false);
            file = new DropboxFile(context, authSession, path);
        }else if(path.startsWith(TGlobalPath.PREFIX_SMB)){
            String strHost = globalPath.getHost();

            // Stays null when the path has no host or no credentials are stored for it, and the
            // SMB file is then built with a null auth.
            NtlmPasswordAuthentication smbAuth = null;
            if (strHost != null) {
                SmbAuthData authData = SmbManager.getInstance(context).getAuthData(strHost);
                if (authData != null) {
                    smbAuth = authData.mAuth;
                }
            }

            file = new TSmbFile(context, path, smbAuth);
        }else{
            if(path.startsWith(TGlobalPath.PREFIX_FTP)){
                String strHost = globalPath.getHost();

                if(strHost != null){
                    FtpAuthData authData = FtpManager.getInstance(context).getAuthData(strHost);
                    if(authData != null){
                        return new TFtpFile(context, path, authData);
                    }
                }
            }else if(path.startsWith(TGlobalPath.PREFIX_GDRIVE)){
                return new TGDriveFile(context, path, null);
            }

            // local path, or ftp path without stored credentials
            TRootChecker rootChecker = TRootChecker.getSingleton();
            boolean isAppRoot = DEBUG_ROOT || SpConfig.isRootOpened(context);
            if (isAppRoot
                    && rootChecker.isRootEnvironment()
                    && rootChecker.needRootAccess(path)) {
                file = new TRootFile(context, path);
            } else {
                file = new TDefaultFile(context, path);
            }
        }

        return file;
    }

    /**
     * Skips needRootAccess, so any path gets the root-backed file when the setting is on and su is
     * present.
     */
    public static TFile newRootFile(Context context, String path){
        TRootChecker rootChecker = TRootChecker.getSingleton();
        boolean isAppRoot = DEBUG_ROOT || SpConfig.isRootOpened(context);
        if (isAppRoot
            && rootChecker.isRootEnvironment()) {
            return new TRootFile(context, path);
        } else {
            return new TDefaultFile(context, path);
        }
    }

    /**
     * Returns null if the chosen constructor throws, for example when the local file cannot be
     * opened.
     */
    public static TRandomAccess newRandomReadFile(Context context, String path) {
        TRandomAccess file = null;

        TRootChecker rootChecker = TRootChecker.getSingleton();
        boolean isAppRoot = DEBUG_ROOT || SpConfig.isRootOpened(context);
        if (isAppRoot
                && rootChecker.isRootEnvironment()
                && rootChecker.needRootAccess(path)) {
            try {
                file = new TRootRandomReadFile(context, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file = new TDefaultRandomReadFile(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

}
