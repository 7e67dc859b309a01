/*
 * Sends group-chat messages to one room, identified by mTo, over a MultiUserChat, and keeps a
 * local copy of each outgoing message in MessageDao. Each send action first saves an IMMessage
 * with a sending status and refreshes observers through the message manager. It then transmits on
 * a background AsyncTask or thread and writes the final status back. Text goes through
 * sendMessage, voice is embedded as Base64 by sendVoiceOfflineMessage, images and locations go to
 * ImageSendBehavior with the record parked in MessageBuffer under its file name, and video is
 * handed to a started upload service. The two upload-done methods send the follow-up packet with
 * the remote path and return its packet ID.
 */
package com.fenvero.acrophone.xmpp.behavior;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.asmack.UC.OutLineLocationMsg;
import com.bw.asmack.UC.OutLineMsg4FTP;
import com.bw.asmack.UC.OutLineSendMessage;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.FormatTools;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.message.util.MessageUtil.MessageType;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.SendResult;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupSendMessageBehavior implements ISendMessageBehavior {

    /**
     * Used only by sendMessage, to log why a text send failed.
     */
    private Logger mLogger = LogUtil.getLogger(GroupSendMessageBehavior.class);
    /**
     * 接收方
     */
    private String mTo;

    /**
     * Every network send goes through this room object. Only the constructor and reSet assign it,
     * so each queued task uses whatever room is current when it actually runs.
     */
    private MultiUserChat mMultiChat;


    /**
     * The chat argument is cast to MultiUserChat at once, so any other type fails here with
     * ClassCastException rather than at send time. mTo is the room JID, used both as the packet
     * recipient and as the key into the group manager's room maps.
     */
    public <T> GroupSendMessageBehavior(T chat, String to) {
        mMultiChat = (MultiUserChat) chat;
        mTo = to;
    }

    /**
     * Replaces room and recipient together. Background tasks read these fields when they run, not
     * when they were created, so a reset while a send is pending sends it to the new room.
     */
    @Override
    public <T> void reSet(T chat, String to) {
        mMultiChat = (MultiUserChat) chat;
        mTo = to;
    }

    /**
     * 储存本地message
     *
     * @param content   消息content，可以为文件名
     * @param type      类型
     * @param irfileurl 远程文件url（是文件名）
     * @return
     */
    private IMMessage saveLocationMessage(String content, MessageType type, String irfileurl, String latitude, String longitude, String loacation, String address) {
        // Finds the display name by checking three maps in order: active rooms, T group chats,
        // then deleted rooms, falling back to the raw JID. A room moved to the deleted map by
        // sendMessage still shows its old name.
        String time = ConnectionUtils.getStringTime();
        IMMessage tmpMsg = new IMMessage();
        String name;
        if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo))
            name = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo).getRoomName();
        else if (XmppEngine.getInstance().getGroupManager().getTGroupChatMap().containsKey(mTo))
            name = XmppEngine.getInstance().getGroupManager().getTGroupChatMap().get(mTo).getRoomName();
        else if (XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().containsKey(mTo))
            name = XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().get(mTo).getRoomName();
        else
            name = mTo;
        tmpMsg.setContent(content);
        // Type 5 marks a location; saveSendMessage uses 4 for images and 0 otherwise. The sending
        // status is the same string the image case uses, and the location file is later sent
        // through ImageSendBehavior.sendImage like an image.
        tmpMsg.setType(5);
        tmpMsg.setTime(time);
        tmpMsg.setName(name);
        tmpMsg.setFromSubJid(mTo);
        tmpMsg.setMsgType(1);
        // Marks the record as the user's own outgoing message: fixed person name, read flag "1",
        // owner set to the logged-in user.
        tmpMsg.setPersonName("我");
        tmpMsg.setRead("1");
        tmpMsg.setFollowOwner(ConnectionUtils.loginName);
        tmpMsg.setIsSystemMssage("1");
        tmpMsg.setHost(ConnectionUtils.host);
        // The local snapshot path is stored both as file name and as file path; resendLocationType
        // reads it back through getFilePath.
        tmpMsg.setFileName(irfileurl);
        tmpMsg.setIsShowDownFile(0);
        tmpMsg.setAddress(address);
        tmpMsg.setSendStatus("sending_iamge");
        tmpMsg.setLatitude(latitude);
        tmpMsg.setLongitude(longitude);
        tmpMsg.setLocation(loacation);
        tmpMsg.setFilePath(irfileurl);
        // Persisted before anything is sent, so the refresh at publishProgress already lists the
        // pending item. The caller then updates this same object's status.
        MessageDao.getInstance().saveMessage(tmpMsg);
        return tmpMsg;
    }

    /**
     * 储存本地message
     *
     * @param content 消息content，可以为文件名
     * @param type    类型
     * @param irfileurl    远程文件url（是文件名）
     * @return
     */
    public IMMessage saveSendMessage(String content, MessageType type, String irfileurl) {
        // Builds and persists the pending record for text, voice, image and video sends, resolving
        // the room name the same way as saveLocationMessage.
        IMMessage tmpMsg = new IMMessage();
        String time = ConnectionUtils.getStringTime();
        String name;
        if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo))
            name = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo).getRoomName();
        else if (XmppEngine.getInstance().getGroupManager().getTGroupChatMap().containsKey(mTo))
            name = XmppEngine.getInstance().getGroupManager().getTGroupChatMap().get(mTo).getRoomName();
        else if (XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().containsKey(mTo))
            name = XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().get(mTo).getRoomName();
        else
            name = mTo;
        tmpMsg.setContent(content);
        tmpMsg.setTime(time);
        tmpMsg.setName(name);
        tmpMsg.setFromSubJid(mTo);
        tmpMsg.setMsgType(1);
        tmpMsg.setPersonName("我");
        tmpMsg.setRead("1");
        tmpMsg.setFollowOwner(ConnectionUtils.loginName);
        tmpMsg.setIsSystemMssage("1");
        tmpMsg.setHost(ConnectionUtils.host);
        tmpMsg.setFileName(irfileurl);
        tmpMsg.setIsShowDownFile(0);
        // Status and display type by kind: image gives "sending_iamge" and type 4; voice gives
        // "sending_voice" and type 0; text and every other kind, video included, give "sending"
        // and type 0. sendVoiceAndImg passes text for voice, so new voice records start as
        // "sending".
        switch (type) {
            case image:
                tmpMsg.setSendStatus("sending_iamge");
                tmpMsg.setType(4);
                break;
            case voice:
                tmpMsg.setSendStatus("sending_voice");
                tmpMsg.setType(0);
                break;
            case text:
                tmpMsg.setSendStatus("sending");
                tmpMsg.setType(0);
                break;
            default:// 其他类型
                tmpMsg.setSendStatus("sending");
                tmpMsg.setType(0);
                break;
        }

        MessageDao.getInstance().saveMessage(tmpMsg);
        return tmpMsg;
    }

    @Override
    public void sendMessage(IMMessage msg) {
        // The body is the stored content, so a resend transmits the saved text unchanged.
        OutLineSendMessage message = new OutLineSendMessage(mTo, Message.Type.groupchat);
        message.setBody(msg.getContent());
        try {

            // Each rejected case throws, so the shared catch sets "fail"; the finally block
            // persists whichever status was set, success or fail.
            if (!ConnectionUtils.getConnection().isConnected()) {
                throw new Exception("Connection is closed.");
            }
            // The room must be in the active map or the T group chat map. A JID found only in the
            // deleted-room map is refused here.
            if (!XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(mTo) && !XmppEngine.getInstance().getGroupManager().getTGroupChatMap().containsKey(mTo)) {
                throw new Exception("This group is not existed.");
            }

            // This check applies only to rooms in the active map that have a member map. If the
            // own JID, loginName@host, is missing from it, the room moves to the deleted-room map,
            // so later sends stop at the previous check while saved records still resolve the room
            // name.
            if (!XmppEngine.getInstance().getGroupManager().getTGroupChatMap().containsKey(mTo) && XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo).getMemberMap() != null && !XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(mTo).getMemberMap().containsKey(ConnectionUtils.loginName + "@" + ConnectionUtils.host)) {
                UcRoom room = XmppEngine.getInstance().getGroupManager().getJidRoomMap().remove(mTo);
                XmppEngine.getInstance().getGroupManager().getJidDelRoomMap().put(mTo, room);
                throw new Exception("You have been kicked out from this group.");
            }
            mMultiChat.sendMessage(message);
            // Reached only if sendMessage returned without throwing.
            msg.setSendStatus("success");
        } catch (XMPPException e) {
            msg.setSendStatus("fail");
            e.printStackTrace();
            mLogger.error(e.getMessage());
        } catch (Exception e) {
            msg.setSendStatus("fail");
            e.printStackTrace();
            mLogger.error(e.getMessage());
        } finally {
            MessageDao.getInstance().updateMessageStatus(msg);
        }
    }

    /**
     * Order: save with "sending", then publishProgress so onProgressUpdate refreshes the list on
     * the UI thread, then send on the background thread, then onPostExecute refreshes again with
     * the final status. The record must exist before the first refresh.
     */
    @Override
    public void sendAction(String content) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                IMMessage msg = saveSendMessage(content, MessageType.text, "");
                publishProgress();
                sendMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {

                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendVoiceAction(String autioPath, int time) {
        // Content is "/~#>" + last path segment + "&" + time + "<V%~". For example,
        // "/sdcard/rec/a.amr" with time 5 gives "/~#>a.amr&5<V%~" and file name "a.amr". A path
        // without "/" uses the whole string as the name. resendVoiceAndImg parses this layout
        // back.
        String[] tmpStrArray = autioPath.split("/");
        String message = "/~#>" + tmpStrArray[tmpStrArray.length - 1] + "&" + time + "<V%~";
        sendVoiceAndImg(autioPath, message, MessageType.voice, false, tmpStrArray[tmpStrArray.length - 1], time + "");
    }

    /**
     * Shared background sender for new voice and image messages. voiceTime is used only for voice,
     * and isCompressed only for images.
     */
    public void sendVoiceAndImg(String filePath, String content, MessageType type, boolean isCompressed, String fileName, String voiceTime) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";

                // Voice is saved as text, refreshed, then sent inline; sendVoiceOfflineMessage
                // writes success or fail itself, and result stays empty.
                if (type == MessageType.voice) {
                    IMMessage msg = saveSendMessage(content, MessageType.text, fileName);
                    publishProgress();
                    sendVoiceOfflineMessage(fileName, filePath, voiceTime, msg, type);
                } else if (type == MessageType.image) {
                    // The record is saved, then buffered under the image file name before
                    // sendImage, and onPostExecute looks it up with the same key. result stays
                    // "offline_message" unless sendImage returns a non-empty status.
                    IMMessage msg = saveSendMessage(content, type, fileName);
                    result = "offline_message";
                    publishProgress();
                    MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(filePath), msg);
                    String sendStatus = ImageSendBehavior.sendImage(filePath, isCompressed, msg, mTo);
                    if (!TextUtils.isEmpty(sendStatus))
                        result = sendStatus;
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Any result other than "offline_message", meaning a status from sendImage or the
                // empty voice result, is written to the buffered record found by file name. A
                // "fail" result also removes that entry from the buffer.
                if (!"offline_message".equals(result)) {
                    String filename = MessageUtil.getFilenameByFilepath(filePath);
                    IMMessage msg = MessageBuffer.getInstance().getSendFileMap().get(filename);
                    MessageDao.getInstance().updateMessageStatus(msg, result);
                    if ("fail".equals(result))
                        MessageBuffer.getInstance().getSendFileMap().remove(filename);
                }

                if ("fail_image".equals(result)) {

                } else if ("fail_voice".equals(result)) {

                }
                // Final refresh after the background work, whatever the result was.
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);

            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    /**
     * Resends an existing record. Its status goes back to the kind's sending value and is
     * persisted before the first refresh, so the list shows it as sending again. Images are always
     * resent with compression on.
     */
    public void resendVoiceAndImg(String filePath, IMMessage msg, MessageType type) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                msg.setSendStatus(MessageUtil.getSendingStatus(type));
                MessageDao.getInstance().updateMessageStatus(msg);
                publishProgress();
                if (type == MessageType.image) {
                    result = "offline_message";
                    MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(filePath), msg);
                    String sendStatus = ImageSendBehavior.sendImage(filePath, true, msg, mTo);
                    if (!TextUtils.isEmpty(sendStatus))
                        result = sendStatus;
                } else {
                    String content = msg.getContent();
                    // Recovers the send arguments from the stored content. The file name runs from
                    // after the 4-character prefix to the last "&", and the time runs from after
                    // that "&" to just before the 4-character suffix. For "/~#>a.amr&5<V%~"
                    // (length 15, last "&" at 9) this gives substring(4,9) = "a.amr" and
                    // substring(10,11) = "5". Content without "&" makes substring throw.
                    sendVoiceOfflineMessage(content.substring(4, content.lastIndexOf("&")), filePath, content.substring(content.lastIndexOf("&") + 1, content.length() - 4), msg, type);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!"offline_message".equals(result)) {
                    String filename = MessageUtil.getFilenameByFilepath(filePath);
                    IMMessage msg = MessageBuffer.getInstance().getSendFileMap().get(filename);
                    MessageDao.getInstance().updateMessageStatus(msg, result);
                    if ("fail".equals(result))
                        MessageBuffer.getInstance().getSendFileMap().remove(filename);
                }

                if ("fail_image".equals(result)) {

                } else if ("fail_voice".equals(result)) {
                }
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);

            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();

    }

    /**
     * Reuses the given record instead of saving a new one. The status is reset to "sending" and
     * persisted, then sendMessage overwrites it with success or fail.
     */
    @Override
    public void resendAction(final IMMessage msg) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                msg.setSendStatus("sending");
                MessageDao.getInstance().updateMessageStatus(msg);
                publishProgress();
                sendMessage(msg);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void resendVoiceAction(final IMMessage msg) {
        // MessageUtil rebuilds the local audio path from the record, and the shared resend path
        // takes over as a voice send.
        String autioPath = MessageUtil.getFilePathFromMsg(msg, MessageType.voice);
        resendVoiceAndImg(autioPath, msg, MessageType.voice);

    }

    @Override
    public void sendImageAction(String imgPath, boolean isCompressed) {
        // Image content is "/~#>" + file name + "<B%~"; voiceTime is null because only voice uses
        // it.
        String[] tmpStrArray = imgPath.split("/");
        String message = "/~#>" + tmpStrArray[tmpStrArray.length - 1] + "<B%~";
        sendVoiceAndImg(imgPath, message, MessageType.image, isCompressed, tmpStrArray[tmpStrArray.length - 1], null);
    }

    @Override
    public void sendLocationAction(String locPath, String latitude, String longitude, String name, String addr) {
        // The content is a fixed label; coordinates, place name and address travel as separate
        // fields on the record.
        String message = "[位置]";
        sendLocation(locPath, latitude, longitude, name, addr, message, MessageType.location);
    }

    /**
     * Mirrors the image branch of sendVoiceAndImg: saveLocationMessage, then buffering by the file
     * name of locPath, then an uncompressed sendImage. Only MessageType.location does work; any
     * other type returns "" and still reaches the lookup in onPostExecute.
     */
    private void sendLocation(String locPath, String latitude, String longitude, String name, String addr, String message, MessageType type) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                if (type == MessageType.location) {
                    IMMessage msg = saveLocationMessage(message, type, locPath, latitude, longitude, name, addr);
                    result = "offline_message";
                    publishProgress();
                    Log.d("SMACK", "sendLoaction background" + MessageUtil.getFilenameByFilepath(locPath) + "MsgType" + msg.getMsgType());
                    MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(locPath), msg);
                    String sendStatus = ImageSendBehavior.sendImage(locPath, false, msg, mTo);
                    if (!TextUtils.isEmpty(sendStatus))
                        result = sendStatus;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Same rule as sendVoiceAndImg: a status returned by sendImage is written to the
                // buffered record, and "fail" also removes that buffer entry.
                if (!"offline_message".equals(result)) {
                    String filename = MessageUtil.getFilenameByFilepath(locPath);
                    IMMessage msg = MessageBuffer.getInstance().getSendFileMap().get(filename);
                    MessageDao.getInstance().updateMessageStatus(msg, result);
                    if ("fail".equals(result))
                        MessageBuffer.getInstance().getSendFileMap().remove(filename);
                }

                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendOrgImageAction(String orgImagePath, String coImagePath, boolean isCompressed) {
    }

    @Override
    public void resendImageAction(IMMessage msg) {
        // Rebuilds the image path from the record and resends through resendVoiceAndImg, which
        // always compresses.
        String autioPath = MessageUtil.getFilePathFromMsg(msg, MessageType.image);
        resendVoiceAndImg(autioPath, msg, MessageType.image);
    }

    @Override
    public void sendFileAction(String filePath, boolean isOffline) {
    }

    @Override
    public void receiveFile(String content) {

    }

    @Override
    public void rejectFile(String content) {

    }

    /**
     * Reads the file, Base64-encodes it, and attaches it under fileName in the name list and the
     * name-to-data map. The body comes from getOfflineMessageBody(type), and the send time and
     * voice time are set as properties. On success it persists "success" and returns true; any
     * exception, including a closed connection, persists the kind's fail status and returns false.
     */
    public boolean sendVoiceOfflineMessage(String fileName, String filePath, String voiceTime, IMMessage msg, MessageType type) {
        OutLineSendMessage message = new OutLineSendMessage();
        List<String> nameList = new ArrayList<String>();
        Map<String, String> nameMap = new HashMap<String, String>();
        filePath.split("/");
        String fileBase64 = FormatTools.setFileToBase64(new File(filePath));
        String body = MessageUtil.getOfflineMessageBody(type);
        nameList.add(fileName);
        nameMap.put(fileName, fileBase64);
        message.setTo(mTo);
        message.setProperty("immessage.time", ConnectionUtils.getStringTime());
        message.setProperty("voice.time", voiceTime);
        message.setBody(body);
        message.setFileName(nameList);
        message.setFilePath(nameMap);
        message.SetOutLineMessageType(Message.Type.groupchat);
        MessageUtil.getFailStatus(type);
        try {
            if (!ConnectionUtils.getConnection().isConnected()) {
                throw new Exception("Connect is closed.");
            }
            mMultiChat.sendMessage(message);
            MessageDao.getInstance().updateMessageStatus(msg, "success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessageDao.getInstance().updateMessageStatus(msg, MessageUtil.getFailStatus(type));
        }
        return false;
    }

    @Override
    public void syncSendAction(String content) {
    }

    /**
     * The path map points the file name at ftpPath, or for originals at its cache path. The Base64
     * thumbnail is taken from the cache copy of an original, else from filePath.
     */
    @Override
    public String sendUploadImageDoneMsg(String filePath, String ftpPath, boolean isOriginal) {
        List<String> fileNameList = new ArrayList<String>();
        Map<String, String> filePathMap = new HashMap<String, String>();
        String fileName = MessageUtil.getFilenameByFilepath(filePath);
        fileNameList.add(fileName);
        if (isOriginal)
            filePathMap.put(fileName, MessageUtil.getCachePath(ftpPath));
        else
            filePathMap.put(fileName, ftpPath);
        OutLineMsg4FTP message = new OutLineMsg4FTP(mTo, Message.Type.groupchat);
        message.setFileName(fileNameList);
        message.setFilePath(filePathMap);
        message.setMsgType(MessageType.image);
        message.setOriginal(isOriginal);
        File tmp = new File(filePath);
        // The size is the local file length in bytes, or "0" when the file no longer exists.
        message.setOriginalSize(tmp.exists() ? tmp.length() + "" : "0");
        if (isOriginal)
            message.setThumbnail(BitmapUtil.compressImageToBase64(MessageUtil.getThumbnail(MessageUtil.getCachePath(filePath)), MessageUtil.getThumbPath(filePath), 1));
        else
            message.setThumbnail(BitmapUtil.compressImageToBase64(MessageUtil.getThumbnail(filePath), MessageUtil.getThumbPath(filePath), 1));
        // The time property uses the device's default time zone in the format yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        message.setProperty("immessage.time", time.format(new Date()));
        try {
            if (!ConnectionUtils.getConnection().isConnected()) {
                throw new Exception("Connect is closed.");
            }
            mMultiChat.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when not connected or when sending throws; otherwise it returns the
            // sent packet's ID.
            return null;
        }
        return message.getPacketID();
    }

    @Override
    public String sendUploadLocationDoneMsg(String filePath, String ftpPath, String latitude, String longtitude, String locName, String addr) {
        // Unlike the image variant there is no connection check. Only XMPPException is turned into
        // a null return; any other runtime exception propagates to the caller.
        OutLineLocationMsg message = new OutLineLocationMsg(mTo, Message.Type.groupchat);
        message.SetOutLineMessageType(Message.Type.groupchat);
        message.setmAddress(addr);
        message.setmLatitude(latitude);
        message.setmLocation(locName);
        message.setmLongtitude(longtitude);
        message.setmFilePath(filePath);
        message.setmFileUrl(ftpPath);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        message.setProperty("immessage.time", time.format(new Date()));
        try {
            mMultiChat.sendMessage(message);
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
        return message.getPacketID();
    }

    @Override
    public void sendCallBackAction(String packetId, int reason) {

    }

    @Override
    public void sendImageAction(String filePath) {
    }

    /**
     * Video is not sent over XMPP here. The record is saved (status "sending", type 0) and
     * buffered under the file name. An intent with action "upload_file_to_server", restricted to
     * this app's package, then starts the upload service with local and remote paths, and the
     * status becomes "sending_video". With no publishProgress call, the list refreshes only once,
     * in onPostExecute.
     */
    @Override
    public void sendVedioAction(String filePath) {
        final String fileName = FecUtil.getFileNameFromPath(filePath);
        final String content = "/~#>" + fileName + "<C%~";
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                IMMessage msg = saveSendMessage(content, MessageType.video, "");
                MessageBuffer.getInstance().putSendMessage(fileName, msg);
                Intent intent = new Intent("upload_file_to_server");
                intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
                intent.putExtra("loca_file_path_extra", filePath);
                intent.putExtra("remote_file_path_extra", MessageUtil.getRemoteVedioPath(filePath));
                IMSDroid.getContext().startService(intent);
                MessageDao.getInstance().updateMessageStatus(msg, "sending_video");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void resendVideoAction(final IMMessage msg) {
        // Runs on a plain thread and triggers no list refresh. The local path is rebuilt as the
        // send-video directory + "/" + the name parsed from content, so the file must still be in
        // that directory. The status is reset to video's sending value first.
        Thread newThread = new Thread(new Runnable() {

            @Override
            public void run() {
                msg.setSendStatus(MessageUtil.getSendingStatus(MessageType.video));
                MessageDao.getInstance().updateMessageStatus(msg);
                String videoName = MessageUtil.getVideoName(msg.getContent());
                String videoPath = MessageUtil.getSendVideoDirStr() + "/" + videoName;
                MessageBuffer.getInstance().putSendMessage(videoName, msg);
                Intent intent = new Intent("upload_file_to_server");
                intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
                intent.putExtra("loca_file_path_extra", videoPath);
                intent.putExtra("remote_file_path_extra", MessageUtil.getRemoteVedioPath(videoPath));
                IMSDroid.getContext().startService(intent);

            }
        });
        newThread.start();

    }

    @Override
    public void resendLocation(IMMessage msg) {
        // Only a record whose status is exactly "fail" has its status reset to "sending" before
        // the resend; any other record keeps its current status.
        resendLocationType(msg, "fail".equals(msg.getSendStatus()));
    }

    public void resendLocationType(final IMMessage msg, final boolean isNeedRe) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                if (isNeedRe) {
                    msg.setSendStatus("sending");
                    MessageDao.getInstance().updateMessageStatus(msg);
                }
                msg.getSendStatus();
                // result is always "offline_message" and sendImage's return value does not change
                // it. So onPostExecute here only refreshes, and this task has no publishProgress
                // step.
                result = "offline_message";
                MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(msg.getFilePath()), msg);
                ImageSendBehavior.sendImage(msg.getFilePath(), false, msg, mTo);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!"offline_message".equals(result)) {
                    String filename = MessageUtil.getFilenameByFilepath(msg.getFilePath());
                    IMMessage msg1 = MessageBuffer.getInstance().getSendFileMap().get(filename);
                    MessageDao.getInstance().updateMessageStatus(msg1, result);
                    if ("fail".equals(result))
                        MessageBuffer.getInstance().getSendFileMap().remove(filename);
                }

                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager().notifyChange(XmppObservable.UpdateType.sendMessage);
            }
        };
        task.execute();

    }

    @Override
    public void sendFireAfterReadAction(String content, int time) {

    }

    @Override
    public void sendAutoCallBackAction(String target, String packetID, SendResult reason) {

    }
}
