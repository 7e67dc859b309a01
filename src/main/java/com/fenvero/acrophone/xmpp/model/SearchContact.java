/*
 * Plain data holder for one searchable contact, with no logic of its own: callers fill it through
 * the setters and read it through the getters. Each phone number (uc, office, home, mobile1,
 * mobile2) is paired with a boolean of the matching name ending in Out. Each number and its flag
 * are written by separate setters.
 */
package com.fenvero.acrophone.xmpp.model;

/**
 * One row of the local contact table (`ucmember`) prepared for searching: the numbers with their
 * "out" flags, the name shown, its pinyin and the T9 digit strings of the pinyin (search) and of its
 * initials (shortSearch), syllables joined by '_'. from holds the unit (unitparentid) of the contact.
 */
public class SearchContact {

	private String nick;
	private String memberName;
	private String memberID;
	private String id;
	private String jid;
	private String ucId;
	/**
	 * Nothing here ties this flag to ucId, so a flag can be set while the number is null, and the
	 * other way round, until both setters have run.
	 */
	private boolean ucOut;
	private String officeTel;
	private boolean officeOut;
	private String homeTel;
	private boolean homeOut;
	private String mobile1;
	private boolean mobile1Out;
	private String mobile2;
	private boolean mobile2Out;
	private String from;
	/**
	 * Kept apart from nick and memberName; none of the three is derived from another here, so each
	 * must be set on its own.
	 */
	private String displayName;
	private String pinYin;
	/**
	 * Digits under the standard phone keypad letters, e.g. a pinyin of zhang_san gives 94264_726
	 * (z=9, h=4, a=2, n=6, g=4; s=7, a=2, n=6).
	 */
	private String search;
	private String pinYinShort;
	/**
	 * Same keypad mapping applied to the initials, e.g. z_s gives 9_7, so fewer typed digits can
	 * match.
	 */
	private String shortSearch;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUcId() {
		return ucId;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}

	public boolean isUcOut() {
		return ucOut;
	}

	public void setUcOut(boolean ucOut) {
		this.ucOut = ucOut;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	public boolean isOfficeOut() {
		return officeOut;
	}

	public void setOfficeOut(boolean officeOut) {
		this.officeOut = officeOut;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public boolean isHomeOut() {
		return homeOut;
	}

	public void setHomeOut(boolean homeOut) {
		this.homeOut = homeOut;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public boolean isMobile1Out() {
		return mobile1Out;
	}

	public void setMobile1Out(boolean mobile1Out) {
		this.mobile1Out = mobile1Out;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public boolean isMobile2Out() {
		return mobile2Out;
	}

	public void setMobile2Out(boolean mobile2Out) {
		this.mobile2Out = mobile2Out;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public void setPinYinShort(String pinYinShort) {
		this.pinYinShort = pinYinShort;
	}

	public String getShortSearch() {
		return shortSearch;
	}

	public void setShortSearch(String shortSearch) {
		this.shortSearch = shortSearch;
	}
}
