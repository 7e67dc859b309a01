/*
 * Lists the signed-in user's system notifications (group applications, group invitations and
 * offline file notices) from the local message table and handles taps on them. On each resume,
 * system messages are marked read and an AsyncTask reads the rows off the UI thread, then refills
 * the shared list and rebuilds the adapter on the UI thread. A broadcast receiver stores FTP
 * download progress per file name in a map that the adapter also gets, and marks accepted file
 * rows finished once progress passes 100. The accept and reject helpers do their network work on
 * background threads, set and persist the row's operated state, then post UPDATE_LISTVIEW to the
 * handler to redraw.
 */
package com.bw.asmack.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.sender.MessageSender;
import com.bw.asmack.UC.RefuseUcInviteProvider;
import com.bw.asmack.adapter.SystemMsgAdapter;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.task.MessageAsyncTask;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 系统消息列表
 * */
public class SystemMsgListActivity extends BaseScreen implements
		AdapterView.OnItemClickListener {
	/**
	 * Passed to BaseScreen as the screen id by the no-argument constructor.
	 */
	private static String TAG = SystemMsgListActivity.class.getCanonicalName();
	/**
	 * Backs the adapter. Each new SystemMsgAdapter gets this same instance, so the list is cleared
	 * and refilled instead of being replaced.
	 */
	private List<IMMessage> list = new ArrayList<IMMessage>();
	private SystemMsgAdapter mAdapter;
	private ListView mListView;
	private PopupWindow mPopupWindow;
	/**
	 * Codes for mHandler messages. USER_IN_GROUP and NOT_IN_GROUP share values with the
	 * message-type constants below, but each set is matched in a different switch.
	 */
	private final int UPDATE_LISTVIEW = 0;
	private final int USER_IN_GROUP = 1;
	private final int NOT_IN_GROUP = 2;

	/**
	 * Values of the systemMsgType column that onItemClick switches on.
	 */
	private final int GROUP_INVITE_MSG = 1;// 邀请加入群消息
	private final int GROUP_APPLY_MSG = 0;// 申请入群消息
	private final int OFFLINE_FILE_MSG = 2;// 离线文件通知消息
	private Handler mHandler;

	/**
	 * Values stored as strings in the isOperated column. An offline file row goes to "1" when
	 * accepted and to "3" once its download passes 100.
	 */
	public static final String AGREE_OPERATED = "1";
	public static final String REJECT_OPERATED = "2";
	public static final String FINISH_OPERATED = "3";
	/**
	 * Maps a file name to the last progress value broadcast for it. The same map is handed to the
	 * adapter, and an entry is removed once its download completes.
	 */
	protected HashMap<String, Long> DownLoadProcess;

	/**
	 * Lets a subclass give its own screen type and id.
	 */
	protected SystemMsgListActivity(SCREEN_TYPE type, String id) {
		super(type, id);
	}

	public SystemMsgListActivity() {
		super(SCREEN_TYPE.MESSAGE_SYSTEM, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg);
		initHeaderView("系统消息");
		// The option button shows mPopupWindow, so the popup must be built first.
		mBtnOption.setOnClickListener(new OnOptionClickEvent());
		initPopupWindow();
		mListView = (ListView) findViewById(R.id.lv_msg_list);
		registerForContextMenu(mListView);
		DownLoadProcess = new HashMap<String, Long>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ftp_download_action_process");
		// Broadcasts are delivered on the main thread, so the receiver cannot run before
		// initHandler below has finished. It is unregistered in onDestroy.
		registerReceiver(receiver, filter);
		mListView.setOnItemClickListener(this);
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Reuses the main tab option layout but hides every child of ll_menu except ll_del_msg, which
	 * gets the click listener.
	 */
	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_main_tab_option, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background drawable set, a touch outside this focusable popup dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchable(true);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_del_msg:
					// Opens SuperviseMsgActivity with style "super_systemMsg" only when rows are
					// loaded; otherwise it shows a toast.
					if (list.size() != 0) {
						Bundle bundle = new Bundle();
						bundle.putString("style", "super_systemMsg");
						showNewScreenAndHidePopupWindow(SuperviseMsgActivity.class, bundle);
					}else {
						Toast.makeText(SystemMsgListActivity.this, R.string.no_have_msg, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}

		};
		LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.ll_menu);
		int childCount = menuLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View itemView = menuLayout.getChildAt(i);
			if (itemView.getId() != R.id.ll_del_msg) {
				itemView.setVisibility(View.GONE);
			}else {
				itemView.setOnClickListener(listener);
			}
		}
	}

	/**
	 * A null bundle starts the target with no extras. The popup is dismissed only if it is
	 * showing.
	 */
	private void showNewScreenAndHidePopupWindow(Class target, Bundle bundle) {
		Intent intent = new Intent(SystemMsgListActivity.this, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 点击事件弹出pop
	 * */
	class OnOptionClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
					getRight(), getHeaderHeight(v));
		}
	}

	private void initHandler() {
		// Created on the main thread, so it runs on the main looper. Background threads use it to
		// touch the adapter and show toasts.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_LISTVIEW:
					// mAdapter stays null until the first query has finished.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					break;
				case USER_IN_GROUP:
					Toast.makeText(SystemMsgListActivity.this,
							R.string.user_in_group, Toast.LENGTH_SHORT).show();
					break;
				case NOT_IN_GROUP:
					Toast.makeText(SystemMsgListActivity.this,
							R.string.not_in_group, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The read-state update runs synchronously on the UI thread before the query task starts.
	 */
	private void initData() {
		// 修改消息已读
		XmppEngine.getInstance().getMessageManager()
				.updateMsgReadState("system", "1");
		// onResume calls this every time. The task replaces the list contents on the UI thread,
		// so returning to the screen does not add the rows again.
		new SystemMsgAsyncTask().execute();
	}

	public class SystemMsgAsyncTask extends
			AsyncTask<String, Void, List<IMMessage>> {

		@Override
		protected List<IMMessage> doInBackground(String... params) {
			SQLiteDatabase db = Engine.getInstance().getDatabaseService()
					.getSQLiteDatabase();
			// Matches rows with isSystemMssage equal to 0 that belong to the current login name
			// and host from ConnectionUtils. "id desc" puts the newest first.
			String where = "isSystemMssage=0 and followOwner=? and host=?";
			String[] args = { ConnectionUtils.loginName, ConnectionUtils.host };
			// The getString and getInt indexes below follow this array's order. Inserting a column
			// here means shifting every later index.
			String[] columns = { "isread", "registRoomName","registPersonName", "time","registRoomJid",
			                  "registPersonJid",	"isOperated","fromSubJid", "content","systemMsgType", 
			                  "fileName","filePath", "fileloadIp","fileloadPort", "fileloadUser",
			                  "fileloadPassword","fileFtpName", "from_uc"};
			List<IMMessage> rows = new ArrayList<IMMessage>();
			Cursor cursor = db.query("message", columns, where, args, null,
					null, "id desc");
			// An empty result skips the loop and returns an empty list. The cursor is closed in
			// either case.
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					IMMessage entity = new IMMessage();
					entity.setRead(cursor.getString(0));
					entity.setRegistRoomName(cursor.getString(1));
					entity.setRegistPersonName(cursor.getString(2));
					entity.setTime(cursor.getString(3));
					entity.setRegistRoomJid(cursor.getString(4));
					entity.setRegistPersonJid(cursor.getString(5));
					entity.setIsOperated(cursor.getString(6));
					entity.setFromSubJid(cursor.getString(7));
					entity.setContent(cursor.getString(8));
					entity.setSystemMsgType(cursor.getInt(9));
					entity.setFileName(cursor.getString(10));
					entity.setFilePath(cursor.getString(11));
					entity.setFileloadIp(cursor.getString(12));
					entity.setFileloadPort(cursor.getString(13));
					entity.setFileloadUser(cursor.getString(14));
					entity.setFileloadPassword(cursor.getString(15));
					entity.setFileFtpName(cursor.getString(16));
					entity.setFromUc(cursor.getString(17));
					rows.add(entity);
					cursor.moveToNext();
				}
			}
			cursor.close();
			return rows;
		}

		/**
		 * Runs on the UI thread, so the list is cleared and refilled without racing the adapter.
		 * The new adapter gets the same progress map.
		 */
		@Override
		protected void onPostExecute(List<IMMessage> result) {
			super.onPostExecute(result);
			list.clear();// 这里要清除数据，防止数据重复显示
			list.addAll(result);
			mAdapter = new SystemMsgAdapter(SystemMsgListActivity.this, list,
					DownLoadProcess);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 消息列表点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The title starts as the generic system title and the type switch overrides it. The body
		// is the row's content, then a line break, then a status line. For example, an offline
		// file row with isOperated "1" gets the offline_file_msg title and
		// offline_file_downloading, which replaces already_accepted. A row with "3" gets
		// already_received, and a row with "2" keeps already_rejected.
		String dialog_title = getString(R.string.system_msg);
		String operate = "";
		String message = getString(R.string.default_message);
		IMMessage entity = (IMMessage) mAdapter.getItem(position);
		int msgtype = entity.getSystemMsgType();

		message = entity.getContent();
		if (AGREE_OPERATED.equals(entity.getIsOperated())) {
			operate = getString(R.string.already_accepted);
		} else if (REJECT_OPERATED.equals(entity.getIsOperated())) {
			operate = getString(R.string.already_rejected);
		}
		switch (msgtype) {
		case GROUP_APPLY_MSG:
			// 群申请消息
			dialog_title = getString(R.string.group_ask_msg);
			break;
		case GROUP_INVITE_MSG:
			// 群邀请消息
			dialog_title = getString(R.string.group_invite_msg);
			break;
		case OFFLINE_FILE_MSG:
			// 离线文件通知消息
			dialog_title = getString(R.string.offline_file_msg);
			if (AGREE_OPERATED.equals(entity.getIsOperated())) {
				operate = getString(R.string.offline_file_downloading);
			} else if (FINISH_OPERATED.equals(entity.getIsOperated())) {
				operate = getString(R.string.already_received);
			}
			// Before the dialog is shown, this tries to open the file with a viewer intent. It
			// only checks that the name resolves inside Util.PATH. Util.openFile may return null,
			// and a failing startActivity is ignored.
			if (isInDownloadDir(entity.getFileName())) {
				String filePath = Util.PATH + "/" + entity.getFileName();
				Intent intent = Util.openFile(filePath);
				if (intent != null) {
					try {
						startActivity(intent);// 这里Android会自动根据Intent打开系统对应的解析器
					} catch (Exception e) {// 这里防止用户没有支持打开这类文件的应用程序（例如没有装WPS），而崩溃
					}
				}
			}
			break;
		default:
			break;
		}

		message = message + getString(R.string.next_line) + operate;
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				cn.smssdk.gui.R.style.CommonDialog);
		builder.setTitle(dialog_title).setMessage(message)
				.setPositiveButton(R.string.return_str, null);
		builder.create().show();
	}

	/**
	 * Item indexes map to the choices: 0 accepts, 1 ("later") leaves the state unchanged, and 2
	 * rejects.
	 */
	private void OfflineFileClickAction(final IMMessage msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("离线文件");
		final String[] items = new String[] { "接收", "下次再说", "拒绝" };
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 接收文件
					receiveOfflineFile(msg);
					break;
				case 1:
					// 下次再传
					break;
				case 2:
					// 拒绝接收文件
					rejectOfflineFile(msg);
					break;
				}
			}
		};
		builder.setItems(items, listener);
		builder.create();
		builder.show();
	}

	/**
	 * The state is set to rejected and persisted before the background call. The call passes the
	 * constant 7 and the file path to Util.getUPDateFile. An XMPPException there is only printed,
	 * so the local state stays rejected.
	 */
	public void rejectOfflineFile(final IMMessage msg) {
		msg.setIsOperated(REJECT_OPERATED);// 将状态修改为已拒接
		updateMsgOperated(msg);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Util.getUPDateFile(
							7,
							msg.getFilePath(), null, null, null);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Does nothing at all when the file name is null or resolves outside the download directory.
	 * Otherwise it sends a message through MessageAsyncTask with the from_uc value and FTP name,
	 * and its empty callback ignores the outcome.
	 */
	public void receiveOfflineFile(final IMMessage msg) {
		if (!isInDownloadDir(msg.getFileName())) {
			return;
		}
		LogUtils.e("----start to receive file-------");
		MessageAsyncTask.getInstance().send(msg.getFromUc(), msg.getFileFtpName(), new MessageAsyncTask.MessageTaskCallback() {
			
			@Override
			public void callback() {
			}
		});
		// Inside this thread doLoadFile is called first and SendStartDownloadFile second. Any
		// exception from the send is swallowed.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 开始下载
				Util.doLoadFile(msg.getFileName(), msg.getFilePath(), "file",
						msg.getFileloadIp(), msg.getFileloadPort(),
						msg.getFileloadUser(), msg.getFileloadPassword(),
						msg.getFileFtpName());// 开始下载文件
				try {
					MessageSender.getInstance().SendStartDownloadFile(msg);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		// Set on the calling thread right after the thread starts, without waiting for the
		// download. Progress broadcasts later move the row to FINISH_OPERATED.
		msg.setIsOperated(AGREE_OPERATED);// 将状态修改为已同意
		updateMsgOperated(msg);
	}

	/**
	 * Persists the entity's current isOperated to the row keyed by fromSubJid, time and login
	 * name. The in-memory entity is already changed, so the UPDATE_LISTVIEW redraw shows the new
	 * state.
	 */
	private void updateMsgOperated(final IMMessage msg) {
		Thread updateDbThread = new Thread() {
			@Override
			public void run() {
				MessageDao.getInstance().updateSystemMessage(
						msg.getFromSubJid(), msg.getIsOperated(),
						msg.getTime(), ConnectionUtils.loginName);
				// 更新界面
				mHandler.sendEmptyMessage(UPDATE_LISTVIEW);
			}
		};
		updateDbThread.start();
	}

	/**
	 * Updates each row in turn on one thread and sends a single redraw at the end.
	 */
	private void updateMsgsOperated(final List<IMMessage> msgs) {
		Thread updateDbThread = new Thread() {
			@Override
			public void run() {
				for (IMMessage msg : msgs) {
					MessageDao.getInstance().updateSystemMessage(
							msg.getFromSubJid(), msg.getIsOperated(),
							msg.getTime(), ConnectionUtils.loginName);
				}
				// 更新界面
				mHandler.sendEmptyMessage(UPDATE_LISTVIEW);
			}
		};
		updateDbThread.start();
	}
	

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新界面
			if ("ftp_download_action_process".equals(intent.getAction())) {
				// Progress defaults to 0 when the extra is absent. A null file name is not stored
				// in the map.
				long process = intent.getLongExtra("process", 0);

				String filename = intent.getStringExtra("filename");
				if (filename != null) {
					DownLoadProcess.put(filename, process);
				}
				
				Log.e("wang", "filename = "+filename + ",process = "+process);
				// Only values above 100 count as done; exactly 100 takes the else branch and just
				// redraws. For example, 101 for "a.pdf" turns every listed row named "a.pdf" with
				// isOperated "1" into "3", persists them in one background pass and drops the map
				// entry. If no row matched, this branch sends no redraw.
				if (process > 100) {
					List<IMMessage>msgs = new ArrayList<IMMessage>();
					// The null check is part of the loop condition, so nothing matches before the
					// first load finishes.
					for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
						IMMessage msg = (IMMessage) mAdapter.getItem(i);

						if (FecUtil.equals(filename, msg.getFileName())
								&& AGREE_OPERATED.equals(msg.getIsOperated())) {
							msg.setIsOperated(FINISH_OPERATED);
							msgs.add(msg);
						}
					}
					if (msgs.size() > 0) {
						updateMsgsOperated(msgs);
					}

					DownLoadProcess.remove(filename);

				} else {
					mHandler.sendEmptyMessage(UPDATE_LISTVIEW);

				}

			}

		}
	};
	/**
	 * 打开下载的文件
	 * 
	 * @param msg
	 *            文件消息
	 */
	private void openDownloadFile(IMMessage msg) {
		// Unlike the tap path in onItemClick, this also requires the file to exist before building
		// the viewer intent. A missing handler app is caught and ignored.
		if (!isInDownloadDir(msg.getFileName())) {
			return;
		}
		File f = new File(Util.PATH + "/" + msg.getFileName());
		if (f.exists()) {
			String filePath = Util.PATH + "/" + msg.getFileName();
			Intent intent = Util.openFile(filePath);
			if (intent != null) {
				try {
					startActivity(intent);// 这里Android会自动根据Intent打开系统对应的解析器
				} catch (Exception e) {// 这里防止用户没有支持打开这类文件的应用程序（例如没有装WPS），而崩溃
				}
			}
		}

	}

	/**
	 * Both paths are canonicalized, and the target must start with the base path plus a separator.
	 * Say Util.PATH resolves to "/d/dl". Then "../dlx/a" becomes "/d/dlx/a", which fails the
	 * "/d/dl/" prefix even though it starts with "/d/dl". An empty name or "." resolves to the
	 * base itself and also fails. An IOException returns false.
	 */
	private static boolean isInDownloadDir(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(Util.PATH).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The positive button calls agreeJoinGroup and the negative button calls refuseJoinGroup. Any
	 * other dismissal changes nothing.
	 */
	private void groupInviteClickAction(final IMMessage msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否加入群 " + msg.getRegistRoomName());
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// 同意
					agreeJoinGroup(msg);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// 拒绝
					refuseJoinGroup(msg);
					break;
				}
			}
		};
		builder.setPositiveButton("同意", listener);
		builder.setNegativeButton("拒绝", listener);
		builder.create();
		builder.show();
	}

	/**
	 * The negative button reuses refuseJoinGroup, so the applicant at registPersonJid gets the
	 * same refusal packet an inviter would.
	 */
	private void groupApplyClickAction(final IMMessage msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg.getRegistPersonName() + "申请加入 "
				+ msg.getRegistRoomName() + ", 是否同意");
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// 同意
					agreeApplyGroup(msg);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// 拒绝
					refuseJoinGroup(msg);
					break;
				}
			}
		};
		builder.setPositiveButton("同意", listener);
		builder.setNegativeButton("拒绝", listener);
		builder.create();
		builder.show();
	}

	/**
	 * 同意加入群请求 邀请加群成员
	 * 
	 * @param msg_apply
	 */
	public void agreeApplyGroup(final IMMessage msg_apply) {
		// Uses the MultiUserChat cached by the group manager under the room JID, or builds one on
		// the current connection, then invites the applicant. With an empty room JID no invite is
		// sent, but the row is still marked agreed and persisted.
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(msg_apply.getRegistRoomJid())) {
					MultiUserChat muc = XmppEngine.getInstance()
							.getGroupManager().getMultiUserChatMap()
							.get(msg_apply.getRegistRoomJid());
					if (muc == null) {
						muc = new MultiUserChat(ConnectionUtils.getConnection(),
								msg_apply.getRegistRoomJid());
					}
					muc.invite(msg_apply.getRegistPersonJid(), "同意加入");
				}
			}

		};
		thread.start();
		msg_apply.setIsOperated(AGREE_OPERATED);// 将状态修改为已同意
		updateMsgOperated(msg_apply);
	}

	/**
	 * 同意加入群
	 * 
	 * @param msg
	 */
	public void agreeJoinGroup(final IMMessage msg) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The XmppCallback is empty, so the server's answer is ignored. The state below is
				// set to agreed without waiting for it.
				XmppEngine.getInstance().getGroupManager()
						.agreeToJoinGroup(msg.getRegistRoomJid(), new XmppCallback() {

							@Override
							public void callback(Packet packet) {
							}
						});
			}
		};
		thread.start();
		msg.setIsOperated(AGREE_OPERATED);// 将状态修改为已同意
		updateMsgOperated(msg);
	}

	/**
	 * 拒绝邀请加入群
	 * 
	 * @param msg
	 */
	public void refuseJoinGroup(final IMMessage msg) {
		// Sends a normal-type message to registPersonJid with a fixed body and a
		// RefuseUcInviteProvider extension carrying the group JID and name. The send happens on a
		// background thread, while the rejected state is set and persisted right away.
		Thread thread = new Thread() {
			@Override
			public void run() {
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setTo(msg.getRegistPersonJid());
				message.setBody("UC群邀请拒绝");
				message.setType(org.jivesoftware.smack.packet.Message.Type.normal);
				// 拒绝信息实体设置
				RefuseUcInviteProvider extension = new RefuseUcInviteProvider();
				extension.setGroupJid(msg.getRegistRoomJid());
				extension.setGroupName(msg.getRegistRoomName());

				message.addExtension(extension);
				ConnectionUtils.getConnection().sendPacket(message);
			}
		};
		thread.start();
		msg.setIsOperated(REJECT_OPERATED);// 将状态修改为已拒接
		updateMsgOperated(msg);
	}
}
