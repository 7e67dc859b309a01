/*
 * Holds a reply to a group attach: a message id, a group id and two byte codes. The fields are
 * package-private, so classes in this package can set them without the setters.
 */
package com.fenvero.acrophone.poc.message;

public class TagAttachGroRsp {

	short wMsgId;
	int wGrpSSi;
	byte wRlt;
	byte wRsn;
	
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public int getwGrpSSi() {
		return wGrpSSi;
	}
	public void setwGrpSSi(int wGrpSSi) {
		this.wGrpSSi = wGrpSSi;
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
