/*
 * Carries one batch of PocGroup entries with a current index and a count. Both are signed bytes,
 * so values above 127 read as negative. Nothing ties wCnt to the array length, and pocGroupList
 * stays null until it is set.
 */
package com.fenvero.acrophone.poc.message;

import com.fenvero.acrophone.poc.group.PocGroup;

public class TagGrpInfoTransfer {
	short wMsgId;
	public byte getwCurrIndex() {
		return wCurrIndex;
	}
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public void setwCurrIndex(byte wCurrIndex) {
		this.wCurrIndex = wCurrIndex;
	}
	public byte getwCnt() {
		return wCnt;
	}
	public void setwCnt(byte wCnt) {
		this.wCnt = wCnt;
	}
	public PocGroup[] getPocGroupList() {
		return pocGroupList;
	}
	public void setPocGroupList(PocGroup[] pocGroupList) {
		this.pocGroupList = pocGroupList;
	}
	byte wCurrIndex;
	byte wCnt;
	PocGroup[] pocGroupList;
}
