/*
 * Holds a message id, an int transmit status and an int target identifier, each with an unchecked
 * getter and setter; unlike TagSpkStatus, the status here is an int rather than a byte.
 */
package com.fenvero.acrophone.poc.message;

public class TagTransmitStatus {
	short wMsgId;
	
	int wTransStatus;
	int wTargtSSi;
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public int getwTransStatus() {
		return wTransStatus;
	}
	public void setwTransStatus(int wTransStatus) {
		this.wTransStatus = wTransStatus;
	}
	public int getwTargtSSi() {
		return wTargtSSi;
	}
	public void setwTargtSSi(int wTargtSSi) {
		this.wTargtSSi = wTargtSSi;
	}
	
	
}
