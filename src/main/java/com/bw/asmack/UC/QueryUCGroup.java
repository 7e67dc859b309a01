/*
 * Builds and parses the group-service IQ that the client exchanges with the server for UC group
 * operations. A typed constructor stores an operation code and up to three string arguments.
 * getChildElementXML turns that code into one child element inside a GroupService wrapper. The
 * nested Provider parses the server's reply into a fresh instance and fills a room list or a
 * member list according to the reply type. The static sType links the two sides: each typed
 * constructor records its code, so the Provider can infer the reply type when the server leaves it
 * out, and a my-group reply also replaces the local uc_room table.
 */
package com.bw.asmack.UC;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * UC群相关的请求
 * 
 * 查询群信息的类型
 * 1:自己参与的群信息
 * 2:群所有成员 <group>XXX-XXX:单个群信息<group/>
 * 3：查看单个的群信息<group Name="TrainingModule" Type="publer"/>（参数都不填为查看全部的群）
 * 4:我要加入UC	<group>XXX-XXX:单个群信息<group/>
 * 5:退出群信息XXXXX:单个群信息
 * 6:踢人/kick/killer 群信息<para>XXXXX:成员姓名XXXXX:群信息
 * 7:任命为管理员 <para>XXXXX:成员姓名XXXXX:群信息
 * 8:取消管理员 <para>XXXXX:成员姓名XXXXX:群信息
 * 
 * 
 */


public class QueryUCGroup extends IQ
{

	/** 相关标签头 */
	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "com:group:service";
	/**
	 * The reply's type attribute picks how Provider reads the child elements, and the three values
	 * below are the only ones it turns into rooms or members.
	 */
	public static final String RESPONSE_MSG_TYPE_TAG = "type";
	public static final String ALL_GROUP_QUERY_MSG = "groupQuery";// 所有群查询
	public static final String MY_GROUP_QUERY_MSG = "myGroupQuery";// 我的群查询
	public static final String GROUP_MEMBER_QUERY_MSG = "groupGetRoster";// 群成员查询
	
	/** 请求的类型 */
	public final static int QUERY_GOURP = 1;
	/**
	 * Codes 1 to 13 each select one child element in getChildElementXML, and only codes 1, 2 and 3
	 * also have a reply-type fallback in Provider.
	 */
	public final static int QUERY_PEOPLE = 2;
	public final static int QUERY_UC = 3;
	public final static int QUERY_JION_UC = 4;
	public final static int QUERY_QUIT_UC = 5;
	public final static int QUERY_KILL_UC = 6;
	public final static int QUERY_CONFER_ADMIN_UC = 7;
	public final static int QUERY_REMOVE_ADMIN_UC = 8;
	public final static int INVITE_AGREE_INTO_UC = 9;
	public final static int NOT_ALLOW_ACCEPT_MSG = 10;
	public final static int ALLOW_ACCEPT_MSG = 11;
	public final static int CROSS_DOMAIN_COMPLETE = 12;
	public final static int CROSS_DOMAIN_QUITE = 13;
	
	//记录一下上级请求
	public static int sType;
	
	//IQ的结果的类型
	private String responseMsgTyp;
	//请求的类型
	private int mRequestType;
	//参数的Value
	private String mValue1;
	/**
	 * mValue2 is read only for codes 3, 6, 7, 8 and 12, and mValue3 only for code 12.
	 */
	private String mValue2;
	private String mValue3;
	//返回的群列表
	private List<UcRoom> mRooms;
	//返回的群成员列表
	private List<UcRoomMember> mMembers;
	
	
	public List<UcRoomMember> getMembers()
	{
		return mMembers;
	}


	public void setMembers(List<UcRoomMember> memebers)
	{
		this.mMembers = memebers;
	}


	public String getResponseMsgTyp()
	{
		return responseMsgTyp;
	}


	public void setResponseMsgTyp(String responseMsgTyp)
	{
		this.responseMsgTyp = responseMsgTyp;
	}


	public List<UcRoom> getRooms()
	{
		return mRooms;
	}


	public void setRooms(List<UcRoom> rooms)
	{
		this.mRooms = rooms;
	}


	public int getRequestType()
	{
		return mRequestType;
	}

	public void setRequestType(int type)
	{
		this.mRequestType = type;
	}


	public String getValue1()
	{
		return mValue1;
	}


	public void setValue1(String value1)
	{
		this.mValue1 = value1;
	}


	public String getValue2()
	{
		return mValue2;
	}


	public void setValue2(String value2)
	{
		this.mValue2 = value2;
	}


	public String getmValue3()
	{
		return mValue3;
	}


	public void setmValue3(String mValue3)
	{
		this.mValue3 = mValue3;
	}

	public QueryUCGroup()
	{
	}
	
	/**
	 * 查询群创信息请求
	 * @param type 群信息查询的类型
	 * @param values 查询的Value
	 */
	public QueryUCGroup(int type,String values)
	{
		this.mRequestType = type;
		this.mValue1 = values;
		// Overwrites the shared static, so if several requests are outstanding, the Provider's
		// fallback follows whichever request was constructed last.
		sType = type;
	}
	
	/**
	 * 构造函数
	 * @param type
	 * @param value1
	 * @param value2
	 */
	public QueryUCGroup(int type,String value1,String value2)
	{
		this.mRequestType = type;
		this.mValue1 = value1;
		this.mValue2 = value2;
		sType = type;
	}
	
	
	/**
	 * Only CROSS_DOMAIN_COMPLETE reads the third value.
	 */
	public QueryUCGroup(int type,String value1,String value2,String value3)
	{
		this.mRequestType = type;
		this.mValue1 = value1;
		this.mValue2 = value2;
		this.mValue3 = value3;
		sType = type;
	}
	
	@Override
	public String getChildElementXML()
	{
		StringBuilder buf = new StringBuilder();
		// An instance built by a typed constructor has no responseMsgTyp and gets the plain
		// opening tag. A parsed reply carries one, so serialising it again adds the type attribute
		// to the wrapper.
		if (FecUtil.isNullString(responseMsgTyp))
		{
			XmlBuilderForUC.appendTagStart(buf, ELEMENT_NAME, "xmlns ", NAMESPACE);
		}else
		{
			XmlBuilderForUC.appendTagStartNew(buf, ELEMENT_NAME, "xmlns ", NAMESPACE,RESPONSE_MSG_TYPE_TAG,responseMsgTyp);		
		}
		// A request code outside 1 to 13 matches no case, which leaves the wrapper with no child
		// between its start and end tags.
		switch (mRequestType)
		{
			case QUERY_GOURP ://查询群
			{
				XmlBuilderForUC.appendTagCenter(buf, "MyGroup_Query", "Jid", mValue1);
			}
			break;
			
			case QUERY_PEOPLE ://查询群成员
			{
				// Sends only the part of the group JID before the first @, so "abc@xyz" becomes
				// "abc" and a value without @ is sent whole. mValue1 must be non-null here, or
				// split throws.
				XmlBuilderForUC.appendTagCenter(buf, "Group_GetRoster", "GroupName", mValue1.split("@")[0]);
			}
			break;
			
			case QUERY_UC ://查询全部的群信息
			{
				XmlBuilderForUC.appendTwoTag(buf, "Group_Query", "Name", "Type",mValue1,mValue2);
			}
			break;
			
			case QUERY_JION_UC ://加入群申请
			{
				XmlBuilderForUC.appendTagCenter(buf, "Group_Register", "RoomID", mValue1);
			}
			break;
			case QUERY_QUIT_UC ://退出群请求
			{
				XmlBuilderForUC.appendTagCenter(buf, "Quit_MyGroup", "GroupJid", mValue1);
			}
			break;
			
			case QUERY_KILL_UC ://踢人 
			{
				XmlBuilderForUC.appendTwoTag(buf, "Kick_Member", "MemberJid", "GroupJid",mValue1,mValue2);
			}
			break;
			
			case QUERY_CONFER_ADMIN_UC ://任命管理员
			{
				XmlBuilderForUC.appendTwoTag(buf, "Confer_Admin", "MemberJid", "GroupJid",mValue1,mValue2);
			}
			break;
			
			case QUERY_REMOVE_ADMIN_UC ://取消管理员
			{
				XmlBuilderForUC.appendTwoTag(buf, "Remove_Admin", "MemberJid", "GroupJid",mValue1,mValue2);
			}
			break;
			
			case INVITE_AGREE_INTO_UC ://同意接受邀请加入群
			{
				XmlBuilderForUC.appendTagCenter(buf, "Group_invite_agree", "groupJid", mValue1);
			}
			break;
			case NOT_ALLOW_ACCEPT_MSG ://拒绝接收群消息
			{
				XmlBuilderForUC.appendTagCenter(buf, "Refuse_Group_Msg", "GroupJid", mValue1);
			}
			break;
			case ALLOW_ACCEPT_MSG ://接受群消息
			{
				XmlBuilderForUC.appendTagCenter(buf, "Accept_Group_Msg", "GroupJid", mValue1);
			}
			break;
			case CROSS_DOMAIN_COMPLETE:// 群添加完成之后回调 
			{
				// Passes the parent name, the child name Item, three attribute names and mValue1
				// to mValue3, in matching order.
				XmlBuilderForUC.appendWithChild(buf, "GroupAddComplete", "Item", "GroupName", "GroupJid", "GroupMsg", mValue1, mValue2, mValue3);
			}
			break;
			case CROSS_DOMAIN_QUITE:// 退出群完成之后提示 
			{
				XmlBuilderForUC.appendWithChild(buf, "GroupQuitComplete", "Item", "GroupJid", null,null, mValue1, null, null);
			}
		}
		// The closing tag is appended after every branch, including when no child was written.
		XmlBuilderForUC.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}
	
	
	
	
	/**
	 * 保存群列表
	 * @param rooms
	 */
	private void saveRoom(List<UcRoom> rooms)
	{
		Log.d("----------------","保存UC群");
		String myJid = XmppUtil.getMyJid();
		String loginName = ConnectionUtils.loginName;
		String host = ConnectionUtils.host;
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String[] columnsRoom = { "roomjid","room_name","room_msg_style" };
		String[] whereStringAgrs = { myJid };
		// Clearing and refilling share one transaction that is marked successful only after the
		// loop finishes. An exception inside the try therefore rolls back the delete too, and the
		// previous rows stay.
		db.beginTransaction();
		try
		{
			// Removes every row of uc_room, with no filter on the owner, before inserting. An
			// empty list therefore commits an empty table.
			db.delete("uc_room", null, null);
			for (UcRoom room : rooms)
			{
				ContentValues uValues = new ContentValues();
				uValues.put("roomjid", room.getRoomJid());
				uValues.put("room_name", room.getRoomName());
				uValues.put("room_title", "");
				uValues.put("room_announcement", "");
				// Maps the server's style text to a stored code: "accept" becomes 0, "refuse"
				// becomes 2, and any other value, including null, becomes 1.
				if("accept".equals(room.getRoomMsgStyle()))
				{
					uValues.put("room_msg_style", 0);
				}else if("refuse".equals(room.getRoomMsgStyle()))
				{
					uValues.put("room_msg_style", 2);
				}else
				{
					uValues.put("room_msg_style", 1);
				}
				uValues.put("room_img_style", 0);
				uValues.put("followOwner", myJid);
				uValues.put("host", "");
				
				Log.d("----------------","新增 jid:"+room.getRoomJid()+" name:"+room.getRoomName());
				
				db.insert("uc_room", null, uValues);
			}
			db.setTransactionSuccessful();
		}catch (Exception e)
		{
			// The exception is only printed, so parseIQ carries on and returns normally with no
			// sign that saving failed.
			e.printStackTrace();
		}finally
		{
			db.endTransaction();
		}
	}
	
	
	/**
	 * UC类型的Provider
	 *
	 */
	public static class Provider implements IQProvider
	{
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception
		{
			QueryUCGroup iq = new QueryUCGroup();
			
			int event = parser.getEventType();
			String tag = parser.getName();
			//跳到GroupService开始标签
			while ((event != XmlPullParser.START_TAG) || !ELEMENT_NAME.equals(tag)){
				parser.next() ;
				event = parser.getEventType();
				tag = parser.getName() ;
			}
			String type = parser.getAttributeValue(null, RESPONSE_MSG_TYPE_TAG);
			//返回中没有type时
			if (type == null)//根据以前传入的type表明总类型 
			{
				// Only request codes 1, 2 and 3 have a fallback. For any other sType the type
				// stays null, no branch in the loop matches, and both lists come back empty.
				switch (sType)
				{
					case QUERY_GOURP:
						type = MY_GROUP_QUERY_MSG;
					break;
					
					case QUERY_PEOPLE:
						type = GROUP_MEMBER_QUERY_MSG;
					break;
					
					case QUERY_UC:
						type = ALL_GROUP_QUERY_MSG;
					break;
				}
			}
			iq.setResponseMsgTyp(type);//设置指定的类型
			
			List<UcRoom> rooms = new ArrayList<UcRoom>();
			List<UcRoomMember> members = new ArrayList<UcRoomMember>();
			//先读过第一个父标签
			parser.next();
			// Each pass expects the parser to sit on a child's start tag. It reads that tag's
			// attributes, then the two next() calls step over its end tag onto the following
			// sibling or the closing GroupService tag. This pairing holds for self-closing
			// children with no text between them. A reply with no children ends the loop at once.
			while (!(parser.getEventType() == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())))
			{
				//我的群查询
				if(MY_GROUP_QUERY_MSG.equals(type))
				{
					//打开第一个群标签
					UcRoom room = new UcRoom();
					// For example, a child with GroupJid, GroupName and GroupMsg="refuse" yields a
					// room that saveRoom later stores with room_msg_style 2. Any attribute that is
					// absent becomes null.
					String roomJid = parser.getAttributeValue(null, "GroupJid");
					String roomName = parser.getAttributeValue(null, "GroupName");
					String roomMsgStyle = parser.getAttributeValue(null, "GroupMsg");
					room.setRoomJid(roomJid);
					room.setRoomName(roomName);
					room.setRoomMsgStyle(roomMsgStyle);
					rooms.add(room);
				}
				//群成员查询
				else if(GROUP_MEMBER_QUERY_MSG.equals(type))
				{
					UcRoomMember member = new UcRoomMember();
					String jid = parser.getAttributeValue(null, "Jid");
					String role = parser.getAttributeValue(null, "Role");
					String nickName = parser.getAttributeValue(null, "NickName");
					String vcardName = parser.getAttributeValue(null, "VcardName");
					member.setJid(jid);
					member.setRole(role);
					member.setNickName(nickName);
					member.setVcardName(vcardName);
					members.add(member);
				}
				//所有群查询
				else if(ALL_GROUP_QUERY_MSG.equals(type))
				{
					//打开第一个群标签
					UcRoom room = new UcRoom();
					// In the all-group reply the JID attribute is named Jid, not GroupJid as in
					// the my-group reply.
					String roomJid = parser.getAttributeValue(null, "Jid");
					String roomName = parser.getAttributeValue(null, "GroupName");
					String roomCreateDate = parser.getAttributeValue(null, "CreationDate");
					String roomId = parser.getAttributeValue(null, "RoomID");
					String memberCount = parser.getAttributeValue(null, "Number");
					String roomSubject = parser.getAttributeValue(null, "Subject");
					parser.getAttributeValue(null, "Description");
					String roomOwner = parser.getAttributeValue(null, "OwnerName");
					room.setRoomJid(roomJid);
					room.setRoomId(roomId);
					room.setCreateTime(roomCreateDate);
					room.setMemberCount(memberCount);
					room.setRoomName(roomName);
					room.setRoomAnnouncement(roomSubject);
					room.setRoomOwner(roomOwner);
					rooms.add(room);
				}
				parser.next();//一个群节点结束
				parser.next();//下一个群节点或结束开始
			}
			iq.setRooms(rooms);
			// Only a my-group reply replaces the local uc_room table, and it does so before the IQ
			// is returned to the caller.
			if(MY_GROUP_QUERY_MSG.equals(type))
			{
				iq.saveRoom(rooms);
			}
			// Both lists are always set, so a caller gets an empty list rather than null for the
			// kind of data its reply did not contain.
			iq.setMembers(members);
			return iq ;
		}
	}
}
