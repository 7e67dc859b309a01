/*
 * Downloads one remote file per intent over FTP, writing it to a temp file beside the target.
 * Progress goes out in DOWNLOAD_PROGRESS_ACTION broadcasts keyed by the local path. onHandleIntent
 * fills in the server details from the extras, falling back to FecUtil and Constants. downloadFile
 * then opens a client through openFtpClient, streams the data and renames the temp file into
 * place. Progress runs up to 99 while reading, reaches 100 only after the transfer is confirmed
 * and the rename attempted, and is -1 when an exception escapes.
 */
package com.bw.asmack.im.comm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bw.acrophone.Utils.Constants;
import com.fenvero.acrophone.util.FecUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.jivesoftware.smack.XMPPException;

public class DownloadFtpService extends IntentService {
	
	public static final String TAG = "DownloadFtpService";
	
	public static final String REMOT_FILE_PATH_EXTRA = "remote_file_path_extra";
	
	public static final String LOCAL_FILE_PATH_EXTRA = "loca_file_path_extra";
	
	public static final String FTP_USER_EXTRA = "ftp_user_extra";
	
	public static final String FTP_PWD_EXTRA = "ftp_pwd_extra";
	
	public static final String FTP_ADDR_EXTRA = "ftp_addr_extra";
	
	public static final String FTP_PORT_EXTRA = "ftp_port_extra";
	
	/**
	 * Action for progress broadcasts. DOWNLOAD_PROGRESS carries a value from 0 to 100, or -1, and
	 * DOWNLOAD_PROGRESS_FILEPATH carries the local target path.
	 */
	public static final String DOWNLOAD_PROGRESS_ACTION = "DownloadFtpService.download_progress_action";
	
	public static final String DOWNLOAD_PROGRESS_FILEPATH = "DownloadFtpService.download_progress_filepath";
	
	public static final String DOWNLOAD_PROGRESS = "DownloadFtpService.download_progress";
	
	private String mRemoteFilePath;
	
	private String mLocalFilePath;
	
	private String mFtpAddr;
	
	private String mFtpUser;
	
	private String mFtpPwd;
	
	private String mFtpPort;
	
	/**
	 * The latest client opened by openFtpClient, kept so onDestroy can disconnect it.
	 */
	private FTPClient mFtpClient;	

	public DownloadFtpService(String name) {
		super(name);
	}
	
	public DownloadFtpService() {
		this(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mLocalFilePath = intent.getStringExtra(LOCAL_FILE_PATH_EXTRA);
		mRemoteFilePath = intent.getStringExtra(REMOT_FILE_PATH_EXTRA);
		
		mFtpAddr = intent.getStringExtra(FTP_ADDR_EXTRA);
		mFtpUser = intent.getStringExtra(FTP_USER_EXTRA);
		mFtpPwd = intent.getStringExtra(FTP_PWD_EXTRA);
		mFtpPort = intent.getStringExtra(FTP_PORT_EXTRA);
		
		// Each missing server extra falls back on its own, so a caller may pass only the two
		// paths.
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
		
		// Any IOException, XMPPException or runtime exception, such as a bad port number, becomes
		// a single -1 progress broadcast.
		try {
			downloadFile();
		} catch (IOException | XMPPException | RuntimeException e) {
			sendDownloadProcessBroadcast(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Writes to mLocalFilePath.temp, and the finally block deletes it unless success was set, so a
	 * failed download leaves no partial file. listFiles on the remote path supplies the size; an
	 * empty listing throws ArrayIndexOutOfBoundsException, which onHandleIntent reports as -1.
	 */
	private void downloadFile() throws SocketException, IOException, XMPPException, RuntimeException {
		FTPClient ftpClient = openFtpClient();
		OutputStream out = null;
		InputStream in = null;
		boolean success = false;
		
		File localTempFile = new File(mLocalFilePath + ".temp");
		try {
		out = new FileOutputStream(localTempFile);
		
		FTPFile ftpFile = ftpClient.listFiles(mRemoteFilePath)[0];
		in = ftpClient.retrieveFileStream(mRemoteFilePath);
		
		long lRemoteSize = ftpFile.getSize();
		byte[] bytes = new byte[1024];
		int c;
		// Progress is localSize / (size / 100), capped at 99 so 100 is reserved for the confirmed
		// end. For a file under 100 bytes the step is 0, giving 100 and therefore 99 on the first
		// read.
		long step = lRemoteSize / 100; // 步进值
		long process = 0; // 进度
		long localSize = 0;
		while ((c = in.read(bytes)) != -1) {
			out.write(bytes, 0, c);
			localSize += c;
			long nowProcess;
			if (step != 0) {
				nowProcess = localSize / step;
			} else {
				nowProcess = 100;
			}
			if (nowProcess > process) {
				process = nowProcess;
				if (process >= 100) {
					process = 99;
				}
				sendDownloadProcessBroadcast((int)process);
			}
		}
		
		out.flush();
		in.close();
		out.close();
		
		// After the stream is closed, completePendingCommand confirms the transfer. A false result
		// throws XMPPException, which skips the rename and deletes the temp file.
		boolean result = ftpClient.completePendingCommand();
		if (!result) {
			throw new XMPPException("upload file fail");
		}
		
		File localFile = new File(mLocalFilePath);
		// The old file is removed first so renameTo can take its name.
		if (!localFile.exists() || localFile.delete()) {
			localTempFile.renameTo(localFile);
		}
		success = true;
		
		sendDownloadProcessBroadcast(100);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (!success) {
				localTempFile.delete();
			}
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Connects with GBK control encoding and logs in only after a positive greeting. On any login
	 * failure it disconnects and throws XMPPException. File type 2 is the library's binary type;
	 * passive mode and a 1024-byte buffer are set before returning.
	 */
	private FTPClient openFtpClient() throws SocketException, IOException, XMPPException {
		FTPClient ftpClient = new FTPClient();
		ftpClient.setControlEncoding("GBK");
		ftpClient.connect(mFtpAddr, Integer.parseInt(mFtpPort));
		boolean logined = false;
		
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			logined = ftpClient.login(mFtpUser, mFtpPwd);
        }
		
		if (!logined) {
        	if (ftpClient.isConnected()) {
        		ftpClient.disconnect();
        	}
        	
        	throw new XMPPException("login FTP fail");
        }
		
		ftpClient.enterLocalPassiveMode();
		ftpClient.setBufferSize(1024);
		ftpClient.setFileType(2);
		
		mFtpClient = ftpClient;
		
		return ftpClient;
	}
	
	private void sendDownloadProcessBroadcast(int process) {
		Log.i(TAG, "upload file to ftp progress->" + process);
		
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_PROGRESS_ACTION);
		intent.putExtra(DOWNLOAD_PROGRESS_FILEPATH, mLocalFilePath);
		// Each broadcast carries the local target path alongside the value.
		intent.putExtra(DOWNLOAD_PROGRESS, process);
		sendBroadcast(intent);
	}
	

	@Override
	public void onDestroy() {
		// Disconnects a client that is still open when the service stops.
		if (mFtpClient != null && mFtpClient.isConnected()) {
			try {
				mFtpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		super.onDestroy();
	}
	
}
