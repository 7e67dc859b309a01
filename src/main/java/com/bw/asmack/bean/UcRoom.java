/*
 * Plain bean for one room's display data: JID, name, title and announcement as strings, plus two
 * int style codes for its image and messages. Each accessor copies the value with no checks or
 * conversion.
 */
package com.bw.asmack.bean;

public class UcRoom {
	private String roomJid; //房间的jid
	private String roomName; //房间名称
	private String roomTitle; //房间标题
	private String roomAnnouncement; //房间的公告
	/**
	 * Defaults to 0 until set; the meaning of each code is decided by the code that reads it.
	 */
	private int roomImgStyle; //房间图片的类型
	/**
	 * Also defaults to 0 until set, with no range check.
	 */
	private int roomMsgStyle; //房间消息类型
	public int getRoomMsgStyle() {
		return roomMsgStyle;
	}

	public void setRoomMsgStyle(int roomMsgStyle) {
		this.roomMsgStyle = roomMsgStyle;
	}

	public int getRoomImgStyle() {
		return roomImgStyle;
	}

	public void setRoomImgStyle(int roomImgStyle) {
		this.roomImgStyle = roomImgStyle;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}

	public String getRoomTitle() {
		return roomTitle;
	}

	public void setRoomAnnouncement(String roomAnnouncement) {
		this.roomAnnouncement = roomAnnouncement;
	}

	public String getRoomAnnouncement() {
		return roomAnnouncement;
	}

}
