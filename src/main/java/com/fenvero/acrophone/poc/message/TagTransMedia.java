/*
 * Holds a message id, a declared length and a data byte array. The setters store each value
 * independently, so wLen is never checked against the size of wData.
 */
package com.fenvero.acrophone.poc.message;

public class TagTransMedia {
	short wMsgId;
	
	short wLen;
	byte  wData[];
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public short getwLen() {
		return wLen;
	}
	public void setwLen(short wLen) {
		this.wLen = wLen;
	}
	public byte[] getwData() {
		return wData;
	}
	public void setwData(byte[] wData) {
		this.wData = wData;
	}
	
	 
}
