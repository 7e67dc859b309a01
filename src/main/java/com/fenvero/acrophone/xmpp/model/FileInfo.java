package com.fenvero.acrophone.xmpp.model;

/**
 * One shared file of a group, from a fileInfo element of a GroupFileShare query reply
 * (attributes id, name, owner, path, shareTime, size).
 */
public class FileInfo {

	private String id;
	private String name;
	private String owner;
	private String path;
	private String shareTime;
	private String size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getShareTime() {
		return shareTime;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
