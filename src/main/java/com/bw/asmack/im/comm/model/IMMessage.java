package com.bw.asmack.im.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message as the screens, the DAO and the XMPP layer pass it around: the columns of the
 * `message` table (and of `last_message`, which adds topId), plus a few display states
 * (newMsgCount, hasAtme, ifSelected). Passed to other components as a Parcelable under the key
 * "immessage.key"; every field survives the round trip.
 */
public class IMMessage implements Parcelable {

	private long id;
	private String packetId;
	/**
	 * Avatar (path or URL) of the sender; for an image message its thumbnail.
	 */
	private String protrait;
	private String name;
	/**
	 * Bare JID of the peer or room the conversation is with.
	 */
	private String fromSubJid;
	private String content;
	private String time;
	/**
	 * "0" unread, "1" read; "2" also marks a received message whose read receipt has been sent
	 * (the isread column). getRead/setRead are the same value.
	 */
	private String isread;
	/**
	 * 0 received, 1 sent by this user. Public, like MultMsg.msgType.
	 */
	public int msgType;
	/**
	 * Kind of row: 0 normal, 1 error, 4 image, 5 location, 9 burn after reading, 10 receipt
	 * requested.
	 */
	private int type;
	/**
	 * Login name of the account the row belongs to.
	 */
	private String followOwner;
	/**
	 * "0" for a system message (group apply, invite, offline file), "1" otherwise.
	 */
	private String isSystemMssage;
	private String registRoomJid;
	private String registRoomName;
	private String registPersonJid;
	private String registPersonName;
	private String fileName;
	/**
	 * For images the original size ("0" for a compressed one).
	 */
	private String fileSize;
	private String filePath;
	private String fileLocalPath;
	private String fileloadIp;
	private String fileloadPort;
	private String fileloadUser;
	private String fileloadPassword;
	/**
	 * For system messages: whether and how the user answered ("0".."3").
	 */
	private String isOperated;
	/**
	 * For system messages: 0 apply, 1 invite, 2 offline file.
	 */
	private int systemMsgType;
	private String personName;
	private String host;
	/**
	 * Download state of the file or image (the isfilemsg column).
	 */
	private int isShowDownFile;
	private String fileFtpName;
	/**
	 * sending, success, fail, callback, answer and the per-type variants of MessageUtil.
	 */
	private String sendStatus;
	/**
	 * UC number of the sender inside a group.
	 */
	private String fromUc;
	private String latitude;
	private String longitude;
	private String location;
	private String address;
	/**
	 * Position of a pinned conversation in last_message; 0 when not pinned.
	 */
	private int topId;
	/**
	 * Unread messages of a conversation in the conversation list.
	 */
	private int newMsgCount;
	/**
	 * Whether an unread group message mentions this user.
	 */
	private boolean hasAtme;
	/**
	 * Checked state in selection lists.
	 */
	private boolean ifSelected;

	public IMMessage() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getProtrait() {
		return protrait;
	}

	public void setProtrait(String protrait) {
		this.protrait = protrait;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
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

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getRead() {
		return isread;
	}

	public void setRead(String read) {
		this.isread = read;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFollowOwner() {
		return followOwner;
	}

	public void setFollowOwner(String followOwner) {
		this.followOwner = followOwner;
	}

	public String getIsSystemMssage() {
		return isSystemMssage;
	}

	public void setIsSystemMssage(String isSystemMssage) {
		this.isSystemMssage = isSystemMssage;
	}

	public String getRegistRoomJid() {
		return registRoomJid;
	}

	public void setRegistRoomJid(String registRoomJid) {
		this.registRoomJid = registRoomJid;
	}

	public String getRegistRoomName() {
		return registRoomName;
	}

	public void setRegistRoomName(String registRoomName) {
		this.registRoomName = registRoomName;
	}

	public String getRegistPersonJid() {
		return registPersonJid;
	}

	public void setRegistPersonJid(String registPersonJid) {
		this.registPersonJid = registPersonJid;
	}

	public String getRegistPersonName() {
		return registPersonName;
	}

	public void setRegistPersonName(String registPersonName) {
		this.registPersonName = registPersonName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getFileloadIp() {
		return fileloadIp;
	}

	public void setFileloadIp(String fileloadIp) {
		this.fileloadIp = fileloadIp;
	}

	public String getFileloadPort() {
		return fileloadPort;
	}

	public void setFileloadPort(String fileloadPort) {
		this.fileloadPort = fileloadPort;
	}

	public String getFileloadUser() {
		return fileloadUser;
	}

	public void setFileloadUser(String fileloadUser) {
		this.fileloadUser = fileloadUser;
	}

	public String getFileloadPassword() {
		return fileloadPassword;
	}

	public void setFileloadPassword(String fileloadPassword) {
		this.fileloadPassword = fileloadPassword;
	}

	public String getIsOperated() {
		return isOperated;
	}

	public void setIsOperated(String isOperated) {
		this.isOperated = isOperated;
	}

	public int getSystemMsgType() {
		return systemMsgType;
	}

	public void setSystemMsgType(int systemMsgType) {
		this.systemMsgType = systemMsgType;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getIsShowDownFile() {
		return isShowDownFile;
	}

	public void setIsShowDownFile(int isShowDownFile) {
		this.isShowDownFile = isShowDownFile;
	}

	public String getFileFtpName() {
		return fileFtpName;
	}

	public void setFileFtpName(String fileFtpName) {
		this.fileFtpName = fileFtpName;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getFromUc() {
		return fromUc;
	}

	public void setFromUc(String fromUc) {
		this.fromUc = fromUc;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getTopId() {
		return topId;
	}

	public void setTopId(int topId) {
		this.topId = topId;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public boolean isHasAtme() {
		return hasAtme;
	}

	public void setHasAtme(boolean hasAtme) {
		this.hasAtme = hasAtme;
	}

	public boolean isIfSelected() {
		return ifSelected;
	}

	public void setIfSelected(boolean ifSelected) {
		this.ifSelected = ifSelected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR.
		dest.writeLong(id);
		dest.writeString(packetId);
		dest.writeString(protrait);
		dest.writeString(name);
		dest.writeString(fromSubJid);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(isread);
		dest.writeInt(msgType);
		dest.writeInt(type);
		dest.writeString(followOwner);
		dest.writeString(isSystemMssage);
		dest.writeString(registRoomJid);
		dest.writeString(registRoomName);
		dest.writeString(registPersonJid);
		dest.writeString(registPersonName);
		dest.writeString(fileName);
		dest.writeString(fileSize);
		dest.writeString(filePath);
		dest.writeString(fileLocalPath);
		dest.writeString(fileloadIp);
		dest.writeString(fileloadPort);
		dest.writeString(fileloadUser);
		dest.writeString(fileloadPassword);
		dest.writeString(isOperated);
		dest.writeInt(systemMsgType);
		dest.writeString(personName);
		dest.writeString(host);
		dest.writeInt(isShowDownFile);
		dest.writeString(fileFtpName);
		dest.writeString(sendStatus);
		dest.writeString(fromUc);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(location);
		dest.writeString(address);
		dest.writeInt(topId);
		dest.writeInt(newMsgCount);
		dest.writeInt(hasAtme ? 1 : 0);
		dest.writeInt(ifSelected ? 1 : 0);
	}

	public static final Parcelable.Creator<IMMessage> CREATOR = new Creator<IMMessage>() {

		@Override
		public IMMessage createFromParcel(Parcel source) {
			IMMessage msg = new IMMessage();
			msg.id = source.readLong();
			msg.packetId = source.readString();
			msg.protrait = source.readString();
			msg.name = source.readString();
			msg.fromSubJid = source.readString();
			msg.content = source.readString();
			msg.time = source.readString();
			msg.isread = source.readString();
			msg.msgType = source.readInt();
			msg.type = source.readInt();
			msg.followOwner = source.readString();
			msg.isSystemMssage = source.readString();
			msg.registRoomJid = source.readString();
			msg.registRoomName = source.readString();
			msg.registPersonJid = source.readString();
			msg.registPersonName = source.readString();
			msg.fileName = source.readString();
			msg.fileSize = source.readString();
			msg.filePath = source.readString();
			msg.fileLocalPath = source.readString();
			msg.fileloadIp = source.readString();
			msg.fileloadPort = source.readString();
			msg.fileloadUser = source.readString();
			msg.fileloadPassword = source.readString();
			msg.isOperated = source.readString();
			msg.systemMsgType = source.readInt();
			msg.personName = source.readString();
			msg.host = source.readString();
			msg.isShowDownFile = source.readInt();
			msg.fileFtpName = source.readString();
			msg.sendStatus = source.readString();
			msg.fromUc = source.readString();
			msg.latitude = source.readString();
			msg.longitude = source.readString();
			msg.location = source.readString();
			msg.address = source.readString();
			msg.topId = source.readInt();
			msg.newMsgCount = source.readInt();
			msg.hasAtme = source.readInt() == 1;
			msg.ifSelected = source.readInt() == 1;
			return msg;
		}

		@Override
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}

	};
}
