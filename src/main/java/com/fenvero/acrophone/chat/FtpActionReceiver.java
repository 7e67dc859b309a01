/*
 * Handles FTP upload and download progress broadcasts for file messages. Each broadcast stores the
 * progress percentage in MessageBuffer's process map under the file name and looks up the matching
 * message. It then updates that message through the XMPP message manager: 100 means finished, -1
 * means failed, and any other value only sends a status notification.
 */
package com.fenvero.acrophone.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

/**
 * ftp上传、下载进度广播接收
 */
public class FtpActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionStr = intent.getAction();
		if ("UploadFtpService.upload_progress_action".equals(actionStr)) {// 文件上传ftp进度广播通知
			String filePath = intent.getStringExtra("UploadFtpService.upload_progress_filepath");
			// A missing extra defaults to 0, which is handled as ordinary progress.
			int progress = intent.getIntExtra("UploadFtpService.upload_progress", 0);
			String fileName = MessageUtil.getFilenameByFilepath(filePath);
			MessageBuffer.getInstance().getProcessMap().put(fileName, (long) progress);
			// The message is looked up by file name in the send-file map, so the upload must be
			// registered there before progress arrives.
			IMMessage msg = MessageBuffer.getInstance().getSendFileMap().get(fileName);
			MessageUtil.MessageType msgType = MessageUtil.getMessageType(msg.getContent());
			// On completion only video messages act: they move to sending, and the video message
			// is sent with the uploaded path. Other message types do nothing at 100.
			if(progress==100){
				if(msgType==MessageUtil.MessageType.video){
					msg.setSendStatus("sending");
					XmppEngine.getInstance().getMessageManager().updateMsgStatus(msg);
					XmppEngine.getInstance().getMessageManager().sendVedioMessage(filePath, msg);
				}
			}else if(progress==-1){
				msg.setSendStatus("fail_video");
				XmppEngine.getInstance().getMessageManager().updateMsgStatus(msg);
			}else {
				XmppEngine.getInstance().getMessageManager().notifyMsgStatus(msg);
			}

		}else if("DownloadFtpService.download_progress_action".equals(actionStr)){//文件下载ftp进度广播通知
			String filePath = intent.getStringExtra("DownloadFtpService.download_progress_filepath");
			int progress = intent.getIntExtra("DownloadFtpService.download_progress", 0);
			String fileName = MessageUtil.getFilenameByFilepath(filePath);
			MessageBuffer.getInstance().getProcessMap().put(fileName, (long) progress);
			IMMessage msg = MessageBuffer.getInstance().getRecvMessage(fileName);
			MessageUtil.MessageType msgType = MessageUtil.getMessageType(msg.getContent());
			// For downloads of non-video messages, the only effect is the process map update
			// above.
			if(msgType == MessageUtil.MessageType.video){				
				if(progress==100){
					msg.setSendStatus("receive_success");
					XmppEngine.getInstance().getMessageManager().updateMsgStatus(msg);
				}else if(progress==-1){
					msg.setSendStatus("receive_fail");
					XmppEngine.getInstance().getMessageManager().updateMsgStatus(msg);
				}else {
					XmppEngine.getInstance().getMessageManager().notifyMsgStatus(msg);
				}
			}
		}
	}


}
