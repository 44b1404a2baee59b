/*
 * Abstract file type through which local, root-backed and network storage are handled with one set
 * of operations; TFileFactory picks the concrete subclass from the path.
 */
package com.galrevik.filemanager.core;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class TFile {
	/**
	 * The path is not stored here; each subclass keeps its own.
	 */
	public TFile(String pathname) {
	}
	
	/**
	 * Throws RuntimeException when the calling thread's looper is the main looper. Threads without
	 * a looper, and other looper threads, pass.
	 */
	protected void asyncRequired() {
		Looper looper = Looper.myLooper();
		if ((null != looper)
				&& looper.equals(Looper.getMainLooper())) {
			throw new RuntimeException("Cannot call this method with main thread");
		}
	}
	
	public interface FileFilter {
		boolean accept(TFile pathname);
	}
	
	public abstract TFile[] listFiles();
	public abstract TFile[] listFiles(FileFilter filter);
	public abstract boolean delete();
	public abstract boolean copy(String dstAbsPath, OnCopyListener listener);
	public abstract boolean renameTo(TFile newPath);
	public abstract boolean mkdirs();
	public abstract boolean createTextFile();
	public abstract boolean exists();
	public abstract long lastModified();
	public abstract void setLastModified(long time);
	public abstract boolean isDirectory();
	public abstract boolean isHidden();
	public abstract String getName();
	public abstract long length();
	public abstract void setLength(long size);
	public abstract String getParent();
	public abstract String getPath();
	public abstract InputStream inputStream();
	public abstract OutputStream outputStream();
	public abstract boolean canWrite();
	public abstract boolean canRead();
	public abstract boolean isFile();
	public abstract String getCanonicalPath();
	public abstract void deleteOnExit();
	/**
	 * By default this returns false, so a subclass without permission support reports failure.
	 */
	public boolean changeMode(long uid, long gid, long mod) {
		return false;
	}
	
	public interface OnCopyListener {
		void onFinish();
		
		void onProgress(long copiedFileSize, long totalFileSize);
	}
}
