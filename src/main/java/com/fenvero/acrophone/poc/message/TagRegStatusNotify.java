/*
 * Holds a message id and a single status byte, each exposed through a getter and setter with no
 * validation.
 */
package com.fenvero.acrophone.poc.message;

public class TagRegStatusNotify {
	short wMsgId;
	
	byte wStatus;

	public short getwMsgId() {
		return wMsgId;
	}

	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}

	public byte getwStatus() {
		return wStatus;
	}

	public void setwStatus(byte wStatus) {
		this.wStatus = wStatus;
	}
}
