/*
 * Handles app broadcasts about roster and subscription events by updating local contact state,
 * database rows and XMPP requests. onReceive picks a handler by action string. A deleted contact
 * sends a friend_del IQ on a background thread. A subscribe request either queues a pending User
 * for approval or, for a known friend, accepts it at once; an unsubscribe clears the link on a
 * matching waiting row. The sender jid, vcard name and reason fields are set when a subscription
 * intent is handled, and later helpers read them, so those helpers depend on that intent having
 * been handled first on the same instance. Each server call registers a PacketCollector keyed by
 * packet ID before sending, blocks for the reply timeout, and throws XMPPException when no reply
 * comes or the reply carries an error.
 */
package com.bw.asmack.im.comm.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.sender.MessageSender;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Holds state across calls: the subscription fields below keep the values from the last
 * subscription intent, and background threads started here may read them.
 */
public class IMContacterReceiver extends BroadcastReceiver {
	private final static String TAG = "IMContacterReceiver";
	
	/**
	 * Replaced on every onReceive; used to send the contact refresh broadcast.
	 */
	private Context mcontext;
	
	/**
	 * Used only inside checkJidInMember and closed before that method returns.
	 */
	private Cursor mcursor;
	
	/**
	 * memberID of a ucmember row whose jid is still empty, found by checkJidInMember;
	 * relevanceContact writes the sender jid into that row.
	 */
	private String relevancememberID;
	
	private String mfromJid;
	
	private String mfromVcard;
	
	private String msubreason;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mcontext = context;
		
		String action = intent.getAction();
		// Only the log below checks for a missing user extra; each handler receives whatever was
		// found, null included.
		User user = (User) intent.getParcelableExtra("lovesong_user");

		if (user != null) {
			Log.w("ContacterReceiver", "@ action = "+action+",user = " + user.getJID());
		}

		// Actions that match none of these strings are ignored; the subscribe handler reads its
		// data from the intent rather than from a User.
		if ("acrophone.roster.added".equals(action)) {
			addUserReceive(user);
			
		} else if ("acrophone.roster.deleted".equals(action)) {
			deleteUserReceive(user);
			
		} else if ("acrophone.presence.changed".equals(action)) {
			changePresenceReceive(user);
			
		} else if ("acrophone.roster.updated".equals(action)) {
			updateUserReceive(user);
			
		} else if ("acrophone.subscribe".equals(action)) {	
			subscripUserReceive(intent);
			
		}
	}

	/**
	 * Empty hooks; subclasses may override added, presence and updated handling.
	 */
	protected void addUserReceive(User user) {
		
	}
	
	protected void deleteUserReceive(User user) {
		// Returns right away; the server request runs on its own thread.
		friendDelStep1(user.getJID());
	}
	
	protected void changePresenceReceive(User user) {
		
	}

	protected void updateUserReceive(User user) {
		
	}
	
	/**
	 * 当收到联系人通知事件
	 * @param intent
	 */
	protected void subscripUserReceive(Intent intent) {
		Log.w("ContacterReceiver", "subscripUserReceive subFrom = " +intent);
		
		// These overwrite the values from any earlier intent, and rejectSub and the server helpers
		// read them afterwards.
		mfromJid = intent.getStringExtra("acrophone.subscribe.from");
		mfromVcard = intent.getStringExtra("acrophone.subscribe.vcardname");
		msubreason = intent.getStringExtra("acrophone.subscribe.reason");
		// The type extra is compared with Presence.Type enum names such as "subscribe"; if the
		// extra is absent, getStringExtra gives null and this equals call throws. The subscribed
		// branch does nothing.
		if(intent.getStringExtra("acrophone.subscribe.type").equals(Presence.Type.subscribe.name())) {
			
			//添加用户						
			if(!MessageDao.getInstance().friendExist(mfromJid)) {
				User user = new User();
				user.setJID(mfromJid);
				// The member name is the jid itself, so the sort letter below comes from the jid's
				// first character.
				user.setMemberName(mfromJid);
				// Reason precedence: explicit reason, then vcard name with local part, then local
				// part alone. For example, jid "alice@host" with vcard "Alice" and no reason gives
				// "Alice(alice)申请添加好友".
				if(msubreason != null && !msubreason.isEmpty()) 
					user.setSubscribReason(msubreason);
				else if(!"".equals(mfromVcard)) {
					user.setSubscribReason(mfromVcard + "(" + mfromJid.split("@")[0] + ")申请添加好友");
				} else {
					user.setSubscribReason(mfromJid.split("@")[0] + "申请添加好友");
				}				
				String pinyin = PinYin4j.getPinYin(user.getMemberName());
				// First pinyin character, uppercased. "alice@host" gives "A"; a jid starting with
				// a digit fails the [A-Z] test and is grouped under "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					user.setSortLetters(sortString.toUpperCase());
				} else {
					user.setSortLetters("#");
				}
				// Shared static list of pending requests; the broadcast sent below tells listeners
				// to reload.
				Constants.subscribeUser.add(user);
			} else {
				// Accepts through MessageSender into "Default Group" with an empty nickname, not
				// through this class's own createSubscribered.
				MessageSender.getInstance().createSubscribered(mfromJid, "", new String[]{"Default Group"});
			}
			
			//广播刷新联系人
			Intent refrashintent = new Intent();
			// Sent after both the queued and the accepted case so contact views refresh.
			refrashintent.setAction("refrash_contact_broadcast");
			mcontext.sendBroadcast(refrashintent);
		} else if(intent.getStringExtra("acrophone.subscribe.type").equals(Presence.Type.subscribed.name())) {
			
			//发送者已赞成我提出的添加好友请求
			
		} else if(intent.getStringExtra("acrophone.subscribe.type").equals(Presence.Type.unsubscribe.name())) {
			//拒绝订阅
			rejectSub();
		}

		
	}

	/**
	 * Finds a waiting row for the current account and the sender jid, and blanks its jid and nick
	 * so that row no longer links to the sender.
	 */
	private void rejectSub() {
		SQLiteDatabase Database = ((Engine)Engine.
				getInstance()).getDatabaseService().getSQLiteDatabase();
		// The inner joins require the member to belong to an existing group; the account name
		// comes from IDENTITY_IMPNUM, or the given default when that is unset.
		Cursor cursor = Database.rawQuery("Select * from ucgroupmember"
				+ " INNER JOIN ucmember"
				+ " ON ucgroupmember.memberID = ucmember.memberID"
				+ " INNER JOIN ucusergroup"
				+ " ON ucgroupmember.groupID = ucusergroup.groupID"
				+ " where ucmember.subwaiting = ?"
				+ " and ucmember.username = ?"
				+ " and ucmember.jid = ?"
							   , new String[]{"1",((Engine)Engine.
									   getInstance()).getConfigurationService().getString(
											   NgnConfigurationEntry.IDENTITY_IMPNUM,"5000"),mfromJid});
		
		// Only the first matching row is updated, even if the member appears in several groups.
		if(cursor != null && cursor.moveToFirst()) {
			ContentValues content = new ContentValues();
			content.put("jid", "");
			content.put("nick", "");
			Database.update("ucmember", content, 
					"memberID=?", new String[]{cursor.getString(cursor.getColumnIndex("memberID"))});
		}
		if(cursor != null)
			cursor.close();
	}

	private void newRecordToMember() {

	}


	/**
	 * Must run after checkJidInMember has returned true, because it updates the row named by
	 * relevancememberID.
	 */
	private void relevanceContact() {
		SQLiteDatabase Database = ((Engine)Engine.
				getInstance()).getDatabaseService().getSQLiteDatabase();
		ContentValues content = new ContentValues();
		content.put("jid", mfromJid);
		// With no reason given, the stored reason is built from the full jid, for example
		// "alice@host申请添加好友".
		if(msubreason != null && !msubreason.isEmpty())
			content.put("subreason", msubreason);
		else
			content.put("subreason", mfromJid + "申请添加好友");

		Database.update("ucmember", content, 
				"memberID=?", new String[]{this.relevancememberID});
	}
	
	/**
	 * 根据字符串查找对应的成员信息
	 */
	private Boolean checkJidInMember() {

		// Takes the part of the jid before '@', so "alice@host" gives "alice"; a jid without '@'
		// makes indexOf return -1 and subSequence throw.
		String uc = (String) mfromJid.subSequence(0, 
				mfromJid.indexOf("@"));	
		
		Log.v("IMContacterReceiver", "uc = " + uc);
		SQLiteDatabase Database = ((Engine)Engine.
				getInstance()).getDatabaseService().getSQLiteDatabase();
		mcursor = Database.query("ucmember", new String[] {"memberID", "jid"}, 
				"uc=?", 
				new String[] { uc }, null, null, null);
		
		Boolean matched = false;
		
		if(mcursor != null && mcursor.getCount() != -1) {
			// Only the first row with this uc is examined, and it counts as a match only when its
			// jid is null or empty, meaning it is not yet linked.
			if(mcursor.moveToFirst()) {
				if(mcursor.getString(mcursor.getColumnIndex("jid")) == null
						|| mcursor.getString(mcursor.getColumnIndex("jid")).isEmpty()) {
					this.relevancememberID = 
							mcursor.getString(mcursor.getColumnIndex("memberID"));
					matched = true;
				}
			}
		}
		
		if(mcursor != null)
			mcursor.close();
		return matched;
	
	}
	
	/**
	 * Runs the fetch on a new thread so the caller does not block; a failure is only printed.
	 */
	private void getContactByJid() {
		new Thread() {
			@Override
			public void run() {
				try {
					friendGetFromServer();
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Looks at this account's waiting rows. The first row whose jid equals the sender is accepted,
	 * and its subwaiting set to 0 once the roster call succeeds. If that call fails, the row stays
	 * waiting and false is returned.
	 */
	protected boolean isSubWaiting() {
		SQLiteDatabase Database = ((Engine)Engine.
				getInstance()).getDatabaseService().getSQLiteDatabase();
		// Fetches every waiting row of the current account; the loop then checks the jid against
		// the sender itself.
		Cursor cursor = Database.rawQuery("Select * from ucgroupmember"
				+ " INNER JOIN ucmember"
				+ " ON ucgroupmember.memberID = ucmember.memberID"
				+ " INNER JOIN ucusergroup"
				+ " ON ucgroupmember.groupID = ucusergroup.groupID"
				+ " where ucmember.subwaiting = ?"
				+ " and ucmember.username = ?"
							   , new String[]{"1",((Engine)Engine.
									   getInstance()).getConfigurationService().getString(
											   NgnConfigurationEntry.IDENTITY_IMPNUM,"5000")});
		
		if(cursor != null && cursor.moveToFirst()) {	
			// moveToFirst already placed the cursor on the first row, so each pass reads the
			// current row and then advances with moveToNext.
			for(int i=0; i<cursor.getCount(); i++) {
				if(cursor.getString(cursor.getColumnIndex("jid")) != null
						&& cursor.getString(cursor.getColumnIndex("jid")).equals(mfromJid))
				{
					try {
						// The nickname and the group come from the joined row, with groupName
						// taken from ucusergroup.
						createSubscribered(cursor.getString(cursor.getColumnIndex("jid")), 
								cursor.getString(cursor.getColumnIndex("nick")), 
								new String[]{cursor.getString(cursor.getColumnIndex("groupName"))});
					} catch (XMPPException e) {
						cursor.close();
						return false;
					}
					ContentValues content = new ContentValues();
					// Cleared only after the roster set succeeded, so a failed accept stays
					// waiting and can be tried again.
					content.put("subwaiting", 0);
					Database.update("ucmember", content, 
							"memberID=?", new String[]{cursor.getString(cursor.getColumnIndex("memberID"))});
					
					cursor.close();
					return true;
				}
				cursor.moveToNext();
			}
		} else {
			if (cursor != null)
				cursor.close();
			cursor = Database.rawQuery("Select * from ucgroupmember"
					+ " INNER JOIN ucmember"
					+ " ON ucgroupmember.memberID = ucmember.memberID"
					+ " INNER JOIN ucusergroup"
					+ " ON ucgroupmember.groupID = ucusergroup.groupID"
					+ " where ucmember.jid = ?"  
					+ " and ucmember.username = ?"
								   , new String[]{mfromJid, ((Engine)Engine.
										   getInstance()).getConfigurationService().getString(
												   NgnConfigurationEntry.IDENTITY_IMPNUM,"5000"),});
			if (cursor != null) {
				if (cursor.moveToFirst()) {}
			}
		}
		// Reached when no waiting row has the sender's jid, or when the account has no waiting
		// rows at all; false either way.
		if (cursor != null)
			cursor.close();
		return false;
	}
	
	/**
	 * 从服务器获取该联系人的信息
	 * @throws XMPPException
	 */
	protected void friendGetFromServer() throws XMPPException {
	    final Connection conn = ConnectionUtils.getConnection();
		Contacts packet = new Contacts();
		packet.setType(IQ.Type.SET);
		
		// Builds a custom Contacts IQ of type SET with message type friend_get, asking about
		// mfromJid.
		packet.personal.setMsgType("friend_get");
		
		packet.personal.item.jid = mfromJid;
		
        // Registered before sending so the reply cannot arrive before anything is listening for
        // it.
        PacketCollector collector = conn.createPacketCollector(
                new PacketIDFilter(packet.getPacketID()));
        
		// Receives the same ID-filtered reply as the collector. It removes itself on the first
		// packet and, on RESULT, attaches the stored reason before checkContactExist runs.
		PacketListener myListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Log.v("PacketListener", "packetID = "+packet.getPacketID()+",\nxml="+packet.toXML() + ",type = " + ((IQ)packet).getType());
				conn.removePacketListener(this);

				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					if (packet instanceof Contacts) {
						
						((Contacts)packet).personal.item.reason = msubreason;
						((Contacts)packet).personal.item.checkContactExist();
					}
				}
			}
		};
		conn.addPacketListener(myListener, new AndFilter(new PacketIDFilter(packet.getPacketID())));
        
        //send
        conn.sendPacket(packet);
        
		// Blocks up to the Smack reply timeout; the cast expects the reply to be parsed as a
		// Contacts packet.
		Contacts response = (Contacts)collector.nextResult(
                SmackConfiguration.getPacketReplyTimeout());
        //Stop queuing results
        collector.cancel();
        // On timeout the listener never fired, so it is removed here.
        if (response == null) {
            conn.removePacketListener(myListener);
            throw new XMPPException("No response from server.");
        }
        else if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }
	}
	
	/**
	 * 通过该userJID创建一项，并对其赞成订阅
	 */
	public void createSubscribered(String userJid, String nickname, String[] groups) throws XMPPException {
    	// Both checks throw unchecked IllegalStateException, which the declared XMPPException does
    	// not cover.
    	if (!ConnectionUtils.getConnection().isAuthenticated()) {
            throw new IllegalStateException("Not logged in to server.");
        }
        if (ConnectionUtils.getConnection().isAnonymous()) {
            throw new IllegalStateException("Anonymous users can't have a roster.");
        }
        
        RosterPacket rosterPacket = new RosterPacket();
        rosterPacket.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(userJid,
        		nickname);
        
        // Null and blank names are skipped, so {"Friends", " ", null} adds only "Friends".
        if (groups != null) {
            for (String group : groups) {
                if (group != null && group.trim().length() > 0) {
                    item.addGroupName(group);
                }
            }
        }
        rosterPacket.addRosterItem(item);
        
        // Collector is created before sending, for the same ordering reason as in
        // friendGetFromServer.
        PacketCollector collector = ConnectionUtils.getConnection().createPacketCollector( 
                new PacketIDFilter(rosterPacket.getPacketID()));
        //send
        ConnectionUtils.getConnection().sendPacket(rosterPacket);
        //gain result
        IQ response = (IQ)collector.nextResult(
                SmackConfiguration.getPacketReplyTimeout());
        // Stop queuing results
        collector.cancel();
        
        // A null reply means the reply timeout passed with no answer.
        if (response == null) {
            throw new XMPPException("No response from the server.");
        }
        // If the server replied with an error, throw an exception.
        else if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        }
        
        //回复该加我好友的响应
        Presence subscribed = new Presence(Presence.Type.subscribed);
        // Sent only after the roster set succeeded; no reply is awaited for this presence.
        subscribed.setTo(userJid);
        
        ConnectionUtils.getConnection().sendPacket(subscribed);
	}
	
	/**
	 * 在后台线程中通知服务器删除该联系人
	 * @param jid
	 */
	public void friendDelStep1(final String jid) {
		// Returns at once; on the worker thread both XMPPException and any other exception are
		// only printed.
		Log.w("IMContacterReceiver", "friendDelStep1 in jid = " + jid);
		new Thread() {
			@Override
			public void run() {
				try {
					friendDelStep1ToServer(jid);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();		
	}
	
	/**
	 * 1.通知服务器，自己删除对该联系人的订阅申请
	 */
	protected void friendDelStep1ToServer(String jid) throws XMPPException {
	    Connection conn = ConnectionUtils.getConnection();
		Contacts packet = new Contacts();
		packet.setType(IQ.Type.SET);
		
		// Same request shape as friend_get but with message type friend_del; the listener below
		// only logs the reply.
		packet.personal.setMsgType("friend_del");
		
		packet.personal.item.jid = jid;
		
        PacketCollector collector = conn.createPacketCollector(
                new PacketIDFilter(packet.getPacketID()));
        
		PacketListener myListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Log.v("PacketListener", "packetID = "+packet.getPacketID()+",\nxml="+packet.toXML() + ",type = " + ((IQ)packet).getType());
				Log.v("IMContacterReceiver", "friendDelStep1ToServer type = " + ((IQ)packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
				}
			}
		};
		conn.addPacketListener(myListener, new AndFilter(new PacketIDFilter(packet.getPacketID())));
        
        //send
        conn.sendPacket(packet);
        
		Contacts response = (Contacts)collector.nextResult(
                SmackConfiguration.getPacketReplyTimeout());
        //Stop queuing results
        collector.cancel();
        // Removed here whether or not a reply came, because this listener does not remove itself.
        conn.removePacketListener(myListener);
        if (response == null) {
            throw new XMPPException("No response from server.");
        }
        else if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }
	}

}
