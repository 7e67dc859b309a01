package com.bw.asmack.util;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.asmack.UC.InviteMsgProvider;
import com.bw.asmack.UC.QueryUCGroup;
import com.bw.asmack.UC.ReceiverMsg;
import com.bw.asmack.UC.SendOutLineFileIQ;
import com.bw.asmack.adapter.ViewPagerAdapter;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.bean.RoomInformation;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.base.Constant;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.im.comm.service.DownLoadService;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.ChatBaseActivity;
import com.fenvero.acrophone.message.util.BitmapCache;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Helpers of the chat module: local folders, broadcast actions, names and avatars of contacts and
 * group members, the group and offline-file requests, system messages, FTP downloads, pictures
 * and times.
 */
public class Util {

	// ------------------------------------------------------------------ folders (no trailing '/')

	/**
	 * Received and sent files.
	 */
	public static final String PATH = MessageConstant.FILE_DIR;
	/**
	 * Chat pictures.
	 */
	public static final String PICPATH = Environment.getExternalStorageDirectory() + "/Acrophone/picture";
	/**
	 * Voice messages.
	 */
	public static final String AUDIOPATH = MessageConstant.AUDIO_DIR;
	/**
	 * Avatars (also the avatar image cache).
	 */
	public static final String AVATARPATH = BitmapHelp.CACHEPATH;
	/**
	 * Disk cache of the chat image loader; an image is kept as md5(url) + ".0".
	 */
	public static final String CACHEPATH = BitmapHelp.IMAGECACHEPATH;
	/**
	 * Downloaded group files, in &lt;group name&gt;/&lt;login name&gt;/.
	 */
	public static final String GROUPFILEPATH = Environment.getExternalStorageDirectory() + "/Acrophone/groupFile";
	/**
	 * Location snapshots.
	 */
	public static final String LOCATIONPATH = FecUtil.LOCATIONPATH;

	// ------------------------------------------------------------------ broadcast and service actions

	/**
	 * Upload progress of UpDateService: extras filePath, process (0..20, 20 = done), ftpPath.
	 */
	public static final String FILE_UPDATE = Constant.FILE_UPLOAD_ACTION_PROCESS;
	/**
	 * The server refused the offline file or gave no FTP account.
	 */
	public static final String FILE_UPDATE_ERROR = "file_update_error";
	public static final String AVATAR_UPLOAD_SUCCESS = "avatar_upload_success";
	public static final String AVATAR_UPLOAD_FAILED = "avatar_upload_failed";
	/**
	 * Starts UpDateService.
	 */
	public static final String CONN_UPDATE_INTENT_SERVER = "connect_update_ftp_service";

	// ------------------------------------------------------------------ state shared with UpDateService

	/**
	 * The offline file being sent: its local path, its name and the receiver.
	 */
	public static String filePath;
	public static String fileName;
	public static String toJid;
	/**
	 * Whether that file is a picture of a chat message.
	 */
	public static boolean isOffLineImage = false;
	/**
	 * How the member selection was opened: 1 add to a chat, 2 from the chat settings.
	 */
	public static int ADD_OR_DEL_TPYE = 0;

	public enum FileType {
		audio, video, doc, zip, pic, def
	}

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Messages whose times differ by less than this are shown under one time label.
	 */
	private static final long NEAR_TIME = 5 * 60 * 1000;
	private static final int EMO_COLUMNS = 7;
	private static final int EMO_PAGE_SIZE = 3 * EMO_COLUMNS;
	private static final String SYSTEM_JID = "system";

	// ------------------------------------------------------------------ names and avatars

	/**
	 * Name of a contact: nick, member name or the user part of the JID.
	 */
	public static String getUserName(String jid) {
		return XmppEngine.getInstance().getContactManager().getNameByJid(jid);
	}

	/**
	 * URL of the avatar of a JID, "" when none is known.
	 */
	public static String getUserPhotoUrl(String jid) {
		return FecUtil.getAvatarUrlByJid(jid);
	}

	/**
	 * Name of a group member: the name the group lists for it, else its contact name.
	 */
	public static String getGroupUserName(String roomJid, String jid) {
		UcRoomMember member = getRoomMember(roomJid, jid);
		if (member != null && !FecUtil.isNullString(member.getVcardName())) {
			return member.getVcardName();
		}
		return getUserName(jid);
	}

	/**
	 * Name of the group member with the UC number.
	 */
	public static String getUcPersonName(String roomJid, String ucid) {
		return getGroupUserName(roomJid, FecUtil.getJidOfUc(ucid));
	}

	/**
	 * Avatar URL of the group member with the UC number.
	 */
	public static String getUcPersonPhotoUrl(String ucid, String roomJid) {
		String jid = FecUtil.getJidOfUc(ucid);
		UcRoomMember member = getRoomMember(roomJid, jid);
		if (member != null && !FecUtil.isNullString(member.getAvatar())) {
			return member.getAvatar();
		}
		return getUserPhotoUrl(jid);
	}

	/**
	 * This user's role in the group: Owner, Admin or Member.
	 */
	public static String getRole(String roomJid) {
		UcRoomMember member = getRoomMember(roomJid, FecUtil.getMyJid());
		if (member != null && !FecUtil.isNullString(member.getRole())) {
			return member.getRole();
		}
		return "Member";
	}

	/**
	 * A contact as the member grid shows it: name, UC number and avatar from the contact table.
	 */
	public static User getUserByJid(String jid) {
		User user = new User();
		user.setJID(jid);
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		Cursor cursor = db.query(MessageDao.UC_MEMBER, new String[] { "memberName", "nick", "uc", "imageL" },
				"jid=?", new String[] { jid }, null, null, null);
		if (cursor.moveToFirst()) {
			String name = cursor.getString(0);
			user.setDisplayName(FecUtil.isNullString(name) ? cursor.getString(1) : name);
			user.setUcId(cursor.getString(2));
			user.setUrl(cursor.getString(3));
		} else {
			user.setDisplayName(getUserName(jid));
		}
		cursor.close();
		return user;
	}

	/**
	 * Saves the avatar of the vCard (its picture, else the picture at its AVATAR_M address) as
	 * ConnectionUtils.avatar + jid + ".jpg". The file path, or null when there is no picture.
	 */
	public static String loadImage(VCard vCard, String jid) {
		if (vCard == null || jid == null) {
			return null;
		}
		byte[] data = vCard.getAvatar();
		if (data == null || data.length == 0) {
			String url = vCard.getField("AVATAR_M");
			if (FecUtil.isNullString(url)) {
				return null;
			}
			try {
				data = readUrl(FecUtil.formatAvatarUrl(url));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		File dir = new File(ConnectionUtils.avatar);
		dir.mkdirs();
		File file = new File(dir, jid + ".jpg");
		try {
			writeBytes(file, data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}

	// ------------------------------------------------------------------ groups

	/**
	 * Name of a UC group.
	 */
	public static String getUcRoomName(String roomJid) {
		return XmppEngine.getInstance().getGroupManager().getRoomNameByJid(roomJid);
	}

	/**
	 * How messages of the group are announced (room_msg_style of uc_room): 0 accept, 1 and 2 do
	 * not notify; -1 for a group not stored.
	 */
	public static int getUcMsgStyle(String roomJid) {
		int style = -1;
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		Cursor cursor = db.query("uc_room", new String[] { "room_msg_style" }, "roomjid=?",
				new String[] { roomJid }, null, null, null);
		if (cursor.moveToFirst()) {
			style = cursor.getInt(0);
		}
		cursor.close();
		return style;
	}

	/**
	 * Stores a group this user created in uc_room.
	 */
	public static void addMulroom(String roomJid, String roomName, String subject, String description,
			String msgStyle) {
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		ContentValues values = new ContentValues();
		values.put("roomjid", roomJid);
		values.put("room_name", roomName);
		values.put("room_title", subject);
		values.put("room_announcement", description);
		if ("accept".equals(msgStyle)) {
			values.put("room_msg_style", 0);
		} else if ("refuse".equals(msgStyle)) {
			values.put("room_msg_style", 2);
		} else {
			values.put("room_msg_style", 1);
		}
		values.put("room_img_style", 0);
		values.put("followOwner", FecUtil.getMyJid());
		values.put("host", "");
		db.delete("uc_room", "roomjid=?", new String[] { roomJid });
		db.insert("uc_room", null, values);
	}

	/**
	 * Forgets a group this user left or that was dissolved: its rows in uc_room and
	 * uc_room_person and its entries in the room caches.
	 */
	public static void delUC(String roomJid) {
		SQLiteDatabase db = Engine.getInstance().getDatabaseService().getSQLiteDatabase();
		db.delete("uc_room", "roomjid=?", new String[] { roomJid });
		db.delete(MessageDao.UC_PERSON, "roomjid=? and followOwner=?",
				new String[] { roomJid, ConnectionUtils.loginName });
		ContacterManager.roomJidList.remove(roomJid);
		ContacterManager.RoomNameList.remove(roomJid);
		Iterator<com.bw.asmack.bean.UcRoom> it = ContacterManager.ucRoomList.iterator();
		while (it.hasNext()) {
			if (roomJid.equals(it.next().getRoomJid())) {
				it.remove();
			}
		}
	}

	/**
	 * Sends a UC group request (QueryUCGroup types 1 to 13 with their values). A search (type 3)
	 * puts the groups found into ContacterManager.RoomList; the handler, if any, then gets a
	 * message whose what is the type.
	 */
	public static void getUCTypeQuery(final int type, String value1, String value2, final Handler handler,
			String value3) {
		QueryUCGroup request = new QueryUCGroup(type, value1, value2, value3);
		String roomJid = null;
		switch (type) {
		case QueryUCGroup.QUERY_GOURP:
		case QueryUCGroup.QUERY_PEOPLE:
		case QueryUCGroup.QUERY_UC:
			request.setType(IQ.Type.GET);
			break;
		case QueryUCGroup.QUERY_KILL_UC:
		case QueryUCGroup.QUERY_CONFER_ADMIN_UC:
		case QueryUCGroup.QUERY_REMOVE_ADMIN_UC:
			roomJid = value2;
			request.setType(IQ.Type.SET);
			break;
		case QueryUCGroup.QUERY_JION_UC:
			request.setType(IQ.Type.SET);
			break;
		default:
			roomJid = value1;
			request.setType(IQ.Type.SET);
			break;
		}
		// A group on another server is asked at that server.
		if (roomJid != null && !FecUtil.isNullString(XmppUtil.getHostFromJid(roomJid))) {
			request.setTo(XmppUtil.getHostFromJid(roomJid));
		}
		final XMPPConnection connection = ConnectionUtils.getConnection();
		if (handler != null) {
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					connection.removePacketListener(this);
					if (type == QueryUCGroup.QUERY_UC && packet instanceof QueryUCGroup) {
						final List<RoomInformation> found = new ArrayList<RoomInformation>();
						List<UcRoom> rooms = ((QueryUCGroup) packet).getRooms();
						if (rooms != null) {
							for (UcRoom room : rooms) {
								RoomInformation info = new RoomInformation();
								info.setRoomJid(room.getRoomJid());
								info.setRoomName(room.getRoomName());
								info.setRoomId(room.getRoomId());
								info.setRoomCreationDate(room.getCreateTime());
								info.setRoomNumber(room.getMemberCount());
								info.setRoomSubject(room.getRoomAnnouncement());
								info.setRoomDescription(room.getRoomDescription());
								info.setRoomOwner(room.getRoomOwner());
								found.add(info);
							}
						}
						// The screens show RoomList itself, so it is filled on their thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ContacterManager.RoomList.clear();
								ContacterManager.RoomList.addAll(found);
							}
						});
					}
					handler.sendEmptyMessage(type);
				}
			}, new PacketIDFilter(request.getPacketID()));
		}
		connection.sendPacket(request);
	}

	/**
	 * Invites a user into a UC group with a message carrying the group's JID and name.
	 */
	public static void sendMsgToInvite(String roomJid, String roomName, String jid) {
		Message message = new Message();
		message.setTo(jid);
		message.setType(Message.Type.normal);
		message.setBody(IMSDroid.getContext().getString(R.string.im_group_invite_body));
		InviteMsgProvider extension = new InviteMsgProvider();
		extension.setGroupJid(roomJid);
		extension.setGroupName(roomName);
		message.addExtension(extension);
		ConnectionUtils.getConnection().sendPacket(message);
	}

	/**
	 * Creates the temporary group chat muc stands for and invites the UC numbers into it.
	 */
	public static void createRoom(String roomName, MultiUserChat muc, List<String> ucNumberList) {
		try {
			muc.create(ConnectionUtils.loginName);
			Form form = muc.getConfigurationForm();
			Form answerForm = form.createAnswerForm();
			Iterator<FormField> fields = form.getFields();
			while (fields.hasNext()) {
				FormField field = fields.next();
				if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}
			answerForm.setAnswer("muc#roomconfig_persistentroom", false);
			answerForm.setAnswer("muc#roomconfig_membersonly", true);
			answerForm.setAnswer("muc#roomconfig_allowinvites", true);
			answerForm.setAnswer("muc#roomconfig_changesubject", false);
			answerForm.setAnswer("muc#roomconfig_roomname", roomName);
			answerForm.setAnswer("muc#roomconfig_roomdesc", roomName);
			answerForm.setAnswer("muc#roomconfig_enablelogging", false);
			muc.sendConfigurationForm(answerForm);
		} catch (XMPPException e) {
			e.printStackTrace();
			return;
		}
		for (String uc : ucNumberList) {
			if (!ConnectionUtils.loginName.equals(uc)) {
				muc.invite(FecUtil.getJidOfUc(uc), "");
			}
		}
	}

	// ------------------------------------------------------------------ system messages

	/**
	 * Saves an invitation into a group as a system message.
	 */
	public static void saveInviteMessage(String fromJid, String roomJid, String roomName) {
		String personJid = XmppUtil.getBareJid(fromJid);
		String personName = getUserName(personJid);
		IMMessage msg = newSystemMessage(1);
		msg.setRegistRoomJid(roomJid);
		msg.setRegistRoomName(roomName);
		msg.setRegistPersonJid(personJid);
		msg.setRegistPersonName(personName);
		msg.setContent(IMSDroid.getContext().getString(R.string.im_group_invite_content, personName, roomName));
		saveSystemMessage(msg);
	}

	/**
	 * Saves a request to join one of this user's groups as a system message.
	 */
	public static void saveRegisterMseeage(ReceiverMsg receiverMsg) {
		String personJid = XmppUtil.getBareJid(receiverMsg.getRegistJid());
		String personName = getUserName(personJid);
		IMMessage msg = newSystemMessage(0);
		msg.setRegistRoomJid(receiverMsg.getGroupJid());
		msg.setRegistRoomName(receiverMsg.getGroupName());
		msg.setRegistPersonJid(personJid);
		msg.setRegistPersonName(personName);
		msg.setContent(IMSDroid.getContext().getString(R.string.im_group_apply_content, personName,
				receiverMsg.getGroupName()));
		saveSystemMessage(msg);
	}

	/**
	 * Saves an offline file offered to this user (the offline_file_info the server pushes) as a
	 * system message; the user accepts it from the system message list, which then downloads it
	 * with these FTP values. An answer carrying an error code is not a file offer.
	 */
	public static void saveinforByOutLineFileInToSystemMsg(String errorCode, String ip, String port, String user,
			String password, String toJid, String fromJid, String time, String path, String name, String size,
			String ftpName) {
		if (!FecUtil.isNullString(errorCode) && !"0".equals(errorCode.trim())) {
			return;
		}
		String personJid = XmppUtil.getBareJid(fromJid);
		String personName = getUserName(personJid);
		IMMessage msg = newSystemMessage(2);
		if (!FecUtil.isNullString(time)) {
			msg.setTime(time);
		}
		msg.setRegistPersonJid(personJid);
		msg.setRegistPersonName(personName);
		msg.setFromUc(personJid);
		msg.setFileName(name);
		msg.setFilePath(path);
		msg.setFileSize(size);
		msg.setFileFtpName(ftpName);
		msg.setFileloadIp(ip);
		msg.setFileloadPort(port);
		msg.setFileloadUser(user);
		msg.setFileloadPassword(password);
		msg.setContent(IMSDroid.getContext().getString(R.string.im_offline_file_content, personName, name));
		saveSystemMessage(msg);
	}

	private static IMMessage newSystemMessage(int systemMsgType) {
		IMMessage msg = new IMMessage();
		msg.setFromSubJid(SYSTEM_JID);
		msg.setName(IMSDroid.getContext().getString(R.string.system_msg));
		msg.setTime(ConnectionUtils.getStringTime());
		msg.setRead("0");
		msg.setMsgType(0);
		msg.setType(0);
		msg.setIsSystemMssage("0");
		msg.setSystemMsgType(systemMsgType);
		msg.setIsOperated("0");
		msg.setFollowOwner(ConnectionUtils.loginName);
		msg.setHost(ConnectionUtils.host);
		return msg;
	}

	private static void saveSystemMessage(IMMessage msg) {
		MessageDao.getInstance().saveSystemMsg(msg);
		XmppEngine.getInstance().getMessageManager().loadLastHistoryMsgList();
		Bundle bundle = new Bundle();
		bundle.putString("mTo", msg.getFromSubJid());
		XmppEngine.getInstance().getMessageManager()
				.notifyDataChange(new XmppObservable.UpdateData(XmppObservable.UpdateType.newMessage, bundle));
	}

	/**
	 * Saves a chat message.
	 */
	public static void saveMsg(IMMessage msg) {
		MessageDao.getInstance().saveMessage(msg);
	}

	/**
	 * Tells the service about a new message, which puts up the notification: extras title,
	 * message, jid and num (unread count).
	 */
	public static void setTitleBroadcast(Context context, String title, String message, String jid, int num) {
		Intent intent = new Intent(Constant.NEW_MSG_ACTION_TO_TITLE);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("jid", jid);
		intent.putExtra("num", num);
		context.sendBroadcast(intent);
	}

	/**
	 * Notification text of a message body: [语音], [图片] or [小视频] for those messages, else the
	 * text with each emoticon as [表情].
	 */
	public static String getTitleTextValue(String body) {
		if (body == null) {
			return "";
		}
		String label = MessageUtil.getOfflineMessageBody(MessageUtil.getMessageType(body));
		if (!label.equals("")) {
			return label;
		}
		if (!(body.contains("<B%~") && body.contains("[UC]"))) {
			return body;
		}
		StringBuilder text = new StringBuilder();
		for (String item : body.split("<B%~")) {
			String[] parts = item.split("/~#>");
			text.append(parts.length > 0 ? parts[0] : "");
			if (parts.length > 1) {
				text.append("[表情]");
			}
		}
		return text.toString();
	}

	/**
	 * False while the chat with jid is the screen in front, where the message is seen anyway.
	 */
	public static boolean needNotification(Context context, String jid) {
		if (jid == null || !jid.equals(ChatBaseActivity.chatTo)) {
			return true;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return true;
		}
		try {
			Class<?> top = Class.forName(tasks.get(0).topActivity.getClassName());
			return !ChatBaseActivity.class.isAssignableFrom(top);
		} catch (ClassNotFoundException e) {
			return true;
		}
	}

	// ------------------------------------------------------------------ offline and online files

	/**
	 * Asks the server for an FTP account to send file offline (SendOutLineFileIQ type 1 with the
	 * file size); its answer starts the upload. filePath, fileName and toJid name the file and its
	 * receiver. context is the screen sending it and may be null.
	 */
	public static void sendOutLineFile(int type, File file, Context context) throws XMPPException {
		sendOutLineFileIQ(new SendOutLineFileIQ(type, file.length()));
	}

	/**
	 * Offline file request of the type with its values (see SendOutLineFileIQ): 7 cancel, 8
	 * received.
	 */
	public static void getUPDateFile(int type, String value1, String value2, String value3, String value4)
			throws XMPPException {
		sendOutLineFileIQ(new SendOutLineFileIQ(type, value1, value2, value3, value4));
	}

	/**
	 * Offline file request of the type with its values (see SendOutLineFileIQ): 2 upload, 3
	 * upload complete.
	 */
	public static void getUPDateFile(int type, String value1, String value2, String value3, String value4,
			String value5) throws XMPPException {
		sendOutLineFileIQ(new SendOutLineFileIQ(type, value1, value2, value3, value4, value5));
	}

	/**
	 * Sends the request and waits for the server's answer.
	 */
	private static void sendOutLineFileIQ(SendOutLineFileIQ iq) throws XMPPException {
		iq.setType(IQ.Type.SET);
		XMPPConnection connection = ConnectionUtils.getConnection();
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		connection.sendPacket(iq);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from the server.");
		}
		if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
	}

	/**
	 * Sends a file directly to the user online at jid/resource (XEP-0096); the transfer is kept in
	 * ContacterManager.onlineStreamTransMap by its stream id.
	 */
	public static void sendFile(String jid, String resource, File file, String description) throws XMPPException {
		FileTransferManager manager = new FileTransferManager(ConnectionUtils.getConnection());
		OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(jid + "/" + resource);
		transfer.sendFile(file, description);
		ContacterManager.onlineStreamTransMap.put(transfer.getStreamID(), transfer);
	}

	/**
	 * Downloads a file of the FTP server with DownLoadService. fileType avatar and vcard_avatar
	 * save an avatar as fileName.
	 */
	public static void doLoadFile(String fileName, String filePath, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("filePath", filePath);
		bundle.putString("fileType", fileType);
		startDownLoad(bundle);
	}

	/**
	 * Downloads a voice or picture file of a message from another server's FTP account.
	 */
	public static void doLoadFile(String fileName, String filePath, String ip, String port, String user,
			String password) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("filePath", filePath);
		bundle.putString("ip", ip);
		bundle.putString("port", port);
		bundle.putString("user", user);
		bundle.putString("password", password);
		startDownLoad(bundle);
	}

	/**
	 * Downloads an offline file: ftpName is its name on the server (in the folder of filePath),
	 * fileName the name it is saved under in PATH.
	 */
	public static void doLoadFile(String fileName, String filePath, String fileType, String ip, String port,
			String user, String password, String ftpName) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", ftpName);
		bundle.putString("saveName", fileName);
		bundle.putString("filePath", filePath);
		bundle.putString("fileType", fileType);
		bundle.putString("ip", ip);
		bundle.putString("port", port);
		bundle.putString("user", user);
		bundle.putString("password", password);
		startDownLoad(bundle);
	}

	/**
	 * Downloads a group file: ftpName in the server folder filePath, saved as fileName in the
	 * group's folder of GROUPFILEPATH.
	 */
	public static void doLoadGroupFile(String fileName, String filePath, String fileType, String ip, String port,
			String user, String password, String ftpName, String groupName) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", ftpName);
		bundle.putString("saveName", fileName);
		bundle.putString("filePath", filePath);
		bundle.putString("fileType", fileType);
		bundle.putString("ip", ip);
		bundle.putString("port", port);
		bundle.putString("user", user);
		bundle.putString("password", password);
		bundle.putString("groupName", groupName);
		startDownLoad(bundle);
	}

	private static void startDownLoad(Bundle bundle) {
		Context context = IMSDroid.getContext();
		Intent intent = new Intent(context, DownLoadService.class);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	/**
	 * The kind of a file by its extension.
	 */
	public static FileType getFileTypeByName(String name) {
		String ext = getExtension(name).toLowerCase(Locale.US);
		if (ext.matches("mp3|amr|wav|wma|aac|m4a|ogg|flac|mid|ape")) {
			return FileType.audio;
		} else if (ext.matches("mp4|3gp|avi|rm|rmvb|mkv|mov|wmv|flv|mpg|mpeg")) {
			return FileType.video;
		} else if (ext.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt|wps|rtf")) {
			return FileType.doc;
		} else if (ext.matches("zip|rar|7z|tar|gz|bz2|jar|apk")) {
			return FileType.zip;
		} else if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return FileType.pic;
		}
		return FileType.def;
	}

	/**
	 * An intent that opens the file with an app for its type.
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getExtension(file.getName()).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}

	public static boolean isFileExits(String path) {
		return new File(path).exists();
	}

	/**
	 * The whole text of the file.
	 */
	public static String readFile(File file) throws IOException {
		return new String(readBytes(new FileInputStream(file)), "UTF-8");
	}

	// ------------------------------------------------------------------ network

	/**
	 * 1 on Wi-Fi, -1 on a mobile network, 0 without a network.
	 */
	public static int ConnStyle(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : -1;
	}

	public static boolean isConn(Context context) {
		return ConnStyle(context) != 0;
	}

	// ------------------------------------------------------------------ pictures

	/**
	 * A name for a picture from the time: yyyyMMddHHmmssSSS plus the extension of name.
	 */
	public static String changePicNameToTime(String name) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "."
				+ getPictureExtension(name);
	}

	/**
	 * As changePicNameToTime(name) with "_" + index before the extension, for pictures named
	 * within the same millisecond.
	 */
	public static String changePicNameToTime(String name, int index) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_" + index + "."
				+ getPictureExtension(name);
	}

	/**
	 * Saves the middle square of the picture at src, size x size pixels, to dst (PNG for a .png
	 * name, else JPEG).
	 */
	public static void saveHeadToSdcard(String src, String dst, int size) {
		Bitmap bitmap = decodeScaled(src, size * size);
		if (bitmap == null) {
			return;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, size, size, true);
		Bitmap.CompressFormat format = dst.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		saveBitmap(head, dst, format);
	}

	/**
	 * Saves the picture at src as a JPEG at dst.
	 */
	public static void savePicToSdcard(String src, String dst) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap != null) {
			saveBitmap(bitmap, dst, Bitmap.CompressFormat.JPEG);
		}
	}

	/**
	 * The inSampleSize (a power of two up to 8, then a multiple of 8) that brings the picture
	 * measured in options down to at most maxNumOfPixels pixels and its shorter side to about
	 * minSideLength; -1 leaves that limit out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		if (initialSize <= 8) {
			int size = 1;
			while (size < initialSize) {
				size <<= 1;
			}
			return size;
		}
		return (initialSize + 7) / 8 * 8;
	}

	/**
	 * Fills the emoticon pager of a chat screen: pages of emoticons with a dot per page in
	 * viewGroup; a tap puts the emoticon into edit at the cursor.
	 */
	public static ViewPager createViewPager(ViewPager viewPager, final Context context, LinearLayout viewGroup,
			final EditText edit) {
		List<String> keys = ExpressionUtil.getEmoKeys();
		List<View> pages = new ArrayList<View>();
		for (int start = 0; start < keys.size(); start += EMO_PAGE_SIZE) {
			final List<String> pageKeys = keys.subList(start, Math.min(start + EMO_PAGE_SIZE, keys.size()));
			GridView gridView = new GridView(context);
			gridView.setNumColumns(EMO_COLUMNS);
			gridView.setGravity(Gravity.CENTER);
			gridView.setAdapter(new EmoAdapter(context, pageKeys));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Editable text = edit.getText();
					int index = Math.max(edit.getSelectionStart(), 0);
					text.insert(index, ExpressionUtil.getEmoAndURLSpannableString(
							ExpressionUtil.getEmoText(pageKeys.get(position)), context));
				}
			});
			pages.add(gridView);
		}
		viewGroup.removeAllViews();
		final ImageView[] dots = new ImageView[pages.size()];
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			dot.setBackgroundResource(i == 0 ? R.drawable.face_bottom_over : R.drawable.face_bottom_normal);
			dots[i] = dot;
			viewGroup.addView(dot);
		}
		viewPager.setAdapter(new ViewPagerAdapter(pages));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.length; i++) {
					dots[i].setBackgroundResource(i == position ? R.drawable.face_bottom_over
							: R.drawable.face_bottom_normal);
				}
			}
		});
		return viewPager;
	}

	/**
	 * The emoticons of one page.
	 */
	private static class EmoAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mKeys;

		EmoAdapter(Context context, List<String> keys) {
			mContext = context;
			mKeys = keys;
		}

		@Override
		public int getCount() {
			return mKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(mContext);
			imageView.setPadding(8, 8, 8, 8);
			imageView.setImageBitmap(BitmapCache.getEmoBitmap(mKeys.get(position), mContext));
			return imageView;
		}
	}

	// ------------------------------------------------------------------ times

	/**
	 * A chat time ("yyyy-MM-dd HH:mm:ss") for lists: HH:mm today, "昨天 HH:mm" yesterday, MM-dd HH:mm
	 * this year, else yyyy-MM-dd. Text that is no such time comes back as it is.
	 */
	public static String friendly_time(String time) {
		Date date = parseTime(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		int days = daysBetween(then, now);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm", Locale.US).format(date);
		} else if (days == 1) {
			return IMSDroid.getContext().getString(R.string.im_time_yesterday) + " "
					+ new SimpleDateFormat("HH:mm", Locale.US).format(date);
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * A time (milliseconds or "yyyy-MM-dd HH:mm:ss") relative to now: 刚刚, n分钟前, n小时前, 昨天, n天前
	 * within a month, else yyyy-MM-dd.
	 */
	public static String friendly_time_ago(String time) {
		Date date = null;
		if (time != null && time.trim().matches("\\d{10,}")) {
			date = new Date(Long.parseLong(time.trim()));
		} else {
			date = parseTime(time);
		}
		if (date == null) {
			return time == null ? "" : time;
		}
		Context context = IMSDroid.getContext();
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L) {
			return context.getString(R.string.im_time_just_now);
		} else if (diff < 60 * 60 * 1000L) {
			return context.getString(R.string.im_time_minutes_ago, (int) (diff / (60 * 1000L)));
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return context.getString(R.string.im_time_hours_ago, (int) (diff / (60 * 60 * 1000L)));
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		int days = daysBetween(then, Calendar.getInstance());
		if (days <= 1) {
			return context.getString(R.string.im_time_yesterday);
		} else if (days < 30) {
			return context.getString(R.string.im_time_days_ago, days);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * Whether two chat times are close enough to share one time label.
	 */
	public static boolean timeNearly(String time1, String time2) {
		Date date1 = parseTime(time1);
		Date date2 = parseTime(time2);
		if (date1 == null || date2 == null) {
			return false;
		}
		return Math.abs(date1.getTime() - date2.getTime()) < NEAR_TIME;
	}

	// ------------------------------------------------------------------ private helpers

	private static UcRoomMember getRoomMember(String roomJid, String jid) {
		if (roomJid == null || jid == null) {
			return null;
		}
		UcRoom room = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(roomJid);
		if (room == null) {
			room = XmppEngine.getInstance().getGroupManager().getTGroupChatMap().get(roomJid);
		}
		if (room == null) {
			return null;
		}
		Map<String, UcRoomMember> members = room.getMemberMap();
		return members == null ? null : members.get(jid);
	}

	private static Date parseTime(String time) {
		if (FecUtil.isNullString(time)) {
			return null;
		}
		try {
			return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time.trim().replace('/', '-'));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Calendar days from then to now (0 the same day).
	 */
	private static int daysBetween(Calendar then, Calendar now) {
		Calendar thenDay = (Calendar) then.clone();
		Calendar nowDay = (Calendar) now.clone();
		for (Calendar c : new Calendar[] { thenDay, nowDay }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) Math.round((nowDay.getTimeInMillis() - thenDay.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
	}

	private static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		String last = name.substring(name.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return dot < 0 ? "" : last.substring(dot + 1);
	}

	private static String getPictureExtension(String name) {
		String ext = getExtension(name);
		return ext.length() == 0 ? "jpg" : ext;
	}

	private static Bitmap decodeScaled(String path, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		// Decode at no less than twice the wanted side, so the scaled result stays sharp.
		options.inSampleSize = computeSampleSize(options, -1, maxPixels * 4);
		return BitmapFactory.decodeFile(path, options);
	}

	private static void saveBitmap(Bitmap bitmap, String dst, Bitmap.CompressFormat format) {
		File file = new File(dst);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] readUrl(String url) throws IOException {
		if (url.startsWith("/")) {
			return readBytes(new FileInputStream(url));
		}
		return readBytes(new URL(url).openStream());
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void writeBytes(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}
}
