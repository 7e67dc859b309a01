/*
 * Fetches contact and organization data from the XMPP server and reports how each request failed
 * as an app-wide broadcast. It also reads member rows from the local SQLite `ucmember` table.
 * sendGetContactsRequest builds a GET contacts IQ, registers a reply collector keyed on the packet
 * ID, sends the IQ, and waits for the reply on a new thread. Failures are reported through
 * sendUpdateOrganize with one of the error-code constants. The single instance keeps the
 * connection fetched by its most recent request.
 */
package com.bw.acrophone.manager;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Provider.Contacts;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ContactManager {
	
	/**
	 * Extra key under which sendUpdateOrganize puts the error code in the broadcast intent.
	 */
	public static final String ERROR_CODE = "error_code";
	
	public static final int NORMAL_ERRORCODE = 0;
	/**
	 * Used when waiting for the reply throws XMPPException, which includes getting no reply within
	 * the packet reply timeout.
	 */
	public static final int TIMEOUT_ERRORCODE = 1;
	public static final int OTHER_ERRORCODE = 2;
	public static final int NET_ERRORCODE = 3;
	
	public enum ContactsRequestType{
		persnalContacts,		//请求个人组织信息
		enterpriseContacts,		//请求企业组织信息
		allContacts;			//请求全量组织信息
	}
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final ContactManager instance = new ContactManager();
	
	private XMPPConnection connection;
	
	private ContactManager() {
		
	}
	
	public static ContactManager getInstance() {
		return instance;
	}
	
	/**
	 * @param requestType
	 * 发送获取组织信息
	 * @throws XMPPException
	 */
	public void sendGetContactsRequest(ContactsRequestType requestType) throws XMPPException{
		
		// A new connection is fetched on every request and overwrites the shared field.
		connection = ConnectionUtils.getConnection();
		//用户未登录
		if (!connection.isConnected()) {
			// When the connection is down, no packet is sent and only the network error code is
			// broadcast.
			sendUpdateOrganize(NET_ERRORCODE);
		}else{
			final Contacts queryContactRequest = new Contacts();
			queryContactRequest.setType(IQ.Type.GET);
			switch (requestType) {
			case persnalContacts:
				queryContactRequest.personal.setMsgType("contacts_query");
				break;
			case enterpriseContacts:
				queryContactRequest.enterprise.setMsgType("contacts_query");
				break;
			default:
				break;
			}
			Log.v("xuy requestContacts", queryContactRequest.toXML());
	        // The collector is created before sendPacket so that a fast reply cannot arrive before
	        // anything is listening for its packet ID.
	        PacketFilter filter=new PacketIDFilter(queryContactRequest.getPacketID());
			final PacketCollector collector = connection.createPacketCollector(filter);
			connection.sendPacket(queryContactRequest);
			// Waiting happens off the calling thread, so the caller is not blocked for up to the
			// packet reply timeout.
			new Thread(){
				@Override
				public void run() {
					try {
						// nextResult returns null when the timeout passes, and the cast expects
						// the reply to be a Contacts packet.
						Contacts contactsResponse = (Contacts) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
						// Cancelling stops the collector from queueing further packets once the
						// single reply has been taken.
						collector.cancel(); // Stop queuing results
						if (contactsResponse == null) {
							// A missing reply is turned into an XMPPException so that the catch
							// below reports it as TIMEOUT_ERRORCODE.
							throw new XMPPException("No response from server.");
						}
						if (contactsResponse.getError() != null) {
							sendUpdateOrganize(OTHER_ERRORCODE);
							return;
						}
						
					} catch (XMPPException e) {
						e.printStackTrace();
						sendUpdateOrganize(TIMEOUT_ERRORCODE);
					}catch (Exception e) {
						e.printStackTrace();
						sendUpdateOrganize(OTHER_ERRORCODE);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 获取全量组织信息
	 * @throws XMPPException
	 */
	public void getAllContacts() throws XMPPException{
		// Both requests are sent back to back without waiting for each other, and each reply is
		// handled on its own thread.
		getPersonalContacts();
		getEnterpriseContacts();
	}
	
	/**
	 * 获取个人组织信息
	 * @throws XMPPException
	 */
	public void getPersonalContacts() throws XMPPException{
		sendGetContactsRequest(ContactsRequestType.persnalContacts);
	}
	
	/**
	 * 获取企业组织信息
	 * @throws XMPPException
	 */
	public void getEnterpriseContacts() throws XMPPException{
		sendGetContactsRequest(ContactsRequestType.enterpriseContacts);
	}
	
	public void sendUpdateOrganize(int errorCode){
		Intent intent = new Intent();
		intent.setAction("refresh_organize_broadcast");
		intent.putExtra(ERROR_CODE, errorCode);
		IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
	}
	
	private void refreshCantactList(){
		Intent intent = new Intent();
		intent.setAction("refrash_contact_broadcast");
	}
	
	/**
	 * Returns one User for each `ucmember` row whose memberName is not null, copying nine columns
	 * into matching setters. An empty table gives an empty list.
	 */
	public ArrayList<User> getAllUCMemberWithName(){
		SQLiteDatabase db=Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		ArrayList<User> ucList = new ArrayList<User>();
		String sql = "SELECT * FROM `ucmember` WHERE `memberName` IS NOT NULL"; 
		Cursor cursor = db.rawQuery(sql,null);
		while (cursor.moveToNext()){
			User uc = new User();
			uc.setMemberName(cursor.getString(cursor.getColumnIndex("memberName")));
			uc.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
			uc.setId(cursor.getString(cursor.getColumnIndex("id")));
			uc.setJID(cursor.getString(cursor.getColumnIndex("jid")));
			uc.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
			uc.setOfficeTel(cursor.getString((cursor.getColumnIndex("officeTel"))));
			uc.setHomeTel(cursor.getString((cursor.getColumnIndex("homeTel"))));
			uc.setMobile1(cursor.getString((cursor.getColumnIndex("mobile1"))));
			uc.setMobile2(cursor.getString((cursor.getColumnIndex("mobile2"))));
			ucList.add(uc);
		}
		cursor.close();
		return ucList;
	}
}
