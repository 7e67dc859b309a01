/*
 * Downloads a new application package from an FTP server inside a started service, keeps one
 * notification updated with progress, and opens the package installer when the file has arrived.
 * onStartCommand works out the remote directory, the remote file name and the local target, posts
 * the first notification and starts updateRunnable on a new thread. That thread picks the FTP
 * address, calls connect and then downofflineFileProcess, and reports the outcome to
 * updateHandler, which runs on the main thread and replaces the notification. The fields set in
 * onStartCommand are read later by the worker thread, so onStartCommand must run before the
 * download starts.
 */
package com.bw.acrophone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 
 * 程序版本更新服务
 */
public class VersionUpdateService extends Service
{
	/**
	 * Static, so every instance shares it; it is set true when the worker starts and set false
	 * when updateHandler gets either result.
	 */
	public static boolean isDownloadRunning = false;
	/**
	 * Set only when external storage is mounted. Otherwise it stays null, the worker throws when
	 * it reads it, and the catch turns that into DOWNLOAD_FAIL.
	 */
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Intent updateIntent = null;
	/**
	 * Starts as an empty activity intent and is replaced by the install intent once the download
	 * completes. Each progress notification uses whatever value it holds at that moment.
	 */
	private PendingIntent updatePendingIntent = null;

	/**
	 * Values for Message.what that the worker sends to updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	// 传递参数名
	public static final String REMOTE_FILE = "remoteFilepath";
	private String remoteFilepath;
	private String remoteDir;
	private String remoteFilename;
	/**
	 * A single client shared by connect, downofflineFileProcess and disconnect, so they must run
	 * in that order on the same thread.
	 */
	public FTPClient ftpClient = new FTPClient();
	/**
	 * Bound to the main looper each time it is used, so the worker thread can show toasts and
	 * start the installer.
	 */
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Without an intent there is no path to read, so no download is started.
		if (intent == null)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		remoteFilepath = intent.getStringExtra(REMOTE_FILE);
		if (!FecUtil.isNullString(remoteFilepath))
		{
			// The last segment becomes the file name and the rest becomes the directory. For
			// example, "/a/b.apk" splits into ["", "a", "b.apk"], giving remoteDir "/a/" and
			// remoteFilename "b.apk". Trailing empty segments are dropped, so "dir/" gives
			// remoteDir "" and remoteFilename "dir".
			String[] dirInfo = remoteFilepath.split("/");
			remoteDir = "";
			for (int i = 0; i < dirInfo.length - 1; i++)
			{
				remoteDir += dirInfo[i] + "/";
			}
			remoteFilename = dirInfo[dirInfo.length - 1];
		}
		else
		{
			// Fallback used when the extra fails the FecUtil.isNullString check.
			remoteDir = "clientVersion/";
			remoteFilename = "acrophone.apk";
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			updateDir = new File(Environment.getExternalStorageDirectory(), "Acrophone/download/");
			updateFile = new File(updateDir.getPath(), remoteFilename);
		}
		this.updateNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
		this.updateIntent = new Intent();
		// Gives the progress notification a content intent. updateHandler later swaps it for the
		// install intent.
		this.updatePendingIntent = PendingIntent.getActivity(this, 0, this.updateIntent, 0);
		nb.setSmallIcon(R.drawable.ic_online);
		String appName = getString(R.string.client_name);
		nb.setContentTitle(appName + "下载中");
		nb.setTicker("开始下载");
		nb.setContentIntent(this.updatePendingIntent);
		Notification notification = nb.build();
		// Every later notification also uses id 0, so each one replaces this one instead of
		// stacking.
		this.updateNotificationManager.notify(0, notification);
		// Network I/O cannot run on the main thread on Android, so the transfer runs on its own
		// thread.
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
		return super.onStartCommand(intent, flags, startId);
	}

	private void stopUpdateService()
	{
		try
		{
			stopSelf();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created without an explicit Looper, so it attaches to the thread that builds the service,
	 * which is the main thread.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.i("app", "what :" + msg.what);
			switch (msg.what)
			{
			case DOWNLOAD_COMPLETE:
				isDownloadRunning = false;
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Tapping the completion notification opens the installer for the downloaded file.
				// downofflineFileProcess has already posted a direct installer launch on success.
				updatePendingIntent = PendingIntent.getActivity(VersionUpdateService.this, 0, installIntent, 0);
				NotificationCompat.Builder nc = new NotificationCompat.Builder(VersionUpdateService.this);
				nc.setSmallIcon(R.drawable.ic_online);
				nc.setContentTitle(getString(R.string.client_name));
				nc.setTicker("新版本下载完成");
				nc.setContentText("新版本下载完成");
				nc.setContentIntent(VersionUpdateService.this.updatePendingIntent);
				Notification notification = nc.build();
				// The notification is removed as soon as it is tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;
				VersionUpdateService.this.updateNotificationManager.notify(0, notification);
				VersionUpdateService.this.stopUpdateService();
				break;
			case DOWNLOAD_FAIL:
				isDownloadRunning = false;
				NotificationCompat.Builder nf = new NotificationCompat.Builder(VersionUpdateService.this);
				nf.setSmallIcon(R.drawable.ic_online);
				nf.setContentTitle(getString(R.string.client_name));
				nf.setTicker("下载失败，请从新下载");
				nf.setContentText("下载失败，请从新下载");
				// No new intent is built here, so this notification keeps the last content intent
				// that was set.
				nf.setContentIntent(VersionUpdateService.this.updatePendingIntent);
				Notification notificationFail = nf.build();// 下载失败相应的 也应提示

				VersionUpdateService.this.updateNotificationManager.notify(0, notificationFail);
				break;
			// Any other code only stops the service.
			default:
				VersionUpdateService.this.stopUpdateService();
				break;
			}
		}
	};

	class updateRunnable implements Runnable
	{
		/**
		 * The message is obtained once and each branch of run sends it exactly once, because a
		 * Message must not be reused after it has been sent.
		 */
		Message message = VersionUpdateService.this.updateHandler.obtainMessage();

		public void run()
		{
			// Success is assumed by default; only the failure paths overwrite it.
			this.message.what = DOWNLOAD_COMPLETE;
			isDownloadRunning = true;
			try
			{
				// The directory and an empty file are created up front so that the output stream
				// has a target.
				if (!VersionUpdateService.this.updateDir.exists())
				{
					VersionUpdateService.this.updateDir.mkdirs();
				}
				if (!VersionUpdateService.this.updateFile.exists())
				{
					VersionUpdateService.this.updateFile.createNewFile();
				}
				// 登录主机为内网地址时使用内网FTP，否则使用外网FTP
				XMPPConfiguration xmppConfig = new XMPPConfiguration(IMSDroid.getInstance().getApplicationContext());
				String host = xmppConfig.getString("xmpp_host", "203.0.113.10");
				String ftpIP = "";
				if (ConnectionUtils.host.equals(host))
				{
					ftpIP = Constants.FtpInfoIp;
				}
				else
				{
					ftpIP = Constants.FtpInfoOuterIp;
				}
				// The port is stored as a string. A non-numeric value throws
				// NumberFormatException, which the catch below reports as failure.
				connect(ftpIP, Integer.parseInt(Constants.FtpInfoPort), Constants.FtpInfoUsername,
						Constants.FtpInfoPassword);
				long fileSize = downofflineFileProcess(ftpClient, remoteDir, remoteFilename, updateFile);
				// The value is the last progress percentage (0 to 100), not a byte count, so any
				// positive value counts as success.
				if (fileSize > 0)
				{
					VersionUpdateService.this.updateHandler.sendMessage(this.message);
				}
				else
				{
					this.message.what = DOWNLOAD_FAIL;
					VersionUpdateService.this.updateHandler.sendMessage(this.message);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Log.i("app", "" + ex.toString());
				this.message.what = DOWNLOAD_FAIL;
				VersionUpdateService.this.updateHandler.sendMessage(this.message);
			}
		}
	}

	/**
	 * Streams an HTTP URL into the file, updates notification 0 as it goes, and returns the number
	 * of bytes written.
	 */
	public long downloadUpdateFile(String down_url, File file) throws Exception
	{
		int down_step = 10;// 提示step//设置间隔进度
		int totalSize;// 文件总大小
		long downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经提示过的进度
		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection httpURLConnection = null;
		try
		{
			URL url = new URL(down_url);
			httpURLConnection = (HttpURLConnection) url.openConnection();

			httpURLConnection.setRequestProperty("User-Agent", "PacificHttpClient");// 设置User-Agent

			if (updateCount > 0)
			{
				httpURLConnection.setRequestProperty("RANGE", "bytes=" + updateCount + "-");// 设置获取实体数据的范围
			}

			httpURLConnection.setConnectTimeout(10000);// 设置连接超时为10秒
			httpURLConnection.setReadTimeout(20000);// 设置读取超时为20秒

			totalSize = httpURLConnection.getContentLength();// 总长度
			// Only a 404 status is turned into an exception here.
			if (httpURLConnection.getResponseCode() == 404)
			{
				throw new Exception("fail!");
			}
			inputStream = httpURLConnection.getInputStream();
			outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
			byte[] buffer = new byte[1024 * 4];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;
				// The first chunk always posts a notification and raises updateCount to 10. After
				// that, a notification is posted only when the percentage minus 10 exceeds
				// updateCount. With updateCount at 10, for example, the next one fires at 21%,
				// which raises updateCount to 20; the one after that fires at 31%.
				if (updateCount == 0
						|| (int) (downloadCount * 100 / totalSize) - down_step > updateCount)
				{
					updateCount += down_step;
					NotificationCompat.Builder nc = new NotificationCompat.Builder(this);
					nc.setSmallIcon(R.drawable.ic_online);
					nc.setContentTitle(getString(R.string.client_name) + "下载中");
					nc.setContentText((int) (downloadCount * 100 / totalSize) + "%");
					nc.setContentIntent(this.updatePendingIntent);
					Notification notification = nc.build();
					this.updateNotificationManager.notify(0, notification);
				}
			}
		}
		finally
		{
			// This runs whether or not the copy succeeded, so the connection and both streams are
			// released on every path.
			if (httpURLConnection != null)
			{
				httpURLConnection.disconnect();
			}
			if (inputStream != null)
			{
				inputStream.close();
			}
			if (outputStream != null)
			{
				outputStream.close();
			}
		}

		return downloadCount;
	}

	public boolean connect(String hostName, int port, String username, String password) throws IOException
	{
		// Commands and listings use GBK, so non-ASCII remote names are encoded to match the
		// server.
		ftpClient.setControlEncoding("GBK");
		boolean flag = false;

		// A network failure throws IOException here, which reaches the catch in
		// updateRunnable.run.
		ftpClient.connect(hostName, port);
		// 判断登陆连接是否成功
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(username, password))
		{
			// Binary mode stops the FTP layer from rewriting line endings inside the package
			// bytes.
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			flag = true;
		}
		else
		{
			disconnect();
			// connect runs on the worker thread, and a Toast must be shown from the main thread.
			handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(VersionUpdateService.this, "连接FTP服务器失败", 0).show();
				}
			});
		}
		return flag;
	}

	/**
	 * Returns the last progress percentage reached. It returns 0 if no listed file matches
	 * fileName or an IOException occurs. On success it also posts the installer launch.
	 */
	public long downofflineFileProcess(FTPClient ftpClient, String fileDir, String fileName, final File saveFile)
	{
		long step = 0;
		try
		{
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply))
			{
				disconnect();
			}
			ftpClient.changeWorkingDirectory(fileDir);
			// Passive mode has the client open the data connections itself, which is needed for
			// listFiles and retrieveFileStream behind NAT.
			ftpClient.enterLocalPassiveMode();
			// Only an exact name match in the listing is downloaded; with no match, step stays 0.
			FTPFile[] fs = ftpClient.listFiles();
			for (FTPFile ff : fs)
			{
				if (ff.getName().equals(fileName))
				{
					long lRemoteSize = ff.getSize();
					System.out.println("ftp服务器的文件名:" + ff.getName());
					File f = saveFile;
					OutputStream os = new FileOutputStream(f);
					InputStream is = null;
					try
					{
					is = VersionUpdateService.this.ftpClient.retrieveFileStream(ff.getName());
					byte[] bytes = new byte[1024];
					long localSize = 0L;
					long nowProcess = 0;
					// The number of bytes in one percent. For example, a 2,000,000-byte file gives
					// 20,000, so after 450,000 bytes nowProcess is 22.
					long percent = lRemoteSize / 100;

					int c;
					while ((c = is.read(bytes)) != -1)
					{
						os.write(bytes, 0, c);
						localSize += c;
						nowProcess = localSize / percent;
						// A notification is posted only when the percentage moves forward, and the
						// value is capped at 100.
						if (nowProcess > step)
						{
							step = nowProcess;
							if (step > 100)
							{
								step = 100;
							}
							System.out.println("下载进度：" + step);
							NotificationCompat.Builder nc = new NotificationCompat.Builder(VersionUpdateService.this);
							nc.setContentTitle(getString(R.string.client_name) + "下载中");
							nc.setContentText(step + "%");
							nc.setSmallIcon(R.drawable.ic_acrophone);
							nc.setContentIntent(VersionUpdateService.this.updatePendingIntent);
							Notification notification = nc.build();
							VersionUpdateService.this.updateNotificationManager.notify(0, notification);
						}
					}
					}
					finally
					{
						// The nested finally closes the file stream even if closing the FTP stream
						// throws.
						try
						{
							if (is != null)
							{
								is.close();
							}
						}
						finally
						{
							os.close();
						}
					}

					// Closing the stream from retrieveFileStream does not finish the transfer;
					// completePendingCommand reads the server's final reply.
					boolean isDo = VersionUpdateService.this.ftpClient.completePendingCommand();
					if (isDo)
					{
					}
				}
			}
			ftpClient.logout();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any progress made before the error is discarded so that the caller reports failure.
			step = 0;
		}
		finally
		{
			// The client is disconnected on every path, and errors during disconnect are ignored.
			if (ftpClient.isConnected())
				try
				{
					ftpClient.disconnect();
				}
				catch (IOException localIOException)
				{
				}
		}
		// startToSetup starts an activity, so it is posted to the main thread rather than called
		// from the worker.
		if (step > 0)
		{
			handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				public void run()
				{
					startToSetup(saveFile.getPath());
				}
			});
		}
		return step;
	}

	public void startToSetup(String path)
	{
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		// The call comes from a Service context with no activity task, so NEW_TASK is required.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The installer is opened through a file: URI pointing at the downloaded package.
		i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(i);
	}

	public void disconnect() throws IOException
	{
		// Does nothing when the client is not connected, so it can be called more than once.
		if (ftpClient.isConnected())
		{
			ftpClient.disconnect();
		}
	}

}
