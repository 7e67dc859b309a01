/*
 * Mutable record for one contact in a selection list: identity fields, several phone numbers,
 * sorting and search text, plus UI flags for selection state. Every accessor reads or writes its
 * field directly, with no validation or derived values.
 */
package com.fenvero.acrophone.xmpp.model;

import java.util.List;

public class SelectContact {
	/**
	 * 联系人的筛选类型，为好友，公共号码，全部 三种情况
	 */
	public static enum SelectContactType {
		/**
		 * Declaration order fixes ordinal() and compareTo: friend 0, enterprise 1, both 2.
		 */
		friend, enterprise, both
	};
	/**
	 * 当选择电话号码时，联系人拥有的可供选择的所有电话号码类型
	 */
	public static enum PhoneType {
		/**
		 * Each constant matches one number field here (mUc, mOfficeTel, mHomeTel, mMobile1,
		 * mMobile2), but nothing in this class maps a constant to its field; mPhoneType only
		 * stores the choice.
		 */
		uc,office, home, mobile1, mobile2
	};
	
	private String mJid;
	private String mName;
	private String mMemberId;
	private String mPhoneNum;
	private String mSortLetter;
	private String mPhoneStr;
	private String mUc;
	private String mDomain;
	/**
	 * Both enum fields stay null until set, so callers must handle a contact with no type or phone
	 * type.
	 */
	private SelectContactType mType;
	private String mDisplayName;
	private PhoneType mPhoneType;
	private String searchContent;
	private List<String> mWordList;
	private String mOfficeTel;
	private String mHomeTel;
	private String mMobile1;
	private String mMobile2;
	private String avatar;
	private String pinyin;
	
	/**
	 * New instances start unselected, clickable and not out. The two selection flags are
	 * independent, so nothing here stops a non-clickable contact from being marked selected.
	 */
	private boolean ifSelected = false;
	private boolean ifClickable = true;
	private boolean mOut = false;

	public List<String> getWordList() {
		return mWordList;
	}

	/**
	 * The caller's list itself is stored, not a copy, so later changes to it show through
	 * getWordList.
	 */
	public void setWordList(List<String> wordList) {
		this.mWordList = wordList;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public String getPhoneStr() {
		return mPhoneStr;
	}

	public void setPhoneStr(String phoneStr) {
		this.mPhoneStr = phoneStr;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.mPhoneNum = phoneNum;
	}

	public String getMemberId() {
		return mMemberId;
	}

	public void setMemberId(String memberId) {
		this.mMemberId = memberId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getJid() {
		return mJid;
	}

	public void setJid(String jid) {
		this.mJid = jid;
	}

	public String getUc() {
		return mUc;
	}

	public void setUc(String uc) {
		this.mUc = uc;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		this.mDomain = domain;
	}

	public SelectContactType getType() {
		return mType;
	}

	public void setType(SelectContactType type) {
		this.mType = type;
	}

	public String getSortLetter() {
		return mSortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.mSortLetter = sortLetter;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	/**
	 * Unlike DisplayName.getName, there is no fallback: this returns null until a display name is
	 * set.
	 */
	public String getDisplayName() {
		return mDisplayName;
	}

	public PhoneType getPhoneType() {
		return mPhoneType;
	}

	public void setPhoneType(PhoneType phoneType) {
		this.mPhoneType = phoneType;
	}

	public boolean isOut() {
		return mOut;
	}

	public void setOut(boolean isOut) {
		this.mOut = isOut;
	}

	public String getOfficeTel() {
		return mOfficeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.mOfficeTel = officeTel;
	}

	public String getHomeTel() {
		return mHomeTel;
	}

	public void setHomeTel(String homeTel) {
		this.mHomeTel = homeTel;
	}

	public String getMobile1() {
		return mMobile1;
	}

	public void setMobile1(String mobile1) {
		this.mMobile1 = mobile1;
	}

	public String getMobile2() {
		return mMobile2;
	}

	public void setMobile2(String mobile2) {
		this.mMobile2 = mobile2;
	}

	public boolean isIfSelected() {
		return ifSelected;
	}

	public void setIfSelected(boolean ifSelected) {
		this.ifSelected = ifSelected;
	}

	public boolean isIfClickable() {
		return ifClickable;
	}

	public void setIfClickable(boolean ifClickable) {
		this.ifClickable = ifClickable;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	
}
