/*
 * Plain data holder for one entry of an organization listing: two numeric ids (id and _id), a
 * parentId, a jid, member and online counts, subscription details, and an OrgType of member, unit
 * or title. ifSelected and ifClickable carry selection state with defaults false and true. There
 * is no logic beyond accessors.
 */
package com.bw.asmack.im.comm.model;

public class Organization {
	private int id;
	private int parentId;
	private String name;
	/**
	 * Neither count is checked against the other, so numberOfPresence can be set above
	 * numberOfMember.
	 */
	private int numberOfMember;
	private int numberOfPresence;// 在线人数
	private String jid;
	private String subreason;
	private String avatarurl;
	private String subwaiting;
	private String uc;
	/**
	 * Null until setType is called.
	 */
	private OrgType type;
	/**
	 * Stored apart from id with its own accessors; neither value is derived from the other.
	 */
	private int _id;
	private boolean ifSelected = false;
	private boolean ifClickable = true;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * The three constants are the only values type can take besides null.
	 */
	public enum OrgType {
		member, unit, title
	}

	public OrgType getType() {
		return type;
	}

	public void setType(OrgType type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumberOfPresence() {
		return numberOfPresence;
	}

	public void setNumberOfPresence(int numberOfPresence) {
		this.numberOfPresence = numberOfPresence;
	}

	public int getNumberOfMember() {
		return numberOfMember;
	}

	public void setNumberOfMember(int numberOfMember) {
		this.numberOfMember = numberOfMember;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getSubreason() {
		return subreason;
	}

	public void setSubreason(String subreason) {
		this.subreason = subreason;
	}

	public String getSubwaiting() {
		return subwaiting;
	}

	public void setSubwaiting(String subwaiting) {
		this.subwaiting = subwaiting;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getUc() {
		return uc;
	}

	public void setUc(String uc) {
		this.uc = uc;
	}

	public boolean isIfSelected() {
		return ifSelected;
	}

	public void setIfSelected(boolean ifSelected) {
		this.ifSelected = ifSelected;
	}

	public boolean isIfClickable() {
		return ifClickable;
	}

	public void setIfClickable(boolean ifClickable) {
		this.ifClickable = ifClickable;
	}

}
