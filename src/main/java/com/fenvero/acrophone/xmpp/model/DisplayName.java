/*
 * Holds a contact's uc value, an optional name and a friend flag, with getName falling back to the
 * uc value.
 */
package com.fenvero.acrophone.xmpp.model;

public class DisplayName {

	String mUc;
	String mName;
	boolean isFriend;

	public String getUc() {
		return mUc;
	}

	public void setUc(String uc) {
		this.mUc = uc;
	}

	/**
	 * Only null falls back to mUc; an empty-string name is returned as is.
	 */
	public String getName() {
		if (mName == null) {
			return mUc;
		} else {
			return mName;
		}
	}

	public void setName(String name) {
		this.mName = name;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

}
