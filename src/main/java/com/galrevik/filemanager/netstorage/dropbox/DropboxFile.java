package com.galrevik.filemanager.netstorage.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.galrevik.filemanager.broadcast.TBroadcastSender;
import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.netstorage.NetStorageException;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxFile extends TFile
{
	private static final String TAG = DropboxFile.class.getSimpleName();
	
	public static final String PREFIX = "dropbox://";

	private Context mContext = null;
	
	/**
	 * Null when the public constructor got no session; network methods then return null, false or
	 * 0 without sending a request.
	 */
	private DropboxAPI<AndroidAuthSession> mApi = null;

	private String mPath = null;
	/**
	 * Metadata fetched once and not refreshed afterwards, so later changes on the server are not
	 * seen through this object.
	 */
	private DropboxAPI.Entry mEntry = null;
	
	/**
	 * Set only for the root, which is known to exist and to be a folder without asking the server.
	 */
	private boolean mSurelyExists = false;
	private Boolean mIsDirectory = null;
	
	/**
	 * Size given through setLength; -1 means unset, and outputStream will not start an upload
	 * until it is set.
	 */
	private long mFileLength = -1;
	
	/**
	 * Builds a child from metadata already fetched, so mEntry is set and checkEntry sends no
	 * request for it; the TFile base gets a null path and mPath holds the real one.
	 */
	private DropboxFile(Context context, DropboxAPI<AndroidAuthSession> api, DropboxAPI.Entry entry)
	{
		super(null);
		if (null == api || null == entry || null == context)
		{
			throw new NullPointerException();
		}
		
		mContext = context;
		mApi = api;
		mEntry = entry;
		
		mPath = getPathFollowedWithPrefix(mEntry.path);
	}
	
	public DropboxFile(Context context, AndroidAuthSession session, String strPath)
	{
		super(strPath);
		if (null == strPath || null == context)
		{
			throw new NullPointerException();
		}
		
		if (null != session)
		{
			mApi = new DropboxAPI<AndroidAuthSession>(session);
		}
		
		mContext = context;
		mPath = getPathFollowedWithPrefix(strPath);

		// Only the root can be treated as an existing folder before any metadata request.
		if (mPath.equals(PREFIX + "/"))
		{
			mSurelyExists = true;
			mIsDirectory = true;
		}
	}
	
	/**
	 * Returns the share URL from the API, or null when there is no session, no metadata for the
	 * path, or the request fails.
	 */
	public String shareLink()
	{
		asyncRequired();
		
		if (null == mApi)
		{
			return null;
		}
		
		checkEntry();
		if (null != mEntry)
		{
			DropboxAPI.DropboxLink link;
			try
			{
				link = mApi.share(getPathWithoutPrefix());
				return link.url;
			}
			catch (DropboxException e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public List<TFile> search(String query)
	{
		asyncRequired();
		
		// Queries shorter than three characters return null without contacting the server.
		if (null == mApi || null == query || query.length() < 3)
		{
			return null;
		}
		
		List<DropboxAPI.Entry> entrys = null;
		try
		{
			entrys = mApi.search(getPathWithoutPrefix(), query, 0, false);
		}
		catch (DropboxUnlinkedException e)
		{
			// Unlinked account: the stored token is cleared and listeners are told that this
			// path's session is invalid; the other network methods repeat this handling.
			DropboxManager.getInstance().unlink(mContext);
			TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
			return null;
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
			return null;
		}

		// Each result becomes a child built from its own metadata; no results give null rather
		// than an empty list.
		List<TFile> ret = null;
		if (null != entrys && !entrys.isEmpty())
		{
			ret = new ArrayList<TFile>();
			for (DropboxAPI.Entry entry : entrys)
			{
				ret.add(new DropboxFile(mContext, mApi, entry));
			}
		}
		
		return ret;
	}
	
	/**
	 * Adds a leading slash and the prefix when they are missing; a path that already has the
	 * prefix comes back unchanged, and null stays null.
	 */
	private String getPathFollowedWithPrefix(String strPath)
	{
		if (null == strPath)
		{
			return null;
		}
		
		if (!strPath.startsWith(PREFIX))
		{
			if (!strPath.startsWith("/"))
			{
				strPath = "/" + strPath;
			}
			
			strPath = PREFIX + strPath;
		}
			
		return strPath;
	}
	
	private String getPathWithoutPrefix()
	{
		if (!mPath.startsWith(PREFIX))
		{
			throw new RuntimeException("WTF! Something was wrong...");
		}
		
		return mPath.substring(PREFIX.length());
	}
	
	/**
	 * Lists a folder through a listing metadata request that carries the hash of the Entry last
	 * cached for this path. A fresh Entry overwrites the cache before its contents become
	 * children. isDirectory reads only metadata that is already loaded, so a folder built from a
	 * path lists only after another call has loaded it, unless it is the root.
	 */
	@Override
	public TFile[] listFiles()
	{
		asyncRequired();
		
		if (null == mApi || !isDirectory())
		{
			return null;
		}
		
		String strPath = getPathWithoutPrefix();
		DropboxAPI.Entry entryStored = EntryCache.restore(mContext, strPath);
		String strHash = null;
		if (null != entryStored)
		{
			strHash = entryStored.hash;
		}
		
		DropboxAPI.Entry entryNew = null;
		try
		{
			entryNew = mApi.metadata(strPath, 0, strHash, true, null);
		}
		catch (DropboxUnlinkedException e)
		{
			DropboxManager.getInstance().unlink(mContext);
			TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
			return null;
		}
		catch (DropboxServerException e)
		{
			// 304 means unchanged since the cached hash, so the cached entry is used
			if (304 != e.error)
			{
				Log.d(TAG, "file no changed");
				return null;
			}
		}
		catch (DropboxException e)
		{
			return null;
		}
		
		if (null != entryNew)
		{
			EntryCache.store(mContext, entryNew);
		}
		
		// After a 304, entryNew stays null and the cached Entry supplies the listing.
		DropboxAPI.Entry entry = null == entryNew ? entryStored : entryNew;
		Log.d(TAG, "Entry '" + entry.path + "' hash=" + entry.hash);
		
		List<DropboxAPI.Entry> subEntrys = entry.contents;
		// An empty folder gives null, not an empty array.
		if (null == subEntrys || subEntrys.isEmpty())
		{
			return null;
		}
		
		final DropboxFile[] ret;
		int nSubSize = subEntrys.size();
		ret = new DropboxFile[nSubSize];
		
		for (int i = 0; i < nSubSize; i++)
		{
			DropboxAPI.Entry subEntry = subEntrys.get(i);
			ret[i] = new DropboxFile(mContext, mApi, subEntry);
		}
		
		return ret;
	}

	@Override
	public TFile[] listFiles(FileFilter fileFilter)
	{
		return null;
	}

	@Override
	public boolean delete()
	{
		// Returns true only when the delete call throws nothing; mEntry is left as it was.
		asyncRequired();
		
		if (null == mApi)
		{
			return false;
		}
		
		try
		{
			mApi.delete(getPathWithoutPrefix());
		}
		catch (DropboxUnlinkedException e)
		{
			DropboxManager.getInstance().unlink(mContext);
			TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
			return false;
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	public boolean copy(String newPath, OnCopyListener listener)
	{
		return false;
	}
	
	/**
	 * Server-side copy to the other object's path using this object's session; to must not be
	 * null.
	 */
	public boolean copyTo(DropboxFile to)
	{
		asyncRequired();

		if (null == mApi)
		{
			return false;
		}
		
		try
		{
			mApi.copy(getPathWithoutPrefix(), to.getPathWithoutPrefix());
		}
		catch (DropboxUnlinkedException e)
		{
			DropboxManager.getInstance().unlink(mContext);
			TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
			return false;
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	@Override
	public boolean renameTo(TFile newPath)
	{
		asyncRequired();
		
		// A target that is not a DropboxFile gives false without sending a request; this object
		// keeps its old path after a move.
		if (null == mApi || !(newPath instanceof DropboxFile))
		{
			return false;
		}
		
		DropboxFile df = (DropboxFile)newPath;
		try
		{
			mApi.move(getPathWithoutPrefix(), df.getPathWithoutPrefix());
		}
		catch (DropboxUnlinkedException e)
		{
			DropboxManager.getInstance().unlink(mContext);
			TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
			return false;
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	public boolean mkdirs()
	{
		asyncRequired();
		
		if (null == mApi)
		{
			return false;
		}

		// Any failure, including an unlinked account, only gives false; the session is not cleared
		// here.
		try
		{
			mApi.createFolder(getPathWithoutPrefix());
		}
		catch (DropboxException e)
		{
			return false;
		}
		
		return true;
	}

	@Override
	public boolean createTextFile()
	{
		return false;
	}

	@Override
	public long lastModified()
	{
		asyncRequired();
		
		long ret = 0;	
		checkEntry();
		if (null != mEntry)
		{
			// The Dropbox modified string is parsed by RESTUtility; the result is 0 when metadata
			// cannot be loaded.
			ret = RESTUtility.parseDate(mEntry.modified).getTime();
		}
		
		return ret;
	}

	@Override
	public void setLastModified(long lastModified)
	{
		
	}

	@Override
	public long length()
	{
		asyncRequired();
		
		// Metadata size overrides setLength. The set value is returned only when no metadata
		// loads, e.g. setLength(500) on a path not yet uploaded gives 500, and 0 when nothing is
		// known.
		long ret = 0;
		if (mFileLength > 0)
		{
			ret = mFileLength;
		}
		
		checkEntry();
		if (null != mEntry)
		{
			ret = mEntry.bytes;
		}
		
		return ret;
	}
	
	@Override
	public void setLength(long length)
	{
		mFileLength = length;
	}

	@Override
	public String getParent()
	{
		// The parent is computed on the path without the prefix and then prefixed again.
		String strParent = CommonStaticMethods.getFileParent(getPathWithoutPrefix());
		return getPathFollowedWithPrefix(strParent);
	}

	@Override
	public boolean exists()
	{
		boolean result = false;
		
		asyncRequired();
		
		// The root answers true at once; any other path exists when its metadata loads and is not
		// marked deleted.
		if (mSurelyExists)
		{
			result = true;
		}
		else
		{
			checkEntry();
			if (null != mEntry && !mEntry.isDeleted)
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean canWrite()
	{
		asyncRequired();
		
		// Checks only that a session was given; no permission request is sent.
		if (null == mApi)
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean canRead()
	{
		asyncRequired();
		
		if (null == mApi)
		{
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isDirectory()
	{
		asyncRequired();
		
		boolean ret = false;
		
		// Loaded metadata decides; otherwise only the root flag can give true, because this method
		// does not call checkEntry.
		if (null != mEntry)
		{
			ret = mEntry.isDir;
		}
		else if (null != mIsDirectory)
		{
			ret = mIsDirectory;
		}
		
		return ret;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Override
	public boolean isFile()
	{
		asyncRequired();
		
		boolean ret = false;
		
		// False until metadata is loaded, then the opposite of isDir; unlike isDirectory there is
		// no root fallback.
		if (null != mEntry)
		{
			if (mEntry.isDir)
			{
				ret = false;
			}
			else
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public String getName()
	{
		return CommonStaticMethods.getFileNameFromPath(mPath);
	}

	@Override
	public String getPath()
	{
		return mPath;
	}

	@Override
	public OutputStream outputStream()
	{
		asyncRequired();
		
		if (null == mApi)
		{
			return null;
		}
		
		// setLength must be called first with the exact byte count to upload; 0 is accepted.
		if (mFileLength < 0)
		{
			throw new IllegalStateException("File length not setted.");
		}
		
		// Bytes the caller writes into the returned pipe are read by a background thread and
		// uploaded. Writes block while the pipe buffer is full, so the caller must write and then
		// close the stream for the upload to finish.
		final PipedInputStream pis = new PipedInputStream();
		OutputStream stream = null;
		try
		{
			stream = new PipedOutputStream(pis);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		final OutputStream fos = stream;
		// Uploads what is written to the returned stream in the background
		new Thread() 
	    {
	        @Override
	        public void run() 
	        {
	        	super.run();

	        	try
	    		{
					DropboxAPI.UploadRequest request = mApi.putFileRequest(getPathWithoutPrefix(), pis, mFileLength, null, null);
					request.upload();
				}
	    		catch (DropboxException e)
	    		{
	    			e.printStackTrace();
	    			
	    			// On an upload error both ends are closed, so the writer's next write fails
	    			// instead of blocking.
	    			try
	    			{
						fos.close();
						pis.close();
					}
	    			catch (IOException e1)
	    			{
						e1.printStackTrace();
					}
	    		}

	        	// Closes both ends once the upload returns or fails.
	        	try
	        	{
	        		pis.close();
	    			fos.close();
	        	}
	        	catch (IOException e)
	        	{
					e.printStackTrace();
				}
	        }
	    }.start();
		
		return stream;
	}

	@Override
	public InputStream inputStream()
	{
		asyncRequired();
		
		// Returns null without a session or on any failure, including an unlinked account.
		if (null == mApi)
		{
			return null;
		}

		DropboxAPI.DropboxInputStream stream = null;
		try
		{
			stream = mApi.getFileStream(getPathWithoutPrefix(), null);
		}
		catch (DropboxUnlinkedException e)
		{
			DropboxManager.getInstance().unlink(mContext);
			TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
			stream = null;
		}

		return stream;
	}

	@Override
	public String getCanonicalPath()
	{
		return getPath();
	}

	@Override
	public void deleteOnExit()
	{
		
	}
	
	/**
	 * Loads metadata without a listing at most once per object; after a failure mEntry stays null,
	 * so the next caller repeats the request.
	 */
	private void checkEntry()
	{
		if (null != mApi && null == mEntry)
		{
			try
			{
				mEntry = mApi.metadata(getPathWithoutPrefix(), 0, null, false, null);
			}
			catch (DropboxUnlinkedException e)
			{
				DropboxManager.getInstance().unlink(mContext);
				TBroadcastSender.netstoreSessionInvalid(mContext, NetStorages.TYPE_DROPBOX, mPath);
			}
			catch (DropboxException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static class DropboxFileException extends NetStorageException
	{
		private static final long serialVersionUID = -6185736776007296570L;
	}

}
