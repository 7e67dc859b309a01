/*
 * Sends an image as an offline file. It writes a compressed copy, registers the outgoing IMMessage
 * in MessageBuffer under the image's file name, and then starts the upload service with a Bundle
 * of FTP connection settings and file details. It always returns "".
 */
package com.fenvero.acrophone.xmpp.behavior;

import android.content.Intent;
import android.os.Bundle;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageUtil;

import java.io.File;

public class ImageSendBehavior {

	/**
	 * @param filePath
	 *            图片路径
	 */
	public static String sendImage(String filePath, boolean isCompressed, IMMessage imMessage,String mTo) { // 普通图片
		// For an original image, filePath is the source and the compressed copy goes to its cache
		// path. Otherwise filePath is the compressed target, produced from the uncompressed path.
		if (!isCompressed) {
			BitmapUtil.compressImg(filePath, MessageUtil.getCachePath(filePath));
		} else {
			BitmapUtil.compressImg(MessageUtil.getUnPath(filePath), filePath);
		}
		
		MessageBuffer.getInstance().putSendMessage(MessageUtil.getFilenameByFilepath(filePath), imMessage);

		File file = new File(filePath);
		String remoteAddress = "";
		String port = "";
		String userName = "";
		String password = "";
		Bundle bundle = new Bundle();
		XMPPConfiguration xmppconfig = new XMPPConfiguration(IMSDroid.getInstance()
				.getApplicationContext());
		String curHost = xmppconfig.getString("xmpp_host",
				"203.0.113.10");
		// Uses the inner FTP address when the live connection host equals the configured XMPP
		// host, and the outer address otherwise.
		if (ConnectionUtils.host.equals(curHost)) {
			remoteAddress = Constants.FtpInfoIp;
		} else {
			remoteAddress = Constants.FtpInfoOuterIp;
		}
		port = Constants.FtpInfoPort;
		userName = Constants.FtpInfoUsername;
		password = Constants.FtpInfoPassword;

		bundle.putString("remoteAddress", remoteAddress);
		bundle.putString("PORT", port);
		bundle.putString("userName", userName);
		bundle.putString("password", password);

		bundle.putBoolean("isOffLineImage", true);
		bundle.putString("filename", file.getName());
		bundle.putString("filepath", file.getPath());
		bundle.putString("to", mTo);
		// Marked as original only when the caller passed an uncompressed image.
		bundle.putBoolean("isOriginal", !isCompressed);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction(Util.CONN_UPDATE_INTENT_SERVER);
		// Limits intent resolution to this app's package, so only its own service receives the
		// upload request.
		intent.setPackage(IMSDroid.getInstance()
				.getApplicationContext().getPackageName());
		IMSDroid.getInstance().getApplicationContext().startService(intent);
		
		return "";
	}

}
