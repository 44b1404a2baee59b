/*
 * Implements the file abstraction for local paths on top of a plain java.io.File, with most
 * queries mapping directly onto File calls. Listing wraps each child in a new instance that shares
 * the same context. When delete, mkdirs or opening an output stream fails for a path under
 * /storage/extSdCard, the operation is retried through MediaFile using the context.
 */
package com.galrevik.filemanager.core;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.common.MediaFile;
import com.galrevik.filemanager.nativeinterface.FileMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TDefaultFile extends TFile {
	private static final String TAG = "TDefaultFile";
	private File file = null;
	private Context context = null;
	
	public TDefaultFile(Context context, String pathname) {
		super(pathname);
		this.file = new File(pathname);
		this.context = context;
	}
	
	/**
	 * Returns null rather than an empty array when the directory is empty, unreadable or not a
	 * directory, because toTFiles turns both a null and a zero-length listing into null.
	 */
	@Override
	public TFile[] listFiles() {
		File[] subFiles = this.file.listFiles();
		
		return toTFiles(subFiles);
	}
	
	/**
	 * Each candidate is wrapped in a temporary instance so the caller's filter sees the same type
	 * it gets back; accepted entries are then wrapped again by toTFiles.
	 */
	@Override
	public TFile[] listFiles(final FileFilter filter) {
		File[] subFiles = this.file.listFiles(new java.io.FileFilter() {
			
			@Override
			public boolean accept(File filename) {
				return filter.accept(new TDefaultFile(context, filename.getPath()));
			}
		});
		
		return toTFiles(subFiles);
	}

	/**
	 * Returns true when the plain delete succeeds or, on the external card, when the MediaFile
	 * delete reports success; any other failure, including an IOException, yields false.
	 */
	@Override
	public boolean delete() {
    	boolean result = false;
    	if (!this.file.delete()) {
    		if (isInExtSdCard(file.getPath())) {
    			Log.d(TAG, "is extSdCard, try mediaFile to delete");
				try {
					result = new MediaFile(this.context, this.file).delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	} else {
    		result = true;
    	}
		return result;
	}

	@Override
	public boolean copy(String dstAbsPath, OnCopyListener listener) {
		return false;
	}

	@Override
	public boolean renameTo(TFile newPath) {
		return this.file.renameTo(new File(newPath.getPath()));
	}

	/**
	 * Uses the same fallback as delete, retrying through MediaFile.mkdir on the external card.
	 */
	@Override
	public boolean mkdirs() {
		boolean result = false;
    	if (!this.file.mkdirs()) {
    		if (isInExtSdCard(file.getPath())) {
    			Log.d(TAG, "is extSdCard, try mediaFile to delete");
				try {
					result = new MediaFile(this.context, this.file).mkdir();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	} else {
    		result = true;
    	}
		return result;
	}

	@Override
	public boolean createTextFile() {
		return false;
	}

	@Override
	public boolean exists() {
		return this.file.exists();
	}
	
	@Override
	public long lastModified() {
		return this.file.lastModified();
	}

	@Override
	public void setLastModified(long time) {
		this.file.setLastModified(time);
	}
	
	@Override
	public boolean isDirectory() {
		return this.file.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return this.file.isHidden();
	}

	@Override
	public String getName() {
		return this.file.getName();
	}

	@Override
	public long length() {
		return this.file.length();
	}
	
	@Override
	public void setLength(long size) {
	}
	
	@Override
	public String getParent() {
		return this.file.getParent();
	}

	@Override
	public String getPath() {
		return this.file.getPath();
	}

    private TFile[] toTFiles(File[] files) {
    	
    	TFile[] newList = null;
    	
        if (files != null && files.length != 0) {
        	newList = new TFile[files.length];
        	
        	int i = 0;
        	for(File element : files) {
        		newList[i++] = new TDefaultFile(context, element.getPath());
        	}
        }
        
        return newList;
    }

	/**
	 * Returns null when the file cannot be opened, so callers must check before reading.
	 */
	@Override
	public InputStream inputStream() {
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(this.file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return fis;
	}

	/**
	 * This is a plain string prefix test, so any path beginning with these characters counts.
	 */
	private boolean isInExtSdCard(String path) {
		return path.startsWith("/storage/extSdCard");
	}

	/**
	 * If opening fails on the external card, the stream from MediaFile.write is returned instead.
	 * Elsewhere, or when that call also throws, the result is null.
	 */
	@Override
	public OutputStream outputStream() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(this.file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			if (isInExtSdCard(this.file.getPath())) {
		    	fos = null;
				try {
					return new MediaFile(this.context, this.file).write();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return fos;
	}

	@Override
	public boolean canWrite() {
		return this.file.canWrite();
	}

	@Override
	public boolean canRead() {
		return this.file.canRead();
	}

	@Override
	public boolean isFile() {
		return this.file.isFile();
	}

	/**
	 * Returns null when resolving the path throws IOException.
	 */
	@Override
	public String getCanonicalPath() {
		String canonicalPath = null;
		try {
			canonicalPath =  this.file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return canonicalPath;
	}

	@Override
	public void deleteOnExit() {
		this.file.deleteOnExit();
	}

	/**
	 * uid and gid are ignored here. A mode of -1 returns false without calling chmod, and any
	 * other mode succeeds only if chmod returns 0.
	 */
	@Override
	public boolean changeMode(long uid, long gid, long mod) {
		return (-1 != mod) && (0 == FileMode.chmod(this.file.getPath(), mod));
	}

}
