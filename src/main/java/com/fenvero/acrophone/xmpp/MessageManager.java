/*
 * Receives, stores and dispatches chat traffic over an XMPP connection, and turns each incoming
 * item into an IMMessage record saved through MessageDao. One-to-one messages arrive through
 * per-chat listeners, room messages through a filtered packet listener, and file offers through a
 * file-transfer listener. After saving, the code reloads the cached conversation list, notifies
 * observers through mObserveable, posts a title broadcast and may vibrate or play a sound.
 * Outgoing sends go through the ISendMessageBehavior held in sendMessageBehavior, which stays null
 * until initSendBehavior sets it. start attaches the listeners, stop detaches them, and reset runs
 * stop then start; transfer callbacks update status strings in MessageDao and in MessageBuffer
 * maps keyed by file name.
 */
package com.fenvero.acrophone.xmpp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.UC.FileTransCancleProvider;
import com.bw.asmack.UC.GroupFileMsgExtension;
import com.bw.asmack.UC.ImageOutLineMsgProvider;
import com.bw.asmack.UC.KillUcPersonMsg;
import com.bw.asmack.UC.LocationOutLineMsgProvider;
import com.bw.asmack.UC.MessageAutoCallbackProvider;
import com.bw.asmack.UC.MessageCallbackProvider;
import com.bw.asmack.UC.NoticeMsgProvider;
import com.bw.asmack.UC.OutLineVoiceMsgProvider;
import com.bw.asmack.UC.SendOutLineFileIQ;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.manager.MChatManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.message.util.MessageUtil.MessageType;
import com.fenvero.acrophone.ui.oa.OAFragment.AddFunc;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.util.ToastUtil;
import com.fenvero.acrophone.xmpp.XmppObservable.UpdateData;
import com.fenvero.acrophone.xmpp.XmppObservable.UpdateType;
import com.fenvero.acrophone.xmpp.behavior.ISendMessageBehavior;
import com.fenvero.acrophone.xmpp.behavior.MessageSendBehaviorFactory;
import com.fenvero.acrophone.xmpp.behavior.SendMessageBehavior;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.data.bean.DraftMessage;
import com.fenvero.acrophone.xmpp.data.bean.Task;
import com.fenvero.acrophone.xmpp.extension.PushMessageExtension;
import com.fenvero.acrophone.xmpp.extension.VideoExtension;
import com.fenvero.acrophone.xmpp.task.MessageAsyncTask;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 消息管理器
 */
public class MessageManager extends BaseManager implements IMessageManager {

	/**
	 * Log tag used by the file-transfer and receive logging below.
	 */
	public static final String TAG = MessageManager.class.getCanonicalName();

	public final int PERSON_MESSAGE = 0;
	public final int GROUP_MESSAGE = 1;

	/**
	 * log4j logger created in the constructor; the lifecycle methods log start and end markers
	 * through it.
	 */
	private Logger mLogger;

	/**
	 * 按主机缓存的FTP连接信息
	 */
	public Map<String, List<String>> FTP_INFO;
	/**
	 * 当前保存的所有的历史消息
	 */
	private List<IMMessage> allHistoryMsgList;
	/**
	 * 消息持久化
	 */
	MessageDao messageDao;
	/**
	 * 群聊消息过滤器，同时处理对方拒绝接收文件的错误包
	 */
	PacketFilter packetFilterForMultiMssage = new PacketFilter() {
		@Override
		public boolean accept(Packet packet) {
			// Starts false, so anything other than a qualifying room message is dropped. IQ
			// packets are never accepted, even after their rejection side effect below has run.
			boolean accepted = false;
			if (packet instanceof Message) {
				Message message = (Message) packet;
				if (message.getFrom().contains("conference")) {
					if (message.getFrom().contains("/")) {
						String uc = message.getFrom().split("/")[1];
						// Drops echoes of this user's own room messages, where the nickname equals
						// ConnectionUtils.loginName, and drops nickname-addressed messages without
						// a body. Addresses without "/" come from the room itself and are accepted
						// whatever their body.
						if (!ConnectionUtils.loginName.equals(uc) && message.getBody() != null) {
							accepted = true;
						}
					} else {
						accepted = true;
					}
				}
			} else if (packet instanceof IQ) {
				// A forbidden IQ error is read as the peer refusing an outgoing file. The packet
				// ID is removed from MessageBuffer's packet-ID map to recover the file name, and
				// rejectedByRemote then marks that message.
				if (packet.getError() != null && packet.getError().getCondition() != null
						&& packet.getError().getCondition().equals(XMPPError.Condition.forbidden.toString())) {
					IQ reject = (IQ) packet;
					String fileName = MessageBuffer.getInstance().getPacketIDMap()
							.remove(reject.getPacketID());
					// IQ errors whose packet ID was never registered for a transfer map to null
					// and are ignored.
					if (fileName != null) {
						rejectedByRemote(fileName);
					}
				}
			}
			return accepted;
		}
	};
	/**
	 * 未读消息总数
	 */
	private int unReadNum = 0;
	/**
	 * 响应消息提示音
	 */
	private MediaPlayer mPlayer;
	/**
	 * 手机音频管理
	 */
	private AudioManager am;
	/**
	 * Preference store read by messageNotification for the info_alert_shake and info_alert_sound
	 * switches; both default to true.
	 */
	private XMPPConfiguration mXMPPConfig;

	/**
	 * 消息发送行为
	 */
	ISendMessageBehavior sendMessageBehavior;
	/**
	 * 聊天管理器
	 */
	ChatManager chatManager;
	/**
	 * 聊天监听
	 */
	ChatManagerListener chatListener;
	/**
	 * 文件传输管理器
	 */
	FileTransferManager fileTransferManager;
	/**
	 * 文件传送监听
	 */
	FileTransferListener fileTransferListener;
	/**
	 * 多人聊天监听
	 */
	MulPacketListener multPacketListener;
	/**
	 * 服务查找
	 */
	ServiceDiscoveryManager sdm;


	/**
	 * Only builds state; no listener exists until start() runs. allHistoryMsgList is a
	 * synchronized wrapper because loadLastHistoryMsgList and getLastHistoryMsgList both lock on
	 * it while clearing, refilling or copying it.
	 */
	public MessageManager(XmppEngine xmppEngine) {
		mLogger = LogUtil.getLogger(MessageManager.class);
		mLogger.info("调用MessageManager构造函数"+this+"--"+xmppEngine.toString());
		messageDao = MessageDao.getInstance();
		allHistoryMsgList = Collections.synchronizedList(new ArrayList<IMMessage>());
		mXMPPConfig = new XMPPConfiguration(IMSDroid.getContext());
		// Prepares the alert player once so that messageNotification only needs to call start.
		initAlertSound();
		// Concurrent map, because room-voice handling reads it and IQ reply callbacks write it.
		// Each value is the list [ip, outer ip, port, user, password] for one host.
		FTP_INFO = new ConcurrentHashMap<String, List<String>>();

	}
	/**
	 * 初始化声音提示
	 */
	public void initAlertSound() {
		// get the Audio Service
		am = (AudioManager) IMSDroid.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// One player is reused for every alert, and prepare() is synchronous, so the sound is
		// loaded before the first notification.
		mPlayer = new MediaPlayer();
		Uri soundUri = Uri.parse("android.resource://"
				+ IMSDroid.getContext().getPackageName() + "/2131230740");
		// Plays on the system stream, so the system volume controls how loud the alert is.
		mPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
		// Setup failures are only printed; construction still continues, but the player is then
		// not prepared.
		try {
			mPlayer.setDataSource(IMSDroid.getContext(), soundUri);
			mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds after each play so the next start() plays the whole sound again.
				mp.seekTo(0);
			}
		});
	}

	@Override
	public boolean start() {
		LogUtil.getLogger(getClass()).info("开始调用messagemanager#start"+this);
		checkHasSecretaryMessage();
		registerChatListener();
		registerFileTransferListener();
		registerMultiChatListener();
		LogUtil.getLogger(getClass()).info("结束调用messagemanager#start"+this);
		return true;
	}

	@Override
	public boolean reset(){
		LogUtil.getLogger(getClass()).info("开始调用messagemanager#reset"+this);
		// stop runs first so that start never stacks a second room packet listener on top of the
		// old one.
		stop();
		start();
		LogUtil.getLogger(getClass()).info("结束调用messagemanager#reset"+this);
		return true;
	}

	@Override
	public boolean stop() {
		LogUtil.getLogger(getClass()).info("开始调用messagemanager#stop"+this);
		umRegisterChatListener();
		unRegisterFileTransferListener();
		unRegisterMultiChatListener();
		// Delegates to MessageDao the updating of messages still marked unfinished once the
		// listeners are gone.
		messageDao.updateUnfinishMessageFail();
		LogUtil.getLogger(getClass()).info("结束调用messagemanager#stop"+this);
		return true;
	}



	private void umRegisterChatListener() {
		try {
			//移除聊天监听
			chatManager = getConnection().getChatManager();
			if (chatListener!= null) {
				chatManager.removeChatListener(chatListener);

				//移除注册聊天监听器
				Iterator<Map.Entry<String,String>>  iter = MChatManager.chatThreads.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String,String>    entry =  iter.next();

					// Thread IDs the current manager no longer knows return null and are skipped.
					Chat chat = chatManager.getThreadChat(entry.getValue());
					if(chat == null){
						continue;
					}

					//获取某一个chat下监听器
					Iterator<MessageListener> it = new ArrayList<MessageListener>(chat.getListeners()).iterator();
					while(it.hasNext()){
						MessageListener m = it.next();
						chat.removeMessageListener(m);
					}
				}
				MChatManager.chatThreads.clear();

			}
			// Reset even when nothing was registered, so registerChatListener always builds a new
			// listener.
			chatListener = null;

			mLogger.info("umRegisterChatListener chatLister:" + chatListener);

		} catch (Exception e) {
			mLogger.debug("umRegisterChatListener 异常", e);
			e.printStackTrace();
		}
	}


	/**
	 * check has secretary message
	 */
	private void checkHasSecretaryMessage() {
		// A welcome record is created only when the secretary flag is on and MessageDao has no
		// secretary record for that JID. Repeated start() calls therefore create at most one.
		if (PrivilegeUtils.SHOW_SECRETARY) {
			if (!messageDao.hasSecretaryMessage(FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM))) {
				createSecretaryMessage();
			}
		}
	}

	/**
	 * add secretary message
	 */
	public void createSecretaryMessage() {
		// xiaomishu
		IMMessage msg = new IMMessage();
		msg.setFromSubJid(FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM));
		msg.setContent(ConfigConstant.SECRETARY_WEL);
		msg.setTime(FecUtil.getDateStr(new Date()));
		msg.setName("小秘书");
		msg.setFollowOwner(ConnectionUtils.loginName);
		msg.setMsgType(0);
		msg.setIsSystemMssage("1");
		msg.setRead("0");
		msg.setHost(ConnectionUtils.host);
		messageDao.saveMessage(msg);
	}

	@Override
	public void messageNotification() {
		// Both alert switches default to true when the preference has never been set.
		boolean isAlertShake = mXMPPConfig.getBoolean("info_alert_shake", true);
		if (isAlertShake) {
			Vibrator vibrator = (Vibrator) IMSDroid.getContext().getSystemService(
					  Context.VIBRATOR_SERVICE);
			// In the pattern {300, 500} the device waits 300 ms and then vibrates for 500 ms. The
			// repeat index -1 plays the pattern once.
			vibrator.vibrate(new long[] { 300, 500 }, -1);
		}

		boolean isAlertSound = mXMPPConfig.getBoolean("info_alert_sound", true);
		if (isAlertSound) {
			mPlayer.start();
		}
	}

	/**
	 * 动态注册聊天监听
	 */
	private void registerChatListener() {
		//添加聊天监听
		chatManager = getConnection().getChatManager();
		mLogger.debug("注册聊天监听器" + chatManager);
		// A previous listener is removed from the current manager before being replaced, so
		// repeated registration does not stack listeners that would each save the same message.
		if (chatListener != null) {
			LogUtil.getLogger(getClass()).info("chatLister:" + chatListener.toString());
			mLogger.debug("已经存在，先移除" + chatListener);
			chatManager.removeChatListener(chatListener);

		}
		chatListener = null;
		// Smack calls this for chats created locally as well as by a peer. It records participant
		// to thread ID so that getChat, initSendBehavior and the forward actions reuse the same
		// thread, and it attaches the incoming-message parser.
		chatListener = new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean arg1) {

				MChatManager.chatThreads.put(chat.getParticipant(), chat.getThreadID());

				//添加消息事件监听
				chat.addMessageListener(new MessageListener() {

					@Override
					public void processMessage(Chat chat, Message message) {
						// Messages without a body or sender are skipped, and so is room traffic,
						// which MulPacketListener handles instead.
						if (message.getBody() == null
								|| message.getFrom() == null || message.getFrom().contains("conference")) {
							return;
						}
						IMMessage msg = new IMMessage();
						String sender = "";
						String packetId = "";
						MessageUtil.MessageType type = MessageUtil.MessageType.text;
						String time;
						boolean receiveFire = false;
						boolean receiveCallback = false;

						boolean recallBack = false;
						String body = "";
						String fullImagePath = "";
						String thumbImagePath = "";
						String isOriginal = "";
						String filename = "";
						String latitude = "";
						String longitude = "";
						String location = "";
						String address = "";
						Log.e("register chat listener", type + "--message: " + message.toXML() + receiveCallback);
						// Extensions are scanned in order. A group-management namespace aborts the
						// whole message, while notice, auto-receipt and burn-after-read end the
						// scan early, so later extensions are ignored. Receipt, image, voice,
						// video and location do not end the scan, so the last matching one decides
						// the type.
						if (!message.getExtensions().isEmpty()) {
							for (PacketExtension pe : message.getExtensions()) {
								String namespace = pe.getNamespace();
								if (namespace.equals("acroUC:group:register") || namespace.equals("acroUC:group:invite")
										|| namespace.equals("acroUC:confer:admin")
										|| namespace.equals("acroUC:remove:admin")
										|| namespace.equals("acroUC:kick:member")
										|| namespace.equals("acroUC:group:invite_refuse")) {
									return;
								}

								// Title and content are joined with the "#~N~#" separator, for
								// example "T#~N~#C", and the provider's sender goes into fromUc.
								if (namespace.equals("uc.notice")) {
									type = MessageType.notice;
									NoticeMsgProvider nmp = (NoticeMsgProvider) pe;
									body = nmp.getTitle() + "#~N~#"
											+ nmp.getContent();
									sender = nmp.getSender();
									break;
								}

								// Only the referenced packet ID is kept; this type produces no
								// stored record and instead marks an earlier sent message as read.
								if (namespace.equals("auto.receipt.message.uc")) {
									mLogger.error("---receive auto back msg-------" + message.toXML());
									type = MessageType.autoBack;
									MessageAutoCallbackProvider macp = (MessageAutoCallbackProvider) message
											.getExtension("AutoReceiptMsg",
													"auto.receipt.message.uc");
									packetId = macp.getPacketId();

									break;
								}

								//阅后即焚接受标识
								if (namespace.equals("autodestroy.message.uc")) {
									receiveFire = true;
									break;
								}

								//消息回执类型
								if (namespace.equals("receipt.message.uc")) {
									MessageCallbackProvider callbackMsg = (MessageCallbackProvider) message
											.getExtension("ReceiptMsg", "receipt.message.uc");
									if (callbackMsg.getType().equals("answer")) {
										recallBack = true;
									}
									if (callbackMsg.getType().equals("sender")) {
										receiveCallback = true;
									}
								}

								/**
								 * 监听图片消息
								 */
								if (namespace.equals("acroUC:group:img")) {
									type = MessageType.image;
									ImageOutLineMsgProvider imageOutLine = (ImageOutLineMsgProvider) message
											.getExtension("ImgInfo",
													"acroUC:group:img");
									fullImagePath = imageOutLine.getFilePath();
									isOriginal = imageOutLine.getIsOriginal();
									thumbImagePath = imageOutLine.getThumbnail();
									filename = imageOutLine.getFileName();
									LogUtils.e("-------->" + isOriginal+"+++"+thumbImagePath+"----"+filename);
								}

								/**
                                * 监听语音消息
                                */
								if ("acroUC:group:voice".equals(namespace)) {
									type = MessageType.voice;
									OutLineVoiceMsgProvider olvmp = (OutLineVoiceMsgProvider) message
											.getExtension("VoiceInfo",
													"acroUC:group:voice");
									for (String s : olvmp.getFilePath().keySet()) {
										filename = s;
										fullImagePath = olvmp.getFilePath().get(s);
										MessageAsyncTask.getInstance().downloadVoice(FecUtil.formatAvatarUrl(fullImagePath), filename);
									}
								}

                                /**
                                 * 监听视频消息
                                 */
								if ("com.fenvero.acrophone.video".equals(namespace)) {
									type = MessageType.video;
								}

								/**
								 * 监听位置消息
								 */
								if ("acroUC:group:location".equals(namespace)) {
									type = MessageType.location;
									LocationOutLineMsgProvider lolmp = (LocationOutLineMsgProvider) message
											.getExtension("LocationInfo",
													"acroUC:group:location");
									fullImagePath = lolmp.getFileUrl();
									latitude = lolmp.getLatitude();
									longitude = lolmp.getLongitude();
									location = lolmp.getLocation();
									address = lolmp.getAddress();
								}
							}
						}

						// Error-type messages produce no record and no notification.
						if (message.getType() == Message.Type.error) {

						} else {
							// Auto-receipts skip the shared header fields because no record is
							// built for them.
							if (!type.equals(MessageType.autoBack)) {
								time = FecUtil.getTimeFromMessage(message);
								msg.setTime(time);
								if (Message.Type.error == message.getType()) {
									msg.setType(1);
								} else {
									msg.setType(0);
								}

								// Keeps only the bare JID: "alice@host/phone" gives "alice@host".
								// When no user name is known, the local part "alice" is shown.
								String[] tmpStrArr = message.getFrom().split("/");
								String JID = tmpStrArr[0];
								msg.setPacketId(message.getPacketID());
								msg.setFromSubJid(JID);
								String name = Util.getUserName(JID);
								if (name == null || name.equals("")) {
									name = JID.split("@")[0];
								}
								msg.setName(name);
								msg.setProtrait(Util
										.getUserPhotoUrl(JID));
								msg.setRead("0");
								msg.setFollowOwner(ConnectionUtils.loginName);
								msg.setIsSystemMssage("1");
								msg.setHost(ConnectionUtils.host);
								msg.setFileName("");
								msg.setIsShowDownFile(0);
							}
							switch (type) {
								case video:
									msg.setContent(message.getBody());
									// processVideoInfoMessage saves, notifies and buffers the
									// record itself, with isGroup false.
									processVideoInfoMessage(message, msg, false);
									break;

								case voice:
									// Encodes the voice marker. File name "a.amr" with voice.time
									// "5" gives "/~#>a.amr&5<V%~". If the property is missing, the
									// text "null" is appended in its place.
									StringBuilder sb = new StringBuilder();
									sb.append("/~#>");
									sb.append(filename);
									sb.append("&");
									sb.append(message.getProperty("voice.time"));
									sb.append("<V%~");
									msg.setContent(sb.toString());
									msg.setFileName(filename);
									msg.setFilePath(fullImagePath);
									msg.setSendStatus("receiving");
									// Buffered under the file name with status "receiving", so
									// processNewMessage or finishFileProgress can find the record
									// when the download ends.
									MessageBuffer.getInstance().putRecvMessage(filename, msg);
									saveNewMsgAndNotify(msg);
									break;
								case location:
									msg.setContent(message.getBody());
									msg.setFilePath(fullImagePath);
									msg.setLatitude(latitude);
									msg.setLongitude(longitude);
									msg.setAddress(address);
									msg.setLocation(location);
									// Type 5 marks location records, the same code the room
									// listener uses.
									msg.setType(5);
									saveNewMsgAndNotify(msg);
									break;
								case image:
									// The content holds the image marker "/~#>name<B%~", and the
									// thumbnail path is stored in the portrait field.
									msg.setContent("/~#>" + filename + "<B%~");
									msg.setProtrait(thumbImagePath);
									msg.setFilePath(fullImagePath);

									// Any isOriginal value other than "0", including an empty
									// string, sets download flag 10. The same string is also
									// stored as the file size.
									if (!"0".equals(isOriginal)) {
										msg.setIsShowDownFile(10);
									} else {
										msg.setIsShowDownFile(0);
									}
									msg.setFileSize(isOriginal);

									msg.setType(4);
									msg.setFileName(filename);
									// When both receipt flags are set, "answer" wins because it is
									// assigned last.
									if (receiveCallback) {
										msg.setSendStatus("callback");
									}
									if (recallBack) {
										msg.setSendStatus("answer");
									}
									saveNewMsgAndNotify(msg);
									break;
								case text:
									msg.setContent(message.getBody());
									// No record is made for placeholder bodies such as "[图片]" or
									// "[语音]" that ride with ImgInfo or VoiceInfo extensions, nor
									// for bodies already holding voice markup or image markup
									// without "[UC]".
									if ((message
											.toXML()
											.toString()
											.contains("</ImgInfo>") && (message
											.getBody().equals("[图片]") || message
											.getBody().equals("[语音]")))) {

									} else if (message.toXML().toString()
											.contains("</VoiceInfo>")
											&& message.getBody().equals("[语音]")) {

									} else if (msg.getContent().contains("<V%~")) {

									} else if (msg.getContent().contains("<B%~")
											&& !msg.getContent().contains("[UC]")) {

									} else {
										// Splits a mixed body into segments. Emoji segments are
										// kept inline with "<B%~" appended, and plain text
										// accumulates. Each picture segment first saves the text
										// gathered so far, then saves the picture as its own
										// record. A body of text, picture, text therefore yields
										// three saves of the same IMMessage object with changing
										// content.
										String content = "";
										boolean isSend = false;
										for (String ss : MessageUtil.splitImageMessage(message.getBody())) {
											Log.e("--------text----------",
													ss);
											if (MessageUtil.isEmoStr(ss)) {
												isSend = false;
												content += (ss + "<B%~");
											} else if (MessageUtil.isPicStr(ss)) {
												msg.setContent(content);
												// The pre-picture text save takes type 9 for
												// burn-after-read or type 10 for callback; 10 wins
												// when both flags are set.
												if (receiveFire) {
													msg.setType(9);
												}
												if(receiveCallback){
													msg.setType(10);
												}
												saveNewMsgAndNotify(msg);	
												LogUtils.e(msg.getSendStatus());	

												String picName = MessageUtil
														.getPicName(ss);
												// The picture is buffered under its name so the
												// image-completion path can update this record.
												MessageBuffer.getInstance()
														.putRecvMessage(picName,
																msg);
												msg.setContent(ss + "<B%~");

												// When isDownloadImage returns false, the picture is
												// stored as "fail_2g3g" instead of
												// "wait_to_receive".
												if (!MessageUtil
														.isDownloadImage(IMSDroid
																.getInstance()
																.getApplicationContext())) {
													msg.setSendStatus("fail_2g3g");
												} else {
													msg.setSendStatus("wait_to_receive");
												}
												saveNewMsgAndNotify(msg);
												content = "";
												isSend = true;
											} else {
												isSend = false;
												content += ss;
											}
										}
										// 如果最后是文字
										if (!isSend) {
											if (receiveFire) {
												msg.setSendStatus("fire");
												msg.setType(9);
											}
											if(receiveCallback){
												msg.setSendStatus("callback");
												msg.setType(10);
											}
											if(recallBack){
												msg.setSendStatus("answer");
											}
											msg.setContent(content);
											saveNewMsgAndNotify(msg);		
										}
									}
									break;
								case notice:
									// Uses the parsed notice text when there is one, otherwise
									// falls back to the raw body.
									if (!TextUtils.isEmpty(body)) {
										msg.setContent(body);
									} else {
										msg.setContent(message.getBody());
									}
									msg.setFromUc(sender);
									saveNewMsgAndNotify(msg);

									break;
								case autoBack:
									// Marks the message named by packetId as read for this peer;
									// nothing new is saved.
									processAutoBackMessage(packetId, message);
									break;
							}

						}
					}
				});
			}
		};
		mLogger.debug("重新添加 " + chatListener + " " + chatManager);
		// Registered on the manager fetched at the top of this method.
		chatManager.addChatListener(chatListener);
	}

	/**
	 * 取消注册文件接受监听
	 */
	private void unRegisterFileTransferListener() {
		// Removes the listener only when both objects exist, then clears both so the next
		// registration builds a new manager.
		if (fileTransferManager != null && fileTransferListener != null) {
			fileTransferManager.removeFileTransferListener(fileTransferListener);
		}
		fileTransferManager = null;
		fileTransferListener = null;

	}

	/**
	 * register file transfer listener
	 */
	public  void registerFileTransferListener() {
		//文件接收监听事件，接收对方发过来的语音、图片和文件
		if (fileTransferManager != null && fileTransferListener != null) {
			// A leftover listener is detached from the old manager before a new manager and
			// listener replace it.
			LogUtil.getLogger(getClass()).info("fileTransferListener:" + fileTransferListener.toString());
			fileTransferManager
					.removeFileTransferListener(fileTransferListener);
			Log.d(TAG,
					"fileTransferListener not null unRegisterFileTransferListener "
							+ fileTransferListener);

		}
		// Offers are routed by their description. "voice" is accepted at once into the per-login
		// recv directory. "picture" is accepted into PICPATH when isDownloadImage allows it and
		// rejected otherwise. "file" is parked for the user to accept or reject later. Other
		// descriptions are not answered here.
		fileTransferListener = new FileTransferListener() {
			@Override
			public void fileTransferRequest(FileTransferRequest request) {
				String descrption = request.getDescription();
				if ("voice".equals(descrption)) {//语音
					String location = MessageConstant.AUDIO_DIR + "/"
							+ ConnectionUtils.loginName + "/recv";
					MessageUtil.checkDir(location);
					recvImgAndVoiceAction(location, request);
				} else if ("picture".equals(descrption)) {
					if (MessageUtil.isDownloadImage(IMSDroid.getInstance()
							.getApplicationContext())) {
						MessageUtil.checkDir(Util.PICPATH);
						recvImgAndVoiceAction(Util.PICPATH, request);
					} else {
						request.reject();
					}
				} else if ("file".equals(descrption)) {
					//在线文件接收请求
					Log.e(TAG,
							this + " save online file message"
									+ request.getStreamID());
					// Parked under the file name, so a second offer with the same name replaces
					// the earlier request.
					String filename = request.getFileName();
					ContacterManager.onLinewFile.put(filename, request);
					String to = request.getRequestor().split("/")[0];

					IMMessage msg = new IMMessage();
					msg.setTime(ConnectionUtils.getStringTime());
					msg.setType(0);
					msg.setSendStatus("wait_to_receive");
					msg.setFromSubJid(to);
					String name = Util.getUserName(to);
					// The literal text "null" is also treated as a missing name, and the JID's
					// local part is used instead.
					if (name == null || name.equals("") || name.equals("null")) {
						name = to.split("@")[0];
					}
					msg.setName(name);
					msg.setContent(filename);
					// finishFileProgress later removes ContacterManager.onlineStreamTransMap's
					// entry keyed by this stored stream ID.
					msg.setProtrait(request.getStreamID());// streamID存储于头像字段用于查找对应
					LogUtils.e("------streamID------>" + request.getStreamID());
					msg.setRead("0");
					msg.setFollowOwner(ConnectionUtils.loginName);
					msg.setIsSystemMssage("1");
					msg.setHost(ConnectionUtils.host);
					msg.setFileName(filename);

					// Stored as text; a 2048-byte offer is stored as "2048".
					msg.setFileSize(request.getFileSize() + "");

					msg.setIsShowDownFile(1);

					//缓存的方式，和服务器交互接受文件
					MessageBuffer.getInstance().putRecvMessage(filename, msg);
					saveNewMsgAndNotify(msg);
				}
			}
		};

		// Makes sure a ServiceDiscoveryManager exists for the connection before the file-transfer
		// manager is created. A new one, advertising disco#info and privacy, is built only when
		// none is registered.
		sdm = ServiceDiscoveryManager.getInstanceFor(getConnection());
		if (sdm == null) {
			try {
				sdm = new ServiceDiscoveryManager(
						ConnectionUtils.getConnection());
				sdm.addFeature("http://jabber.org/protocol/disco#info");
				sdm.addFeature("jabber:iq:privacy");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A new manager is built on every registration and holds the only active file listener.
		fileTransferManager = new FileTransferManager(getConnection());
		fileTransferManager.addFileTransferListener(fileTransferListener);
		Log.d(TAG, "add fileTransferListener " + fileTransferListener);

	}

	/**
	 * "alice@host/phone" becomes "alice@host", so the read flag is updated only on the message
	 * with this packet ID in that peer's conversation.
	 */
	private void processAutoBackMessage(String packetId, Message msg) {
		String from = msg.getFrom();
		if (from.contains("/")) {
			from = msg.getFrom().split("/")[0];
		}
		LogUtils.e(packetId + "###" + from);
		messageDao.updateReadByPacketId(packetId, from);
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}

	private void processVideoInfoMessage(Message message, IMMessage msg,
										 boolean isGroup) {
		// The extension carries a base64 thumbnail, which is decoded to <recv video
		// dir>/<name>.jpeg.
		VideoExtension extension = (VideoExtension) message.getExtension(
				"videoInfo", "com.fenvero.acrophone.video");

		String fileName = MessageUtil.getVideoName(message.getBody());
		if (extension != null) {
			String thumbnailChars = extension.getThumbnail();
			try {
				// resolveInDir rejects names that would land outside the video directory. Any
				// failure is printed, and the record is still saved without a thumbnail.
				String path = resolveInDir(MessageUtil.getRecvVideoDir(),
						fileName + ".jpeg").getPath();
				FormatTools.decodeBase64File(thumbnailChars, path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		msg.setSendStatus("wait_to_receive");
		// Room videos go to the group table through saveMultMsg, and one-to-one videos go through
		// saveMessage.
		if (isGroup) {
			messageDao.saveMultMsg(msg);
		} else {
			messageDao.saveMessage(msg);
		}
		// The list is reloaded before notifying, so observers and the title broadcast see the new
		// record and the updated unReadNum.
		loadLastHistoryMsgList();
		notifyNewMessage(msg);
		MessageBuffer.getInstance().putRecvMessage(fileName, msg);
		// The download starts automatically only on Wi-Fi; otherwise the record stays at
		// "wait_to_receive".
		if (FecUtil.isWifi(IMSDroid.getContext())) {
			recvVideoFile(msg, MessageUtil.getRecvVideoDir() + "/" + fileName,
					MessageUtil.getRemoteVideoDir() + "/" + fileName);
		}
	}

	/**
	 * 收到一条消息以后发送绑定到xmppObservable的消息。
	 * 1 观察消息界面代码
	 * 2 显示状态栏的消息
	 * 3 如果是有声音的话则响铃或者震动
	 *
	 * @param msg
	 */
	private void notifyNewMessage(IMMessage msg) {
		Bundle bundle = new Bundle();
		bundle.putString("mTo", msg.getFromSubJid());
		UpdateData updateData = new UpdateData(UpdateType.newMessage, bundle);

		//向观察者发送变更消息
		mObserveable.notifyUpdateDate(updateData);
		// unReadNum is the total computed by the reload that ran just before this call.
		Util.setTitleBroadcast(IMSDroid.getInstance().getApplicationContext(),
				msg.getName(), MessageUtil.getOfflineMessageBody(MessageUtil
                .getMessageType(msg.getContent())), msg.getFromSubJid(), unReadNum);
		//是否振动,是否铃声
		messageNotification();
	}

	/**
	 * 保存消息并且通知更新
	 *
	 * @param msg
	 */
	private void saveNewMsgAndNotify(IMMessage msg) {
		// Saves the record, then reloads the list so unReadNum includes it, then notifies
		// observers with the sender as "mTo". Finally it builds the notification text, broadcasts
		// it and plays the alert.
		messageDao.saveMessage(msg);
		loadLastHistoryMsgList();
		Bundle bundle = new Bundle();
		bundle.putString("mTo", msg.getFromSubJid());
		UpdateData updateData = new UpdateData(UpdateType.newMessage, bundle);
		mObserveable.notifyUpdateDate(updateData);
		Log.e("------message manager", mObserveable.countObservers()
				+ msg.getFromSubJid());
		LogUtil.getLogger(MessageManager.class).info(mObserveable.countObservers() + mObserveable.toString() + "--" + this);
		String body = "";
		// Burn-after-read messages (type 9) always show a fixed phrase instead of their content.
		if (msg.getType() == 9) {
			body = "一条阅后即焚消息";
		} else {
			body = MessageUtil.getOfflineMessageBody(MessageUtil
					.getMessageType(msg.getContent()));
			// An empty type label means plain text. When the text also holds "<B%~" and "[UC]",
			// each emoji marker is replaced by "[表情]". For example, "hi/~#>e1<B%~" splits into
			// ["hi","e1"] and becomes "hi[表情]".
			if (body.equals("")) {
				body = msg.getContent();
				if (body.contains("<B%~") && body.contains("[UC]")) {
					String[] itemStr = body.split("<B%~");
					body = "";
					for (int i = 0; i < itemStr.length; i++) {
						String[] s = itemStr[i].split("/~#>");
						if (s.length > 1 && !TextUtils.isEmpty(s[0])) {
							body = body + s[0] + "[表情]";
						} else if (s.length > 1 && TextUtils.isEmpty(s[0])) {
							body = body + "[表情]";
						} else {
							body = body + s[0];
						}

					}
				}
			}
		}
		String jid = msg.getFromSubJid();
		//是否振动,是否铃声
		Util.setTitleBroadcast(IMSDroid.getInstance().getApplicationContext(),
				msg.getName(), body, jid, unReadNum);
		messageNotification();
	}

	@Override
	public void updateProgress(IMMessage msg, String fileName, int direction) {
		if (null != msg) {
			// Direction 0 sets "sending" and direction 1 sets "receiving". Any other value changes
			// nothing but still refreshes the chat, and a null message does nothing at all.
			if (direction == 0) {
				MessageDao.getInstance().updateMessageStatus(msg,
						"sending");
			} else if (direction == 1) {
				MessageDao.getInstance().updateMessageStatus(msg,
						"receiving");
			}
			mObserveable.notifyUpdateType(UpdateType.refreshChat);
		}

	}

	@Override
	public void processNewMessage(String fileName, boolean isReceived) {
		IMMessage msg = null;
		// On success the record is removed from the received-file map. On failure it is only read
		// from the buffer, so it stays there. Either way, a miss falls back to a database lookup
		// by file name.
		if (isReceived) {
			msg = MessageBuffer.getInstance().getRecvFileMap().remove(fileName);
		} else {
			msg = MessageBuffer.getInstance().getRecvMessage(fileName);
		}
		if (msg == null) {
			msg = MessageDao.getInstance().getMessageByFilename(fileName);
		}
		if (msg != null) {
			// The type comes from the content markup. Images become "receive_success" or
			// "fail_image", voice becomes "receive_unread" or "fail_voice", and other types only
			// trigger a refresh.
			switch (MessageUtil.getMessageType(msg.getContent())) {
			case image:
				if (isReceived) {
					msg.setSendStatus("receive_success");
				} else {
					msg.setSendStatus("fail_image");
				}
				MessageDao.getInstance().updateMessageStatus(msg);
				mObserveable.notifyUpdateType(UpdateType.refreshChat);
				break;
			case voice:
				if (isReceived) {
					msg.setSendStatus("receive_unread");
				} else {
					msg.setSendStatus("fail_voice");
				}
				MessageDao.getInstance().updateMessageStatus(msg);
				mObserveable.notifyUpdateType(UpdateType.refreshChat);
				break;
			default:
				mObserveable.notifyUpdateType(UpdateType.refreshChat);
				break;
			}

		}
	}

	@Override
	public void processMessageStatus(IMMessage msg, String sendStatus) {
		// Sets the status on the object, persists it and refreshes the chat view.
		msg.setSendStatus(sendStatus);
		MessageDao.getInstance().updateMessageStatus(msg);
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}

	@Override
	public void finishFileProgress(String fileName, boolean success) {

		// The receive side is handled first. Voice becomes "receive_unread" or "receive_fail",
		// images become "receive_success" or "receive_fail", and other files become
		// "receive_success" plus a fileDownloaded event, or "receive_cancle" on failure.
		IMMessage msg = MessageBuffer.getInstance().getRecvFileMap()
				.remove(fileName);
		if (null != msg) {
			if (MessageUtil.getMessageType(msg.getContent()) == MessageType.voice) {

				updateAndSend(msg, success ? "receive_unread" : "receive_fail");
			} else if (MessageUtil.getMessageType(msg.getContent()) == MessageType.image) {
				String status = success ? "receive_success" : "receive_fail";

				updateAndSend(msg, status);
			} else {
				if (success) {// 文件接受成功

					updateAndSend(msg, "receive_success");

					notifyFileDownloadFinish(msg);
				} else {						
					updateAndSend(msg, "receive_cancle");	
					
				}
			}

			// The stream entry is keyed by the stream ID that was stored in the portrait field
			// when the offer arrived.
			ContacterManager.onlineStreamTransMap.remove(msg.getProtrait());
		}

		// The same name is then checked on the send side, so one call can settle both a received
		// and a sent file that share a name.
		msg = MessageBuffer.getInstance().getSendFileMap().remove(fileName);
		if (null != msg) {
			// A send found in onlineStreamTransMap went over a stream, so it is marked "success"
			// with isread "2" in a single update. Other sends get "success" only.
			if (msg.getProtrait() != null && ContacterManager.onlineStreamTransMap
					.remove(msg.getProtrait()) != null) {
				// 通过流传输发送的文件，同时更新已读标记
				msg.setSendStatus("success");
				msg.setIsread("2");
				MessageDao.getInstance().updateMessageStatusAndRead(msg);
				mObserveable.notifyUpdateType(UpdateType.refreshChat);
			} else {

				updateAndSend(msg, "success");
			}

		}

		// Clears the progress and packet-ID bookkeeping, so a later forbidden IQ no longer maps to
		// this file.
		MessageBuffer.getInstance().getProcessMap().remove(fileName);
		MessageBuffer.getInstance().clearPacketIDMapByFileName(fileName);

	}

	@Override
	public void finishImageProgress(String packetId, String fileName) {
		IMMessage msg = MessageBuffer.getInstance().getSendFileMap()
				.remove(fileName);
		if (null != msg) {
			// A null packetId means the upload failed. Otherwise the status becomes "success" and
			// the server's packet ID is stored with it.
			if (packetId != null) {
				updateAndSend(msg, "success", packetId);
			} else {
				updateAndSend(msg, "fail");
			}

			ContacterManager.onlineStreamTransMap.remove(msg.getProtrait());
		}
		MessageBuffer.getInstance().getProcessMap().remove(fileName);
		MessageBuffer.getInstance().clearPacketIDMapByFileName(fileName);

	}

	/**
	 * 更新数据库中此消息的状态,并且通知界面刷新。
	 *
	 * @param msg
	 * @param status
	 */
	private void updateAndSend(IMMessage msg, String status) {
		MessageDao.getInstance().updateMessageStatus(msg, status);
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}
	/**
	 * 用给定的packetId更新数据库中此消息的状态,并且通知界面刷新。
	 *
	 * @param msg
	 * @param status
	 * @param packetId
	 */
	private void updateAndSend(IMMessage msg, String status, String packetId) {
		MessageDao.getInstance().updateMessageStatus(msg, status, packetId);
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}
	/**
	 * 文件下载完成以后通知观察者，附带下载文件的路径。
	 * @param msg
	 */
	private void notifyFileDownloadFinish(IMMessage msg) {
		Bundle bundle = new Bundle();
		// The path is the record's local directory, a "/", and its file name.
		bundle.putString("download_file_path", msg.getFileLocalPath()
				+ "/" + msg.getFileName());
		UpdateData updateData = new UpdateData(UpdateType.fileDownloaded,
				bundle);
		mObserveable.notifyUpdateDate(updateData);
	}

	@Override
	public synchronized void loadLastHistoryMsgList() {
		List<IMMessage> lastMessList = messageDao.getLastMessages();
		Map<String, Integer> unReadMap = messageDao.getUnReadMessageCount();
		Set<String> atSet = messageDao.getUcIdAtMe();
		synchronized (allHistoryMsgList) {
			allHistoryMsgList.clear();
			unReadNum = 0;
			for (IMMessage message : lastMessList) {
				if (unReadMap.get(message.getFromSubJid()) != null) {
					message.setNewMsgCount(
							unReadMap.get(message.getFromSubJid()));
					unReadNum += unReadMap.get(message.getFromSubJid());
				}
				// Flags conversations where MessageDao reports a mention of this user.
				if (atSet.contains(message.getFromSubJid())) {
					message.setHasAtme(true);
				}
				allHistoryMsgList.add(message);

			}
		}
	}

	@Override
	public void syncLoadHistoryMsgList() {
		loadLastHistoryMsgList();
		Bundle bundle = new Bundle();
		LogUtils.e("----------syncLoadHistoryMsgList-----");
		// The bundle is empty, so observers get a newMessage event with no "mTo" and must refresh
		// generally.
		UpdateData updateData = new UpdateData(UpdateType.newMessage, bundle);
		mObserveable.notifyUpdateDate(updateData);
	}

	@Override
	public List<IMMessage> getLastHistoryMsgList() {
		IdComparator idComparator = new IdComparator();// 排序
		TimeComparator timeComparator = new TimeComparator();// 时间排序

		List<IMMessage> lastMessList = new ArrayList<IMMessage>();
		List<IMMessage> untoppedMessList = new ArrayList<IMMessage>();
		synchronized (allHistoryMsgList) {
			for (IMMessage message : allHistoryMsgList) {
				if (message.getTopId() > 0) {
					lastMessList.add(message);
				} else {
					untoppedMessList.add(message);
				}
			}
		}
		Collections.sort(lastMessList, idComparator);
		Collections.sort(untoppedMessList, timeComparator);
		lastMessList.addAll(untoppedMessList);
		return lastMessList;
	}

	@Override
	public void updateMsgReadState(String jid, String read) {
		messageDao.updateMessageRead(jid, read);
	}

	public void recvImgAndVoiceAction(final String mFilePath,
			final FileTransferRequest request) {
		// Runs the transfer off the main thread and reports only failure back on it. A successful
		// receive is not recorded here.
		AsyncTask<Void, Void, String> recTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String success = null;
				try {
					// The target is resolved before accept, so a file name that escapes the
					// directory throws IOException and is rejected without the stream being
					// opened.
					File target = resolveInDir(mFilePath, request.getFileName());
					// 接受文件（将文件以流的方式保存至本地指定目录中）
					IncomingFileTransfer inTransfer = request.accept();
					// 与服务器连接的同时直接以流的方式将其创建成指定文件
					inTransfer.recieveFile(target);
					success = "receive_success";

				} catch (IOException e) {
					e.printStackTrace();
					// IO failures reject the offer; an XMPPException only marks the result as
					// failed.
					request.reject();
					success = "receive_fail";
				} catch (XMPPException e) {
					e.printStackTrace();
					success = "receive_fail";
				}
				return success;
			}

			@Override
			protected void onPostExecute(String result) {
				if ("receive_fail".equals(result)) {
					Log.v(TAG + ".recvAction", request.getFileName()
							+ "文件下载失败");
					// On failure the record is removed from the received-file map, marked
					// "receive_fail", and a newMessage event is fired.
					IMMessage msg = MessageBuffer.getInstance()
							.getRecvFileMap().remove(request.getFileName());
					if (msg != null) {
						MessageDao.getInstance().updateMessageStatus(msg,
								result);
						mObserveable.notifyUpdateType(UpdateType.newMessage);
					}
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		recTask.execute();
	}

	/**
	 * 解析目录下的文件，文件必须位于该目录之内
	 */
	private static File resolveInDir(String dir, String fileName) throws IOException {
		// Both paths are made canonical, so ".." and symlinks are resolved before the containment
		// test. For example, dir "/data/pic" with name "../x" resolves to "/data/x". That path
		// does not start with "/data/pic/", so IOException is thrown.
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The separator is added only when missing, which covers a root directory whose canonical
		// path already ends in one. It also keeps "/data/pic2" from passing as being inside
		// "/data/pic".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (fileName == null || !target.getPath().startsWith(prefix)) {
			throw new IOException("File name resolves outside " + basePath);
		}
		return target;
	}

	/**
	 * The secretary conversation and entries with a blank time count as top and sort before the
	 * rest; two top entries compare equal. Other entries sort by time string in descending lexical
	 * order, so "10" comes before "09". This works when all time strings share one fixed format.
	 */
	public class TimeComparator implements Comparator<IMMessage> {

		@Override
		public int compare(IMMessage arg0, IMMessage arg1) {
			boolean top0 = FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM).equals(arg0.getFromSubJid())
					|| TextUtils.isEmpty(arg0.getTime());
			boolean top1 = FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM).equals(arg1.getFromSubJid())
					|| TextUtils.isEmpty(arg1.getTime());
			if (top0 && top1) {
				return 0;
			}
			if (!FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM).equals(arg0.getFromSubJid())) {
				if (!TextUtils.isEmpty(arg0.getTime())) {
					if (!FecUtil.getJidOfUc(ConfigConstant.SECRETARY_NUM).equals(arg1.getFromSubJid())) {
						if (!TextUtils.isEmpty(arg1.getTime())) {
							return arg1.getTime().compareTo(
									arg0.getTime());
						}
					}

					return 1;
				}

			}

			return -1;
		}

	}

	/**
	 * Ascending topId by subtraction. It relies on topId values being small enough that their
	 * difference fits in an int.
	 */
	public class IdComparator implements Comparator<IMMessage> {
		@Override
		public int compare(IMMessage arg0, IMMessage arg1) {
			return arg0.getTopId() - arg1.getTopId();
		}
	}

	@Override
	public void receiveFileAction(final IMMessage msg) {
		// Runs on a new thread and does nothing until initSendBehavior has set a send behavior.
		// Afterwards the chat view is refreshed.
		Thread fileThread = new Thread() {

			@Override
			public void run() {
				if (sendMessageBehavior != null) {
					receiveFile(msg);
					mObserveable.notifyUpdateType(UpdateType.refreshChat);
				}
			}

		};
		fileThread.start();
	}

	@Override
	public void rejectFileAction(String filePath) {

		// Rejects or cancels the parked offer, then refreshes the chat view.
		rejectFile(filePath);
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}

	/**
	 * 处理服务器返回的包
	 * @param fileName
	 */
	private void rejectedByRemote(String fileName) {
		// 如果收到的消息是错误消息，但是有filename，则把IMMessage的状态改为服务器拒绝接受
		IMMessage msg = MessageBuffer.getInstance().getSendFileMap()
				.get(fileName);
		MessageDao.getInstance().updateMessageStatus(msg,
				"sending_reject");
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
		MessageBuffer.getInstance().getSendFileMap().remove(fileName);
	}

	@Override
	public void sendLocationAction(String locationPath, String latitude, String longitude,
								   String name, String address) {
		// Uses the behavior chosen by the last initSendBehavior call.
		sendMessageBehavior.sendLocationAction(locationPath, latitude, longitude, name,
				address);
	}

	public void receiveFile(final IMMessage message) {
		String key = message.getFileName();
		// Removing the request means each offer can be accepted only once. A missing request, for
		// example one that was already handled, marks the record "receive_fail".
		FileTransferRequest request = ContacterManager.onLinewFile
				.remove(key);
		String success;
		if (null == request) {
			success = "receive_fail";
			MessageDao.getInstance().updateMessageStatus(message, success);
		} else {
			File forder = new File(message.getFileLocalPath());
			if (!forder.exists()) {
				forder.mkdirs();
			}
			IncomingFileTransfer inTransfer = null;
			try {
				// Writes into the record's local directory, which is created if missing.
				// resolveInDir keeps the offered name inside that directory.
				File file = resolveInDir(message.getFileLocalPath(),
						request.getFileName());
				inTransfer = request.accept();
				inTransfer.recieveFile(file);
				success = "receiving";
			} catch (IOException e) {
				e.printStackTrace();
				request.reject();
				success = "receive_fail";
			} catch (XMPPException e) {
				e.printStackTrace();
				success = "receive_fail";
			}
			IMMessage msg;
			// On success the buffered record is only read, so finishFileProgress can still find
			// it. On failure it is removed.
			if ("receiving".equals(success)) {
				msg = MessageBuffer.getInstance().getRecvMessage(key);
			} else {
				msg = MessageBuffer.getInstance().getRecvFileMap()
						.remove(key);
			}

			msg.setFileLocalPath(message.getFileLocalPath());
			MessageDao.getInstance().updateMessageStatus(msg, success);
			if ("receiving".equals(success)) {
				// Progress broadcasting starts only after the transfer was accepted.
				broadcastTransferProcess(inTransfer, key);
			}
		}
	}

	/**
	 * 在线文件传输进度广播 new_picture_process（filename, process：百分比，完成为100，失败或取消为-1）
	 */
	private void broadcastTransferProcess(final FileTransfer transfer, final String fileName) {
		new Thread() {
			@Override
			public void run() {
				// Polls every 200 ms and broadcasts only strictly rising values below 100. For
				// example, progress 0.421 sends 42, and a later 0.42 sends nothing. An interrupt
				// ends the loop without a final broadcast.
				long process = 0;
				while (!transfer.isDone()) {
					long now = (long) (transfer.getProgress() * 100);
					if (now > process && now < 100) {
						process = now;
						sendTransferProcess(fileName, process);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
				// 对方发完即关闭带内流，若关闭先于接收线程再次读流到达，Smack 报 error，但文件已全部收到
				sendTransferProcess(fileName, transfer.getStatus() == FileTransfer.Status.complete
						|| transfer.getAmountWritten() == transfer.getFileSize() ? 100 : -1);
			}
		}.start();
	}

	private void sendTransferProcess(String fileName, long process) {
		// Broadcasts the "new_picture_process" action with the file name and a long percentage: 0
		// to 99 while running, 100 when done, -1 on failure.
		Intent intent = new Intent("new_picture_process");
		intent.putExtra("filename", fileName);
		intent.putExtra("process", process);
		IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	public void rejectFile(String key) {
		// Both the parked request and the buffered record are removed. With no request left, the
		// record becomes "receive_cancle" and a cancel toast is shown. Otherwise the offer is
		// rejected and the record is marked "reject_receive".
		FileTransferRequest request = ContacterManager.onLinewFile
				.remove(key);
		IMMessage msg = MessageBuffer.getInstance().getRecvFileMap()
				.remove(key);
		if (null == request) {
			if (msg != null) {
				MessageDao.getInstance().updateMessageStatus(msg,
						"receive_cancle");
			}
			ToastUtil.showToast(R.string.file_connection_cacle);
		} else {
			request.reject();
			MessageDao.getInstance().updateMessageStatus(msg,
					"reject_receive");
			ToastUtil.showToast(R.string.file_reject_receive);
		}

	}

	@Override
	public void notifyChange(XmppObservable.UpdateType type) {
		// Forwards the update type unchanged to every observer.
		mObserveable.notifyUpdateType(type);
	}


	/**
	 * 注销多人聊天监听器
	 */
	private void unRegisterMultiChatListener() {
		//注销监听
		if(multPacketListener!=null){
			// The listener is removed from the current connection and the field is cleared.
			getConnection().removePacketListener(multPacketListener);
		}
		multPacketListener = null;
	}

	/**
	 * 注册多人聊天监听器
	 */
	private void registerMultiChatListener() {
		//注册监听

		multPacketListener = new MulPacketListener();
		//注册监听，添加过滤条件
		getConnection().addPacketListener(multPacketListener, packetFilterForMultiMssage);
	}

	@Override
	public void initSendBehavior(String jid, MessageSendBehaviorFactory.Type type) {
		LogUtil.getLogger(getClass()).info("-----Chat info----> make chat:"+jid+" type:"+type);
		String key = jid;
		String threadId = MChatManager.chatThreads.get(key);
		if (type.equals(MessageSendBehaviorFactory.Type.person)) {
			Chat mChat = ConnectionUtils.getConnection().getChatManager()
					.getThreadChat(threadId);
			if (mChat == null) {
				mChat = ConnectionUtils.getConnection().getChatManager()
						.createChat(jid, null);
				MChatManager.chatThreads.put(key, mChat.getThreadID());
			}
			sendMessageBehavior = MessageSendBehaviorFactory
					.factory(type, jid, mChat);

		} else if (type.equals(MessageSendBehaviorFactory.Type.group)) {
			MultiUserChat muc = null;
			if (XmppEngine.getInstance().getGroupManager()
					.getMultiUserChatMap().get(jid) != null) {
				muc = XmppEngine.getInstance().getGroupManager()
						.getMultiUserChatMap().get(jid);
			} else {
				mLogger.error("---start create MultiUserChat--------");
				muc = new MultiUserChat(ConnectionUtils.getConnection(), jid);
				XmppEngine.getInstance().getGroupManager()
						.getMultiUserChatMap().put(jid, muc);
				mLogger.error("---start to join operation--------");
				mLogger.error("---join operation done--------");
			}
			sendMessageBehavior = MessageSendBehaviorFactory.factory(type, jid,
					muc);
		} else if (type.equals(MessageSendBehaviorFactory.Type.delgroup)) {// 临时讨论组
			sendMessageBehavior = MessageSendBehaviorFactory
					.factory(MessageSendBehaviorFactory.Type.group, jid,
							null);
		}
	}

	/**
	 * Does the same lookup as initSendBehavior but returns a new behavior without replacing
	 * sendMessageBehavior. Only "person" and "group" are handled; other types return null.
	 */
	private ISendMessageBehavior getSendBehavior(String jid, MessageSendBehaviorFactory.Type type) {
		LogUtil.getLogger(getClass()).info("-----Chat info----> get chat:"+jid+" type:"+type);
		String key = jid;
		String threadId = MChatManager.chatThreads.get(key);
		ISendMessageBehavior sendMessageBehavior = null;
		if (type.equals(MessageSendBehaviorFactory.Type.person)) {
			Chat mChat = ConnectionUtils.getConnection().getChatManager()
					.getThreadChat(threadId);
			if (mChat == null) {
				mChat = ConnectionUtils.getConnection().getChatManager()
						.createChat(jid, null);
				MChatManager.chatThreads.put(key, mChat.getThreadID());
			}
			sendMessageBehavior = MessageSendBehaviorFactory
					.factory(type, jid, mChat);

		} else if (type.equals(MessageSendBehaviorFactory.Type.group)) {
			MultiUserChat muc = null;
			if (XmppEngine.getInstance().getGroupManager()
					.getMultiUserChatMap().get(jid) != null) {
				muc = XmppEngine.getInstance().getGroupManager()
						.getMultiUserChatMap().get(jid);
			} else {
				muc = new MultiUserChat(ConnectionUtils.getConnection(), jid);
				XmppEngine.getInstance().getGroupManager()
						.getMultiUserChatMap().put(jid, muc);
			}
			sendMessageBehavior = MessageSendBehaviorFactory.factory(type, jid,
					muc);
		}
		return sendMessageBehavior;
	}
	
	/*
	 * 发送推送消息到服务器，同时将消息存在本地数据库。
	 */
	@Override
	public void pushMessageServer(IMMessage imMessage) {
		// Skipped when MessageDao already has a push record with this packet ID, so a repeated
		// push is sent and saved only once. The packet goes to the server host as a normal message
		// carrying only the ID.
		if (!MessageDao.getInstance().isExistPushMessageById(imMessage.getPacketId())) {
			Message message = new Message();
			message.setType(Type.normal);
			message.setFrom(FecUtil.getMyJid());
			message.setTo(ConnectionUtils.host);
			PushMessageExtension extension = new PushMessageExtension();
			extension.setId(imMessage.getPacketId());
			message.addExtension(extension);
			getConnection().sendPacket(message);// 发送消息到服务器
			//发送消息后存消息
			MessageDao.getInstance().savePushSystemMessage(imMessage);
			// Reloads through the engine's message manager, which notifies observers with an empty
			// bundle.
			XmppEngine.getInstance().getMessageManager().syncLoadHistoryMsgList();
		}
	}

	/*
	 * 发送应答消息到服务器。
	 */
	@Override
	public void pushAnswerServer(String msgId) {
		// Acknowledges a push ID to the server host; nothing is stored locally.
		Message message = new Message();
		message.setType(Type.normal);
		message.setFrom(FecUtil.getMyJid());
		message.setTo(ConnectionUtils.host);
		PushMessageExtension extension = new PushMessageExtension();
		extension.setId(msgId);
		message.addExtension(extension);
		getConnection().sendPacket(message);// 发送消息到服务器
		Log.i("xmpp", "message extension.toXML()=====" + extension.toXML());
	}

	@Override
	public void pushTaskServerAndSave(Task task) {
		// Acknowledges the task's message ID, saves it, and refreshes both task counts and the
		// task list. It then shows a notification with the defaults "系统" and "您有一条新消息" for a blank
		// title or content, and plays the alert.
		pushAnswerServer(task.getMsgId());
		MessageDao.getInstance().saveTaskMessage(task);
		Bundle bundle = new Bundle();
		bundle.putString("task_type", task.getType());
		UpdateData updateData = new UpdateData(UpdateType.refreshTaskNumber, bundle);
		mObserveable.notifyUpdateDate(updateData);
		mObserveable.notifyUpdateType(UpdateType.refreshTaskList);
		String title;
		if (TextUtils.isEmpty(task.getTitle())) {
			title = "系统";
		} else {
			title = task.getTitle();
		}
		String content;
		if (TextUtils.isEmpty(task.getContent())) {
			content = "您有一条新消息";
		} else {
			content = task.getContent();
		}
		((Engine) Engine.getInstance()).showNewTaskNotif(R.drawable.ic_online, title, content);
		messageNotification();
	}

	@Override
	public void forwardMessageAction(String jid, String body, int type) {
		ISendMessageBehavior sendMessageBehavior = null;
		String key = jid;
		String threadId = MChatManager.chatThreads.get(key);
		// Looks up or creates a one-to-one chat even for group forwards. A chat created here is
		// not recorded in MChatManager.chatThreads.
		Chat mChat = ConnectionUtils.getConnection().getChatManager()
				.getThreadChat(threadId);
		if (mChat == null) {
			mChat = ConnectionUtils.getConnection().getChatManager()
					.createChat(jid, null);
		}

		// Type 0 sends synchronously to a friend, type 1 sends through a room behavior, and any
		// other type sends nothing.
		if (type == 0) {// friend
			sendMessageBehavior = new SendMessageBehavior(mChat, jid);
			sendMessageBehavior.syncSendAction(body);
		} else if (type == 1) {// group
			sendMessageBehavior = getSendBehavior(jid,
					MessageSendBehaviorFactory.Type.group);
			sendMessageBehavior.sendAction(body);
		}

	}

	@Override
	public void forwardPictureAction(String jid, String filePath) {
		String key = jid;
		String threadId = MChatManager.chatThreads.get(key);
		Chat mChat = ConnectionUtils.getConnection().getChatManager()
				.getThreadChat(threadId);
		if (mChat == null) {
			mChat = ConnectionUtils.getConnection().getChatManager()
					.createChat(jid, null);
		}
		SendMessageBehavior mSendMessageBehavior = new SendMessageBehavior(
				mChat, jid);
		// Always sends as a one-to-one image with isCompressed true.
		mSendMessageBehavior.sendImageAction(filePath, true);
	}

	@Override
	public void forwardVideoAction(String jid, String filePath, int type) {
		ISendMessageBehavior mSendMessageBehavior = null;

		// Only types 0 and 1 pick a behavior. Any other value leaves it null, so the send below
		// throws NullPointerException.
		if (type == 0) {//normal
			mSendMessageBehavior = getSendBehavior(jid,
					MessageSendBehaviorFactory.Type.person);
		} else if (type == 1) {//group
			mSendMessageBehavior = getSendBehavior(jid,
					MessageSendBehaviorFactory.Type.group);
		}
		mSendMessageBehavior.sendVedioAction(filePath);
	}

	@Override
	public void forwardLocationAction(String jid, String filePath,
									  String latitude, String longitude, String name, String address,
									  int type) {
		ISendMessageBehavior mSendMessageBehavior = null;

		// The same type rule as forwardVideoAction applies: only 0 and 1 are valid.
		if (type == 0) {//普通的
			mSendMessageBehavior = getSendBehavior(jid,
					MessageSendBehaviorFactory.Type.person);
		} else if (type == 1) {//group
			mSendMessageBehavior = getSendBehavior(jid,
					MessageSendBehaviorFactory.Type.group);
		}
		mSendMessageBehavior.sendLocationAction(filePath, latitude, longitude,
				name, address);
	}

	@Override
	public void sendMessageAction(String msg) {
		sendMessageBehavior.sendAction(msg);
	}


	@Override
	public void sendCallBackMessageAction(String msg) {
		// Type code 10 matches the type the receive path gives to callback messages.
		sendMessageBehavior.sendCallBackAction(msg, 10);
	}

	@Override
	public void sendFireAfterReadMessageAction(String msg) {
		// Type code 9 matches the type the receive path gives to burn-after-read messages.
		sendMessageBehavior.sendFireAfterReadAction(msg, 9);
	}

	@Override
	public void sendAutoCallBackMessageAction(String jid,
											  String packetId, SendResult sendResult) {
		// Always goes through a one-to-one behavior for the given JID, whatever behavior is
		// current.
		getSendBehavior(jid,
				MessageSendBehaviorFactory.Type.person).sendAutoCallBackAction(jid, packetId, sendResult);
	}


	@Override
	public void resendMessageAction(IMMessage msg) {
		sendMessageBehavior.resendAction(msg);
	}


	@Override
	public void sendVoiceAction(String audioPath, int time) {
		sendMessageBehavior.sendVoiceAction(audioPath, time);
	}

	@Override
	public void sendImageAction(String imagePath, boolean isCompressed) {
		sendMessageBehavior.sendImageAction(imagePath, isCompressed);
	}

	@Override
	public void sendOrgImageAction(String orgImagePath, String coImagePath, boolean isCompressed) {
		sendMessageBehavior.sendOrgImageAction(orgImagePath, coImagePath, isCompressed);
	}

	@Override
	public void sendFileAction(String filePath, boolean fileOffline) {
		sendMessageBehavior.sendFileAction(filePath, fileOffline);
	}

	@Override
	public String sendUploadImageDoneMsg(String jid, String imagePath,
										 String fullImagePath, boolean isOriginal) {
		MessageSendBehaviorFactory.Type sendBehaviorType = MessageSendBehaviorFactory.Type.person;
		// A JID containing "@conference" selects the room behavior. The string returned is
		// whatever the behavior's send method returns.
		if (jid.contains("@conference")) {
			sendBehaviorType = MessageSendBehaviorFactory.Type.group;
		}
		ISendMessageBehavior sendMessageBehavior = getSendBehavior(jid,
				sendBehaviorType);
		return sendMessageBehavior.sendUploadImageDoneMsg(imagePath,
				fullImagePath, isOriginal);
	}

	@Override
	public String sendUploadLocationDoneMsg(String jid, String imagePath,
											String fullImagePath, String latitude, String longitude, String name,
											String address) {
		MessageSendBehaviorFactory.Type sendBehaviorType = MessageSendBehaviorFactory.Type.person;
		if (jid.contains("@conference")) {
			sendBehaviorType = MessageSendBehaviorFactory.Type.group;
		}
		ISendMessageBehavior sendMessageBehavior = getSendBehavior(jid,
				sendBehaviorType);
		return sendMessageBehavior.sendUploadLocationDoneMsg(imagePath,
				fullImagePath, latitude, longitude, name, address);
	}

	@Override
	public void sendVedioAction(String fullImagePath) {
		sendMessageBehavior.sendVedioAction(fullImagePath);
	}

	@Override
	public void notifyDataChange(UpdateData updateData) {
		mObserveable.notifyUpdateDate(updateData);
	}

	@Override
	public int getUnreadMsgCount() {
		// Sums the unread counts of every conversation directly from the database. unReadNum, by
		// contrast, counts only conversations in the cached list.
		Map<String, Integer> map = MessageDao.getInstance()
				.getUnReadMessageCount();
		int unReadTotal = 0;
		for (Integer i : map.values()) {
			unReadTotal = unReadTotal + i;
		}
		return unReadTotal;
	}

	@Override
	public void resendVoiceAction(IMMessage msg) {
		sendMessageBehavior.resendVoiceAction(msg);
	}

	@Override
	public void resendImageAction(IMMessage msg) {
		sendMessageBehavior.resendImageAction(msg);
	}

	@Override
	public void resendLocationAction(IMMessage msg) {
		sendMessageBehavior.resendLocation(msg);

	}

	@Override
	public void resendVideoAction(IMMessage msg) {
		sendMessageBehavior.resendVideoAction(msg);
	}

	@Override
	public void cancleOnlineFileTrans(String from, String packetId,
									  XmppCallback xmppCallback) {
		try {
			FileTransCancleProvider request = new FileTransCancleProvider(
					packetId);
			request.setType(IQ.Type.SET);
			// Addresses the full JID taken from the sender's current presence. If no presence is
			// known, the exception is swallowed and nothing is sent.
			request.setTo(XmppEngine.getInstance().getStatusManager()
					.getPresenceByJid(from).getFrom());
			request.setFrom(ConnectionUtils.loginName + "@" + ConnectionUtils.host
					+ "/" + "AcroPhone for android");
			
			// The reply handler is empty, so only the xmppCallback passed in is given to
			// sendPacket.
			sendPacket(request, xmppCallback, new XmppCallback(){

				@Override
				public void callback(Packet packet) {
					
				}});
		
		} catch (Exception e) {
		}

	}

	@Override
	public void sendVedioMessage(String fullImagePath, IMMessage msg) {
		// The record's fromSubJid is the destination. The thumbnail is read from
		// "<fullImagePath>.jpeg" and sent as base64 in the videoInfo extension.
		String fileUrl = msg.getFromSubJid();
		Message message = new Message();
		message.setProperty("immessage.time",msg.getTime());
		message.setBody(msg.getContent());
		String fileName = fullImagePath + ".jpeg";
		
		File file = new File(fileName);
		String base64str = FormatTools.setFileToBase64(file);
		VideoExtension extension = new VideoExtension();
		extension.setThumbnail(base64str);
		message.addExtension(extension);
		try {
				
				if (!ConnectionUtils.getConnection().isConnected()) {
					throw new Exception("Connect is closed.");
				}
				// Room JIDs get a groupchat message through the cached or newly joined room; other
				// JIDs go through the recorded chat thread.
				if (!MessageUtil.isMultiChat(fileUrl)) {
					Chat chat = getChat(fileUrl);
					chat.sendMessage(message);
				} else {
					MultiUserChat muc = getMuc(fileUrl);
					message.setTo(fileUrl);
					message.setType(Type.groupchat);
						muc.sendMessage(message);
				}
				
				msg.setSendStatus("success");
				msg.setPacketId(message.getPacketID());
			} catch (XMPPException e) {
				msg.setSendStatus("fail");
				mLogger.error( e.getMessage());
				return;
			} catch (Exception e) {
				msg.setSendStatus("fail");
				mLogger.error(e.getMessage());
				return;
			} finally {
				updateMsgStatus(msg);
			}
	}

	@Override
	public Chat getChat(String to) {
		String key = to;
		String threadId = MChatManager.chatThreads.get(key);
		Chat mChat = ConnectionUtils.getConnection().getChatManager()
				.getThreadChat(threadId);
		// Creates the chat on a miss and records its thread ID under the JID, so the next call
		// reuses it.
		if (mChat == null) {
			mChat = ConnectionUtils.getConnection().getChatManager()
					.createChat(to, null);
			MChatManager.chatThreads.put(key,  mChat.getThreadID());
		}
		return mChat;
	}
	
	@Override
	public MultiUserChat getMuc(String to) {
		MultiUserChat muc = null;
		if (XmppEngine.getInstance().getGroupManager().getMultiUserChatMap()
				.get(to) != null) {
			muc = XmppEngine.getInstance().getGroupManager()
					.getMultiUserChatMap().get(to);
		} else {
			// Unlike initSendBehavior, a newly created room is joined with the login name. A
			// failed join is only printed, and the room stays cached and is returned.
			muc = new MultiUserChat(ConnectionUtils.getConnection(), to);
			XmppEngine.getInstance().getGroupManager().getMultiUserChatMap()
					.put(to, muc);

			try {
				muc.join(ConnectionUtils.loginName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return muc;
	}
	
	/**
	 * 下载并接收视频文件
	 * @param msg
	 * @param fileLoc
	 * @param streamID
	 */
	@Override
	public void recvVideoFile(final IMMessage msg, final String fileLoc,
			final String streamID) {
		// The "receiving" status is persisted first, then the download is handed to a service in
		// this app's package. The remote path travels in the streamID argument.
		msg.setSendStatus("receiving");
		updateMsgStatus(msg);
		
		Intent intent = (new Intent("download_file_from_server")).setPackage(IMSDroid
				.getInstance().getApplicationContext().getPackageName());
		intent.putExtra("loca_file_path_extra", fileLoc);
		intent.putExtra("remote_file_path_extra", streamID);
		IMSDroid.getContext().startService(intent);

	}

	@Override
	public void updateMsgStatus(IMMessage msg) {
		MessageDao.getInstance().updateMessageStatus(msg);
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}

	@Override
	public void notifyMsgStatus(IMMessage msg) {
		mObserveable.notifyUpdateType(UpdateType.refreshChat);
	}

	@Override
	public void deleteMessageHistory(String jid, boolean keepLastMessage) {
		// Resyncs so observers see the trimmed list straight away.
		messageDao.deleteMessageHistory(jid, keepLastMessage);
		syncLoadHistoryMsgList();
	}

	@Override
	public void topMessageHistory(String jid, boolean isTop) {
		// Pinning changes topId, and resyncing reorders the list in getLastHistoryMsgList.
		messageDao.topMessage(jid, isTop);
		syncLoadHistoryMsgList();
	}

	@Override
	public void saveDraft(String jid, String name, String str) {
		// The draft is keyed by sender and recipient JIDs and timestamped now; updateAndSaveDraft
		// is left to decide between update and insert.
		DraftMessage draftMsg = new DraftMessage();
		draftMsg.setName(name);
		draftMsg.setFromJid(FecUtil.getMyJid());
		draftMsg.setContent(str);
		draftMsg.setSaveTime(FecUtil.getDateStr(new Date()));
		draftMsg.setToJid(jid);
		messageDao.updateAndSaveDraft(draftMsg);
	}

	@Override
	public void deleteDraft(String mTo) {
		messageDao.deleteDraft(mTo);
	}

	@Override
	public String getDraftContent(String mTo) {
		return messageDao.getDraftContent(mTo);
	}

	@Override
	public boolean deleteMsgById(long id, String jid) {
		// The chat view is refreshed only when MessageDao reports a deletion.
		boolean flag = messageDao.deleteMsgById(id, jid);
		if (flag) {
			mObserveable.notifyUpdateType(UpdateType.refreshChat);
		}
		return flag;
	}

	@Override
	public void savePushMessage(IMMessage message) {
		messageDao.savePushMessage(message);
	}

	@Override
	public void deletePushMessages(String packetId) {
		messageDao.deletePushMessages(packetId);
	}

	@Override
	public int getCountPushMessage(String packetId) {
		return messageDao.getCountPushMessage(packetId);
	}

	@Override
	public void setTaskMessageReaded(String typeId) {
		messageDao.setTaskMessageReaded(typeId);
	}

	@Override
	public int getUnreadTaskNumByType(String typeId) {
		return messageDao.getUnreadTaskNumByType(typeId);
	}

	@Override
	public int getUnreadTaskNumAll() {
		return messageDao.getUnreadTaskNumAll();
	}

	@Override
	public List<AddFunc> getUnreadTaskNumByTypeArray(List<AddFunc> taskFuncNews) {
		// Writes counts into the caller's AddFunc objects. Entries with an empty type or no count
		// keep their old mMsg. The new list holds those same objects.
		List<AddFunc> funcs = new ArrayList<>();
		Map<String, Integer> map = messageDao.getUnReadTaskCount();
		for (AddFunc addFuncOA : taskFuncNews) {
			if (!TextUtils.isEmpty(addFuncOA.mType) && map.get(addFuncOA.mType) != null) {
				addFuncOA.mMsg = map.get(addFuncOA.mType);
			}
		}
		funcs.addAll(taskFuncNews);
		return funcs;
	}

	@Override
	public void notifyTaskNum(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("task_type", type);
		UpdateData updateData = new UpdateData(UpdateType.refreshTaskNumber, bundle);
		mObserveable.notifyUpdateDate(updateData);
	}

	@Override
	public void setTaskMessageReadedOne(String typeId) {
		messageDao.setTaskMessageReadedOne(typeId);
		// Always announces the fixed type key "zljd", whatever typeId was updated.
		notifyTaskNum("zljd");
	}

	@Override
	public void setTaskMessageReadedNum(String typeId, int num) {
		messageDao.setTaskMessageReadedNum(typeId, num);
		notifyTaskNum("zljd");
	}
	
	/**
	 * Builds group records from room messages that passed packetFilterForMultiMssage. It saves
	 * through saveMultMsg, reloads the list, and notifies according to the room's message style.
	 */
	public class MulPacketListener implements PacketListener {

		public MulPacketListener() {

		}

		@Override
		public void processPacket(Packet packet) {
			String xml = packet.toXML();
			// The cast holds because the filter accepts only Message packets.
			Message message = (Message) packet;
			String time = null;
			String fileUrl = "";
			String filename = "";
			String isOriginal = "";
			String thumbImagePath = "";
			String latitude = "";
			String longitude = "";
			String location = "";
			String address = "";
			MessageUtil.MessageType type = MessageType.text;
			String body = "";

			Log.e("MulPacketListener", MessageManager.class.toString() + "----"
					+ type + "UC群聊天信息消息格式:" + xml);
			// Only the first extension's namespace is examined, unlike the one-to-one parser,
			// which scans them all.
			if (!message.getExtensions().isEmpty()) {
				String namespace = message.getExtensions().iterator().next()
						.getNamespace();
				Log.e("-----namespace------>", namespace);
				if (namespace.equals("acroUC:group:register")
						|| namespace.equals("acroUC:group:invite")
						|| namespace.equals("acroUC:confer:admin")
						|| namespace.equals("acroUC:remove:admin")
						||namespace.equals("acroUC:group:invite_refuse")) {
					// 邀请加群,群成员移除，设置群管理员 不处理
					return;
				}

				// Removing a member creates no record. Members are re-queried, and
				// groupMemberChanged is posted with the room address once the reply arrives.
				if (namespace.equals("acroUC:kick:member")){
					KillUcPersonMsg kupm = (KillUcPersonMsg) message
							.getExtension("GroupService", "acroUC:kick:member");
					if (kupm != null) {
						XmppEngine.getInstance().getGroupManager()
								.sendQueryGroupMembers(message.getFrom(),
										new XmppCallback() {
											@Override
											public void callback(Packet packet) {
												Bundle bundle = new Bundle();
												bundle.putString("jid",
														message.getFrom());
												UpdateData updateData = new UpdateData(
														UpdateType.groupMemberChanged,
														bundle);
												mObserveable
														.notifyUpdateDate(updateData);
											}
										});
					}
					return;
				}

				if (namespace.equals("acroUC:group:voice")) {
					OutLineVoiceMsgProvider olmp = (OutLineVoiceMsgProvider) message
							.getExtension("VoiceInfo",
									"acroUC:group:voice");
					type = MessageUtil.MessageType.voice;
					if (olmp!=null){
						//对方登录的主机host
						String otherHost = XmppUtil.getHostFromJid(message.getFrom());
						// A sender on the same host, or with no host, is downloaded by URL.
						// Senders on other hosts are fetched with per-host FTP details cached in
						// FTP_INFO.
						if(TextUtils.isEmpty(otherHost) || otherHost.equals(ConnectionUtils.host)){//同一个主机
							for (String s : olmp.getFilePath().keySet()) {
								filename = s;
								fileUrl = olmp.getFilePath().get(s);
								MessageAsyncTask.getInstance().downloadVoice(
										FecUtil.formatAvatarUrl(fileUrl),
										filename);
							}
						}else{
							//如果包含，就直接连接
							//IQ不包含就发送IQ消息
							if(FTP_INFO.containsKey(otherHost)){
								String ip;
								// The outer IP (index 1) is preferred, and the inner IP (index 0)
								// is used when it is empty.
								if(!TextUtils.isEmpty(FTP_INFO.get(otherHost).get(1))){
									ip = FTP_INFO.get(otherHost).get(1);
								} else {
									ip = FTP_INFO.get(otherHost).get(0);
								}
								String port = FTP_INFO.get(otherHost).get(2);
								String user = FTP_INFO.get(otherHost).get(3);
								String password = FTP_INFO.get(otherHost).get(4);
								for (String s : olmp.getFilePath().keySet()) {
									filename = s;
									fileUrl = olmp.getFilePath().get(s);
									Util.doLoadFile(filename,
											olmp.getFilePath().get(s),ip, port, user, password);
								}
								
								
							}else{
								// On a cache miss, the details are requested from the other host,
								// and the reply callback caches them in the same five-slot order
								// before downloading.
								SendOutLineFileIQ iq = new SendOutLineFileIQ(10);
								iq.setType(IQ.Type.SET);
								iq.setTo( otherHost);
								sendPacket( iq , null, new XmppCallback(){
									@SuppressWarnings("unchecked")
									@Override
									public void callback(Packet packet) {
										SendOutLineFileIQ localIq = (SendOutLineFileIQ) packet;
										List<String> strList = new ArrayList<>();
										strList.add(localIq.getmIp());
										strList.add(localIq.getmOuterIp());
										strList.add(localIq.getmPort());
										strList.add(localIq.getmUser());
										strList.add(localIq.getmPassword());
										FTP_INFO.put(otherHost, strList);
										String ip;
										if(!TextUtils.isEmpty(FTP_INFO.get(otherHost).get(1))){
											ip = FTP_INFO.get(otherHost).get(1);
										} else {
											ip = FTP_INFO.get(otherHost).get(0);
										}
										String port = FTP_INFO.get(otherHost).get(2);
										String user = FTP_INFO.get(otherHost).get(3);
										String password = FTP_INFO.get(otherHost).get(4);
										for (String s : olmp.getFilePath().keySet()) {
											Util.doLoadFile(s,
													olmp.getFilePath().get(s),ip, port, user, password);
										}
									}});
							}
						}
						

					}
				}

				if (namespace.equals("acroUC:group:img")) {
					type = MessageUtil.MessageType.image;
					// Assumes the first extension is the image provider, since its namespace was
					// what matched.
					ImageOutLineMsgProvider imageOutLine = (ImageOutLineMsgProvider) message
							.getExtensions().iterator().next();
					fileUrl = imageOutLine.getFilePath();
					isOriginal = imageOutLine.getIsOriginal();
					thumbImagePath = imageOutLine.getThumbnail();
					filename = imageOutLine.getFileName();
					LogUtils.e("-------->" + isOriginal+"+++"+thumbImagePath+"----"+filename);
				}

				if (namespace.equals("acroUC:group:location")) {
					type = MessageUtil.MessageType.location;
					LocationOutLineMsgProvider locationPro = (LocationOutLineMsgProvider) message
							.getExtensions().iterator().next();

					fileUrl = locationPro.getFileUrl();// 图片的uri
					latitude = locationPro.getLatitude();// 纬度
					longitude = locationPro.getLongitude();// 经度
					location = locationPro.getLocation();// 位置
					address = locationPro.getAddress();// 地址
				}
				if (namespace.equals("uc.group.fileshare")) { // 群文件分享
					type = MessageUtil.MessageType.groupShareFile;
					GroupFileMsgExtension nmp = (GroupFileMsgExtension) message
							.getExtensions().iterator().next();
					// The body is a localized string filled with the shared file's name.
					body = IMSDroid.getContext().getString(
							R.string.group_share_file_msg, nmp.getName());
					LogUtils.e(body);
				}
				
				//监听视频消息
				if ("com.fenvero.acrophone.video".equals(namespace)) {
					type = MessageType.video;
				}
					
			}

			// Error messages, and messages without a nickname (sent by the room itself), produce
			// no record and no notification.
			if (message.getType() == Message.Type.error) {
				// 收到了错误消息。
			} else if (message.getFrom().contains("/")) {
				IMMessage msg = new IMMessage();
				time = FecUtil.getTimeFromMessage(message);
				msg.setTime(time);
				msg.setPacketId(message.getPacketID());
				String from = message.getFrom();
				String RoomJid = from.split("/")[0];

				switch (type) {
				// Image records are keyed by the room JID, with the sender's nickname in fromUc
				// and personName, and type 4.
				case image:
					msg.setContent("/~#>" + filename + "<B%~");
					msg.setType(0);
					String[] tmpStrArr = message.getFrom().split("/");
					String JID = tmpStrArr[0];
					msg.setFromSubJid(JID);
					String name = Util.getUserName(JID);
					if (name == null || name.equals("")) {
						name = JID.split("@")[0];
					}
					msg.setName(name);
					msg.setProtrait(thumbImagePath);
					msg.setRead("0");
					msg.setFollowOwner(ConnectionUtils.loginName);
					msg.setIsSystemMssage("1");
					msg.setHost(ConnectionUtils.host);

					msg.setFilePath(fileUrl);

					if (!"0".equals(isOriginal)) {
						msg.setIsShowDownFile(10);
					} else {
						msg.setIsShowDownFile(0);
					}
					msg.setFileSize(isOriginal);

					msg.setType(4);
					msg.setFromUc(tmpStrArr[1]);
					msg.setPersonName(tmpStrArr[1]);
					msg.setFileName(filename);
					messageDao.saveMultMsg(msg);
					break;
				case location:
					// Location records use the fixed content "[位置]" and type 5, and the map image
					// URL serves as both file path and file name.
					msg.setContent("[位置]");
					msg.setType(0);
					String[] tmpStrArrLoc = message.getFrom().split("/");
					String JIDLoc = tmpStrArrLoc[0];
					msg.setFromSubJid(JIDLoc);
					String nameLoc = Util.getUserName(JIDLoc);
					if (nameLoc == null || nameLoc.equals("")) {
						nameLoc = JIDLoc.split("@")[0];
					}
					msg.setName(nameLoc);
					msg.setRead("0");
					msg.setType(5);
					msg.setFollowOwner(ConnectionUtils.loginName);
					msg.setIsSystemMssage("1");
					msg.setHost(ConnectionUtils.host);

					msg.setFilePath(fileUrl);

					msg.setFromUc(tmpStrArrLoc[1]);
					msg.setPersonName(tmpStrArrLoc[1]);
					msg.setFileName(fileUrl);

					msg.setLatitude(latitude);
					msg.setLongitude(longitude);
					msg.setLocation(location);
					msg.setAddress(address);
					messageDao.saveMultMsg(msg);
					break;
				case voice:
				case video:
					msg.setContent(message.getBody());
					msg.setType(0);

					tmpStrArr = message.getFrom().split("/");
					JID = tmpStrArr[0];

					msg.setFromSubJid(JID);
					name = Util.getUserName(JID);
					if (name == null || name.equals("")) {
						name = JID.split("@")[0];
					}
					msg.setName(name);
					msg.setProtrait(Util.getUserPhotoUrl(JID));
					msg.setRead("0");
					msg.setFollowOwner(ConnectionUtils.loginName);
					msg.setIsSystemMssage("1");
					msg.setHost(ConnectionUtils.host);
					msg.setFileName("");
					msg.setIsShowDownFile(0);
					msg.setFromUc(tmpStrArr[1]);
					msg.setPersonName(tmpStrArr[1]);
					// Voice uses the same "/~#>name&time<V%~" marker as the one-to-one path and is
					// buffered until the download finishes.
					if (type == MessageType.voice) {
						StringBuilder sb = new StringBuilder();
						sb.append("/~#>");
						sb.append(filename);
						sb.append("&");
						sb.append(message.getProperty("voice.time"));
						sb.append("<V%~");
						msg.setContent(sb.toString());
						msg.setFileName(filename);
						msg.setFilePath(fileUrl);
						msg.setSendStatus("receiving");

						MessageBuffer.getInstance().putRecvMessage(filename, msg);
						messageDao.saveMultMsg(msg);
					}else  if (type == MessageType.image) {
						for (String ss : MessageUtil.getCombineMeg(message.getBody())) {
							Log.e("--------image----------", ss);
							if (MessageUtil.isPicStr(ss)) {
								String picName = MessageUtil.getPicName(ss);
								MessageBuffer.getInstance().putRecvMessage(
										picName, msg);
								LogUtils.e(picName+"======");

								msg.setContent(ss + "<B%~");
								if (!MessageUtil
										.isDownloadImage(IMSDroid.getInstance()
												.getApplicationContext())) {
									msg.setSendStatus("fail_2g3g");
								} else {
									msg.setSendStatus("wait_to_receive");
								}
								messageDao.saveMultMsg(msg);

							} else {
								msg.setSendStatus("");
								msg.setContent(ss);
								messageDao.saveMultMsg(msg);
							}
						}
					}else  if (type == MessageType.video) {
						processVideoInfoMessage(message, msg, true);
					}
					break;
				case text:
					// Placeholder bodies "[图片]" or "[语音]" that ride with ImgInfo or VoiceInfo
					// return early, with no save, reload or notification.
					if (message
							.toXML()
							.toString()
							.contains("</ImgInfo>")
							&& (message.getBody().equals("[图片]") || message
							.getBody().equals("[语音]"))
							|| message.toXML().toString()
									.contains("</VoiceInfo>")

							&& (message.getBody().equals("[图片]") || message
									.getBody().equals("[语音]"))) {
						return;
					} else {
						String[] tmpStrArrGroup = from.split("/");
						String ucid = tmpStrArrGroup[1];

						String roomName = Util.getUserName(RoomJid);
						String personName = Util.getUcPersonName(RoomJid, ucid);
						if (roomName == null || roomName.equals("")) {
							roomName = RoomJid.split("@")[0];
						}
						msg.setName(roomName);
						msg.setFromSubJid(RoomJid);
						msg.setFromUc(ucid);
						msg.setContent(message.getBody());
						msg.setType(0);

						// Messages from this user get msgType 1 and personName "我". The saves
						// below skip records with msgType 1.
						if (!ucid.equals(ConnectionUtils.loginName)) {// 不是自己发的消息
							msg.setMsgType(0);
							if (personName == null || personName.equals("")) {
								personName = ucid;
							}
							msg.setPersonName(personName);
						} else {// 自己发的消息不显示名字
							msg.setMsgType(1);
							msg.setPersonName("我");
						}
						msg.setProtrait(Util.getUcPersonPhotoUrl(ucid,
								RoomJid));

						if (from.split("/")[1].equals(ConnectionUtils.loginName)) {
							msg.setRead("1");
						} else {
							msg.setRead("0");
						}

						msg.setFollowOwner(ConnectionUtils.loginName);
						msg.setIsSystemMssage("1");
						msg.setHost(ConnectionUtils.host);
						msg.setFileName("");
						msg.setIsShowDownFile(0);

						// Bodies that already hold voice markup, or image markup without "[UC]",
						// return without saving.
						if (msg.getContent().contains("<V%~")) {
							return;
						} else if (msg.getContent().contains("<B%~")
								&& !msg.getContent().contains("[UC]")) {
							return;
						} else {
							String content = "";
							boolean isSend = false;
							// Splits the body the same way as the one-to-one path, with one save
							// per text run and per picture. It uses empty status for text, and
							// "wait_to_receive" or "fail_2g3g" for pictures.
							for (String ss : MessageUtil
									.splitImageMessage(message.getBody())) {
								if (MessageUtil.isEmoStr(ss)) {
									isSend = false;
									content += (ss + "<B%~");
								} else if (MessageUtil.isPicStr(ss)) {
									msg.setContent(content);
									msg.setSendStatus("");
									if (msg.getMsgType() != 1) {
										messageDao.saveMultMsg(msg);
									}

									String picName = MessageUtil.getPicName(ss);
									MessageBuffer.getInstance().putRecvMessage(
											picName, msg);
									msg.setContent(ss + "<B%~");

									if (!MessageUtil
											.isDownloadImage(IMSDroid
													.getInstance()
													.getApplicationContext())) {
										msg.setSendStatus("fail_2g3g");
									} else {
										msg.setSendStatus("wait_to_receive");
									}
									if (msg.getMsgType() != 1) {
										messageDao.saveMultMsg(msg);
									}
									content = "";
									isSend = true;
								} else {
									isSend = false;
									content += ss;
								}
							}
							// 如果最后是文字
							if (!isSend) {
								msg.setContent(content);
								msg.setSendStatus("");

								if (msg.getMsgType() != 1) {
									messageDao.saveMultMsg(msg);
								}
							}
						}
					}
					break;
				case groupShareFile:
					String[] tmpStrArrGroup = from.split("/");
					String ucid = tmpStrArrGroup[1];

					String roomName = Util.getUserName(RoomJid);
					String personName = Util.getUcPersonName(RoomJid, ucid);
					if (roomName == null || roomName.equals("")) {
						roomName = RoomJid.split("@")[0];
					}
					msg.setName(roomName);
					msg.setFromSubJid(RoomJid);
					msg.setFromUc(ucid);
					msg.setContent(body);
					msg.setType(0);

					if (!ucid.equals(ConnectionUtils.loginName)) {// 不是自己发的消息
						msg.setMsgType(0);
						if (personName == null || personName.equals("")) {
							personName = ucid;
						}
						msg.setPersonName(personName);
					} else {// 自己发的消息不显示名字
						msg.setMsgType(1);
						msg.setPersonName("我");
					}
					msg.setProtrait(Util.getUcPersonPhotoUrl(ucid,
							RoomJid));

					if (from.split("/")[1].equals(ConnectionUtils.loginName)) {
						msg.setRead("1");
					} else {
						msg.setRead("0");
					}

					msg.setFollowOwner(ConnectionUtils.loginName);
					msg.setIsSystemMssage("1");
					msg.setHost(ConnectionUtils.host);
					msg.setFileName("");
					// Download flag 9 marks group file-share records.
					msg.setIsShowDownFile(9);
					messageDao.saveMultMsg(msg);
					break;

				}

				// Every saved room record triggers a reload and a newMessage event carrying the
				// room JID.
				loadLastHistoryMsgList();
				Bundle bundle = new Bundle();
				bundle.putString("mTo", msg.getFromSubJid());
				UpdateData updateData = new UpdateData(
						UpdateType.newMessage, bundle);
				mObserveable.notifyUpdateDate(updateData);

				if (msg.getMsgType() == 0) {
					// Only records with msgType 0 are announced. Style 0 broadcasts a title and
					// plays the alert; styles 1 and 2 stay silent. Any other style broadcasts the
					// raw body title without sound or vibration.
					int msgStyle = Util.getUcMsgStyle(RoomJid);
					if (msgStyle == 0) {
						String noticeText = "";
						// Plain text passes through getAtString, then emoji markers are expanded
						// to "[表情]" the same way saveNewMsgAndNotify does it.
						noticeText = MessageUtil.getOfflineMessageBody(MessageUtil
								.getMessageType(msg.getContent()));
						if (noticeText.equals("")) {
							noticeText = FecUtil
									.getAtString(msg.getContent());
							if (noticeText.contains("<B%~")
									&& noticeText.contains("[UC]")) {
								String[] itemStr = noticeText.split("<B%~");
								noticeText = "";
								for (int i = 0; i < itemStr.length; i++) {
									String[] s = itemStr[i].split("/~#>");
									if (s.length > 1
											&& !TextUtils.isEmpty(s[0])) {
										noticeText = noticeText + s[0] + "[表情]";
									} else if (s.length > 1
											&& TextUtils.isEmpty(s[0])) {
										noticeText = noticeText + "[表情]";
									} else {
										noticeText = noticeText + s[0];
									}

								}
							}
						}
						String senderName="";
						String fromUc = msg.getFromUc();
						if (!TextUtils.isEmpty(fromUc)) {
							senderName= Util.getGroupUserName(RoomJid, FecUtil.getJidOfUc(fromUc));

						}
						if(!TextUtils.isEmpty(senderName)){
							// Prefixes the group member's name, giving "sender:text", when one is
							// found.
							noticeText = senderName+":"+noticeText;
						}
						Util.setTitleBroadcast(IMSDroid.getInstance()
								.getApplicationContext(), msg.getName(), noticeText,
								RoomJid, unReadNum);
						messageNotification();
					} else if (msgStyle == 1
							|| msgStyle == 2) {

					} else {
						Util.setTitleBroadcast(IMSDroid.getInstance()
								.getApplicationContext(), msg.getName(),
								Util.getTitleTextValue(message.getBody()),
								RoomJid, unReadNum);
					}
				}
			}
		}

	}

}
