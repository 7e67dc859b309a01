/*
 * Holds a message id and two bytes, wRlt and wRsn, with unchecked getters and setters; TagUnRegRsp
 * has the same layout.
 */
package com.fenvero.acrophone.poc.message;

public class TagRegRsp {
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
