/*
 * Pairs a message id with a one-byte error number, so codes above 127 read back as negative.
 */
package com.fenvero.acrophone.poc.message;

public class TagCallError {
	short wMsgId;
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public byte getwErrorNum() {
		return wErrorNum;
	}
	public void setwErrorNum(byte wErrorNum) {
		this.wErrorNum = wErrorNum;
	}
	byte wErrorNum;
}
