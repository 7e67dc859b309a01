package com.fenvero.acrophone.xmpp.model;

/**
 * One member of a UC group as the Group_GetRoster reply lists it (Jid, Role Owner|Admin|Member,
 * NickName, VcardName), plus the avatar URL and the presence status the client fills in.
 */
public class UcRoomMember {

	private String jid;
	private String role;
	private String nickName;
	private String vcardName;
	private String avatar;
	private String status;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getVcardName() {
		return vcardName;
	}

	public void setVcardName(String vcardName) {
		this.vcardName = vcardName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
