/*
 * Holds a message id, a one-byte speak status, and two int identifiers for the speaker and the
 * target, each exposed through an unchecked getter and setter.
 */
package com.fenvero.acrophone.poc.message;

public class TagSpkStatus {
	short wMsgId;
	
	byte  wSpkStaus;
	int   wSpker;
	int   wTargtSSi;
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public byte getwSpkStaus() {
		return wSpkStaus;
	}
	public void setwSpkStaus(byte wSpkStaus) {
		this.wSpkStaus = wSpkStaus;
	}
	public int getwSpker() {
		return wSpker;
	}
	public void setwSpker(int wSpker) {
		this.wSpker = wSpker;
	}
	public int getwTargtSSi() {
		return wTargtSSi;
	}
	public void setwTargtSSi(int wTargtSSi) {
		this.wTargtSSi = wTargtSSi;
	}
	
	
}
