/*
 * Serves as a base screen for contact views. At construction it collects the engine's contact,
 * SIP, database and configuration services, and it sets header button visibility from a screen
 * type. It also offers XMPP roster and presence operations over the shared ConnectionUtils
 * connection. A broadcast receiver, registered in onCreate and unregistered in onDestroy, turns
 * intent actions into calls to protected hook methods whose bodies here are empty or only log. The
 * roster helpers either delegate to Smack's Roster and ContacterManager or build presence and
 * roster IQ packets directly, and only createSubscribered waits for a server reply.
 */
package com.bw.acrophone.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.EventBus;
import com.lidroid.xutils.util.LogUtils;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnContactService;
import org.doubango.ngn.services.INgnSipService;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.packet.RosterPacket;

public class Contact extends BaseScreen {
	private static String TAG = Contact.class.getCanonicalName();
	/**
	 * Static, so all instances share it: the two-argument constructor overwrites it, the
	 * no-argument constructor leaves it unchanged, and setVisable reads whatever was last stored
	 * (null if nothing was).
	 */
	private static SCREEN_TYPE mtype;
	public SQLiteDatabase mDatabase;
	protected INgnConfigurationService mConfigurationService;
	protected INgnContactService mContactService;
	protected INgnSipService mSipService;
	/**
	 * 联系人表的属性
	 */
	protected static String[] memberColumns = { "memberID", "memberName",
		"username",  "uc", "jid","officeTel", 
		"homeTel","mobile1", "mobile2", "officeAddr", 
		"homeAddr", "email", "fax", "department",
		"unit", "duty", "gender", "birth",
		"pinyin", "pinyinShort", "ringPath","ringPath", "imagePath", "nick", "note",
		"ucOutFlag", "officeTelOutFlag", "homeTelOutFlag", "mobile1OutFlag", "mobile2OutFlag", 
		"avatarurl", "subreason", "substatus", "subwaiting", 
		"isunit", "unitparentid", "unitlevelnum", "unitordernum"
	};

	/**
	 * 联系人组表的属性
	 */
	protected static String[] groupColumns = { "groupID", "groupName",
		"username", "auth", "ringPath",
		"createTime",  "editTime"
	};
	/**
	 * 单位表的属性
	 */
	protected static String[] unitColumns = { "id", "parentid", 
		"name", "levelnum", "ordernum", "info", "addr", "url", 
		"phone", "fax"
	};

	/**
	 * 单位成员表的属性
	 */
	protected static String[] unitMemberColumns = { "id", "parentid", 
		"levelnum", "ordernum", "name", "ucnum", "officetel", "hometel", 
		"mobile1", "mobile2", "officeAddr", "homeAddr",
		"email", "fax", "department", "unit", "duty", "gender", "birth", 
		"pinyin", "pinyinShort",
		"ringPath","note" 
	};

	public Contact() {
		// Passes CONTACT_T to the base class but does not touch mtype.
		super(SCREEN_TYPE.CONTACT_T, TAG);
		Init();
	}
	public Contact(SCREEN_TYPE type, String id) {
		super(type, id);
		mtype = type;
		Init();
	}
	/**
	 * Called from both constructors, so the services are fetched during construction, before any
	 * lifecycle callback such as onCreate.
	 */
	private void Init(){
		mContactService = getEngine().getContactService();
		mSipService = getEngine().getSipService();
		mDatabase = getEngine().getDatabaseService().getSQLiteDatabase();
		mConfigurationService = getEngine().getConfigurationService();
	}
	// /////////////////////////////////////////////
	//监听好友相关的广播
	// /////////////////////////////////////////////
	private ContacterReceiver receiver = null;
	final String mTableNameUCmember = "ucmember";
	final String mTableNameUCusergroup = "ucusergroup";
	final String mTableNameUCgroupmember = "ucgroupmember";
	final String mTableNameUCUnit = "ucunit";
	final String mTableNameUCUnitMember = "ucunitmember";
	
	/**
	 * Each branch forwards one action to a hook. The user extra is null-checked only for the log
	 * line, so hooks can receive null when the extra is absent.
	 */
	private class ContacterReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			User user = intent.getParcelableExtra("lovesong_user");
			if(user!=null){
				Log.w("ContacterReceiver", "@ action = " + action + ",user = "
						+ user.getJID());
			}
			if ("acrophone.roster.added".equals(action)) {
				// add 'user' to the contact list in UI
				addUserReceive(user);
			}  else if ("acrophone.roster.deleted".equals(action)) {
				// remove 'user' from the contact list in UI
				deleteUserReceive(user);
			}  else if ("acrophone.presence.changed".equals(action)) {
				// change the avatar of 'jid' in the contact list in UI
				String jid = intent.getStringExtra(EventBus.JID_KEY);
				// This branch takes the JID from the EventBus.JID_KEY extra instead of the user
				// extra.
				changePresenceReceive(jid);
			} else if ("acrophone.roster.updated".equals(action)) {
				// update 'user' in the contact list in UI
				updateUserReceive(user);
			} else if ("acrophone.subscribe".equals(action)) {
				String subFrom = intent.getStringExtra("acrophone.subscribe.from");
				subscripUserReceive(subFrom);
			} else if("refrash_contact_broadcast".equals(action)){
				String reason = intent.getStringExtra("reason");
				// A toast is shown only for a non-null, non-empty reason; the refresh hook runs
				// either way.
				if((reason != null)&&(!reason.isEmpty())){
					Toast.makeText(Contact.this, reason, Toast.LENGTH_SHORT).show();
				}
				refrashcontact();
			} else if("refresh_organize_broadcast".equals(action)){
				LogUtils.e("----------" + action);
				// error_code defaults to 2 when the intent carries no such extra.
				int error_code = intent.getIntExtra("error_code", 2);
				refreshOrganize(error_code);
			}
		}
	}
	
	/**
	 * This hook and the ones below have empty bodies here (subscripUserReceive only logs), so any
	 * behaviour comes from an overriding screen.
	 */
	protected void addUserReceive(User user) {

	}
	protected void deleteUserReceive(User user) {

	}
	protected void changePresenceReceive(String jid) {
	}
	protected void updateUserReceive(User user){

	}
	protected void subscripUserReceive(String subFrom){
		Log.w("ContacterReceiver", "subscripUserReceive subFrom = " + subFrom);
	}
	protected void refrashcontact(){
		
	}
	
	protected void refreshOrganize(int error_code){
		
	}
	/**
	 * Sends a bare presence of the given type, such as subscribe or unsubscribe, to jid without
	 * waiting for a reply.
	 */
	protected void sendSubscribe(Presence.Type type, String jid) {
		Presence presence = new Presence(type);
		presence.setTo(jid);
		ConnectionUtils.getConnection().sendPacket(presence);
	}

	/**
	 * This helper and the two group helpers below delegate to ContacterManager with the current
	 * connection.
	 */
	protected void setNickname(User user, String nickname) {
		ContacterManager.setNickname(user, nickname, ConnectionUtils.getConnection());
	}

	protected void addUserToGroup(User user, String groupName) {
		ContacterManager.addUserToGroup(user, groupName, ConnectionUtils.getConnection());
	}

	protected void removeUserFromGroup(User user, String groupName) {
		ContacterManager.removeUserFromGroup(user, groupName,ConnectionUtils.getConnection());
	}
	
	public void createSubscriber( String subJid, String subName,java.lang.String[] groupName  ) throws XMPPException {
		ConnectionUtils.getConnection().getRoster().createEntry(subJid, subName, groupName);
	}

	protected void removeSubscriber( String subJid ) throws XMPPException {

		// Looks up the roster entry for subJid and asks Smack to remove it, so the entry must
		// already be in the roster.
		Roster roast = ConnectionUtils.getConnection().getRoster();
		RosterEntry subEntry = roast.getEntry(subJid);
		roast.removeEntry(subEntry);
	}

	protected void updateGroupName(String oldName, String newName) {
		Roster roast = ConnectionUtils.getConnection().getRoster();
		// A group named oldName must exist, since Roster.getGroup returns null for an unknown
		// name.
		RosterGroup group = roast.getGroup(oldName);
		group.setName(newName);
	}
	protected void createSubscriberByReason(String subJid ,String subName,java.lang.String[] groupName, String strReason ) throws XMPPException{
		
        // Both login checks throw IllegalStateException before anything is sent; on success a
        // subscribe presence carrying strReason as its status goes to subJid.
        if (!ConnectionUtils.getConnection().isAuthenticated()) {
            throw new IllegalStateException("Not logged in to server.");
        }
        if (ConnectionUtils.getConnection().isAnonymous()) {
            throw new IllegalStateException(
                    "Anonymous users can't have a roster.");
        }

        Presence presence = new Presence(Type.subscribe);
        presence.setTo(subJid);
        presence.setStatus(strReason);
        ConnectionUtils.getConnection().sendPacket(presence);
	}
	public void createSubscribered(String subJid ,String subName,java.lang.String[] groups) throws XMPPException{
		
		if (!ConnectionUtils.getConnection().isAuthenticated()) {
            throw new IllegalStateException("Not logged in to server.");
        }
        if (ConnectionUtils.getConnection().isAnonymous()) {
            throw new IllegalStateException(
                    "Anonymous users can't have a roster.");
        }
        // Builds a roster SET IQ holding one item for subJid, skipping null or blank group names,
        // and then approves the contact's subscription.
        RosterPacket rosterPacket = new RosterPacket();
        rosterPacket.setType(IQ.Type.SET);

        RosterPacket.Item item = new RosterPacket.Item(subJid, subName) ;

            // Set the new group names.
            if (groups != null) {
                for (String group : groups) {
                    if (group != null && group.trim().length() > 0) {
                        item.addGroupName(group);
                    }
                }
            }
            
        rosterPacket.addRosterItem(item);
        // The collector filters on this packet's ID and is created before sending, so a fast reply
        // cannot slip past it.
        PacketCollector collector = ConnectionUtils.getConnection()
                .createPacketCollector(
                        new PacketIDFilter(rosterPacket.getPacketID()));
        ConnectionUtils.getConnection().sendPacket(rosterPacket);
        // Blocks for up to Smack's reply timeout. A null result means the wait expired, and an
        // ERROR reply is raised as XMPPException; in either case no subscribed presence is sent.
        IQ response = (IQ) collector.nextResult(SmackConfiguration
                .getPacketReplyTimeout());
        collector.cancel();

        if (response == null) {
            throw new XMPPException("No response from the server.");
        } else if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        }

		
		// Reached only after a successful reply; the subscribed presence grants subJid the right
		// to see this user's presence.
		Presence presence = new Presence(Type.subscribed);
		presence.setTo(subJid);
		ConnectionUtils.getConnection().sendPacket(presence);
		collector.cancel();
	}
	public void Subscribe( String subJid ) throws XMPPException{
		
        Presence subscription = new Presence(Type.subscribe);
        // The collector is cancelled right after sending, so this call never waits for or reads a
        // reply.
        PacketCollector collector = ConnectionUtils.getConnection().createPacketCollector(
                               new PacketIDFilter(subscription.getPacketID()));

        subscription.setTo(subJid);
        ConnectionUtils.getConnection().sendPacket(subscription);
        collector.cancel();
	}
	public void UnSubscribe(String subJid) throws XMPPException{
		// Sends an unsubscribe presence to subJid without waiting for a reply.
		Presence presence = new Presence(Type.unsubscribe);
		presence.setTo(subJid);
		ConnectionUtils.getConnection().sendPacket(presence);
	}
	
	public void DelRoster(String subJid, String subEntryName) throws XMPPException {
		
        // Same login checks as createSubscribered. The item type remove asks the server to drop
        // subJid from the roster, and the packet is sent without waiting, so a server error does
        // not surface here.
        if (!ConnectionUtils.getConnection().isAuthenticated()) {
            throw new IllegalStateException("Not logged in to server.");
        }
        if (ConnectionUtils.getConnection().isAnonymous()) {
            throw new IllegalStateException(
                    "Anonymous users can't have a roster.");
        }

        RosterPacket rosterPacket = new RosterPacket();
        rosterPacket.setType(IQ.Type.SET);

        RosterPacket.Item item = new RosterPacket.Item(subJid, subEntryName) ;
            item.setItemType(RosterPacket.ItemType.remove);

        rosterPacket.addRosterItem(item);
        ConnectionUtils.getConnection().sendPacket(rosterPacket);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册好友广播接收器
		receiver = new ContacterReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1 places this receiver ahead of default-priority receivers for ordered
		// broadcasts. Only "refresh_organize_broadcast" is added, so of the receiver's branches
		// only that one is reached through this registration.
		filter.setPriority(1);

		filter.addAction("refresh_organize_broadcast");	

		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onDestroy() {
			
		// Skips unregistering when onCreate never created the receiver.
		if(receiver != null){
			unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initHeaderView(String caption) {
		
			// setVisable runs after the base header setup, so its visibility choices are the last
			// ones applied.
			super.initHeaderView(caption);
			setVisable();
	}
	
	protected void setVisable(){
		// The default is back and option shown, with menu, clean and settings hidden. With
		// CONTACT_ALL_T, back is hidden and menu shown while option stays; with CONTACT_SEARCH_T,
		// option is hidden and back stays.
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnMenu.setVisibility(View.GONE);
		mBtnClean.setVisibility(View.GONE);
		mBtnSettings.setVisibility(View.GONE);
		mBtnOption.setVisibility(View.VISIBLE);
		// Because mtype is static, the result follows the type stored by the most recently built
		// two-argument instance, not necessarily this screen's own type.
		if(mtype == SCREEN_TYPE.CONTACT_ALL_T){
			mBtnBack.setVisibility(View.GONE);
			mBtnMenu.setVisibility(View.VISIBLE);
		}else if(mtype == SCREEN_TYPE.CONTACT_SEARCH_T 
				|| mtype == SCREEN_TYPE.CONTACT_MULTISELECT_T 
				|| mtype == SCREEN_TYPE.CONTACT_UC_SEARCH_T
				|| mtype == SCREEN_TYPE.MESSAGE_SYSTEM
				|| mtype == SCREEN_TYPE.CONTACT_NEW_T
				|| mtype == SCREEN_TYPE.CONTACT_LOCAL_T){
			mBtnOption.setVisibility(View.GONE);
		}
	}

}
