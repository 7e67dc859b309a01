/*
 * Static helpers for chat messages. They classify message text by its marker strings, build and
 * take apart file paths under per-user storage directories, format sizes and text, read image
 * bounds and decode thumbnails, and send broadcasts that tell screens to refresh. The marker
 * strings tie the methods together: getOfflineMessageBody wraps an image filename as
 * "/~#>name<B%~", getMessageType detects that form, and getFilePathFromMsg, getPicName,
 * splitImageMessage and getCombineMeg take it apart again. State is shared through static fields:
 * this class's formatter, the login names in ConnectionUtils, and the application context from
 * IMSDroid.
 */
package com.fenvero.acrophone.message.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.PersonalConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageUtil {
	/**
	 * Shared by every call to getSendVideoName and produces a 17-digit timestamp. SimpleDateFormat
	 * keeps mutable state while it formats.
	 */
	public static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmssSSS");

	public enum MessageType {
		text, image, voice, video, file, notice, groupShareFile, autoBack, location;
	}

	// 获取当前网络环境, 并判断是否可以下载图片
	public static boolean isDownloadImage(Context context) {
		// Util.ConnStyle result 1 always allows downloads, and -1 defers to the saved
		// "auto_download_2g3g" setting. Any other result returns false.
		boolean ret = Util.ConnStyle(context) == 1;
		if (Util.ConnStyle(context) == -1) {
			PersonalConfiguration configuration = new PersonalConfiguration(
					context);
			ret = configuration.getBoolean("auto_download_2g3g",
					Constants.DEFAULT_AUTODOWNLOAD2G3G);
		}
		return ret;
	}

	/**
	 * mkdir creates only the last directory level, so this returns false when the parent directory
	 * does not exist.
	 */
	public static boolean checkDir(String path) {
		File fileDir = new File(path);
		return fileDir.exists() ? true : fileDir.mkdir();
	}

	// 获取对应消息的发送中状态
	public static String getSendingStatus(MessageType type) {
		// Types without a case, such as text or file, fall through to an empty string. The same
		// holds for the mapping methods below.
		switch (type) {
		case voice:
			return "sending_voice";
		case image:
			return "sending_iamge";
		case video:
			return "sending_video";
		}
		return "";
	}

	// 获取对应消息的发送失败状态
	public static String getFailStatus(MessageType type) {
		switch (type) {
		case voice:
			return "fail_voice";
		case image:
			return "fail_image";
		}
		return "";
	}

	// 获取对应消息类型的描述
	public static String getDescription(MessageType type) {
		switch (type) {
		case voice:
			return "voice";
		case image:
			return "picture";
		}
		return "";
	}

	// 获取离线消息 消息体
	public static String getOfflineMessageBody(MessageType type) {
		switch (type) {
		case voice:
			return "[语音]";
		case image:
			return "[图片]";
		case video:
			return "[小视频]";
		}
		return "";
	}

	/**
	 * The image form "/~#>name<B%~" is what getMessageType(String) detects and what
	 * getFilePathFromMsg strips back to the name, four characters at each end.
	 */
	public static String getOfflineMessageBody(MessageType type,
			String filename) {
		switch (type) {
		case voice:
			return "[语音]";
		case image:
			return "/~#>" + filename + "<B%~";
		case video:
			return "[小视频]";
		}
		return "";
	}

	// 判断消息类型
	public static MessageType getMessageType(String message) {
		// Checks run in this order: image, video, voice, location, then text. A body carrying
		// several markers gets the first matching type.
		if (message == null) {
			return MessageType.text;
		}
		if (message.contains("<B%~")) {
			int index = message.indexOf("<B%~");
			int count = 0;
			while (index != -1) {
				count++;
				index = message.indexOf("<B%~", index + 1);
			}
			int emoIndex = message.indexOf("[UC]");
			int emoCount = 0;
			while (emoIndex != -1) {
				emoCount++;
				emoIndex = message.indexOf("[UC]", emoIndex + 1);
			}
			// A body is an image only when some "<B%~" has no matching "[UC]". For example,
			// "/~#>[UC]x<B%~" counts 1 and 1, so it is not an image; "/~#>a.jpg<B%~" counts 1 and
			// 0, so it is.
			if (count != emoCount) {
				return MessageType.image;
			}
		}
		if (message.contains("<C%~")) {
			return MessageType.video;
		}
		if (message.contains("<V%~")) {
			return MessageType.voice;
		}
		if (message.contains("[位置]")) { // 先简单判断
			return MessageType.location;
		}
		return MessageType.text;
	}

	// 通过消息获取文件的路径
	public static String getFilePathFromMsg(IMMessage msg, MessageType type) {
		String message = msg.getContent();
		if (type.equals(MessageType.voice)) {
			// Voice content must contain '&' somewhere after index 4. The name is the text between
			// index 4 and the last '&'.
			message = resolveInDir(Util.AUDIOPATH + "/"
					+ ConnectionUtils.loginName + "/send",
					message.substring(4, message.lastIndexOf("&")));
		} else if (type.equals(MessageType.image)) {
			// Drops the four-character markers at each end, so "/~#>a.jpg<B%~" gives "a.jpg".
			message = resolveInDir(Util.PICPATH,
					message.substring(4, message.length() - 4));
		}
		return message;
	}

	// 拼接目录与文件名，保证结果位于该目录之内
	private static String resolveInDir(String dir, String name) {
		// Returns the joined path only when its canonical form lies strictly inside dir; otherwise
		// it falls back to a sanitized name. For example, "../x" becomes "___x", and an empty name
		// yields dir + "/".
		File base = new File(dir);
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = new File(base, name).getCanonicalPath();
			// Appending the separator stops a sibling such as "/picX" from matching a base of
			// "/pic".
			if (targetPath.startsWith(basePath + File.separator)) {
				return dir + "/" + name;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir + "/" + name.replace('/', '_').replace('\\', '_')
				.replace("..", "__");
	}

	// 判断好友是否在线
	public static boolean isOnline(String to) {
		// A friend counts as online whenever the status manager holds any presence for the JID.
		return XmppEngine.getInstance().getStatusManager()
				.getPresenceByJid(to) != null;
	}

	// 将uri转换成path
	public static String getFilePathByUri(Uri uri) {
		// Rebuilds only the path part from its segments, without scheme or authority. A URI with
		// no segments gives "".
		List<String> pathSegments = uri.getPathSegments();
		StringBuilder stringBuilder = new StringBuilder();
		for (String p : pathSegments) {
			stringBuilder.append("/").append(p);
		}
		return stringBuilder.toString();
	}

	// 通知界面更新文件下载状态
	public static void sendDownloadedBroadCast(String filename) {
		// Receivers listen for the "img_voice_downloaded" action and read the "filename" extra.
		Intent intent = new Intent("img_voice_downloaded");
		intent.putExtra("filename", filename);
		IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	// 通过文件路径获取文件名
	public static String getFilenameByFilepath(String filepath) {
		// Returns the text after the last '/'. Trailing empty pieces are dropped by split, so
		// "a/b/" gives "b".
		if (filepath == null) {
			return null;
		}
		String[] tmpStrArray = filepath.split("/");
		return tmpStrArray[tmpStrArray.length - 1];
	}

	// 获取当前正在发送文件
	public static String getPreContent(String filename, boolean isOffline) {
		// The resource strings are format patterns that receive the filename. The offline flag
		// picks between the two patterns.
		return isOffline ? String.format(IMSDroid.getInstance()
				.getApplicationContext().getResources()
				.getString(R.string.sending_offline_file), filename) : String
				.format(IMSDroid.getInstance().getApplicationContext()
						.getResources()
						.getString(R.string.sending_online_file), filename);

	}

	// 获取完成的 文件内容
	public static String getFinishContent(String filename, boolean isOffline) {
		return isOffline ? String.format(IMSDroid.getInstance()
				.getApplicationContext().getResources()
				.getString(R.string.send_offline_file_success), filename)
				: String.format(IMSDroid.getInstance().getApplicationContext()
						.getResources()
						.getString(R.string.send_online_file_success), filename);
	}

	// 构造文件的message内容
	public static String getFileMsgContent(String fileName, boolean isOffline) {
		return isOffline ? "离线文件'" + fileName + "'"
				: "文件'" + fileName + "'";
	}

	// 格式化文件大小
	public static String formatFileSize(String filesize) {
		// Values are rounded to one decimal. For example, 1536 gives "1.5K", 1048576 gives "1.0M"
		// and 500 gives "500B". Non-numeric text throws NumberFormatException.
		if (TextUtils.isEmpty(filesize)) {
			return "0B";
		}
		long fileSize = Long.parseLong(filesize);
		if (fileSize >= 1024 && fileSize < 1024 * 1024) {
			float displaySize = fileSize / 1024f;
			double f = Math.round(displaySize * 10) / 10.0;
			filesize = f + "K";
		} else if (fileSize >= 1024 * 1024) {
			float displaySize = fileSize / (1024 * 1024f);
			double f = Math.round(displaySize * 10) / 10.0;
			filesize = f + "M";
		} else {
			filesize = fileSize + "B";
		}
		return filesize;
	}

	/**
	 * Maps a message to a list row type from 0 to 7. Chat type 0 gives codes 0, 2, 4 and 6, and
	 * chat type 1 gives 1, 3, 5 and 7. Null content or any other chat type falls back to 0 or 1.
	 */
	public static int getMessageType(IMMessage msg) {
		String message = msg.getContent();
		int msgType = msg.getMsgType();
		if (message != null) {
			// 如果是接收到的文本消息，需要判断是否含有文件标识，并做相应的消息展示处理。
			switch (msgType) {
			case 0:
				// Unlike getMessageType(String), any "[UC]" anywhere disqualifies the whole
				// message from being an image.
				if (message.contains("<B%~")
						&& !message.contains("[UC]")) {
					return 2; // 图片的消息类型
				} else if (message.contains("<V%~")) {
					return 4; // 录音的信息类型
				} else {
					if (msg.getFileName() != null
							&& !msg.getFileName().isEmpty()
							&& !"".equals(msg.getFileName())) {
						return 6; // 文件的消息类型
					} else {
						return 0; // 刚好为所有消息类型的偏移量，故返回其本身。
					}
				}
			case 1:
				if (message.contains("<B%~")
						&& !message.contains("[UC]")) {
					return 3; // 群聊图片的消息类型
				} else if (message.contains("<V%~")) {
					return 5; // 群聊录音的信息类型
				} else {
					if (msg.getFileName() != null
							&& !msg.getFileName().isEmpty()
							&& !"".equals(msg.getFileName())) {
						return 7; // 群聊文件的消息类型
					} else
						return 1; // 群聊text的消息类型
				}
			}
		}

		if (msgType != 0) {
			return 1; // 默认走文本类型
		} else {
			return 0; // 文本消息的偏移量是0
		}

	}

	/**
	 * Each char equal to 12288 becomes 32. Each char strictly between 65280 and 65375 is shifted
	 * down by 65248, so 65281 becomes 33.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Brackets, '!' and ':' are swapped for their ASCII forms first, then the listed characters
	 * are removed and the result is trimmed.
	 */
	public static String stringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Returns false without creating the target when the source is missing. Otherwise
	 * FileOutputStream creates or truncates the target before the channel transfer.
	 */
	public static boolean fileChannelCopy(File source, File target) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel fcin = null;
		FileChannel fcout = null;
		boolean ret = false;
		if(!source.exists()) return ret;
		try {
			fi = new FileInputStream(source);
			fo = new FileOutputStream(target);
			fcin = fi.getChannel();
			fcout = fo.getChannel();
			long size = fcin.size();
			fcin.transferTo(0, size, fcout);
			ret = true;
		} catch (IOException ie) {
			ie.printStackTrace();
			LogUtil.getLogger(MessageUtil.class).error(ie.getMessage());
		} finally {
			try {
				fi.close();
				fcin.close();
				fo.close();
				fcout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * The database is updated before the broadcast, so the screen reloads the new status when it
	 * refreshes.
	 */
	public static void updateAndSend(IMMessage msg, String content) {
		// 更新数据库的发送状态
		MessageDao.getInstance().updateMessageStatus(msg, content);

		// 发送广播，告诉ChatActivity更新界面
		Intent intent = new Intent("update_chat_activity");

		IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Any JID containing "conference" anywhere is treated as a group chat. A null JID is not.
	 */
	public static boolean isMultiChat(String to) {
		if (to != null && to.contains("conference")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rooms in NotPersistentJidList take their name from RoomNameList; all others ask
	 * Util.getUcRoomName. An empty result falls back to the text before '@'.
	 */
	public static String getRoomNameByJid(String roomJid) {
		String roomname;
		if (ContacterManager.NotPersistentJidList.contains(roomJid)) {
			 // 非持久群从服务器获取到的群roomnames中获取
			roomname = ContacterManager.RoomNameList.get(roomJid);
		} else {
			roomname = Util.getUcRoomName(roomJid);
		}
		if (roomname == null || "".equals(roomname)) {
			roomname = roomJid.split("@")[0]; // 如果不能获得返回jid前缀
		}
		return roomname;
	}

	/**
	 * 由于图片和文字和在一起，这个方法返回一个分流的数组，方便消息界面处理
	 */
	public static List<String> splitImageMessage(String input) {
		// Splitting on "<B%~" removes the closing marker. For example, "hi/~#>a.jpg<B%~ok" gives
		// "hi", "/~#>a.jpg" and "ok", while getCombineMeg keeps both markers.
		List<String> list = new ArrayList<String>();
		String[] strArray = input.split("<B%~");
		for (String str : strArray) {
			int imgStartIndex = str.indexOf("/~#>");
			if (imgStartIndex == -1) {
				// 非图片消息
				list.add(str);
			} else {
				if (imgStartIndex != 0) {
					// 说明图片前面有文本消息
					String subString = str.substring(0, imgStartIndex);
					list.add(subString);
				}
				// 添加图片消息
				String subImgString = str.substring(imgStartIndex);
				list.add(subImgString);
			}
		}
		return list;
	}

	/**
	 * Together with isEmoStr, sorts a "/~#>" string by whether it also contains "[UC]"; a string
	 * without "/~#>" satisfies neither.
	 */
	public static boolean isPicStr(String str) {
		return str != null && str.contains("/~#>")
				&& !str.contains("[UC]");
	}

	public static boolean isEmoStr(String str) {
		return str != null && str.contains("/~#>")
				&& str.contains("[UC]");
	}

	/**
	 * Takes the piece right after the first "/~#>" and cuts four characters from its end when it
	 * holds "<B%~". Both "/~#>a.jpg" and "/~#>a.jpg<B%~" give "a.jpg".
	 */
	public static String getPicName(String str) {
		String picName = null;
		if (str != null) {
			String[] tmpStrArr = str.split("/~#>");
			if (tmpStrArr.length > 1) {
				picName = tmpStrArr[1];
				if (picName.contains("<B%~")) {
					picName = picName.substring(0, picName.length()
							- "<B%~".length());
				}
			}
		}
		return picName;
	}

	// 原图不压缩直接进行base64化并写入目标文件
	public static void covertToBase64WithoutCompress(String sourcePath,
			String desPath) {
		// 原图进行base64化
		File imgFile = new File(sourcePath);

		// Writes the Base64 text over desPath with the platform default charset. Failures are only
		// printed, and the caller gets no result.
		String fileBase64 = FormatTools.setFileToBase64WithoutCompress(imgFile);

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(new File(desPath)));
			bw.write(fileBase64);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 移除缓存文件,只移除文件，不移除文件夹
	public static boolean removeCacheFile(String path) {
		// Returns false for directories and missing paths, so only a real file deletion reports
		// true.
		File fileDir = new File(path);
		if (fileDir.exists() && fileDir.isFile()) {
			return fileDir.delete();
		}
		return false;
	}

	/**
	 * The first decode reads only the bounds. The sample size is the original width divided by 200
	 * dp in pixels, so 1200 wide over 600 px gives 2. A narrower image gives 0, which the decoder
	 * treats as no subsampling.
	 */
	public static Bitmap getThumbnail(String path, Context context,
			boolean isUnRead) {

		// 获取图片的宽和高，但是并不把图片加载到内存中
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		int orgWidth = options.outWidth;

		options.inJustDecodeBounds = false;// 设为false

		int px = FecUtil.Dp2Px(context, 200);
		options.inSampleSize = orgWidth / px;
		options.outWidth = px;
		if (isUnRead) {
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}
		options.inPurgeable = true; // 同时设置才会有效
		options.inInputShareable = true; // 当系统内存不够时候图片自动被回收

		return getThumbnail(path, options);
	}

	/**
	 * Files over 1048576 bytes are decoded at half width and half height; smaller files keep full
	 * size.
	 */
	@SuppressLint("NewApi")
	public static Bitmap getThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.decodeFile(path, options);
		LogUtils.e(new File(path).length() + "-----------------");
		if (new File(path).length() > 1024 * 1024) { // 大于 1M ，进行第一次压缩
			options.inSampleSize = 2;
			options.inPurgeable = true; // 同时设置才会有效
			options.inInputShareable = true; // 当系统内存不够时候图片自动被回收
		}

		return getThumbnail(path, options);
	}

	// 这里给出 Options
	public static Bitmap getThumbnail(String path, BitmapFactory.Options options) {

		// Whether pixels are decoded depends entirely on the options the caller passes;
		// inJustDecodeBounds set to true yields no bitmap.
		Bitmap thumbnail = BitmapFactory.decodeFile(path, options);

		return thumbnail;
	}

	/**
	 * Width is fixed at 200 dp and height keeps the aspect ratio. For example, an 800×600 image
	 * with a 600 px width gives a height of 450.
	 */
	public static int[] getShowLocationSize(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		int[] size = new int[2];
		int px = FecUtil.Dp2Px(context, 200);

		size[0] = px;
		size[1] = (int) ((float) px / (float) options.outWidth * options.outHeight);
		Log.e("***********", options.outWidth + "+" + options.outHeight
				+ "----" + size[0] + "+" + size[1]);

		return size;
	}

	/**
	 * Same scaling as getShowLocationSize but with a 150 dp width.
	 */
	public static int[] getShowImageSize(String path, Context context){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		int[] size = new int[2];
		int px = FecUtil.Dp2Px(context, 150);

		size[0] = px;
		size[1] = (int) ((float) px / (float) options.outWidth * options.outHeight);
		Log.e("***********", options.outWidth + "+" + options.outHeight
				+ "----" + size[0] + "+" + size[1]);

		return size;
	}

	/**
	 * Inserts "cache_" before the filename, so "/a/b.jpg" becomes "/a/cache_b.jpg". The path must
	 * contain '/'.
	 */
	public static String getCachePath(String path) {
		int position = path.lastIndexOf("/");
		return path.substring(0, position) + "/cache_"
				+ path.substring(position + 1);
	}

	public static String getThumbPath(String path) {
		int position = path.lastIndexOf("/");
		return path.substring(0, position) + "/thumb_"
				+ path.substring(position + 1);
	}

	// 去除文件名前 6 个字符的前缀（如 cache_ / thumb_），得到原文件路径
	public static String getOrgPath(String path) {
		// Trace: for "/a/cache_b.jpg", position 2 keeps "/a/" and resumes at index 9, giving
		// "/a/b.jpg". The three-character "un_" prefix from getUnPath is not undone by this.
		int position = path.lastIndexOf("/");
		return path.substring(0, position + 1)
				+ path.substring(position + 7, path.length());
	}

	public static String getUnPath(String path) {
		int position = path.lastIndexOf("/");

		return path.substring(0, position) + "/un_"
				+ path.substring(position + 1);
	}

	/**
	 * True when the parent directory is named "picture", as in "/x/picture/a.jpg". The path needs
	 * at least one '/'.
	 */
	public static boolean isPicPath(String path) {
		String temp = path.substring(0, path.lastIndexOf("/"));
		if ("picture".equals(temp.substring(temp.lastIndexOf("/") + 1,
				temp.length()))) {
			return true;
		} else {
			return false;
		}
	}

	// 图文混排解析 idea : 每个list 的 item 对应 一行item 需要把imo 解析出来显示
	public static List<String> getCombineMeg(String input) {
		List<String> resList = new ArrayList<String>();
		String str = input;
		int start = str.indexOf("/~#>");
		while (start != -1) {
			int imoStart = str.indexOf("/~#>" + "[UC]",
					start);
			int end = str.indexOf("<B%~", start);
			// An emoticon "/~#>[UC]" is left inline, and the search resumes one character later so
			// that the next marker can be found.
			if (start != imoStart) {
				if (end == -1) {
					break;
				}
				if (start != 0) {
					resList.add(str.substring(0, start));
				}
				// Image items keep both markers, e.g. "hi/~#>a.jpg<B%~ok" gives "hi",
				// "/~#>a.jpg<B%~", "ok". A non-emoticon "/~#>" without a later "<B%~" stays in the
				// trailing text.
				resList.add(str.substring(start, end
						+ "<B%~".length()));
				str = str.substring(end + "<B%~".length());
				// After an image item is cut off, the remainder starts at index 0, so searching
				// restarts there.
				start = 0;
			} else {
				start = start + 1;
			}
			start = str.indexOf("/~#>", start);
		}
		// The final remainder is added only when FecUtil.isNullString does not reject it.
		if (!FecUtil.isNullString(str)) {
			resList.add(str);
		}
		return resList;
	}

	// 获取视频发送的 名称，便于在文件库中直接打开
	public static String getVideoName(String str) {
		// Returns the text between the first "/~#>" and "<C%~", so "/~#>v1.mp4<C%~" gives
		// "v1.mp4". A string without "/~#>" throws.
		return str.split("/~#>")[1].split("<C%~")[0];
	}

	/**
	 * Builds the path under the send directory without creating it; the name ends in the current
	 * millisecond count plus "v.mp4".
	 */
	public static String getSendVedioPath() {
		Date date = new Date();
		// 发送的视频 生成规则是 当前用户_当前时间v.mp4
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		path = path + "/Acrophone/video/" + ConnectionUtils.loginName + "/send";
		return path + "/" + ConnectionUtils.loginName + "_" + date.getTime()
				+ "v.mp4";
	}

	/**
	 * Same path as getRecvVideoDirStr, but this one creates missing directories with mkdirs before
	 * returning.
	 */
	public static String getRecvVideoDir() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		path = path + "/Acrophone/video/" + ConnectionUtils.loginName + "/recv";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getRecvVideoDirStr() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		return path + "/Acrophone/video/" + ConnectionUtils.loginName
				+ "/recv";
	}

	public static String getSendVideoDirStr() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		return path + "/Acrophone/video/" + ConnectionUtils.loginName
				+ "/send";
	}

	/**
	 * The remote path is always "video/" plus the local file's name, matching getRemoteVideoDir.
	 */
	public static String getRemoteVedioPath(String filepath) {
		return "video/"
				+ getFilenameByFilepath(filepath);
	}

	public static String getRfVideoDirStr() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		return path+"/Acrophone/gzrf/video/"+ConnectionUtils.loginName;
	}

	public static String getRemoteVideoDir() {
		return "video";
	}

	/**
	 * Uses uumName rather than loginName and adds no extension, giving "<uumName>_<17-digit
	 * timestamp>v".
	 */
	public static String getSendVideoName() {
		Date date = new Date();
		return ConnectionUtils.uumName + "_"
				+ sSimpleDateFormat.format(date) + "v";
	}

}
