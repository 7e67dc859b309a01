/*
 * Handles the custom contacts presence IQ: getChildElementXML builds an outgoing request from the
 * values given to the setters, and the nested Provider parses the server's reply. In a reply, the
 * presence_ex element's msg_type attribute sends parsing to the add, mod, del or query handler.
 * Each handler reads tags into shared static fields and then writes them to the user_status table
 * through the Engine's database. add and mod both upsert a row keyed by presence_id, del removes
 * it, and query empties the table before storing each returned item. Two further parsers copy
 * login rights and FTP details into static fields of Constants.
 */
package com.bw.acrophone.Provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Utils.Constants;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Presence_ex extends IQ {

	
	public final static String TAG = "presence_ex";
	public final static String ELEMENT_NAME = "contacts";
	public final static String NAMESPACE = "com.contacts.presence";
	public final static String PRESENCE_ID = "presence_id";
	public final static String PRESENCE_SHOW = "presence_show";
	public final static String PRESENCE_STATUS = "presence_status";

	/**
	 * The static fields are shared by every parse method. The setters and the request builder use
	 * the per-request fields. A parse overwrites only the fields whose tags appear, so a missing
	 * tag keeps the last value seen, except in a query item, which starts with none.
	 */
	private static String mMag_type;
	private String mReqType, mReqShow, mReqStatus, mReqId;
	public void setType(String type){
		mReqType=type;
	}

	private static String mShow;
	public void setShow(String Show){
		mReqShow=Show;
	}

	private static String mStatus;
	public void setStatus(String Status){
		mReqStatus=Status;
	}

	private static String mId;
	public void setId(String Id){
		mReqId=Id;
	}
	@Override
	public String getChildElementXML(){
		StringBuilder buf = new StringBuilder();
		// These local copies shadow the static fields of the same names, so the request is built
		// only from the setter values and never from what the last parse left in the statics.
		String mMag_type = mReqType, mShow = mReqShow, mStatus = mReqStatus, mId = mReqId;
		XmlBuilder.appendTagStart(buf,ELEMENT_NAME,"xmlns",NAMESPACE);
		{
			// The presence_ex element is opened inside contacts with the request type under
			// msg_type, and both are closed in reverse order below; parseIQ looks for this same
			// TAG name in replies.
			XmlBuilder.appendTagStart(buf,Presence_ex.TAG,"msg_type",mMag_type);//状态

			// The type picks the body. For example, type "mod" with id "7", show "away" and status
			// "busy" gives presence_id, presence_show and presence_status tags in that order.
			// "del" sends only presence_id, and "query" or any other type sends an empty
			// presence_ex element.
			if ("add".equals(mMag_type)) {
				XmlBuilder.appendTag(buf, Presence_ex.PRESENCE_SHOW, mShow);
				XmlBuilder.appendTag(buf, Presence_ex.PRESENCE_STATUS, mStatus);
			} else if ("mod".equals(mMag_type)) {
				XmlBuilder.appendTag(buf, Presence_ex.PRESENCE_ID, mId);
				XmlBuilder.appendTag(buf, Presence_ex.PRESENCE_SHOW, mShow);
				XmlBuilder.appendTag(buf,Presence_ex.PRESENCE_STATUS,mStatus);
				
			} else if ("del".equals(mMag_type)) {
				XmlBuilder.appendTag(buf, Presence_ex.PRESENCE_ID, mId);

			} else if ("query".equals(mMag_type)) {
			}

			XmlBuilder.appendTagEnd(buf,Presence_ex.TAG);//状态
		}
		XmlBuilder.appendTagEnd(buf,ELEMENT_NAME);
		Log.v("Acro_xmlbuilder",buf.toString());
		return buf.toString();
	}
	private String getTagMsgType() {
		return null;
	}
	
	/*增加个人状态*/
	public static void parseXMLAddStatus(XmlPullParser parser,String endName) throws Exception
    {
    	// Consumes events until the END_TAG named endName. nextText reads each recognised child's
    	// text and also moves past that child's end tag, while any other tags are passed over.
    	boolean done = false;
    	int eventType;
    	String elementName;
    	
    	while(!done){
	    	   eventType = parser.next();
	    	   elementName=parser.getName();
	    	   if(eventType == XmlPullParser.START_TAG){
	 		   
	    		  if(elementName.equals("presence_id")){
	    			  mId=parser.nextText();
	    			  
	    		  }else if(elementName.equals("presence_show")){
	    			  mShow=parser.nextText();
	    			
	    		  }else if(elementName.equals("presence_status")){
	    			  mStatus=parser.nextText();
	    		  
	    		  }

	    	   }else if(eventType == XmlPullParser.END_TAG){
	    		   if(elementName.equals(endName)){
	    			   done = true;
	    		   }
	    	   }
	    	   
    	}
    	// Runs only after the whole element has been read, so the row gets all three values at
    	// once; a tag absent from this reply keeps whatever an earlier parse left in the static
    	// field.
    	insertToUserStatus();
    }
	
	//修改个人状态
		public static void parseXMLModStatus(XmlPullParser parser,String endName) throws Exception
	    {
	    	boolean done = false;
	    	int eventType;
	    	String elementName;
	    	
	    	while(!done){
		    	   eventType = parser.next();
		    	   elementName=parser.getName();
		    	   if(eventType == XmlPullParser.START_TAG){
		 		   
		    		  if(elementName.equals("presence_id")){
		    			  mId=parser.nextText();
		    			  
		    		  }else if(elementName.equals("presence_show")){
		    			  mShow=parser.nextText();
		    			
		    		  }else if(elementName.equals("presence_status")){
		    			  mStatus=parser.nextText();
		    		  
		    		  }

		    	   }else if(eventType == XmlPullParser.END_TAG){
		    		   if(elementName.equals(endName)){
		    			   done = true;
		    		   }
		    	   }
		    	   
	    	}
	    	// Performs the same upsert as the add path: an existing row with this presence_id is
	    	// updated, otherwise a new row is inserted.
	    	updateToUserStatus();
	    }
		
		
	//删除个人状态
		public static void parseXMLDelStatus(XmlPullParser parser,String endName) throws Exception
	    {
	    	boolean done = false;
	    	int eventType;
	    	String elementName;
	    	
	    	while(!done){
		    	   eventType = parser.next();
		    	   elementName=parser.getName();
		    	   if(eventType == XmlPullParser.START_TAG){
		 		   
		    		  if(elementName.equals("presence_id")){
		    			  mId=parser.nextText();
		    			  
		    		  }
		    	   }else if(eventType == XmlPullParser.END_TAG){
		    		   if(elementName.equals(endName)){
		    			   done = true;
		    		   }
		    	   }
		    	   
	    	}
	    	// Deletes the user_status rows whose presence_id equals the id read here, or an
	    	// earlier parse's id if this reply carried none.
	    	delToUserStatus();
	    }
		
		
	//查询返回   服务器成功返回信息
		public static void parseXMLQueryStatus(XmlPullParser parser,String endName) throws Exception
	    {
	    	boolean done = false;
	    	int eventType;
	    	String elementName;
	    	// The table is emptied before any item is read. After a query reply it therefore holds
	    	// the returned items that had a presence_id, plus any rows whose presence_id is null,
	    	// which the clean leaves alone.
	    	cleanUserStatus();
	    	while(!done){
		    	   eventType = parser.next();
		    	   elementName=parser.getName();
		    	   if(eventType == XmlPullParser.START_TAG){
		 		   
		    		   // Only item children are read; other tags directly under presence_ex are
		    		   // passed over.
		    		   if(elementName.equals("item")){
		    			   parseXMLItem(parser,"item");
		    			   // Each item is written right after it is parsed because the next item
		    			   // reuses the static fields. An item without presence_id is not stored.
		    			   if (mId != null) {
		    				   insertToUserStatus();
		    			   }
		    		   }
	    		  

		    	   }else if(eventType == XmlPullParser.END_TAG){
		    		   if(elementName.equals(endName)){
		    			   done = true;
		    		   }
		    	   }
		    	   
	    	}
	    }
		
		//查询返回 item服务器成功返回信息，内含下一联系人
		private static void parseXMLItem(XmlPullParser parser,String endName) throws Exception
		{
			// Stops at the closing item tag and hands control back to the query loop, which looks
			// for the next item. A tag the item lacks leaves its field null.
			mId = null;
			mShow = null;
			mStatus = null;
			boolean done = false;
	    	int eventType;
	    	String elementName;
	    	
	    	while(!done){
		    	   eventType = parser.next();
		    	   elementName=parser.getName();
		    	   if(eventType == XmlPullParser.START_TAG){
		 		   
		    		  if(elementName.equals("presence_id")){
		    			  mId=parser.nextText();
		    			  
		    		  }else if(elementName.equals("presence_show")){
		    			  mShow=parser.nextText();
		    			
		    		  }else if(elementName.equals("presence_status")){
		    			  mStatus=parser.nextText();
		    		  
		    		  }

		    	   }else if(eventType == XmlPullParser.END_TAG){
		    		   if(elementName.equals(endName)){
		    			   done = true;
		    		   }
		    	   }
		    	   
	    	}
		}
		
		
		//删除个人状态
		private static void delToUserStatus() {
			SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();// 连接数据库
			String TableNameUCStatus = "user_status";
			// Removes every row that matches the bound id; when nothing matches, the table is left
			// unchanged.
			Database.delete(TableNameUCStatus, "presence_id = ?", new String[]{mId});
		}
		//修改个人状态
		private static void updateToUserStatus(){
			SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();// 连接数据库
    		String TableNameUCStatus="user_status";
    		ContentValues content=new ContentValues();
    		content.put("presence_id",mId);
    		content.put("show",mShow);
    		content.put("status",mStatus);
    	// 添加数据库
    		Cursor cr = Database.query(TableNameUCStatus, null, "presence_id = ?", new String[]{mId}, null, null, null);
    	// 判断库中是否存在此用户副本.有则更新，没有则创建
	    	if (cr != null&&cr.getCount()>0) {
	        	// The cursor serves only to count matches. Any row with this presence_id means all
	        	// matching rows are updated in place, and no match means a single insert, so
	        	// repeated add or mod replies for one id do not add rows.
	        	Database.update(TableNameUCStatus, content, "presence_id = ?", new String[]{mId});
	    	} else {
	        	Database.insert(TableNameUCStatus, null, content);
	    	}
	 
	 // 关闭游标
	    	if (cr != null) {
	        	cr.close();
	    	}
		}
		//增加个人状态
		private static void insertToUserStatus(){
			// Has the same effect as updateToUserStatus; the query path calls it once per item,
			// using the fields that item set.
			SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();// 连接数据库
    		String TableNameUCStatus="user_status";
    		ContentValues content=new ContentValues();
    		content.put("presence_id",mId);
    		content.put("show",mShow);
    		content.put("status",mStatus);
    	// 添加数据库
    		Cursor cr = Database.query(TableNameUCStatus, null, "presence_id = ?", new String[]{mId}, null, null, null);
    	// 判断库中是否存在此用户副本.有则更新，没有则创建
	    	if (cr != null&&cr.getCount()>0) {
	        	Database.update(TableNameUCStatus, content, "presence_id = ?", new String[]{mId});
	    	} else {
	        	Database.insert(TableNameUCStatus, null, content);
	    	}
	 
	 // 关闭游标
	    	if (cr != null) {
	        	cr.close();
	    	}
		}
		
		
	/**
	 * Parses one reply per call. The data reaches the database as a side effect of the handlers it
	 * calls, not through the returned object.
	 */
	public static class Provider implements IQProvider {
		   public Provider() {
		   }
	  
	 @Override
	 public IQ parseIQ(XmlPullParser parser) throws Exception {
		 boolean done = false;
	    	int eventType;//事件类型变量
	    	String elementName;//节点名称
		 	// This object is returned as the parse result but never filled: its request fields
		 	// stay null, so callers read the outcome from user_status.
		 	Presence_ex contacts =new Presence_ex();
	    	while(!done) {
	    		   eventType = parser.next();
	    		   elementName = parser.getName();
	    		   Log.v("Contacts parseIQ","eventType = "+eventType+",elementName="+elementName);
	    		   
	    		   if(eventType == XmlPullParser.START_TAG) {
	    			   if (elementName.equals(Presence_ex.TAG)) {
	    				   // If msg_type is missing or is not one of the four known values, the
	    				   // element's children stay with this loop, which ignores them.
	    				   String msg_type=parser.getAttributeValue("", "msg_type");//获取类型
	    				   if (msg_type!=null&&msg_type.equals("add")) {
	    					   // Each handler gets TAG as endName, so it returns at the closing
	    					   // presence_ex, and this loop then ends at the closing contacts
	    					   // element.
	    					   parseXMLAddStatus(parser, Presence_ex.TAG);
	    					   
	    				   }else if(msg_type!=null&&msg_type.equals("mod")){
	    					   parseXMLModStatus(parser, Presence_ex.TAG);
	    					   
	    				   }else if(msg_type!=null&&msg_type.equals("del")){
	    					   parseXMLDelStatus(parser, Presence_ex.TAG);
	    					   
	    				   }else if(msg_type!=null&&msg_type.equals("query")){
	    					   parseXMLQueryStatus(parser, Presence_ex.TAG);
	    					   
	    				   }
		   
	    			   }
	    		  		   
	    		   }else if(eventType == XmlPullParser.END_TAG){
	    			   if(elementName.equals(Presence_ex.ELEMENT_NAME)){
	    				   done = true;
	    			   }
	    		   }
	    	}
	    	
	    	return contacts; 
	 }
	   }
	 /**
	  * Copies FTP connection values into static Constants fields as their tags appear, up to the
	  * closing endName tag; fields whose tags are absent keep their previous values.
	  */
	 public static void parseXMLFtpInfo(XmlPullParser parser,String endName) throws Exception
	    {
	    	boolean done = false;
	    	int eventType;
	    	String elementName;
	    	while(!done){
	    	   eventType = parser.next();
	    	   elementName =  parser.getName();
	    	   if(eventType == XmlPullParser.START_TAG){
	    		   if(elementName.equals("ip")){
	    			   Constants.FtpInfoIp = parser.nextText();
	    		   }else if(elementName.equals("outerIp")){
	    			   Constants.FtpInfoOuterIp = parser.nextText();
	    		   }else if(elementName.equals("port")){
	    			   Constants.FtpInfoPort = parser.nextText();
	    		   }else if(elementName.equals("username")){
	    			   Constants.FtpInfoUsername = parser.nextText();
	    		   }else if(elementName.equals("password")){
	    			   Constants.FtpInfoPassword = parser.nextText();
	    		   }
	    	   }else if(eventType == XmlPullParser.END_TAG){
	    		   if(elementName.equals(endName)){
	    			   done = true;
	    		   }
	    	   }
	    	}
	    }
	 /**
	  * Reads login authorisation data. ftp_info is handed to parseXMLFtpInfo, which returns at its
	  * own end tag so this loop resumes with the siblings that follow. Each rights_ tag's text is
	  * stored in the Constants field of the same name, rights_blacklis included as spelled.
	  */
	 public static void parseXMLLoginAuth(XmlPullParser parser,String endName) throws Exception
	    {
	    	boolean done = false;
	    	int eventType;
	    	String elementName;
	    	while(!done){
	    	   eventType = parser.next();
	    	   elementName =  parser.getName();
	    	   if(eventType == XmlPullParser.START_TAG){
	    		   if(elementName.equals("ftp_info")){
	    			   parseXMLFtpInfo(parser,"ftp_info");
	    		   }else if(elementName.equals("rights_shortmsg")){
	    			   Constants.rights_shortmsg = parser.nextText();
	    		   }else if(elementName.equals("rights_immsg")){
	    			   Constants.rights_immsg = parser.nextText();
	    		   }else if(elementName.equals("rights_voice")){
	    			   Constants.rights_voice = parser.nextText();
	    		   }else if(elementName.equals("rights_video")){
	    			   Constants.rights_video = parser.nextText();
	    		   }else if(elementName.equals("rights_sendfile")){
	    			   Constants.rights_sendfile = parser.nextText();
	    		   }else if(elementName.equals("rights_sendofflinefile")){
	    			   Constants.rights_sendofflinefile = parser.nextText();
	    		   }else if(elementName.equals("rights_whiteboard")){
	    			   Constants.rights_whiteboard = parser.nextText();
	    		   }else if(elementName.equals("rights_unitmanager")){
	    			   Constants.rights_unitmanager = parser.nextText();
	    		   }else if(elementName.equals("rights_blacklis")){
	    			   Constants.rights_blacklis = parser.nextText();
	    		   }
	    	   }else if(eventType == XmlPullParser.END_TAG){
	    		   if(elementName.equals(endName)){
	    			   done = true;
	    		   }
	    	   }
	    	}
	    }
	 
	 
	 	
		private static void cleanUserStatus() {
			SQLiteDatabase Database = Engine.getInstance().getDatabaseService().getSQLiteDatabase();// 连接数据库
			String TableNameUCStatus = "user_status";
			// Deletes only rows with a non-null presence_id, so a row whose presence_id is null
			// survives the clean.
			Database.delete(TableNameUCStatus, "presence_id is not null", null);
		}
		
}
