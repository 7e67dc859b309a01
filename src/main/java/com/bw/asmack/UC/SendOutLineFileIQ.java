/*
 * Builds the offline-file request IQs and parses their replies. A caller creates a
 * SendOutLineFileIQ with a numeric type and up to five string values. getChildElementXML then
 * writes an offline_file element, and the type decides which inner element goes inside it. The
 * constructors also copy the type into a static field, and Provider.parseIQ reads that static
 * value to decide how to treat the next reply, so a reply is read according to the request built
 * most recently, not necessarily the one it answers. For type 1 the parsed server address and
 * credentials are sent to a service by intent, and for type 10 they are stored on the returned IQ.
 */
package com.bw.asmack.UC;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Request IQ whose child is offline_file in namespace com.file.offline. The request's type decides
 * which inner element is written into it.
 */
public class SendOutLineFileIQ extends IQ {
	public final static String ELEMENT_NAME = "offline_file";
	public final static String NAMESPACE = "com.file.offline";
	/**
	 * The address and credential fields are set on a response only by the type 10 branch of
	 * parseIQ, so requests leave them null.
	 */
	private String mIp;// 地址
	private String mOuterIp;// 外网地址
	private String mPort;// 端口
	private String mUser;// 用户名
	private String mPassword;// 密码
	/**
	 * The static type is that of the most recently built request, which Provider.parseIQ reads.
	 * Each request keeps its own type (mType) and values, which getChildElementXML writes.
	 */
	public static int type = 0;
	/**
	 * The type chosen at construction. The no-argument constructor leaves it 0, which
	 * getChildElementXML writes as an empty offline_file element.
	 */
	private int mType;
	/**
	 * Positional values whose meaning depends on mType. Each addInSideEementXML method shows which
	 * tag each value fills.
	 */
	public String value1 = null;
	public String value2 = null;
	public String value3 = null;
	public String value4 = null;
	public String value5 = null;

	/**
	 * Leaves the static type untouched. The provider relies on this so that building a response
	 * does not reset it.
	 */
	public SendOutLineFileIQ() {
	}

	public SendOutLineFileIQ(int newType) {// 用于监听是否在线和获取FTP信息
		type = mType = newType;
	}

	public SendOutLineFileIQ(int newType, String newValue1) {// 文件传送完毕
		type = mType = newType;
		value1 = newValue1;
	}

	/**
	 * Stores the number as its decimal string, so a size of 2048 becomes "2048" in value1, as
	 * addInSideEementXMLBYAuth expects for type 1.
	 */
	public SendOutLineFileIQ(int newType, long newValue1) {
		type = mType = newType;
		value1 = String.valueOf(newValue1);
	}

	public SendOutLineFileIQ(int newType, String newValue1, String newValue2) {
		type = mType = newType;
		value1 = newValue1;
		value2 = newValue2;
	}

	public SendOutLineFileIQ(int newType, String newValue1, String newValue2,
			String newValue3) {
		type = mType = newType;
		value1 = newValue1;
		value2 = newValue2;
		value3 = newValue3;
	}

	public SendOutLineFileIQ(int newType, String newValue1, String newValue2,
			String newValue3, String newValue4) {
		type = mType = newType;
		value1 = newValue1;
		value2 = newValue2;
		value3 = newValue3;
		value4 = newValue4;
	}

	public SendOutLineFileIQ(int newType, String newValue1, String newValue2,
			String newValue3, String newValue4, String newValue5) {
		type = mType = newType;
		value1 = newValue1;
		value2 = newValue2;
		value3 = newValue3;
		value4 = newValue4;
		value5 = newValue5;
	}

	/**
	 * Wraps the type-specific inner element in offline_file tags, with the namespace written as
	 * xmlns. Types with no case here, such as 5 or 6, produce only the empty wrapper. Example: new
	 * SendOutLineFileIQ(7, "/a") gives <offline_file
	 * xmlns="com.file.offline"><cancel><path>/a</path></cancel></offline_file>.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		XmlBuilderForUC.appendTagStart(buf, ELEMENT_NAME, "xmlns", NAMESPACE);
		switch (mType) {
		case 1:// 获取FTP认证信息
			buf.append(addInSideEementXMLBYAuth());
			break;

		case 2:// 传输文件之前内部数据封装
			buf.append(addInSideEementXMLBYStart());
			break;

		case 3:// 传输完毕
			buf.append(addInSideEementXMLBYEnd());
			break;
		case 4:// 获取在线传输文件信息
			buf.append(addInSideEementXMLBYOnLine());
			break;
		case 7:// 取消文件下载
			buf.append(addInSideEementXMLBYCancelDownLoad());
			break;
		case 8:// 文件下载完毕
			buf.append(addInSideEementXMLBYHasDownLoad());
			break;
		case 9:// 更新文件下载状态
			buf.append(addInSideEementXMLBYDownloadStart());
			break;
		case 10:
			buf.append(addInSideEementXMLBYGetFTPInfo());
			break;

		default:
			break;
		}

		XmlBuilderForUC.appendTagEnd(buf, ELEMENT_NAME);
		return buf.toString();
	}

	/***************************************************************************
	 * @see 获取FTP服务器信息
	 * @return
	 */
	public String addInSideEementXMLBYGetFTPInfo() {// 获取Ftp信息
		// Same auth/size shape as type 1, but the size is fixed at 0 and no value fields are read,
		// so the type 10 constructor needs no values.
		StringBuilder buf = new StringBuilder();
		buf.append("<auth>");
		buf.append("<size>");
		buf.append("0");
		buf.append("</size>");
		buf.append("</auth>");
		return buf.toString();
	}

	/***********************************************************************
	 * @see 开始下载文件内部数据封装
	 * @return
	 */
	public String addInSideEementXMLBYDownloadStart() {
		// Reads value1 as name, value2 as ftp_name and value3 as path, which matches the
		// three-value constructor. Each value is XML-escaped before it is inserted.
		return "<start_receive>" + "<name>" + StringUtils.escapeForXML(value1) + "</name>"
				+ "<ftp_name>" + StringUtils.escapeForXML(value2) + "</ftp_name>" + "<path>" + StringUtils.escapeForXML(value3)
				+ "</path>" + "</start_receive>";
	}

	/***********************************************************************
	 * @see 传输文件之前内部数据封装
	 * @return
	 */
	public String addInSideEementXMLBYAuth() {
		// value1 is the size text. With the long constructor it is the decimal form of the number.
		return "<auth><size>" + StringUtils.escapeForXML(value1) + "</size></auth>";
	}

	/***********************************************************************
	 * @see 传输文件之前内部数据封装
	 * @return
	 */
	public String addInSideEementXMLBYStart() {
		// Takes value1 as fromJid, value2 as path, value3 as name, value4 as size and value5 as
		// ftp_name. A shorter constructor leaves the remaining values null.
		return "<upload>" + "<fromJid>" + StringUtils.escapeForXML(value1) + "</fromJid>"
				+ "<path>" + StringUtils.escapeForXML(value2) + "</path>" + "<name>" + StringUtils.escapeForXML(value3) + "</name>"
				+ "<size>" + StringUtils.escapeForXML(value4) + "</size>" + "<ftp_name>" + StringUtils.escapeForXML(value5)
				+ "</ftp_name>" + "</upload>";
	}

	/***********************************************************************
	 * @see 传输完毕传输文件内部数据封装
	 * @return
	 */
	public String addInSideEementXMLBYEnd() {
		// The order differs from the upload case: value1 is path, value2 toJid, value3 name,
		// value4 size and value5 ftp_name, so the five-value constructor must be called in that
		// order for type 3.
		return "<upload_complete>" + "<path>" + StringUtils.escapeForXML(value1) + "</path>"
				+ "<toJid>" + StringUtils.escapeForXML(value2) + "</toJid>" + "<name>" + StringUtils.escapeForXML(value3)
				+ "</name>" + "<size>" + StringUtils.escapeForXML(value4) + "</size>" + "<ftp_name>"
				+ StringUtils.escapeForXML(value5) + "</ftp_name>" + "</upload_complete>";
	}

	/***********************************************************************
	 * @see 在线状态内部数据封装
	 * @return
	 */
	public String addInSideEementXMLBYOnLine() {
		// Takes no values, and the inner element is self-closing.
		StringBuilder buf = new StringBuilder();
		buf.append("<online />");
		return buf.toString();
	}

	/***********************************************************************
	 * @see 取消文件下载
	 * @return
	 */
	public String addInSideEementXMLBYCancelDownLoad() {
		// Only value1 is used, as the path of the download to cancel.
		return "<cancel>" + "<path>" + StringUtils.escapeForXML(value1) + "</path>"
				+ "</cancel>";
	}

	/***********************************************************************
	 * @see 文件全部下载完毕
	 * @return
	 */
	public String addInSideEementXMLBYHasDownLoad() {
		// Only value1 is used, as the path of the finished download.
		return "<receive_complete>" + "<path>" + StringUtils.escapeForXML(value1) + "</path>"
				+ "</receive_complete>";
	}

	/**
	 * Parses the reply's child element. Depending on the static type and the first child element
	 * name, it also shows toasts, sends broadcasts, saves offline-file info or starts the transfer
	 * service.
	 */
	public static class Provider implements IQProvider {

		public class ToastThread extends Thread {
			/**
			 * Runs on a new thread, so it prepares a Looper before making the toast, as Android
			 * requires on the creating thread. It then broadcasts Util.FILE_UPDATE_ERROR and loops
			 * so the toast can be handled.
			 */
			public void run() {
				super.run();
				Looper.prepare();
				Toast.makeText(
						IMSDroid.getInstance().getApplicationContext(),
						"\u6587\u4ef6\u5927\u5c0f\u8d85\u8fc7\u4e86\u670d\u52a1\u5668\u9650\u5236",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction(Util.FILE_UPDATE_ERROR);
				IMSDroid.getInstance().getApplicationContext()
						.sendBroadcast(intent);
				Looper.loop();
			}
		}

		public class ToastGetMsgThread extends Thread {
			/**
			 * Same pattern as ToastThread with a different message. It is started when a type 1
			 * reply lacks the address or credentials.
			 */
			public void run() {
				super.run();

				Looper.prepare();
				Toast.makeText(IMSDroid.getInstance()
						.getApplicationContext(), "\u83b7\u53d6Ftp\u670d\u52a1\u5668\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setAction(Util.FILE_UPDATE_ERROR);
				IMSDroid.getInstance().getApplicationContext()
						.sendBroadcast(intent);
				Looper.loop();
			}
		}

		/**
		 * Called with the parser on the reply's child element. start keeps that element's name,
		 * and the loop ends at its matching end tag, so every branch consumes the whole element.
		 * Values are gathered into locals, and after the loop only type 1 acts on them.
		 */
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			SendOutLineFileIQ response = new SendOutLineFileIQ();
			boolean done = false;

			String error_code = null;
			String ip = null;
			String outerIP = null;
			String port = null;
			String user = null;
			String pwd = null;
			String toJid = null;
			String fromJid = null;
			String time = null;
			String path = null;
			String name = null;
			String size = null;
			String ftp_name = null;
			// Must be read before the first next(), while the parser is still on the child
			// element's start tag.
			String start = parser.getName();
			String firstName = null;
			boolean firsttime = true;

			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();

				// The name from the first named event picks the layout: ftp_info or error_code,
				// offline_file_info, or upload_complete.
				if (firsttime && elementName != null) {
					firstName = elementName;
					firsttime = false;
				}
				// Events before the first named one, such as whitespace text, carry no name and
				// are skipped. If the child is empty, its own end tag is the first named event, so
				// firstName equals start and the last else branch ends the loop at once.
				if (firstName == null) {
					continue;
				}

				if (firstName.equals("ftp_info")
						|| firstName.equals("error_code")) {
					if (eventType == XmlPullParser.START_TAG) {
						// Only types 1 and 10 read fields here. Any other static type just walks
						// to the end tag.
						switch (type) {
						case 1:
							if ("ip".equals(parser.getName())) {
								ip = parser.nextText();
							} else if ("outerIp".equals(parser.getName())) {
								outerIP = parser.nextText();
							} else if ("port".equals(parser.getName())) {
								port = parser.nextText();
							} else if ("user".equals(parser.getName())) {
								user = parser.nextText();
							} else if ("pwd".equals(parser.getName())) {
								pwd = parser.nextText();
							} else if ("error_code".equals(parser.getName())) {
								// Under type 1, an error_code element shows the size-limit toast
								// and the error broadcast on their own thread, and parsing carries
								// on.
								new ToastThread().start();
							}
							break;
						case 10:
							LogUtils.e("^^^^^^^^^^^^^^^^^^^^^^^^^^^");
							if ("ip".equals(parser.getName())) {
								ip = parser.nextText();
								// Type 10 also stores each value on the returned IQ. The step
								// after the loop does not act on type 10.
								response.setmIp(ip);
							} else if ("outerIp".equals(parser.getName())) {
								outerIP = parser.nextText();
								response.setmOuterIp(outerIP);
							} else if ("port".equals(parser.getName())) {
								port = parser.nextText();
								response.setmPort(port);
							} else if ("user".equals(parser.getName())) {
								user = parser.nextText();
								response.setmUser(user);
							} else if ("pwd".equals(parser.getName())) {
								pwd = parser.nextText();
								response.setmPassword(pwd);
							}
							break;
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// Only the closing tag of the outer element ends the loop. Inner end tags
						// such as </ftp_info> are passed over.
						if (elementName.equals(start)) {
							done = true;
						}
					}
				} else if (firstName.equals("offline_file_info")) {
					if (eventType == XmlPullParser.START_TAG) {
						if ("error_code".equals(parser.getName())) {
							error_code = parser.nextText();
						} else if ("saved_time".equals(parser.getName())) {
							// The saved_time text is read and dropped, so it is not saved with the
							// other fields.
							parser.nextText();
						} else if ("ip".equals(parser.getName())) {
							ip = parser.nextText();
						} else if ("port".equals(parser.getName())) {
							port = parser.nextText();
						} else if ("user".equals(parser.getName())) {
							user = parser.nextText();
						} else if ("pwd".equals(parser.getName())) {
							pwd = parser.nextText();
						} else if ("toJid".equals(parser.getName())) {
							toJid = parser.nextText();
						} else if ("fromJid".equals(parser.getName())) {
							fromJid = parser.nextText();
						} else if ("time".equals(parser.getName())) {
							time = parser.nextText();
						} else if ("path".equals(parser.getName())) {
							path = parser.nextText();
						} else if ("name".equals(parser.getName())) {
							name = parser.nextText();
						} else if ("size".equals(parser.getName())) {
							size = parser.nextText();
						} else if ("ftp_name".equals(parser.getName())) {
							ftp_name = parser.nextText();
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if (elementName.equals(start)) {
							done = true;
							// Saving happens only at the closing tag. Fields absent from the reply
							// are passed as null.
							Util.saveinforByOutLineFileInToSystemMsg(
									error_code, ip, port, user, pwd, toJid,
									fromJid, time, path, name, size, ftp_name);
						}
					}
				} else if (firstName.equals("upload_complete")) {
					// No fields are read for upload_complete. The element is only skipped to its
					// end.
					if (eventType == XmlPullParser.END_TAG) {
						if (elementName.equals(start)) {
							done = true;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG
						&& elementName.equals(start)) {
					done = true;
				}
			}

			switch (type) {
			case 1:
				// outerIP is not checked here. It is used only when choosing the remote address
				// below.
				if (ip == null || port == null || user == null || pwd == null) {
					new ToastGetMsgThread().start();
				} else {
					Bundle bundle = new Bundle();
					// A peer on this connection's host, or with no host in its JID, gets the inner
					// ip when the connection host matches the configured xmpp_host. Otherwise it
					// gets outerIP if one was sent, else ip. A peer on another host always gets
					// outerIP. Example: the connection host differs from xmpp_host and outerIp was
					// sent, so remoteAddress is outerIP.
					String otherHost = XmppUtil.getHostFromJid(Util.toJid);
					if (TextUtils.isEmpty(otherHost)
							|| otherHost.equals(ConnectionUtils.host)) {
						XMPPConfiguration xmppConfig = new XMPPConfiguration(
								IMSDroid.getInstance()
										.getApplicationContext());
						String loginHost = xmppConfig.getString("xmpp_host",
								"203.0.113.10");
						if (ConnectionUtils.host.equals(loginHost)) {
							bundle.putString("remoteAddress", ip);
						} else if (outerIP != null) {
							bundle.putString("remoteAddress", outerIP);
						} else {
							bundle.putString("remoteAddress", ip);
						}
					} else {
						bundle.putString("remoteAddress", outerIP);
					}

					bundle.putString("PORT", port);
					bundle.putString("userName", user);
					bundle.putString("password", pwd);
					bundle.putBoolean("isOffLineImage", Util.isOffLineImage);

					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setAction(Util.CONN_UPDATE_INTENT_SERVER);
					// Setting the package limits the intent to this app's own services, which
					// Android requires for startService with an action-only intent.
					intent.setPackage(IMSDroid.getInstance()
							.getApplicationContext().getPackageName());
					IMSDroid.getInstance().getApplicationContext()
							.startService(intent);
				}
				break;

			default:
				break;
			}
			// The returned IQ carries address fields only under type 10. For other types its work
			// is done by the side effects above.
			return response;
		}

	}

	/**
	 * Within this class these fields are set only by parseIQ for type 10, so they stay null on
	 * request instances.
	 */
	public String getmIp() {
		return mIp;
	}

	public void setmIp(String mIp) {
		this.mIp = mIp;
	}

	public String getmOuterIp() {
		return mOuterIp;
	}

	public void setmOuterIp(String mOuterIp) {
		this.mOuterIp = mOuterIp;
	}

	public String getmPort() {
		return mPort;
	}

	public void setmPort(String mPort) {
		this.mPort = mPort;
	}

	public String getmUser() {
		return mUser;
	}

	public void setmUser(String mUser) {
		this.mUser = mUser;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}
}
