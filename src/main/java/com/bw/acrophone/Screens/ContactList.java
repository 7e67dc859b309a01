/*
 * Shows the members of one contact group, or of one organizational unit, as a list indexed by
 * first letter, with an option popup whose entries depend on the group's stored permission level.
 * onCreate reads the launch extras: a non-empty "groupid" loads members through a join of ucmember
 * and ucgroupmember and builds the group menu; otherwise a non-empty "parentid" loads unit members
 * from ucmember and builds a shorter menu. Each loaded member is merged with the live roster from
 * ContacterManager to get its presence, and is tagged with a letter key that the side bar uses to
 * jump. Renaming or deleting the group sends an IQ SET packet on a background thread, and the
 * outcome is reported through mhandler, which dismisses the progress dialog and updates the screen
 * on the main thread.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.ContactAllAdapter;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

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

/**
 * mDatabase, mBtnOption, getEngine, initHeaderView, getRight and getHeaderHeight are not declared
 * here and are inherited through Contact.
 */
public class ContactList extends Contact {
	/**
	 * These are the what codes mhandler handles. deleteGroups and updateGroups post them as the
	 * literals 0 to 3, so renumbering them means changing those calls as well.
	 */
	private static final int MESSAGE_DEL_GROUP_FAILD = 1;
	private static final int MESSAGE_DEL_GROUP_SUCCESS = 0;
	private static final int MESSAGE_UPDATE_GROUP_FAILD = 3;
	private static final int MESSAGE_UPDATE_GROUP_SUCCESS = 2;
	private static String TAG = ContactList.class.getCanonicalName();
	private LinearLayout mllgrouplist;
	private LinearLayout mllgroupnull;
	private Button btnAddMember;
	private PopupNewMenu mOptionPopupMenu;
	private ProgressDialog mPD;
	/**
	 * Handed to the adapter in onCreate. refrashcontact refills this same instance so that the
	 * adapter keeps seeing the current rows.
	 */
	private List<User> mUserList;
	private ListView mListView;
	private ContactAllAdapter mAdapter;
	private NSideBar sideBar;
	private TextView dialog;
	/**
	 * Launch extras. The add-member click listener reads this field only when clicked, so
	 * assigning it after that listener is registered still works.
	 */
	private Bundle mbd;
	private String mTitle;
	/**
	 * Null or empty on a unit screen. changePresenceReceive uses this to tell group screens from
	 * unit screens.
	 */
	private String mGroupID;
	public ContactList() {
		super(BaseScreen.SCREEN_TYPE.CONTACT_LIST, TAG);
	}

	public ContactList(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		mllgrouplist = (LinearLayout) findViewById(R.id.ll_grouplist);
		mllgroupnull = (LinearLayout) findViewById(R.id.ll_groupnull);
		btnAddMember = (Button) findViewById(R.id.btn_addmember);
		btnAddMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bdadd = new Bundle();
				// Opens the multi-select screen with SELECT_TYPE 8 and the current group, exactly
				// as the add-member popup item does.
				bdadd.putInt("SELECT_TYPE", 8);
				bdadd.putString("groupid", mbd.getString("groupid"));
				getEngine().getScreenService().show(ContactMultiSelect.class, bdadd);
			}
		});
		mbd = getIntent().getExtras();
		if (null != mbd) {
			mTitle = mbd.getString("title");
			initHeaderView(mTitle);
			mGroupID = mbd.getString("groupid");
			// Group mode takes precedence. parentid is looked at only when groupid is missing or
			// empty.
			if( null!= mbd.getString("groupid") && !mbd.getString("groupid").isEmpty()){
				getUserList(mbd.getString("groupid"));
				// getUserList must run before the size check below, because it is what creates
				// mUserList.
				initGroupPopMenu();
				// For an empty group, the list area is swapped for the empty placeholder. The add
				// button is hidden only when an "auth" extra is present and differs from "8";
				// without an auth extra the button stays visible.
				if (mUserList.size() < 1) {
					mllgrouplist.setVisibility(View.GONE);
					mllgroupnull.setVisibility(View.VISIBLE);
					if(null!=mbd.getString("auth") && !mbd.getString("auth").equals("8")){
						btnAddMember.setVisibility(View.GONE);
					}
				}
			}else if( null!= mbd.getString("parentid") && !mbd.getString("parentid").isEmpty()){
				getUserListFromUnitMember(mbd.getString("parentid"));
				initUnitPopMenu();
			}
		}
		mListView = (ListView) findViewById(R.id.lv_listview);

		// The adapter keeps this list reference, so later reloads must refill this instance rather
		// than replace it.
		mAdapter = new ContactAllAdapter(this, mUserList);
		mListView.setAdapter(mAdapter);
		sideBar = (NSideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no member carries that letter, and in that
				// case the list does not scroll.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
		registerForContextMenu(mListView);
		// Toggles the popup, which one of the init*PopMenu calls above must already have built.
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
	}

	@Override
	protected void onDestroy() {
		// Detaches the adapter from the contact service's observable contacts so that it gets no
		// notifications after the screen is gone.
		getEngine().getContactService().getObservableContacts().deleteObserver(mAdapter);
		super.onDestroy();
	}

	/**
	 * A unit has no ucusergroup row, so only chat and group email are offered and there are no
	 * membership or edit entries.
	 */
	private void initUnitPopMenu() {
		ArrayList<Integer> OptionItemList = new ArrayList();
		OptionItemList.add(R.string.string_contact_im_chat);
		OptionItemList.add(R.string.string_contact_group_email_send);
		mOptionPopupMenu = new PopupNewMenu(this, new OnOptionItemClickEvent(
				OptionItemList), OptionItemList);
		mOptionPopupMenu.update();
	}
	
	private void initGroupPopMenu() {
		ArrayList<Integer> OptionItemList = new ArrayList();

		OptionItemList.add(R.string.string_contact_im_chat);
		OptionItemList.add(R.string.string_contact_group_email_send);
		OptionItemList.add(R.string.contact_list_addmember);
		OptionItemList.add(R.string.contact_list_delmember);
		OptionItemList.add(R.string.contact_editgroup);
		OptionItemList.add(R.string.contact_deletegroup);
		// The group row's auth column trims the six default entries. For auth 0 the menu keeps
		// chat and email; for 1 it keeps chat, email and add member; for 4 it keeps add and delete
		// member; for 2 it keeps chat and email and appends delete stranger. Any other value, or
		// no row at all, keeps all six.
		Cursor cursor = mDatabase.query("ucusergroup",
				null, "groupID=?",
				new String[] { mbd.getString("groupid") }, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			int auth = cursor.getInt(cursor
					.getColumnIndex("auth"));
			switch (auth) { 
				case 0:
					// The cast makes this call remove(Object), which removes the entry by value.
					// Without it, remove(int) would treat the resource id as a list index.
					OptionItemList.remove((Integer) R.string.contact_list_addmember);
					OptionItemList.remove((Integer) R.string.contact_list_delmember);
					OptionItemList.remove((Integer) R.string.contact_deletegroup);
					OptionItemList.remove((Integer) R.string.contact_editgroup);
					break;
				case 1:
					OptionItemList.remove((Integer) R.string.contact_list_delmember);
					OptionItemList.remove((Integer) R.string.contact_deletegroup);
					OptionItemList.remove((Integer) R.string.contact_editgroup);
					break;
				case 4:
					OptionItemList.remove((Integer) R.string.string_contact_im_chat);
					OptionItemList.remove((Integer) R.string.string_contact_group_email_send);
					OptionItemList.remove((Integer) R.string.contact_deletegroup);
					OptionItemList.remove((Integer) R.string.contact_editgroup);
					break;
				case 2:
					OptionItemList.remove((Integer) R.string.contact_deletegroup);
					OptionItemList.remove((Integer) R.string.contact_editgroup);
					OptionItemList.remove((Integer) R.string.contact_list_addmember);
					OptionItemList.remove((Integer) R.string.contact_list_delmember);
					OptionItemList.add(R.string.contact_list_delstranger);
					break;
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		// The click handler gets the same list as the menu, so a clicked position maps back to the
		// string id shown at that position.
		mOptionPopupMenu = new PopupNewMenu(this, new OnOptionItemClickEvent(OptionItemList), OptionItemList);
		mOptionPopupMenu.update();
	}
	/**
	 * Rows come back already ordered by pinyinShort from SQL and are not sorted again by letter
	 * here, unlike in getUserList. This list also sets no display name and no uc id.
	 */
	private void getUserListFromUnitMember(String parentid){
		mUserList = new ArrayList<User>();
		List<User> userlist = null;
		// The roster is indexed by JID so that each database row finds its live presence with one
		// map lookup. If JIDs repeat, the last roster entry wins.
		userlist = ContacterManager.getContacterList();
		HashMap<String, User> jidmap = new HashMap<String, User>();
		if(null != userlist){
			for(User user:userlist){
				jidmap.put(user.getJID(), user);
			}
		}
		Cursor cursor = mDatabase.query("ucmember", null, "unitparentid=?", new String[]{parentid},
				null, null, "pinyinShort ASC");
		while (cursor.moveToNext()) {
			User user = new User();
			user.setMemberName(cursor.getString(cursor
					.getColumnIndex("memberName")));
			user.setJID(
					cursor.getString(cursor
							.getColumnIndex("jid")));
			user.setId(cursor.getString(cursor
					.getColumnIndex("id")));
			user.setMemberID(cursor.getString(cursor
					.getColumnIndex("memberID")));
			user.setSubscribReason(cursor
					.getString(cursor
							.getColumnIndex("subreason")));
			user.setIsSubscribWaiting(cursor
					.getString(cursor
							.getColumnIndex("subwaiting")));
			user.setName(cursor.getString(cursor
					.getColumnIndex("nick")));
			user.setUrl(cursor.getString(cursor
					.getColumnIndex("avatarurl")));
			
			// Presence is merged only when the row's jid is in the roster. If the roster user is
			// available and the connection is authenticated, the roster status is used, with
			// "Hide" shown as "Offline" and an empty status becoming "Online". If the user is
			// unavailable but the connection is authenticated, the status is "Offline". With no
			// authenticated connection, the status stays unset.
			if (null != cursor.getString(cursor
							.getColumnIndex("jid"))
							&& null != jidmap.get(cursor.getString(cursor
							.getColumnIndex("jid")))) {
				User tempuser = jidmap.get(cursor.getString(cursor
						.getColumnIndex("jid")));
				if (tempuser.isAvailable() && ConnectionUtils.isConnect()
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					if (tempuser.getStatus() != null && !tempuser.getStatus().isEmpty()) {
						String status = tempuser.getStatus(); 
						if(status.equals("Hide")){
							status = "Offline";
						}
						user.setStatus(status);
						user.setShow(tempuser.getShow());
					} else {
						user.setStatus("Online");
					}
				} else if (ConnectionUtils.isConnect()
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					user.setStatus("Offline");
				}
			}
			// The sort key is the first character of the member name's pinyin, upper-cased. For
			// example, pinyin starting with "zhang" gives "Z", while a digit or a symbol falls to
			// "#".
			String sortString = PinYin4j.getPinYin(user.getMemberName())
					.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				user.setSortLetters(sortString.toUpperCase());
			} else {
				user.setSortLetters("#");
			}
			mUserList.add(user);
		}
		if (null != cursor) {
			cursor.close();
		}
	}

	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there. The worker threads post to it rather than touching dialogs or
	 * toasts themselves.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DEL_GROUP_SUCCESS:
				if (mPD != null) {
					mPD.dismiss();
				}
				Toast.makeText(ContactList.this, "删除组成功", Toast.LENGTH_SHORT)
						.show();
				// After a successful delete the screen is left, because the group it showed no
				// longer exists.
				back();
				break;
			// Both failure cases only dismiss the progress dialog and show no message.
			case MESSAGE_DEL_GROUP_FAILD:
				if (mPD != null) {
					mPD.dismiss();
				}

				break;
			case MESSAGE_UPDATE_GROUP_SUCCESS:
				if (mPD != null) {
					mPD.dismiss();
				}
				Toast.makeText(ContactList.this, "更新组成功", Toast.LENGTH_SHORT)
						.show();
				// Redraws the header with mTitle, which updateGroups' packet listener set from the
				// server reply before posting this code.
				initHeaderView(mTitle);
				break;

			case MESSAGE_UPDATE_GROUP_FAILD:
				if (mPD != null) {
					mPD.dismiss();
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * The dialog is prefilled with the group's current name from the database. The TextWatcher
	 * only warns while the user types; the positive button repeats both checks and calls
	 * updateGroupFromServer only when both pass. The cancel button just closes the dialog.
	 */
	protected void editGroup() {
		// 添加文字编辑框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入名称");
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.edit_name, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_uc_name);
		text.setText(getGroupName());
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed and compared ignoring case against reserved group names in
				// Chinese and English. For example, " default group " matches "Default Group".
				if (text.getText().toString().trim()
						.equalsIgnoreCase("常用联系人")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"默认组")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"陌生人")
						|| text.getText().toString().trim()
								.equalsIgnoreCase("黑名单")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"Top Contacts")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"Favorite List")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"Default Group")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"Stranger")
						|| text.getText()
								.toString()
								.trim()
								.equalsIgnoreCase(
										"Black List")) {
					Toast.makeText(ContactList.this, "此名称为系统关键字，禁止输入",
							Toast.LENGTH_SHORT).show();
				} else if (isDuplicateGroupName(text.getText().toString())) {
					Toast.makeText(ContactList.this, "该组已经存在",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		builder.setView(view);
		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(R.string.string_sure,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						if (text.getText().toString().trim()
								.equalsIgnoreCase("常用联系人")
								|| text.getText().toString().trim()
										.equalsIgnoreCase("默认组")
								|| text.getText().toString().trim()
										.equalsIgnoreCase("陌生人")
								|| text.getText().toString().trim()
										.equalsIgnoreCase("黑名单")
								|| text.getText()
										.toString()
										.trim()
										.equalsIgnoreCase(
												"Top Contacts")
								|| text.getText()
										.toString()
										.trim()
										.equalsIgnoreCase(
												"Favorite List")
								|| text.getText()
										.toString()
										.trim()
										.equalsIgnoreCase(
												"Default Group")
								|| text.getText()
										.toString()
										.trim()
										.equalsIgnoreCase(
												"Stranger")
								|| text.getText()
										.toString()
										.trim()
										.equalsIgnoreCase(
												"Black List")) {
							Toast.makeText(ContactList.this, "修改失败,组名不能为系统关键字",
									Toast.LENGTH_SHORT).show();
						} else if (isDuplicateGroupName(text.getText()
								.toString())) {
							Toast.makeText(ContactList.this, "修改失败,该组已经存在",
									Toast.LENGTH_SHORT).show();
						} else {
							String edit = text.getText().toString();
							// The untrimmed text is what gets sent as the new name.
							updateGroupFromServer(edit);

						}
					}
				}).show();
	}

	/**
	 * Returns true when any ucusergroup row has exactly this name, across all groups. It queries
	 * the engine's database directly rather than mDatabase. The initial value is overwritten on
	 * both branches.
	 */
	private boolean isDuplicateGroupName(String groupname) {
		Boolean result = true;
		SQLiteDatabase Database = Engine.getInstance().getDatabaseService()
				.getSQLiteDatabase();
		Cursor csr = Database.query("ucusergroup",
				new String[] {
						"groupID"},
				"groupName = ?",
				new String[] { groupname }, null, null, null);
		if (null != csr && csr.getCount() > 0) {
			result = true;
		} else {
			result = false;
		}
		if (null != csr) {
			csr.close();
		}
		return result;
	}

	/**
	 * Returns null when no row matches mGroupID.
	 */
	private String getGroupName() {
		String name = null;
		Cursor cursor = mDatabase.query("ucusergroup",
				null, "groupID = ?",
				new String[] {mGroupID}, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			name = cursor.getString(cursor
					.getColumnIndex("groupName"));
		}
		if (null != cursor) {
			cursor.close();
		}
		return name;
	}

	/**
	 * One ProgressDialog is reused for delete and rename. The blocking Smack round trip runs on a
	 * new thread because Android does not allow network I/O on the main thread, and mhandler
	 * dismisses the dialog.
	 */
	private void delGroupFromServer() {
		if (mPD == null) {
			mPD = new ProgressDialog(this);
		}
		if (!mPD.isShowing()) {
			mPD.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					deleteGroups(mbd.getString("groupid"));
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(MESSAGE_DEL_GROUP_FAILD);
				}
			}
		}.start();
	}

	private void updateGroupFromServer(final String newName) {
		if (mPD == null) {
			mPD = new ProgressDialog(this);
		}
		if (!mPD.isShowing()) {
			mPD.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					updateGroups(mGroupID, newName);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(MESSAGE_UPDATE_GROUP_FAILD);
				}
			}
		}.start();
	}

	/**
	 * A collector and a listener both watch the same packet ID. The listener posts the outcome to
	 * mhandler and removes itself after the first match, while the collector blocks up to the
	 * reply timeout so that the caller can get an exception.
	 */
	protected void deleteGroups(final String groupid) throws XMPPException {
		final Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal
				.setMsgType("group_del");
		request.personal.group.groupID = groupid;
		// The collector is created before sendPacket so that a fast reply cannot arrive unseen.
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		PacketListener myListener = new PacketListener() {
			public void processPacket(Packet packet) {
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				connection.removePacketListener(this);
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					// 0 is MESSAGE_DEL_GROUP_SUCCESS and 1 is MESSAGE_DEL_GROUP_FAILD.
					mhandler.sendEmptyMessage(0);
				} else {
					mhandler.sendEmptyMessage(1);
				}
			}
		};
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));
		connection.sendPacket(request);
		Contacts response = (Contacts) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		// On timeout the listener is removed, so a late reply cannot post a second outcome, and
		// then failure is posted before the exception is thrown. An error reply only throws here.
		if (response == null) {
			connection.removePacketListener(myListener);
			mhandler.sendEmptyMessage(1);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Sends the new name together with the row's current auth, ringPath, createTime and editTime.
	 * If no row matches, it posts code 3 and returns without sending anything.
	 */
	protected void updateGroups(final String groupid, final String newname)
			throws XMPPException {
		final Connection connection = ConnectionUtils.getConnection();
		Contacts request = new Contacts();
		Cursor cursor = mDatabase.query("ucusergroup",
				null, "groupID = ?", new String[]{groupid},
				null, null, null);
		// the group row supplies the fields sent along with the new name
		if (null == cursor || !cursor.moveToFirst()) {
			mhandler.sendEmptyMessage(3);
			if (null != cursor) {
				cursor.close();
			}
			return;
		}
		request.setType(IQ.Type.SET);
		request.personal
				.setMsgType("group_update");
		request.personal.group.groupID = groupid;
		request.personal.group.groupName = newname;
		request.personal.group.auth = cursor.getString(cursor
				.getColumnIndex("auth"));
		request.personal.group.ringPath = cursor.getString(cursor
				.getColumnIndex("ringPath"));
		request.personal.group.createTime = cursor.getString(cursor
				.getColumnIndex("createTime"));
		request.personal.group.editTime = cursor.getString(cursor
				.getColumnIndex("editTime"));
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		PacketListener myListener = new PacketListener() {
			public void processPacket(Packet packet) {
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				connection.removePacketListener(this);
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					// The title comes from the group name in the server's reply, not from the
					// typed text. It is stored before code 2 is posted so that mhandler's
					// initHeaderView shows it.
					mTitle = ((Contacts) packet).personal.group.groupName;
					mhandler.sendEmptyMessage(2);
				} else {
					mhandler.sendEmptyMessage(3);
				}

			}
		};
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));
		connection.sendPacket(request);
		Contacts response = (Contacts) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		// The cursor is closed only after the wait, although its values were already copied into
		// the request.
		if (null != cursor) {
			cursor.close();
		}
		if (response == null) {
			connection.removePacketListener(myListener);
			// This posts code 1. In mhandler that case, like code 3, only dismisses the progress
			// dialog.
			mhandler.sendEmptyMessage(1);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Toggles the option popup. It is shown anchored at the top right, offset by getRight() and
	 * the header height.
	 */
	class OnOptionClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 获取窗口展示起始的Y轴坐标
			if (!mOptionPopupMenu.isShowing()) {
				mOptionPopupMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
						getRight(), getHeaderHeight(v));
			} else {
				mOptionPopupMenu.dismiss();
			}
		}
	}

	/**
	 * Maps a clicked position back to a string id through the same list the menu was built from,
	 * so the two must stay in the same order. The search, new group, new contact and uc search
	 * cases are handled, but neither menu in this class adds them.
	 */
	class OnOptionItemClickEvent implements AdapterView.OnItemClickListener {

		List<Integer> menuTextList;

		public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			int textId = menuTextList.get(arg2);
			switch (textId) {
			case R.string.string_contact_search:
				getEngine().getScreenService().show(ContactSearch.class);
				break;
			case R.string.string_contact_group_new:
				getEngine().getScreenService().show(ContactGroupNew.class);
				break;
			case R.string.string_contact_new:
				getEngine().getScreenService().show(ContactNew.class);
				break;
			case R.string.string_contact_im_chat:
				Bundle bdim = new Bundle();
				bdim.putInt("SELECT_TYPE", 0);
				// If neither a group nor a unit id is present, the chat item opens nothing.
				if(null != mbd.getString("groupid") && !mbd.getString("groupid").isEmpty()){
					bdim.putString("groupid", mbd.getString("groupid"));
					getEngine().getScreenService().show(ContactMultiSelect.class, bdim);
				}else if(null != mbd.getString("parentid") && !mbd.getString("parentid").isEmpty()){
					bdim.putString("unitparentid", mbd.getString("parentid"));
					getEngine().getScreenService().show(ContactMultiSelect.class, bdim);
				}
				break;
			case R.string.string_contact_group_uc_search:
				getEngine().getScreenService().show(ContactUCSearch.class);
				break;
			case R.string.string_contact_group_email_send:
				Bundle bdemail = new Bundle();
				bdemail.putInt("SELECT_TYPE", 1);
				if(null != mbd.getString("groupid") && !mbd.getString("groupid").isEmpty()){
					bdemail.putString("groupid", mbd.getString("groupid"));
				}else if(null != mbd.getString("parentid") && !mbd.getString("parentid").isEmpty()){
					bdemail.putString("unitparentid", mbd.getString("parentid"));
				}
				// Unlike chat, group email opens the multi-select screen even when neither key was
				// added.
				getEngine().getScreenService().show(ContactMultiSelect.class, bdemail);
				break;
			case R.string.contact_list_addmember:
				Bundle bdadd = new Bundle();
				bdadd.putInt("SELECT_TYPE", 8);
				bdadd.putString("groupid", mbd.getString("groupid"));
				getEngine().getScreenService().show(ContactMultiSelect.class, bdadd);
				break;
			case R.string.contact_list_delmember:
				Bundle bddel = new Bundle();
				bddel.putInt("SELECT_TYPE",
						10);
				bddel.putString("groupid", mbd.getString("groupid"));
				getEngine().getScreenService().show(ContactMultiSelect.class,
						bddel);
				break;
			case R.string.contact_editgroup:
				editGroup();
				break;
			case R.string.contact_deletegroup:
				delGroupFromServer();
				break;
			case R.string.contact_list_delstranger:
				Bundle bddel1 = new Bundle();
				bddel1.putInt("SELECT_TYPE",
						3);
				bddel1.putString("groupid", mbd.getString("groupid"));
				getEngine().getScreenService().show(ContactMultiSelect.class,
						bddel1);
				break;
			}
			// The popup closes after every click, including ids with no case.
			mOptionPopupMenu.dismiss();
		}
	}

	/**
	 * Loads the members of the group that belong to the current user's account, which is read from
	 * IDENTITY_IMPNUM with a default when it is unset. Rows whose isunit is 1 are excluded, and a
	 * null isunit counts as not a unit. The results are then sorted by letter key.
	 */
	protected void getUserList(String groupid) {
		mUserList = new ArrayList<User>();
		List<User> userlist = null;
		userlist = ContacterManager.getContacterList();
		HashMap<String, User> jidmap = new HashMap<String, User>();
		if(null != userlist){
			for(User user:userlist){
				jidmap.put(user.getJID(), user);
			}
		}
		Cursor cursor = mDatabase.rawQuery("Select * from ucmember"
				+ " INNER JOIN ucgroupmember"
				+ " ON ucmember.memberID = ucgroupmember.memberID"
				+ " where ucgroupmember.groupID"
				+ " = ? and ucmember.username = ? and ("
				+ "isunit != 1  or "
				+ "isunit is null)", 
				new String[] {groupid, ((Engine)Engine.getInstance()).getConfigurationService().getString( NgnConfigurationEntry.IDENTITY_IMPNUM, "5000")});
		while (cursor.moveToNext()) {
			User user = new User();
			user.setMemberName(cursor.getString(cursor
					.getColumnIndex("memberName")));
			user.setJID(
					cursor.getString(cursor
							.getColumnIndex("jid")));
			// With "Select *", the ucmember columns come first, so column 0 is ucmember's first
			// column. Both tables have a memberID column, and the join makes the two values equal.
			user.setId(cursor.getString(0));
			user.setMemberID(cursor.getString(cursor
					.getColumnIndex("memberID")));
			user.setSubscribReason(cursor
					.getString(cursor
							.getColumnIndex("subreason")));
			user.setIsSubscribWaiting(cursor
					.getString(cursor
							.getColumnIndex("subwaiting")));
			user.setName(cursor.getString(cursor
					.getColumnIndex("nick")));
			user.setUrl(cursor.getString(cursor
					.getColumnIndex("avatarurl")));
			user.setUcId(cursor.getString(cursor
					.getColumnIndex("uc")));
			// The display name falls back in order: member name, nick, uc id, then a resource
			// placeholder. For example, an empty member name with the nick "Li" gives "Li".
			if (!FecUtil.isNullString(user.getMemberName())) {
				user.setDisplayName(user.getMemberName());
			} else if (!FecUtil.isNullString(user.getName())) {
				user.setDisplayName(user.getName());
			} else if (!FecUtil.isNullString(user.getUcId())) {
				user.setDisplayName(user.getUcId());
			} else {
				user.setDisplayName(getString(R.string.none_name_uc));
			}

			if (null != cursor.getString(cursor
							.getColumnIndex("jid"))
							&& null != jidmap.get(cursor.getString(cursor
							.getColumnIndex("jid")))) {
				User tempuser = jidmap.get(cursor.getString(cursor
						.getColumnIndex("jid")));
				if (tempuser.isAvailable() && ConnectionUtils.isConnect()
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					if (tempuser.getStatus() != null && !tempuser.getStatus().isEmpty()) {
						String status = tempuser.getStatus(); 
						if(status.equals("Hide")){
							status = "Offline";
						}
						user.setStatus(status);
						user.setShow(tempuser.getShow());
					} else {
						user.setStatus("Online");
					}
				} else if (ConnectionUtils.isConnect()
						&& ConnectionUtils.getConnection().isAuthenticated()) {
					user.setStatus("Offline");
				}
			}
			// The key here comes from the display name, so even the placeholder gets a letter or
			// "#".
			String sortString = PinYin4j.getPinYin(user.getDisplayName())
					.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				user.setSortLetters(sortString.toUpperCase());
			} else {
				user.setSortLetters("#");
			}
			mUserList.add(user);
		}
		// Collections.sort is stable and compares only the letter key, so members with the same
		// letter keep their SQL order. "#" sorts before "A", so non-letter names come first.
		Collections.sort(mUserList, new Comparator<User>() {
			@Override
			public int compare(User user1, User user2) {
				return user1.getSortLetters().compareTo(user2.getSortLetters());
			}
		});

		if (null != cursor) {
			cursor.close();
		}
	}

	@Override
	protected void refrashcontact() {
		// getUserList assigns a new list to mUserList. Its rows are copied into the instance the
		// adapter holds, and the field is pointed back at that instance before the adapter is
		// notified.
		List<User> shownList = mUserList;
		getUserList(mGroupID);
		shownList.clear();
		shownList.addAll(mUserList);
		mUserList = shownList;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * On a group screen, any presence change triggers a full reload of the group's members,
	 * whatever the jid.
	 */
	@Override
	protected void changePresenceReceive(String jid) {
		// Unit screens ignore presence changes and keep the statuses they had at load time.
		if (null != mGroupID && !mGroupID.isEmpty()) {
			refrashcontact();
		}
	}

	/**
	 * Runs getContacts off the main thread. Failures are only printed.
	 */
	private void getContactsThreads() {
		new Thread() {
			@Override
			public void run() {
				try {
					getContacts();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends an IQ GET with contacts_query on both the personal and the enterprise parts and waits
	 * up to the reply timeout. The reply is only checked for a timeout or an error; nothing in it
	 * is stored here, and the listener only logs it.
	 */
	private void getContacts() throws XMPPException {
		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.GET);
		request.personal
				.setMsgType("contacts_query");
		request.enterprise
				.setMsgType("contacts_query");
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		PacketListener myListener = new PacketListener() {
			public void processPacket(Packet packet) {
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
			}
		};
		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));
		connection.sendPacket(request);
		Contacts response = (Contacts) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}
}
