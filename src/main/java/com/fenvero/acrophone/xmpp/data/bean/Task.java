package com.fenvero.acrophone.xmpp.data.bean;

/**
 * A pushed task (push message of namespace com.hbfec.push): its msgId, type, title and content, and
 * whether it has been read (0 unread, 1 read; stored in the isread column of `task`).
 */
public class Task {

	private String msgId;
	private String type;
	private String title;
	private String content;
	private int read;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int isRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
