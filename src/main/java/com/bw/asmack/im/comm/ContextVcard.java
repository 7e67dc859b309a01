/*
 * Models a contact card carried as a custom IQ child element named contactsVcard in the uc.vcard
 * namespace, with one public string field per contact attribute. The nested Provider builds an
 * instance from incoming XML by copying the text of each recognised child element into the
 * matching field. getChildElementXML turns the fields back into XML for outgoing packets. What it
 * writes depends on msgType, which has to be set through setMsgType before serialization, because
 * only the value SET adds the item element carrying the fields.
 */
package com.bw.asmack.im.comm;

import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Provider.XmlBuilder;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 通讯录
 *
 */
public class ContextVcard extends IQ {


	/**
	 * Name of the wrapper element that holds the contact fields inside contactsVcard when
	 * serializing; the parser never checks for it and accepts field elements at any depth.
	 */
	public static final String TAG = "item";
	public static final String ELEMENT_NAME = "contactsVcard";
	public static final String NAMESPACE = "uc.vcard";
	/**
	 * All fields start as null and stay null for any element the parser never meets; flag fields
	 * such as ucoutflag have no accessors and are read directly.
	 */
	public String id;
	public String name;
	public String ucnum;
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
	public String jid;
	public String imageS;
	public String imageL;
	public String imageM;
	public String pinyinshort;
	/**
	 * This pair reads and writes officetel despite the spelling of the method names.
	 */
	public String getOffictTel() {
		return officetel;
	}

	public void setOffictTel(String offictTel) {
		this.officetel = offictTel;
	}
	

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}
	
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
	
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public String getPinyinshort() {
		return pinyinshort;
	}

	public void setPinyinshort(String pinyinshort) {
		this.pinyinshort = pinyinshort;
	}
	
	public void setImageL(String imageL) {
		this.imageL = imageL;
	}

	public String getImageL() {
		return imageL;
	}
	
	public void setImageS(String imageS) {
		this.imageS = imageS;
	}
	
	public String getImageS() {
		return imageS;
	}
	
	public void setImageM(String imageM) {
		this.imageM = imageM;
	}
	
	public String getImageM() {
		return imageM;
	}
	
	
	
	public static class Provider implements IQProvider {


		/**
		 * Pulls events until the end tag of contactsVcard, so the parser must already be inside
		 * that element. Start tags with other names are skipped without reading their text, and
		 * when a field repeats, as with several item blocks in one reply, the last value seen
		 * wins.
		 */
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {

			ContextVcard contextVcard = new ContextVcard();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				// The name is fetched for every event but only used on start and end tags, where
				// the parser supplies one.
				String name = parser.getName();
				Log.v("contextVcard parseIQ", "eventType = " + eventType+ ",elementName=" + name );
				if (eventType == XmlPullParser.START_TAG) {
					if (name.equals("id")) {
						// nextText consumes the element's text and leaves the parser on its end
						// tag, so the following next() moves on to the sibling element.
						contextVcard.id = parser.nextText();
					} else if (name.equals("name")) {
						contextVcard.name = parser.nextText();
					} else if (name.equals("ucnum")) {
						contextVcard.ucnum = parser.nextText();
					} else if (name.equals("ucoutflag")) {
						contextVcard.ucoutflag = parser.nextText();
					} else if (name.equals("officetel")) {
						contextVcard.officetel = parser.nextText();
					} else if (name.equals("officeteloutflag")) {
						contextVcard.officeteloutflag = parser.nextText();
					} else if (name.equals("mobile1")) {
						contextVcard.mobile1 = parser.nextText();
					} else if (name.equals("mobile1outflag")) {
						contextVcard.mobile1outflag = parser.nextText();
					} else if (name.equals("mobile2")) {
						contextVcard.mobile2 = parser.nextText();
					} else if (name.equals("mobile2outflag")) {
						contextVcard.mobile2outflag = parser.nextText();
					} else if (name.equals("email")) {
						contextVcard.email = parser.nextText();
					} else if (name.equals("fax")) {
						contextVcard.fax = parser.nextText();
					} else if (name.equals("department")) {
						contextVcard.department = parser.nextText();
					} else if (name.equals("pinyin")) {
						contextVcard.pinyin = parser.nextText();
					} else if (name.equals("pinyin_short")) {
						// The incoming element is named pinyin_short, but its text is stored in
						// pinyinshort.
						contextVcard.pinyinshort = parser.nextText();
					} else if (name.equals("imageM")) {
						contextVcard.imageM = parser.nextText();
					} else if (name.equals("imageL")) {
						contextVcard.imageL = parser.nextText();
					} else if (name.equals("imageS")) {
						contextVcard.imageS = parser.nextText();
					} else if (name.equals("jid")) {
						contextVcard.jid = parser.nextText();
					} 
					
				} else if (eventType == XmlPullParser.END_TAG) {
					// Only the closing contactsVcard tag stops the loop; closing tags of item and
					// of the field elements pass through.
					if (name.equals(ELEMENT_NAME)) {
						done = true;
					}
				}
			}

			return contextVcard;
		}

	}
	
	/**
	 * Always emits the contactsVcard start and end, passing xmlns and the namespace. With msgType
	 * unset or GET only that wrapper is produced, while SET inserts one item holding nineteen
	 * field tags in a fixed order.
	 */
	@Override
	public String getChildElementXML() {
		Log.e("----getchild", "seve");
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTagStart(buf, ELEMENT_NAME, "xmlns", NAMESPACE); 
		
		if (!TextUtils.isEmpty(msgType)) {
			// The comparison is case-sensitive, so set or Set adds no item.
			if (msgType.equals("SET")) {
				Log.e("----toxml", "seve");
				XmlBuilder.appendTagStart(buf, TAG);

				XmlBuilder.appendTag(buf, "id", id);

				XmlBuilder.appendTag(buf, "name", name);

				XmlBuilder.appendTag(buf, "ucnum", ucnum);

				XmlBuilder.appendTag(buf, "ucoutflag", ucoutflag);

				XmlBuilder.appendTag(buf, "officetel", officetel);

				XmlBuilder.appendTag(buf, "officeteloutflag", officeteloutflag);

				XmlBuilder.appendTag(buf, "mobile1", mobile1);

				XmlBuilder.appendTag(buf, "mobile1outflag", mobile1outflag);

				XmlBuilder.appendTag(buf, "mobile2", mobile2);

				XmlBuilder.appendTag(buf, "mobile2outflag", mobile2outflag);

				XmlBuilder.appendTag(buf, "email", email);

				XmlBuilder.appendTag(buf, "fax", fax);

				XmlBuilder.appendTag(buf, "department", department);

				XmlBuilder.appendTag(buf, "pinyin", pinyin);

				XmlBuilder.appendTag(buf, "pinyinshort", pinyinshort);
				XmlBuilder.appendTag(buf, "imageM", imageM);
				XmlBuilder.appendTag(buf, "imageL", imageL);
				XmlBuilder.appendTag(buf, "imageS", imageS);

				XmlBuilder.appendTag(buf, "jid", jid);
				XmlBuilder.appendTagEnd(buf, TAG);
			}}
		
		XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}

	/**
	 * Null until setMsgType is called; it only steers serialization, and the parser never assigns
	 * it.
	 */
	private String msgType;

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getTagMsgType() {
		return msgType;
	}


}
