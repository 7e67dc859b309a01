/*
 * Shows the members of one chat room, whose id comes from the intent extra "UCGroupId", and lets
 * the user act on a tapped member through a three-option dialog. Each allowed option sends a
 * numbered query through Util.getUCTypeQuery on a worker thread, after the caller's room role is
 * compared with the target's role. Broadcasts keep the screen current. "chang_UC_Person" reloads
 * the room's rows from the local uc_room_person table in a background task and merges presence
 * status into them. "del_UC" shows a toast and leaves the screen once the room is gone.
 * userStatusMap and userShowMap keep the last known status and show per member id across reloads,
 * and the signed-in user's own entry takes its values from XMPPConfiguration.
 */
package com.bw.acrophone.Screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.BaseUtil;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PopupMenu;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.adapter.UCPersonAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.manager.MChatManager;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;

/**
 * 类名： UCPersonListActivity<br>
 */
public class UCPersonListActivity extends Contact {
	/**
	 * Serves both as the screen id passed to the superclass and as the log tag.
	 */
	private static String TAG = UCPersonListActivity.class.getCanonicalName();

	private ListView mListView;

	private NSideBar sideBar;

	// Xmpp配置文件信息管理类
	private XMPPConfiguration mXMPPConfig;

	/**
	 * Room id read in onCreate; member-change broadcasts whose "roomjid" differs from it are
	 * ignored.
	 */
	private String RoomJid;
	private Bundle bundle;
	private UCPersonAdapter mAdapter;
	
	/**
	 * Keyed by member id, these two maps remember the status and show last seen for each member,
	 * so a reload that changes one member can restore the others.
	 */
	private Map<String, String> userStatusMap = new HashMap<String, String>();
	private Map<String, String> userShowMap = new HashMap<String, String>();

	/**
	 * List behind the list view; a tapped row's position indexes into it. Async tasks replace it
	 * as a whole in onPostExecute.
	 */
	private List<User> mUserList = new ArrayList<User>();


	/**
	 * Message code sent by getAllMember so the handler refreshes the adapter on the thread that
	 * owns the list view.
	 */
	private final int MEMBER = 1;
	private final int CHANGE_MEMBER = 5;

	private ArrayList<String> affiliates = new ArrayList<String>();
	private ProgressDialog mProgressDialog = null;

	/**
	 * Default constructor used when the activity is launched; registers the screen as
	 * CONTACT_SEARCH_T.
	 */
	public UCPersonListActivity() {
		super(BaseScreen.SCREEN_TYPE.CONTACT_SEARCH_T, TAG);
	}

	protected UCPersonListActivity(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}

	/**
	 * The launching intent must carry extras with "UCGroupId", because getExtras() is dereferenced
	 * directly. Receivers are registered last and are unregistered in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_mine);
		sideBar = (NSideBar) findViewById(R.id.sidebar);
		sideBar.setVisibility(View.GONE);
		mXMPPConfig = new XMPPConfiguration(getApplicationContext());
		bundle = this.getIntent().getExtras();
		RoomJid = bundle.getString("UCGroupId");
		mListView = (ListView) findViewById(R.id.lv_listview);
		getUserList(RoomJid);
		registerForContextMenu(mListView);
		initHeaderView(getString(R.string.uc_person_list));
		mListView.setOnItemClickListener(new onItemClickListener());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("chang_UC_Person");
		filter.addAction("del_UC");
		// One receiver handles both member-status changes and room-removal notices.
		registerReceiver(receiver, filter);
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("uc_contact_action");
		this.registerReceiver(updateBroadcastReceiver, filter1);
		
	}

	private void getUserList(String enbleroomJid) {
	}

	/**
	 * Runs on a new thread. It walks the room's occupants, copies each occupant's presence status
	 * and mode onto the matching entry in mUserList, and records both in the status maps. Any
	 * exception stops the scan and skips the MEMBER message, so the list is not refreshed.
	 */
	private void getAllMember() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Iterator<String> iter = MChatManager.mulThread.get(RoomJid).getOccupants();

					while (iter.hasNext()) {
						String name = iter.next();
						// Gather information on the next occupant.
						Presence p = MChatManager.mulThread.get(RoomJid).getOccupantPresence(name);

						String status = p.getStatus();
						String show = "" + p.getMode();
						Log.i(TAG, "原始成员名字;" + name);
						// Keeps the text after '/', then after '@' if one remains. For example,
						// "room@conf/1001" becomes "1001", while "room@conf/1001@x" becomes "x".
						name = name.substring((name.indexOf("/") + 1));
						if (name.contains("@")) {
							name = name.substring((name.indexOf("@") + 1));
						}
						Log.i(TAG, "成员名字;" + name + " 状态：" + status);
						// Only occupants already in mUserList are updated; unmatched occupants are
						// dropped.
						User us = BaseUtil.findByUC(mUserList, name);
						if (us != null) {
							us.setStatus(status);
							us.setShow(show);
							// The user's own entry ignores presence and takes the saved status,
							// defaulting to "Online", and the saved show, defaulting to "".
							if(name.equals(ConnectionUtils.loginName)){
								us.setStatus(mXMPPConfig.getString("xmpp_status_name"+ConnectionUtils.loginName, "Online"));
								us.setShow(mXMPPConfig.getString("xmpp_show_name"+ConnectionUtils.loginName, ""));
							}
							userStatusMap.put(name,us.getStatus());
							userShowMap.put(name,us.getShow());
						}

					}
					
					//为离线成员状态改动
					int length=mUserList.size();
					for (int i = 0; i < length; i++) {
						if(mUserList.get(i).getStatus()!=null&&(mUserList.get(i).getStatus().equals("")||mUserList.get(i).getStatus().equals("Hide"))){
							if(mUserList.get(i).getUcId().equals(ConnectionUtils.loginName)){
								mUserList.get(i).setStatus(mXMPPConfig.getString("xmpp_status_name"+ConnectionUtils.loginName, "Online"));
								mUserList.get(i).setShow(mXMPPConfig.getString("xmpp_show_name"+ConnectionUtils.loginName, ""));
							}else{
								mUserList.get(i).setStatus("Offline");
							}
						}else{
							if(mUserList.get(i).getUcId().equals(ConnectionUtils.loginName)){
								mUserList.get(i).setStatus(mXMPPConfig.getString("xmpp_status_name"+ConnectionUtils.loginName, "Online"));
								mUserList.get(i).setShow(mXMPPConfig.getString("xmpp_show_name"+ConnectionUtils.loginName, ""));
							}
						}
					}
					
					// The list view must be touched on the handler's thread, so the refresh is
					// posted instead of done here.
					Message msg = new Message();
					msg.what = MEMBER;
					handler.sendMessage(msg);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}).start();

	}

	public class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			createDialog(position);
		}
	}

	/**
	 * The jid is captured when the dialog is built. The item index in onClick matches the order of
	 * the items array.
	 */
	public void createDialog(final int position) {
		final String jid = mUserList.get(position).getJID();

		CharSequence[] items = { getResources().getString(R.string.update_person),
				getResources().getString(R.string.kill_person_from_chatroom),
				getResources().getString(R.string.remove_admin_person_ever), };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// Option 0 (query 7) is only for a caller with role "Owner", and only when the
					// target is neither "Admin" nor "Owner". The comparisons are exact string
					// matches.
					if (Util.getRole(RoomJid).equals("Owner")) {
						if (mUserList.get(position).getUcRole().equals("Admin")) {
							Toast.makeText(UCPersonListActivity.this, R.string.admin_person_ever, Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (mUserList.get(position).getUcRole().equals("Owner")) {
							Toast.makeText(UCPersonListActivity.this, "不可操作", Toast.LENGTH_SHORT).show();
							return;
						} else {
							new Thread(new Runnable() {
								public void run() {
									try {
										Util.getUCTypeQuery(7, jid, RoomJid, null, null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					} else {
						Toast.makeText(UCPersonListActivity.this, R.string.update_person_failed, Toast.LENGTH_SHORT)
								.show();
						return;
					}

					break;
				case 1:
					// Roles rank as Owner=3, Admin=2 and anything else=1. A kick (query 6) needs a
					// strictly higher rank: Admin(2) may kick a member(1), but Admin on Admin
					// fails because 2>2 is false.
					String role1 = Util.getRole(RoomJid);
					int myRole = 0;
					if (role1.equals("Owner")) {
						myRole = 3;
					} else if (role1.equals("Admin")) {
						myRole = 2;
					} else {
						myRole = 1;
					}

					int killPersonRole = 0;
					if (mUserList.get(position).getUcRole().equals("Owner")) {
						killPersonRole = 3;
					} else if (mUserList.get(position).getUcRole().equals("Admin")) {
						killPersonRole = 2;
					} else {
						killPersonRole = 1;
					}

					if (myRole > killPersonRole) {
						new Thread(new Runnable() {
							public void run() {
								try {
									Util.getUCTypeQuery(6, jid, RoomJid, null, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						Toast.makeText(UCPersonListActivity.this, R.string.kill_person_from_chatroom_failed,
								Toast.LENGTH_SHORT).show();
						return;
					}

					break;
				case 2:
					String role2 = Util.getRole(RoomJid);
					int myRoles = 0;
					if (role2.equals("Owner")) {
						myRoles = 3;
					} else if (role2.equals("Admin")) {
						myRoles = 2;
					} else {
						myRoles = 1;
					}

					int killPersonRoles = 0;
					if (mUserList.get(position).getUcRole().equals("Owner")) {
						killPersonRoles = 3;
					} else if (mUserList.get(position).getUcRole().equals("Admin")) {
						killPersonRoles = 2;
					} else {
						killPersonRoles = 1;
					}

					// Option 2 (query 8) only proceeds when the target is "Admin" and the caller
					// ranks 3 (Owner).
					if (mUserList.get(position).getUcRole().equals("Admin")) {
						if (myRoles == 3 && myRoles > killPersonRoles) {
							new Thread(new Runnable() {
								public void run() {
									try {
										Util.getUCTypeQuery(8, jid, RoomJid, null, null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} else {
							Toast.makeText(UCPersonListActivity.this, R.string.remove_admin_person_failed,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(UCPersonListActivity.this, "不是管理员", Toast.LENGTH_SHORT).show();
						return;
					}

					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		return;

	}

	/**
	 * Dismisses any earlier dialog first so at most one spinner is kept in the field. Touching
	 * outside does not close it.
	 */
	public void setProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mProgressDialog.setTitle("提示");
		mProgressDialog.setIcon(R.drawable.ic_list_alert_sms_failed);
		mProgressDialog.setMessage("请等待...");
		mProgressDialog.show();
	}

	public void createMenu(String role) {
		// 显示的内容
		ArrayList<Integer> OptionItemList = new ArrayList<Integer>();
		// 显示的样式
		ArrayList<PopupMenu.POPMENU_TYPE> OptionTypeList = new ArrayList<PopupMenu.POPMENU_TYPE>();

		OptionItemList.add(R.string.quit_chatroom);

		OptionItemList.add(R.string.invite_person_chatroom);

		OptionItemList.add(R.string.string_cancel);

		// Builds a style list parallel to the label list: the cancel entry gets the orange style
		// and every other entry the blue one.
		for (int item = 0; item < OptionItemList.size(); item++) {
			if (OptionItemList.get(item) == R.string.string_cancel) {
				OptionTypeList.add(PopupMenu.POPMENU_TYPE.ORANGE_BTN);
			} else {
				OptionTypeList.add(PopupMenu.POPMENU_TYPE.BLUE_BTN);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Must mirror the two registerReceiver calls in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(updateBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("chang_UC_Person".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					String roomjid = bundle.getString("roomjid", "");
					String ucnumber = bundle.getString("ucnumber", "");
					String status = bundle.getString("status", "");
					String show = bundle.getString("show", "");
					// An absent or empty status is treated as "Offline" before it is passed on.
					if (status == null || status.equals("")) {
						status = "Offline";
					}
					
					if (RoomJid.equals(roomjid)) {
						PersonChangeAsyncTask changeList = new PersonChangeAsyncTask();
						// The four values arrive in doInBackground as params[0] to params[3], in
						// this order.
						changeList.execute(roomjid, ucnumber, status, show);
					}

				} else {
					getUserList(RoomJid);
				}

			} else if ("del_UC".equals(intent.getAction())) {

				String rommjid = intent.getStringExtra("roomjid");
				String type = intent.getStringExtra("type");
				if (type.equals("person_kill")) {
					// The toast names the room through ContacterManager.RoomNameList for both
					// "person_kill" and "uc_delete", whichever room is meant.
					String msg = "你已被移出" + ContacterManager.RoomNameList.get(rommjid) + "群";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else if (type.equals("uc_delete")) {
					String msg = ContacterManager.RoomNameList.get(rommjid) + "群已被解散";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				
				
				// The screen closes only when its own room is no longer in roomJidList, so a
				// notice about another room just shows the toast.
				if (!ContacterManager.roomJidList.contains(RoomJid)) {
					back();
				}

			}
		}
	};

	/**
	 * Reloads the room's members from the database and applies one member's new status, restoring
	 * the others' last known status from the maps.
	 */
	public class PersonChangeAsyncTask extends AsyncTask<String, Void, List<User>> {

		String roomjid;
		String ucnumber;
		String status;
		String show;
		Cursor cursor = null;
		List<User> list = new ArrayList<User>();

		@Override
		protected List<User> doInBackground(String... params) {

			roomjid = params[0];
			ucnumber = params[1];
			status = params[2];
			show = params[3];
			SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

			// Rows are filtered by room, signed-in login name and host, so rows saved for another
			// account are excluded.
			String selection = "roomjid=? and followOwner=? and host=?";
			String[] selectionArgs = { roomjid, ConnectionUtils.loginName, ConnectionUtils.host };
			cursor = db.query("uc_room_person", null, selection, selectionArgs, null, null, null);

			// Columns 1 to 6 are read by position as JID, group, id, url, name and role; column 0
			// is skipped. The cursor is closed on both branches.
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				User user = null;
				while (!cursor.isAfterLast()) {
					user = new User();
					user.setJID(cursor.getString(1));
					user.setUcGroup(cursor.getString(2));
					user.setUcId(cursor.getString(3));
					user.setUrl(cursor.getString(4));
					user.setName(cursor.getString(5));
					user.setUcRole(cursor.getString(6));
					list.add(user);

					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
			} else {
				cursor.close();
				cursor = null;
			}

			// Example: for ucnumber "1001" and status "Away", member 1001 gets "Away" and the maps
			// record it. Member 1002 with a map entry "Online" gets "Online" back. A member never
			// recorded keeps the status a new User starts with.
			for (User u : list) {
				String ucNum = u.getUcId();
				if (ucNum.equals(ucnumber)) {
					u.setStatus(status);
					u.setShow(show);
					userStatusMap.put(ucnumber,status);
					userShowMap.put(ucnumber, show);
				}else{
					if(userStatusMap.get(ucNum)!=null){
						u.setStatus(userStatusMap.get(ucNum));
						u.setShow(userShowMap.get(ucNum));
					}
				}
				// The user's own entry is always overwritten from saved preferences, even when the
				// broadcast named it.
				if(ucNum.equals(ConnectionUtils.loginName)){
					u.setStatus(mXMPPConfig.getString("xmpp_status_name"+ConnectionUtils.loginName, "Online"));
					u.setShow(mXMPPConfig.getString("xmpp_show_name"+ConnectionUtils.loginName, ""));
				}
			}
			
			return list;
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			// clear() empties the old list object before the reference moves to the task's result.
			mUserList.clear();
			mUserList = result;
			if (mAdapter != null) {
				mAdapter.refreshList(mUserList);
			}
			// The shared WEBucUserJidList is emptied after every reload.
			ContacterManager.WEBucUserJidList.clear();
		}
	}

	/**
	 * Same database load as PersonChangeAsyncTask, but with no status merge, so every status stays
	 * as a new User leaves it.
	 */
	public class UpdateAsyncTask extends AsyncTask<String, Void, List<User>> {
		Cursor cursor = null;
		List<User> list = new ArrayList<User>();

		@Override
		protected List<User> doInBackground(String... params) {

			String roomjid = params[0];

			SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();

			String selection = "roomjid=? and followOwner=? and host=?";
			String[] selectionArgs = { roomjid, ConnectionUtils.loginName, ConnectionUtils.host };
			cursor = db.query("uc_room_person", null, selection, selectionArgs, null, null, null);

			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				User user = null;
				while (!cursor.isAfterLast()) {
					user = new User();
					user.setJID(cursor.getString(1));
					user.setUcGroup(cursor.getString(2));
					user.setUcId(cursor.getString(3));
					user.setUrl(cursor.getString(4));
					user.setName(cursor.getString(5));
					user.setUcRole(cursor.getString(6));
					list.add(user);

					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
			} else {
				cursor.close();
				cursor = null;
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			mUserList.clear();
			mUserList = result;
			mAdapter.refreshList(mUserList);
			ContacterManager.WEBucUserJidList.clear();
		}
	}
	
	private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("uc_contact_action")) {
				Log.v("xuy ucpersonlist", "收到更新通知");
				// The "uc_contact_action" broadcast triggers a reload of the member list for the
				// current room.
				getUserList(RoomJid);
			}
		}
	};
	
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that builds the activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MEMBER:
				mAdapter.refreshList(mUserList);
				break;
			// Code 2 pauses the handler's thread for one second, then reloads the member list for
			// the current room through UpdateAsyncTask.
			case 2:
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				UpdateAsyncTask msgsel = new UpdateAsyncTask();
				msgsel.execute(RoomJid);

				break;
			default:
				break;
			}
		}
	};

}
