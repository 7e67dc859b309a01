/*
 * Carries the addresses handed to JniTool.StartEngine: three int IPs and two short ports, set
 * through the full constructor or the setters.
 */
package com.fenvero.acrophone.poc.jni;

public class TagStartNetParam {
	private int wHostIp;
	private int wPocSvrIp;
	private int wMediaSvrIp;
	/**
	 * Java short is signed, so a port above 32767 is stored as a negative number: 50000 becomes
	 * -15536, and port & 0xFFFF recovers it.
	 */
	private short wPocSvrPort;
	private short wMediaSvrPort;
	public TagStartNetParam(){}
	public TagStartNetParam(int wHostIp, int wPocSvrIp, int wMediaSvrIp,
			short wPocSvrPort, short wMediaSvrPort) {
		super();
		this.wHostIp = wHostIp;
		this.wPocSvrIp = wPocSvrIp;
		this.wMediaSvrIp = wMediaSvrIp;
		this.wPocSvrPort = wPocSvrPort;
		this.wMediaSvrPort = wMediaSvrPort;
	}
	/**
	 * The wLocalIp accessor pair reads and writes the wHostIp field.
	 */
	public int getwLocalIp() {
		return wHostIp;
	}
	public void setwLocalIp(int wHostIp) {
		this.wHostIp = wHostIp;
	}
	public int getwPocSvrIp() {
		return wPocSvrIp;
	}
	public void setwPocSvrIp(int wPocSvrIp) {
		this.wPocSvrIp = wPocSvrIp;
	}
	public int getwMediaSvrIp() {
		return wMediaSvrIp;
	}
	public void setwMediaSvrIp(int wMediaSvrIp) {
		this.wMediaSvrIp = wMediaSvrIp;
	}
	public short getwPocSvrPort() {
		return wPocSvrPort;
	}
	public void setwPocSvrPort(short wPocSvrPort) {
		this.wPocSvrPort = wPocSvrPort;
	}
	public short getwMediaSvrPort() {
		return wMediaSvrPort;
	}
	public void setwMediaSvrPort(short wMediaSvrPort) {
		this.wMediaSvrPort = wMediaSvrPort;
	}
	

}
