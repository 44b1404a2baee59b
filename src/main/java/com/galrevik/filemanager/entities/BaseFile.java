/*
 * Models one file or folder entry for listings and sorting. The TFile constructor snapshots the
 * path, length, timestamp, name and directory flag, while the empty constructor leaves every field
 * to the setters. Mime type, suffix, icon data and the TFile handle are computed on first request
 * and then cached, so changing fileName or path later does not refresh them.
 */
package com.galrevik.filemanager.entities;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.galrevik.filemanager.common.FileIconManager;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.ISortListener;
import com.galrevik.filemanager.utils.MimeUtils;

import java.io.File;
import java.io.Serializable;

public class BaseFile implements Serializable, Cloneable, ISortListener {

	protected int id;
	protected String path;
	protected long size;
	protected long createTime;
	protected long modifyTime;
	protected String fileName;
	protected boolean isDirectory;
	protected boolean isChecked;
	protected int parentPathId;
	protected String mimeType;
	protected String suffix;
	protected long origId;
	public FileIconManager.FileTypeData fileTypeData;
	protected TFile file;

	private static final long serialVersionUID = -8479267625290216098L;

	public BaseFile() {
	}

	public BaseFile(TFile file) {
		this.path = file.getPath();
		this.size = file.length();
		// Both timestamps come from lastModified, so createTime equals modifyTime after this
		// constructor.
		this.createTime = file.lastModified();
		this.modifyTime = this.createTime;
		this.fileName = file.getName();
		this.isDirectory = file.isDirectory();
		this.file = file;
	}

	public String getMimeType() {
		if (this.mimeType == null) {
			MimeTypeMap mtm = MimeTypeMap.getSingleton();
			this.mimeType = mtm.getMimeTypeFromExtension(FileUtils.getExtFromFilename(this.fileName));
			if(TextUtils.isEmpty(this.mimeType) || TextUtils.equals(mimeType, "*/*")) {
				this.mimeType = MimeUtils.guessMimeTypeFromExtension(FileUtils.getExtFromFilename(this.path));
			}
		}
		return this.mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getParentPathId() {
		return parentPathId;
	}

	public void setParentPathId(int parentPathId) {
		this.parentPathId = parentPathId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public long getOrigId() {
		return origId;
	}

	public void setOrigId(long origId) {
		this.origId = origId;
	}
	@Override
	public String toString() {
		// Path and time are joined with no separator, e.g. "/sdcard/a.txt" and 1000 give
		// "/sdcard/a.txt1000".
		return this.path + this.modifyTime;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the cached TFile and icon data
		// objects.
		return super.clone();
	}

	/**
	 * Entries built without a TFile, such as through the empty constructor, get one from the
	 * factory on the first call; later calls return that same instance.
	 */
	public TFile getFile(Context context) {
		if (file == null) {
			file = TFileFactory.newFile(context, path);
		}
		return file;
	}

	public FileIconManager.FileTypeData getFileTypeData(Context context) {
		if (fileTypeData == null)
			fileTypeData = FileIconManager.getInstance().getFileTypeData(context, path, isDirectory());
		return fileTypeData;
	}

	public String getSuffix() {
		if(suffix == null)
			suffix = FileUtils.getExtFromFilename(fileName);
		return suffix;
	}

	/**
	 * For local paths the disk is checked on each call, so the answer reflects the entry's current
	 * state. Other paths return the flag stored at construction.
	 */
	public boolean isDirectory() {
        if(FileUtils.isLocalPath(path)) {
            File sdcardDir = new File(path);
            return sdcardDir.isDirectory();
        } else {
            return isDirectory;
        }
	}

	@Override
	public String getNameForSort() {
		return fileName;
	}

	@Override
	public long getDateForSort() {
		// Sorting by date uses createTime, which the TFile constructor filled from lastModified.
		return createTime;
	}

	@Override
	public String getSuffixForSort() {
		return getSuffix();
	}

	@Override
	public long getSizeForSort() {
		return size;
	}

	@Override
	public int getType(Context ctx) {
		// Directories report type 1 and files type 0, decided by isDirectory() above.
		return isDirectory() ? 1 : 0;
	}
}
