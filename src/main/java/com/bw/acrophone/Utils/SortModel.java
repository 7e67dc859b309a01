package com.bw.acrophone.Utils;

/**
 * A phone contact in a list sorted by pinyin: name, number, photo and contact ids, and the index
 * letter ("A".."Z" or "#") of its name.
 */
public class SortModel {
	private String name;
	private String number;
	private long photoID;
	private long contactID;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getPhotoID() {
		return photoID;
	}

	public void setPhotoID(long photoID) {
		this.photoID = photoID;
	}

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
