/*
 * Holds one group membership record as seven string fields. The record can be written as XML child
 * tags, filled from child tags or from the attributes of the current element, and inserted into
 * the ucusergroup table. XML names are snake_case while table columns use the field names; for
 * example, ring_path maps to the ringPath column.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;

import org.xmlpull.v1.XmlPullParser;

public class UCGroupMember {
	
	public String groupID;
	public String groupName;
	public String username;
	public String	auth;
	public String ringPath;
	public String createTime;
	public String editTime;
	protected String tag = "group";
	
	/**
	 * Emits the seven tags in field order with no wrapping element, so the caller must supply the
	 * enclosing tag.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilder.appendTag(buf, "group_id", groupID);
		XmlBuilder.appendTag(buf, "group_name", groupName);
		XmlBuilder.appendTag(buf, "username", username);
		XmlBuilder.appendTag(buf, "auth", auth);
		XmlBuilder.appendTag(buf, "ring_path", ringPath);
		XmlBuilder.appendTag(buf, "create_time", createTime);
		XmlBuilder.appendTag(buf, "edit_time", editTime);
		return buf.toString();
	}
	
	public void parseXML(XmlPullParser parser) throws Exception {
		// Uses the default end tag "group"; a subclass can change the end tag through the
		// protected tag field.
		parseXML(parser,tag);
	}
	
	public void parseXML(XmlPullParser parser,String endName) throws Exception {
		boolean done = false;
		int eventType;
		String elementName;

		// Reads until the closing endName tag or the end of the document. Each recognised child
		// overwrites its field, and fields whose tags are absent keep their earlier values.
		while (!done) {

			eventType = parser.next();
			elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {

				if (elementName.equals("group_id")) {
					groupID = parser.nextText();
				} else if (elementName.equals("group_name")) {
					groupName = parser.nextText();
				} else if (elementName.equals("username")) {
					username = parser.nextText();
				} else if (elementName.equals("auth")) {
					auth = parser.nextText();
				} else if (elementName.equals("ring_path")) {
					ringPath = parser.nextText();
				} else if (elementName.equals("create_time")) {
					createTime = parser.nextText();
				} else if (elementName.equals("edit_time")) {
					editTime = parser.nextText();
				} 
			} else if (eventType == XmlPullParser.END_TAG) {
				if (elementName.equals(endName)) {
					done = true;
				}
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}

		}
	}
	

	
	
	public void parseXMLAttributeValue(XmlPullParser parser) throws Exception {
		// Must be called while the parser sits on the start tag that carries these attributes;
		// each absent attribute sets its field to null.
		groupID = parser.getAttributeValue("", "group_id");
		groupName = parser.getAttributeValue("", "group_name");
		username = parser.getAttributeValue("", "username");
		auth = parser.getAttributeValue("", "auth");
		ringPath = parser.getAttributeValue("", "ring_path");	
		createTime = parser.getAttributeValue("", "create_time");
		editTime = parser.getAttributeValue("", "edit_time");
	}
	public void insertGroupToUcusergroup(){
		// Inserts without first looking for an existing row, unlike the user_status upserts, so
		// any uniqueness depends on the table definition.
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();// 连接数据库
		String TableNameUCusergroup="ucusergroup";
		ContentValues content=new ContentValues();
		content.put("groupID",groupID);
		content.put("groupName",groupName);
		content.put("username",username);
		content.put("auth",auth);
		content.put("ringPath",ringPath);
		content.put("createTime",createTime);
		content.put("editTime",editTime);
		// 添加数据库
		Database.insert(TableNameUCusergroup, null, content);
	}
}
