/*
 * Plain mutable data holder with eleven private fields, three int and eight String, each exposed
 * through a getter and setter pair that stores or returns the value unchanged. Nothing is
 * validated or derived. Strings stay null and ints stay 0 until set, and no field depends on
 * another.
 */
package com.fenvero.acrophone.http.response;

public class Tour {
	private int acid;
	private String acpicadder;
	private String acname;
	private String ackey;
	private int acpic;
	/**
	 * This is only a stored count. Nothing in this class increments it, so any counting happens
	 * wherever setClicknum is called.
	 */
	private int clicknum;
	private String acadder;
	private String acecontent;
	/**
	 * Kept as a raw String; no date format is parsed or checked here.
	 */
	private String updatetime;
	private String actp;
	private String acpicupfilename;
	public String getActp() {
		return actp;
	}
	public void setActp(String actp) {
		this.actp = actp;
	}
	public String getAcpicupfilename() {
		return acpicupfilename;
	}
	public void setAcpicupfilename(String acpicupfilename) {
		this.acpicupfilename = acpicupfilename;
	}
	public int getAcid() {
		return acid;
	}
	public void setAcid(int acid) {
		this.acid = acid;
	}
	public String getAcpicadder() {
		return acpicadder;
	}
	public void setAcpicadder(String acpicadder) {
		this.acpicadder = acpicadder;
	}
	public String getAcname() {
		return acname;
	}
	public void setAcname(String acname) {
		this.acname = acname;
	}
	public String getAckey() {
		return ackey;
	}
	public void setAckey(String ackey) {
		this.ackey = ackey;
	}
	public int getAcpic() {
		return acpic;
	}
	public void setAcpic(int acpic) {
		this.acpic = acpic;
	}
	public int getClicknum() {
		return clicknum;
	}
	public void setClicknum(int clicknum) {
		this.clicknum = clicknum;
	}
	public String getAcadder() {
		return acadder;
	}
	public void setAcadder(String acadder) {
		this.acadder = acadder;
	}
	public String getAcecontent() {
		return acecontent;
	}
	public void setAcecontent(String acecontent) {
		this.acecontent = acecontent;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

}
