/*
 * One-to-one chat screen built on ChatBaseActivity. It binds the person send behavior to mTo in
 * onCreate and again in resetData, and builds an attachment menu whose file entry depends on a
 * privilege.
 */
package com.fenvero.acrophone.message.ui;

import android.os.Bundle;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.behavior.MessageSendBehaviorFactory;

import java.util.ArrayList;

/**
 * 
 * 单聊界面
 *
 */
public class SingleChatActivity extends ChatBaseActivity {

	public static final String TAG = SingleChatActivity.class
			.getCanonicalName();

	protected SingleChatActivity(
			com.fenvero.acrophone.message.ui.ChatBaseActivity.ChatScreenType type,
			String TAG) {
		super(type, TAG);
	}
	
	public SingleChatActivity(){
		super(ChatScreenType.SINGLE_CHAT, TAG);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and binds mTo to the person send behavior.
		XmppEngine.getInstance().getMessageManager().initSendBehavior(mTo,
				MessageSendBehaviorFactory.Type.person);
	}

	@Override
	protected void resetData() {
		// Rebinds the same behavior, so a reset ends up with the same sending setup as a fresh
		// create.
		XmppEngine.getInstance().getMessageManager().initSendBehavior(mTo,
				MessageSendBehaviorFactory.Type.person);
	}

	 @Override
	 protected void initFunctions(){
			mFuncList = new ArrayList<AddFunc>();
			mFuncList.add(new AddFunc(PICTURE, R.string.picture,
					R.drawable.btn_chat_add_picture_selector));
			mFuncList.add(new AddFunc(VEDIO, R.string.micro_vedio,
					R.drawable.btn_chat_add_vedio_selector));
			mFuncList.add(new AddFunc(LOCATION, R.string.loc_content_title,
					R.drawable.btn_chat_add_location_selector));
			// The file entry is added only when the send-file privilege is held, and that check
			// runs each time the menu is rebuilt.
			if (PrivilegeUtil
					.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_SENDFILE)) {
				mFuncList.add(new AddFunc(FILE, R.string.file,
						R.drawable.btn_chat_add_file_selector));
			}
	    }
}
