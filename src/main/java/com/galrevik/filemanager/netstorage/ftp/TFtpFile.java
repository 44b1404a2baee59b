/*
 * Presents a path on an FTP server as a TFile by mapping its operations onto Apache Commons Net
 * FTPClient calls. Most operations first call checkSession, which creates or reuses the client,
 * connects to the host from the path and logs in with the stored account. They then read the
 * server's entry for the path, which updateFileInfo fetches once and caches. Children built by
 * listFiles share the parent's client and come with their entry already set, so they need no extra
 * lookup. Streams are bridged through pipes, with a background thread doing the transfer while the
 * caller reads or writes.
 */
package com.galrevik.filemanager.netstorage.ftp;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class TFtpFile extends TFile {
	
	private static final String TAG = TFtpFile.class.getSimpleName();
	public static final String PREFIX = "ftp://";
	/**
	 * Pipe capacity for both streams; the writing side blocks once this many bytes wait unread.
	 */
	private static final int PIPE_BUFFER_SIZE = 4096;
	
	private Context mContext = null;
	private FTPClient mFtpClient = null;
	private FtpAuthData mAuthData = null;
	private TGlobalPath mPath = null;
	private FTPFile mFtpFile = null;

	/**
	 * authData may be null; such a file works only through a client that is already connected,
	 * since checkSession cannot log in without it.
	 */
	public TFtpFile(Context context, String pathname, FtpAuthData authData) {
		super(pathname);
		
		if(context == null || pathname == null)
		{
			throw new NullPointerException("some of parameter cannot be null");
		}

		mContext = context;
		mPath = new TGlobalPath(pathname);
		mAuthData = authData;
	}
	
	/**
	 * Sharing a client shares its connection and login with this file, so no new session is
	 * opened.
	 */
	public void setClient(FTPClient client)
	{
		mFtpClient = client;
	}
	
	/**
	 * A pre-set entry makes updateFileInfo return at once without asking the server.
	 */
	public void setFtpFile(FTPFile ftpFile)
	{
		mFtpFile = ftpFile;
	}
	
	/**
	 * An already connected client counts as a valid session with no further check. Otherwise it
	 * connects to the path's host and logs in; a rejected login also broadcasts that the FTP
	 * session is invalid.
	 */
	private synchronized boolean checkSession()
	{
		boolean blRet = false;
		if(CommonStaticMethods.isEmptyStr(mPath.getHost()))
		{
			Log.e(TAG, "Check session error:empty host in url.");
		}
		else
		{
			if(mFtpClient == null)
			{
				mFtpClient = new FTPClient();
			}
			
			if(!mFtpClient.isConnected())
			{
				try {
					mFtpClient.connect(mPath.getHost());
				} catch (SocketException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if(!mFtpClient.isConnected())
				{
					Log.e(TAG, "Connect error.");
				}
				else
				{
					if(mAuthData == null)
					{
						Log.e(TAG, "Need to login but mAuthData is null");
					}
					else
					{
						try {
							// Anonymous accounts send the user name "anonymous" with the stored
							// password.
							String strUser = mAuthData.mAnonymous ? "anonymous" : mAuthData.mUserName;
							boolean blLogin = mFtpClient.login(strUser, mAuthData.mPassword);
							// Binary mode keeps file bytes unchanged in transfer. Passive mode lets
							// the data connections go out from the device, as behind NAT.
							mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
							mFtpClient.enterLocalPassiveMode();
							if(!blLogin)
							{
								Log.e(TAG, "Login error.");
								mFtpClient.disconnect();
								TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_FTP, getPath());
							}
							else
							{
								blRet = true;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Any failure after connecting disconnects, so the next call starts again
						// with a fresh connect and login.
						if(!blRet)
						{
							try {
								mFtpClient.disconnect();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			else
			{
				blRet = true;
			}
		}
		
		return blRet;
	}
	
	/**
	 * Returns true when an entry is cached. It tries a direct MLST lookup first, then the parent
	 * listing. The do/while(false) lets each failed step break straight to the return.
	 */
	private boolean updateFileInfo()
	{
		boolean blRet = true;
		
		do{
			if(mFtpFile == null)
			{
				if(!checkSession())
				{
					blRet = false;
					break;
				}
				
				try {
					mFtpFile = mFtpClient.mlistFile(mPath.getRealPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Fall back to searching the parent directory listing for this file
				if(!TGlobalPath.isRootPath(mPath.getFullPath()) && mFtpFile == null)
				{
					String strParent = getParent();
					if(strParent == null)
					{
						blRet = false;
						break;
					}
					TGlobalPath gpParent = new TGlobalPath(strParent);
					String strParentPath = gpParent.getRealPath();
					if(strParentPath == null)
					{
						blRet = false;
						break;
					}
					
					FTPFileFilter filter = new FTPFileFilter() {
						
						@Override
						public boolean accept(FTPFile file) {
							// For /pub/a.txt the parent /pub is listed and only entries named
							// a.txt pass; the first match is taken.
							return file.getName().equals(CommonStaticMethods.getFileNameFromPath(mPath.getRealPath()));
						}
					};
					
					try {
						FTPFile[] files = mFtpClient.listFiles(strParentPath, filter);
						if(files != null && files.length > 0)
						{
							mFtpFile = files[0];
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(mFtpFile == null)
				{
					blRet = false;
				}
			}
		}while(false);
		
		return blRet;
	}
	
	@Override
	public TFile[] listFiles() {
		TFtpFile[] ret = null;
		if(!checkSession() || !isDirectory())
		{
			return ret;
		}
		else
		{
			FTPFile[] files = null;
			try {
				files = mFtpClient.listFiles(mPath.getRealPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(files != null && files.length != 0)
			{
				ret = new TFtpFile[files.length];
				int i = 0;
				for(FTPFile file : files)
				{
					final String strName = file.getName();
					// A parent path ending in /pub gets /pub/a.txt; one already ending in /pub/
					// gets no second slash.
					final String strPath = getPath() + (getPath().endsWith("/") ? "" : "/") + strName;
					
					TFtpFile item = new TFtpFile(mContext, strPath, mAuthData);
					item.setClient(mFtpClient);
					item.setFtpFile(file);
					ret[i++] = item;
				}
			}
			return ret;
		}
	}

	@Override
	public TFile[] listFiles(FileFilter filter) {
		return null;
	}

	@Override
	public boolean delete() {
		boolean blRet = false;
		
		do{
			if(!checkSession())
			{
				break;
			}
			
			try {
				// a folder (emptied first by the delete helper) is removed with RMD
				blRet = isDirectory() ? mFtpClient.removeDirectory(mPath.getRealPath())
						: mFtpClient.deleteFile(mPath.getRealPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}while(false);
		
		return blRet;
	}

	@Override
	public boolean copy(String target, OnCopyListener listener) {
		return false;
	}

	@Override
	public boolean renameTo(TFile newPath) {
		boolean blRet = false;
		if(newPath instanceof TFtpFile)
		{
			String strPath = ((TFtpFile)newPath).getPath();
			if(strPath != null && checkSession())
			{
				TGlobalPath path = new TGlobalPath(strPath);
				if(path.getProtocolData().mId == mPath.getProtocolData().mId 
						&& path.getHost().equals(mPath.getHost()))
				{
					try {
						blRet = mFtpClient.rename(mPath.getRealPath(), path.getRealPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return blRet;
	}

	@Override
	public boolean mkdirs() {
		boolean blRet = false;
		
		do{
			if(!checkSession())
			{
				break;
			}
			
			try {
				blRet = mFtpClient.makeDirectory(mPath.getRealPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}while(false);
		
		return blRet;
	}

	@Override
	public boolean createTextFile() {
		return false;
	}

	@Override
	public long lastModified() {
		// Reports 0 when the entry cannot be found.
		return !updateFileInfo() ? 0l : mFtpFile.getTimestamp().getTimeInMillis();
	}

	@Override
	public void setLastModified(long lastModified) {
		
	}

	@Override
	public long length() {
		// Reports 0 when the entry cannot be found, the same as lastModified.
		return !updateFileInfo() ? 0l : mFtpFile.getSize();
	}

	@Override
	public void setLength(long length) {
		
	}

	@Override
	public String getParent() {
		String strRealParent = CommonStaticMethods.getFileParent(mPath.getRealPath());
		return TGlobalPath.getFullPath(mPath.getPrefix(), mPath.getHost(), strRealParent);
		
	}

	@Override
	public boolean exists() {
		boolean blRet = true;
		
		if(updateFileInfo())
		{
			blRet = true;
		}
		else
		{
			FTPFile[] files = null;
			try {
				files = mFtpClient.listFiles(mPath.getRealPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(files == null || files.length <= 0)
			{
				blRet = false;
			}
		}
		return blRet;
	}

	@Override
	public boolean canWrite() {
		return updateFileInfo();
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean isDirectory() {
		boolean blRet = false;
		
		do{
			if(!checkSession())
			{
				break;
			}
			updateFileInfo();
			blRet= (mFtpFile == null) ? true : mFtpFile.isDirectory();
		}while(false);
		
		return blRet;
	}

	@Override
	public boolean isHidden() {
		// Does not load the entry: a file whose entry is not yet cached reports false, and so does
		// one with no session.
		return checkSession() && (mFtpFile != null) ? getName().startsWith(".") : false;
	}

	@Override
	public boolean isFile() {
		boolean blRet = false;
		
		do{
			if(!checkSession())
			{
				break;
			}
			
			updateFileInfo();
			
			// Unlike isDirectory, a missing entry gives false here.
			blRet = (mFtpFile != null) ? mFtpFile.isFile() : false;
			
		}while(false);
		
		return blRet;
	}

	@Override
	public String getName() {
		return CommonStaticMethods.getFileNameFromPath(mPath.getRealPath());
	}

	@Override
	public String getPath() {
		return mPath.getFullPath();
	}

	@Override
	public OutputStream outputStream() {
		PipedOutputStream pos = null;
		
		do{
			if(!checkSession())
			{
				break;
			}
			
			pos = new PipedOutputStream();
			try {
				final PipedInputStream pis = new PipedInputStream(pos, PIPE_BUFFER_SIZE);
				
				new Thread()
				{
					@Override
					public void run() {
						super.run();
						try {
							mFtpClient.storeFile(mPath.getRealPath(), pis);
						} catch (IOException e) {
							e.printStackTrace();
						}
						finally
						{
							try {
								// Closes the reading end once storeFile returns, so any later
								// write by the caller fails rather than blocking.
								pis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();

			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}while(false);
		
		return pos;
	}

	@Override
	public InputStream inputStream() {
		PipedInputStream pis = null;
		
		do{
			if(!checkSession())
			{
				break;
			}
			
			updateFileInfo();
			if(mFtpFile == null)
			{
				break;
			}
			
			// A failed download ends the reader's data with an error, not a plain end of file.
			final IOException[] failure = new IOException[1];
			pis = new PipedInputStream(PIPE_BUFFER_SIZE) {
				@Override
				public synchronized int read() throws IOException {
					int ret = super.read();
					// The failure is raised only when the data runs out, so bytes received before
					// it are still delivered.
					if (ret == -1 && failure[0] != null) {
						throw failure[0];
					}
					return ret;
				}
			};
			
			try {
				final PipedOutputStream pos = new PipedOutputStream(pis);

				new Thread()
				{
					@Override
					public void run() {
						super.run();
						try {
							if (!mFtpClient.retrieveFile(mPath.getRealPath(), pos)) {
								// A false reply from the server also counts as a failure and
								// carries the server's reply text.
								failure[0] = new IOException("download failed: " + mFtpClient.getReplyString());
							}
						} catch (IOException e) {
							e.printStackTrace();
							failure[0] = e;
						}
						finally
						{
							try {
								// Closing marks the end of data for the reader; it runs after any
								// failure is recorded, so the reader sees that failure at the end.
								pos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}while(false);
		
		return pis;
	}

	@Override
	public String getCanonicalPath() {
		return getPath();
	}

	@Override
	public void deleteOnExit() {
		
	}

}
