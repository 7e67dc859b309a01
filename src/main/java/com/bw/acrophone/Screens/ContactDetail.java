/*
 * Shows one contact's stored details as read-only fields and offers the actions allowed for that
 * contact: calls, chat, email, friend add and remove, frequent-group and blacklist moves, edit and
 * delete. onResume loads the member's rows into the shared cursor mcursor, fills the views from it
 * and then builds the option menu from the same rows, so those three steps must keep that order.
 * Server actions send Contacts IQ packets over the XMPP connection from worker threads. Each reply
 * is matched by packet id and turned into a message code for mhandler, which dismisses the shared
 * progress dialog, shows a toast and sometimes leaves the screen.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;

public class ContactDetail extends Contact {
	/**
	 * Canonical class name, passed to the parent constructor as this screen's id by the
	 * no-argument constructor.
	 */
	private static String TAG = ContactDetail.class.getCanonicalName();
	protected ImageView mIvAvatar;
	protected TextView mEditTextName;
	protected TextView mVcardNote;
	protected EditText mEditTextUC;
	protected EditText mEditTextOfficeTel;
	protected EditText mEditTextMobile1;
	protected EditText mEditTextMobile2;
	protected EditText mEditTextHomeTel;
	protected EditText mEditTextEmail;
	protected EditText mEditTextGender;
	protected EditText mEditTextBirth;
	protected EditText mEditTextUnit;
	protected EditText mEditTextDuty;
	protected EditText mEditTextDepartment;
	protected TextView mEditTextGroup;
	protected EditText mEditTextOfficeAddr;
	protected EditText mEditTextHomeAddr;
	protected EditText mEditTextNote;
	protected EditText mEditTextJid;
	private Button mChatBtn;
	private Button mCallBtn;
	private PopupNewMenu mOptionPopupMenu;
	/**
	 * Intent extras from onCreate; the "USER" parcelable in it is required, since muser is read
	 * without a null check.
	 */
	private Bundle mbundle;
	/**
	 * Member shown on this screen; its id drives the cursor query, and its memberID and JID go
	 * into the server requests.
	 */
	private User muser;
	/**
	 * One progress dialog shared by every server action; each handler outcome dismisses it, so
	 * whichever reply arrives first closes it for all actions running at once.
	 */
	private ProgressDialog mpd;
	/**
	 * Cursor over this member's group rows, or over its organisation row when it has none. Views,
	 * menu rules and requests all read its current row, so moving it changes what later code sees.
	 */
	private Cursor mcursor;
	private final String UC_FIELD = "uc";
	/**
	 * Maps each dialable number to true when that number's out-flag column is 1, meaning it is
	 * dialled as stored; false means the configured prefix is added first. makeVoiceCall rebuilds
	 * it on every call.
	 */
	HashMap<String, Boolean> outFlagmap;
	/**
	 * Outcome codes posted by worker threads and listeners; each action has a success and failure
	 * pair, except that code 6 carries the vCard note text in msg.obj.
	 */
	public static final int MSG_CONTACT_DEL_SUCCSED = 0;
	public static final int MSG_CONTACT_DEL_FAILD = 1;
	public static final int MSG_FRIEND_ADD_SUCCSED = 2;
	public static final int MSG_FRIEND_ADD_FAILD = 3;
	public static final int MSG_FRIEND_GET_SUCCSED = 4;
	public static final int MSG_FRIEND_GET_FAILD = 5;
	public static final int MSG_UPDATEVCARDNOTE = 6;
	public static final int MSG_COPYTOFREQUENT_SUCCSED = 7;
	public static final int MSG_COPYTOFREQUENT_FAILD = 8;
	public static final int MSG_FRIEND_DEL_SUCCSED = 9;
	public static final int MSG_FRIEND_DEL_FAILD = 10;
	public static final int MSG_CONTACT_UPDATE_SUCCSED = 11;
	public static final int MSG_CONTACT_UPDATE_FAILD = 12;
	public static final int MSG_DELFROMFREQUENT_SUCCSED = 13;
	public static final int MSG_DELFROMFREQUENT_FAILD = 14;
	/**
	 * Created on the activity's thread, so these cases run on the UI thread and may touch views
	 * and the dialog even though worker threads post the messages.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONTACT_DEL_SUCCSED:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// After a successful delete the contact is gone, so the screen closes instead of
				// staying on stale data.
				back();
				break;
			case MSG_CONTACT_DEL_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "删除失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_FRIEND_ADD_SUCCSED:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "添加好友成功，请等待对方验证",
						Toast.LENGTH_SHORT).show();
				back();
				break;
			case MSG_FRIEND_ADD_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "添加好友失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_FRIEND_GET_SUCCSED:
				// arg1 and arg2 hold the memberID and groupID parsed from the server reply. For an
				// organisation row (isunit "1") the dialog stays up and the contact_update request
				// follows; otherwise the dialog is dismissed here.
				if (mcursor.getString(mcursor.getColumnIndex("isunit")) != null
						&& mcursor.getString(mcursor.getColumnIndex("isunit"))
								.equals("1")) {
					syncOrgToMine(msg.arg1, msg.arg2);
				} else {
					if (mpd != null) {
						mpd.dismiss();
					}
				}
				Log.v("Acrophone", "MSG_FRIEND_GET_SUCCSED");
				break;
			case MSG_FRIEND_GET_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Log.v("Acrophone", "MSG_FRIEND_GET_FAILD");
				break;
			case MSG_UPDATEVCARDNOTE:
				// msg.obj is the vCard DESC text. The avatar is then reloaded from the cursor's
				// avatarurl, but only when that path is non-empty and the file exists.
				mVcardNote.setText(msg.obj.toString());
				if (mcursor.getCount() > 0
						&& mcursor.getString(
								mcursor.getColumnIndex("avatarurl")) != null
						&& !mcursor
								.getString(
										mcursor.getColumnIndex("avatarurl"))
								.isEmpty()) {
					File f = new File(mcursor.getString(mcursor
							.getColumnIndex("avatarurl")));
					if (f.exists()) {
						mIvAvatar
								.setImageURI(Uri.parse(mcursor.getString(mcursor
										.getColumnIndex("avatarurl"))));
					}
				}
				Log.v("Acrophone", "MSG_UPDATEVCARDNOTE");
				break;
			case MSG_COPYTOFREQUENT_SUCCSED:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "添加成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_COPYTOFREQUENT_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "添加失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_FRIEND_DEL_SUCCSED:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "移除好友成功",
						Toast.LENGTH_SHORT).show();
				// Removing a friend also ends this screen, matching the delete and add-friend
				// success cases.
				back();
				break;
			case MSG_FRIEND_DEL_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "移除好友失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_CONTACT_UPDATE_SUCCSED:
				if (mpd != null) {
					mpd.dismiss();
				}
				// Reports the contact_update result started by syncOrgToMine; the failure case may
				// also come straight from updateContacts when no reply arrives in time.
				Toast.makeText(ContactDetail.this, "组织架构联系人信息同步成功",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_CONTACT_UPDATE_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "组织架构联系人信息同步失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_DELFROMFREQUENT_SUCCSED:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "移除成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_DELFROMFREQUENT_FAILD:
				if (mpd != null) {
					mpd.dismiss();
				}
				Toast.makeText(ContactDetail.this, "移除失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	public ContactDetail() {
		super(SCREEN_TYPE.CONTACT_DETAIL_T, TAG);
	}

	public ContactDetail(SCREEN_TYPE eNextScreen, String id) {
		super(eNextScreen, id);
	}

	/**
	 * Runs updateContacts on a new thread because it blocks waiting for the server. Exceptions are
	 * only printed here; the user-facing result comes from the messages that updateContacts and
	 * its listener post.
	 */
	protected void syncOrgToMine(final int memberid, final int groupid) {
		new Thread() {
			public void run() {
				try {
					updateContacts("" + memberid, "" + groupid);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Order matters: the layout must be set before initHeaderView and mBtnOption are used, and mpd
	 * is created here so every later action can show it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		initHeaderView(getString(R.string.contact_detail_title));
		mBtnOption.setVisibility(View.VISIBLE);
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
		mbundle = this.getIntent().getExtras();
		muser = mbundle.getParcelable("USER");
		Log.v("tester", "muser.getMemberID() = " + muser.getMemberID()
				+ " muser.getid:" + muser.getId());
		outFlagmap = new HashMap<String, Boolean>();
		mpd = new ProgressDialog(this);
	}

	protected void onResume() {
		super.onResume();
		// The cursor is requeried on each resume, so edits made on other screens show up when
		// returning. initView and initPopupMenu both read it, and initView moves its row, so they
		// must run after this call and in this order.
		initCurcorByMemberID(muser.getId());
		initView();
		initPopupMenu();
	}

	/**
	 * Reads jid on the calling thread before starting the worker; a null or empty jid ends the
	 * method with no request.
	 */
	private void updateVcard() {
		final String jid = mcursor.getString(mcursor.getColumnIndex("jid"));
		if (jid == null || jid.isEmpty()) {
			return;
		}
		new Thread() {
			public void run() {
				VCard vCard = new VCard();
				try {
					vCard.load(ConnectionUtils.getConnection(), jid);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any existing file at the avatar directory plus jid plus ".jpg" is deleted before
				// Util.loadImage runs. A null result from loadImage stores an empty avatarurl,
				// which the views treat as no avatar.
				String filePath = ConnectionUtils.avatar;
				File file = new File(filePath);
				file.mkdirs();
				String imagename = filePath + jid;
				File f = new File(imagename + ".jpg");
				if (f.exists()) {
					f.delete();
				}
				String avatarPath = Util.loadImage(vCard, jid);
				ContentValues content = new ContentValues();
				if (avatarPath != null) {
					content.put("avatarurl", Util.loadImage(
							vCard,
							mcursor.getString(mcursor.getColumnIndex("jid"))));
				} else {
					content.put("avatarurl", "");
				}
				content.put("nick", vCard.getNickName());
				// Stores the avatar path and vCard nickname on the ucmember row whose memberID
				// matches the cursor's current row.
				mDatabase.update(
						"ucmember",
						content,
						"memberID=?",
						new String[] { mcursor.getString(mcursor
								.getColumnIndex("memberID")) });
				// The note text is posted only when the vCard has a non-empty DESC field;
				// otherwise the screen keeps the "UC号" text set by initView.
				if (vCard.getField("DESC") != null
						&& !vCard.getField("DESC").isEmpty()) {
					Message msg = new Message();
					msg.what = MSG_UPDATEVCARDNOTE;
					msg.obj = vCard.getField("DESC");
					mhandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Starts from the full list of actions and removes those that the contact's data or state
	 * rules out. The surviving ids become both the popup rows and, through OnOptionItemClickEvent,
	 * the mapping from row position back to an action.
	 */
	private void initPopupMenu() {
		ArrayList<Integer> OptionItemList = new ArrayList<Integer>();
		OptionItemList.add(R.string.contact_detail_menu_email);//邮件
		OptionItemList.add(R.string.contact_detail_menu_addtofrequently);//添加到常用
		OptionItemList.add(R.string.contact_detail_menu_delfromfrequently);//从常用删除
		OptionItemList.add(R.string.contact_detail_menu_addtoroster);//添加到好友
		OptionItemList.add(R.string.contact_detail_menu_deltoroster);//从好友删除
		OptionItemList.add(R.string.contact_detail_menu_addtoblacklist);//添加到黑名单
		OptionItemList.add(R.string.contact_detail_menu_deletetoblacklist);//从黑名单删除
		OptionItemList.add(R.string.contact_detail_menu_vcard);//Vcard
		OptionItemList.add(R.string.contact_detail_menu_edit);//编辑
		OptionItemList.add(R.string.contact_detail_menu_delete);//删除
		// Without a uc number the contact cannot be added as a friend.
		if (mcursor.getString(mcursor.getColumnIndex("uc")) == null) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_video);//视频
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtoroster);//添加到好友
		}
		// Three cases on jid. With no jid there is no chat, friend removal or vCard. When the jid
		// isn't a member row of the current user (unSubscrib true), chat and friend removal go.
		// Otherwise the contact is already listed, so add-friend goes.
		if (mcursor.getString(mcursor.getColumnIndex("jid")) == null) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_im);//IM
			OptionItemList.remove((Integer) R.string.contact_detail_menu_deltoroster);//从好友删除
			OptionItemList.remove((Integer) R.string.contact_detail_menu_vcard);//Vcard
		} else if (mcursor.getString(mcursor.getColumnIndex("jid")) != null
				&& unSubscrib(mcursor.getString(mcursor.getColumnIndex("jid")))) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_im);//IM
			OptionItemList.remove((Integer) R.string.contact_detail_menu_deltoroster);//从好友删除
		} else {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtoroster);//添加到好友
		}

		if (mcursor.getString(mcursor.getColumnIndex("email")) == null) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_email);//邮件
		}

		// Voice calling needs at least one of the five number columns; the check is for null only,
		// so an empty string still counts as present.
		if (mcursor.getString(mcursor.getColumnIndex("uc")) == null
				&& mcursor.getString(mcursor.getColumnIndex("officeTel")) == null
				&& mcursor.getString(mcursor.getColumnIndex("mobile1")) == null
				&& mcursor.getString(mcursor.getColumnIndex("mobile2")) == null
				&& mcursor.getString(mcursor.getColumnIndex("homeTel")) == null) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_voice);//音频
		}
		// More than one group row is taken to mean the member is already in the frequent group as
		// well. Example: rows for the default group and the frequent group give a count of 2, so
		// remove-from-frequent stays and add-to-frequent goes.
		if (mcursor != null && mcursor.getCount() > 1) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtofrequently);//添加到常用
		} else {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_delfromfrequently);//从常用删除
		}
		// The auth column is missing from the organisation-row cursor, hence the -1 check. auth
		// "4" on the current row marks the blacklist group, leaving only removal from the
		// blacklist. That row is the one initView's group loop stopped on.
		if (mcursor.getColumnIndex("auth") != -1
				&& "4".equals(mcursor.getString(mcursor.getColumnIndex("auth")))) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtoblacklist);//添加到黑名单
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtofrequently);//添加到常用
		} else {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_deletetoblacklist);//从黑名单删除
			if (mcursor.getString(mcursor.getColumnIndex("jid")) == null) {
				OptionItemList.remove((Integer) R.string.contact_detail_menu_addtoblacklist);//添加到黑名单
			}
		}
		// A global rights flag with the string value "false" hides blacklisting regardless of the
		// contact's state.
		if ("false".equals(Constants.rights_blacklis)) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtoblacklist);//添加到黑名单
		}
		// Organisation contacts (isunit "1") can't be edited, deleted, or moved into or out of the
		// frequent group or the blacklist from here.
		if ("1".equals(mcursor.getString(mcursor.getColumnIndex("isunit")))) {
			OptionItemList.remove((Integer) R.string.contact_detail_menu_edit);//编辑
			OptionItemList.remove((Integer) R.string.contact_detail_menu_delete);//删除
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtofrequently);//添加到常用
			OptionItemList.remove((Integer) R.string.contact_detail_menu_delfromfrequently);//从常用删除
			OptionItemList.remove((Integer) R.string.contact_detail_menu_addtoblacklist);//添加到黑名单
			OptionItemList.remove((Integer) R.string.contact_detail_menu_deletetoblacklist);//从黑名单删除
		}
		// A roster entry of type none means no subscription in either direction, so chat and
		// friend removal are hidden even when the member row exists.
		Roster roster = ConnectionUtils.getConnection().getRoster();
		RosterEntry re = roster.getEntry(muser.getJID());
		if (re != null) {
			if (re.getType() == RosterPacket.ItemType.none) {
				OptionItemList.remove((Integer) R.string.contact_detail_menu_im);//IM
				OptionItemList.remove((Integer) R.string.contact_detail_menu_deltoroster);//从好友删除
			}
		}
		mOptionPopupMenu = new PopupNewMenu(this, new OnOptionItemClickEvent(
				OptionItemList), OptionItemList);
		mOptionPopupMenu.update();
	}

	/**
	 * Returns true when no ucmember row has this jid under the current account name, read from
	 * IDENTITY_IMPNUM with "5000" as the fallback. A null cursor also counts as true. The cursor
	 * is closed before returning.
	 */
	private boolean unSubscrib(String jid) {
		boolean unsubscribe;
		Cursor cursor = mDatabase
				.rawQuery(
						"Select * from ucmember where jid=? and username=?",
						new String[] {
								jid,
								((Engine) Engine.getInstance())
										.getConfigurationService().getString(
												NgnConfigurationEntry.IDENTITY_IMPNUM,
												"5000") });
		if (cursor == null || cursor.getCount() <= 0) {
			unsubscribe = true;
		} else {
			unsubscribe = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return unsubscribe;
	}

	/**
	 * Leaves this screen, opens the chat screen with "to" and "person" extras, then sets isread to
	 * 1 in both message tables. The read-flag update matches on muser's JID together with the
	 * logged-in name and host, not on the jid argument.
	 */
	private void createChat(String jid) {
		Bundle bundle = new Bundle();
		bundle.putString("to", jid);
		bundle.putString("person", Util.getUserName(jid));
		getEngine().getScreenService().back();
		getEngine().getScreenService().startActivity(this,
				SingleChatActivity.class, bundle);
		SQLiteDatabase open = Engine.getInstance().getDatabaseService()
				.getSQLiteDatabase();
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		String selection = "fromSubJid=? and followOwner=? and host=?";
		String[] selectionArgs = { muser.getJID(), ConnectionUtils.loginName,
				ConnectionUtils.host };
		open.update("last_message", values, selection, selectionArgs);
		open.update("message", values, selection, selectionArgs);
	}

	/**
	 * Copies the list into a new array of exactly its size, in list order, for
	 * AlertDialog.setItems.
	 */
	String[] transAtoS(ArrayList<String> als) {
		String[] sa = new String[als.size()];
		als.toArray(sa);
		return sa;
	}

	/**
	 * Sends a friend_get request for uc@host and blocks this thread up to the Smack reply timeout.
	 * The listener posts the outcome to mhandler, and the method throws when no reply arrives or
	 * the reply carries an error.
	 */
	protected void friendGetFromServer() throws XMPPException {
		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("friend_get");
		request.personal.item.jid = mcursor.getString(mcursor
				.getColumnIndex("uc")) + "@" + ConnectionUtils.host;

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				// Both ids in the reply must be numeric strings, because Integer.valueOf parses
				// them into the message's arg1 and arg2.
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					Message msg = new Message();
					msg.arg1 = Integer
							.valueOf(((Contacts) packet).personal.item.memberID);
					msg.arg2 = Integer
							.valueOf(((Contacts) packet).personal.group.groupID);
					msg.what = MSG_FRIEND_GET_SUCCSED;
					mhandler.sendMessage(msg);
				} else {
					mhandler.sendEmptyMessage(MSG_FRIEND_GET_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (response == null) {
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * The blacklist move and the friend add each start their own thread, so the two requests are
	 * not ordered against each other.
	 */
	public void recoveryFromBlacklist() {
		recoveryBlacklist();
		friendAddStep1();

	}

	/**
	 * Up to three independent requests: leave the frequent group when there is more than one group
	 * row, drop the friend when a jid exists, then move to the blacklist. Each runs on its own
	 * thread without waiting for the others.
	 */
	public void moveToBlacklist() {
		if (mcursor != null && mcursor.getCount() > 1) {
			DelFromMemberToFrequent();
		}
		if (mcursor.getString(mcursor.getColumnIndex("jid")) != null) {
			friendDelStep1();

		}
		moveBlacklist();

	}

	/**
	 * The dialog is shown before the worker starts. Only a non-XMPP exception posts a failure from
	 * here; reply outcomes come from the listener in friendDelStep1ToServer.
	 */
	public void friendDelStep1() {
		mpd.show();
		new Thread() {
			public void run() {
				try {
					friendDelStep1ToServer();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					mhandler.sendEmptyMessage(MSG_FRIEND_DEL_FAILD);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends friend_del for muser's JID and returns without waiting. When the JID is empty per
	 * FecUtil.isNullString, nothing is sent and no message is posted.
	 */
	protected void friendDelStep1ToServer() throws XMPPException {

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		if (!FecUtil.isNullString(muser.getJID())) {
			request.setType(IQ.Type.SET);
			request.personal.setMsgType("friend_del");
			request.personal.item.jid = muser.getJID() + "";

			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request
					.getPacketID()));
			PacketListener myListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					// Removing itself on the first matching packet makes the listener fire once
					// per request.
					ConnectionUtils.getConnection().removePacketListener(this);
					Log.v("PacketListener",
							"packetID = " + packet.getPacketID() + ",\nxml="
									+ packet.toXML() + ",type = "
									+ ((IQ) packet).getType());
					// Only a RESULT reply goes on to UnSubscribe and DelRoster. If either throws,
					// a failure is posted and the success message is skipped.
					if (((IQ) packet).getType() == IQ.Type.RESULT) {
						try {
							UnSubscribe(muser.getJID());
							DelRoster(muser.getJID(), muser.getName());
						} catch (Exception e) {
							mhandler.sendEmptyMessage(MSG_FRIEND_DEL_FAILD);
							e.printStackTrace();
							return;
						}
						mhandler.sendEmptyMessage(MSG_FRIEND_DEL_SUCCSED);
					} else {
						mhandler.sendEmptyMessage(MSG_FRIEND_DEL_FAILD);
					}
				}
			};

			connection.addPacketListener(myListener, new AndFilter(
					new PacketIDFilter(request.getPacketID())));

			// Send the packet
			connection.sendPacket(request);
			// The collector is cancelled right after sending, so the outcome arrives only through
			// the listener above.
			collector.cancel();

		}

	}

	/**
	 * Gathers the non-empty numbers in the order uc, officeTel, mobile1, mobile2, homeTel. Several
	 * numbers bring up a picker; exactly one is dialled at once. Either way the voice privilege is
	 * checked and the out-flag decides whether the prefix is added.
	 */
	public void makeVoiceCall() {
		ArrayList<String> numberList = new ArrayList<String>();
		// Cleared first so numbers from a previous call can't leave flags behind. Duplicate
		// numbers share one key, so the later column's flag wins: if mobile1 and mobile2 are
		// equal, mobile2OutFlag decides.
		outFlagmap.clear();
		// 收集非空号码，并记录每个号码是否直接拨打
		if (mcursor.getString(mcursor.getColumnIndex("uc")) != null
				&& !mcursor.getString(mcursor.getColumnIndex("uc")).isEmpty()) {
			numberList.add(mcursor.getString(mcursor.getColumnIndex("uc")));
			outFlagmap
					.put(mcursor.getString(mcursor.getColumnIndex("uc")),
							mcursor.getInt(mcursor.getColumnIndex("ucOutFlag")) == 1 ? true
									: false);
		}
		if (mcursor.getString(mcursor.getColumnIndex("officeTel")) != null
				&& !mcursor.getString(mcursor.getColumnIndex("officeTel"))
						.isEmpty()) {
			numberList.add(mcursor.getString(mcursor
					.getColumnIndex("officeTel")));
			outFlagmap
					.put(mcursor.getString(mcursor.getColumnIndex("officeTel")),
							mcursor.getInt(mcursor
									.getColumnIndex("officeTelOutFlag")) == 1 ? true
									: false);
		}
		if (mcursor.getString(mcursor.getColumnIndex("mobile1")) != null
				&& !mcursor.getString(mcursor.getColumnIndex("mobile1"))
						.isEmpty()) {
			numberList.add(mcursor.getString(mcursor.getColumnIndex("mobile1")));
			outFlagmap.put(
					mcursor.getString(mcursor.getColumnIndex("mobile1")),
					mcursor.getInt(mcursor.getColumnIndex("mobile1OutFlag")) == 1 ? true
							: false);
		}
		if (mcursor.getString(mcursor.getColumnIndex("mobile2")) != null
				&& !mcursor.getString(mcursor.getColumnIndex("mobile2"))
						.isEmpty()) {
			numberList.add(mcursor.getString(mcursor.getColumnIndex("mobile2")));
			outFlagmap.put(
					mcursor.getString(mcursor.getColumnIndex("mobile2")),
					mcursor.getInt(mcursor.getColumnIndex("mobile2OutFlag")) == 1 ? true
							: false);
		}
		if (mcursor.getString(mcursor.getColumnIndex("homeTel")) != null
				&& !mcursor.getString(mcursor.getColumnIndex("homeTel"))
						.isEmpty()) {
			numberList.add(mcursor.getString(mcursor.getColumnIndex("homeTel")));
			outFlagmap.put(
					mcursor.getString(mcursor.getColumnIndex("homeTel")),
					mcursor.getInt(mcursor.getColumnIndex("homeTelOutFlag")) == 1 ? true
							: false);

		}

		// The array keeps numberList's order, so the picker's which index points at the same
		// number as the list.
		final String[] items = transAtoS(numberList);

		// Example: uc "8001" with flag 0 and officeTel "62001234" with flag 1 produce a two-item
		// picker. Picking "8001" with IDENTITY_FIRSTNUM unset dials "98001"; picking the office
		// number dials it unchanged.
		if (numberList.size() > 1) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.contact_numbierselecttitle)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (PrivilegeUtil
									.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
								// 根据不同号码的通道属性，选择呼叫
								if (outFlagmap.get(items[which])) {
									// 直接呼叫
									ScreenAV.makeCall(items[which],
											NgnMediaType.Audio);
								} else {
									// 加拨前缀后呼叫
									ScreenAV.makeCall(
											getEngine()
													.getConfigurationService()
													.getString(
															NgnConfigurationEntry.IDENTITY_FIRSTNUM,
															"9")
													+ items[which],
											NgnMediaType.Audio);
								}

							} else {
								Toast.makeText(ContactDetail.this,
										"您没有音频通话的权限",
										Toast.LENGTH_SHORT).show();
							}
						}
					}).create().show();
		} else {
			// Single-number path: numberList.get(0) is the only entry collected.
			if (PrivilegeUtil
					.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
				if (outFlagmap.get(numberList.get(0))) {
					// 直接呼叫
					ScreenAV.makeCall(numberList.get(0), NgnMediaType.Audio);
				} else {
					// 加拨前缀后呼叫
					ScreenAV.makeCall(
							getEngine()
									.getConfigurationService()
									.getString(
											NgnConfigurationEntry.IDENTITY_FIRSTNUM,
											"9") + numberList.get(0),
							NgnMediaType.Audio);
				}
			}

			else {
				Toast.makeText(ContactDetail.this, "您没有音频通话的权限",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// ucNum comes from the cursor's current row on every click, so each button reacts to
		// whatever number the row holds at that moment.
		Boolean isOutNet = false;
		String ucNum = mcursor.getString(mcursor.getColumnIndex("uc"));
		switch (v.getId()) {

		case R.id.btn_title_back:
			back();
			break;
		// A larger image appears only when the contact has a uc number and the cached avatar file
		// for uc@host exists; tapping the enlarged image closes it.
		case R.id.img_avatar:
			String uc = mcursor.getString(mcursor.getColumnIndex("uc"));

			String avatar = FecUtil.getAvatarUrlByJid(mcursor
					.getString(mcursor.getColumnIndex("uc")) + "@"
					+ ConnectionUtils.host);
			if (uc != null && !uc.isEmpty() && new File(avatar).exists()) {
				LayoutInflater inflater = LayoutInflater.from(this);
				final View imgEntryView = inflater.inflate(
						R.layout.dialog_photo_entry, null);
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.create();
				ImageView img = (ImageView) imgEntryView
						.findViewById(R.id.large_image);
				img.setImageURI(Uri.parse(avatar));
				dialog.setView(imgEntryView);
				dialog.show();
				// 对话框点击后，消失
				imgEntryView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						dialog.cancel();
					}
				});
			}

			break;
		case R.id.btn_contact_detail_send_msg:
			// Chat needs a uc number, which is turned into a JID by FecUtil.getJidOfUc; without it
			// a toast explains why nothing happens.
			if (!FecUtil.isNullString(ucNum)) {
				createChat(FecUtil.getJidOfUc(ucNum));
			} else {
				Toast.makeText(ContactDetail.this, R.string.none_of_uc_for_msg,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_contact_detail_call:
			if (!FecUtil.isNullString(ucNum)) {
				makeVoiceCall();
			} else {
				Toast.makeText(ContactDetail.this, R.string.none_of_uc_for_call,
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Video calls dial the raw uc value with no prefix and no out-flag check, unlike the voice
		// paths.
		case R.id.imgbtn_video:
			if (PrivilegeUtil
					.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VIDEO)) {
				ScreenAV.makeCall(
						mcursor.getString(mcursor.getColumnIndex("uc")),
						NgnMediaType.AudioVideo);
			} else {
				Toast.makeText(ContactDetail.this, "您没有视频通话的权限",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imgbtn_call:

			makeVoiceCall();
			break;
		// Tapping a number field dials its own text. Each field reads the matching out-flag
		// column: 1 dials as shown, anything else prepends IDENTITY_FIRSTNUM, which defaults to
		// "9". An empty field does nothing.
		case R.id.et_vid:
			isOutNet = mcursor.getInt(mcursor.getColumnIndex("ucOutFlag")) == 1 ? true
					: false;
			if (!((EditText) v).getText().toString().isEmpty()) {
				if (PrivilegeUtil
						.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
					if (isOutNet) {

						ScreenAV.makeCall(((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					} else {
						ScreenAV.makeCall(
								getEngine()
										.getConfigurationService()
										.getString(
												NgnConfigurationEntry.IDENTITY_FIRSTNUM,
												"9")
										+ ((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					}
				} else {
					Toast.makeText(ContactDetail.this, "您没有音频通话的权限",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.et_contact_new_officetel:
			isOutNet = mcursor.getInt(mcursor.getColumnIndex("officeTelOutFlag")) == 1 ? true
					: false;
			if (!((EditText) v).getText().toString().isEmpty()) {
				if (PrivilegeUtil
						.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
					if (isOutNet) {

						ScreenAV.makeCall(((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					} else {
						ScreenAV.makeCall(
								getEngine()
										.getConfigurationService()
										.getString(
												NgnConfigurationEntry.IDENTITY_FIRSTNUM,
												"9")
										+ ((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					}
				} else {
					Toast.makeText(ContactDetail.this, "您没有音频通话的权限",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.et_contact_new_mobiletel:
			isOutNet = mcursor.getInt(mcursor.getColumnIndex("mobile1OutFlag")) == 1 ? true
					: false;
			if (!((EditText) v).getText().toString().isEmpty()) {
				if (PrivilegeUtil
						.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
					if (isOutNet) {

						ScreenAV.makeCall(((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					} else {
						ScreenAV.makeCall(
								getEngine()
										.getConfigurationService()
										.getString(
												NgnConfigurationEntry.IDENTITY_FIRSTNUM,
												"9")
										+ ((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					}
				} else {
					Toast.makeText(ContactDetail.this, "您没有音频通话的权限",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.et_contact_new_mobilete2:
			isOutNet = mcursor.getInt(mcursor.getColumnIndex("mobile2OutFlag")) == 1 ? true
					: false;
			if (!((EditText) v).getText().toString().isEmpty()) {
				if (PrivilegeUtil
						.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
					if (isOutNet) {

						ScreenAV.makeCall(((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					} else {
						ScreenAV.makeCall(
								getEngine()
										.getConfigurationService()
										.getString(
												NgnConfigurationEntry.IDENTITY_FIRSTNUM,
												"9")
										+ ((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					}
				} else {
					Toast.makeText(ContactDetail.this, "您没有音频通话的权限",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.et_contact_new_hometel:
			isOutNet = mcursor.getInt(mcursor.getColumnIndex("homeTelOutFlag")) == 1 ? true
					: false;
			if (!((EditText) v).getText().toString().isEmpty()) {
				if (PrivilegeUtil
						.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
					if (isOutNet) {

						ScreenAV.makeCall(((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					} else {
						ScreenAV.makeCall(
								getEngine()
										.getConfigurationService()
										.getString(
												NgnConfigurationEntry.IDENTITY_FIRSTNUM,
												"9")
										+ ((EditText) v).getText().toString(),
								NgnMediaType.Audio);
					}
				} else {
					Toast.makeText(ContactDetail.this, "您没有音频通话的权限",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the previous cursor so repeated resumes don't leave cursors open. It prefers the
	 * member's group rows for the current account and otherwise falls back to the organisation
	 * row, whose id matches and whose isunit is "1". The result is left on its first row.
	 */
	private void initCurcorByMemberID(String memberID) {
		if (mcursor != null && !mcursor.isClosed()) {
			mcursor.close();
		}
		mcursor = queryMemberGroups();
		if (mcursor == null || mcursor.getCount() < 1) {
			if (mcursor != null) {
				mcursor.close();
			}
			// The fallback cursor comes straight from ucmember, so it has no groupName or auth
			// columns; initView and initPopupMenu check for those columns before reading them.
			mcursor = mDatabase.query("ucmember", null, "id = ? and isunit = ?", new String[] {String.valueOf(muser.getId()),"1" }, null, null, null);
		}
		mcursor.moveToFirst();
	}

	/**
	 * Shows the dialog and sends the request off the UI thread. Exceptions here are only printed,
	 * because friendAddStep1ToServer posts its own failures.
	 */
	public void friendAddStep1() {
		mpd.show();
		new Thread() {
			public void run() {
				try {
					friendAddStep1ToServer();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends friend_add carrying the memberID and a JID. When muser has no JID, uc@host is used
	 * instead. The reply is handled only by the listener; nothing waits on it here.
	 */
	protected void friendAddStep1ToServer() throws XMPPException {

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("friend_add");
		request.personal.item.memberID = muser.getMemberID() + "";
		String jid = muser.getJID();
		if (FecUtil.isNullString(jid)) {
			jid = muser.getUcId() + "@" + ConnectionUtils.host;
		}
		request.personal.item.jid = jid;

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				ConnectionUtils.getConnection().removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				// On RESULT the reply's item gets muser's memberID before addJidToMember is
				// called. muser then takes the JID from the reply, and a subscribe presence with
				// the status text "添加好友" goes to that JID.
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					((Contacts) packet).personal.item.memberID = muser
							.getMemberID() + "";
					((Contacts) packet).personal.item.addJidToMember();
					muser.setJID(((Contacts) packet).personal.item.jid);
					Presence presencePacket = new Presence(
							Presence.Type.subscribe);
					presencePacket.setTo(muser.getJID());
					presencePacket.setStatus("添加好友");
					try {
						ConnectionUtils.getConnection().sendPacket(
								presencePacket);
					} catch (Exception e) {
						mhandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
						e.printStackTrace();
						return;
					}
					mhandler.sendEmptyMessage(MSG_FRIEND_ADD_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
				}
			}
		};

		// A failure while registering or sending posts the add-failed message, since no listener
		// reply will follow.
		try {
			connection.addPacketListener(myListener, new AndFilter(
					new PacketIDFilter(request.getPacketID())));

			// Send the packet
			connection.sendPacket(request);
		} catch (Exception e) {
			mhandler.sendEmptyMessage(MSG_FRIEND_ADD_FAILD);
			e.printStackTrace();
		}
	}

	// 删除联系人
	public void deleteFromServer() {
		// An XMPPException that carries an XMPPError means an error reply reached the listener,
		// which already posted the failure; only errors without one, such as a timeout, post it
		// here. This keeps one toast per outcome.
		mpd.show();
		new Thread() {
			public void run() {
				try {
					deleteContacts();
				} catch (XMPPException e) {
					if (e.getXMPPError() == null) {
						mhandler.sendEmptyMessage(MSG_CONTACT_DEL_FAILD);
					}
					e.printStackTrace();
				} catch (Exception e) {
					mhandler.sendEmptyMessage(MSG_CONTACT_DEL_FAILD);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends contact_del for the member and waits up to the reply timeout. The listener
	 * unsubscribes and removes the roster entry when a JID exists, then posts the outcome.
	 */
	protected void deleteContacts() throws XMPPException {

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("contact_del");
		request.personal.item.memberID = "" + muser.getMemberID();

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				ConnectionUtils.getConnection().removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					if (!FecUtil.isNullString(muser.getJID())) {
						try {
							UnSubscribe(muser.getJID());
							DelRoster(muser.getJID(), muser.getName());
						} catch (Exception e) {
							mhandler.sendEmptyMessage(MSG_CONTACT_DEL_FAILD);
							e.printStackTrace();
							return;
						}
					}
					mhandler.sendEmptyMessage(MSG_CONTACT_DEL_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_CONTACT_DEL_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		// On timeout the listener is removed, so a late reply can't post a second result after the
		// failure.
		if (response == null) {
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * All fields are made non-focusable so they act as display and tap targets. Only the five
	 * number fields, the two buttons and the avatar get this screen as click listener.
	 */
	private void initView() {
		mIvAvatar = (ImageView) findViewById(R.id.img_avatar);
		mEditTextName = (TextView) findViewById(R.id.tv_contact_detail_name);
		mVcardNote = (TextView) findViewById(R.id.tv_contact_detail_vcardnote);
		mEditTextUC = (EditText) findViewById(R.id.et_vid);
		mEditTextOfficeTel = (EditText) findViewById(R.id.et_contact_new_officetel);
		mEditTextMobile1 = (EditText) findViewById(R.id.et_contact_new_mobiletel);
		mEditTextMobile2 = (EditText) findViewById(R.id.et_contact_new_mobilete2);
		mEditTextHomeTel = (EditText) findViewById(R.id.et_contact_new_hometel);
		mEditTextEmail = (EditText) findViewById(R.id.et_contact_new_email);
		mEditTextGender = (EditText) findViewById(R.id.et_contact_new_gender);
		mEditTextBirth = (EditText) findViewById(R.id.et_contact_new_birth);
		mEditTextUnit = (EditText) findViewById(R.id.et_contact_new_company);
		mEditTextDuty = (EditText) findViewById(R.id.et_contact_new_duty);
		mEditTextDepartment = (EditText) findViewById(R.id.et_contact_new_department);
		mEditTextGroup = (TextView) findViewById(R.id.tv_contact_new_group);
		mEditTextOfficeAddr = (EditText) findViewById(R.id.et_contact_new_offaddr);
		mEditTextHomeAddr = (EditText) findViewById(R.id.et_contact_new_homeaddr);
		mEditTextNote = (EditText) findViewById(R.id.et_contact_new_note);
		mChatBtn = (Button) findViewById(R.id.btn_contact_detail_send_msg);
		mCallBtn = (Button) findViewById(R.id.btn_contact_detail_call);

		mEditTextName.setFocusable(false);
		mEditTextUC.setFocusable(false);
		mEditTextOfficeTel.setFocusable(false);
		mEditTextMobile1.setFocusable(false);
		mEditTextMobile2.setFocusable(false);
		mEditTextHomeTel.setFocusable(false);
		mEditTextEmail.setFocusable(false);
		mEditTextGender.setFocusable(false);
		mEditTextBirth.setFocusable(false);
		mEditTextUnit.setFocusable(false);
		mEditTextDuty.setFocusable(false);
		mEditTextDepartment.setFocusable(false);
		mEditTextGroup.setFocusable(false);
		mEditTextOfficeAddr.setFocusable(false);
		mEditTextHomeAddr.setFocusable(false);
		mEditTextNote.setFocusable(false);

		mEditTextUC.setOnClickListener(this);
		mEditTextOfficeTel.setOnClickListener(this);
		mEditTextMobile1.setOnClickListener(this);
		mEditTextMobile2.setOnClickListener(this);
		mEditTextHomeTel.setOnClickListener(this);

		mChatBtn.setOnClickListener(this);
		mCallBtn.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);

		// With an empty cursor every view keeps its layout default.
		if (mcursor.getCount() > 0) {
			String uc = mcursor.getString(mcursor.getColumnIndex("uc"));
			// Avatar priority: the cached file for uc@host, then the avatarurl column if that file
			// exists, else the default drawable. When uc is null the image view is left unchanged.
			if (uc != null) {
				String avatarUrl = FecUtil.getAvatarUrlByJid(uc + "@"
						+ ConnectionUtils.host);
				if (new File(avatarUrl).exists()) {
					mIvAvatar.setImageURI(Uri.parse(avatarUrl));
				} else if (mcursor.getString(mcursor
						.getColumnIndex("avatarurl")) != null
						&& !mcursor.getString(
								mcursor.getColumnIndex("avatarurl")).isEmpty()) {
					File f = new File(mcursor.getString(mcursor
							.getColumnIndex("avatarurl")));
					if (f.exists()) {
						mIvAvatar
								.setImageURI(Uri.parse(mcursor.getString(mcursor
										.getColumnIndex("avatarurl"))));
					} else {
						mIvAvatar.setImageResource(R.drawable.contact_avatar_1);
					}
				} else {
					mIvAvatar.setImageResource(R.drawable.contact_avatar_1);
				}
			}
			String memberName = mcursor.getString(mcursor
					.getColumnIndex("memberName"));
			String nick = mcursor.getString(mcursor.getColumnIndex("nick"));
			// Name fallback order is memberName, nick, then uc; empty values per
			// FecUtil.isNullString are skipped.
			if (!FecUtil.isNullString(memberName)) {
				mEditTextName.setText(memberName);
			} else if (!FecUtil.isNullString(nick)) {
				mEditTextName.setText(nick);
			} else if (!FecUtil.isNullString(uc)) {
				mEditTextName.setText(uc);
			}
			mVcardNote.setText("UC号： " + uc);
			mEditTextUC.setText(uc);
			mEditTextOfficeTel.setText(mcursor.getString(mcursor
					.getColumnIndex("officeTel")));
			mEditTextMobile1.setText(mcursor.getString(mcursor
					.getColumnIndex("mobile1")));
			mEditTextMobile2.setText(mcursor.getString(mcursor
					.getColumnIndex("mobile2")));
			mEditTextHomeTel.setText(mcursor.getString(mcursor
					.getColumnIndex("homeTel")));
			mEditTextEmail.setText(mcursor.getString(mcursor
					.getColumnIndex("email")));
			mEditTextGender.setText(mcursor.getString(mcursor
					.getColumnIndex("gender")));
			mEditTextBirth.setText(mcursor.getString(mcursor
					.getColumnIndex("birth")));
			mEditTextUnit.setText(mcursor.getString(mcursor
					.getColumnIndex("unit")));
			mEditTextDuty.setText(mcursor.getString(mcursor
					.getColumnIndex("duty")));
			mEditTextDepartment.setText(mcursor.getString(mcursor
					.getColumnIndex("department")));
			// Walks the rows from the first and stops on the first whose auth isn't "0", showing
			// that group's name. Example: rows with auth "0" and "1" show the second group's name
			// and leave the cursor on that row. If every row is "0", the loop stops on the last
			// row and the group field stays unset.
			if ((mcursor.getColumnIndex("groupName") != -1)
					&& mcursor.moveToFirst()) {
				do {
					if (!mcursor.getString(mcursor.getColumnIndex("auth"))
							.equals("0")) {
						mEditTextGroup
								.setText(mcursor.getString(mcursor
										.getColumnIndex("groupName")));
						break;
					}
					if (mcursor.isLast()) {
						break;
					}
					mcursor.moveToNext();
				} while (true);
			}
			// These reads use the row the group loop stopped on; the member columns come from the
			// same joined member.
			mEditTextOfficeAddr.setText(mcursor.getString(mcursor
					.getColumnIndex("officeAddr")));
			mEditTextHomeAddr.setText(mcursor.getString(mcursor
					.getColumnIndex("homeAddr")));
			mEditTextNote.setText(mcursor.getString(mcursor
					.getColumnIndex("note")));
		}
	}

	/**
	 * First group with auth "0" for the current user, or null if there is none. The cursor is
	 * closed before returning.
	 */
	private String getFrequentID() {
		Cursor groupcr;
		String id = null;
		groupcr = mDatabase.rawQuery(
				"Select * from ucusergroup where username = ? and auth = ?",
				new String[] {
						((Engine) Engine.getInstance())
								.getConfigurationService().getString(
										NgnConfigurationEntry.IDENTITY_IMPNUM,
										"5000"), "0" });
		if (groupcr != null && groupcr.moveToFirst()) {
			id = groupcr.getString(groupcr.getColumnIndex("groupID"));
		}
		if (groupcr != null) {
			groupcr.close();
		}
		return id;
	}

	/**
	 * Same lookup as getFrequentID but for the auth "4" group, the one initPopupMenu treats as the
	 * blacklist. It is the target group of moveMemberToBlacklist.
	 */
	private String getBlacklistID() {
		Cursor groupcr;
		String id = null;
		groupcr = mDatabase.rawQuery(
				"Select * from ucusergroup where username = ? and auth = ?",
				new String[] {
						((Engine) Engine.getInstance())
								.getConfigurationService().getString(
										NgnConfigurationEntry.IDENTITY_IMPNUM,
										"5000"), "4" });
		if (groupcr != null && groupcr.moveToFirst()) {
			id = groupcr.getString(groupcr.getColumnIndex("groupID"));
		}
		if (groupcr != null) {
			groupcr.close();
		}
		return id;
	}

	/**
	 * Same lookup for the auth "1" group, which recoveryMemberFromBlacklist uses as the group a
	 * member returns to.
	 */
	private String getDefaultGroupID() {
		Cursor groupcr;
		String id = null;
		groupcr = mDatabase.rawQuery(
				"Select * from ucusergroup where username = ? and auth = ?",
				new String[] {
						((Engine) Engine.getInstance())
								.getConfigurationService().getString(
										NgnConfigurationEntry.IDENTITY_IMPNUM,
										"5000"), "1" });
		if (groupcr != null && groupcr.moveToFirst()) {
			id = groupcr.getString(groupcr.getColumnIndex("groupID"));
		}
		if (groupcr != null) {
			groupcr.close();
		}
		return id;
	}

	protected void CopyToMemberToFrequent() {
		// The dialog is shown only when not already visible, because moveToBlacklist can start
		// this alongside other actions that share mpd.
		if (!mpd.isShowing()) {
			mpd.show();
		}
		new Thread() {
			public void run() {
				try {
					saveMemberToFrequent();
				} catch (XMPPException e) {
					// As in deleteFromServer, an attached XMPPError means the listener already
					// posted the failure.
					if (e.getXMPPError() == null) {
						mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
					}
					e.printStackTrace();
				} catch (Exception e) {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected void DelFromMemberToFrequent() {
		if (!mpd.isShowing()) {
			mpd.show();
		}
		new Thread() {
			public void run() {
				try {
					delMemberToFrequent();
				} catch (XMPPException e) {
					if (e.getXMPPError() == null) {
						mhandler.sendEmptyMessage(MSG_DELFROMFREQUENT_FAILD);
					}
					e.printStackTrace();
				} catch (Exception e) {
					mhandler.sendEmptyMessage(MSG_DELFROMFREQUENT_FAILD);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reports through the copy-to-frequent codes, so a blacklist move shows the "添加成功" or "添加失败"
	 * toasts.
	 */
	protected void moveBlacklist() {
		if (!mpd.isShowing()) {
			mpd.show();
		}
		new Thread() {
			public void run() {
				try {
					moveMemberToBlacklist();
				} catch (XMPPException e) {
					if (e.getXMPPError() == null) {
						mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
					}
					e.printStackTrace();
				} catch (Exception e) {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Uses the same copy-to-frequent codes as moveBlacklist for its toasts.
	 */
	protected void recoveryBlacklist() {
		if (!mpd.isShowing()) {
			mpd.show();
		}
		new Thread() {
			public void run() {
				try {
					recoveryMemberFromBlacklist();
				} catch (XMPPException e) {
					if (e.getXMPPError() == null) {
						mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
					}
					e.printStackTrace();
				} catch (Exception e) {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected void saveMemberToFrequent() throws XMPPException {// 把组织中的联系人保存至常用组

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("member_in");
		// The shared Constants.OriginGroupID is overwritten with the current row's groupID, which
		// is the row initView's loop stopped on. The request moves from that group (groupID) to
		// the frequent group (groupID_temp).
		Constants.OriginGroupID = mcursor.getString(mcursor
				.getColumnIndex("groupID"));
		request.personal.group.groupID_temp = getFrequentID();
		request.personal.group.groupID = mcursor.getString(mcursor
				.getColumnIndex("groupID"));
		request.personal.item.memberID = muser.getMemberID().toString();

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				ConnectionUtils.getConnection().removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		// Timeout removes the listener and throws; an error reply was already reported by the
		// listener before the throw.
		if (response == null) {
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Sends member_out naming the frequent group, found through a separate query so the shared
	 * cursor's row is not moved.
	 */
	protected void delMemberToFrequent() throws XMPPException {// 把联系人从常用组移除

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("member_out");
		// 查找常用组（auth 为 "0"）所在的行
		Cursor groupcr = queryMemberGroups();
		if (groupcr != null && groupcr.moveToFirst()) {
			// Moves a separate cursor over the member's group rows to the frequent-group row
			// (auth "0") so that groupID names the group to leave, while the shared cursor keeps
			// its row. If none matches, the cursor stays on the last row.
			do {
				if (groupcr.getString(groupcr.getColumnIndex("auth")).equals(
						"0")) {
					break;
				}
				if (groupcr.isLast()) {
					break;
				}
				groupcr.moveToNext();
			} while (true);
		}
		// If no row has auth "0", this reads the last row's groupID, so the request names whatever
		// group that row holds.
		request.personal.group.groupID = groupcr.getString(groupcr
				.getColumnIndex("groupID"));
		groupcr.close();
		request.personal.item.memberID = muser.getMemberID().toString();

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				ConnectionUtils.getConnection().removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(MSG_DELFROMFREQUENT_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_DELFROMFREQUENT_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (response == null) {
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	protected void recoveryMemberFromBlacklist() throws XMPPException {// 把组织中的联系人从黑名单恢复

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("member_move");
		// Moves the member from the current row's group (groupID) to the auth "1" group
		// (groupID_temp), and records the source in Constants.OriginGroupID as
		// saveMemberToFrequent does.
		Constants.OriginGroupID = mcursor.getString(mcursor
				.getColumnIndex("groupID"));
		request.personal.group.groupID_temp = getDefaultGroupID();
		request.personal.group.groupID = mcursor.getString(mcursor
				.getColumnIndex("groupID"));
		request.personal.item.memberID = muser.getMemberID().toString();

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				ConnectionUtils.getConnection().removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (response == null) {
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	protected void moveMemberToBlacklist() throws XMPPException {// 把组织中的联系人加到黑名单

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		// Same member_move request as recovery, but the target is the auth "4" group from
		// getBlacklistID.
		request.personal.setMsgType("member_move");
		Constants.OriginGroupID = mcursor.getString(mcursor
				.getColumnIndex("groupID"));
		request.personal.group.groupID_temp = getBlacklistID();
		request.personal.group.groupID = mcursor.getString(mcursor
				.getColumnIndex("groupID"));
		request.personal.item.memberID = muser.getMemberID().toString();

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				ConnectionUtils.getConnection().removePacketListener(this);
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_COPYTOFREQUENT_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (response == null) {
			connection.removePacketListener(myListener);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Builds contact_update from the text currently shown in the views, not from the cursor, apart
	 * from the jid. The call blocks up to the reply timeout, so it runs only on the thread from
	 * syncOrgToMine.
	 */
	protected void updateContacts(String memberid, String groupid)
			throws XMPPException {

		Connection connection = ConnectionUtils.getConnection();

		Contacts request = new Contacts();
		request.setType(IQ.Type.SET);
		request.personal.setMsgType("contact_update");
		request.personal.item.memberID = memberid;
		request.personal.group.groupID = groupid;
		request.personal.item.memberName = mEditTextName.getText().toString();
		// Pinyin fields are filled only for a non-empty name; otherwise they keep the Contacts
		// item's defaults.
		if (!request.personal.item.memberName.isEmpty()) {
			request.personal.item.pinyin = PinYin4j
					.getPinYin(request.personal.item.memberName);
			request.personal.item.pinyinShort = PinYin4j
					.getPinYinHeadChar(request.personal.item.memberName);
		}
		request.personal.item.uc = mEditTextUC.getText().toString();
		if (mcursor != null) {
			request.personal.item.jid = mcursor.getString(mcursor
					.getColumnIndex("jid"));
		}
		request.personal.item.officeTel = mEditTextOfficeTel.getText()
				.toString();
		request.personal.item.mobile1 = mEditTextMobile1.getText().toString();
		request.personal.item.mobile2 = mEditTextMobile2.getText().toString();
		request.personal.item.homeTel = mEditTextHomeTel.getText().toString();
		request.personal.item.email = mEditTextEmail.getText().toString();
		request.personal.item.gender = mEditTextGender.getText().toString();
		request.personal.item.birth = mEditTextBirth.getText().toString();
		request.personal.item.unit = mEditTextUnit.getText().toString();
		request.personal.item.duty = mEditTextDuty.getText().toString();
		request.personal.item.department = mEditTextDepartment.getText()
				.toString();
		request.personal.item.officeAddr = mEditTextOfficeAddr.getText()
				.toString();
		request.personal.item.homeAddr = mEditTextHomeAddr.getText().toString();
		request.personal.item.note = mEditTextNote.getText().toString();

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(request.getPacketID()));

		PacketListener myListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				Log.v("PacketListener",
						"packetID = " + packet.getPacketID() + ",\nxml="
								+ packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
				if (((IQ) packet).getType() == IQ.Type.RESULT) {
					mhandler.sendEmptyMessage(MSG_CONTACT_UPDATE_SUCCSED);
				} else {
					mhandler.sendEmptyMessage(MSG_CONTACT_UPDATE_FAILD);
				}
			}
		};

		connection.addPacketListener(myListener, new AndFilter(
				new PacketIDFilter(request.getPacketID())));

		// Send the packet
		connection.sendPacket(request);
		// Wait up to a certain number of seconds for a reply.
		Contacts response = (Contacts) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();
		// The listener never fired on timeout, so the failure is posted here before throwing; an
		// error reply is reported by the listener instead.
		if (response == null) {
			mhandler.sendEmptyMessage(MSG_CONTACT_UPDATE_FAILD);
			throw new XMPPException("No response from server.");
		} else if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared cursor; initCurcorByMemberID also closes it on each resume.
		if (mcursor != null) {
			mcursor.close();
		}

	}

	/**
	 * Toggles the option popup: shows it at the top right below the header when hidden and
	 * dismisses it when visible.
	 */
	class OnOptionClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!mOptionPopupMenu.isShowing()) {
				mOptionPopupMenu.showAtLocation(v, Gravity.RIGHT
						| Gravity.TOP, getRight(), getHeaderHeight(v));
			} else {
				mOptionPopupMenu.dismiss();
			}
		}
	}

	/**
	 * Holds the same id list given to PopupNewMenu, so a row position maps straight to the
	 * action's string id.
	 */
	class OnOptionItemClickEvent implements AdapterView.OnItemClickListener {
		List<Integer> menuTextList;

		public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked row's position in menuTextList.
			int textId = menuTextList.get(arg2);
			switch (textId) {
			case R.string.contact_detail_menu_email:
				// Opens a chooser for a mailto: intent with the contact's email as recipient; when
				// no app can handle it, a toast is shown instead.
				Uri urimail = Uri.parse("mailto:");
				Intent itmail = new Intent(Intent.ACTION_SENDTO, urimail);
				itmail.putExtra(
						Intent.EXTRA_EMAIL,
						new String[] { mcursor.getString(mcursor
								.getColumnIndex("email")) });
				Intent chooser = Intent.createChooser(itmail, "请选择用于发送邮件的应用");
				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ContactDetail.this, "未安装可以发送电子邮件的应用",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.string.contact_detail_menu_addtoroster:
				friendAddStep1();
				break;
			case R.string.contact_detail_menu_deltoroster:
				// The confirming action sits on the negative button (string_sure); the positive
				// button is labelled cancel and does nothing.
				AlertDialog.Builder deltorosterbuilder = new AlertDialog.Builder(
						ContactDetail.this, AlertDialog.THEME_HOLO_LIGHT);
				deltorosterbuilder.setTitle(R.string.tips);
				deltorosterbuilder.setMessage(R.string.confirm_remove_friend);
				deltorosterbuilder.setPositiveButton(R.string.string_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}

						});
				deltorosterbuilder.setNegativeButton(R.string.string_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								friendDelStep1();
							}

						});
				deltorosterbuilder.create().show();

				break;
			case R.string.contact_detail_menu_edit:
				// Passes the member id as "MEMBERID" to the edit screen after leaving this one.
				Bundle bdim = new Bundle();
				bdim.putString("MEMBERID", muser.getMemberID().toString());
				getEngine().getScreenService().back();
				getEngine().getScreenService().show(ContactNew.class, bdim);
				break;
			case R.string.contact_detail_menu_im:
				// Chat here builds uc@host directly, unlike the chat button, which goes through
				// FecUtil.getJidOfUc.
				createChat(mcursor.getString(mcursor.getColumnIndex("uc"))
						+ "@" + ConnectionUtils.host);
				break;
			case R.string.contact_detail_menu_vcard:
				Bundle bdvcard = new Bundle();
				bdvcard.putString("JID", muser.getJID().toString());
				getEngine().getScreenService().show(ContactVcard.class, bdvcard);
				break;
			case R.string.contact_detail_menu_video:
				if (PrivilegeUtil
						.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VIDEO)) {
					ScreenAV.makeCall(
							mcursor.getString(mcursor.getColumnIndex("uc")),
							NgnMediaType.AudioVideo);
				} else {
					Toast.makeText(ContactDetail.this, "您没有视频通话的权限",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.string.contact_detail_menu_voice:
				makeVoiceCall();
				break;
			case R.string.contact_detail_menu_addtofrequently:
				CopyToMemberToFrequent();
				break;
			case R.string.contact_detail_menu_delfromfrequently:
				DelFromMemberToFrequent();
				break;
			case R.string.contact_detail_menu_addtoblacklist:
				moveToBlacklist();
				break;
			case R.string.contact_detail_menu_deletetoblacklist:
				recoveryFromBlacklist();
				break;
			case R.string.contact_detail_menu_delete:
				deleteFromServer();
				break;
			}
			// The popup closes after every item, including ones that start background work.
			mOptionPopupMenu.dismiss();
		}
	}

	/** The member's group rows for the current user, organisation rows left out. */
	private Cursor queryMemberGroups() {
		// The isunit filter needs the "is null" branch because in SQL a NULL compared with != '1'
		// is not true, so rows without an isunit value would otherwise be dropped.
		return mDatabase.rawQuery(
				"Select * from ucgroupmember "
						+ "INNER JOIN ucmember ON ucgroupmember.memberID = ucmember.memberID "
						+ "INNER JOIN ucusergroup ON ucgroupmember.groupID = ucusergroup.groupID "
						+ "where ucmember.id = ? "
						+ " and ucmember.username = ? "
						+ "and (ucmember.isunit != ? "
						+ " or ucmember.isunit is null)",
				new String[] {
						String.valueOf(muser.getId()),
						((Engine) Engine.getInstance())
								.getConfigurationService().getString(
										NgnConfigurationEntry.IDENTITY_IMPNUM,
										"5000"), "1" });
	}
}
