/*
 * Sends each v, i and e call to logcat. When LOG_FOLDER exists as a directory, it also appends a
 * timestamped line to a per-day UTF-8 text file there. makeFileFolder must have run for file
 * logging to happen; otherwise the file write is skipped without any message. Writes are
 * synchronized on the class, so lines from different threads do not interleave.
 */
package com.fenvero.acrophone.poc.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 对讲日志：写入logcat，对讲日志目录存在时(makeFileFolder)同时追加到当天的日志文件
 */
public class PocLogUtil {

	/**
	 * Resolved once, when the class is loaded, from the external storage root.
	 */
	public static final String LOG_FOLDER = Environment.getExternalStorageDirectory() + "/Acrophone/poclog/";

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
		writeToFile("V", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		writeToFile("I", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		writeToFile("E", tag, msg);
	}

	/**
	 * 距basetime经过的时间
	 * @param basetime 起始时间(毫秒)
	 * @return 如" +1520ms"
	 */
	public static String getCurrentBaseTime(long basetime) {
		// For a basetime 1520 ms in the past this gives " +1520ms"; the leading space is there so
		// it can be appended to a message.
		return " +" + (System.currentTimeMillis() - basetime) + "ms";
	}

	/**
	 * 创建对讲日志目录
	 */
	public static void makeFileFolder() {
		File folder = new File(LOG_FOLDER);
		// mkdirs is tried only when the folder is missing; a failure is only logged, and file
		// logging then stays off.
		if (!folder.exists() && !folder.mkdirs()) {
			Log.e("PocLogUtil", "cannot create " + LOG_FOLDER);
		}
	}

	private static synchronized void writeToFile(String level, String tag, String msg) {
		File folder = new File(LOG_FOLDER);
		if (!folder.isDirectory()) {
			return;
		}
		Date now = new Date();
		// The day names the file, so the first line written after midnight starts a new file.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
		Writer writer = null;
		try {
			// The true flag opens the file in append mode; the file is opened and closed for every
			// line.
			writer = new OutputStreamWriter(new FileOutputStream(new File(folder, day + ".txt"), true), "UTF-8");
			writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("PocLogUtil", "cannot write the log file", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e("PocLogUtil", "cannot close the log file", e);
				}
			}
		}
	}
}
