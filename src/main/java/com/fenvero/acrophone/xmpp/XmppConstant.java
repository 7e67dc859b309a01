/*
 * Shared XMPP constants: the resource name, the JID separator, status and display labels,
 * preference key strings, and lookup maps filled once in static initializers when the class loads.
 * The maps are public mutable HashMaps, so every caller sees the same instances.
 */
package com.fenvero.acrophone.xmpp;

import java.util.HashMap;
import java.util.Map;

public class XmppConstant {
	public static final String SOLIDUS = "/";
	public static final String OFFLINE_STATUS = "Offline";
	public static final String ONLINE_STATUS = "Online";
	public static final String HIDE_STATUS = "Hide";
	public static final String OFFLINE_SHOW = "离线";
	public static final String ONLINE_SHOW = "在线";
	/**
	 * Hidden users get the same display label as offline users, so the UI shows hidden contacts as
	 * offline.
	 */
	public static final String HIDE_SHOW = "离线";
	public static final String RESOURCE = "AcroPhone for android";
	/**
	 * Maps the roster group names sent by the server to the Chinese labels shown in the UI. A
	 * group not listed here gets null from get().
	 */
	public static final Map<String, String> GROUP_NAME_MAP = new HashMap<String, String>();
	static {
		GROUP_NAME_MAP.put("Black List", "黑名单");
		GROUP_NAME_MAP.put("Default Group", "默认组");
		GROUP_NAME_MAP.put("Stranger", "陌生人");
		GROUP_NAME_MAP.put("Top Contacts", "常用联系人");
	}
	public static final String ROOM_SIGN = "conference";

	public static final String SUBSCRIBED_STATUS = "1";
	public static final String CANLE_SUBSCRIBED_STATUS = "0";

	// 语言版本
	public static final String APP_LANGUAGE_INDEX = "app_language_index";
	/**
	 * Keys are language indexes 1 to 3, mapped to locale codes. Any other index returns null.
	 */
	public static final Map<Integer, String> LANGUAGE_MAP = new HashMap<Integer, String>();
	static {
		LANGUAGE_MAP.put(1, "zh_CN");
		LANGUAGE_MAP.put(2, "zh_TW");
		LANGUAGE_MAP.put(3, "en");
	}

	/**
	 * Maps phone number type names to key strings. "Cellphone" maps to the key spelled with
	 * "mobile".
	 */
	public static final Map<String, String> PRE_TYPE_MAP = new HashMap<String, String>();
	static {
		PRE_TYPE_MAP.put("UC", "uc_num_pre");
		PRE_TYPE_MAP.put("Office", "office_num_pre");
		PRE_TYPE_MAP.put("Home", "home_num_pre");
		PRE_TYPE_MAP.put("Cellphone", "mobile_num_pre");
		PRE_TYPE_MAP.put("LongDistCall", "long_num_pre");
		PRE_TYPE_MAP.put("Other", "other_num_pre");
	}

	public static final String CONTACTS_VERSION = "contacts_version";
	
	public static final String CONNECT_XMPP = "connect_xmpp";
	public static final String CONNECT_SIP = "connect_sip";
	public static final String CONNECT_NOTIFY = "network_activated";
	public static final String CONNECT_XMPP_IMMEDIATELY = "connect_xmpp_immediately";
	// 聊天模式：单人，群聊，临时聊天
	public enum ChatType{
		SingleChat,TemporaryChat,GroupChat
	}
}
