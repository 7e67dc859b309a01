/*
 * Holds a reply with a message id, two result bytes and a byte named wtimes. Every field reads
 * zero until it is set, since Java gives numeric fields default values.
 */
package com.fenvero.acrophone.poc.message;

public class TagGrpInfoRsp {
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
	public byte getWtimes() {
		return wtimes;
	}
	public void setWtimes(byte wtimes) {
		this.wtimes = wtimes;
	}
	byte wtimes;
	
}
