/*
 * Holds one saved FTP account: the base account fields plus the server URL it uses, in
 * serializable form.
 */
package com.galrevik.filemanager.netstorage.ftp;

import com.galrevik.filemanager.netstorage.AuthStorage;

import java.io.Serializable;

public class FtpAuthData extends AuthStorage.BaseAuthData implements Serializable {

	private static final long serialVersionUID = 8428136311170891828L;
	public String mRootUrl = null;
	

}
