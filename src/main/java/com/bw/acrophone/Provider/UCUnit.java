/*
 * Holds one unit's fields and writes them as one row of the local "ucunit" table. cleanLocalUcUnit
 * empties that table, and cleanUnit resets the fields so the same object can be reused for the
 * next unit.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bw.acrophone.Engine;

public class UCUnit {
	public String id;
	public String parentid;	
	public String name;	
	public String levelnum;	
	public String ordernum;	
	public String info;	
	public String addr;	
	public String url;
	public String phone;
	public String fax;	
	protected String tag = "branchitem";
	
	/**
	 * Appends nothing, so it always returns an empty string.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}
	
	/**
	 * A plain insert with no existence check, so repeated calls for the same id add more rows
	 * unless the table's schema prevents it.
	 */
	public void insertGroupToUcUnit(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCusergroup = "ucunit";
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("parentid", parentid);
		cv.put("name", name);
		cv.put("levelnum", levelnum);
		cv.put("ordernum", ordernum);
		cv.put("info", info);
		cv.put("addr", addr);
		cv.put("url", url);
		cv.put("phone", phone);
		cv.put("fax", fax);
		Database.insert(TableNameUCusergroup, null, cv);
	}
	public void cleanLocalUcUnit(){
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		final String TableNameUCusergroup = "ucunit";
		Database.delete(TableNameUCusergroup, null , null);
	}
	
	public void cleanUnit() {
		id = null;
		parentid = null;
		name = null;
		levelnum = null;
		ordernum = null;
		info = null;
		addr = null;
		url = null;
		phone = null;
		fax = null;
	}
	
}
