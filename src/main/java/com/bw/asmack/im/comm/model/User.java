/*
 * Carries one contact's profile: JID, presence, group, subscription state, several phone numbers
 * with matching out-of-network flags, department, and pinyin forms of the name. It is Parcelable
 * so it can be passed between Android components. writeToParcel and CREATOR.createFromParcel list
 * the fields in exactly the same order, because a parcel stores values by position rather than by
 * name, and clone copies the same set through the setters. Every field except ifSelected goes
 * through both the parcel and clone, so such a copy always starts unselected.
 */
package com.bw.asmack.im.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

	private String name;
	private String JID;
	private int imgId;
	private int size;
	private String status;// online offline
	private String show;// dnd away chat Extended_Away
	private String from;
	/**
	 * Independent of status and show; nothing here keeps these values consistent with each other.
	 */
	private boolean available;
	private String groupName;
	/**
	 * id, memberid and JID are three separate identifiers, and no link between them is enforced.
	 */
	private String id;
	private String memberid;
	private String memberName;
	private String groupID;
	private String isSubscribWaiting;
	private String subscribReason;
	private String resource;// 资源号
	private String uri;
	private String officeTel;
	private String homeTel;
	private String mobile1;
	private String mobile2;
	private String ucGroup;
	private String ucRole;
	private String ucId;
	private String fax;
	private String followOwner;
	private String sortLetters;// 显示数据拼音的首字母
	/**
	 * Starts as an empty string rather than null, but createFromParcel and clone overwrite it with
	 * whatever the source held, null included.
	 */
	private String displayName = "";
	private String displayNum;//处理部门同事展示号码
	private String ucOutFlag;//uc电话外网标志
	private String officeOutFlag;//office电话外网标志
	private String homeOutFlag;//home电话外网标志
	private String mobile1OutFlag;//mobile手机1电话外网标志
	private String mobile2OutFlag;//mobile手机2电话外网标志
	private String department;//部门信息
	private String pinyin;//name 的完整拼音
	private String pinyinNoTone;//name 的完整拼音（没有声调）
	private String pinyinShort;  // 每个字取拼音首字母
	/**
	 * Not written to the parcel and not copied by clone, so both produce a User with false here.
	 */
	private boolean ifSelected;
	
	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getId() {
		return id;
	}

	/**
	 * Some accessor names differ from their fields: getMemberID/setMemberID use memberid,
	 * getSubscribWaiting/setIsSubscribWaiting use isSubscribWaiting, and getUrl/setUrl use uri.
	 */
	public String getMemberID() {
		return memberid;
	}

	public String getSubscribWaiting() {
		return isSubscribWaiting;
	}

	public String getSubscribReason() {
		return subscribReason;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getResource() {
		return resource;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemberID(String mid) {
		this.memberid = mid;
	}

	public void setIsSubscribWaiting(String isWaiting) {
		this.isSubscribWaiting = isWaiting;
	}

	public void setSubscribReason(String reason) {
		this.subscribReason = reason;
	}

	public void setMemberName(String name) {
		this.memberName = name;
	}

	public void setGroupID(String groupid) {
		this.groupID = groupid;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public String getOfficeTel() {
		return officeTel;
	}

	public String getDepartment() {
		return department;
	}
	
	public void setDepartment(String department) {
		this.department = department;
	}
	
	public void setOfficeTel(String num) {
		this.officeTel = num;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String num) {
		this.homeTel = num;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String num) {
		this.mobile1 = num;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String num) {
		this.mobile2 = num;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUcId() {
		return ucId;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}

	public String getUcGroup() {
		return ucGroup;
	}

	public void setUcGroup(String ucGroup) {
		this.ucGroup = ucGroup;
	}

	public String getUcRole() {
		return ucRole;
	}

	public void setUcRole(String ucRole) {
		this.ucRole = ucRole;
	}

	public String getJID() {
		return this.JID;
	}

	public void setJID(String jID) {
		this.JID = jID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Backed by the uri field; the parcel and clone both carry it under that name.
	 */
	public String getUrl() {
		return this.uri;
	}

	public void setUrl(String url) {
		this.uri = url;
	}

	public String getFollowOwner() {
		return followOwner;
	}

	public void setFollowOwner(String followOwner) {
		this.followOwner = followOwner;
	}
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getDisplayNum() {
		return displayNum;
	}

	public void setDisplayNum(String displayNum) {
		this.displayNum = displayNum;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUcOutFlag() {
		return ucOutFlag;
	}

	public void setUcOutFlag(String ucOutFlag) {
		this.ucOutFlag = ucOutFlag;
	}

	public String getHomeOutFlag() {
		return homeOutFlag;
	}

	public void setHomeOutFlag(String homtOutFlag) {
		this.homeOutFlag = homtOutFlag;
	}

	public String getOfficeOutFlag() {
		return officeOutFlag;
	}

	public void setOfficeOutFlag(String officeOutFlag) {
		this.officeOutFlag = officeOutFlag;
	}

	public String getMobile1OutFlag() {
		return mobile1OutFlag;
	}

	public void setMobile1OutFlag(String mobile1OutFlag) {
		this.mobile1OutFlag = mobile1OutFlag;
	}

	public String getMobile2OutFlag() {
		return mobile2OutFlag;
	}

	public void setMobile2OutFlag(String mobile2OutFlag) {
		this.mobile2OutFlag = mobile2OutFlag;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public boolean isIfSelected() {
		return ifSelected;
	}

	public void setIfSelected(boolean ifSelected) {
		this.ifSelected = ifSelected;
	}

	public String getPinyinNoTone() {
		return pinyinNoTone;
	}

	public void setPinyinNoTone(String pinyinNoTone) {
		this.pinyinNoTone = pinyinNoTone;
	}

	public String getPinyinShort() {
		return pinyinShort;
	}

	public void setPinyinShort(String pinyinShort) {
		this.pinyinShort = pinyinShort;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence defines the parcel layout: 38 values, each an int or a String, read back
		// one for one by createFromParcel. Inserting a field on only one side shifts every later
		// value into the wrong setter; for example, a new String written after JID would be read
		// back as name.
		dest.writeString(JID);
		dest.writeString(name);
		dest.writeInt(imgId);
		dest.writeInt(size);
		dest.writeString(groupName);
		dest.writeString(from);
		dest.writeString(status);
		dest.writeString(show);
		dest.writeString(id);
		dest.writeString(memberid);
		// The boolean available is stored as int 1 for true and 0 for false.
		dest.writeInt(available == true ? 1 : 0);
		dest.writeString(memberName);
		dest.writeString(groupID);
		dest.writeString(isSubscribWaiting);
		dest.writeString(subscribReason);
		dest.writeString(uri);
		dest.writeString(ucGroup);
		dest.writeString(ucRole);
		dest.writeString(ucId);
		dest.writeString(followOwner);
		dest.writeString(officeTel);
		dest.writeString(homeTel);
		dest.writeString(mobile1);
		dest.writeString(mobile2);
		dest.writeString(resource);
		dest.writeString(sortLetters);
		dest.writeString(displayName);
		dest.writeString(displayNum);
		dest.writeString(ucOutFlag);
		dest.writeString(officeOutFlag);
		dest.writeString(homeOutFlag);
		dest.writeString(mobile1OutFlag);
		dest.writeString(mobile2OutFlag);
		dest.writeString(department);
		dest.writeString(fax);
		dest.writeString(pinyin);
		dest.writeString(pinyinNoTone);
		dest.writeString(pinyinShort);
	}

	public static final String userKey = "lovesong_user";
	/**
	 * Android looks up this static field by the name CREATOR to rebuild User objects from a
	 * parcel.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			// Reads each value in the order written above, with reads of int and String in the
			// same positions as their writes.
			User u = new User();
			u.setJID(source.readString());
			u.setName(source.readString());
			u.setImgId(source.readInt());
			u.setSize(source.readInt());
			u.setGroupName(source.readString());
			u.setFrom(source.readString());
			u.setStatus(source.readString());
			u.setShow(source.readString());
			u.setId(source.readString());
			u.setMemberID(source.readString());
			// Only 1 maps back to true, so the 0 written for false restores false, and any other
			// int would also become false.
			u.setAvailable(source.readInt() == 1 ? true : false);
			u.setMemberName(source.readString());
			u.setGroupID(source.readString());
			u.setIsSubscribWaiting(source.readString());
			u.setSubscribReason(source.readString());
			u.setUrl(source.readString());
			u.setUcGroup(source.readString());
			u.setUcRole(source.readString());
			u.setUcId(source.readString());
			u.setFollowOwner(source.readString());
			u.setOfficeTel(source.readString());
			u.setHomeTel(source.readString());
			u.setMobile1(source.readString());
			u.setMobile2(source.readString());
			u.setResource(source.readString());
			u.setSortLetters(source.readString());
			u.setDisplayName(source.readString());
			u.setDisplayNum(source.readString());
			u.setUcOutFlag(source.readString());
			u.setOfficeOutFlag(source.readString());
			u.setHomeOutFlag(source.readString());
			u.setMobile1OutFlag(source.readString());
			u.setMobile2OutFlag(source.readString());
			u.setDepartment(source.readString());
			u.setFax(source.readString());
			u.setPinyin(source.readString());
			u.setPinyinNoTone(source.readString());
			u.setPinyinShort(source.readString());
			return u;
		}

		@Override
		public User[] newArray(int size) {
			// Array elements start null.
			return new User[size];
		}
	};
	/**
	 * Builds a new User through the constructor and setters instead of calling super.clone, so
	 * User need not implement Cloneable and no CloneNotSupportedException can arise. Values are
	 * copied by reference, but every copied field is a String, an int or a boolean, so setting a
	 * field on one object afterwards never changes the other.
	 */
	@Override
	public User clone() {
		User user = new User();
		user.setAvailable(available);
		user.setFrom(from);
		user.setGroupName(groupName);
		user.setImgId(imgId);
		user.setJID(JID);
		user.setName(name);
		user.setSize(size);
		user.setStatus(status);
		user.setShow(show);
		user.setId(id);
		user.setMemberID(memberid);
		user.setMemberName(memberName);
		user.setGroupID(groupID);
		user.setIsSubscribWaiting(isSubscribWaiting);
		user.setSubscribReason(subscribReason);
		user.setUrl(uri);
		user.setUcGroup(ucGroup);
		user.setUcRole(ucRole);
		user.setUcId(ucId);
		user.setFollowOwner(followOwner);
		user.setOfficeTel(officeTel);
		user.setHomeTel(homeTel);
		user.setMobile1(mobile1);
		user.setMobile2(mobile2);
		user.setResource(resource);
		user.setSortLetters(sortLetters);
		user.setDisplayName(displayName);
		user.setDisplayNum(displayNum);
		user.setUcOutFlag(ucOutFlag);
		user.setOfficeOutFlag(officeOutFlag);
		user.setHomeOutFlag(homeOutFlag);
		user.setMobile1OutFlag(mobile1OutFlag);
		user.setMobile2OutFlag(mobile2OutFlag);
		user.setDepartment(department);
		user.setFax(fax);
		user.setPinyin(pinyin);
		user.setPinyinNoTone(pinyinNoTone);
		user.setPinyinShort(pinyinShort);
		return user;
	}
}
