package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.BaseUtil;
import com.bw.acrophone.Utils.MessageHistoryAdapter;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.SuperviseMsgActivity;
import com.bw.asmack.im.ui.SystemMsgListActivity;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.message.ui.UsualGroupChatActivity;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageHistory extends BaseScreen {
	private static String TAG = MessageHistory.class.getCanonicalName();

	private final int GET_NEW_MESSAGE_LIST = 2;
	private MessageHistoryAdapter mAdapter;
	private ListView mListView;
	private PopupNewMenu mOptionPopupMenu;
	private Cursor cursor = null;
	private boolean isResume = false;
	private List<IMMessage> list = new ArrayList<IMMessage>();
	private ProgressDialog mProgressDialog = null;

	public MessageHistory() {
		super(SCREEN_TYPE.MESSAGE_HISTORY, TAG);
	}

	public MessageHistory(SCREEN_TYPE aType, String aTag) {
		super(aType, aTag);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		}
	}

	/**
	 * 创建多人聊天
	 * 
	 * @param jid
	 *            房间的JID
	 */
	@SuppressWarnings("deprecation")
	protected void createMulRoom(String jid, String roomName) {
		// Persistent rooms are checked first, so a JID in both lists opens the persistent chat. A
		// JID in neither list opens nothing.
		if (ContacterManager.roomJidList.contains(jid)) {
			Bundle bundle = new Bundle();
			bundle.putString("jid", jid);
			bundle.putString("action", "join"); // join:加入房间 //create:创建房间
			bundle.putString("nickname", ConnectionUtils.loginName);
			getEngine().getScreenService().show(PersistentGroupChatActivity.class, bundle);
		} else if (BaseUtil.listContains(ContacterManager.NotPersistentJidList, jid)) {
			Bundle bundle = new Bundle();
			bundle.putString("jid", jid);
			bundle.putString("action", "join"); // join:加入房间 //create:创建房间
			bundle.putString("nickname", ConnectionUtils.loginName);
			bundle.putString("roomName", roomName);
			getEngine().getScreenService().show(UsualGroupChatActivity.class, bundle);
		}
	}

	/**
	 * 开始单人对话
	 */
	@SuppressWarnings("deprecation")
	protected void createChat(String jid, String username) {
		Bundle bundle = new Bundle();
		bundle.putString("to", jid);
		bundle.putString("person", username);
		getEngine().getScreenService().show(SingleChatActivity.class, bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume because onCreate has already started a load. isResume only
		// turns true after a pause.
		if (isResume) {
			countMessage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen was left, so the next onResume calls countMessage.
		isResume = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_all);
		mListView = (ListView) findViewById(R.id.lv_listview);
		// Loads off the main thread. The list stays empty until the handler gets
		// GET_NEW_MESSAGE_LIST.
		getLastMessagesAction();

		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("newmessage");
		registerReceiver(receiver, filter);

		initHeaderView(getString(R.string.string_message));
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
		ArrayList<Integer> OptionItemList = new ArrayList<Integer>();
		OptionItemList.add(R.string.del_msg);
		int size = OptionItemList.size();
		// The same list backs both the popup and the click handler, so a clicked position maps to
		// the right string id.
		mOptionPopupMenu = new PopupNewMenu(this, new OnOptionItemClickEvent(
				OptionItemList), OptionItemList);
		mOptionPopupMenu.update();

		mAdapter = new MessageHistoryAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new onItemClickListener());
		this.registerForContextMenu(mListView);
	}

	@Override
	public void initHeaderView(String title) {
		super.initHeaderView(title);
		setVisable();
	}

	protected void setVisable() {
		mBtnBack.setVisibility(View.GONE);
		mBtnMenu.setVisibility(View.VISIBLE);
		mBtnClean.setVisibility(View.GONE);
		mBtnSettings.setVisibility(View.GONE);
		mBtnOption.setVisibility(View.VISIBLE);
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GET_NEW_MESSAGE_LIST:
				// Runs on the thread that created this handler, so the list is swapped and the
				// adapter is notified there and not on the loader thread.
				list = (List<IMMessage>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

	public void setProgressDialog(){
		// Dismisses any earlier dialog so only one is ever shown.
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("提示");
		mProgressDialog.setIcon(R.drawable.ic_list_alert_sms_failed);
		mProgressDialog.setMessage("请等待...");
		mProgressDialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取最后一条消息
	private List<IMMessage> getLastMessages() {
		List<IMMessage> IMList = new ArrayList<IMMessage>();
		List<IMMessage> lastMessList = MessageDao.getInstance()
				.getLastMessages();
		Map<String, Integer> unReadMap = MessageDao.getInstance()
				.getUnReadMessageCount();
		for (IMMessage msg : lastMessList) {
			// Unread counts are keyed by fromSubJid. A sender missing from the map keeps its
			// existing count.
			if (unReadMap.get(msg.getFromSubJid()) != null) {
				msg.setNewMsgCount(unReadMap.get(msg.getFromSubJid()));
			}
			IMList.add(msg);
		}
		return IMList;
	}

	// 在后台线程加载最后消息列表
	private  void  getLastMessagesAction(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Replaces the whole list rather than editing it. Each broadcast or startup call
				// starts its own thread.
				List<IMMessage> newList = getLastMessages();
				android.os.Message message=handler.obtainMessage(GET_NEW_MESSAGE_LIST, newList);
				handler.sendMessage(message);
			}
		};
		thread.start();
	
	}
	
	// 注册一个广播监听
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("newmessage".equals(action)) {
				getLastMessagesAction();
			}
		}
	};

	class OnOptionClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			if (!mOptionPopupMenu.isShowing()) {
				mOptionPopupMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
						getRight(), getHeaderHeight(v));
			} else {
				mOptionPopupMenu.dismiss();
			}
		}

	}

	/**
	 * 弹出菜单按钮事件
	 */
	class OnOptionItemClickEvent implements AdapterView.OnItemClickListener {
		List<Integer> menuTextList;

		public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the popup row index into menuTextList.
			Integer textId = menuTextList.get(arg2);
			switch (textId) {
			case R.string.del_msg:
				// The list is the last loaded snapshot, so it is still empty before the first load
				// finishes.
				if (list.size() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("style", "super_all");
					getEngine().getScreenService().show(
							SuperviseMsgActivity.class, bundle);
				} else {
					Toast.makeText(MessageHistory.this, R.string.no_have_msg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.string.string_cancel:
				Log.v(TAG, "string_cancel");
				break;
			default:
				break;
			}
			mOptionPopupMenu.dismiss();
		}
	}

	public class onItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 首先判断是否为登录状态
			if (!ConnectionUtils.getConnection().isConnected()) {

				Toast.makeText(MessageHistory.this, "未登录", Toast.LENGTH_SHORT)
						.show();
			} else {
				String url = null;
				String JID = null;
				String UserName = null;

				// 判断是否是系统消息
				if (list.get(position).getIsSystemMssage().equals("1")) {
					JID = list.get(position).getFromSubJid();
					UserName = list.get(position).getName();
					// A JID containing "@conference" is treated as a group room and never looked
					// up in ucmember.
					if (JID.contains("@conference")) {
						createMulRoom(JID, UserName);
					} else {
						SQLiteDatabase db = Engine.getInstance()
								.getDatabaseService().getSQLiteDatabase();
						// The first lookup skips rows with isunit 1. If none match, it retries
						// without that filter.
						Cursor cursor = db.query(
								"ucmember",
								null,
								"jid=? and username=? and isunit!= 1",
								new String[] { JID,
										ConnectionUtils.loginName }, null,
								null, null);
						if (cursor.getCount() != 0) {
							cursor.moveToFirst();
							url = cursor.getString(cursor
									.getColumnIndex("avatarurl"));
							// With memberName "M" and name "u" this gives "M(u)". If neither query
							// matches, the name is left as is and url stays null.
							UserName = cursor.getString(cursor
									.getColumnIndex("memberName"))
									+ "("
									+ UserName + ")";
						} else {
							cursor.close();
							cursor = db.query("ucmember", null,
									"jid=? and username=?", new String[] { JID,
											ConnectionUtils.loginName }, null,
									null, null);
							if (cursor.getCount() != 0) {
								cursor.moveToFirst();
								url = cursor.getString(cursor
										.getColumnIndex("avatarurl"));
								UserName = cursor.getString(cursor
										.getColumnIndex("memberName"))
										+ "("
										+ UserName + ")";
							}
						}
						cursor.close();
						createChat(JID, UserName);
					}
				} else {

					getEngine()
							.getScreenService()
							.show(SystemMsgListActivity.class);
				}
				// Runs after the chosen screen is shown. Both last_message and message rows for
				// this sender, owner and host are marked read.
				SQLiteDatabase db = Engine.getInstance().getDatabaseService()
						.getSQLiteDatabase();
				ContentValues values = new ContentValues();
				values.put("isread", 1);
				// The avatar is only written when a ucmember row supplied one. Otherwise the
				// stored value is kept.
				if (url != null) {
					values.put("protrait", url);
				}
				db.update(
						"last_message",
						values,
						"fromSubJid=? and followOwner=? and host=?",
						new String[] { list.get(position).getFromSubJid(),
								ConnectionUtils.loginName,
								ConnectionUtils.host });
				db.update(
						"message",
						values,
						"fromSubJid=? and followOwner=? and host=?",
						new String[] { list.get(position).getFromSubJid(),
								ConnectionUtils.loginName,
								ConnectionUtils.host });
			}
		}
	}
}
