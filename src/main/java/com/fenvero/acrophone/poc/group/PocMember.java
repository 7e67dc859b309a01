/*
 * Holds one member: a mode byte, an int id and a name, with two ways to set the id.
 */
package com.fenvero.acrophone.poc.group;

public class PocMember {
	private byte wMode;
	private String wMembName;

	public byte getwMode() {
		return wMode;
	}

	public PocMember() {
	}

	public PocMember(byte wMode, int wMembSSi) {
		super();
		this.wMode = wMode;
		this.wMembSSi = wMembSSi;
	}

	public void setwMode(byte wMode) {
		this.wMode = wMode;
	}

	public int getwMembSSi() {
		return wMembSSi;
	}

	public void setwMembSSi(int wMembSSi) {
		this.wMembSSi = wMembSSi;
	}

	public void setwMembName(String temp) {

		this.wMembName = temp;
	}

	public String getwMembName() {
		return wMembName;
	}

	/**
	 * Despite the parameter name, this parses decimal text, so "1234" stores 1234; non-numeric or
	 * null input throws NumberFormatException and leaves the id unchanged.
	 */
	public void setwMembSSi(String wMembName) {
		this.wMembSSi = Integer.parseInt(wMembName);
	}

	private int wMembSSi;

}
