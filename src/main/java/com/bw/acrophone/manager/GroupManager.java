/*
 * Decides whether a JID is unknown by looking it up in the local `ucmember` table, and adds an
 * unknown sender to a server-side contact group with a SET contacts IQ. It also deletes a member
 * with another SET IQ and reports the outcome to a Handler. Both server calls block the calling
 * thread for up to the Smack packet reply timeout. The single instance keeps the connection
 * fetched by its most recent call.
 */
package com.bw.acrophone.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Provider.Contacts;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class GroupManager {
	
	private static final GroupManager instance = new GroupManager();
	
	private XMPPConnection connection;
	
	private GroupManager()
	{
		
	}
	
	public static GroupManager getInstance()
	{
		return instance;
	}
	
	/**
	 * 判断某人是否为陌生人
	 * @param jid
	 * @return
	 */
	public boolean isStranger(String jid){
		SQLiteDatabase db=Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		
		boolean isStranger = true;
		Cursor cursor = db.query("ucmember", null, "jid = ?", new String[]{jid}, null, null, null);
		if (cursor.moveToFirst()) {
			String _jid=cursor.getString(cursor.getColumnIndex("jid"));
			String _memberName=cursor.getString(cursor.getColumnIndex("memberName"));
			String _ucid=cursor.getString(cursor.getColumnIndex("uc"));
			isStranger = false;
		}
		cursor.close();
		return isStranger;
	}
	
	/**
	 * Returns the groupID of the first `ucusergroup` row whose auth equals authNum, or null when
	 * there is none. The loop body returns on its first pass, so it acts like an if.
	 */
	public String getGroupIdByAuth(String authNum){
		
		SQLiteDatabase db=Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		String groupId = null;
		
		Cursor cursor = db.query("ucusergroup", null, "auth = ?", new String[]{authNum}, null, null, null);
		while (cursor.moveToNext()) {
			
			groupId = cursor.getString(cursor.getColumnIndex("groupID"));
			cursor.close();
			return groupId;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * 消息发送前，判断聊天对象是否为陌生人，如果是陌生人，自动添加到陌生人列表
	 * @param message
	 */
	public void preProcessForStranger(IMMessage message){

		if (isStranger(message.getFromSubJid())) {
			// The target group is the one whose auth column is "2". If no such row exists, a null
			// group ID goes into the request.
			saveMemberToGroups(message.getFromSubJid(),getGroupIdByAuth("2"));
		}
	}
	
	/**
	 * 把通讯陌生人保存到组织列表里面
	 */
	private void saveMemberToGroups(String jid,String strangerGroupId){
		
		// A null or empty jid sends nothing.
		if (jid == null || "".equals(jid))
			return;
		connection = ConnectionUtils.getConnection();
		// 创建packet集合器
		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("contact_add");
		// The uc is the text before the first "@". For example, "alice@host" gives "alice", and a
		// jid without "@" is used whole. The same value becomes the member name.
		request.personal.item.uc = jid.split("@")[0];
		request.personal.item.jid = jid;
		request.personal.group.groupID = strangerGroupId;
		request.personal.item.memberName = request.personal.item.uc;
        // The collector is registered before sending so that the reply cannot be missed.
        PacketFilter filter=new PacketIDFilter(request.getPacketID());
		PacketCollector collector = connection.createPacketCollector(filter);			
		// 发送packet
		connection.sendPacket(request);	
		// This blocks the calling thread until the reply arrives or the timeout passes.
		Contacts response = (Contacts) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // Stop queuing results
        collector.cancel();				
        // A timeout and a server error are only logged; the caller is told nothing either way.
        if (response == null) {
            Log.v("xuy","添加陌生人超时，但不一定错误");
        }							
		if (response != null && response.getError() != null) {						
			Log.v("xuy","添加陌生人返回错误");
		}

	}
	
	/**
	 * 从组通信群组里删除指定成员
	 * @param memberId
	 * @param handler
	 * @throws XMPPException
	 */
	public void deleteMemberFromGroup(String memberId, final Handler handler) throws XMPPException{

		connection = ConnectionUtils.getConnection();
		// 创建packet集合器
		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("contact_del");
		request.personal.item.memberID = memberId;
		
        // Both a collector and a listener watch the same packet ID. The listener tells the handler
        // the outcome (0 for a RESULT reply, 1 for anything else), and the collector is used only
        // to detect a timeout.
        PacketFilter filter=new PacketIDFilter(request.getPacketID());
        final PacketCollector collector = connection.createPacketCollector(filter);
		PacketListener myListener = new PacketListener() {
            public void processPacket(Packet paramPacket) {
                // The listener unregisters itself on the first matching packet, so the handler
                // gets at most one message for each request.
                connection.removePacketListener(this);
                Log.v("PacketListener", "packetID = " + paramPacket.getPacketID() + ",\n"
                        + "xml=" + paramPacket.toXML() + ","
                        + "type = " + ((IQ)paramPacket).getType());
                if (((IQ)paramPacket).getType() == IQ.Type.RESULT) {
                	handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
            }
        };
        connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(request.getPacketID())));
		connection.sendPacket(request);

		// This blocks the caller until the reply arrives or the timeout passes.
		Contacts response = (Contacts) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // Stop queuing results
        collector.cancel();
				
        if (response == null) {
            // On timeout the listener is removed so that a late reply does not reach the handler.
            // In that case the handler gets no message at all.
            connection.removePacketListener(myListener);
            Log.v("xuy","删除联系人失败，但不一定错误");
        }
				
		if (response != null && response.getError() != null) {			
			Log.v("xuy","删除联系人返回错误");
		} 
	}
}
