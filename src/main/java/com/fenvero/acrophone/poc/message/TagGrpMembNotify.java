/*
 * Lists the members of one group: a group id, a member count and a PocMember array. wMembCnt is a
 * signed byte kept apart from the array, so loops are safer bounded by the array length, and the
 * array is null before setPocMemberList is called.
 */
package com.fenvero.acrophone.poc.message;

import com.fenvero.acrophone.poc.group.PocMember;

public class TagGrpMembNotify {
	short wMsgId;
	int wGrpSSi;
	byte wMembCnt;
	PocMember[] pocMemberList;
	public int getwGrpSSi() {
		return wGrpSSi;
	}
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	public void setwGrpSSi(int wGrpSSi) {
		this.wGrpSSi = wGrpSSi;
	}
	public byte getwMembCnt() {
		return wMembCnt;
	}
	public void setwMembCnt(byte wMembCnt) {
		this.wMembCnt = wMembCnt;
	}
	public PocMember[] getPocMemberList() {
		return pocMemberList;
	}
	public void setPocMemberList(PocMember[] pocMemberList) {
		this.pocMemberList = pocMemberList;
	}

}
