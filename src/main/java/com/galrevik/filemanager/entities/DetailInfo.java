/*
 * Holds the properties shown in one file's detail view. Each setter returns this, so a caller can
 * fill the object in one chained expression, such as new DetailInfo().setPath(p).setSize(n).
 */
package com.galrevik.filemanager.entities;

public class DetailInfo {
	private String path;
	private long size;
	private long createTime;
	private long modifedTime;
	private String permissions;
	private boolean isHidden;
	private String fileType;

	public String getFileType() {
		return fileType;
	}

	/**
	 * The chained setters return the same instance, not a copy.
	 */
	public DetailInfo setFileType(String fileType) {
		this.fileType = fileType;
		return this;
	}

	public String getPath() {
		return path;
	}

	public DetailInfo setPath(String path) {
		this.path = path;
		return this;
	}

	public long getSize() {
		return size;
	}

	public DetailInfo setSize(long size) {
		this.size = size;
		return this;
	}

	public long getCreateTime() {
		return createTime;
	}

	public DetailInfo setCreateTime(long createTime) {
		this.createTime = createTime;
		return this;
	}

	public long getModifedTime() {
		return modifedTime;
	}

	public DetailInfo setModifedTime(long modifedTime) {
		this.modifedTime = modifedTime;
		return this;
	}

	public String getPermissions() {
		return permissions;
	}

	public DetailInfo setPermissions(String permissions) {
		this.permissions = permissions;
		return this;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public DetailInfo setHidden(boolean isHidden) {
		this.isHidden = isHidden;
		return this;
	}

}
