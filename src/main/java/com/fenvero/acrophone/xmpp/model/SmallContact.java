/*
 * Plain holder for a contact's jid, member name, nick and uc value. Each stays null until set, and
 * no getter derives one value from another.
 */
package com.fenvero.acrophone.xmpp.model;

public class SmallContact {
	private String mJid;
	private String mMemberName;
	private String mNick;
	private String mUc;

	public String getUc() {
		return mUc;
	}

	public void setUc(String uc) {
		this.mUc = uc;
	}

	public String getJid() {
		return mJid;
	}

	public void setJid(String jid) {
		this.mJid = jid;
	}

	public String getMemberName() {
		return mMemberName;
	}

	public void setMemberName(String memberName) {
		this.mMemberName = memberName;
	}

	public String getNick() {
		return mNick;
	}

	public void setNick(String nick) {
		this.mNick = nick;
	}

}
