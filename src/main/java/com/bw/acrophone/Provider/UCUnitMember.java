/*
 * Holds one unit member's directory entry, filled from an XML fragment and stored as a row of the
 * ucmember table. parseXML first sets every field to null. It then walks the parser's events,
 * copying the text of each known child element into its field and passing an image element to
 * parseXMLImage, until it reaches the closing tag named by endTag (leafitem by default).
 * insertItemToUcUnitMemeber copies the fields into ucmember with isunit set to 1, so a parse must
 * come before the insert for the row to hold new values. cleanLocalUcUnitMemeber deletes the rows
 * that carry that mark.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;

import org.xmlpull.v1.XmlPullParser;

public class UCUnitMember {
	
	public String id;
	public String parentid;
	public String levelnum;
	public String ordernum;
	public String name;
	public String ucnum;
	public String jid;
	public String officetel;
	public String hometel;
	public String mobile1;
	public String mobile2;
	public String officeAddr;
	public String homeAddr;
	public String email;
	public String fax;
	public String department;
	public String unit;
	public String duty;
	public String gender;
	public String birth;
	public String pinyin;
	public String pinyinShort;
	public String ringPath;
	public String note;
	public String ucOutFlag;
	public String officeTelOutFlag;
	public String homeTelOutFlag;
	public String mobile1OutFlag;
	public String mobile2OutFlag;
	/**
	 * The "0" default lasts only until the first parseXML, because cleanLeafitem sets imageFlag to
	 * null. After a parse it is null unless an image_mod_flag element was read.
	 */
	public String imageFlag = "0";
	public String imageL = null;
	public String imageM = null;
	public String imageS = null;
	
	/**
	 * Name of the closing element that the two-argument parseXML stops at. It is protected, so
	 * subclasses and classes in the same package can replace it.
	 */
	protected String tag = "leafitem";
	/**
	 * Set at the start of each parseXML call; nothing in this class reads it.
	 */
	public Contact mcontact;
	
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}
	
	public void parseXML(XmlPullParser parser,Contact contact) throws Exception {
		parseXML(parser,contact,tag);
	}
	
	public void parseXML(XmlPullParser parser,Contact contact,String endTag) throws Exception {
		mcontact = contact;
		// Clearing first stops values from an earlier parse surviving when the new fragment lacks
		// an element. For example, a member sent without fax gets null rather than the previous
		// member's fax.
		cleanLeafitem();
		boolean done = false;
		while(!done) {
			int eventType = parser.next();
			// getName returns null for text events, which is why names are compared only inside
			// the two tag branches.
			String elementName = parser.getName();

			if(eventType == XmlPullParser.START_TAG) {
				if(elementName.equals("id")) {
					// nextText returns the element's text and leaves the parser on that element's
					// end tag. The next call to next() then moves past it, so a field's own end
					// tag never reaches the endTag check.
					this.id = parser.nextText();
				} else if(elementName.equals("parentid")) {
					this.parentid = parser.nextText();
				} else if(elementName.equals("ordernum")) {
					this.ordernum = parser.nextText();
				} else if(elementName.equals("levelnum")) {
					this.levelnum = parser.nextText();
				} else if(elementName.equals("name")) {
					this.name = parser.nextText();
				} else if(elementName.equals("ucnum")) {
					this.ucnum = parser.nextText();
				} else if(elementName.equals("jid")) {
					this.jid = parser.nextText();
				} else if(elementName.equals("officetel")) {
					this.officetel = parser.nextText();
				} else if(elementName.equals("hometel")) {
					this.hometel = parser.nextText();
				} else if(elementName.equals("mobile1")) {
					this.mobile1 = parser.nextText();
				} else if(elementName.equals("mobile2")) {
					this.mobile2 = parser.nextText();
				} else if(elementName.equals("officeaddr")) {
					this.officeAddr = parser.nextText();
				} else if(elementName.equals("homeaddr")) {
					this.homeAddr = parser.nextText();
				} else if(elementName.equals("email")) {
					this.email = parser.nextText();
				} else if(elementName.equals("fax")) {
					this.fax = parser.nextText();
				} else if(elementName.equals("unit")) {
					this.unit = parser.nextText();
				} else if(elementName.equals("duty")) {
					this.duty = parser.nextText();
				} else if(elementName.equals("department")) {
					this.department = parser.nextText();
				} else if(elementName.equals("gender")) {
					this.gender = parser.nextText();
				} else if(elementName.equals("birth")) {
					this.birth = parser.nextText();
				} else if(elementName.equals("pinyin")) {
					this.pinyin = parser.nextText();
				} else if(elementName.equals("pinyinshort")) {
					this.pinyinShort = parser.nextText();
				} else if(elementName.equals("ringpath")) {
					this.ringPath = parser.nextText();
				} else if(elementName.equals("note")) {
					this.note = parser.nextText();
				} else if(elementName.equals("ucoutflag")) {
					this.ucOutFlag = parser.nextText();
				} else if(elementName.equals("officeteloutflag")) {
					this.officeTelOutFlag = parser.nextText();
				}else if(elementName.equals("hometeloutflag")) {
					this.homeTelOutFlag = parser.nextText();
				}else if(elementName.equals("mobile1outflag")) {
					this.mobile1OutFlag = parser.nextText();
				}else if(elementName.equals("mobile2outflag")) {
					this.mobile2OutFlag = parser.nextText();
				}else if(elementName.equals("image")) {
					// parseXMLImage reads everything up to and including the image end tag. So
					// image_l and the other image children are never matched by this loop, and the
					// image end tag does not stop it.
					parseXMLImage(parser,"image");
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				// Any end tag with endTag's name ends the loop, even one nested deeper; other end
				// tags, such as those of unknown children, are passed over.
				if(elementName.equals(endTag)) {
					done = true;
				}
			}
		}
	}
	/**
	 * Copies the four image values from the children of an image element, ignores any other child,
	 * and returns once the end tag named endTag is reached.
	 */
	private void parseXMLImage (XmlPullParser parser,String endTag)throws Exception{
		boolean done = false;
		while(!done) {
			int eventType = parser.next();
			String elementName = parser.getName();

			if(eventType == XmlPullParser.START_TAG) {
	
				if(elementName.equals("image_mod_flag")) {
					this.imageFlag = parser.nextText();
				} else if (elementName.equals("image_l")) {
					this.imageL = parser.nextText();
				} else if(elementName.equals("image_m")) {
					this.imageM = parser.nextText();
				} else if(elementName.equals("image_s")) {
					this.imageS = parser.nextText();
				} 
			} else if(eventType == XmlPullParser.END_TAG) {
				if(elementName.equals(endTag)) {
					done = true;
				}
			}
		} 
	}
	/**
	 * Sets every parsed field to null, the four image fields included; tag and mcontact are left
	 * as they are.
	 */
	private void cleanLeafitem(){
		id = null;			
		parentid= null;
		levelnum= null;
		ordernum= null;
		name= null;
		ucnum= null;
		jid= null;
		officetel= null;
		hometel= null;
		mobile1= null;
		mobile2= null;
		officeAddr= null;
		homeAddr= null;
		email= null;
		fax= null;
		department= null;
		unit= null;
		duty= null;
		gender= null;
		birth= null;
		pinyin= null;
		pinyinShort= null;
		ringPath= null;
		note= null;
		ucOutFlag= null;
		officeTelOutFlag= null;
		homeTelOutFlag= null;
		mobile1OutFlag= null;
		mobile2OutFlag= null;
		imageFlag = null;
		imageL = null;
		imageM = null;
		imageS = null;
	}
	
	public void insertItemToUcUnitMemeber(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String TableNameUCmember = "ucmember";
		ContentValues content = new ContentValues();
		
		// ContentValues stores a null value as SQL NULL, so a field the XML lacked becomes NULL in
		// its column. Several column names differ from the XML names, for example id to memberID,
		// parentid to unitparentid and ucnum to uc.
		content.put("memberID", this.id);	
		content.put("unitparentid", this.parentid);
		content.put("unitlevelnum", this.levelnum);
		content.put("unitordernum", this.ordernum);
		content.put("memberName", this.name);
		content.put("uc", this.ucnum);
		content.put("jid", this.jid);
		content.put("officeTel", this.officetel);
		content.put("homeTel", this.hometel);
		content.put("mobile1", this.mobile1);
		content.put("mobile2", this.mobile2);
		content.put("officeAddr", this.officeAddr);
		content.put("homeAddr", this.homeAddr);
		content.put("email", this.email);
		content.put("fax", this.fax);
		content.put("department", this.department);
		content.put("unit", this.unit);
		content.put("duty", this.duty);
		content.put("gender", this.gender);
		content.put("birth", this.birth);
		content.put("pinyin", this.pinyin);
		content.put("pinyinShort", this.pinyinShort);
		content.put("ringPath", this.ringPath);
		content.put("note", this.note);
		// The isunit value of 1 marks rows written by this class, and cleanLocalUcUnitMemeber
		// deletes by that mark.
		content.put("isunit", "1");
		content.put("ucOutFlag", this.ucOutFlag);
		content.put("officeTelOutFlag", this.officeTelOutFlag);
		content.put("homeTelOutFlag", this.homeTelOutFlag);
		content.put("mobile1OutFlag", this.mobile1OutFlag);
		content.put("mobile2OutFlag", this.mobile2OutFlag);
		content.put("imageFlag", this.imageFlag);
		content.put("imageM", this.imageM);
		content.put("imageL", this.imageL);
		content.put("imageS", this.imageS);
		
		Database.insert(TableNameUCmember,null,content);		
	}
	public void cleanLocalUcUnitMemeber(){
		final SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";

		// Only rows whose isunit equals "1" are removed; every other ucmember row stays.
		Database.delete(TableNameUCmember,"isunit = ?",new String[]{"1"});
	}
}
