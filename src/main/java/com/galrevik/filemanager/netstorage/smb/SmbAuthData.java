/*
 * Serializable record for one saved SMB server that adds to the base auth fields a domain, a root
 * URL whose host keys the entry in SmbManager, and jcifs credentials.
 */
package com.galrevik.filemanager.netstorage.smb;

import com.galrevik.filemanager.netstorage.AuthStorage;

import java.io.Serializable;

import jcifs.smb.NtlmPasswordAuthentication;

public class SmbAuthData extends AuthStorage.BaseAuthData implements Serializable{
    private static final long serialVersionUID = -7663078479291141528L;
    
    public String mDomain = null;
    public String mRootUrl = null;
    public NtlmPasswordAuthentication mAuth = null;
}
