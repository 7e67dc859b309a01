/*
 * One flat holder for many message kinds: call parties and types, result codes, group and member
 * lists, speaker state, a wDgnaMode byte, an alias, an abort cause and a terminal list. Nothing
 * ties any field to wMsgId. Each getter returns whatever was last stored, and unset fields keep
 * the Java defaults of 0 or null. JniTool.GetTransMessage takes an instance of this class together
 * with an int.
 */
package com.fenvero.acrophone.poc.message;

import com.fenvero.acrophone.poc.group.PocGroup;
import com.fenvero.acrophone.poc.group.PocMember;
import com.fenvero.acrophone.poc.group.PocMs;

public class TagMessage {
	int wCalledSSI;
	int wCallingSSI;
	short wMsgId;
	public short getwMsgId() {
		return wMsgId;
	}
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}
	/**
	 * wRlt and wRsn have getters but no setters, so from Java outside this package they can only
	 * be read; writing them takes code in this package or JNI field access.
	 */
	byte wRlt;
	byte wRsn;
	public byte getwRlt() {
		return wRlt;
	}
	public byte getwRsn() {
		return wRsn;
	}
	/**
	 * wStatus has no accessor at all, so it can be reached from this package or through JNI field
	 * access, but not through a method.
	 */
	byte wStatus;
	byte wErrorNum;
	public byte getwErrorNum() {
		return wErrorNum;
	}
	public void setwErrorNum(byte wErrorNum) {
		this.wErrorNum = wErrorNum;
	}
	public byte getwTimes() {
		return wTimes;
	}
	public void setwTimes(byte wTimes) {
		this.wTimes = wTimes;
	}
	byte wTimes;
	byte wCurrIndex;
	public byte getwCurrIndex() {
		return wCurrIndex;
	}
	public void setwCurrIndex(byte wCurrIndex) {
		this.wCurrIndex = wCurrIndex;
	}
	/**
	 * wCnt, wCurrIndex and wMembCnt are signed bytes, so a count of 200 reads back as -56; convert
	 * with & 0xFF if counts can pass 127.
	 */
	byte wCnt;
	public byte getwCnt() {
		return wCnt;
	}
	public void setwCnt(byte wCnt) {
		this.wCnt = wCnt;
	}
	/**
	 * Both lists start null and are stored by reference, so changing a returned array changes this
	 * message.
	 */
	PocMember[] pocMemberList;
	PocGroup[] pocGroupList;
	public PocMember[] getPocMemberList() {
		return pocMemberList;
	}
	public void setPocMemberList(PocMember[] pocMemberList) {
		this.pocMemberList = pocMemberList;
	}
	public PocGroup[] getPocGroupList() {
		return pocGroupList;
	}
	public void setPocGroupList(PocGroup[] pocGroupList) {
		this.pocGroupList = pocGroupList;
	}
	byte wSpkStaus;
	int wSpker;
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
	int wTargtSSi;
	public int getwTargtSSi() {
		return wTargtSSi;
	}
	public void setwTargtSSi(int wTargtSSi) {
		this.wTargtSSi = wTargtSSi;
	}
	int wTransStatus;
	byte wMembCnt;
	public int getwTransStatus() {
		return wTransStatus;
	}
	public void setwTransStatus(int wTransStatus) {
		this.wTransStatus = wTransStatus;
	}
	public byte getwMembCnt() {
		return wMembCnt;
	}
	public void setwMembCnt(byte wMembCnt) {
		this.wMembCnt = wMembCnt;
	}
	int wMsSSi;
	public int getwMsSSi() {
		return wMsSSi;
	}
	public void setwMsSSi(int wMsSSi) {
		this.wMsSSi = wMsSSi;
	}
	int wGrpSSi;
	public int getwGrpSSi() {
		return wGrpSSi;
	}
	public void setwGrpSSi(int wGrpSSi) {
		this.wGrpSSi = wGrpSSi;
	}
	byte wDgnaMode;
	public void setwDgnaMode(byte wDgnaMode) {
		this.wDgnaMode = wDgnaMode;
	}
	public byte getwDgnaMode() {
		return wDgnaMode;
	}
	
	public void setwCalledSSI(int wCalledSSI) {
		this.wCalledSSI = wCalledSSI;
	}
	public int getwCalledSSI() {
		return wCalledSSI;
	}
	public void setwCallingSSI(int wCallingSSI) {
		this.wCallingSSI = wCallingSSI;
	}
	public int getwCallingSSI() {
		return wCallingSSI;
	}
	byte wCallingType;
	public void setwCallingType(byte wCallingType) {
		this.wCallingType = wCallingType;
	}
	public byte getwCallingType() {
		return wCallingType;
	}
	byte wCalledType;
	public void setwCalledType(byte wCalledType) {
		this.wCalledType = wCalledType;
	}
	public byte getwCalledType() {
		return wCalledType;
	}
	byte wCallMode;
	byte wCallType;
	public void setwCallType(byte wCallType) {
		this.wCallType = wCallType;
	}
	public byte getwCallType() {
		return wCallType;
	}
	public byte getwCallMode() {
		return wCallMode;
	}
	public void setwCallMode(byte wCallMode) {
		this.wCallMode = wCallMode;
	}
	
	/**
	 * alias_len is kept apart from alias_str and never checked against it, so the array may be
	 * null or shorter while the length is non-zero.
	 */
	byte alias_len;
	byte[] alias_str;

	public byte[] getAlias_str() {
		return alias_str;
	}
	public void setAlias_str(byte[] alias_str) {
		this.alias_str = alias_str;
	}
	public byte getAlias_len() {
		return alias_len;
	}
	public void setAlias_len(byte alias_len) {
		this.alias_len = alias_len;
	}
	/**
	 * speaker_ssi and group_ssi are separate from wSpker and wGrpSSi, so setting one leaves the
	 * other at its old value.
	 */
	byte speaker_flag;
	int speaker_ssi;
	int group_ssi;
	public byte getSpeaker_flag() {
		return speaker_flag;
	}
	public void setSpeaker_flag(byte speaker_flag) {
		this.speaker_flag = speaker_flag;
	}
	public int getSpeaker_ssi() {
		return speaker_ssi;
	}
	public void setSpeaker_ssi(int speaker_ssi) {
		this.speaker_ssi = speaker_ssi;
	}
	public int getGroup_ssi() {
		return group_ssi;
	}
	public void setGroup_ssi(int group_ssi) {
		this.group_ssi = group_ssi;
	}
	int wAbortCause;
	public int getwAbortCause() {
		return wAbortCause;
	}
	public void setwAbortCause(int wAbortCause) {
		this.wAbortCause = wAbortCause;
	}

	
	/**
	 * The accessors are spelled getpocMsList and setpocMsList, with a lower-case p, and they store
	 * and return the array by reference.
	 */
	PocMs[] pocMsList;
	public PocMs[] getpocMsList() {
		return pocMsList;
	}
	public void setpocMsList(PocMs[] pocMsList) {
		this.pocMsList = pocMsList;
	}
	
}
