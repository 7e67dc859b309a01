/*
 * Uploads one local file per intent to an FTP server and reports progress through broadcasts.
 * onHandleIntent reads the file paths and server settings from the intent, fills any missing
 * server setting from app defaults, then calls uploadFile. uploadFile gets a logged-in client from
 * openFtpClient, appends the file to the remote path in 1 KB chunks, and broadcasts progress. It
 * sends 100 only after the server confirms the transfer, and -1 when an IO or XMPP exception ends
 * the upload. IntentService runs intents one at a time on its worker thread, so the m-prefixed
 * fields hold the settings of the intent in progress.
 */
package com.bw.asmack.im.comm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bw.acrophone.Utils.Constants;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.jivesoftware.smack.XMPPException;

/**
 * @Title: UploadFtpService.java
 * @Description: TODO(上传文件到ftp服务器)
 */
public class UploadFtpService extends IntentService {

	private static final String TAG = "UploadFtpService";

	public static final String LOCAL_FILE_PATH_EXTRA = "loca_file_path_extra";
	public static final String REMOT_FILE_PATH_EXTRA = "remote_file_path_extra";

	public static final String FTP_ADDR_EXTRA = "ftp_addr_extra";
	public static final String FTP_USER_EXTRA = "ftp_user_extra";
	public static final String FTP_PWD_EXTRA = "ftp_pwd_extra";
	public static final String FTP_PORT_EXTRA = "ftp_port_extra";

	/**上传进度*/
	public static final String UPLOAD_PROGRESS_ACTION = "UploadFtpService.upload_progress_action";
	/**上传文件路径*/
	public static final String UPLOAD_PROGRESS_FILEPATH = "UploadFtpService.upload_progress_filepath";
	/**上传进度*/
	public static final String UPLOAD_PROGRESS = "UploadFtpService.upload_progress";

	private String mLocalFilePath;
	private String mRemoteFilePath;
	private String mFtpAddr;
	private String mFtpUser;
	private String mFtpPwd;
	private String mFtpPort;

	private org.apache.commons.net.ftp.FTPClient mFtpClient;

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public UploadFtpService(String name) {
		super(name);		
	}

	public UploadFtpService() {
		this(UploadFtpService.class.getSimpleName());	
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		mLocalFilePath = intent.getStringExtra(LOCAL_FILE_PATH_EXTRA);
		mRemoteFilePath = intent.getStringExtra(REMOT_FILE_PATH_EXTRA);

		mFtpAddr = intent.getStringExtra(FTP_ADDR_EXTRA);
		mFtpUser = intent.getStringExtra(FTP_USER_EXTRA);
		mFtpPwd = intent.getStringExtra(FTP_PWD_EXTRA);

		mFtpPort = intent.getStringExtra(FTP_PORT_EXTRA);

		// Only missing extras fall back to defaults, so callers may override any subset of the
		// server settings.
		if (mFtpAddr == null) {
			mFtpAddr = FecUtil.getFtpAddr();
		}
		if (mFtpUser == null) {
			mFtpUser = Constants.FtpInfoUsername;
		}
		if (mFtpPwd == null) {
			mFtpPwd = Constants.FtpInfoPassword;
		}
		if (mFtpPort == null) {
			mFtpPort = Constants.FtpInfoPort;
		}

		try {
			uploadFile();
		} catch (IOException | XMPPException e) {
			// -1 tells receivers the upload failed, whether at login, opening the remote stream,
			// writing, or server confirmation.
			sendUpadateProcessBroadcast(-1);
			e.printStackTrace();
		}		
	}

	private void uploadFile() throws SocketException, IOException, XMPPException {
		FTPClient ftpClient = openFtpClient();
		File f = new File(mLocalFilePath);
		Log.d("ftpupload", "uploadFile: "+mLocalFilePath);		
		RandomAccessFile fis = new RandomAccessFile(f, "r");
		OutputStream os = null;
		try {
		os = ftpClient.appendFileStream(mRemoteFilePath);
		if (os == null) {
			throw new XMPPException("upload file fail");
		}
		int c;
		long lastPerNum = 0;
		int times = 10;
		// Files over 40 KB get one step per 10 KB, and smaller files always get 10 steps. For
		// 102400 bytes: times = 10 and per_store_bytes = 10240. For 409600 bytes: times = 40.
		if(f.length() > (4*10*1024)){
			times = (int) (f.length()/(10*1024));
		}			
		long per_store_bytes = f.length() / times ;//每上传10K发送一次更新进度的action	
		long localreadbytes = 0L;
		byte[] bytes = new byte[1024];
		while ((c = fis.read(bytes)) != -1) {
			if(os!=null){
				os.write(bytes, 0, c);
				localreadbytes += c;
				// The zero check covers files shorter than times bytes, where per_store_bytes is 0
				// and dividing would throw, so such files send no intermediate progress. For a
				// 2000-byte file, per_store_bytes is 200, so the first 1024-byte read gives step 5
				// and progress 50.
				if(per_store_bytes!=0 && (localreadbytes/per_store_bytes != lastPerNum)){
					lastPerNum = localreadbytes/per_store_bytes;
					// Reaching the last step sends nothing here. In the 2000-byte case, 2000/200 =
					// 10 >= times, so 100 waits until the server confirms.
					if(lastPerNum >= times){ //最后100%，由调用接口发送
						lastPerNum = times;
						continue;
					}
					int progress = (int) ((((float)lastPerNum) / ((float)times)) * 100); 
					if(progress >= 100 ){
						progress = 99;
					}
					sendUpadateProcessBroadcast(progress);
				}
			}
		}
		// Flushing and closing the stream must happen before completePendingCommand, which reads
		// the server's final reply for the append.
		os.flush();
		} finally {
			fis.close();
			if (os != null) {
				os.close();
			}
		}
		boolean result = ftpClient.completePendingCommand();
		if (!result) {
			throw new XMPPException("upload file fail");
		}else{
			Log.d("ftpupload", "ftp success");
			sendUpadateProcessBroadcast(100);
		}
	}

	/**
	 *  发送更新进度广播
	 */
	private void sendUpadateProcessBroadcast(int process) {
		Log.i(TAG, "upload file to ftp progress->" + process);	
		Log.d("ftpupload", "upload file to ftp progress: " + process);	
		Intent intent = new Intent();
		intent.setAction(UploadFtpService.UPLOAD_PROGRESS_ACTION);
		intent.putExtra(UploadFtpService.UPLOAD_PROGRESS_FILEPATH, mLocalFilePath);
		intent.putExtra(UploadFtpService.UPLOAD_PROGRESS, process);
		sendBroadcast(intent);
	}

	/**
	 * 打开Ftp客户端.
	 */
	private FTPClient openFtpClient() throws SocketException, IOException,
	XMPPException {
		boolean isLogined;
		// A client left over from an earlier intent is logged out and disconnected first. Errors
		// are only printed, so the new connection still goes ahead.
		if (mFtpClient != null && mFtpClient.isConnected()) {
			try {
				mFtpClient.logout();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				mFtpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FTPClient ftpClient = new FTPClient();
		ftpClient.setControlEncoding("GBK");
		ftpClient.connect(mFtpAddr, Integer.parseInt(mFtpPort));
		isLogined = false;
		int reply = ftpClient.getReplyCode();
		// Login is tried only when the connect reply is a 2xx completion. Any other outcome
		// disconnects and throws.
		if (FTPReply.isPositiveCompletion(reply)) {
			isLogined = ftpClient.login(mFtpUser, mFtpPwd);
		}
		if (!isLogined) {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
			throw new XMPPException("login FTP fail");
		}
		// Passive mode and binary type are set after login, so the file bytes are sent unchanged.
		ftpClient.enterLocalPassiveMode();
		ftpClient.setBufferSize(1024);
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		// The client is kept so the next upload or onDestroy can disconnect it.
		mFtpClient = ftpClient;
		return ftpClient;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (mFtpClient != null) {
			if (mFtpClient.isConnected()) {
				try {
					mFtpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		super.onDestroy();
	}





}
