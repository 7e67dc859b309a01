/*
 * Mutable holder of one contact card in which every field is public and also has a getter and
 * setter pair, so screens may change a value either way and both routes reach the same field.
 * Every value, including the four outflag markers, is held as a String rather than a boolean.
 */
package com.fenvero.acrophone.xmpp.model;

/**
 * Plain copy of a contact card (the fields of the ContextVcard IQ, contactsVcard/uc.vcard), kept by the
 * screens while the card is shown and edited. The *outflag fields mark numbers that may be shown
 * outside the enterprise; imageL/M/S are the avatar URLs in three sizes.
 */
public class Vcard {

	public String id;
	public String name;
	public String ucnum;
	/**
	 * Held as text and never checked here, so any string, including null, can be stored and is
	 * handed back unchanged.
	 */
	public String ucoutflag;
	public String officetel;
	public String officeteloutflag;
	public String mobile1;
	public String mobile1outflag;
	public String mobile2;
	public String mobile2outflag;
	public String email;
	public String fax;
	public String department;
	public String pinyin;
	public String pinyinshort;
	public String jid;
	/**
	 * The three avatar sizes are stored independently; setting one does not fill the others, so a
	 * reader wanting a fallback must check each.
	 */
	public String imageL;
	public String imageM;
	public String imageS;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUcnum() {
		return ucnum;
	}

	public void setUcnum(String ucnum) {
		this.ucnum = ucnum;
	}

	/**
	 * Accessor pair for ucoutflag, though the capitalisation differs from the field name.
	 */
	public String getUCoutflag() {
		return ucoutflag;
	}

	public void setUCoutflag(String ucoutflag) {
		this.ucoutflag = ucoutflag;
	}

	/**
	 * Accessor pair for officetel under the name OffictTel, so code that goes by accessor names
	 * sees that name.
	 */
	public String getOffictTel() {
		return officetel;
	}

	public void setOffictTel(String officetel) {
		this.officetel = officetel;
	}

	public String getOfficeteloutflag() {
		return officeteloutflag;
	}

	public void setOfficeteloutflag(String officeteloutflag) {
		this.officeteloutflag = officeteloutflag;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile1outflag() {
		return mobile1outflag;
	}

	public void setMobile1outflag(String mobile1outflag) {
		this.mobile1outflag = mobile1outflag;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getMobile2outflag() {
		return mobile2outflag;
	}

	public void setMobile2outflag(String mobile2outflag) {
		this.mobile2outflag = mobile2outflag;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyinshort() {
		return pinyinshort;
	}

	public void setPinyinshort(String pinyinshort) {
		this.pinyinshort = pinyinshort;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getImageL() {
		return imageL;
	}

	public void setImageL(String imageL) {
		this.imageL = imageL;
	}

	public String getImageM() {
		return imageM;
	}

	public void setImageM(String imageM) {
		this.imageM = imageM;
	}

	public String getImageS() {
		return imageS;
	}

	public void setImageS(String imageS) {
		this.imageS = imageS;
	}
}
