/*
 * Mutable record for a group room: identity, owner, text settings, display styles and a member map
 * keyed by string. Every accessor reads or writes its field directly, and the ifSelected flag
 * carries the room's selection state in lists.
 */
package com.fenvero.acrophone.xmpp.model;

import java.util.Map;

public class UcRoom {

	private String mCreateTime;
	private String mRoomId;
	private String mRoomOwner;
	/**
	 * Kept as a string and set separately from mMemberMap, so nothing here keeps the count in step
	 * with the map's size.
	 */
	private String mMemberCount;
	private String mRoomJid;
	private String mRoomName;
	private String mRoomAnnouncement;
	private String mRoomDescription;
	private String mRoomMsgStyle;
	/**
	 * The only numeric field, defaulting to 0 until set.
	 */
	private int mRoomImgStyle;
	/**
	 * Null until setMemberMap is called. The map is stored and returned by reference, so changes
	 * made through getMemberMap alter this room's members in place.
	 */
	private Map<String, UcRoomMember> mMemberMap;
	private String mDomain;
	private String inviterJid;
	private String mAfflication;
	/**
	 * 标记是否被选上
	 */
	private boolean ifSelected = false;
	
	public boolean isIfSelected() {
		return ifSelected;
	}

	public void setIfSelected(boolean ifSelected) {
		this.ifSelected = ifSelected;
	}

	public String getAfflication() {
		return mAfflication;
	}

	public void setAfflication(String afflication) {
		this.mAfflication = afflication;
	}

	public String getInviterJid() {
		return inviterJid;
	}

	public void setInviterJid(String inviterJid) {
		this.inviterJid = inviterJid;
	}

	/**
	 * The time is stored as given, with no parsing or format check.
	 */
	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public void setRoomId(String roomId) {
		this.mRoomId = roomId;
	}

	public String getRoomOwner() {
		return mRoomOwner;
	}

	public void setRoomOwner(String roomOwner) {
		this.mRoomOwner = roomOwner;
	}

	public String getMemberCount() {
		return mMemberCount;
	}

	public void setMemberCount(String memberCount) {
		this.mMemberCount = memberCount;
	}

	public String getRoomJid() {
		return mRoomJid;
	}

	public void setRoomJid(String roomJid) {
		this.mRoomJid = roomJid;
	}

	public String getRoomName() {
		return mRoomName;
	}

	public void setRoomName(String roomName) {
		this.mRoomName = roomName;
	}

	public String getRoomAnnouncement() {
		return mRoomAnnouncement;
	}

	public void setRoomAnnouncement(String roomAnnouncement) {
		this.mRoomAnnouncement = roomAnnouncement;
	}

	public String getRoomDescription() {
		return mRoomDescription;
	}

	public void setRoomDescription(String roomDescription) {
		this.mRoomDescription = roomDescription;
	}

	public String getRoomMsgStyle() {
		return mRoomMsgStyle;
	}

	public void setRoomMsgStyle(String roomMsgStyle) {
		this.mRoomMsgStyle = roomMsgStyle;
	}

	public int getRoomImgStyle() {
		return mRoomImgStyle;
	}

	public void setRoomImgStyle(int roomImgStyle) {
		this.mRoomImgStyle = roomImgStyle;
	}

	public Map<String, UcRoomMember> getMemberMap() {
		return mMemberMap;
	}

	public void setMemberMap(Map<String, UcRoomMember> memberMap) {
		this.mMemberMap = memberMap;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		this.mDomain = domain;
	}

}
