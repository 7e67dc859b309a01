/*
 * Plain holder for a message id and a one-byte error number, set and read through its accessors.
 */
package com.fenvero.acrophone.poc.message;

public class TagRegError {

	short wMsgId;
	
	byte wErrorNum;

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
	
}
