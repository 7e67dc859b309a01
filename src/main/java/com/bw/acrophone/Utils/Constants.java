/*
 * Shared values for the app: SharedPreferences file names and keys, default server and login
 * settings, and mutable static state that screens share. That state covers member selections,
 * subscribed users, rights flags and file server settings. It also holds the theme drawable tables
 * and the presence maps filled in the static block, which getStateIcon reads to pick an icon. The
 * mutable collections are plain static fields with no locking, so every caller sees and changes
 * the same instances.
 */
package com.bw.acrophone.Utils;

import com.bw.acrophone.R;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.ui.message.ForwardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 常量的公共类
 */
public class Constants {
    // 保存用户的SharedPreferences
    public static final String SHARED_PREF_XMPP_CONFIG = "com.bw.acrophone.xmppconfig";

    /**
     * Name of a second SharedPreferences file, separate from the XMPP one above.
     */
    public static final String SHARED_PREF_PERSONAL_CONFIG = "com.bw.acrophone.personalconfig";

    // 保存用户ID的key
    public static final String USER_ID = "user_id";

    // 保存自己的JID
    public static final String MY_JID = "my_jid";

    public static final String USER_RIGHTS = "user_rights";

    public static final String UC_USERNAME = "uc_username";

    public static final String UC_PASSWORD = "uc_password";

    /**
     * Keys for the POC host and port. Their defaults are DEFAULT_POC_HOST and DEFAULT_POC_PORT,
     * and the port default is a String.
     */
    public static final String POC_HOST = "poc_host";

    public static final String POC_PORT = "poc_port";

    public static final String XMPP_USERNAME = "xmpp_username";

    public static final String UUM_USERNAME = "uum_username";

    public static final String XMPP_PASSWORD = "xmpp_password";

    public static final String UUM_PASSWORD = "uum_password";

    public static final String XMPPHOST = "xmpp_host";

    public static final String EDIT_XMPPHOST = "login_xmpp_host";

    /**
     * The key text is what gets stored, so changing it leaves values saved under the old text
     * unread.
     */
    public static final String XMPPPORT = "xmpp_prot";

    public static final String EDIT_XMPPPORT = "login_xmpp_port";

    public static final String MOBILE_NUM_PRE = "mobile_num_pre";

    /**
     * Keys for a number prefix per kind of number, one for each kind named in the key.
     */
    public static final String UC_NUM_PRE = "uc_num_pre";

    public static final String HOME_NUM_PRE = "home_num_pre";

    public static final String OFFICE_NUM_PRE = "office_num_pre";

    public static final String LD_NUM_PRE = "long_num_pre";

    public static final String OTHER_NUM_PRE = "other_num_pre";

    public static final String UUM_USER_KEY = "uum_user_key";

    public static final String UUM_USER_ID = "uum_user_id";

    public static final String SIPHOST = "sip_host";

    public static final String SIPHOST1 = "sip_host_1";

    public static final String SIPPORT = "sip_port";

    public static final String PRIVATE_ID = "private_id";

    public static final String NETWORK_PCSCF_HOST2 = "network_pcscf_host2";

    public static final String CALL_FIRST_NUM = "call_first_num";

    public static final String XMPP_DOMAIN = "xmpp_domain";

    public static final String XMPPPROXYTYPE = "xmpp_proxytype";

    public static final String XMPPPROXYHOST = "xmpp_proxyhost";

    public static final String XMPPPROXYPASSWORD = "xmpp_proxypassword";

    public static final String XMPPPROXYUSED = "xmpp_proxyused";

    public static final String XMPPPROXYUSERID = "xmpp_proxyuserid";

    public static final String ALREADY_LOGED = "already_loged";

    /**
     * The status is stored as an id, which defaults to DEFAULT_XMPPSTATUS (1), and its display
     * name is stored under XMPPSTATUSNAME.
     */
    public static final String XMPPSTATUS = "xmpp_status_id";

    public static final String XMPPSHOWNAME = "xmpp_show_name";

    public static final String XMPPSTATUSNAME = "xmpp_status_name";
    public static final String THEME = "theme";
    
    public static final String SAVEUSERID="login_saveuserid";
    
    public static final String SAVEPASSWORD="login_savepassword";
    
    public static final String SAVEAUTOLOGIN="login_saveautologin";
    
    public static final String ISFIRSTSTART="first_start";
    
    public static final String AUTODOWNLOAD2G3G="auto_download_2g3g";
    
    public static final String AUTOUPDATE="auto_update";
    
    public static final String IS_EXITED="isExited";

    // 判断是否使用耳机听筒播放语音,设置参数为true即为使用耳机听筒播放
    public static final String PLAY_USE_RECEIVER = "paly_use_receiver";

    // 消息提示音/震动设置
    public static final String INFO_ALERT_SOUND = "info_alert_sound";

    public static final String INFO_ALERT_SHAKE = "info_alert_shake";

    public static final String REFRESH_ORGANIZE_BROADCAST = "refresh_organize_broadcast";

    public static final String REFRASH_CONTACT_BROADCAST = "refrash_contact_broadcast";

    /**
     * Six personal states as one comma-separated string. Splitting on commas gives them in order.
     */
    public static final String PERSONAL_STATE = "在线,忙碌,会议,离开,隐身,离线";

    // 默认的XMPP服务器参数
    public static final String DEFAULT_XMPPHOST = "203.0.113.81";

    public static final String DEFAULT_POC_HOST = "203.0.113.81";
    
    public static final String DEFAULT_POC_PORT = "10010";

    /**
     * Kept as an int, unlike DEFAULT_POC_PORT, which is a String.
     */
    public static final int DEFAULT_XMPPPORT = 5222;

    public static final String DEFAULT_SIPHOST = "203.0.113.92";

    public static final String DEFAULT_SIPHOST1 = "203.0.113.92";

    public static final int DEFAULT_SIPPORT = 5060;

    public static final String DEFAULT_PRIVATE_ID = "1234";

    public static final String DEFAULT_NETWORK_PCSCF_HOST2 = "203.0.113.92";

    public static final String DEFAULT_CALL_FIRST_NUM = "9";

    public static final String DEFAULT_XMPP_DOMAIN = "192.168.11.11";

    public static final String DEFAULT_XMPPPROXYTYPE = "HTTP";

    public static final String DEFAULT_XMPPPROXYHOST = "192.168.27.241";

    /**
     * Default proxy ports, one for the HTTP type above and one for the other type.
     */
    public static final int DEFAULT_XMPPPROXYHTTPPORT = 808;

    public static final int DEFAULT_XMPPPROXYSOCKPORT = 1080;
    
    public static final Boolean DEFAULT_AUTOUPDATE=true;

    public static final int DEFAULT_XMPPSTATUS = 1;

    public static final String DEFAULT_XMPPSTATUSNAME = "Online";

    public static final String DEFAULT_XMPPSHOWNAME = "";

    public static final Boolean DEFAULT_ALREADY_LOGED = false;

    /**
     * Proxy credentials default to null, meaning none are set.
     */
    public static final String DEFAULT_XMPPPROXYUSERID = null;

    public static final String DEFAULT_XMPPPROXYPASSWORD = null;

    public static final Boolean DEFAULT_XMPPPROXYUSED = false;

    public static final Boolean DEFAULT_PLAY_USE_RECEIVER = false;

    public static final boolean DEFAULT_INFO_ALERT_SOUND = true;

    public static final boolean DEFAULT_INFO_ALERT_SHAKE = true;
    
    public static final Boolean DEFAULT_SAVEUSERID = false;
    
    public static final Boolean DEFAULT_SAVEPASSWORD = true;
    
    public static final Boolean DEFAULT_SAVEAUTOLOGIN = true;
    
    public static final Boolean DEFAULT_ISFIRSTSTART = false;

    public static final Boolean DEFAULT_AUTODOWNLOAD2G3G = true;
    
    public static final Boolean DEFAULT_IS_EXITED = true;

    public static final String MAP_SCOPE = "map_scope";

    /**
     * Selection state shared between screens through static fields. These collections keep their
     * contents until some caller clears them.
     */
    public static List<Boolean> SelectMember = new ArrayList<Boolean>();

    public static Set<String> selectMemberMid = new HashSet<String>();

    /**
     * Null until a caller assigns it.
     */
    public static String OriginGroupID;

    public static int personal_type = 0;

    /**
     * A list of this kind is what BaseUtil.findByUC and userListContains search by UC id or JID.
     */
    public static List<User> subscribeUser = new ArrayList<User>();

    public static ArrayList<String> SelectMemberForUC = new ArrayList<String>();

    public static ArrayList<String> networkSearchUser = new ArrayList<String>();

    /**
     * Background images indexed by theme. THEME_THUMBNAIL holds the thumbnail for each one at the
     * same index, so both arrays must keep the same order and length (four).
     */
    public static final int[] THEME_PIC = new int[]{
            R.drawable.call_background_icon,
            R.drawable.call_background_icon2,
        	R.drawable.call_background_icon3,
            R.drawable.call_background_icon4
    };

    public static final int[] THEME_THUMBNAIL = new int[]{
            R.drawable.call_background_thumb,
            R.drawable.call_background_thumb2,
            R.drawable.call_background_thumb3,
            R.drawable.call_background_thumb4
    };

    public static Boolean IS_FIRST_STARTENGIN = false;

    // 获取FTP信息接口
    public static String FtpInfoIp = "203.0.113.81";
    /**
     * File server connection settings, held as mutable statics so they can be replaced at run
     * time.
     */
    public static String FtpInfoOuterIp = "203.0.113.81";// 外网IP
    public static String FtpInfoPort = "21";
    public static String FtpInfoUsername = "fileServer";
    public static String FtpInfoPassword = "YOUR_FTP_PASSWORD";

    // 是否首次登陆
    public static Boolean firstautologin = false;
    
    /**
     * City codes, numbered 1 to 9.
     */
    public static final int CITY_ZUNYI=1;
    public static final int CITY_ALRAVIK=2;
    public static final int CITY_GARDELIO=3;
    public static final int CITY_GY=4;
    public static final int CITY_LPS=5;
    public static final int CITY_AS=6;
    public static final int CITY_QDN=7;
    public static final int CITY_QXN=8;
    public static final int CITY_QN=9;
    
    
    /**
     * Rights flags held as the strings "true" or "false", so they are compared as text. Voice and
     * video start as "true" and the rest as "false".
     */
    public static String rights_shortmsg="false";
    public static String rights_immsg="false";
    public static String rights_voice="true";
    public static String rights_video="true";
    public static String rights_sendfile="false";
    public static String rights_sendofflinefile="false";
    public static String rights_whiteboard="false";
    public static String rights_unitmanager="false";
    public static String rights_blacklis="false";
    
    /**
     * Presence maps. statusTrans gives Chinese display text for each capitalized status, showTrans
     * does the same for the lowercase show values, and statusImg gives an icon for both forms.
     */
    public static HashMap<String, String> statusTrans = new HashMap<String, String>();
    public static HashMap<String, Integer> statusImg = new HashMap<String, Integer>();
    public static HashMap<String, String> showTrans = new HashMap<String, String>();
    static {
        statusTrans.put("Online", "在线");
        statusTrans.put("Chat", "聊一下吧");
        statusTrans.put("Free", "空闲");
        statusTrans.put("Busy", "忙");
        statusTrans.put("DND", "请勿打扰");
        statusTrans.put("BeRightBack", "一会儿回来");
        statusTrans.put("Away", "离开");
        statusTrans.put("OnThePhone", "电话中");
        statusTrans.put("Hide", "隐身");
        statusTrans.put("Offline", "离线");
        
        showTrans.put("chat", "在线");
        showTrans.put("dnd", "忙");
        showTrans.put("away", "离开");
        
        statusImg.put("Online", R.drawable.user_online_16);
        statusImg.put("Chat", R.drawable.user_chat_16);
        statusImg.put("Free", R.drawable.user_free_16);
        statusImg.put("Busy", R.drawable.user_busy_16);
        statusImg.put("DND", R.drawable.user_dnd_16);
        statusImg.put("BeRightBack", R.drawable.user_back_16);
        statusImg.put("Away", R.drawable.user_away_16);
        statusImg.put("OnThePhone", R.drawable.user_onthephone_16);
        statusImg.put("Hide", R.drawable.user_hide_16);
        
        // Lowercase show values get icons too, so getStateIcon can fall back to the show value.
        statusImg.put("dnd", R.drawable.user_dnd_16);
        statusImg.put("away", R.drawable.user_away_16);
        statusImg.put("chat", R.drawable.user_chat_16);
        
        statusImg.put("Offline", R.drawable.user_offline_16);
    }
    
    /**
     * Picks the icon for state first, then for show, then the Online icon. ("Busy", "away") gives
     * the busy icon, ("Unknown", "away") gives the away icon, and (null, null) gives the Online
     * icon because HashMap returns null for an unknown or null key.
     */
    public static int getStateIcon(String state, String show) {
    	int stateImgId = 0;
    	if (statusImg.get(state)!=null) {
    		stateImgId = statusImg.get(state);
    	} else if (statusImg.get(show)!=null) {
    		stateImgId = statusImg.get(show);
    	} else {
    		stateImgId = statusImg.get("Online");
    	}
    	return stateImgId;
    }
    
    /**
     * Items chosen for forwarding, kept in one static list shared by any screen that reads or
     * fills it.
     */
    public static ArrayList<ForwardActivity.SelectedModel> selectedModels = new ArrayList<ForwardActivity.SelectedModel>();
}
