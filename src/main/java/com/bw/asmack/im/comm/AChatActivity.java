/*
 * Base screen for a one-to-one XMPP chat. onCreate reads the peer JID from the intent extras,
 * reuses or creates a Smack Chat for it, loads message_pool from MChatManager and registers a
 * broadcast receiver. The receiver appends incoming messages from that peer and marks them read in
 * the database, records file download and upload progress per file name, and then calls
 * refreshMessage, which subclasses implement to redraw. Each send method sends over chat, then
 * appends a local copy to message_pool, saves it through Util.saveMsg and refreshes. The receiver
 * is unregistered once, by whichever of back() or onDestroy() runs first.
 */
package com.bw.asmack.im.comm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.asmack.UC.OutLineSendMessage;
import com.bw.asmack.im.comm.manager.MChatManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public abstract class AChatActivity extends BaseScreen {

	/**
	 * Also serves as the screen id passed by the no-arg constructor.
	 */
	private static String TAG = AChatActivity.class.getCanonicalName();
	/**
	 * Set in onCreate only when a peer is given; every send method calls it, so sending needs a
	 * peer.
	 */
	protected Chat chat = null;
	protected String person, to;
	/**
	 * List shown for the current peer; the receiver and each send method append to it and pass it
	 * to refreshMessage.
	 */
	protected List<IMMessage> message_pool = null;
	/**
	 * Lets back() followed by onDestroy() call unregisterReceiver only once.
	 */
	private boolean receiverRegistered = false;

	protected AChatActivity(SCREEN_TYPE type, String id) {
		super(type, id);
	}

	/**
	 * Latest download progress per file name, filled from new_picture_process broadcasts; created
	 * in onCreate, so null before it.
	 */
	protected HashMap<String, Long> DownloadProcess;
	/**
	 * Latest upload progress per file name, filled from file_upload_process broadcasts.
	 */
	protected HashMap<String, Long> uploadProcess;

	public AChatActivity() {
		super(SCREEN_TYPE.CHAT_T, TAG);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadProcess = new HashMap<String, Long>();
		uploadProcess = new HashMap<String, Long>();
		// The starting intent must carry extras; the bundle is read with no null check.
		Bundle bundle = getIntent().getExtras();
		to = bundle.getString("to");

		person = bundle.getString("person");
		// Without a peer JID nothing else is set up: chat and message_pool stay null and no
		// receiver is registered.
		if (to != null) {
			// Reuses the chat whose thread ID MChatManager recorded for this JID; if no such chat
			// exists, a new one is created with no message listener.
			String threadID = MChatManager.chatThreads.get(to);
			chat = ConnectionUtils.getConnection().getChatManager()
					.getThreadChat(threadID);
			if (chat == null) {
				chat = ConnectionUtils.getConnection().getChatManager()
						.createChat(to, null);
			}
			message_pool = MChatManager.getMessages(to);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("acrophone.newmessage");
			intentFilter.addAction("new_picture");
			intentFilter.addAction("new_picture_process");
			intentFilter.addAction("file_upload_process");
			// Registered only when a peer is given; back() or onDestroy() unregisters it.
			registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("acrophone.newmessage".equals(intent.getAction())) {
				IMMessage message = intent.getParcelableExtra("immessage.key");
				if (to != null && message != null) {
					// Only messages whose sender matches the open peer are shown; messages from
					// others are ignored here.
					if (to.equals(message.getFromSubJid())) {
						message_pool.add(message);
						refreshMessage(message_pool);
						// 改变数据库中的该条记录
						SQLiteDatabase db = Engine.getInstance()
								.getDatabaseService().getSQLiteDatabase();
						ContentValues values = new ContentValues();
						// The message is displayed at once, so its rows for this peer, login user
						// and host are marked read in both last_message and message.
						values.put("isread", "1");
						String whereClause = "fromSubJid=? and followOwner=? and host=?";
						String[] whereArgs = { to, ConnectionUtils.loginName,
								ConnectionUtils.host };
						db.update("last_message", values, whereClause,
								whereArgs);
						db.update("message", values, whereClause, whereArgs);
					}
				}
			} else if ("new_picture".equals(intent.getAction())) {
				// A new picture triggers only a redraw of the current list.
				refreshMessage(getMessages());
			} else if ("new_picture_process".equals(intent.getAction())) {
				long process = intent.getLongExtra("process", 0);
				String fileName = intent.getStringExtra("filename");
				// A value above 99 means the transfer finished, so the user's sent row for that
				// file gets isfilemsg 4 before the progress is stored; for example 100 for a.jpg
				// updates the row, then maps a.jpg to 100.
				if (process > 99) {
					changeShowUPandDownFile(fileName);
				}
				// Progress is never stored under a null file name.
				if (fileName != null) {
					DownloadProcess.put(fileName, process);
				}
				Log.w("wang", "filename = " + fileName + ",process = "
						+ process);
				refreshMessage(getMessages());
			} else if ("file_upload_process"
					.equals(intent.getAction())) {
				long process = intent.getLongExtra("process", 0);
				String fileName = intent.getStringExtra("filename");
				// Upload progress only updates the map and redraws; unlike downloads, it never
				// touches the database.
				if (fileName != null) {
					uploadProcess.put(fileName, process);
				}
				Log.w("wang", "filename = " + fileName + ",process = "
						+ process);
				refreshMessage(getMessages());
			}
		}
	};

	/**
	 * 后退
	 */
	public boolean back() {
		// Unregistering before leaving stops the receiver from calling refreshMessage on a screen
		// being left.
		unregisterReceiverIfNeeded();
		return super.back();
	}

	/**
	 * 是否存在后退 功能
	 */
	public boolean hasBack() {
		return true;
	}

	protected void onDestroy() {
		unregisterReceiverIfNeeded();
		super.onDestroy();
	}

	private void unregisterReceiverIfNeeded() {
		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 重新加载新消息事件
	 * 
	 * @param messages
	 */
	protected abstract void refreshMessage(List<IMMessage> messages);

	/**
	 * 重新加载历史消息
	 * 
	 * @param messages
	 * @param largePage
	 */
	protected abstract void refreshHistoryMessage(List<IMMessage> messages,
			int largePage);

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取新消息
	 */
	protected List<IMMessage> getMessages() {
		return message_pool;
	}

	/**
	 * 获取 历史消息
	 * 
	 * @param largePage
	 */
	protected List<IMMessage> getHistoryMessages(int largePage) {
		// Passes (largePage + 1) * 18 + 18 as a string, so largePage 0 gives 36 and largePage 1
		// gives 54. The local to hides the field, hence this.to for the peer.
		int from = (largePage + 1) * 18;
		int to = 18;
		return MChatManager.getMessages(this.to, "" + (from + to));
	}

	/**
	 * 接收到新消息事件
	 * 
	 * @param message
	 */
	protected abstract void receiveNewMessage(IMMessage message);

	/**
	 * 将该文件对应的已发送消息的 isfilemsg 字段置为 4
	 */
	protected void changeShowUPandDownFile(String fileName) {
		SQLiteDatabase db = Engine.getInstance().getDatabaseService()
				.getSQLiteDatabase();
		ContentValues values = new ContentValues();
		values.put("isfilemsg", 4);
		// Matches only the user's own sent rows (msgType 1) for this peer, file, login user and
		// host.
		String whereClause = "fromSubJid=? and fileName=? and followOwner=? and host=? and msgType=?";
		String[] whereArgs = { to, fileName, ConnectionUtils.loginName,
				ConnectionUtils.host, "1" };// 1 发送消息
		db.update("message", values, whereClause, whereArgs);
	}

	/**
	 * Sends the text with its time as a packet property, then keeps a local copy marked read and
	 * as the user's own. The copy is added only if sending did not throw. Failures show a toast.
	 */
	protected void sendMessage(String message) {
		try {
			String imtime = ConnectionUtils.getStringTime();
			org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message();
			// The local copy gets the same time string as the packet's immessage.time property.
			newMessage.setProperty("immessage.time", imtime);
			newMessage.setBody(message);
			chat.sendMessage(newMessage);
			IMMessage msgfromMe = new IMMessage();
			msgfromMe.setMsgType(1);// 消息类型
			// The peer is stored as fromSubJid, the same field the receiver matches incoming
			// messages on, so sent and received messages share one conversation key.
			msgfromMe.setFromSubJid(chat.getParticipant());
			msgfromMe.setContent(message);
			msgfromMe.setTime(imtime);
			msgfromMe.setRead("1");// 不管发送什么状态都是已读
			// If no user name is found, the part of the peer JID before '@' is used, so user1@host
			// gives user1.
			String name = Util.getUserName(to);
			if (name == null || name.equals("")) {
				name = to.split("@")[0];
			}
			msgfromMe.setName(name);
			// The portrait path is the avatar prefix plus the login user's bare JID and .jpg.
			msgfromMe.setProtrait(ConnectionUtils.avatar
					+ ConnectionUtils.loginName + "@" + ConnectionUtils.host
					+ ".jpg");
			msgfromMe.setFollowOwner(ConnectionUtils.loginName);
			msgfromMe.setIsSystemMssage("1");// 自己的消息
			msgfromMe.setHost(ConnectionUtils.host);
			msgfromMe.setFileName("");
			msgfromMe.setIsShowDownFile(0);
			message_pool.add(msgfromMe);
			Util.saveMsg(msgfromMe);
			refreshMessage(message_pool);
		} catch (XMPPException e) {
			e.printStackTrace();
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(),
					"未能发送，请检查网络", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(),
					"未能发送，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 发送的是图片
	 * 
	 * @param message
	 *            带图片的信息
	 * @param originFileName
	 *            原图片名称列表
	 * @param ChangedFileName
	 *            替换后的图片名称列表
	 */
	protected void sendMessageIncludPic(String message,
			List<String> originFileName, List<String> ChangedFileName) {

		String changeNameMessage = message;
		try {
			// Each original name is replaced by the changed name at the same index, so
			// ChangedFileName must be at least as long as originFileName. The packet carries the
			// replaced text, while the local copy keeps the original message.
			for (int i = 0; i < originFileName.size(); i++) {
				changeNameMessage = changeNameMessage.replace(originFileName.get(i),
						ChangedFileName.get(i));
			}
			Log.v("wang", "changeNameMessage = " + changeNameMessage);
			String imtime = ConnectionUtils.getStringTime();
			org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message();
			newMessage.setProperty("immessage.time", imtime);
			newMessage.setBody(changeNameMessage);
			chat.sendMessage(newMessage);

			IMMessage msgfromMe = new IMMessage();
			msgfromMe.setMsgType(1);// 消息类型
			msgfromMe.setFromSubJid(chat.getParticipant());
			msgfromMe.setContent(message);
			msgfromMe.setTime(imtime);
			msgfromMe.setRead("1");// 不管发送什么状态都是已读
			String name = Util.getUserName(to);
			if (name == null || name.equals("")) {
				name = to.split("@")[0];
			}
			msgfromMe.setName(name);
			msgfromMe.setProtrait(ConnectionUtils.avatar
					+ ConnectionUtils.loginName + "@" + ConnectionUtils.host
					+ ".jpg");
			msgfromMe.setFollowOwner(ConnectionUtils.loginName);
			msgfromMe.setIsSystemMssage("1");// 自己的消息
			msgfromMe.setHost(ConnectionUtils.host);
			msgfromMe.setFileName("");
			msgfromMe.setIsShowDownFile(0);
			// As in sendMessage, this runs only after chat.sendMessage returns, so a failed send
			// leaves no local copy.
			message_pool.add(msgfromMe);
			Util.saveMsg(msgfromMe);
			refreshMessage(message_pool);
		} catch (XMPPException e) {
			e.printStackTrace();
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(),
					"未能发送，请检查网络", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(),
					"未能发送，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送离线消息
	 * 
	 * @param message
	 *            带图片信息
	 * @param ImgName
	 *            上传的图片名称列表
	 * @param filepath
	 *            上传的图片的文件Base64列表
	 */
	protected void sendOutLineMessage(String message, List<String> ImgName,
			Map<String, String> filepath) {
		try {
			String imtime = ConnectionUtils.getStringTime();
			OutLineSendMessage newMessage = new OutLineSendMessage();

			// Sends one packet per filepath entry, each with body [图片], the image name at index i
			// of ImgName and that name's data from filepath. The same OutLineSendMessage object is
			// overwritten on each pass, so two images send two packets. An empty map sends
			// nothing, but the local copy is still stored.
			for (int i = 0; i < filepath.size(); i++) {
				List<String> listname = new ArrayList<String>();
				Map<String, String> listpath = new HashMap<String, String>();
				listname.add(ImgName.get(i));
				listpath.put(ImgName.get(i), filepath.get(ImgName.get(i)));
				newMessage.setTo(to);
				newMessage.setProperty("immessage.time", imtime);
				newMessage.setBody("[图片]");
				newMessage.setFileName(listname);
				newMessage.setFilePath(listpath);

				newMessage.SetOutLineMessageType(Message.Type.chat);
				chat.sendMessage(newMessage);
			}

			// The local copy holds the full message text. Unlike the other send methods, it sets
			// no file name or isShowDownFile, and only XMPPException is caught here, so other
			// runtime exceptions reach the caller.
			IMMessage msgfromMe = new IMMessage();
			msgfromMe.setMsgType(1);// 消息类型
			msgfromMe.setFromSubJid(chat.getParticipant());
			msgfromMe.setContent(message);
			msgfromMe.setTime(imtime);
			msgfromMe.setRead("1");// 不管发送什么状态都是已读
			String name = Util.getUserName(to);
			if (name == null || name.equals("")) {
				name = to.split("@")[0];
			}
			msgfromMe.setName(name);
			msgfromMe.setProtrait(ConnectionUtils.avatar
					+ ConnectionUtils.loginName + "@" + ConnectionUtils.host
					+ ".jpg");
			msgfromMe.setFollowOwner(ConnectionUtils.loginName);
			msgfromMe.setIsSystemMssage("1");// 自己的消息
			msgfromMe.setHost(ConnectionUtils.host);
			message_pool.add(msgfromMe);
			Util.saveMsg(msgfromMe);
			refreshMessage(message_pool);
		} catch (XMPPException e) {
			e.printStackTrace();
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(),
					"未能发送，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

}
