/*
 * Declares the chat messaging operations. These cover one-to-one and multi-user chats, and
 * sending, resending and forwarding text, images, voice, video, locations and files. They also
 * keep drafts, history, read state, push messages and task counts. Changes are reported to
 * observers through notifyChange and notifyDataChange, which take XmppObservable update types.
 */
package com.fenvero.acrophone.xmpp;

import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.ui.oa.OAFragment;
import com.fenvero.acrophone.xmpp.behavior.MessageSendBehaviorFactory;
import com.fenvero.acrophone.xmpp.data.bean.Task;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;

public interface IMessageManager extends IManager {

	/**
	 * 获取聊天对象
	 * @param jid 对方jid
	 * @return Chat对象
	 */
	public Chat getChat(String jid);
	
	/**
	 * Returns Smack's MultiUserChat for a room, the group counterpart of the one-to-one Chat from
	 * getChat.
	 */
	public MultiUserChat getMuc(String room);

	void sendMessageAction(String msg);
	
	/**
	 * 推送与了解
	 * @param msgId
	 */
	public void pushAnswerServer(String msgId);
	
	/**
	 * sendStatus is a plain string, so the interface fixes no set of status values.
	 */
	public void processMessageStatus(IMMessage msg, String sendStatus);
	
	/**
	 * Push messages are counted, saved and deleted per packet id.
	 */
	public int getCountPushMessage(String packetId);
	
	/**
	 * Works per packet ID, the same key that getCountPushMessage takes.
	 */
	public void deletePushMessages(String packetId);
	
	public void savePushMessage(IMMessage msg);

	/**
	 * Deletion takes both the numeric message ID and the conversation JID, and returns a boolean
	 * result.
	 */
	public boolean deleteMsgById(long msgId, String jid);
	/**
	 * 保存草稿
	 * @param toJid
	 * @param text
	 */
	public void saveDraft(String toJid, String text, String directory);
	
	/**
	 * 删除草稿
	 * @param toJid
	 */
	public void deleteDraft(String toJid);
	
	/**
	 * 获取草稿内容
	 * @param toJid
	 * @return
	 */
	public String getDraftContent(String toJid);
	
	/**
	 * 删除消息历史
	 * @param toJid
	 * @param keepLastMessage true: the conversation's last_message row stays, emptied; false: it is deleted
	 */
	public void deleteMessageHistory(String toJid, boolean keepLastMessage);
	
	/**
	 * 消息历史置顶
	 * @param toJid
	 * @param isTop true置顶
	 */
	public void topMessageHistory(String toJid, boolean isTop);
	
	/**
	 * 推送消息处理
	 * @param msg
	 */
	public void pushMessageServer(IMMessage msg);
	
	/**
	 * Takes an XmppObservable.UpdateType, the same type BaseManager's observable uses for group
	 * and contact changes.
	 */
	public void notifyChange(XmppObservable.UpdateType updateType);

	int getUnreadMsgCount();
	
	public void notifyTaskNum(final String type);
	
	public int getUnreadTaskNumByType(final String type);
	
	public int getUnreadTaskNumAll();
	
	/**
	 * Takes and returns a list of OAFragment.AddFunc entries, the list form of
	 * getUnreadTaskNumByType.
	 */
	public List<OAFragment.AddFunc> getUnreadTaskNumByTypeArray(final List<OAFragment.AddFunc> saList);

	void notifyMsgStatus(IMMessage imMsg);
	
	/**
	 * 通知更新数据
	 * @param updateType
	 */
	public void notifyDataChange(XmppObservable.UpdateData updateType);

	public List<IMMessage> getLastHistoryMsgList();

	/**
	 * direction is 0 for a file being sent, 1 for one being received.
	 */
	void updateProgress(IMMessage msg, String fileName, int direction);
	
	/**
	 * Pairs a JID with a MessageSendBehaviorFactory.Type.
	 */
	public void initSendBehavior(String jid, MessageSendBehaviorFactory.Type type);

	/**
	 * The outcome arrives through sendResult.
	 */
	public void sendAutoCallBackMessageAction(String jid, String packetId, SendResult sendResult);

	public void sendFireAfterReadMessageAction(String msg);
	
	//发送图片
	public void sendImageAction(String imagePath, final boolean isCompressed);
	
	/**
	 * Takes both an original image path and a second image path, plus whether the image is
	 * compressed, where sendImageAction takes only one path.
	 */
	public void sendOrgImageAction(final String orgImagePath, String coImagePath, boolean isCompressed);
	
	//发送语音
	public void sendVoiceAction(String audioPath, final int time);
	
	//发送视频
	public void sendVedioAction(String jid);
	
	/**
	 * Takes a uuid together with the message, the same kind of key that recvVideoFile and
	 * finishImageProgress take.
	 */
	public void sendVedioMessage(String uuid, IMMessage msg);
	
	public void recvVideoFile(IMMessage msg, String uuid, String filePath);
	
	/**
	 * 重发消息
	 * @param msg
	 */
	public void resendMessageAction(IMMessage msg);
	
	public void resendVoiceAction(IMMessage msg);
	
	public void resendImageAction(IMMessage msg);
	
	public void resendVideoAction(IMMessage msg);
	
	public void resendLocationAction(IMMessage msg);
	
	public void finishImageProgress(String uuid, String savePath);

	//转发消息
	public void forwardMessageAction(final String fromJid, final String msg, final int type);
	/**
	 * Each forward method takes its own fields: a file name for pictures, coordinates, name and
	 * address for locations, and a video ID and duration for video.
	 */
	public void forwardPictureAction(final String jid, final String fileName);
	
	public void forwardLocationAction(final String jid, final String filePath,
			final String latitude, final String longitude, final String name,
			String address, int type);
	public void forwardVideoAction(final String jid, final String videoId, final int duration);
	
	public void messageNotification();

	//地理位置
	public void sendLocationAction(String locationPath, final String lat, final String lng,final String display_name,final String address);
	/**
	 * Both return a string and take an image path plus a full image path; the location form also
	 * carries coordinates, name and address.
	 */
	public String sendUploadImageDoneMsg(String jid, String imagePath , String fullImagePath, boolean isOriginal);
	public String sendUploadLocationDoneMsg(String jid,String imagePath, String fullImagePath,String latitude,String longitude,String name,String address);
	
	public void syncLoadHistoryMsgList();
	public void loadLastHistoryMsgList();

	public void updateMsgReadState(String jid,String read);
	
	public void updateMsgStatus(IMMessage msg);
	
	public void sendCallBackMessageAction(String msg);
	
	public void sendFileAction(String file, boolean isImage);

	public void receiveFileAction(IMMessage msg);

	public void rejectFileAction(String fileId);

	/**
	 * Takes a room JID and a file ID, the same pair as IGroupManager.deleteGroupFile.
	 */
	public void cancleOnlineFileTrans(String roomJid, String fileId,
			XmppCallback callback);

	/**
	 * success tells a finished transfer from a failed one.
	 */
	public void finishFileProgress(String fileName, boolean success);

	public void processNewMessage(String fileName, boolean isOffline);
	
	public void setTaskMessageReaded(String typeId);
	
	public void pushTaskServerAndSave(Task task);

	/**
	 * setTaskMessageReaded, setTaskMessageReadedOne and setTaskMessageReadedNum all take a type
	 * string; only the last also takes a count.
	 */
	void setTaskMessageReadedOne(String typeId);

	void setTaskMessageReadedNum(String type, int len);

}
