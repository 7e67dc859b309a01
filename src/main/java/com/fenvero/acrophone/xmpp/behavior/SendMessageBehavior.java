/*
 * Sends a user's outgoing chat content to one recipient over a Smack Chat, and keeps a local
 * message row in step with each send. Most actions follow the same order on an AsyncTask. A save
 * method first writes an IMMessage through MessageDao with a "sending"-style status, and
 * publishProgress lets the UI show that row. The send then runs, and its outcome is written back
 * as the row's status. Voice is sent inline as Base64 in an offline message. Images and locations
 * go through ImageSendBehavior, videos through an upload service Intent, and files through XMPP
 * file transfer or Util's offline path. The shared state is mChat and mTo, which must be set
 * before any send, plus MessageBuffer entries keyed by file name that let later completion steps
 * find the stored row.
 */
package com.fenvero.acrophone.xmpp.behavior;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.asmack.UC.MessageAutoCallbackProvider;
import com.bw.asmack.UC.MessageCallbackProvider;
import com.bw.asmack.UC.OutLineLocationMsg;
import com.bw.asmack.UC.OutLineMsg4FTP;
import com.bw.asmack.UC.OutLineSendMessage;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.message.util.MessageUtil.MessageType;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.SendResult;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable.UpdateType;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.extension.FireAfterReadExtension;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class SendMessageBehavior implements ISendMessageBehavior {

    /**
     * Chat every send goes through. The no-argument constructor leaves it null, so reSet must be
     * called before any send method.
     */
    private Chat mChat;
    /**
     * Recipient JID. It is stored as the row's fromSubJid, used for the display-name lookup, and
     * used to find the presence for file transfers and image sends.
     */
    private String mTo;

    private Logger mLogger = LogUtil.getLogger(SendMessageBehavior.class);

    public SendMessageBehavior() {
    }

    /**
     * The generic chat argument is cast to Chat, so passing any other type throws
     * ClassCastException here.
     */
    public <T> SendMessageBehavior(T chat, String to) {
        this.mChat = (Chat) chat;
        this.mTo = to;
    }

    /**
     * Rebinds this instance to another chat and recipient so one behavior object can be reused.
     * Rows saved afterwards carry the new recipient.
     */
    @Override
    public <T> void reSet(T chat, String to) {
        this.mChat = (Chat) chat;
        this.mTo = to;
    }

    /**
     * save the location message to DB
     */
    private IMMessage saveLocationMessage(String content, MessageType type,
                                          String fileName, String latitude, String longitude,
                                          String locname, String addr) {

        // Builds a location row whose fileName and filePath both hold locPath. resendLocationType
        // later rebuilds the MessageBuffer key from getFilePath, which relies on this.
        String time = ConnectionUtils.getStringTime();
        IMMessage newMessage = new IMMessage();
        newMessage.setMsgType(1);
        // Location rows get type 5 and, below, the same sending status string as image rows.
        newMessage.setType(5);
        newMessage.setFromSubJid(mTo);
        newMessage.setContent(content);
        newMessage.setTime(time);
        newMessage.setRead("1");

        String JID = mTo;

        String name = Util.getUserName(JID);

        // Falls back to the JID's local part when no user name is known, e.g. "user01@host" gives
        // "user01". The same fallback appears in every save method.
        if (name == null || name.equals(""))
            name = mTo.split("@")[0];
        newMessage.setName(name);
        newMessage.setFollowOwner(ConnectionUtils.loginName);
        newMessage.setIsSystemMssage("1");
        newMessage.setHost(ConnectionUtils.host);
        newMessage.setFileName(fileName);
        newMessage.setIsShowDownFile(0);
        newMessage.setAddress(addr);
        newMessage.setSendStatus("sending_iamge");
        newMessage.setLatitude(latitude);
        newMessage.setLongitude(longitude);
        newMessage.setLocation(locname);
        newMessage.setFilePath(fileName);
        MessageDao.getInstance().saveMessage(newMessage);

        return newMessage;
    }

    /**
     * save the message to DB
     */
    public IMMessage saveSendMessage(String content, MessageType type,
                                     String fileName, boolean isComproessed) {
        // Stores the outgoing row before anything is sent, so a failed send still leaves a row
        // whose status can be set to fail and resent later.
        String time = ConnectionUtils.getStringTime();
        IMMessage newMessage = new IMMessage();
        newMessage.setMsgType(1);
        newMessage.setFromSubJid(mTo);
        newMessage.setContent(content);
        newMessage.setTime(time);
        newMessage.setRead("1");

        String JID = mTo;

        String name = Util.getUserName(JID);

        if (name == null || name.equals(""))
            name = mTo.split("@")[0];
        newMessage.setName(name);
        newMessage.setFollowOwner(ConnectionUtils.loginName);
        newMessage.setIsSystemMssage("1");
        newMessage.setHost(ConnectionUtils.host);
        newMessage.setFileName("");
        newMessage
                .setIsShowDownFile(0);

        // The branch chooses the sending status and type. Only images keep the file name and may
        // set the fileSize marker. Voice, text and any other type (video included) get type 0 and
        // an empty file name.
        switch (type) {
            case image:
                newMessage.setSendStatus("sending_iamge");
                newMessage.setType(4);
                newMessage.setFileName(fileName);
                // "1" marks an uncompressed (original) image
                if (!isComproessed)
                    newMessage.setFileSize("1");
                break;
            case voice:
                newMessage.setSendStatus("sending_voice");
                newMessage.setType(0);
                break;
            case text:
                newMessage.setSendStatus("sending");
                newMessage.setType(0);
                break;
            default:
                newMessage.setSendStatus("sending");
                newMessage.setType(0);
                break;
        }

        MessageDao.getInstance().saveMessage(newMessage);

        return newMessage;
    }


    /**
     * save the message to DB
     */
    public IMMessage saveCallBackMessage(String content, int type) {
        String time = ConnectionUtils.getStringTime();
        IMMessage newMessage = new IMMessage();
        newMessage.setMsgType(1);
        newMessage.setFromSubJid(mTo);
        newMessage.setContent(content);
        newMessage.setTime(time);
        newMessage.setRead("1");

        String JID = mTo;

        String name = Util.getUserName(JID);

        if (name == null || name.equals(""))
            name = mTo.split("@")[0];
        newMessage.setName(name);
        newMessage.setFollowOwner(ConnectionUtils.loginName);
        newMessage.setIsSystemMssage("1");
        newMessage.setHost(ConnectionUtils.host);
        newMessage.setFileName("");
        newMessage
                .setIsShowDownFile(0);

        newMessage.setSendStatus("sending");
        newMessage.setType(type);

        MessageDao.getInstance().saveMessage(newMessage);

        return newMessage;
    }

    /**
     * save the message to DB
     */
    public IMMessage saveFireAfterReadMessage(String content, int type) {
        String time = ConnectionUtils.getStringTime();
        IMMessage newMessage = new IMMessage();
        newMessage.setMsgType(1);
        newMessage.setFromSubJid(mTo);
        newMessage.setContent(content);
        newMessage.setTime(time);
        newMessage.setRead("1");

        String JID = mTo;

        String name = Util.getUserName(JID);

        if (name == null || name.equals(""))
            name = mTo.split("@")[0];
        newMessage.setName(name);
        newMessage.setFollowOwner(ConnectionUtils.loginName);
        newMessage.setIsSystemMssage("1");
        newMessage.setHost(ConnectionUtils.host);
        newMessage.setFileName("");
        newMessage
                .setIsShowDownFile(0);

        newMessage.setSendStatus("sending");
        newMessage.setType(type);

        MessageDao.getInstance().saveMessage(newMessage);

        return newMessage;
    }


    /**
     * Saves a file-transfer row with the caller's status and size. The protrait field holds
     * whatever the caller passes, which is the stream ID in the online path of sendRealFile. The
     * row is also registered in MessageBuffer under the file name, so later completion code can
     * look it up.
     */
    public IMMessage saveFileMessage(String filename, String content,
                                     String status, String fileSize, String protrait) {
        IMMessage newMessage = new IMMessage();
        newMessage.setMsgType(1);
        newMessage.setFromSubJid(mTo);
        newMessage.setFileName(filename);
        newMessage.setFileSize(fileSize);
        newMessage.setContent(content);
        newMessage.setType(0);
        String time = ConnectionUtils.getStringTime();
        newMessage.setTime(time);
        newMessage.setRead("1");

        String name = Util.getUserName(mTo);
        if (name == null || name.equals(""))
            name = mTo.split("@")[0];
        newMessage.setName(name);
        newMessage.setProtrait(protrait);
        newMessage.setFollowOwner(ConnectionUtils.loginName);
        newMessage.setIsSystemMssage("1");
        newMessage.setHost(ConnectionUtils.host);
        // File rows use display flag 3, unlike the 0 used by the other save methods.
        newMessage.setIsShowDownFile(3);
        newMessage.setSendStatus(status);

        MessageDao.getInstance().saveMessage(newMessage);

        MessageBuffer.getInstance().putSendMessage(filename, newMessage);

        return newMessage;
    }


    /**
     * send a text message through the chat and store its send status
     */
    @Override
    public void sendMessage(IMMessage msg) {
        // The row's time travels in the "immessage.time" packet property, so the receiver sees the
        // same timestamp that was stored locally.
        Message message = new Message();
        message.setProperty("immessage.time", msg.getTime());
        message.setBody(msg.getContent());
        try {
            // A closed connection is turned into an exception so that it takes the same failure
            // path as a send error.
            if (ConnectionUtils.getConnection().isConnected()) {
                LogUtils.e(message.getPacketID() + "*******");
                mChat.sendMessage(message);
                // Success is recorded only after sendMessage returns without throwing. The packet
                // ID is then stored so later receipts can be matched to this row.
                msg.setSendStatus("success");
                LogUtils.e(message.getPacketID() + "-----" + message.getThread()
                        + "----" + message.toXML());
                msg.setPacketId(message.getPacketID());
            } else
                throw new Exception("Connect is closed.");
        } catch (XMPPException e) {
            msg.setSendStatus("fail");
            e.printStackTrace();

            mLogger.error(e.getMessage());
        } catch (Exception e) {
            msg.setSendStatus("fail");
            e.printStackTrace();

            mLogger.error(e.getMessage());
        } finally {
            // Runs on every path, so the row's final status ("success" or "fail") is always
            // persisted.
            MessageDao.getInstance().updateMessageStatus(msg);
        }
    }

    /**
     * Sends a text body tagged with a receipt extension (element "ReceiptMsg", namespace
     * "receipt.message.uc", type "sender"). Unlike sendMessage, it does not store the packet ID on
     * the row.
     */
    public void sendCallBackMessage(IMMessage msg) {
        Message message = new Message();
        message.setProperty("immessage.time", msg.getTime());
        message.setBody(msg.getContent());

        // The extension is attached before sending, so the receiver can tell this message apart
        // from a plain chat message.
        MessageCallbackProvider callBackPacketExtension = new MessageCallbackProvider("ReceiptMsg", "receipt.message.uc");
        callBackPacketExtension.setType("sender");
        message.addExtension(callBackPacketExtension);

        try {
            if (ConnectionUtils.getConnection().isConnected()) {
                mChat.sendMessage(message);
                msg.setSendStatus("success");
            } else
                throw new Exception("Connect is closed.");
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
     * Sends the body with a FireAfterReadExtension attached and keeps the packet ID on success.
     * The status is persisted in finally, as in sendMessage.
     */
    public void sendFireAfterReadMessage(IMMessage msg) {
        Message message = new Message();
        message.setProperty("immessage.time", msg.getTime());
        message.setBody(msg.getContent());

        FireAfterReadExtension fireAfterReadExtension = new FireAfterReadExtension("AutoDestroyMsg", "autodestroy.message.uc");
        message.addExtension(fireAfterReadExtension);


        try {
            if (ConnectionUtils.getConnection().isConnected()) {
                mChat.sendMessage(message);
                msg.setSendStatus("success");
                msg.setPacketId(message.getPacketID());
            } else
                throw new Exception("Connect is closed.");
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
     * Starts an XMPP file transfer with a description taken from the message type. Smack's
     * sendFile returns once the transfer is started, so true means it began, not that the file
     * arrived. Any exception, including one from the presence lookup, yields false.
     */
    public boolean sendFile(String filePath, IMMessage msg, MessageType type) {
        boolean isSuccess = false;
        String description = MessageUtil.getDescription(type);
        File file = new File(filePath);
        FileTransferManager manager = new FileTransferManager(
                ConnectionUtils.getConnection());
        try {
            // The transfer is addressed to the from-address of the contact's current presence
            // rather than to mTo directly.
            OutgoingFileTransfer transfer = manager
                    .createOutgoingFileTransfer(XmppEngine.getInstance()
                            .getStatusManager().getPresenceByJid(mTo).getFrom());
            transfer.sendFile(file, description);

            isSuccess = true;
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Embeds the whole voice file as Base64 inside an OutLineSendMessage, keyed by file name in
     * both the name list and the name-to-data map. The voice length travels in the "voice.time"
     * property. It returns whether the send went through and writes "success" or the type's fail
     * status to the row.
     */
    public boolean sendVoiceOfflineMessage(String fileName, String filePath,
                                           String voiceTime, IMMessage msg, MessageType type) {
        boolean isSuccess;

        OutLineSendMessage message = new OutLineSendMessage();
        List<String> nameList = new ArrayList<String>();
        Map<String, String> nameMap = new HashMap<String, String>();
        // The file is read and encoded before the connection check, so a large file is encoded
        // even when the send then fails.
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
        message.SetOutLineMessageType(Message.Type.chat);
        try {
            if (ConnectionUtils.getConnection().isConnected()) {
                // The packet ID is taken before sending, so it is on the row even if sendMessage
                // throws. The row is only persisted on the success path below.
                msg.setPacketId(message.getPacketID());
                mChat.sendMessage(message);
                MessageDao.getInstance().updateMessageStatus(msg, "success");
                isSuccess = true;
            } else {
                throw new Exception("Connect is closed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageDao.getInstance().updateMessageStatus(msg,
                    MessageUtil.getFailStatus(type));
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Writes a final status for a file row once the transfer outcome is known elsewhere.
     */
    public void finishSendFile(IMMessage msg, String status) {
        msg.setSendStatus(status);
        MessageDao.getInstance().updateMessageStatus(msg);
    }

    @Override
    public void sendAction(final String content) {
        // The save happens off the UI thread. publishProgress triggers a refresh so the "sending"
        // row appears before the network send, and onPostExecute refreshes again with both the
        // sendMessage and sentMessage notifications.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                IMMessage msg = saveSendMessage(content, MessageType.text, "",
                        false);
                publishProgress();
                sendMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sentMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendCallBackAction(final String content, final int type) {
        // Same three-step flow as sendAction, but the row is saved through saveCallBackMessage and
        // sent with the receipt extension.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                IMMessage msg = saveCallBackMessage(content, type);
                publishProgress();
                sendCallBackMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sentMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendFireAfterReadAction(final String content, final int type) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The row is created through saveCallBackMessage, then sent with the
                // fire-after-read extension by sendFireAfterReadMessage.
                IMMessage msg = saveCallBackMessage(content, type);
                publishProgress();
                sendFireAfterReadMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sentMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendAutoCallBackAction(final String mTo, final String packetId, final SendResult result) {
        // The body and the extension both carry the packet ID being acknowledged. Success or
        // failure is reported only through the SendResult callbacks, and no row is saved.
        Message message = new Message();
        message.setBody(packetId);

        MessageAutoCallbackProvider callBackPacketExtension = new MessageAutoCallbackProvider("AutoReceiptMsg", "auto.receipt.message.uc");
        callBackPacketExtension.setPacketId(packetId);
        message.addExtension(callBackPacketExtension);


        try {
            if (ConnectionUtils.getConnection().isConnected()) {
                mChat.sendMessage(message);
                result.onCompleted();
                LogUtil.getLogger(SendMessageBehavior.class).error("----send auto back msg success:----" + message.toXML());
            } else
                throw new Exception("Connect is closed.");
        } catch (XMPPException e) {
            e.printStackTrace();

            mLogger.error(e.getMessage());
            result.onFailed();
            LogUtil.getLogger(SendMessageBehavior.class).error("----send auto back msg Failed:----" + message.toXML());
        } catch (Exception e) {
            e.printStackTrace();

            mLogger.error(e.getMessage());
            result.onFailed();
            LogUtil.getLogger(SendMessageBehavior.class).error("----send auto back msg Failed:----" + message.toXML());
        }
    }

    @Override
    public void syncSendAction(String content) {
        // Runs save, send and notify on the calling thread. Only the sendMessage notification is
        // fired, with no intermediate progress step.
        IMMessage msg = saveSendMessage(content, MessageType.text, "", false);
        sendMessage(msg);
        XmppEngine.getInstance().getMessageManager()
                .notifyChange(UpdateType.sendMessage);
    }

    @Override
    public void resendAction(final IMMessage msg) {
        // Sets the existing row back to "sending" and persists it before resending, so the list
        // shows the retry while it runs. sendMessage then overwrites the status with the outcome.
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
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendVoiceAction(final String autioPath, final int time) {
        // The file name is the last "/" segment of the path. For "/sdcard/voice/rec01.amr" and
        // time 12, the content becomes "/~#>rec01.amr&12<V%~".
        String[] tmpStrArray = autioPath.split("/");
        final String message = "/~#>"
                + tmpStrArray[tmpStrArray.length - 1] + "&" + time
                + "<V%~";
        // The voice length is passed as text, e.g. "12", and becomes the "voice.time" property.
        sendVoiceAndImg(autioPath, message, MessageType.voice,
                false, tmpStrArray[tmpStrArray.length - 1], time + "");

    }

    @Override
    public void resendVoiceAction(IMMessage msg) {
        // The local voice path is rebuilt from the stored row, so the recorded file must still
        // exist at that path for the resend to succeed.
        String autioPath = MessageUtil.getFilePathFromMsg(msg,
                MessageType.voice);
        resendVoiceAndImg(autioPath, msg, MessageType.voice);
    }

    /**
     * Resends an existing row without creating a new one. Images go back through
     * ImageSendBehavior, and voice is re-encoded and sent offline.
     */
    public void resendVoiceAndImg(final String filePath, final IMMessage msg,
                                  final MessageType type) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                // The type-specific sending status is persisted and shown before any network work
                // starts.
                msg.setSendStatus(MessageUtil.getSendingStatus(type));
                MessageDao.getInstance().updateMessageStatus(msg);
                publishProgress();
                if (type == MessageType.image) {
                    result = "offline_message";
                    // The row is re-registered under the image's file name so that the upload
                    // completion can find it again.
                    MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(filePath), msg);
                    // A row saved as uncompressed has fileSize "1", so isOriginal is true and the
                    // image is resent uncompressed, matching the first send.
                    String sendStatus = ImageSendBehavior.sendImage(filePath, !isOriginal(msg), msg, mTo);
                    if (!TextUtils.isEmpty(sendStatus)) {
                        result = sendStatus;
                    }
                } else {
                    // voice content has the form "/~#>name&time<V%~"
                    String content = msg.getContent();
                    // For "/~#>rec01.amr&12<V%~": substring(4, lastIndexOf("&")) gives
                    // "rec01.amr", and the text between the last "&" and the last four characters
                    // gives "12". lastIndexOf means a "&" inside the file name does not break the
                    // split.
                    sendVoiceOfflineMessage(
                            content.substring(4, content.lastIndexOf("&")),
                            filePath, content.substring(
                                    content.lastIndexOf("&") + 1,
                                    content.length() - 4), msg, type);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendVedioAction(final String filePath) {

        // Video content wraps the bare file name, e.g. "clip.mp4" becomes "/~#>clip.mp4<C%~".
        final String fileName = FecUtil.getFileNameFromPath(filePath);
        final String content = "/~#>" + fileName + "<C%~";
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";

                // The row is saved with the video type, which falls into the default branch of
                // saveSendMessage (status "sending", type 0). It is then buffered under the file
                // name for the upload to find.
                IMMessage msg = saveSendMessage(content,
                        MessageType.video, "", false);
                MessageBuffer.getInstance().putSendMessage(fileName, msg);
                // The upload is handed to a service through an Intent limited to this app's
                // package. It carries the local path and the remote path derived from it.
                Intent intent = new Intent("upload_file_to_server");
                intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
                intent.putExtra("loca_file_path_extra", filePath);
                intent.putExtra("remote_file_path_extra",
                        MessageUtil.getRemoteVedioPath(filePath));

                IMSDroid.getContext().startService(intent);
                // Status moves to "sending_video" once the upload service has been started. No
                // publishProgress is issued, so the UI refreshes only in onPostExecute.
                MessageDao.getInstance().updateMessageStatus(msg,
                        "sending_video");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    /**
     * Shared by the first send of voice and images. The row is saved and shown before sending,
     * then the send runs on the background thread. onPostExecute ignores the returned status and
     * only refreshes.
     */
    public void sendVoiceAndImg(final String filePath, final String content,
                                final MessageType type, final boolean isCompressed,
                                final String fileName, final String voiceTime) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                if (type == MessageType.voice) {
                    // Voice rows are saved with the text type, so they get status "sending" and
                    // type 0 but keep the file name.
                    IMMessage msg = saveSendMessage(content,
                            MessageType.text, fileName, false);
                    publishProgress();
                    sendVoiceOfflineMessage(fileName, filePath, voiceTime, msg, type);
                } else if (type == MessageType.image) {
                    IMMessage msg = saveSendMessage(content, type, fileName,
                            isCompressed);
                    // "offline_message" is the default result. It is replaced only when
                    // ImageSendBehavior returns a non-empty status.
                    result = "offline_message";
                    publishProgress();
                    String sendStatus = ImageSendBehavior.sendImage(filePath, isCompressed, msg, mTo);
                    if (!TextUtils.isEmpty(sendStatus)) {
                        result = sendStatus;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }


    @Override
    public void sendImageAction(String imgPath, boolean isCompressed) {
        // For "/a/b/pic.jpg" the content becomes "/~#>pic.jpg<B%~". The same bare name is passed
        // as the stored file name.
        String[] tmpStrArray = imgPath.split("/");
        String message = "/~#>" + tmpStrArray[tmpStrArray.length - 1]
                + "<B%~";
        sendVoiceAndImg(imgPath, message, MessageType.image, isCompressed,
                tmpStrArray[tmpStrArray.length - 1], null);
    }

    @Override
    public void sendImageAction(String filePath) {
    }

    @Override
    public void sendLocationAction(String locPath, String latitude,
                                   String longitude, String name, String addr) {
        // Location rows carry a fixed label as their text content. The map image at locPath is
        // what actually gets sent.
        String message = "[位置]";
        sendLocation(locPath, latitude, longitude, name, addr, message,
                MessageType.location);
    }

    private void sendLocation(final String locPath, final String latitude,
                              final String longitude, final String name, final String addr,
                              final String message, final MessageType type) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                if (type == MessageType.location) {
                    // The row keeps locPath and the coordinates. It is registered in MessageBuffer
                    // under the image's file name before sending so that the upload completion can
                    // find it.
                    IMMessage msg = saveLocationMessage(message, type, locPath,
                            latitude, longitude, name, addr);
                    result = "offline_message";
                    publishProgress();

                    Log.d("SMACK", "sendLoaction background"
                            + MessageUtil.getFilenameByFilepath(locPath) + "MsgType" + msg.getMsgType());
                    MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(locPath), msg);

                    String sendStatus = ImageSendBehavior.sendImage(locPath, false, msg, mTo);
                    if (!TextUtils.isEmpty(sendStatus)) {
                        result = sendStatus;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // When sendImage returned a status, the buffered row gets that status. On "fail"
                // the buffer entry is also dropped so later completion code no longer finds it. An
                // empty or null status leaves result as "offline_message", and the row is then
                // left for the upload completion to finish.
                if (!"offline_message".equals(result)) {
                    String filename = MessageUtil.getFilenameByFilepath(locPath);
                    IMMessage msg = MessageBuffer.getInstance().getSendFileMap().get(filename);
                    MessageDao.getInstance().updateMessageStatus(msg, result);
                    if ("fail".equals(result)) {
                        MessageBuffer.getInstance().getSendFileMap().remove(filename);
                    }
                }
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendOrgImageAction(String orgImagePath, String coImagePath,
                                   boolean isCompressed) {
    }

    /**
     * resend an image message
     *
     * @param msg
     */
    @Override
    public void resendImageAction(IMMessage msg) {
        // Rebuilds the local image path from the stored row and reuses the shared resend path,
        // which also restores the original or compressed choice from fileSize.
        String imagePath = MessageUtil.getFilePathFromMsg(msg,
                MessageType.image);
        resendVoiceAndImg(imagePath, msg, MessageType.image);
    }

    @Override
    public void resendVideoAction(final IMMessage msg) {
        // Runs on a plain thread rather than an AsyncTask, so no message-list notification is
        // fired for this resend.
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                msg.setSendStatus(MessageUtil
                        .getSendingStatus(MessageType.video));
                MessageDao.getInstance().updateMessageStatus(msg);

                // The video name is parsed from the row's content, and the local path is assumed
                // to be inside the sent-video directory. The upload uses the same Intent action
                // and extras as sendVedioAction.
                String videoName = MessageUtil.getVideoName(msg.getContent());
                String videoPath = MessageUtil.getSendVideoDirStr() + "/"
                        + videoName;
                MessageBuffer.getInstance().putSendMessage(videoName, msg);
                Intent intent = new Intent("upload_file_to_server");
                intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
                intent.putExtra("loca_file_path_extra", videoPath);
                intent.putExtra("remote_file_path_extra",
                        MessageUtil.getRemoteVedioPath(videoPath));

                IMSDroid.getContext().startService(intent);
            }
        });
        newThread.start();
    }

    @Override
    public void resendLocation(final IMMessage msg) {
        // Only a row currently marked "fail" has its status reset to "sending" before the resend.
        // Rows in any other state are resent with their status unchanged.
        resendLocationType(msg, "fail".equals(msg.getSendStatus()));
    }

    public void resendLocationType(final IMMessage msg, final boolean isNeedRe) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                if (isNeedRe) {
                    msg.setSendStatus("sending");
                    MessageDao.getInstance().updateMessageStatus(msg);
                }
                msg.getSendStatus();
                String result = "offline_message";
                // The buffer key is rebuilt from the stored file path, which saveLocationMessage
                // set to locPath, so it matches the key used on the first send.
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
                    if ("fail".equals(result)) {
                        MessageBuffer.getInstance().getSendFileMap().remove(filename);
                    }
                }
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute();
    }

    @Override
    public void sendFileAction(final String filePath, final boolean isOffline) {
        sendRealFile(filePath, isOffline);
    }

    /**
     * Offline mode stores a "sending" row and hands the file to Util's offline sender. Online mode
     * starts an XMPP stream transfer and stores a "wait_to_send" row. Either way the row is
     * buffered under the file name, and only a "fail" result is handled in onPostExecute.
     */
    private void sendRealFile(final String filePath, final boolean isOffline) {

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String filepath = params[0];
                String filename = MessageUtil.getFilenameByFilepath(filepath);
                File f = new File(filepath);
                // The size is kept as decimal text. The online path rejects "0", so empty files
                // are never streamed.
                String size = f.length() + "";
                File file = new File(filepath);
                IMMessage msg;
                if (isOffline) {
                    msg = saveFileMessage(filename, filename, "sending", size, "");
                    publishProgress();
                    MessageBuffer.getInstance().putSendMessage(filename, msg);
                    msg.setSendStatus("sending");
                    if (ConnectionUtils.getConnection().isConnected()) {
                        try {
                            // Util's static file fields are cleared and then refilled before
                            // sendOutLineFile, so they describe this file and recipient when the
                            // offline send reads them.
                            Util.filePath = null;
                            Util.fileName = null;
                            Util.toJid = mTo;
                            Util.isOffLineImage = false;
                            Util.filePath = file.getPath();
                            Util.fileName = file.getName();
                            Util.sendOutLineFile(1, file, null);
                            // "sending" leaves the row as it is. Its final status is written
                            // elsewhere once the offline send finishes.
                            return "sending";
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "fail";
                        }
                    } else {
                        // With no connection the row was already saved and shown as "sending". The
                        // "fail" result makes onPostExecute mark it failed.
                        return "fail";
                    }

                } else {
                    try {
                        if ("0".equals(size))
                            throw new Exception("it is empty file.");
                        FileTransferManager manager = new FileTransferManager(
                                ConnectionUtils.getConnection());
                        OutgoingFileTransfer transfer = manager
                                .createOutgoingFileTransfer(XmppEngine
                                        .getInstance().getStatusManager()
                                        .getPresenceByJid(mTo).getFrom());
                        transfer.sendFile(file, "file");
                        // The stream ID is stored in the row's protrait field, and the transfer is
                        // kept in onlineStreamTransMap under the same ID, which ties the row to
                        // its running transfer.
                        msg = saveFileMessage(filename, filename,
                                "wait_to_send", size, transfer.getStreamID());

                        ContacterManager.onlineStreamTransMap.put(transfer.getStreamID(), transfer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A row is still saved (and buffered by saveFileMessage) on failure, so
                        // the "fail" result can find it in onPostExecute and mark it failed.
                        saveFileMessage(filename, filename,
                                "wait_to_send", size, "");
                        return "fail";
                    }
                    MessageBuffer.getInstance().putSendMessage(filename, msg);
                    publishProgress();
                    return "wait_to_send";
                }

            }

            @Override
            protected void onPostExecute(String result) {
                String filename = MessageUtil.getFilenameByFilepath(filePath);
                // Only failures are handled here. The buffered row is removed and marked failed,
                // and the list is refreshed. Success paths already refreshed through
                // publishProgress.
                if ("fail".equals(result)) {
                    IMMessage msg = MessageBuffer.getInstance().getSendFileMap()
                            .remove(filename);
                    if (msg != null) {
                        MessageDao.getInstance().updateMessageStatus(msg,
                                result);
                    }

                    XmppEngine.getInstance().getMessageManager()
                            .notifyChange(UpdateType.sendMessage);
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                XmppEngine.getInstance().getMessageManager()
                        .notifyChange(UpdateType.sendMessage);
            }
        };
        task.execute(filePath);
    }

    @Override
    public void receiveFile(String fileName) {
    }

    @Override
    public void rejectFile(String fileName) {
    }

    @Override
    public String sendUploadImageDoneMsg(String filePath, String oriUrl,
                                         boolean isOriginal) {
        // Announces a finished image upload. The single file name maps to the cached copy of
        // oriUrl for an original image, or to oriUrl itself otherwise.
        List<String> fileNameList = new ArrayList<String>();
        Map<String, String> filePathMap = new HashMap<String, String>();
        String fileName = MessageUtil.getFilenameByFilepath(filePath);
        fileNameList.add(fileName);
        if (isOriginal) {
            filePathMap.put(fileName, MessageUtil.getCachePath(oriUrl));
        } else {
            filePathMap.put(fileName, oriUrl);
        }
        OutLineMsg4FTP message = new OutLineMsg4FTP();

        message.SetOutLineMessageType(Message.Type.chat);
        message.setFileName(fileNameList);
        message.setFilePath(filePathMap);

        message.setMsgType(MessageType.image);
        message.setOriginal(isOriginal);
        File tmp = new File(filePath);
        // The original size is the local file length as text, or "0" when the file is missing.
        message.setOriginalSize(tmp.exists() ? tmp.length() + "" : "0");
        // An original image's thumbnail is built from the cached copy of filePath, while a
        // compressed one uses filePath directly. Both are compressed to Base64 and written to the
        // thumb path.
        if (isOriginal) {
            message.setThumbnail(BitmapUtil.compressImageToBase64(
                    MessageUtil.getThumbnail(MessageUtil.getCachePath(filePath)), MessageUtil.getThumbPath(filePath), 1));
        } else {
            Bitmap bm = MessageUtil.getThumbnail(filePath);
            LogUtils.e(filePath + "*********" + MessageUtil.getThumbPath(filePath));
            LogUtils.e(bm + "*********");
            message.setThumbnail(BitmapUtil.compressImageToBase64(bm, MessageUtil.getThumbPath(filePath), 1));
        }
        // A new formatter is built per call, stamping the local time as e.g. "2000-01-31
        // 14:05:09".
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        message.setProperty("immessage.time", time.format(new Date()));
        try {
            if (ConnectionUtils.getConnection().isConnected()) {
                mChat.sendMessage(message);
            } else {
                throw new Exception("Connect is closed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The packet ID is returned so the caller can match later receipts. null means the
        // connection was closed or the send threw.
        return message.getPacketID();
    }

    /**
     * fileSize "1" is the marker saveSendMessage writes for uncompressed images.
     */
    private boolean isOriginal(IMMessage msg) {
        return "1".equals(msg.getFileSize());
    }

    @Override
    public String sendUploadLocationDoneMsg(String filePath, String url,
                                            String latitude, String longtitude, String name, String addr) {
        // Sends the coordinates, place name, address, local path and uploaded URL as one location
        // message. It returns the packet ID, or null only when sendMessage throws XMPPException.
        OutLineLocationMsg message = new OutLineLocationMsg();

        message.SetOutLineMessageType(Message.Type.chat);
        message.setmAddress(addr);
        message.setmLatitude(latitude);
        message.setmLocation(name);
        message.setmLongtitude(longtitude);
        message.setmFilePath(filePath);
        message.setmFileUrl(url);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        message.setProperty("immessage.time", time.format(new Date()));
        try {
            mChat.sendMessage(message);
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
        return message.getPacketID();
    }


}
