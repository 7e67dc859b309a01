/*
 * Group chat screen built on ChatBaseActivity. initData reads the room JID, title and join action
 * from the intent extras, loads the room's members into the inherited list and updates the read
 * state. onCreate picks the send behavior from the action, sets up the header and notice views,
 * and registers as a group-manager observer; onDestroy unregisters it. resetData asks the server
 * for the member list again and reapplies the send behavior, and the settings screen opens only
 * while the room is still in the joined-room map.
 */
package com.fenvero.acrophone.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.ui.UCChatDetail;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.behavior.MessageSendBehaviorFactory;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

/**
 * 群聊界面
 *
 */
public class PersistentGroupChatActivity extends ChatBaseActivity {

	public static final String TAG = PersistentGroupChatActivity.class.getCanonicalName();
	/**
	 * The action chooses the send behavior: "join" maps to group and "notJoin" to delgroup; any
	 * other value binds no behavior.
	 */
	private String action = "join";
	protected PersistentGroupChatActivity(
			com.fenvero.acrophone.message.ui.ChatBaseActivity.ChatScreenType type,
			String TAG) {
		super(type, TAG);
	}
	
	public PersistentGroupChatActivity(){
		super(ChatScreenType.PERSISTENCE_GROUP_CHAT, TAG);
	}

	@Override
	public void initData() {
		mMessagePage = 0;
		mMessageList = new ArrayList<>();
		Bundle bundle = getIntent().getExtras();
		mTo = bundle.getString("jid");
		try {
			// Members are copied only for rooms in the joined-room map, and any exception is
			// swallowed, so the screen still opens with an empty member list.
			if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo)) {
				Map<String, UcRoomMember> map = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo).getMemberMap();
				if (map != null) {
					for (Map.Entry<String, UcRoomMember> mem : map.entrySet()) {
						list.add(mem.getValue());
					}
				}
			}
		} catch (Exception e) {
		}

		chatTo = mTo;
		// Our own avatar is looked up by the JID built as loginName@host.
		myAvatar = FecUtil.getAvatarUrlByJid(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
		mChatName = bundle.getString("chatname");

		action = bundle.getString("action");
		XmppEngine.getInstance().getMessageManager().updateMsgReadState(mTo, "1");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(action.equals("join")){
			XmppEngine.getInstance().getMessageManager().initSendBehavior(mTo, MessageSendBehaviorFactory.Type.group);
		}else if (action.equals("notJoin")) {
			XmppEngine.getInstance().getMessageManager().initSendBehavior(mTo, MessageSendBehaviorFactory.Type.delgroup);
		}
		resetViews();
		// Registered here and removed in onDestroy, so the group manager does not keep notifying a
		// destroyed screen.
		XmppEngine.getInstance().getGroupManager().addObserver(this);
	}

	@Override
	protected void resetData() {
		LogUtils.e("--------call resetData---------");
		LogUtil.getLogger(PersistentGroupChatActivity.class).error("-----call persistentgroupchat activity resetData----");
		try {
			if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo)) {
				// The callback runs when the reply arrives. It fetches the room again because the
				// room may have left the map in the meantime, then clears and refills the list so
				// no stale members stay.
				XmppEngine.getInstance().getGroupManager().sendQueryGroupMembers(mTo, new XmppCallback() {
					
					@Override
					public void callback(Packet packet) {
						UcRoom room = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo);
						if (room == null) {
							return;
						}
						Map<String, UcRoomMember> map = room.getMemberMap();
						list.clear();
						for (Map.Entry<String, UcRoomMember> mem : map.entrySet()) {
							list.add(mem.getValue());
						}
					}
				});
			} 
		} catch (Exception e) {
		}

		if(action.equals("join")){
			XmppEngine.getInstance().getMessageManager().initSendBehavior(mTo, MessageSendBehaviorFactory.Type.group);
		}else if (action.equals("notJoin")) {
			XmppEngine.getInstance().getMessageManager().initSendBehavior(mTo, MessageSendBehaviorFactory.Type.delgroup);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XmppEngine.getInstance().getGroupManager().removeObserver(this);
	}

	public void resetViews(){

		mTvChatName.setText(mChatName);
		mTvFile.setVisibility(View.GONE);
		fire.setVisibility(View.GONE);
		callback.setVisibility(View.GONE);
		// A room missing from the joined-room map shows the kicked-out notice banner.
		if(!XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo)){
			chatNoticeLayout.setVisibility(View.VISIBLE);
			chatNoticeMsg.setText(getString(R.string.kicked_out));
		}
		
	}

	
	@Override
	protected void actionOfBtnChatSetting() {
		// Settings open only for joined rooms; otherwise a short toast explains why.
		if(!XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo)){
			Toast.makeText(getApplicationContext(),
					getString(R.string.kicked_out_or_dis), Toast.LENGTH_SHORT).show();
		}else{
			Bundle mBundle = new Bundle();
			mBundle.putString("jid", mTo);
			mBundle.putString("chatname", mChatName);
			Intent mIntent = new Intent();
			mIntent.setClass(this, UCChatDetail.class);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, CHAT_SETTING_RESULT);
		}
	}
	
	 @Override
	 protected void initFunctions(){
			// Group chats offer picture, video and file sharing, with no location entry.
			mFuncList = new ArrayList<AddFunc>();
			mFuncList.add(new AddFunc(PICTURE, R.string.picture,
					R.drawable.btn_chat_add_picture_selector));
			mFuncList.add(new AddFunc(VEDIO, R.string.micro_vedio,
					R.drawable.btn_chat_add_vedio_selector));
			mFuncList.add(new AddFunc(FILE_SHARE, R.string.share_file,
					R.drawable.btn_chat_add_file_selector));
	    }
}
