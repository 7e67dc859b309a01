package com.fenvero.acrophone.xmpp.downloader;

import com.lidroid.xutils.bitmap.download.FTPDownloader;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDownloader {

	public long downloadToStream(String uri, OutputStream outputStream) {
	    LogUtils.e("-------start--------downloadToStream");
		BufferedInputStream bis = null;
		long total = -1;
		long currCount = 0;
		long fileLength = 0;
		FTPDownloader fTPDownloader = null;
		try {
			if (uri.startsWith("/")) {
				FileInputStream fileInputStream = new FileInputStream(uri);
				fileLength = fileInputStream.available();
				bis = new BufferedInputStream(fileInputStream);
			} else if (uri.startsWith("assets/")) {
				// asset: no stream is opened here
			} else if (uri.startsWith("ftp://")) {
				String username = "";
				String password = "";
				String ip = "";
				String port = "";
				String path = "";
				String[] data = uri.split(":");
				if (data.length == 3) {
					username = data[1].substring(2);
					password = data[2].split("@")[0];
					ip = data[2].substring((data[2].indexOf("@") + 1),
							data[2].indexOf("/"));
					path = data[2].substring(data[2].indexOf("/") + 1,
							data[2].length());
				} else if(data.length == 4){
					username = data[1].substring(2);
					password = data[2].split("@")[0];
					ip = data[2].split("@")[1];
					port = data[3].substring(0, data[3].indexOf("/"));
					path = data[3].substring(data[3].indexOf("/"),
							data[3].length());
					
				}else{
				    throw new Exception("FTP scheme is not right here, example: ftp://username:password@ip:port/path");
				}
                fTPDownloader = new FTPDownloader();
				LogUtils.e("-----------connect------------");
				// An empty port means the three-part form was parsed, so the standard FTP port 21
				// is used.
				if(port.equals("")){
					fTPDownloader.connect(ip, 21, username, password);
				}else{
					fTPDownloader.connect(ip, Integer.parseInt(port), username,
							password);
				}
				LogUtils.e("-----------connect over------------");
				bis = new BufferedInputStream(fTPDownloader.getStream(
						fTPDownloader.ftpClient,
						path.substring(0, Math.max(path.lastIndexOf("/"), 0)),
						path.substring(path.lastIndexOf("/") + 1,
								path.length())));
				total = Long.MAX_VALUE;
				fileLength = fTPDownloader.remoteSize;
			} else {
				URL url = new URL(uri);
				URLConnection urlConnection = url.openConnection();
				bis = new BufferedInputStream(urlConnection.getInputStream());
				total = urlConnection.getExpiration();
				fileLength = urlConnection.getContentLength();
			}
			byte[] buffer = new byte[4096];
			// The buffered wrapper is flushed but never closed, so the caller keeps ownership of
			// outputStream.
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			int len;
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
				currCount += len;
			}
			bos.flush();
		} catch (Throwable e) {
			total = -1;
			LogUtils.e(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(bis);
			if (fTPDownloader != null) {
				try {
					fTPDownloader.disconnect();
				} catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}
		// The result is -1 after any failure, Long.MAX_VALUE after an FTP copy and getExpiration()
		// after a URL connection.
		return total;
	}
}
