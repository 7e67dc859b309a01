/*
 * Downloads a voice clip from a uri into memory, Base64-decodes the text and writes the bytes to
 * mFileName under AUDIO_DIR/loginName/recv. Whatever happens, it then removes its key from
 * MessageAsyncTask and broadcasts "img_voice_downloaded" with the file name and a status. The
 * status is false when the download returned -1 or any exception was thrown.
 */
package com.fenvero.acrophone.xmpp.task;

import android.content.Intent;
import android.util.Base64;

import com.bw.acrophone.IMSDroid;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.xmpp.downloader.DefaultDownloader;
import com.lidroid.xutils.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VoiceTaskRunnable extends TaskRunnable {

	private String mUri;
	private String mFileName;

	public VoiceTaskRunnable(MessageAsyncTask messageAsyncTask,
			MessageAsyncTask.MessageTaskCallback messageTaskCallback,
			String uri, String fileName) {
		super(messageAsyncTask, messageTaskCallback);
		this.mUri = uri;
		this.mFileName = fileName;
	}

	@Override
	protected void doInBackground() {
		boolean status = true;
		DefaultDownloader downloader = new DefaultDownloader();
		StringBuilder path = new StringBuilder();
		path.append(MessageConstant.AUDIO_DIR).append("/")
				.append(ConnectionUtils.loginName).append("/recv");
		OutputStream outputStream = null;
		FileOutputStream out = null;

		try {
			outputStream = new ByteArrayOutputStream();
			long size = downloader.downloadToStream(mUri, outputStream);
			// A size of -1 from downloadToStream counts as failure: no file is written and status
			// becomes false.
			if (size != -1) {
				byte[] data = Base64.decode(outputStream.toString(),
						Base64.DEFAULT);
				File file = new File(path.toString());
				if (!file.exists()) {
					file.mkdirs();
				}
				path.append("/").append(mFileName);
				File f = new File(path.toString());
				// Canonical paths resolve ".." and links, so a name like "../x" that leaves the
				// recv directory raises IOException, and the catch sets status false.
				if (!isInsideDir(file, f)) {
					throw new IOException("Invalid file name: " + mFileName);
				}
				if (!f.exists()) {
					f.createNewFile();
				}
				out = new FileOutputStream(path.toString());
				out.write(data);

			} else {
				status = false;
			}
		} catch (Exception e) {
			status = false;
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(outputStream);
			IOUtils.closeQuietly(out);
			// doInbackground()调用完成后，移除task中的任务
			MessageAsyncTask messageAsyncTask = taskWeakReference.get();
			if (messageAsyncTask != null) {
				messageAsyncTask.removeTask(mUri);
			}
		}
		Intent intent = new Intent();
		intent.setAction("img_voice_downloaded");
		intent.putExtra("filename", mFileName);
		intent.putExtra("status", status);
		IMSDroid.getInstance().getApplicationContext()
				.sendBroadcast(intent);
	}

	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as ".../recvX/f" from matching the prefix
		// ".../recv".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

}
