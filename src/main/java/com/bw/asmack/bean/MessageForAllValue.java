/*
 * Mutable holder for one message summary: a sender string, the text, a time string and an int read
 * flag, each copied in and out with no checks.
 */
package com.bw.asmack.bean;

public class MessageForAllValue {
	private String people;
	private int isread;
	private String textvalue;
	private String time;
	public void setPeople(String people) {
		this.people = people;
	}
	public String getPeople() {
		return people;
	}
	/**
	 * The text lives in the field textvalue, and setValue and getValue are the only methods that
	 * reach it.
	 */
	public void setValue(String value) {
		textvalue = value;
	}
	public String getValue() {
		return textvalue;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setRead(int read) {
		isread = read;
	}
	public int getRead() {
		return isread;
	}
}
