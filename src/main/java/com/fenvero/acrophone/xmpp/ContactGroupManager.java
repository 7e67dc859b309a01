/*
 * Manages personal contact groups. Groups, memberships and the ring setting are read from
 * ContactDao. Group changes are sent to the server as Contacts IQ SET requests. Each change waits
 * for a reply through sendPacketWithTimeout, with the caller's callback passed as the manager
 * callback, and then notifies observers of the change type. The start, reset and stop lifecycle
 * calls do no work and return true.
 */
package com.fenvero.acrophone.xmpp;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Provider.Contacts;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.data.ContactDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ContactGroupManager extends BaseManager implements IContactGroupManager {

	private static final String TAG = ContactGroupManager.class.getCanonicalName();
	private Logger mLogger = LogUtil.getLogger(getClass());
	
	private ContactDao mContactDao = new ContactDao();
	@Override
	public boolean start() {
		
		return true;
	}

	@Override
	public boolean reset() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public Map<String, String> getMemberIDAndGroupID() {
		return mContactDao.getGroupMember();
	}

	@Override
	public Map<String, String> getGroupIDAndGroupName() {
		
		Map<String, String> groupMap = mContactDao.getGroup();
		return groupMap;
	}
	
    @Override
	public boolean groupNameExist(String groupName) {
		Map<String, String> groupMap = mContactDao.getGroup();
		// Matches each group name exactly and case-sensitively; a name is found even if it appears
		// under several group IDs.
		return groupMap.values().contains(groupName);
	}
	
	@Override
	public void createGroup(String groupName, final XmppCallback callback) throws XMPPException {
		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		
		request.personal.setMsgType("group_add");
		request.personal.group.groupName = groupName;
		request.personal.group.auth = "8";
		
		request.personal.group.ringPath = "D:/music/01.mp3";
		request.personal.group.createTime = "2013:12:24";
		request.personal.group.editTime = "2014:12:24";
		// Passing null first means only the caller's callback sees the reply; if the wait throws,
		// the groupAdd notification below is skipped.
		sendPacketWithTimeout(request, null, callback);
		mObserveable.notifyUpdateType(XmppObservable.UpdateType.groupAdd);
		
	}

	@Override
	public void updateGroup(String groupID, String groupName, final XmppCallback callback) throws XMPPException {
		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("group_update");
		request.personal.group.groupID = groupID;
		request.personal.group.groupName = groupName;
		request.personal.group.auth = "8";
		
		request.personal.group.ringPath = "D:/music/01.mp3";
		request.personal.group.createTime = "2013:12:24";
		request.personal.group.editTime = "2014:12:24";
		sendPacketWithTimeout(request, null, callback);
		mObserveable.notifyUpdateType(XmppObservable.UpdateType.groupUpdate);
		
	}

	@Override
	public void deleteGroup(String groupID, final XmppCallback callback) throws XMPPException {
		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("group_del");
		request.personal.group.groupID = groupID;
		// Only the group ID is assigned for a delete; the name, auth and ring fields are not set
		// here.
		sendPacketWithTimeout(request, null, callback);
		mObserveable.notifyUpdateType(XmppObservable.UpdateType.groupDel);
		
	}

	@Override
	public void moveMemberTo(String memberID, String groupID, String groupIDtmp, final XmppCallback callback) throws XMPPException {
		
		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("member_move");
		request.personal.group.groupID = groupID;
		request.personal.group.groupID_temp = groupIDtmp;
		request.personal.item.memberID = memberID;
		Log.e("ContactGroup", groupID+":"+groupIDtmp+":"+memberID);
		// The caller's callback gets the reply first, then this one, which notifies contacts
		// observers only for a RESULT reply; the cast assumes the reply parses as Contacts.
		sendPacketWithTimeout(request, new XmppCallback(){

			@Override
			public void callback(Packet packet) {
				Contacts iq = (Contacts) packet;
				if(iq.getType() == IQ.Type.RESULT){
					mObserveable.notifyUpdateType(XmppObservable.UpdateType.contacts);
				}
				
			}
			
			
		}, callback);
		
	}

	@Override
	public String getRingId() {
		
		return mContactDao.getRingIdByUser(ConnectionUtils.loginName);
	}

	@Override
	public boolean setRing(String ringId) {
		
		return mContactDao.setRingByUser(ringId, ConnectionUtils.loginName);
	}

	@Override
	public AssetFileDescriptor getRingFd() {
		String ringId = mContactDao.getRingIdByUser(ConnectionUtils.loginName);
		HashMap<String, String> ringMap = XmppEngine.getInstance().getStatusManager().getRingMap();
		AssetFileDescriptor afd = null;
		// 未设置铃声时使用第一个铃声
		if(FecUtil.isNullString(ringId)){
			for(String key : ringMap.keySet()){
				ringId = key;
				break;
			}
		}
		String ringName = ringMap.get(ringId);
		try {
			// The ring name is opened as an asset path; on IOException the stack trace is printed
			// and null is returned.
			afd = IMSDroid.getContext().getAssets().openFd(ringName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return afd;
	}

}
