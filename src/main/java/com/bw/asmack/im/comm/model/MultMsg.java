/*
 * Holds one group-chat message and lets it travel between Android components as a Parcelable.
 * writeToParcel and CREATOR move only seven fields, in one fixed order. followOwner, isread,
 * isSystemMssage, registRoomJid and registPersonJid are left out, so they are null on a copy
 * rebuilt from a parcel.
 */
package com.bw.asmack.im.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultMsg implements Parcelable {

	private String userName;
	private String personName;
	private String inMultSubJid;
	private String content;
	/**
	 * This field is public as well as settable, so callers may bypass the setter; it is 0 until
	 * assigned and is the only int in the parcel.
	 */
	public int msgType = 0;
	private String protrait;
	private String time;
	private String followOwner;
	private String isread;
	private String isSystemMssage;
	private String registRoomJid;
	private String registPersonJid;

	public static final String MULTMSG_KEY = "multmsg.key";

	/**
	 * Backed by userName, which is a separate field from personName.
	 */
	public String getName() {
		return userName;
	}

	public void setName(String name) {
		this.userName = name;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getInMultSubJid() {
		return inMultSubJid;
	}

	public void setInMultSubJid(String inMultSubJid) {
		this.inMultSubJid = inMultSubJid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getProtrait() {
		return protrait;
	}

	public void setProtrait(String protrait) {
		this.protrait = protrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFollowOwner() {
		return followOwner;
	}

	public void setFollowOwner(String followOwner) {
		this.followOwner = followOwner;
	}

	public MultMsg() {
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel exactly: userName,
		// inMultSubJid, content, msgType, protrait, time, personName. A new field has to be added
		// at the same position on both sides, or every later value lands in the wrong setter.
		dest.writeString(userName);
		dest.writeString(inMultSubJid);
		dest.writeString(content);
		dest.writeInt(msgType);
		dest.writeString(protrait);
		dest.writeString(time);
		dest.writeString(personName);
	}

	public static final Parcelable.Creator<MultMsg> CREATOR = new Creator<MultMsg>() {

		@Override
		public MultMsg createFromParcel(Parcel source) {
			// Starts from the no-argument constructor, so every field not read below keeps its
			// Java default.
			MultMsg multMsg = new MultMsg();
			multMsg.setName(source.readString());
			multMsg.setInMultSubJid(source.readString());
			multMsg.setContent(source.readString());
			multMsg.setMsgType(source.readInt());
			multMsg.setProtrait(source.readString());
			multMsg.setTime(source.readString());
			multMsg.setPersonName(source.readString());
			return multMsg;
		}

		@Override
		public MultMsg[] newArray(int size) {
			// Array elements start null.
			return new MultMsg[size];
		}

	};

	public void setRead(String read) {
		this.isread = read;
	}

	public String getRead() {
		return isread;
	}

	public void setIsSystemMssage(String msg){
		isSystemMssage=msg;
	}
	public String getIsSystemMssage(){
		return isSystemMssage;
	}

	public void setRegistRoomJid(String roomJid){
		registRoomJid=roomJid;
	}

	public String getRegistRoomJid(){
		return registRoomJid;
	}

	public void setRegistPersonJid(String personJid){
		registPersonJid=personJid;
	}
	public String getRegistPersonJid(){
		return registPersonJid;
	}

}
