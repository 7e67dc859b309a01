package com.fenvero.acrophone.chat;

/**
 * One message of the server chat history (uc:history:chat:record reply): id, from, to, type (0 text,
 * 1 picture), time and the content taken from the message element.
 */
public class ChatRecord {

	private String msgID;
	private String msgFrom;
	private String msgTo;
	private int type;
	private String time;
	private String msgContent;

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}

	public String getMsgTo() {
		return msgTo;
	}

	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
