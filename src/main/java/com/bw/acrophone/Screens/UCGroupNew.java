package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.ContactGroupSelectedAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.view.DefButton;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.manager.MChatManager;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.util.FecUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

public class UCGroupNew extends Contact {
	private static String[] memberColumns = {
		"memberID",
		"memberName",
		"username",
		"uc",
		"jid",
		"officeTel",
		"homeTel",
		"mobile1",
		"mobile2",
		"officeAddr",
		"homeAddr",
		"email",
		"fax",
		"department",
		"unit",
		"duty",
		"gender",
		"birth",
		"pinyin",
		"pinyinShort",
		"ringPath",
		"ringPath",
		"imagePath",
		"nick",
		"note",
		"ucOutFlag",
		"officeTelOutFlag",
		"homeTelOutFlag",
		"mobile1OutFlag",
		"mobile2OutFlag",
	};

	/**
	 * Used as the log tag and passed to the superclass as the screen's origin name.
	 */
	private static String TAG = UCGroupNew.class.getCanonicalName();
	private int REQUEST_CODE = 1;
	protected EditText mEditTextGroupName;
	protected DefButton mImageButtonSave;
	protected DefButton mImageButtonCancel;
	protected ImageButton mBtnAddMembers;
	private ContactGroupSelectedAdapter mAdapter;
	/**
	 * Rebuilt from scratch by each call to getUserList, so it only ever holds the users currently
	 * selected in Constants.SelectMemberForUC.
	 */
	private List<User> mUserList;
	private ListView mListView;
	/**
	 * Room names taken once from ContacterManager.ucRoomList in onCreate; both the save click and
	 * the text watcher reject a name found here, and the list is not refreshed while the screen
	 * lives.
	 */
	private ArrayList<String> mRoomListName;
	private NSideBar sideBar;

	public UCGroupNew() {
		super(SCREEN_TYPE.CONTACT_GROUP_NEW_T, TAG);
	}

	public UCGroupNew(SCREEN_TYPE id, String fromName) {
		super(id, fromName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here lets the list pick up members chosen on the ContactMultiSelect screen
		// when this screen comes back to the front.
		getUserList();
		mListView = (ListView) findViewById(R.id.lv_listview);
		// The old adapter is removed as an observer before it is replaced, so only the adapter on
		// screen stays registered with the contact service.
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		mAdapter = new ContactGroupSelectedAdapter(UCGroupNew.this, mUserList,
				ContactMultiSelect.MULTI_SELECT_TYPE.SELECT_CONTACT, mhandler);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the current adapter so the contact service no longer holds it after the
		// screen is gone.
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_group_new);
		initHeaderView(getString(R.string.string_contact_group_uc_new));
		sideBar = (NSideBar) findViewById(R.id.sidebar);
		sideBar.setVisibility(View.GONE);
		mBtnOption.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.lv_listview);
		mEditTextGroupName = (EditText) findViewById(R.id.et_group_name);
		mEditTextGroupName.addTextChangedListener(new ChatTextWatcher());
		mImageButtonSave = (DefButton) findViewById(R.id.btn_save);
		mImageButtonCancel = (DefButton) findViewById(R.id.btn_cancel);
		mBtnAddMembers = (ImageButton) findViewById(R.id.btn_addmember);
		mImageButtonSave.setOnClickListener(this);
		mImageButtonCancel.setOnClickListener(this);
		mBtnAddMembers.setOnClickListener(this);
		// Clears the shared member selections when the screen is created;
		// Constants.SelectMemberForUC is not cleared here but when the picker opens and after a
		// room is created.
		Constants.SelectMember.clear();
		Constants.selectMemberMid.clear();
		mRoomListName = new ArrayList<String>();
		for (int i = 0; i < ContacterManager.ucRoomList.size(); i++) {
			mRoomListName.add(ContacterManager.ucRoomList.get(i).getRoomName());
		}
	}

	/**
	 * Queries ucmember rows for the current account (IDENTITY_IMPNUM, "5000" if unset) with a
	 * non-empty jid and not marked as a unit, ordered by pinyinShort, then keeps only rows whose
	 * uc is in Constants.SelectMemberForUC; if that holds "801" and "802", only those two rows
	 * become users, still in pinyinShort order.
	 */
	protected void getUserList() {
		mUserList = new ArrayList<User>();
		Cursor cursor = mDatabase.rawQuery(
				"select * from ucmember where username = ? and (jid is not null and jid != ?) and (isunit!=1 or isunit is NULL) order by pinyinShort ASC",
				new String[] {((Engine) Engine.getInstance()).getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPNUM, "5000"), "" });
		while (cursor.moveToNext()) {
			String fecUC = cursor.getString(cursor
					.getColumnIndex("uc"));
			if (Constants.SelectMemberForUC.contains(fecUC)) {
				User user = new User();
				user.setUcId(fecUC);
				user.setJID(cursor.getString(cursor
						.getColumnIndex("jid")));
				user.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				user.setMemberID(cursor.getString(cursor
						.getColumnIndex("memberID")));
				user.setSubscribReason(cursor.getString(cursor.getColumnIndex("subreason")));
				user.setIsSubscribWaiting(cursor.getString(cursor.getColumnIndex("subwaiting")));
				user.setName(cursor.getString(cursor
						.getColumnIndex("nick")));
				FecUtil.setUserDisplayName(user, this);
				mUserList.add(user);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		case R.id.btn_cancel:
			back();
			break;
		case R.id.btn_save:
			// Checks run in this order: existing name, then any space, then blank; a name of only
			// spaces hits the space check first, so the trim check only catches empty text or
			// other whitespace such as tabs.
			if (mRoomListName.contains(mEditTextGroupName.getText().toString())) {
				Toast.makeText(this, "该群已存在，无法创建", Toast.LENGTH_SHORT).show();
			} else {
				if (mEditTextGroupName.getText().toString().contains(" ")) {
					Toast.makeText(this, "群名不允许出现空格", Toast.LENGTH_SHORT)
							.show();
				} else if (mEditTextGroupName.getText().toString()
						.trim().isEmpty()) {
					Toast.makeText(this, "请填写UC群名", Toast.LENGTH_SHORT).show();
				} else {
					Log.v(TAG, mEditTextGroupName.getText().toString());
					// Off the UI thread, as creating the room waits on the server; the outcome
					// comes back through mhandler.
					mpd = ProgressDialog.show(this, "", "请稍等...", true);
					new Thread() {
						@Override
						public void run() {
							createMulroom();
						}
					}.start();
				}
			}
			break;
		case R.id.btn_addmember:
			// Empties the selection so the picker (SELECT_TYPE 6) starts fresh; when this screen
			// resumes, onResume rebuilds the list from whatever the selection then holds.
			Constants.SelectMemberForUC.clear();
			Bundle bdaddgroup = new Bundle();
			bdaddgroup.putInt( "SELECT_TYPE", 6);
			getEngine().getScreenService().show(ContactMultiSelect.class,bdaddgroup);
			break;
		}
	}

	/**
	 * Enables the save button only for text that has no space, is not an existing room name and is
	 * not empty, matching the checks in onClick except that emptiness is tested without trimming.
	 */
	public class ChatTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text_value = s.toString();
			if (text_value.contains(" ")) {
				mImageButtonSave.changeBtnStatus(false);
				Toast.makeText(UCGroupNew.this, "群名不允许出现空格",
						Toast.LENGTH_SHORT).show();
			} else if (mRoomListName.contains(text_value)) {
				mImageButtonSave.changeBtnStatus(false);
				Toast.makeText(UCGroupNew.this, "该群已存在，无法创建",
						Toast.LENGTH_SHORT).show();
			} else if (text_value.isEmpty()) {
				mImageButtonSave.changeBtnStatus(false);
			} else {
				mImageButtonSave.changeBtnStatus(true);
			}
		}

	}

	private ProgressDialog mpd;
	/**
	 * what 0 dismisses the dialog and leaves the screen, 1 dismisses it and stays (both sent by
	 * createMulroom), and 10 rebuilds the member list; this handler is passed to the adapter.
	 */
	private Handler mhandler = new Handler() {
		// Created as a field, this handler runs on the UI thread, which is why createMulroom on
		// its worker thread reports through it instead of touching views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(UCGroupNew.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				back();
				break;
			case 1:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(UCGroupNew.this, "保存失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 10:
				// Same rebuild as in onResume, triggered by the adapter through this handler.
				getUserList();
				getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
				mAdapter = new ContactGroupSelectedAdapter(UCGroupNew.this, mUserList,
						ContactMultiSelect.MULTI_SELECT_TYPE.SELECT_CONTACT, mhandler);
				mListView.setAdapter(mAdapter);
				break;
			}
		};
	};

	/**
	 * Runs on the worker thread started by the save click and ends by sending exactly one message:
	 * 0 on success, 1 on any failure.
	 */
	private void createMulroom() {
		String roomName = mEditTextGroupName.getText().toString();
		// Repeats the space check on the worker thread and reports it as a failure (message 1).
		if (roomName.contains(" ")) {
			mhandler.sendEmptyMessage(1);
		} else {
			String roomJid = null;
			roomJid = ConnectionUtils.loginName + "_"
					+ System.currentTimeMillis() + "@conference."
					+ ConnectionUtils.host;
			String storedRoomName;
			RoomInfo roominfo;
			// Every catch below reports the failure through mhandler and returns, so the code after
			// this block runs only when every step in the try finished.
			try {
				MultiUserChat muc = new MultiUserChat(
						ConnectionUtils.getConnection(), roomJid);
				MChatManager.mulThread.put(roomJid, muc);
				createRoom(roomName, muc, Constants.SelectMemberForUC,
						roomJid);
				// The room is recorded in ContacterManager only after createRoom returned, since
				// createRoom throws on failure and the catches below return first.
				ContacterManager.roomJidList.add(roomJid);
				ContacterManager.RoomNameList.put(roomJid, roomName);
				storedRoomName = ContacterManager.RoomNameList.get(roomJid);
				// Asks the server for the new room's info to obtain its subject and description.
				roominfo = MultiUserChat.getRoomInfo(
						ConnectionUtils.getConnection(), roomJid);
			} catch (XMPPException e) {
				mhandler.sendEmptyMessage(1);
				return;
			} catch (IllegalStateException e) {
				mhandler.sendEmptyMessage(1);
				return;
			} catch (Exception e) {
				mhandler.sendEmptyMessage(1);
				return;
			}
			String subject = "";
			String description = "";
			// A null subject or description becomes an empty string, so Util.addMulroom always
			// receives non-null text.
			if (roominfo.getSubject() == null) {
				subject = "";
			} else {
				subject = roominfo.getSubject();
			}
			if (roominfo.getDescription() == null) {
				description = "";
			} else {
				description = roominfo.getDescription();
			}
			// Hands the room to Util.addMulroom with the status "accept", then message 0 dismisses
			// the dialog and leaves the screen.
			Util.addMulroom(roomJid, storedRoomName, subject, description,
					"accept");
			mhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Creates the room with the login name as nickname and submits its configuration. A failure
	 * in creation or configuration is thrown on as an IllegalStateException, so no invitations
	 * are sent and the caller stops.
	 */
	public void createRoom(String roomName, MultiUserChat muc,
			ArrayList<String> affiliates, String roomJid) {

		try {
			// The login name is the nickname used to join the room being created.
			muc.create(ConnectionUtils.loginName);

			Form form = muc.getConfigurationForm();
			Form answerForm = form.createAnswerForm();

			Iterator<FormField> fields = form.getFields();

			// Every non-hidden field with a variable is given its default answer first, so the
			// answer form is complete before the settings below override specific fields.
			while (fields.hasNext()) {
				FormField field = fields.next();
				String type = field.getType();

				if (!FormField.TYPE_HIDDEN.equals(type)
						&& field.getVariable() != null) {
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}

			answerForm.setAnswer("muc#roomconfig_persistentroom", true);// 允许注册的房间持久
			answerForm.setAnswer("muc#roomconfig_membersonly", true); // 仅允许注册用户登入
			answerForm.setAnswer("muc#roomconfig_allowinvites", false);// 允许占有者邀请其他人
			answerForm.setAnswer("muc#roomconfig_changesubject", false); // 允许占有者更改主题
			answerForm.setAnswer("muc#roomconfig_roomname", roomName); // 房间名称
			answerForm.setAnswer("muc#roomconfig_enablelogging", false); // 记录房间对话
			answerForm.setAnswer("x-muc#roomconfig_registration", true); // 仅允许注册的昵称登陆
			muc.sendConfigurationForm(answerForm);

		} catch (XMPPException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		// The caller passes Constants.SelectMemberForUC as affiliates, so the loop bound and the
		// indexed list are one list; each selected member gets one invitation, and an empty
		// selection sends none.
		if (affiliates.size() != 0) {
			for(int i=0;i<affiliates.size();i++){
				Util.sendMsgToInvite(roomJid, roomName,Constants.SelectMemberForUC.get(i));
			}
		}
		//clear selected value
		Constants.SelectMemberForUC.clear();
	}

}
