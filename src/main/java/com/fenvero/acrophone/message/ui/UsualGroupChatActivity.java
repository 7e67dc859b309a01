/*
 * Runs a multi-user chat screen. initData reads the room jid and title from the launching intent
 * and marks that room's stored messages read; onCreate and resetData both select the group send
 * behavior for that jid and fetch its MultiUserChat from the group manager. The settings button
 * gathers the room's current occupants, drops the user's own jid and opens AddChatPeopleActivity
 * with the room details, including whether the user owns the room. onCreate, resetData and the
 * settings action all depend on mTo, which initData sets.
 */
package com.fenvero.acrophone.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.ui.AddChatPeopleActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.behavior.MessageSendBehaviorFactory;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.util.ArrayList;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * @ClassName: UsualGroupChatActivity 
 * @Function: 多人聊天
 *
 */
public class UsualGroupChatActivity extends ChatBaseActivity {
	public static final String TAG = UsualGroupChatActivity.class.getCanonicalName();
	private MultiUserChat mMutiChat;
	private String mRoomName;
	
	protected UsualGroupChatActivity(
			com.fenvero.acrophone.message.ui.ChatBaseActivity.ChatScreenType currentMode,
			String selfName) {
		super(currentMode, selfName);
	}
	/**
	 * Android creates activities through a public no-argument constructor, so this one fixes the
	 * mode to TEMPORARY_GROUP_CHAT and passes TAG as the self name.
	 */
	public UsualGroupChatActivity(){
		super(ChatScreenType.TEMPORARY_GROUP_CHAT, TAG);
	}
	
	/* (non-Javadoc)
	 * @see com.fenvero.acrophone.message.ui.ChatBaseActivity#initData()
	 */
	@Override
	public void initData() {
		mMessagePage=0;
		mMessageList=new ArrayList<>();
		// The launching intent must carry extras, since the bundle is used without a null check.
		Bundle bundle=getIntent().getExtras();
		mTo=bundle.getString("jid");
		chatTo=mTo;
		myAvatar=FecUtil.getAvatarUrlByJid(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
		mRoomName=bundle.getString("roomName");
		// The title falls back in order: the "roomName" extra, then the name stored for this jid
		// in ContacterManager.RoomNameList, then the generic group_chat_title string; a null or
		// empty value at each step moves on to the next.
		if (null==mRoomName||mRoomName.isEmpty()) {
			mRoomName=ContacterManager.RoomNameList.get(mTo);
			if (null==mRoomName||mRoomName.isEmpty()) {
				mRoomName=getString(R.string.group_chat_title);
			}
		}
		// Passes "1" as the read state for every stored message of this room, so opening the
		// screen clears its unread state.
		XmppEngine.getInstance().getMessageManager().updateMsgReadState(mTo, "1");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XmppEngine.getInstance().getMessageManager()
				.initSendBehavior(mTo,
						MessageSendBehaviorFactory.Type.group);
		// This is null when the group manager holds no MultiUserChat for mTo; getAllMember then
		// returns an empty list.
		mMutiChat=XmppEngine.getInstance().getGroupManager().getMultiUserChatMap().get(mTo);
		resetViews();
	}
	@Override
	protected void resetData() {
		XmppEngine.getInstance().getMessageManager()
				.initSendBehavior(mTo, MessageSendBehaviorFactory.Type.group);
		mMutiChat=XmppEngine.getInstance().getGroupManager().getMultiUserChatMap().get(mTo);
	}
	public void resetViews() {
		mTvChatName.setText(mRoomName);  // 设置名字
		// Group chat hides the file, fire and callback controls that the base screen provides.
		mTvFile.setVisibility(View.GONE);
		fire.setVisibility(View.GONE);
		callback.setVisibility(View.GONE);
	}
	@Override
	protected void actionOfBtnChatSetting() {
		ArrayList<String> affiliates = new ArrayList<String>();
		getAllMember(affiliates);
		// Drops the own "login@host" entry from the list handed to the member picker.
		affiliates.remove(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
		Bundle bundle = new Bundle();
		bundle.putString("jid", mTo);
		bundle.putString("style", "mulroom");
		bundle.putString("from", XmppConstant.ChatType.TemporaryChat.toString());
		bundle.putStringArrayList("affiliates", affiliates);
		bundle.putString("chatname", mRoomName);
		UcRoom ur = XmppEngine.getInstance().getGroupManager()
				.getTGroupChatMap().get(mTo);
		// Ownership is decided by comparing the room owner with the user's bare jid "login@host";
		// a missing room record or owner gives "nohasInterest".
		if (null != ur && null != ur.getRoomOwner()
				&& ur.getRoomOwner().equals(ConnectionUtils.loginName + "@" + ConnectionUtils.host))
			bundle.putString("Interest", "hasInterest");
		else
			bundle.putString("Interest", "nohasInterest");

		Intent intent = new Intent();
		intent.setClass(this, AddChatPeopleActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, CHAT_SETTING_RESULT);
	}
	 // 获取聊天室的所有成员
	private void getAllMember(ArrayList<String> allMemberlist){
		Log.e("chat_debug", "获取聊天室的所有成员");
		if (null == mMutiChat) {
			return;
		}
		Log.e("chat_debug", "muc hashCode = "+mMutiChat.hashCode() +" getRoom ="+mMutiChat.getRoom()+" OccupantsCount ="+mMutiChat.getOccupantsCount());
		final String atSign = "@";
        try {
            for (java.util.Iterator<String> it = mMutiChat.getOccupants(); it.hasNext();) {
                String tmp_entry = it.next();
                String tmp_user = tmp_entry.substring(0,
                		tmp_entry.lastIndexOf("/"));
                String tmp_user_name = tmp_entry.substring(tmp_entry
                        .lastIndexOf("/") + 1);
                if (tmp_user.equals(mTo)) {
                	allMemberlist.add(tmp_user_name+atSign+ConnectionUtils.host);
                	Log.e("chat_debug", "成员名字;"+tmp_user_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	@Override
	protected void initFunctions() {
		// The add menu of this screen offers only picture and video.
		mFuncList=new ArrayList<AddFunc>();
		mFuncList.add(new AddFunc(PICTURE, R.string.picture, R.drawable.btn_chat_add_picture_selector));
		mFuncList.add(new AddFunc(VEDIO, R.string.micro_vedio, R.drawable.btn_chat_add_vedio_selector));
	}
}
