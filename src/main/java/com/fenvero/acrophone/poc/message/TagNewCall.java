/*
 * Holds a new-call message: a message id, four byte-sized call attributes, and int SSI values for
 * the calling and called sides, each with its own accessor. The fields are package-private, so
 * classes in this package can also read them directly.
 */
package com.fenvero.acrophone.poc.message;

public class TagNewCall 
{
	short wMsgId;
	
	byte wCallMode;
	byte wCallType;
	byte wCallingType;
	byte wCalledType;
	
	int   wCallingSSI;
	int   wCalledSSI;

	/**
	 * Despite its name, this returns wMsgId; the call type byte is read through getwCallType.
	 */
	public short wCallType()
	{
		return wMsgId;
	}
	
	public void setwMsgId(short wMsgId) {
		this.wMsgId = wMsgId;
	}


	public byte getwCallMode() {
		return wCallMode;
	}


	public void setwCallMode(byte wCallMode) {
		this.wCallMode = wCallMode;
	}


	public void setwCallType(byte wCallType) {
		this.wCallType = wCallType;
	}


	public byte getwCallType() {
		return wCallType;
	}


	public void setwCallingType(byte wCallingType) {
		this.wCallingType = wCallingType;
	}


	public byte getwCallingType() {
		return wCallingType;
	}


	public void setwCalledType(byte wCalledType) {
		this.wCalledType = wCalledType;
	}


	public byte getwCalledType() {
		return wCalledType;
	}


	public void setwCallingSSI(int wCallingSSI) {
		this.wCallingSSI = wCallingSSI;
	}


	public int getwCallingSSI() {
		return wCallingSSI;
	}


	public void setwCalledSSI(int wCalledSSI) {
		this.wCalledSSI = wCalledSSI;
	}


	public int getwCalledSSI() {
		return wCalledSSI;
	}


}
