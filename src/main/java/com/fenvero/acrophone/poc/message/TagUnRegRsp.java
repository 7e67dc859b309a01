/*
 * Holds a message id and two bytes, wRlt and wRsn, through plain getters and setters, with the
 * same layout as TagRegRsp.
 */
package com.fenvero.acrophone.poc.message;

public class TagUnRegRsp {
	short wMsgId;

	byte wRlt;
	byte wRsn;
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public byte getwRlt() {
		return wRlt;
	}
	public void setwRlt(byte wRlt) {
		this.wRlt = wRlt;
	}
	public byte getwRsn() {
		return wRsn;
	}
	public void setwRsn(byte wRsn) {
		this.wRsn = wRsn;
	}
}
