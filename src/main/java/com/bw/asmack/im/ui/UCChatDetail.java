/*
 * Shows the detail screen for one group chat room, whose JID comes from the launching Intent's
 * "jid" extra. onCreate binds the views and asks the group manager for the room's disco info. That
 * callback fills groupSize, announce and groupOwner, then posts message 0 to StaticHandler, which
 * renders the creator, message style, announcement and owner-only controls. Clicks open the
 * member, file, invite and history screens, or this screen's dialogs for renaming, the
 * announcement, the notification style, clearing history and leaving or dissolving the room.
 * Network callbacks report back by posting numbered messages to the handler, and the activity
 * observes the status manager from onCreate until onDestroy to react to kicks and member changes.
 */
package com.bw.asmack.im.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Screens.ScreenQueryGroupChat;
import com.bw.acrophone.view.CustomDialog;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.manager.MChatManager;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.ui.room.CreateRoomActivity;
import com.fenvero.acrophone.ui.room.RoomFileListActivity;
import com.fenvero.acrophone.ui.room.RoomMemberListActivity;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverInfo;

/**
 * Listens for clicks on its own views and for XmppEngine status updates. Jid is the key into every
 * group-manager map used here, so nearly every method assumes onCreate has already set it.
 */
public class UCChatDetail extends BaseScreen implements OnClickListener ,Observer{
	protected ImageButton mBtnBack;
	private LinearLayout mEditNameIv;
	private LinearLayout mFileQuery;
	/**
	 * Handler code posted after a rename callback. The other codes (0 to 4, 6 and -1) are written
	 * as literals in the handler, so 5 must not be reused for them.
	 */
	private static final int UPDATE_ROOM_NAME_MSG=5;
	private static String TAG = UCChatDetail.class.getCanonicalName();
	private Button mDelBtn;
	/**
	 * Room JID from the "jid" extra. It is the key into the group manager's room, chat and online
	 * maps and into the local uc_room table.
	 */
	private String Jid = null;
	/**
	 * Display name from the "chatname" extra. It is shown as the title, prefilled in the rename
	 * dialog and passed as roomName to the file and invite screens.
	 */
	private String chatName = "";
	/**
	 * Lets subclasses choose their own screen type and id.
	 */
	protected UCChatDetail(SCREEN_TYPE type, String id) {
		super(type, id);
	}

	/**
	 * No-arg constructor used when the activity is instantiated; registers the screen as
	 * UC_DETAIL_T with TAG as its id.
	 */
	public UCChatDetail() {
		super(SCREEN_TYPE.UC_DETAIL_T, TAG);
	}

	// 群详细信息显示界面
	private LinearLayout mRLAunnonce, mRLMember, mRLNew, mRMsgSet,
			query_record, mClearLayout;
	/**
	 * Centered announcement popup used only by showSubjectPopupwindow. Every close path sets it to
	 * null, so the next call rebuilds it.
	 */
	private PopupWindow popupwindow;
	/**
	 * Created lazily and reset to null on cancel or after a successful style change (handler case
	 * 1), so the next call inflates it again.
	 */
	private PopupWindow notifyPopup;// 设置群消息接收状态的popwindow

	private EditText edit;
	private TextView btn_canel;
	private TextView btn_ok;
	private TextView tvUCName, tvUcMsgSetStyle, groupCreater, groupNumber;
	/**
	 * Both are filled by the disco callback in initUCDetailView. groupOwner holds the full JID of
	 * an owner-role member and is compared with loginName@host to decide owner-only actions; it
	 * stays null until the callback runs, or if no owner is found.
	 */
	private String groupSize, groupOwner;
	/**
	 * Room subject. It starts empty so the announcement dialog has a value before disco info
	 * arrives, and is replaced by the disco result or by a successful subject change.
	 */
	private String announce = "";
	/**
	 * Announcement dialog from showSubjectDialog. Its buttons check for null and isShowing before
	 * acting, and every close path sets it back to null.
	 */
	private AlertDialog dialog;
	private TextView announceTextNum, dialogTitle, dialogContent,
			uc_room_announcement_content;
	private View view;
	private View notifyPopupView;
	/**
	 * Non-cancelable spinner shown while clearRoomMessage deletes history in the background.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Holds the activity only through a weak reference, so messages queued by network callbacks do
	 * not keep a finished screen alive. Messages that arrive after the activity is collected are
	 * dropped.
	 */
	private StaticHandler handler = new StaticHandler(this);

	/**
	 * Re-reads the room name from the group manager's cached UcRoom after a rename callback. If
	 * the room is no longer in the map, the title is left as it is.
	 */
	private void updateRoomName(){
		UcRoom room=XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid);
		if(room!=null){
			tvUCName.setText(room.getRoomName());
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_chat_detail);
		ContacterManager.chatPersonSelectList.clear();
		// The extras must be present, because getString below is called on bundle without a null
		// check.
		Bundle bundle = getIntent().getExtras();

		((TextView)findViewById(cn.smssdk.gui.R.id.tv_title)).setText(R.string.all_room_message);
		mClearLayout = (LinearLayout) findViewById(R.id.layout_clear_msg);
		mClearLayout.setOnClickListener(this);
		mDelBtn= (Button)findViewById(R.id.btn_clear_and_del);
		mDelBtn.setOnClickListener(this);
		// Jid has to be set before initUCDetailView runs, since that method looks up the room by
		// it.
		Jid = bundle.getString("jid");
		chatName = bundle.getString("chatname");
		mBtnBack = (ImageButton) findViewById(R.id.btn_title_back);
		mBtnBack.setOnClickListener(this);
		// Must come after the mBtnBack lookup: initHeaderView ignores its title and only calls
		// setVisable, which dereferences mBtnBack.
		initHeaderView(getString(R.string.all_chat_message));
		query_record = (LinearLayout) findViewById(R.id.query_record);
		query_record.setOnClickListener(this);
		initUCDetailView();
		// Registered here and removed in onDestroy. While registered, update() receives kick and
		// member-change events.
		XmppEngine.getInstance().getStatusManager().addObserver(this);
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Binds the detail rows, starts the asynchronous disco request and attaches the click
	 * listeners. Expects the room for Jid to be present in getJidRoomMap, both inside the callback
	 * and at the getAfflication call below.
	 */
	private void initUCDetailView() {
		tvUCName = (TextView) findViewById(R.id.uc_room_name);
		tvUcMsgSetStyle = (TextView) findViewById(R.id.uc_msg_set_now);
		groupCreater = (TextView) findViewById(R.id.uc_room_creater);
		groupNumber = (TextView) findViewById(R.id.uc_room_member_number);
		// Placeholder creator label, kept until handler case 0 replaces it with the owner's name.
		groupCreater.setText("创建者：未知");
		uc_room_announcement_content = (TextView) findViewById(R.id.uc_room_announcement_content);
		// When chatName is null or empty, the title view keeps its layout text until a rename
		// refreshes it.
		if (chatName != null && !chatName.equals("")) {
			tvUCName.setText(chatName);
		}
		try {
			// Asks for the room's disco info. The callback fills groupSize and announce (when the
			// room info is available) and groupOwner before posting message 0, so case 0 of the
			// handler reads values that are
			// already set. The owner is the first member whose role is "owner", ignoring case. If
			// there is none, groupOwner stays null and the name edit entry stays hidden. On a
			// timeout the header keeps "创建者：未知".
			XmppEngine.getInstance().getGroupManager().getOnlineByDiscoItem(Jid, new XmppCallback() {

				@Override
				public void callback(Packet packet) {
					RoomInfo info = null;
					// getRoomInfo is a blocking Smack call. If it throws XMPPException, info stays
					// null and groupSize and announce keep their earlier values.
					try { info = MultiUserChat.getRoomInfo(ConnectionUtils.getConnection(), Jid); } catch (XMPPException e) { e.printStackTrace(); }
					if (info != null) {
					 groupSize = info.getOccupantsCount()+"";
					announce = info.getSubject();
					}
					// Takes the first owner in the member map's iteration order, so with several
					// owners the one chosen depends on the map implementation.
					Map<String,UcRoomMember> map=XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getMemberMap();
					
					if(map!=null){
						for(UcRoomMember member:map.values()){
							if("owner".equalsIgnoreCase(member.getRole())){
								groupOwner = member.getJid();
								break;
							}
						}
					}
					
					// Hands rendering to the handler; case 0 reads the fields written above.
					handler.sendEmptyMessage(0);
				}
			});
		} catch (TimeOutException e) {
			e.printStackTrace();
		}
		mRLAunnonce = (LinearLayout) findViewById(R.id.rl_uc_room_announce);
		mRLMember = (LinearLayout) findViewById(R.id.rl_uc_room_member);
		mRLNew = (LinearLayout) findViewById(R.id.rl_uc_invitation);
		mRMsgSet = (LinearLayout) findViewById(R.id.rl_uc_message_setting);
		mFileQuery = (LinearLayout) findViewById(R.id.query_file);
		mEditNameIv=(LinearLayout)findViewById(R.id.iv_edit_name);
		// The return value is discarded. Permission checks in this class get the role from
		// getMyRole instead.
		XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getAfflication();
		
		mRLAunnonce.setOnClickListener(this);
		mRLMember.setOnClickListener(this);
		mRLNew.setOnClickListener(this);
		mRMsgSet.setOnClickListener(this);
		mFileQuery.setOnClickListener(this);
		mEditNameIv.setOnClickListener(this);
	}

	/**
	 * Shows the rename entry only when groupOwner equals the bare JID built as loginName@host; for
	 * example, loginName "u" and host "h" give "u@h". It never hides the entry, so once visible it
	 * stays visible.
	 */
	private void checkCanEditName(){
		if(groupOwner!=null&&groupOwner.equals(ConnectionUtils.loginName+"@"+ConnectionUtils.host)){
			mEditNameIv.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 获取设置的风格
	 * 1.accept显示为接受并提示
	 * 2.refuse显示为阻止一切群消息
	 * @param style
	 * @return
	 */
	public String getMsgStyle(String style) {
		// Every value other than exactly "accept" maps to the block-all label, including "refuse"
		// and unknown styles. A null style would throw, which is why handler case 0 substitutes
		// "accept" for null.
		if (style.equals("accept")) {
			return "接收并提示";
		} else {
			return "阻止一切群消息";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes the screen once the room has left the group manager's map. Otherwise it
		// refreshes the member count from the cached member map, if there is one.
		if(!XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(Jid)){
			finish();
			
		}else if(XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getMemberMap()!=null){
			groupNumber.setText(XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getMemberMap().size()+"");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the status manager stops calling update() on a destroyed activity.
		XmppEngine.getInstance().getStatusManager().removeObserver(this);
	}

	/**
	 * The title argument is ignored; the header title is set directly in onCreate.
	 */
	@Override
	public void initHeaderView(String title) {
		setVisable();
	}

	protected void setVisable() {
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Each row either opens another screen through the screen
		// service, with the room JID in a Bundle, or opens one of this activity's dialogs.
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		case R.id.iv_edit_name:
			showEditNameDialog();
			break;
		case R.id.rl_uc_room_announce:
			// Passes the cached subject, which stays empty until disco info or a subject change
			// fills it.
			showSubjectDialog(announce);
			break;

		case R.id.query_file:
			Bundle fileBundle=new Bundle();
			fileBundle.putString("jid", Jid);
			fileBundle.putString("roomName", chatName);
			getEngine().getScreenService().startActivity(this, RoomFileListActivity.class, fileBundle);
			break;
		case R.id.rl_uc_room_member:
			Bundle bdgroup = new Bundle();
			// The member list screen receives the room JID under the key "UCGroupId", unlike the
			// "jid" key used by the file and history screens.
			bdgroup.putString("UCGroupId", Jid);
			getEngine().getScreenService().startActivity(this, RoomMemberListActivity.class, bdgroup);

			break;
		case R.id.rl_uc_invitation:
			 // Only owners and admins, compared case-insensitively, may invite. A null role or any
			 // other affiliation shows a toast instead.
			 String afflication=getMyRole();

			 if (afflication!=null&&(afflication.equalsIgnoreCase("owner")||afflication.equalsIgnoreCase("admin"))) {
				// 可以添加人，开始添加联系人
				 ArrayList<String>list=new ArrayList<String>();
				 // Passes the JID of every cached member as "list" to the invite screen. This
				 // expects the room's member map to be non-null.
				 for(Map.Entry<String,UcRoomMember> entry:XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getMemberMap().entrySet()){
					 list.add(entry.getValue().getJid());
				 }
				 Bundle bdaddgroup = new Bundle();

				 bdaddgroup.putString("RoomJid", Jid);
				 bdaddgroup.putStringArrayList("list", list);
				 bdaddgroup.putString("roomName", chatName);
				 bdaddgroup.putString("isUC", "fromUC");
				 bdaddgroup.putString("from", "from_invite");
				 getEngine().getScreenService().startActivity(
				 this, CreateRoomActivity.class, bdaddgroup);
			 } else {
				 Toast.makeText(this, R.string.invite_person_failed,
				 Toast.LENGTH_SHORT).show();
			 }
			break;
		case R.id.rl_uc_message_setting:
			showSetNotifyPopupWindow();
			break;
		case R.id.query_record:
			Bundle brecord = new Bundle();
			brecord.putString("jid", Jid);
			
			SQLiteDatabase db=Engine.getInstance().getDatabaseService().getSQLiteDatabase();
			// Reads the room name and title from the local uc_room table, filtered to this room
			// and to the logged-in user through followOwner.
			Cursor cr=db.query("uc_room",null, "roomjid = ? and followOwner =?",new String[]{Jid,ConnectionUtils.loginName+"@"+ConnectionUtils.host}, null, null, null);
			String roomname="";
			String subject="";
			// With no matching row, both values stay empty strings. If several rows match, only
			// the first is used.
			if(cr!=null&&cr.moveToFirst()){
				roomname=cr.getString(cr.getColumnIndex("room_name"));
				subject=cr.getString(cr.getColumnIndex("room_title"));
			}
			// Closes the cursor whether or not a row was found.
			if(cr!=null){
				cr.close();
			}
			brecord.putString("roomname", roomname);
			brecord.putString("subject", subject);
			getEngine().getScreenService().startActivity(this,
					ScreenQueryGroupChat.class, brecord);
			break;
		case R.id.layout_clear_msg:
			showClearMessageDialog();
			break;
		case R.id.btn_clear_and_del:
			// The positive button dissolves the room when the current user is groupOwner and quits
			// it otherwise; the negative button only cancels.
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					switch (arg1) {
					case DialogInterface.BUTTON_NEGATIVE:
						arg0.cancel();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// The comparison is made on the local bare JID, so a null groupOwner takes
						// the quit path.
						if ((ConnectionUtils.loginName+"@"+ConnectionUtils.host)
								.equals(groupOwner)) {
							//群主解散该群

							MultiUserChat mc = XmppEngine.getInstance().getGroupManager()
									.getMultiUserChatMap().get(Jid);
							// Needs a cached MultiUserChat for this room. Without one, handler
							// case -1 shows a retry toast and nothing is removed.
							if (mc != null) {
								try {
									// destroy is sent first. The local maps and stored data are
									// cleared only if it returns without XMPPException, and then
									// case 3 finishes the screen.
									mc.destroy("", Jid);
									XmppEngine.getInstance().getGroupManager()
									.getMultiUserChatMap().remove(Jid);
									XmppEngine.getInstance().getGroupManager()
									.getJidRoomMap().remove(Jid);

									XmppEngine.getInstance().getGroupManager()
									.getOnlinePersonMap().remove(Jid);
									Util.delUC(Jid);
									handler.sendEmptyMessage(3);
								} catch (XMPPException e) {
									handler.sendEmptyMessage(-1);
									e.printStackTrace();
								}
							}else{
								handler.sendEmptyMessage(-1);
							}
						} else {
							//群成员退出该群
							XmppEngine.getInstance().getGroupManager().quitUCGroup(Jid, new XmppCallback() {

								@Override
								public void callback(Packet packet) {

									handler.sendEmptyMessage(2);
								}
							});
							// Runs as soon as the request is issued, without waiting
							// for the outcome.
							Util.delUC(Jid);
						}
						break;
					default:
						break;
					}
				}
			};
			// base on JID to determine whose role is owner;
			// if owner, then the dialog shows kill the chatRoom
			// if member, then the dialog shows quit
			String message = "";
			// If groupOwner is still null, equals throws, the catch logs the exception and the
			// dialog title stays an empty string.
			try {
				if (!groupOwner.equals(ConnectionUtils.loginName+"@"+ConnectionUtils.host)) {
					message = getResources().getString(R.string.quit_chatroom);
				} else {
					message = getResources().getString(R.string.kill_chatroom);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// One listener serves both buttons and tells them apart by the button constant.
			new CustomDialog.Builder(this).setTitle(message)
					.setPositiveButton("确定", l).setNegativeButton("取消", l)
					.create().show();

			break;
		default:
			break;
		}
	}

	private void showClearMessageDialog(){
		AlertDialog.Builder builder=new Builder(this, cn.smssdk.gui.R.style.CommonDialog);
		builder.setTitle(" ");
		builder.setMessage(R.string.sure_to_del_room_msg);
		DialogInterface.OnClickListener l=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button acts. The negative button falls through the switch and
				// lets the dialog close by itself.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.cancel();
					clearRoomMessage();
					break;
				}
			}
		};
		builder.setPositiveButton(R.string.ok, l);
		builder.setNegativeButton(R.string.cancel, l);
		builder.show();
	}
	
	private void clearRoomMessage(){
		// Shows the blocking spinner, deletes this room's stored history on a background thread,
		// and dismisses the spinner in onPostExecute on the main thread.
		mProgressDialog.show();
		AsyncTask task=new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				XmppEngine.getInstance().getMessageManager().deleteMessageHistory(Jid, true);
				return null;
			}
			
			protected void onPostExecute(Object result) {
				mProgressDialog.dismiss();
			}

		};
		task.execute();
	}
	/**
	 * Prefills the current chatName with the cursor at its end. A name that is empty after
	 * trimming only shows a toast. Otherwise the untrimmed text goes to editRoomName, so
	 * surrounding spaces are kept.
	 */
	private void showEditNameDialog(){
		AlertDialog.Builder builder=new Builder(this, cn.smssdk.gui.R.style.CommonDialog);
		builder.setTitle("修改群名称");
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_edit_room_name, null,false);
		builder.setView(view);
		final EditText nameEt=(EditText)view.findViewById(R.id.et_name);
		nameEt.setText(chatName);
		nameEt.setSelection(nameEt.getText().length());
		
		DialogInterface.OnClickListener l=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if(TextUtils.isEmpty(nameEt.getText().toString().trim())){
						Toast.makeText(UCChatDetail.this, "请输入群名称", Toast.LENGTH_LONG).show();
					}else{
						dialog.cancel();
						editRoomName(nameEt.getText().toString());
					}
					break;
				default:
					break;
				}
			}
		};
		builder.setPositiveButton(R.string.ok, l);
		builder.setNegativeButton(R.string.cancel, l);
		builder.show();
	}
	
	private void editRoomName(String newName){
		// Issues the rename on a background thread with params ordered as name, then room JID. A
		// true result only means the request was sent without throwing; the shown name changes
		// only when the callback posts UPDATE_ROOM_NAME_MSG.
		AsyncTask<String, Void, Boolean> task=new AsyncTask<String, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(String... params) {
				String name=params[0];
				String roomJid=params[1];
				try {
					XmppEngine.getInstance().getGroupManager().editRoomName(roomJid, name, new XmppCallback(){
						@Override
						public void callback(Packet packet) {
							handler.sendEmptyMessage(UPDATE_ROOM_NAME_MSG);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					Toast.makeText(UCChatDetail.this, "修改成功", Toast.LENGTH_SHORT).show();
					
				}else{
					Toast.makeText(UCChatDetail.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The argument order must match params[0] (name) and params[1] (room JID) in
		// doInBackground.
		task.execute(newName,Jid);
	}
	
	/**
	 * 设置群消息提醒方式
	 */
	private void showSetNotifyPopupWindow() {
		// Builds the bottom popup once and reuses it until cancel or a successful style change
		// sets it to null. The button listeners are attached again on every call.
		if (notifyPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			notifyPopupView = inflater
					.inflate(R.layout.popup_from_bottom, null);
			notifyPopup = new PopupWindow(notifyPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		LinearLayout acceptBtn = (LinearLayout) notifyPopupView
				.findViewById(R.id.bottom_dialog_btn1);
		LinearLayout refuseBtn = (LinearLayout) notifyPopupView
				.findViewById(R.id.bottom_dialog_btn2);
		LinearLayout cancleBtn = (LinearLayout) notifyPopupView
				.findViewById(R.id.bottom_dialog_cancle);

		notifyPopup.setFocusable(true);
		notifyPopup.setOutsideTouchable(false);
		notifyPopup.setBackgroundDrawable(new BitmapDrawable());
		notifyPopup.setFocusable(true);
		notifyPopup.setAnimationStyle(R.style.pop_anim);

		notifyPopup.showAtLocation(notifyPopupView, Gravity.BOTTOM, 0, 0);
		acceptBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 接收并提示
				setMsgStyle("accept");

			}
		});
		
		refuseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 阻止一切群消息
				setMsgStyle("refuse");
			}
		});
		
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting it to null makes the next call inflate a fresh popup.
				if(notifyPopup!=null){
					notifyPopup.dismiss();
					notifyPopup=null;
				}
			}
		});
	}

	/**
	 * 更改群消息的提醒方式
	 * @param style
	 * 1."accept"接收并提示
	 * 2."refuse"阻止一切群消息
	 */
	private void setMsgStyle(final String style){
		// Sends the chosen style to the group manager. On callback, message 1 carries the style in
		// its Bundle so the handler can update the label and close the popup; if the callback
		// never fires, the popup stays open.
		XmppEngine.getInstance().getGroupManager().setMsgStyleForGroup(Jid, style, new XmppCallback() {
			
			@Override
			public void callback(Packet packet) {
				Bundle bundle = new Bundle();
				bundle.putString("style", style);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 设置群主题
	 */
	@SuppressWarnings("deprecation")
	private void showSubjectDialog(final String subject) {
		// Inflates a fresh announcement dialog on each call. Owners and admins, as reported by
		// getMyRole, get an editor with a live length counter; everyone else gets read-only text
		// and a close button. subject must be non-null, because its length seeds the counter.
		view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popuforsubject, null);
		Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		edit = (EditText) view.findViewById(R.id.edit_sub);
		announceTextNum = (TextView) view.findViewById(R.id.announce_text_num);
		dialogTitle = (TextView) view.findViewById(R.id.title);
		dialogTitle.setText(R.string.ucchatdetal_announcement);
		dialogContent = (TextView) view.findViewById(R.id.content_sub);
		btn_ok = (TextView) view.findViewById(R.id.update_sub_btn);
		btn_canel = (TextView) view.findViewById(R.id.canel_sub_btn);
		String afflication=getMyRole();
		if (afflication!=null&&(afflication.equalsIgnoreCase("owner")||afflication.equalsIgnoreCase("admin"))) {
			edit.setVisibility(View.VISIBLE);
			announceTextNum.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.VISIBLE);
			dialogContent.setVisibility(View.GONE);
			// The counter starts at the current length; for example, a 12-character subject shows
			// 12/50.
			announceTextNum.setText(subject.length() + "/50");
			edit.setText(subject);
			edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Above the limit the count turns red; for example, 53 characters shows a red
					// 53 followed by /50. Input is not truncated, because the limit is enforced
					// when saving.
					if (edit.length() > 50) {
						announceTextNum.setText(Html.fromHtml("<font color='red'>"
								+ edit.length() + "</font>/50"));
					} else {
						announceTextNum.setText(edit.length() + "/50");

					}

				}

			});

		} else {
			// 群成员
			edit.setVisibility(View.GONE);
			announceTextNum.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			dialogContent.setVisibility(View.VISIBLE);
			dialogContent.setText(subject);
			btn_canel.setText(R.string.close);
		}
		builder.setCancelable(true);
		// show() returns the dialog, which the button listeners below use to dismiss it.
		dialog = builder.show();

		// Listeners are attached after the dialog is shown. For members btn_ok is hidden, so only
		// the cancel listener can be reached.
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					try {
						String	newSubject = edit.getText().toString();
						// Compares against the subject the dialog was opened with. Unchanged text
						// closes the dialog without a network call.
						if (!subject.equals(newSubject)) {

							if (newSubject.length() > 50) {
								
                                Toast.makeText(UCChatDetail.this,
                                        "群主题最多支持50个字", Toast.LENGTH_SHORT).show();
                            } else {
                            	// Needs a cached MultiUserChat for the room. Without one nothing
                            	// happens and the dialog stays open.
                            	MultiUserChat muc = XmppEngine.getInstance().getGroupManager().
                    					getMultiUserChatMap().get(Jid);
                        		if (muc!=null) {
                					// If changeSubject throws XMPPException, the failure toast
                					// shows and the dialog closes. announce is assigned only after
                					// this call, so it stays unchanged on failure.
                					muc.changeSubject(newSubject);
                					announce=newSubject;
	       							dialog.dismiss();
	       							dialog = null;
	       							// Handler case 6 refreshes the announcement row from the new
	       							// announce value.
	       							handler.sendEmptyMessage(6);
	       							AlertDialog.Builder builder=new Builder(UCChatDetail.this, cn.smssdk.gui.R.style.CommonDialog);
	       							builder.setTitle("设置成功");
	       							builder.setMessage(R.string.sure_to_notice_others);
	       							DialogInterface.OnClickListener l=new DialogInterface.OnClickListener() {
	       								
	       								@Override
	       								public void onClick(DialogInterface dialog, int which) {
	       									switch (which) {
	       									case DialogInterface.BUTTON_POSITIVE:
	       										dialog.cancel();
	        									// Posts the new announcement to the group as a
	        									// message whose body wraps the room JID in fixed
	        									// markers ahead of the text.
	        									XmppEngine.getInstance().getMessageManager().forwardMessageAction(Jid, "[G@FB]"+Jid+"[/G@FE]"+announce, 1);
	       										break;
	       									}
	       								}
	       							};
	       							builder.setPositiveButton(R.string.yes, l);
	       							builder.setNegativeButton(R.string.no, l);
	       							builder.show();

                		}
                            }
						} else {
							dialog.dismiss();
							dialog = null;
						}
					} catch (XMPPException e) {
						Toast.makeText(UCChatDetail.this, "设置主题失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						dialog.dismiss();
						dialog = null;
					} catch (Exception e) {
						Toast.makeText(UCChatDetail.this, "设置主题失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						dialog.dismiss();
						dialog = null;
					}
				}
			}

		});
		btn_canel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

	}

	/**
	 * 设置群主题
	 */
	private void showSubjectPopupwindow(final String subject) {
		// Popup version of showSubjectDialog. The view, the role check and the prefilled subject
		// are built only while popupwindow is null, so they reflect the first call until a close
		// sets the popup back to null.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (popupwindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			view = inflater
					.inflate(R.layout.popuforsubject, null);
			edit = (EditText) view
					.findViewById(R.id.edit_sub);
			announceTextNum = (TextView) view.findViewById(R.id.announce_text_num);
			dialogTitle = (TextView) view.findViewById(R.id.title);
			dialogTitle.setText(R.string.ucchatdetal_announcement);
			dialogContent = (TextView) view
					.findViewById(R.id.content_sub);
			btn_ok = (TextView) view.findViewById(R.id.update_sub_btn);
			btn_canel = (TextView) view
					.findViewById(R.id.canel_sub_btn);
			// 创建群者 群主
			
			String afflication=getMyRole();
			if (afflication!=null&&(afflication.equalsIgnoreCase("owner")||afflication.equalsIgnoreCase("admin"))) {
				edit.setVisibility(View.VISIBLE);
				announceTextNum.setVisibility(View.VISIBLE);
				btn_ok.setVisibility(View.VISIBLE);
				dialogContent.setVisibility(View.GONE);
				announceTextNum.setText(subject.length() + "/50");
				edit.setText(subject);
				
				edit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (edit.length() > 50) {
							announceTextNum.setText(Html.fromHtml("<font color='red'>"
									+ edit.length() + "</font>/50"));
						} else {
							announceTextNum.setText(edit.length() + "/50");

						}

					}

				});

			} else {
				// 群成员
				edit.setVisibility(View.GONE);
				announceTextNum.setVisibility(View.GONE);
				btn_ok.setVisibility(View.GONE);
				dialogContent.setVisibility(View.VISIBLE);
				dialogContent.setText(subject);
				btn_canel.setText(R.string.close);
			}

			popupwindow = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(false);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.showAtLocation(view,
				Gravity.CENTER, 0, 0);

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					try {
						String	newSubject = edit.getText().toString();
						if (!subject.equals(newSubject)) {

							if (newSubject.length() > 50) {
								
                                Toast.makeText(UCChatDetail.this,
                                        "群主题最多支持50个字", Toast.LENGTH_SHORT).show();
                            } else {
                            	MultiUserChat muc = XmppEngine.getInstance().getGroupManager().
                    					getMultiUserChatMap().get(Jid);
                        		if (muc!=null) {
                					muc.changeSubject(newSubject);
                					// On success this path shows a toast and updates announce. It
                					// does not post message 6 or offer to notify the group.
                					Toast.makeText(UCChatDetail.this, "设置主题成功", Toast.LENGTH_SHORT).show();
                					announce=newSubject;
                					popupwindow.dismiss();
                					popupwindow = null;
                		}
                            }
						} else {
							popupwindow.dismiss();
							popupwindow = null;
						}
					} catch (XMPPException e) {
						Toast.makeText(UCChatDetail.this, "设置主题失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						popupwindow.dismiss();
						popupwindow = null;
					} catch (Exception e) {
						Toast.makeText(UCChatDetail.this, "设置主题失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						popupwindow.dismiss();
						popupwindow = null;
					}
				}
			}

		});
		btn_canel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
			}
		});
	}

	public void createDialogForKillOrBack(final int stringId) {
		// Confirms dissolving or quitting, depending on the string resource id passed in. On
		// confirm it calls destroy through MChatManager.mulThread, or calls Util.getUCTypeQuery
		// with 5, then deletes local data and goes back in either case.
		String message = null;
		switch (stringId) {
		case R.string.kill_chatroom:
			message = getResources().getString(R.string.kill_chatroom);
			break;
		case R.string.quit_chatroom:
			message = getResources().getString(R.string.quit_chatroom);
			break;
		}
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message + "?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (stringId) {
						case R.string.kill_chatroom:
							try {
								// Any exception, including a missing entry for Jid, is caught and
								// logged, and the cleanup below still runs.
								MChatManager.mulThread.get(Jid).destroy("", Jid);
							} catch (XMPPException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						case R.string.quit_chatroom:
							Util.getUCTypeQuery(5, Jid, null, null, null);
							break;
						}
						Util.delUC(Jid);
						UCChatDetail.this.back();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * 获取群角色
	 */
	public String getMyRole(){
		// Affiliation of the logged-in user in this room, as the group manager reports it. Callers
		// treat null as no permission and compare against "owner" and "admin" case-insensitively.
		return XmppEngine.getInstance().getGroupManager().getMyAffiliationByGroupJid(Jid);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reacts only to XmppObservable.UpdateData for this room. A kick finishes the screen
		// through handler case 4, but only when this activity is at the top of the task; a member
		// change refreshes the count directly.
		if(data instanceof XmppObservable.UpdateData){
			XmppObservable.UpdateData updateData=(XmppObservable.UpdateData)data;
			XmppObservable.UpdateType type=updateData.getType();
			if(type==XmppObservable.UpdateType.groupKickedMe){
				String rJid=updateData.getBundle().getString("jid");
				if(rJid.equals(Jid)){
					ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);   
					// getRunningTasks(1) returns the foreground task. Its top activity's class
					// name is compared with this class's canonical name, and the two are equal for
					// a top-level class.
					ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
					String currentClass=cn.getClassName();
					if(UCChatDetail.class.getCanonicalName().equals(currentClass)){
						handler.sendEmptyMessage(4);
					}
				}
			}else if(type==XmppObservable.UpdateType.groupMemberChanged){
				String rJid=updateData.getBundle().getString("jid");
				if(rJid.equals(Jid)){
					// Expects the room to still be cached, and re-reads the count from its member
					// map.
					if(XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getMemberMap()!=null){
						groupNumber.setText(XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(Jid).getMemberMap().size()+"");
					}
					
				}
			}
		}
			
	}

	/**
	 * A static nested class, so it holds no implicit reference to the activity. Codes: 0 render
	 * disco results, 1 style set, 2 quit, 3 dissolved, 4 kicked, 5 renamed, 6 announcement
	 * changed, -1 failure.
	 */
	static class StaticHandler extends Handler {
		WeakReference<UCChatDetail> activityReference;

		StaticHandler(UCChatDetail activity) {
			this.activityReference = new WeakReference<UCChatDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final UCChatDetail activity = activityReference.get();
			// A null referent means the activity has been collected, and the message is ignored.
			if (activity != null) {
				switch (msg.what) {
				
				case 0:
					// A null or empty owner keeps the placeholder creator label.
					if(activity.groupOwner!=null&&(!activity.groupOwner.equals(""))){
						activity.groupCreater.setText("创建者：" + Util.getUserName(activity.groupOwner));
					}
					
					activity.checkCanEditName();
					// Non-owners, including users of a room with no known owner, see the
					// delete-and-leave text on the bottom button.
					if(!(ConnectionUtils.loginName+"@"+ConnectionUtils.host).equals(activity.groupOwner)){
						activity.mDelBtn.setText(R.string.delete_and_back);
					}
					// A null stored style is displayed as "accept".
					String styleId=XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(activity.Jid).getRoomMsgStyle();
					if(styleId==null){
						activity.tvUcMsgSetStyle.setText(activity.getMsgStyle("accept"));
					}else{
						activity.tvUcMsgSetStyle.setText(activity.getMsgStyle(styleId));
					}
					
					if(!TextUtils.isEmpty(activity.announce)){
						activity.uc_room_announcement_content.setVisibility(View.VISIBLE);
						activity.uc_room_announcement_content.setText(activity.announce);
					}else{
						activity.uc_room_announcement_content.setVisibility(View.GONE);
					}
					
					break;
				case 1:
					//设置群消息接收方式成功
					String style = msg.getData().getString("style");
					activity.tvUcMsgSetStyle.setText(activity.getMsgStyle(style));
					if(activity.notifyPopup!=null){
						activity.notifyPopup.dismiss();
						activity.notifyPopup=null;
					}
					// The literal 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(activity, "该群消息已设置为："+activity.getMsgStyle(style), 0).show();
					break;
				case 2:
					// 退出群
					Toast.makeText(activity, "已退出该群",
							Toast.LENGTH_SHORT).show();
					// Sets RESULT_OK for a caller that started this screen for a result.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					break;
				case 3:
					// 解散群
					Toast.makeText(activity, "该群已解散",
							Toast.LENGTH_SHORT).show();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					break;
				case 4:

					Toast.makeText(activity,
							"你已被请出该群", Toast.LENGTH_SHORT)
							.show();
					// No result is set when the user is kicked, unlike cases 2 and 3.
					activity.finish();

					break;
				case -1:
					Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
					break;
				case UPDATE_ROOM_NAME_MSG:
					activity.updateRoomName();
					break;
				// Repeats the announcement-row refresh from the end of case 0.
				case 6:
					if(!TextUtils.isEmpty(activity.announce)){
						activity.uc_room_announcement_content.setVisibility(View.VISIBLE);
						activity.uc_room_announcement_content.setText(activity.announce);
					}else{
						activity.uc_room_announcement_content.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}
}
