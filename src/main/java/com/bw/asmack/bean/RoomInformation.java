/*
 * Holds descriptive data about one chat room, all as strings: JID, subject, description, creation
 * date, id, member count, owner and name, plus a per-user followOwner value. The eight room fields
 * are public, so code can assign them directly or through the setters, which write the same
 * storage and add no checks. Only followOwner is private and must go through its accessors.
 */
package com.bw.asmack.bean;

public class RoomInformation {
	public	String	RoomJid; //房间的JID
	public	String	RoomSubject; //房间的主题
	public	String	RoomDescription; //房间的介绍
    /**
     * Kept as text; nothing here parses the date or checks its format.
     */
    public	String	RoomCreationDate; //房间的创建日期
    public	String	RoomId; //房间的id
    /**
     * The member count is a String, so any numeric comparison must parse it first.
     */
    public	String	RoomNumber; //房间的人数
    public	String	RoomOwner; //房间的所有者
    public	String	RoomName; //房间的名称
    private String followOwner;			//要区分 登录用户的个人属性
	public void setRoomJid(String roomJid) {
		RoomJid = roomJid;
	}
	public String getRoomJid() {
		return RoomJid;
	}
	public void setRoomSubject(String subject) {
		RoomSubject = subject;
	}
	public String getRoomSubject() {
		return RoomSubject;
	}
	public void setRoomDescription(String roomDescription) {
		RoomDescription = roomDescription;
	}
	public String getRoomDescription() {
		return RoomDescription;
	}
	public void setRoomCreationDate(String roomCreationDate) {
		RoomCreationDate = roomCreationDate;
	}
	public String getRoomCreationDate() {
		return RoomCreationDate;
	}
	public void setRoomId(String roomId) {
		RoomId = roomId;
	}
	public String getRoomId() {
		return RoomId;
	}
	public void setRoomNumber(String roomNumber) {
		RoomNumber = roomNumber;
	}
	public String getRoomNumber() {
		return RoomNumber;
	}
	public void setRoomOwner(String roomOwner) {
		RoomOwner = roomOwner;
	}
	public String getRoomOwner() {
		return RoomOwner;
	}
	public void setRoomName(String roomName) {
		RoomName = roomName;
	}
	public String getRoomName() {
		return RoomName;
	}
	public String getFollowOwner() {
		return followOwner;
	}
	public void setFollowOwner(String followOwner) {
		this.followOwner = followOwner;
	}
}
