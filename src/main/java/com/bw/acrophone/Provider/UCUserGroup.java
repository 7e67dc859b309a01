/*
 * Represents one user group and its membership links, read from XML and kept in the ucusergroup
 * and ucgroupmember tables. parseXML copies known child elements into the public fields until the
 * closing group tag, then calls checkType. checkType compares the contact's msgType with the tag
 * codes for group_add, group_del and group_update, and inserts, deletes or updates the ucusergroup
 * row to match. The member methods act on ucgroupmember straight from their arguments. The toXML
 * variants write the fields back out as child elements. Every database method fetches the
 * SQLiteDatabase from Engine's database service on each call.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Utils.Constants;
import com.bw.asmack.im.comm.ConnectionUtils;

import org.xmlpull.v1.XmlPullParser;

public class UCUserGroup {
	public String groupID;
	public String groupName;
	public String username;
	public String auth;
	public String ringPath;
	public String createTime;
	public String editTime;
	/**
	 * Read from and written to a groupId element, separate from groupID's group_id; none of the
	 * table writes in this class store it.
	 */
	public String newGroupId;
	public String groupID_temp;

	
	protected String tag = "group";
	/**
	 * Set at the start of each parseXML and read by checkType, so a parse must supply it before
	 * checkType runs.
	 */
	private Contact mcontact;
	
	/**
	 * Writes the fields as child elements in a fixed order and includes both group_id and groupId.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTag(buf, "group_id", this.groupID);
		XmlBuilder.appendTag(buf, "groupId", this.newGroupId);
		XmlBuilder.appendTag(buf, "group_name", this.groupName);
		XmlBuilder.appendTag(buf, "username", this.username);
		XmlBuilder.appendTag(buf, "auth", this.auth);
		XmlBuilder.appendTag(buf, "ring_path", this.ringPath);
		XmlBuilder.appendTag(buf, "create_time", this.createTime);
		XmlBuilder.appendTag(buf, "edit_time", this.editTime);
		
		return buf.toString();
	}
	/**
	 * Carries only group_id, which is the key the table methods use to find a group row.
	 */
	public String todelXML() {
		StringBuilder buf = new StringBuilder();
		
		XmlBuilder.appendTag(buf, "group_id", this.groupID);
		
		
		return buf.toString();
	}
	public void parseXML(XmlPullParser parser,Contact contact) throws Exception {
		parseXML(parser,contact,tag);
	}
	
	/**
	 * Fields are not cleared before parsing. On a reused instance, values missing from the new
	 * fragment remain from an earlier parse and reach the table through checkType.
	 */
	public void parseXML(XmlPullParser parser,Contact contact,String endTag) throws Exception {
		mcontact = contact;
		boolean done = false;
		while(!done) {
			int eventType = parser.next();
			String elementName = parser.getName();

			if(eventType == XmlPullParser.START_TAG) {
				if(elementName.equals("group_id")) {

					// nextText leaves the parser on this element's end tag, so the end tags of
					// known children never reach the endTag check.
					this.groupID = parser.nextText();
					

				} else if(elementName.equals("group_name")){
					this.groupName = parser.nextText();
				}else if(elementName.equals("username")){
					this.username = parser.nextText();
				}else if(elementName.equals("auth")){
					this.auth = parser.nextText();
				}else if(elementName.equals("ring_path")){
					this.ringPath = parser.nextText();
				}else if(elementName.equals("create_time")){
					this.createTime = parser.nextText();
				}else if(elementName.equals("edit_time")){
					this.editTime = parser.nextText();
				}else if(elementName.equals("groupId")) {
					
					
					this.newGroupId = parser.nextText();
					

				}

			} else if(eventType == XmlPullParser.END_TAG) {
				if(elementName.equals(endTag)) {
					done = true;
				}
			}

		}
		// Runs only after the whole fragment has been read, so the database write sees every
		// field. It reads mcontact.msgType, so the contact passed in must carry a message type.
		checkType();
	}
	/**
	 * Reads the same values from attributes of the current start tag, with an empty namespace,
	 * instead of from child elements. It does not move the parser and does not call checkType. A
	 * missing attribute yields null and overwrites any earlier value.
	 */
	public void parseXMLAttributeValue(XmlPullParser parser)throws Exception{
		this.groupID = parser.getAttributeValue("","group_id");
        this.newGroupId = parser.getAttributeValue("","groupId");
		this.groupName = parser.getAttributeValue("","group_name");
		this.username = parser.getAttributeValue("","username");
		this.auth = parser.getAttributeValue("","auth");
		this.ringPath = parser.getAttributeValue("","ring_path");
		this.createTime = parser.getAttributeValue("","create_time");
		this.editTime = parser.getAttributeValue("","edit_time");
		
	}
	
	/**
	 * The username column gets ConnectionUtils.loginName, not the parsed username field;
	 * newGroupId is not stored.
	 */
	public void insertGroupToUcusergroup(){
		
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String TableNameUCusergroup = "ucusergroup";
		ContentValues content = new ContentValues();
		content.put("groupID", this.groupID);	
		content.put("username", ConnectionUtils.loginName);
		content.put("auth", this.auth);
		content.put("ringPath", this.ringPath);
		content.put("createTime",this.createTime);
		content.put("editTime",this.editTime);
		content.put("groupName", this.groupName);



		Database.insert(TableNameUCusergroup,null,content);		
		
	}
	public void updateGroupToUcusergroup(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String TableNameUCusergroup = "ucusergroup";
		ContentValues content = new ContentValues();
		content.put("groupID", this.groupID);	
		content.put("username", ConnectionUtils.loginName);
		content.put("auth", this.auth);
		content.put("ringPath", this.ringPath);
		content.put("createTime",this.createTime);
		content.put("editTime",this.editTime);
		content.put("groupName", this.groupName);

		// Rewrites the listed columns of rows whose groupID equals this.groupID. If no row
		// matches, nothing is written and no row is inserted.
		Database.update(TableNameUCusergroup,content,"groupID = ?", new String[]{this.groupID});
		
		
	}
	private void checkType(){
		
		// The first matching type wins. The four contact types have empty bodies, so they leave
		// the database alone, as does a type that matches nothing.
		if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("contact_add"))){
			
		}else if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("contact_update"))){
			
		}else if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("contact_del"))){
			
		}else if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("contacts_query"))){
			
		}else if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("group_add"))){
			
			insertGroupToUcusergroup();
			
		}else if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("group_del"))){
			
			deleteGroupToUcusergroup();
			
		}else if(this.mcontact.msgType.equals(this.mcontact.getTagMsgType("group_update"))){
			updateGroupToUcusergroup();
		}
	}

	private void deleteGroupToUcusergroup(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();	
		String TableNameUCusergroup = "ucusergroup";
		String TableNameUCgroupmember = "ucgroupmember";
		// The group row is deleted before the target is looked up. So if the deleted group itself
		// has auth 1, it cannot be chosen as the new home for its own members.
		Database.delete(TableNameUCusergroup,"groupID=?",new String[]{this.groupID});
		//删除群组时，将其中人员移入授权群组
		Cursor cr = Database.query(TableNameUCusergroup, null,"auth = ?", new String[]{"1"}, null, null, null);
		// Only the first group with auth 1 is used; if none exists, the member rows keep the
		// deleted groupID. Example: deleting group 7 while auth group 3 exists re-points every
		// ucgroupmember row with groupID 7 to 3.
		if(cr != null && cr.moveToFirst()){

			ContentValues content = new ContentValues();
			content.put("groupID", cr.getString(cr.getColumnIndex("groupID")));	
			
			Database.update(TableNameUCgroupmember,content,"groupID = ?", new String[]{this.groupID});

		}
		if(cr != null){
			cr.close();
		}
	}

	/**
	 * Acts as an upsert keyed on id. With groupmemberID "12", an existing row 12 gets id, groupID
	 * and memberID rewritten, and otherwise a new row 12 is inserted. A null groupmemberID goes
	 * straight to insert with no duplicate check.
	 */
	public void insertToGroupMember(String groupmemberID, String groupid, String memberid){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();	
		String TableNameUCusergroup = "ucgroupmember";
		Cursor cr;
		ContentValues content = new ContentValues();
		content.put("id", groupmemberID);
		content.put("groupID", groupid);
		content.put("memberID", memberid);
		
		if(groupmemberID != null){
			cr= Database.query(TableNameUCusergroup, null,"id = ?", new String[]{groupmemberID}, null, null, null);
			
			if(cr != null && cr.moveToFirst()){

				Database.update(TableNameUCusergroup,content,"id=?", new String[]{groupmemberID});

			}else{
				
				Database.insert(TableNameUCusergroup, null, content);
			}
			if(cr != null){
				cr.close();
			}
		}else{
			Database.insert(TableNameUCusergroup, null, content);
		}

		

	}
	/**
	 * Always inserts, with no id value, so the id column takes whatever the table supplies. The
	 * same groupid and memberid pair can be inserted more than once.
	 */
	public void insertToGroupMember(String groupid, String memberid){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();	
		String TableNameUCusergroup = "ucgroupmember";
		
		ContentValues content = new ContentValues();
		content.put("groupID", groupid);
		content.put("memberID", memberid);
		
		Database.insert(TableNameUCusergroup, null, content);

		

	}
	/**
	 * Moves a member out of Constants.OriginGroupID by setting the groupID of that member's origin
	 * row to groupid. Only the first matching row is changed, and if the member is not in the
	 * origin group nothing happens.
	 */
	public void updateToGroupMember(String groupid, String memberid){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();	
		String TableNameUCusergroup = "ucgroupmember";
		Cursor cr;
		
		cr= Database.query(TableNameUCusergroup, null,"groupID = ? and memberID = ?", 
				new String[]{Constants.OriginGroupID,memberid}, null, null, null);
		
		
		if(cr != null && cr.moveToFirst()){
			String groupmemberID  = cr.getString(cr.getColumnIndex("id"));
			if(groupmemberID != null){
				ContentValues content = new ContentValues();
				content.put("groupID", groupid);
				content.put("memberID", memberid);
				
				// The id is read from the cursor again; it is the same value held in
				// groupmemberID.
				Database.update(TableNameUCusergroup,content,"id=?", new String[]{cr.getString(cr.getColumnIndex("id"))});
			}
		}
		if(cr != null){
			cr.close();
		}
		

	}
	public void cleanLocalGroupMember() {
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();	
		String TableNameUCusergroup = "ucgroupmember";
		
		// A null where clause deletes every row; the number removed is only logged.
		int deleterows =  Database.delete(TableNameUCusergroup,null,null);
		Log.v("ucgroup", "deleterows = "+deleterows);
		
	}
	
	public void cleanLocalUcusergroup() {
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();	
		String TableNameUCusergroup = "ucusergroup";
		
		int deleterows =  Database.delete(TableNameUCusergroup,null,null);
		Log.v("ucgroup", "deleterows = "+deleterows);
		
	}
	
	public void DelFromGroupMember(String gID,String mID){	
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String TableNameUCusergroup = "ucgroupmember";
		// The arguments are given as mID then gID to match the order of the memberID and groupID
		// placeholders. Only the link rows for that pair are removed.
		int deleterows = Database.delete(TableNameUCusergroup, "memberID = ?"
                + " and " + "groupID = ?", new String[]{mID,gID} );
		Log.v("acrophone", "deleterows = "+deleterows);
		
	}
	/**
	 * Same elements as toXML except groupId; the String is returned under the type Object.
	 */
	public Object toUpdateXML() {
		StringBuilder buf = new StringBuilder();
	
			XmlBuilder.appendTag(buf, "group_id", this.groupID);
			XmlBuilder.appendTag(buf, "group_name", this.groupName);
			XmlBuilder.appendTag(buf, "username", this.username);
			XmlBuilder.appendTag(buf, "auth", this.auth);
			XmlBuilder.appendTag(buf, "ring_path", this.ringPath);
			XmlBuilder.appendTag(buf, "create_time", this.createTime);
			XmlBuilder.appendTag(buf, "edit_time", this.editTime);
			
			return buf.toString();
	}
}
