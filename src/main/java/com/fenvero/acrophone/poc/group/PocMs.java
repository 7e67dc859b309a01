package com.fenvero.acrophone.poc.group;

/**
 * A plain holder whose setters store values unchecked, so both ssi getters return 0 and both
 * strings return null until set.
 */
public class PocMs {
	/**
	 * 设置终端在线状态
	 * @param onLineState
	 */
	public void setOnlineState (String onLineState) {
		this.onLineState = onLineState;
	}
	/**
	 * 获取终端在线状态
	 * @return 返回onLineState
	 */
	public String getOnlineState() {
		return onLineState;
	}
	/**
	 * 设置终端用户名
	 * @param msName
	 */
	public void setMsName(String msName){
		this.msName=msName;
	}
	/**
	 * 获取终端用户名
	 * @return 返回终端用户名
	 */
	public String getMsName(){
		return msName;
	}
	/**
	 * 设置终端用户状态
	 * @param state
	 */
	public void setState(byte state){
		this.state=state;
	}
	/**
	 * 获取终端用户状态
	 * @return 返回终端用户状态
	 */
	public byte getState(){
		return state;
	}
	/**
	 * 设置终端用户ssi
	 * @param usr_ssi
	 */
	public void setUserSsi(int usr_ssi){
		this.usr_ssi=usr_ssi;
	}
	/**
	 * 获取终端用户ssi
	 * @return 返回终端用户ssi
	 */
	public int getUserSsi(){
		return this.usr_ssi;
	}
	/**
	 * 设置所在组的ssi
	 * @param grp_ssi
	 */
	public void setGroupSsi(int grp_ssi){
		this.grp_ssi=grp_ssi;
	}
	/**
	 * 获取所在组的ssi
	 * @return 返回所在组的ssi
	 */
	public int getGroupSsi(){
		return this.grp_ssi;
	}
	private int usr_ssi; //用户号
	private String onLineState;
	private String msName;
	/**
	 * This is a signed byte, so state values above 127 read back negative.
	 */
	private byte state;
	private int grp_ssi;// 组号
}
