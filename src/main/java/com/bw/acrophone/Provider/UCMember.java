/*
 * Holds one contact member's fields, reads them from an XML pull stream, writes them back out as
 * XML and mirrors them into the local SQLite "ucmember" table. parseXML clears the fields and
 * fills them from child elements until the closing element. It then calls checkType, which uses
 * the attached Contact's message type to insert, update or delete the row. Each database method
 * gets its connection through Engine and works on the same ucmember table. Several of the update
 * and delete queries skip rows whose isunit is "1", and the current login name from
 * ConnectionUtils is stored as username on insert and update.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;

import org.xmlpull.v1.XmlPullParser;

public class UCMember {
	public String memberID;
	public String memberName;
	public String username;
	public String uc;
	public String jid;
	public String officeTel;
	public String homeTel;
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
	public String group_member_id;
	public String ringPath;
	public String imagePath;
	public String nick;
	public String note;
	
	/**
	 * These defaults only hold on a freshly built object; parseXML first nulls them through
	 * cleanItem, so after a parse they hold only what the XML supplied.
	 */
	public String ucOutFlag = "1";
	public String officeTelOutFlag = "0";
	public String homeTelOutFlag = "0";
	public String mobile1OutFlag = "0";
	public String mobile2OutFlag = "0";
	
	public String imageFlag = "0";
	public String imageL = null;
	public String imageM = null;
	public String imageS = null;
	/**
	 * Name of the closing element that ends the loop in the two-argument parseXML.
	 */
	protected String tag = "item";
	
	/**
	 * Set by parseXML and read by checkType to choose the database action, so checkType needs it
	 * non-null.
	 */
	public Contact mcontact;
	/**
	 * Written to the subreason column by checkContactExist.
	 */
	public String reason;
	
	/**
	 * Emits flat child elements in this fixed order with no enclosing element, and nests the four
	 * image fields inside an image element; how null values come out depends on XmlBuilder.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTag(buf, "member_id", memberID);
		XmlBuilder.appendTag(buf, "member_name", memberName);
		XmlBuilder.appendTag(buf, "username", username);
		XmlBuilder.appendTag(buf, "uc", uc);
		XmlBuilder.appendTag(buf, "jid", jid);
		XmlBuilder.appendTag(buf, "office_tel", officeTel);
		XmlBuilder.appendTag(buf, "home_tel", homeTel);
		XmlBuilder.appendTag(buf, "mobile1", mobile1);
		XmlBuilder.appendTag(buf, "mobile2", mobile2);
		XmlBuilder.appendTag(buf, "office_addr", officeAddr);
		XmlBuilder.appendTag(buf, "home_addr", homeAddr);
		XmlBuilder.appendTag(buf, "email", email);
		XmlBuilder.appendTag(buf, "fax", fax);
		XmlBuilder.appendTag(buf, "department", department);
		XmlBuilder.appendTag(buf, "unit", unit);
		XmlBuilder.appendTag(buf, "duty", duty);
		XmlBuilder.appendTag(buf, "gender", gender);
		XmlBuilder.appendTag(buf, "birth", birth);
		XmlBuilder.appendTag(buf, "pinyin", pinyin);
		XmlBuilder.appendTag(buf, "pinyin_short", pinyinShort);
		XmlBuilder.appendTag(buf, "ring_path", ringPath);
		XmlBuilder.appendTag(buf, "image_path", imagePath);
		XmlBuilder.appendTag(buf, "nick", nick);
		XmlBuilder.appendTag(buf, "note", note);
		XmlBuilder.appendTag(buf, "uc_out_flag", ucOutFlag);
		XmlBuilder.appendTag(buf, "office_tel_out_flag", officeTelOutFlag);
		XmlBuilder.appendTag(buf, "home_tel_out_flag", homeTelOutFlag);
		XmlBuilder.appendTag(buf, "mobile1_out_flag", mobile1OutFlag);
		XmlBuilder.appendTag(buf, "mobile2_out_flag", mobile2OutFlag);
		XmlBuilder.appendTagStart(buf, "image");
		XmlBuilder.appendTag(buf, "image_mod_flag", imageFlag);
		XmlBuilder.appendTag(buf, "image_l", imageL);
		XmlBuilder.appendTag(buf, "image_m", imageM);
		XmlBuilder.appendTag(buf, "image_s", imageS);
		XmlBuilder.appendTagEnd(buf, "image");
		return buf.toString();
	}
	public void parseXML(XmlPullParser parser, Contact contact) throws Exception {
		parseXML(parser, contact, tag);
	}
	
	/**
	 * The parser must be inside the element named tag. Each nextText call leaves the parser on
	 * that field's end tag, so the following next moves past it. Child elements with unknown names
	 * are skipped without error. The loop stops at the first END_TAG named tag, and checkType then
	 * runs, so parsing can also change the database.
	 */
	public void parseXML(XmlPullParser parser, Contact contact, String tag) throws Exception {
		boolean done = false;
		mcontact = contact;
		cleanItem();
		while (!done) {
			int eventType = parser.next();
			// getName gives no name for text events, but name is only compared for start and end
			// tags.
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (name.equals("member_id")) {
					memberID = parser.nextText();
				} else if (name.equals("member_name")) {
					memberName = parser.nextText();
				} else if (name.equals("username")) {
					username = parser.nextText();
				} else if (name.equals("uc")) {
					uc = parser.nextText();
				} else if (name.equals("jid")) {
					jid = parser.nextText();
				} else if (name.equals("office_tel")) {
					officeTel = parser.nextText();
				} else if (name.equals("home_tel")) {
					homeTel = parser.nextText();
				} else if (name.equals("mobile1")) {
					mobile1 = parser.nextText();
				} else if (name.equals("mobile2")) {
					mobile2 = parser.nextText();
				} else if (name.equals("office_addr")) {
					officeAddr = parser.nextText();
				} else if (name.equals("home_addr")) {
					homeAddr = parser.nextText();
				} else if (name.equals("email")) {
					email = parser.nextText();
				} else if (name.equals("fax")) {
					fax = parser.nextText();
				} else if (name.equals("department")) {
					department = parser.nextText();
				} else if (name.equals("unit")) {
					unit = parser.nextText();
				} else if (name.equals("duty")) {
					duty = parser.nextText();
				} else if (name.equals("gender")) {
					gender = parser.nextText();
				} else if (name.equals("birth")) {
					birth = parser.nextText();
				} else if (name.equals("pinyin")) {
					pinyin = parser.nextText();
				} else if (name.equals("pinyin_short")) {
					pinyinShort = parser.nextText();
				} else if (name.equals("ring_path")) {
					ringPath = parser.nextText();
				} else if (name.equals("image_path")) {
					imagePath = parser.nextText();
				} else if (name.equals("nick")) {
					nick = parser.nextText();
				} else if (name.equals("note")) {
					note = parser.nextText();
				} else if (name.equals("uc_out_flag")) {
					ucOutFlag = parser.nextText();
				} else if (name.equals("office_tel_out_flag")) {
					officeTelOutFlag = parser.nextText();
				} else if (name.equals("home_tel_out_flag")) {
					homeTelOutFlag = parser.nextText();
				} else if (name.equals("mobile1_out_flag")) {
					mobile1OutFlag = parser.nextText();
				} else if (name.equals("mobile2_out_flag")) {
					mobile2OutFlag = parser.nextText();
				} else if (name.equals("group_member_id")) {
					group_member_id = parser.nextText();
				} else if (name.equals("image")) {
					parseXMLImage(parser, "image");
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equals(tag)) {
					done = true;
				}
			}
		}
		checkType();
	}

	/**
	 * Uses the same loop pattern as parseXML, limited to the four image fields, and returns on the
	 * END_TAG matching tag.
	 */
	private void parseXMLImage(XmlPullParser parser, String tag) throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (name.equals("image_mod_flag")) {
					imageFlag = parser.nextText();
				} else if (name.equals("image_l")) {
					imageL = parser.nextText();
				} else if (name.equals("image_m")) {
					imageM = parser.nextText();
				} else if (name.equals("image_s")) {
					imageS = parser.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equals(tag)) {
					done = true;
				}
			}
		}
	}

	/**
	 * Clears every parsed value, flags included, so a field missing from the XML stays null
	 * instead of keeping the previous item's value or the default. group_member_id is left as it
	 * is.
	 */
	private void cleanItem() {
		memberID = null;
		memberName = null;
		username = null;
		uc = null;
		jid = null;
		officeTel = null;
		homeTel = null;
		mobile1 = null;
		mobile2 = null;
		officeAddr = null;
		homeAddr = null;
		email = null;
		fax = null;
		department = null;
		unit = null;
		duty = null;
		gender = null;
		birth = null;
		pinyin = null;
		pinyinShort = null;
		ringPath = null;
		imagePath = null;
		nick = null;
		note = null;
		
		ucOutFlag = null;
		officeTelOutFlag = null;
		homeTelOutFlag = null;
		mobile1OutFlag = null;
		mobile2OutFlag = null;
		
		imageFlag = null;
		imageL = null;
		imageM = null;
		imageS = null;
	}
	/**
	 * Compares mcontact.msgType with the value Contact returns for each key. contacts_query also
	 * goes through the insert path, which updates an existing member row rather than adding a
	 * second one. group_add and unmatched types leave the table untouched.
	 */
	private void checkType(){
		if(mcontact.msgType.equals(mcontact.getTagMsgType("contact_add"))){
			insertItemToUcmemeber();
		}else if(mcontact.msgType.equals(mcontact.getTagMsgType("contact_update"))){
			updateItemToUcmember();
		}else if(mcontact.msgType.equals(mcontact.getTagMsgType("contact_del"))){
			deleteFromUcmemeber();
		}else if(mcontact.msgType.equals(mcontact.getTagMsgType("contacts_query"))){
			insertItemToUcmemeber();
		}else if(mcontact.msgType.equals(mcontact.getTagMsgType("group_add"))){
			
		}
	}
	/**
	 * Touches only member rows; the "is null" clause is needed because a NULL isunit fails the !=
	 * test in SQL. Image columns are written only when non-empty, so stored image values survive
	 * an update that carries none. username is the current login, not the parsed username field.
	 */
	public void updateItemToUcmember() {
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		int effectrows = 0;
		ContentValues cv = new ContentValues();
		cv.put("memberID", memberID);
		cv.put("memberName", memberName);
		cv.put("username", ConnectionUtils.loginName);
		cv.put("uc", uc);
		cv.put("jid", jid);
		cv.put("officeTel", officeTel);
		cv.put("homeTel", homeTel);
		cv.put("mobile1", mobile1);
		cv.put("mobile2", mobile2);
		cv.put("officeAddr", officeAddr);
		cv.put("homeAddr", homeAddr);
		cv.put("email", email);
		cv.put("fax", fax);
		cv.put("department", department);
		cv.put("unit", unit);
		cv.put("duty", duty);
		cv.put("gender", gender);
		cv.put("birth", birth);
		cv.put("pinyin", pinyin);
		cv.put("pinyinShort", pinyinShort);
		cv.put("ringPath", ringPath);
		cv.put("imagePath", imagePath);
		cv.put("nick", nick);
		cv.put("note", note);

		cv.put("ucOutFlag", ucOutFlag);
		cv.put("officeTelOutFlag", officeTelOutFlag);
		cv.put("homeTelOutFlag", homeTelOutFlag);
		cv.put("mobile1OutFlag", mobile1OutFlag);
		cv.put("mobile2OutFlag", mobile2OutFlag);

		cv.put("imageFlag", imageFlag);
		if(!TextUtils.isEmpty(imageM)){
			cv.put("imageM", imageM);
		}
		if(!TextUtils.isEmpty(imageL)){
			cv.put("imageL", imageL);
		}
		if(!TextUtils.isEmpty(this.imageS)){
			cv.put("imageS", imageS);
		}
		// An exception is swallowed and leaves effectrows at 0, so control falls through to the
		// insert below.
		try{
			effectrows = Database.update(TableNameUCmember, cv, "memberID=? and (isunit != ?  or isunit is null)",
					new String[] {memberID,"1"});
		}catch(Exception e){
			
		}
		
		// When no row matched, for example because the member was never stored, the update becomes
		// an insert; this is skipped when memberID is null or empty.
		if(effectrows == 0 && memberID != null && !memberID.isEmpty())
			insertItemToUcmemeber();
	}
	/**
	 * Removes every row with this memberID, unit rows included; errors are ignored.
	 */
	public void deleteFromUcmemeber() {
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		try{
			Database.delete(TableNameUCmember, "memberID=?", new String[] { memberID });
		}catch(Exception e){
			
		}
	}
	/**
	 * Works as an upsert: it looks for this memberID with isunit "0", updates that row if found
	 * and otherwise inserts. The unit columns are set to isunit "0" and empty strings. A row with
	 * the same memberID but a NULL isunit does not match the query, so a second row is inserted
	 * beside it.
	 */
	private void insertItemToUcmemeber() {
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		ContentValues cv = new ContentValues();
		cv.put("memberID", memberID);
		cv.put("memberName", memberName);
		cv.put("username", ConnectionUtils.loginName);
		cv.put("uc", uc);
		cv.put("jid", jid);
		cv.put("officeTel", officeTel);
		cv.put("homeTel", homeTel);
		cv.put("mobile1", mobile1);
		cv.put("mobile2", mobile2);
		cv.put("officeAddr", officeAddr);
		cv.put("homeAddr", homeAddr);
		cv.put("email", email);
		cv.put("fax", fax);
		cv.put("department", department);
		cv.put("unit", unit);
		cv.put("duty", duty);
		cv.put("gender", gender);
		cv.put("birth", birth);
		cv.put("pinyin", pinyin);
		cv.put("pinyinShort", pinyinShort);
		cv.put("ringPath", ringPath);
		cv.put("imagePath", imagePath);
		cv.put("nick", nick);
		cv.put("note", note);
		
		cv.put("ucOutFlag", ucOutFlag);
		cv.put("officeTelOutFlag", officeTelOutFlag);
		cv.put("homeTelOutFlag", homeTelOutFlag);
		cv.put("mobile1OutFlag", mobile1OutFlag);
		cv.put("mobile2OutFlag", mobile2OutFlag);
		
		cv.put("imageFlag", imageFlag);
		cv.put("imageM", imageM);
		cv.put("imageL", imageL);
		cv.put("imageS", imageS);
		cv.put("isunit", "0");
		cv.put("unitparentid", "");
		cv.put("unitlevelnum", "");
		cv.put("unitordernum", "");
		Cursor cr = Database.query(TableNameUCmember, null,
				"memberID = ? and isunit = ?", 
				new String[] { memberID, "0" },
				null, 
				null, 
				null);
		if (cr != null && cr.getCount() > 0){
			Database.update(TableNameUCmember, cv, "memberID = ? and isunit = ?", 
					new String[] {memberID, "0" });
		} else{
			Database.insert(TableNameUCmember, null, cv);
		}
		// The cursor is only needed for its count, so it is closed after the write.
		if(cr != null){
			cr.close();
		}
	}
	/**
	 * Empties member rows but keeps unit rows whose isunit is "1"; rows with a NULL isunit are
	 * deleted too.
	 */
	public void cleanLocalUcmemeber(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		Database.delete(TableNameUCmember, "isunit is null or isunit != ?",new String[]{"1"});
	}
	/**
	 * Writes this object's jid and nick to every row with memberID, with no isunit filter.
	 */
	public void addJidToMember(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("nick", nick);
		try{
			Database.update(TableNameUCmember, cv, "memberID=?", new String[]{memberID});
		}catch(Exception e){
		}
		
	}
	/**
	 * Ensures a row exists for this memberID under the current login, inserting one from the
	 * current fields if not. It then stores reason as subreason on every row with that memberID.
	 * The cursor is used only for its count and is closed at the end.
	 */
	public void checkContactExist(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		String sql = "Select * from ucmember where memberID=? and username=?";
		Cursor cursor = Database.rawQuery(sql, new String[]{memberID,ConnectionUtils.loginName});
		if(cursor == null || cursor.getCount() <= 0){
			insertItemToUcmemeber();
		}
		ContentValues cv = new ContentValues();
		cv.put("subreason", reason);
		try{
			Database.update(TableNameUCmember, cv, "memberID=?", new String[]{memberID});
		}catch(Exception e){
			
		}
		if(cursor != null)
			cursor.close();
	}
	/**
	 * For the given memberID, first deletes other rows sharing its uc (see clearMemberByUC). It
	 * then sets this object's jid and nick on that member's non-unit rows and resets subwaiting to
	 * "0". If the member has no stored uc, only the update runs.
	 */
	public void clearJidBy(String mmeber){
		String mmuc = getUCByMemberID(mmeber);
		if(mmuc != null){
			clearMemberByUC(mmuc,mmeber);
		}
		
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("nick", nick);
		cv.put("subwaiting", "0");

		Log.e("--------_________++++++", mmeber);
		try{
			Database.update(TableNameUCmember, cv, "memberID=? and (isunit != ?  or isunit is null)",
					new String[]{mmeber,"1"});
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Returns the uc of the first row matching memberID, or null when none match; when several
	 * rows match, the query order decides which one is used.
	 */
	public String getUCByMemberID(String memberID) {
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		String columns[] = {"uc"};
		String selection = "memberID = ?";
		String selectionArgs[] = {memberID};
		Cursor cursor = db.query(TableNameUCmember,
								columns, 
								selection, 
								selectionArgs,
								null,
								null,
								null);
		if (cursor != null && cursor.moveToNext()) {
			String uc = cursor.getString(cursor.getColumnIndex("uc"));
			if (cursor != null)
				cursor.close();
			return uc;
		} else {
			if (cursor != null)
				cursor.close();
			return null;
		}
	}
	
	/**
	 * Deletes rows that share the uc but have a different memberID, are not waiting (subwaiting 0
	 * or NULL) and are not units. Example: with uc "1001" on members A and B, calling ("1001",
	 * "A") removes B's row unless B's subwaiting is non-zero or its isunit is "1".
	 */
	public void clearMemberByUC(String uc,String memberID) {
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		try{
		Database.delete(TableNameUCmember, 
				"uc = ? and memberID != ? and (subwaiting = 0 or subwaiting is null) and (isunit != ?  or isunit is null)", 
				new String[] {uc,memberID,"1"});
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The uc is the part of jid before the first "@", so "1001@host" gives "1001"; a jid with no
	 * "@" makes substring throw. Only rows with that uc and no jid yet are searched, and the
	 * method returns the first memberID found or null.
	 */
	public String getMemberIDByJid(String jid) {
		String mUC = jid.substring(0,jid.indexOf("@"));
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCmember = "ucmember";
		String columns[] = {"memberID"};
		String selection = "uc = ? and jid is null";
		String selectionArgs[] = {mUC};
		Cursor cursor = db.query(TableNameUCmember,
				columns, 
				selection, 
				selectionArgs,
				null,
				null,
				null);
		
		if (cursor != null && cursor.moveToNext()) {
			String memberID = cursor.getString(cursor.getColumnIndex("memberID"));
			if (cursor != null)
				cursor.close();
			return memberID;
		} else {
			if (cursor != null)
				cursor.close();
			return null;
		}
	}
}
