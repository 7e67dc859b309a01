/*
 * Static helpers for JIDs, SIP party strings, MUC presences, date labels, login names and simple
 * string checks.
 */
package com.fenvero.acrophone.xmpp;

import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.doubango.ngn.NgnApplication;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

public class XmppUtil {

	/**
	 * A null uc gives null. Otherwise the result is uc@host, e.g. "1001" with "h" gives "1001@h".
	 */
	public static String getJidByUc(String uc, String host) {
		if (uc == null)
			return null;
		return uc + "@" + host;
	}

	public static String getMyJid() {
		return getJidByUc(ConnectionUtils.loginName, ConnectionUtils.host);
	}

	public static String getBareJid(String jidAndRes) {
		// Keeps everything before the first "/": "a@h/res" gives "a@h", and a JID without a
		// resource comes back unchanged. The input must not be null.
		return jidAndRes.split(XmppConstant.SOLIDUS)[0];
	}

	public static String getRemoteNumByRemoteParty(String remoteParty) {
		return null;
	}

	/**
	 * Today's timestamps show as zero-padded 24-hour time, e.g. 9:05 gives "09:05". Other days
	 * show as month/day, with the 0-based Calendar month plus one, e.g. "3/14".
	 */
	public static String getDisplayDate(long timeMills) {
		Calendar date = Calendar.getInstance();
		date.setTime(new Date(timeMills));
		String str = "";

		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) + 1 == date.get(Calendar.MONTH) + 1
				&& today.get(Calendar.DAY_OF_MONTH) == date
						.get(Calendar.DAY_OF_MONTH)) {
			int hour = date.get(Calendar.HOUR_OF_DAY);
			str = hour + "";
			if (hour < 10) {
				str = "0" + str;
			}
			int min = date.get(Calendar.MINUTE);
			String min_str = min + "";
			if (min < 10) {
				min_str = "0" + min_str;
			}
			str = str + ":" + min_str;
		} else {
			str = date.get(Calendar.MONTH) + 1 + "/"
					+ date.get(Calendar.DAY_OF_MONTH);
		}
		return str;
	}

	/**
	 * 传入Presence对象，得到房间成员的真实jid
	 * 
	 * @param presence
	 *            房间发来的Presence
	 * @return 不带资源的成员jid，取不到时为null
	 */
	public static String getJidFromRoomPrensence(Presence presence) {
		String jidFromMUC = null;
		// Reads the muc#user extension. The result is null when the extension or its item JID is
		// absent, and otherwise the JID without its resource.
		MUCUser mucUser = (MUCUser) presence 
				.getExtension("http://jabber.org/protocol/muc#user");
		if (mucUser != null) {
			jidFromMUC = mucUser.getItem().getJid();
		}
		if (jidFromMUC != null) {
			jidFromMUC = jidFromMUC.split(XmppConstant.SOLIDUS)[0];
		}
		return jidFromMUC;
	}

	/**
	 * 传入Presence对象，得到房间jid
	 * 
	 * @param presence
	 *            房间发来的Presence
	 * @return 返回jid格式为roomid@conference.host
	 * 
	 */
	public static String getRoomJidFromRoomPrensence(Presence presence) {
		// Strips the occupant nickname from the room's full "from" address.
		return presence.getFrom().split(XmppConstant.SOLIDUS)[0];
	}

	public static String getNumByRemoteParty(String remoteParty) {
		if (remoteParty == null) {
			return null;
		}
		// "sip:1001@host" splits into ["", "1001@host"], and the part before "@" gives "1001". A
		// string without both markers is returned as is.
		if (remoteParty.contains("sip:") && remoteParty.contains("@")) {
			String[] remotePartyAry = remoteParty.split("sip:");
			remoteParty = remotePartyAry[1].split("@")[0];
		}
		return remoteParty;
	}

	/**
	 * Maps a room affiliation to a string resource id. Null or any unknown value falls back to the
	 * default contact name.
	 */
	public static int getRoomTypeString(String type) {
		if ("owner".equals(type)) {
			return R.string.groupname_own;
		}
		if ("member".equals(type)) {
			return R.string.groupname_member;
		}
		if ("admin".equals(type)) {
			return R.string.groupname_admin;
		}
		return R.string.default_contact_name;
	}

	/**
	 * Return the loginName
	 * */
	public static String getLoginName() {
		XMPPConfiguration config = new XMPPConfiguration(NgnApplication.getContext());
		// When the flag is set, the stored "uum_username" is returned, or "" if none is stored.
		// Otherwise the connection's login name is returned.
		boolean isUum = config.getBoolean(PrivilegeUtil.IF_BY_SERVICE,
				PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
		return isUum ? config.getString("uum_username", "") : ConnectionUtils.loginName;
	}

	/**
	 * 判断是不是纯数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The star quantifier lets "" match, so an empty string yields true. Only ASCII digits
		// count.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 判断是字母
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isAllLetters(String str) {
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher isAll = pattern.matcher(str);
		return isAll.matches();
	}

	/**
	 * 判断flag的值是否是内部
	 * 
	 * @param outFlag
	 * @return true:外部人，false:内部人
	 */
	public static boolean isOutFlag(String outFlag) {
		// Only exactly "1" returns false. Null or any other value counts as external.
		return !"1".equals(outFlag);
	}

	/**
	 * 从JID中截取HOST
	 * 
	 * @param jid
	 * @return
	 */
	public static String getHostFromJid(String jid) {
		String host = "";
		String[] tmpStr = jid.split("@");
		if (tmpStr.length > 1) {
			if (jid.contains("@conference")) {
				String tmp = tmpStr[1];
				int f = tmp.indexOf(".");
				if (f > 0) {
					if (tmp.contains("/")) {
						tmp = tmp.split("/")[0];
					}
					host = tmp.substring(f + 1, tmp.length());
				}
			} else {
				host = tmpStr[1].contains("/") ? tmpStr[1].split("/")[0]
						: tmpStr[1];
			}
		}
		return host;
	}
}
