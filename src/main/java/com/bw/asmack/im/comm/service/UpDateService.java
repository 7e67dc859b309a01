/*
 * Runs FTP jobs on an IntentService worker, picking one of four jobs from the intent's
 * "uploadType" extra: upload three avatar sizes, delete a group-shared file, upload a group-shared
 * file, or upload a chat attachment. All jobs share one FTPClient field. connect logs it in,
 * update_data_ftp adds a leading "/" and calls upload, upload creates the remote folders and
 * compares remote and local sizes to choose a fresh upload or a resume, and uploadFile streams the
 * bytes. Progress and results leave as app-wide broadcasts, and each job's finally block logs out
 * and disconnects the client. Several paths and names come from static fields on Util and
 * ConnectionUtils instead of the intent.
 */
package com.bw.asmack.im.comm.service;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.jivesoftware.smack.XMPPException;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the per-job
 * fields below are overwritten by each intent and read again deeper in the upload chain.
 */
public class UpDateService extends IntentService {
	/**
	 * Remote path without the leading slash, set in uploadFileToFTP and copied into every progress
	 * broadcast sent by uploadFile.
	 */
	private String ftpPath;
	/**
	 * Name passed along with the IQ: Util.fileName, or the intent's filename when that is null.
	 */
	private String ftp_name;
	/**
	 * When true in the attachment branch, a cache copy is uploaded before the file itself; it is
	 * also echoed in the final progress broadcast.
	 */
	private boolean isOriginal = false;
	private String fileName = "";
	private String filePath = "";
	private String mTo = "";

	private static final String TAG = "UpDateService";
	/**
	 * Set by uploadFile: true only when the bytes read equal the local file length.
	 */
	public boolean isUpDateReady = false;
	public static boolean isOutOfSpace = false;
	/**
	 * Single client shared by every method; nothing here guards against two jobs using it at once
	 * beyond IntentService's one-at-a-time handling.
	 */
	public FTPClient ftpClient = new FTPClient();
	/**
	 * Local length cast to int, recorded after a complete upload.
	 */
	public int filesize;
	public AlertDialog dialog;

	private String postPath;
	private Handler handler;

	/**
	 * Callers accept only some outcomes: uploadFileToFTP treats Upload_New_File_Success and
	 * Upload_From_Break_Success as success, while uploadHeadIcon accepts Upload_New_File_Success
	 * alone.
	 */
	public static enum UploadStatus {
		Create_Directory_Fail, // 远程服务器相应目录创建失败
		Create_Directory_Success, // 远程服务器闯将目录成功
		Upload_New_File_Success, // 上传新文件成功
		Upload_New_File_Failed, // 上传新文件失败
		File_Exits, // 文件已经存在
		Remote_Bigger_Local, // 远程文件大于本地文件
		Upload_From_Break_Success, // 断点续传成功
		Upload_From_Break_Failed, // 断点续传失败
		Delete_Remote_Faild; // 删除远程文件失败
	}

	public UpDateService() {
		super("UpDateService");
	}

	public UpDateService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The bundle is used without a null check, so every intent must carry extras.
		Bundle b = intent.getExtras();
		String uploadType = b.getString("uploadType");
		if ("head".equals(uploadType)) {
			String remoteFileName = b.getString("remoteFileName");
			String localFileName = b.getString("localFileName");
			uploadHeadIcon(remoteFileName, localFileName);
		} else if ("groupFileDelete".equals(uploadType)) {
			String deleteFtpPath = b.getString("deleteFtpPath");
			deleteFileInFtp(deleteFtpPath);
		} else if ("groupShareFile".equals(uploadType)) {
			String remoteAddress = b.getString("remoteAddress");
			String PORT = b.getString("PORT");
			String userName = b.getString("userName");
			String password = b.getString("password");
			// Group sharing takes the target folder, name and local path from Util fields, not
			// from the extras, and never sends an IQ.
			uploadFileToFTP(remoteAddress, PORT, userName, password, false,
					uploadType);
		} else {
			// Any other uploadType, including a missing one, is handled as a chat attachment.
			String remoteAddress = b.getString("remoteAddress");
			String PORT = b.getString("PORT");
			String userName = b.getString("userName");
			String password = b.getString("password");
			boolean isOffLineImage = b.getBoolean("isOffLineImage");
			// These fields stay set after this call and are read later by uploadFileToFTP and
			// uploadFile.
			fileName = b.getString("filename");
			filePath = b.getString("filepath");
			mTo = b.getString("to");
			isOriginal = b.getBoolean("isOriginal");

			// The flag is inverted. An offline image goes to offlineMessage with no IQ. Anything
			// else uses the offlineFile folder and sends an IQ once uploaded.
			uploadFileToFTP(remoteAddress, PORT, userName, password,
					!isOffLineImage , uploadType);
		}
	}

	/**
	 * 删除FTP服务器上的文件
	 * 
	 * @param deleteFtpPath
	 */
	private void deleteFileInFtp(String deleteFtpPath) {
		try {

			// If the saved host equals ConnectionUtils.host, the inner FTP address is used,
			// otherwise the outer one. Port and credentials are the same for both.
			String ftp_host = new XMPPConfiguration(IMSDroid.getInstance().getApplicationContext()).getString(
					"xmpp_host", "203.0.113.81");

			boolean connected;
			
						if (ConnectionUtils.host.equals(ftp_host)) {
							connected = connect(Constants.FtpInfoIp,
									Integer.parseInt(Constants.FtpInfoPort),
									Constants.FtpInfoUsername,
									Constants.FtpInfoPassword);			
						} else {
							connected = connect(Constants.FtpInfoOuterIp,
									Integer.parseInt(Constants.FtpInfoPort),
									Constants.FtpInfoUsername,
									Constants.FtpInfoPassword);
						}
					// connect throws instead of returning false, so a failed login lands in the
					// catch block and nothing is deleted.
					if (connected) {
			String remoteFile = "/" + deleteFtpPath;
			if (remoteFile.contains("/")) {
				remoteFile = remoteFile.substring(remoteFile.lastIndexOf("/") + 1);
			}

			// The path is used as given, relative to the directory the login lands in.
			ftpClient.deleteFile(deleteFtpPath);
		} }catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Connects, chooses the remote path, uploads, and returns ftpPath. On any failure it
	 * broadcasts "ftp_error" and still returns ftpPath, which keeps its earlier value if connect
	 * threw first.
	 */
	public String uploadFileToFTP(String remoteAddress, String PORT,
			String userName, String password, boolean sendIQ, String uploadType) {
		ftp_name = Util.fileName;
		if (null == ftp_name) {
			ftp_name = fileName;
		}
		if (null!=ftp_name) {
			Log.e("---------UpdateService---------", ftp_name);
		}
		try {
			// The boolean result is ignored because connect throws on every failure.
			connect(remoteAddress, Integer.parseInt(PORT), userName, password);
			// Spaces, dashes and colons are removed, so a value shaped like "YYYY-MM-DD hh:mm:ss"
			// becomes "YYYYMMDDhhmmss", giving a per-upload folder name.
			String timestamp = ConnectionUtils.getStringTime()
					.replace(" ", "")
					.replace("-", "").replace(":", "");
			postPath = timestamp + "_" + ConnectionUtils.loginName + "/";
			// Three destinations: offlineFile/<timestamp>_<login>/ for IQ sends,
			// GroupFileShare/<toJid>/ for group files, and offlineMessage/<to>/ for offline images
			// and voice.
			if (sendIQ) {
				//通过IQ发送
				ftpPath = "offlineFile/" + postPath + ftp_name;
				
			} else if ("groupShareFile".equals(uploadType)) {
				//群文件共享
				ftpPath = "GroupFileShare/" + Util.toJid + "/" + Util.fileName;
			} else {
				//通过离线传送文件：图片 语音
				
				ftpPath = "offlineMessage/" + mTo + "/" + fileName;
			}
			UploadStatus status = null;
			// Only the attachment branch reads the filePath field. The IQ and group-share branches
			// read Util.filePath.
			if (!sendIQ && !"groupShareFile".equals(uploadType)) {
				if (isOriginal) {
					// The cache copy goes into the same remote folder under its own name. Its
					// status is then overwritten, so only the original's result decides success.
					String cachePath = MessageUtil.getCachePath(filePath);
					File cacheFile = new File(cachePath);
					// 缓存文件存在时先上传缓存文件
					if (cacheFile.exists()) {
						String ftpCachePath = "offlineMessage/" + mTo + "/"
								+ MessageUtil.getFilenameByFilepath(cachePath);
						LogUtils.e(ftpCachePath);
						status = update_data_ftp(cachePath, ftpCachePath, sendIQ);
					}
					// 上传原图
					status = update_data_ftp(filePath, ftpPath, sendIQ);
					
				} else {
					status = update_data_ftp(filePath, ftpPath, sendIQ);
				}
			} else {
				status = update_data_ftp(Util.filePath, ftpPath, sendIQ);
			}
			// Every branch assigns status, so it is not null here. File_Exits or
			// Remote_Bigger_Local also throw, so a file already on the server still triggers the
			// ftp_error broadcast.
			if (!status.equals(UploadStatus.Upload_New_File_Success)
					&& !status.equals(UploadStatus.Upload_From_Break_Success)) {
				throw new Exception("error: " + status.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.getLogger(getClass()).error(
					"--upload file to ftp error---" + e.getMessage());
			Intent intent = new Intent();
			intent.setAction("ftp_error");
			// When the filePath field is empty, the broadcast reports Util.filePath instead.
			if (!TextUtils.isEmpty(filePath)) {
				intent.putExtra("filePath", filePath);
			} else {
				intent.putExtra("filePath", Util.filePath);
			}
			IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ftpPath;
	}

	private void uploadHeadIcon(String remoteFileName, String localFileName) {
		try {
			
			// The inner or outer FTP address is chosen exactly as in deleteFileInFtp.
			String ftp_host = new XMPPConfiguration(IMSDroid.getInstance().getApplicationContext()).getString(
					"xmpp_host", "203.0.113.81");

			boolean connected;
					
						if (ConnectionUtils.host.equals(ftp_host)) {
							connected = connect(Constants.FtpInfoIp,
									Integer.parseInt(Constants.FtpInfoPort),
									Constants.FtpInfoUsername,
									Constants.FtpInfoPassword);			
						} else {
							connected = connect(Constants.FtpInfoOuterIp,
									Integer.parseInt(Constants.FtpInfoPort),
									Constants.FtpInfoUsername,
									Constants.FtpInfoPassword);
						}
					if (connected) {
			LogUtil.getLogger(getClass()).info(
					"-------start to upload avatar file-----------");
			// Avatars live under headImg/enterprise/<login>@<host>/.
			String dirPath = "headImg/enterprise/" + ConnectionUtils.loginName
					+ "@" + ConnectionUtils.host + "/";

			// Each size maps a local file to a remote one. For example, local "a" and remote "b"
			// send avatar+"a_32.png" to dirPath+"b_32.png". All three run before any check, and an
			// exception in one skips the rest.
			UploadStatus status_32 = update_data_ftp(ConnectionUtils.avatar
					+ localFileName + "_32.png", dirPath + remoteFileName
					+ "_32.png", false);
			UploadStatus status_96 = update_data_ftp(ConnectionUtils.avatar
					+ localFileName + "_96.png", dirPath + remoteFileName
					+ "_96.png", false);
			UploadStatus status_256 = update_data_ftp(ConnectionUtils.avatar
					+ localFileName + "_256.png", dirPath + remoteFileName
					+ "_256.png", false);
			LogUtil.getLogger(getClass()).info(
					"Upload avatar to FTP: " + status_32 + "--" + status_96
							+ "--" + status_256);
			// Success needs all three to be fresh uploads. A resumed or already-present file
			// counts as failure and broadcasts AVATAR_UPLOAD_FAILED.
			if (!status_32.equals(UploadStatus.Upload_New_File_Success)
					|| !status_96.equals(UploadStatus.Upload_New_File_Success)
					|| !status_256
							.equals(UploadStatus.Upload_New_File_Success)) {
				LogUtil.getLogger(getClass()).error(
						"Upload avatar to FTP failed: " + status_32 + "--"
								+ status_96 + "--" + status_256);
				throw new Exception("upload avatar failed");
			}
			Intent intent = new Intent();
			intent.setAction(Util.AVATAR_UPLOAD_SUCCESS);
			intent.putExtra("fileName", remoteFileName);
			IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
			// A second broadcast follows the success intent, which carries the remote file name.
			IMSDroid
					.getInstance()
					.getApplicationContext()
					.sendBroadcast(
							new Intent(
									"com.bw.acrophone.screens.morefragment.head"));

		} }catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction(Util.AVATAR_UPLOAD_FAILED);
			IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
					ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean uploadAvatarFile(FTPClient ftp, String localFile,
			String remoteFile) throws Exception {

		// Streams the whole local file in 1 KB chunks, appending to the remote file, then relies
		// on completePendingCommand to read the server's final reply.
		RandomAccessFile raf = new RandomAccessFile(localFile, "rwd");

		OutputStream out = ftp.appendFileStream(remoteFile);

		byte[] bytes = new byte[1024];
		int c;
		while ((c = raf.read(bytes)) != -1) {
			out.write(bytes, 0, c);
		}
		out.flush();
		raf.close();
		out.close();
		return ftp.completePendingCommand();
	}

	/**
	 * @param to
	 *            to发送图片的好友
	 * @param ftp_path
	 * @throws XMPPException
	 */
	private void upDateTheinforByFile(String to, String ftp_path,
			String filename, long length, String ftp_name)
			throws XMPPException {
		// Forwards request type 2 to Util with the length as a decimal string.
		Util.getUPDateFile(2, to, ftp_path, filename, String.valueOf(length),
				ftp_name);
	}

	/**
	 * 连接到服务器
	 * @param hostname 服务器ip地址
	 * @param port
	 * @param username
	 * @param password
	 * @return 是否连接成功
	 * @throws Exception
	 */
	public boolean connect(String hostname, int port, String username,
			String password) throws Exception {
		// The control encoding is set before connecting so that commands for this session use GBK.
		ftpClient.setControlEncoding("GBK");
		Log.e("-------connect to ftp---->", hostname);
		LogUtil.getLogger(getClass()).info(
				"-----connect to ftp-----------" + hostname);
		ftpClient.connect(hostname, port);
		// The greeting reply must be positive and the login must succeed. Anything else
		// disconnects and throws, so this method never returns false.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			if (ftpClient.login(username, password)) {
				return true;
			}
		}
		disconnect();
		LogUtil.getLogger(getClass()).info(
				"-----Connect to FTP error-----------" + hostname);
		throw new Exception("Connect to FTP error");
	}

	/**
	 * 断开与远程服务器的连接
	 * 
	 * @throws IOException
	 */
	public void disconnect() throws IOException {
		// Only closes the socket; it sends no QUIT, unlike the finally blocks, which log out
		// first.
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param local
	 *            本地文件名称，绝对路径
	 * @param remote
	 *            远程文件路径，使用"/"移动目录分割符
	 * @return 上传结果
	 * @throws Exception
	 */
	public UploadStatus upload(String local, String remote, boolean sendIQ)
			throws Exception {
		// 设置PassiveMode传输
		ftpClient.enterLocalPassiveMode();
		// 设置以二进制流的方式传输
		ftpClient.setBufferSize(1024);
		ftpClient.setControlEncoding("GBK");
		// Binary type keeps bytes unchanged; ASCII mode could rewrite line endings and break the
		// size comparison used for resuming.
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		UploadStatus result;
		// 对远程目录的处理
		String remoteFileName = remote;
		// update_data_ftp always adds a leading "/", so this branch always runs. CreateDirecroty
		// also leaves the working directory inside the target folder, which is why only the bare
		// name is used below.
		if (remote.contains("/")) {
			remoteFileName = remote.substring(remote.lastIndexOf("/") + 1);
			// 创建服务器远程目录结构，创建失败直接返回
			if (CreateDirecroty(remote, ftpClient) == UploadStatus.Create_Directory_Fail) {
				return UploadStatus.Create_Directory_Fail;
			}
		}

		Log.d(TAG, "-------------路径------------>" + remoteFileName);
		LogUtil.getLogger(getClass()).info(
				"-------------路径------------>" + remoteFileName);
		FTPFile[] files = ftpClient.listFiles(remoteFileName);
		// A single match decides by size. For example, remote 4000 and local 10000 resumes at
		// 4000. Equal sizes return File_Exits with no transfer.
		if (files.length == 1) {
			long remoteSize = files[0].getSize();
			File f = new File(local);
			long localSize = f.length();
			if (remoteSize == localSize) {
				result = UploadStatus.File_Exits;
				Log.i("TAG", "服务器中文件等于要上传文件，所以不上传");
			} else if (remoteSize > localSize) {
				result = UploadStatus.Remote_Bigger_Local;
				Log.i("TAG", "服务器中文件大于要上传文件，所以不上传");
			} else {
				Log.i("TAG", "服务器中文件小于要上传文件，所以上传");
				// 尝试移动文件内读取指针，实现断点续传
				result = uploadFile(remoteFileName, f, ftpClient, remoteSize,
						sendIQ);
				// If the resume is rejected, the partial remote file is deleted and the upload
				// restarts from offset 0.
				if (result == UploadStatus.Upload_From_Break_Failed) {
					// 如果断点续传没有成功，则删除服务器上文件，重新上传
					if (!ftpClient.deleteFile(remoteFileName)) {
						return UploadStatus.Delete_Remote_Faild;
					}
					result = uploadFile(remoteFileName, f, ftpClient, 0,
							sendIQ);
				}
			}
		} else {
			result = uploadFile(remoteFileName, new File(local), ftpClient, 0,
					sendIQ);
		}
		return result;
	}

	public UploadStatus upDateNewFile(String remoteFile, File localFile,
			FTPClient ftpClient, long remoteSize) {
		return null;

	}

	/**
	 * 递归创建远程服务器目录
	 * 
	 * @param remote
	 *            远程服务器文件绝对路径
	 * @param ftpClient
	 *            FTPClient对象
	 * @return 目录创建是否成功
	 * @throws IOException
	 */
	public UploadStatus CreateDirecroty(String remote, FTPClient ftpClient)
			throws IOException {
		UploadStatus status = UploadStatus.Create_Directory_Success;
		// Keeps everything up to the last slash, e.g. "/offlineMessage/x/a.jpg" gives
		// "/offlineMessage/x/".
		String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
		System.out.println("目录名：" + new String(directory.getBytes("GBK"), "iso-8859-1"));
		// The path is turned into GBK bytes read back as ISO-8859-1 before it is sent. If changing
		// straight to the full directory works, no folders are created.
		if (!directory.equalsIgnoreCase("/")
				&& !ftpClient.changeWorkingDirectory(new String(directory
						.getBytes("GBK"), "iso-8859-1"))) {
			// 如果远程目录不存在，则递归创建远程服务器目录
			int start = 0;
			int end = 0;
			// Skips the leading slash so the first segment is not empty.
			if (directory.startsWith("/")) {
				start = 1;
			}
			end = directory.indexOf("/", start);
			while (true) {
				// directory is a prefix of remote, so the same indices apply. For
				// "/offlineMessage/x/", the first pass takes 1..15 ("offlineMessage") and the next
				// takes 16..17 ("x").
				String subDirectory = new String(remote.substring(start, end)
						.getBytes("GBK"), "iso-8859-1");

				System.out.println("subDirectory = " + subDirectory);
				// Each change is relative, so the walk goes one level deeper per segment, creating
				// a folder only when entering it fails.
				if (!ftpClient.changeWorkingDirectory(subDirectory)) {
					if (ftpClient.makeDirectory(subDirectory)) {
						ftpClient.changeWorkingDirectory(subDirectory);
					} else {
						System.out.println("创建目录失败");
						return UploadStatus.Create_Directory_Fail;
					}
				}
				start = end + 1;
				end = directory.indexOf("/", start);
				// 检查所有目录是否创建完毕
				if (end <= start) {
					break;
				}
			}
		}
		return status;
	}

	/**
	 * 上传文件到服务器,新上传和断点续传
	 * 
	 * @param remoteFile
	 *            远程文件名，在上传之前已经将服务器工作目录做了改变
	 * @param localFile
	 *            本地文件File句柄，绝对路径
	 * @param ftpClient
	 *            FTPClient引用
	 * @return
	 * @throws Exception
	 */
	public UploadStatus uploadFile(String remoteFile, File localFile,
			FTPClient ftpClient, long remoteSize, boolean sendIQ)
			throws Exception {
		LogUtil.getLogger(getClass()).info(
				"--------> uploadFile start-----------" + remoteFile);
		// Progress is counted in twentieths. For example, 10000 bytes gives a step of 500. Files
		// under 20 bytes get step 0 and send no intermediate progress.
		long step = localFile.length() / (long) 20;
		long process = 0;
		long localreadbytes = 0L;
		RandomAccessFile raf = new RandomAccessFile(localFile, "r");
		OutputStream out = null;
		try {
		// The stream appends to any existing remote file, so a resume only needs to send the local
		// tail from remoteSize onward.
		out = ftpClient.appendFileStream(remoteFile);
		// 断点续传
		if (remoteSize > 0L) {
			ftpClient.setRestartOffset(remoteSize);
			// Progress starts where the resume begins: with remoteSize 4000 and step 500 it starts
			// at 8, so the next broadcast reports 9.
			process = step != 0L ? remoteSize / step : 0;
			raf.seek(remoteSize);
			localreadbytes = remoteSize;
		}

		byte[] bytes = new byte[1024];
		int c;
		while ((c = raf.read(bytes)) != -1) {
			out.write(bytes, 0, c);
			localreadbytes += c;
			// A broadcast is sent only when the twentieth changes. Reaching 20 is clamped and not
			// sent here, because the completion broadcast below reports 20.
			if (step != 0L && localreadbytes / step != process) {

				process = localreadbytes / step;

				if (process >= (long) 20) {

					process = 20;
					continue;
				}

				Log.e("TAG", "上传进度:" + process);
				LogUtil.getLogger(getClass()).info("上传进度:" + process);
				// 实时更新文件上传进度
				Intent intent = new Intent();
				intent.setAction(Util.FILE_UPDATE);
				intent.putExtra("filePath", localFile.getPath());
				int pro = (int) process;
				intent.putExtra("process", pro);
				intent.putExtra("ftpPath", ftpPath);

				IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		}
		out.flush();
		} finally {
		// Both streams are closed before completePendingCommand, which waits for the transfer to
		// end on the server.
		raf.close();
		if (out != null) {
			out.close();
		}
		}
		// 进行严格的文件上传是否成功判断，利用FTP Server的返回值来判断是否上传成功
		UploadStatus result;
		// The server's final reply decides the result, and the offset chooses between the resume
		// and new-file statuses.
		boolean flag = ftpClient.completePendingCommand();
		if (remoteSize > 0) {
			result = flag ? UploadStatus.Upload_From_Break_Success
					: UploadStatus.Upload_From_Break_Failed;

		} else {
			result = flag ? UploadStatus.Upload_New_File_Success
					: UploadStatus.Upload_New_File_Failed;

		}
		// On failure no completion broadcast or IQ is sent.
		if (!flag) {
			return result;
		}
		Intent intent = new Intent();

		Log.e("TAG", "上传进度:" + process);

		intent.setAction(Util.FILE_UPDATE);
		// The value 20 marks the transfer as complete to receivers.
		intent.putExtra("process", 20);
		intent.putExtra("filePath", localFile.getPath());
		intent.putExtra("ftpPath", ftpPath);
		intent.putExtra("isOriginal", isOriginal);
		IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
		// The IQ uses the Util fields and ftpPath, not this method's parameters.
		if (sendIQ) {
			upDateFileUpdateReady(ftpPath, Util.toJid, Util.fileName,
					new File(Util.filePath).length() + "", ftp_name);
		}
		// If the byte count does not match, Util.filePath is uploaded again to ftpPath and that
		// call's status is not used.
		if (localreadbytes == localFile.length()) {
			filesize = (int) localFile.length();
			isUpDateReady = true;
		} else {
			isUpDateReady = false;
			update_data_ftp(Util.filePath, ftpPath, sendIQ);
		}
		return result;
	}

	/**
	 * 发送IQ到服务器
	 * 
	 * @param filepath
	 *            FTP上的文件路径
	 * @param toJid
	 *            好友jid
	 * @param fileName
	 *            文件名
	 * @param fileLength
	 *            文件长度
	 * @param ftp_name
	 */
	private void upDateFileUpdateReady(String filepath, String toJid,
			String fileName, String fileLength, String ftp_name)
			throws XMPPException {
		// Forwards request type 3 to Util, with the FTP path first and the recipient second.
		Util.getUPDateFile(3, filepath, toJid, fileName, fileLength, ftp_name);
	}

	/**
	 * 上传文件的具体实现上传
	 * 
	 * @param path
	 *            本地上传文件的路径
	 * @param ftp_path
	 *            FTP保存的路径与名称
	 * @throws Exception
	 */
	protected UploadStatus update_data_ftp(String path, String ftp_path,
			boolean sendIQ) throws Exception {
		// Adds a leading slash, e.g. "offlineMessage/x/a.jpg" becomes "/offlineMessage/x/a.jpg",
		// so upload always creates and enters the folders.
		return upload(path, "/" + ftp_path, sendIQ);
	}

}
