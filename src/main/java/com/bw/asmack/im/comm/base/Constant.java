/*
 * Holds only static string constants: action names for contact, roster, message and file events,
 * keys that pair with the roster actions, and two accept status values. Any code matching against
 * one of these relies on the exact literal, so changing a string here changes every match made on
 * it.
 */
package com.bw.asmack.im.comm.base;

public class Constant {
    //通讯录联系人数据改变
    public static final String NEW_UC_CONTACT_ACTION = "uc_contact_action";
    //个人信息改变
    public static final String UC_PERSON_CHANGE_ACTION = "chang_UC_Person";
    //备注名改变后更新消息
    public static final String UC_MSG_HAS_CHANGE = "UC_MSG_STYLE_CHANGE";
    //联系人状态改变
    public static final String NEW_UC_STATUS_ACTION = "uc_status_acttion";

    /**
     * The roster values share the acrophone prefix while several others, such as this one, are
     * bare words, so a new value should be checked against all of them for clashes.
     */
    public static final String XMPP_OFFLINE = "xmpp_offline";
    //发起前接收退出当前页面通知
    public static final String RESET_LISTENER_ACTION = "resetlistener";
    /**
     * The two new-message names differ only in prefix, acrophone.newmessage against
     * mult.newmessage, and NEW_MSG_ACTION below is the bare newmessage, so these three must not be
     * confused.
     */
    public static final String NEW_MESSAGE_ACTION = "acrophone.newmessage";
    public static final String NEW_MULT_MESSAGE_ACTION = "mult.newmessage";
    // 更新消息内容，答复列表提示
    public static final String NEW_MSG_ACTION = "newmessage";
    //更新消息内容和tab上面的消息提示
    public static final String NEW_MSG_ACTION_TO_TITLE = "newmessage_to_title";
    //消息中处理新图片
    public static final String NEW_PICTURE_ACTION_PROCESS = "new_picture_process";
    //更新消息页面的图片
    public static final String NEW_PICTURE_ACTION_TO_MSG = "new_picture";
    // 文件上传进度广播
    public static final String FILE_UPLOAD_ACTION_PROCESS = "file_upload_process";
    // 文件下载进度
    public static final String FTP_DOWNLOAD_ACTION_PROCESS = "ftp_download_action_process";
    //FTP错误时被踢出
    public static final String FTP_ERROR = "ftp_error";
    //删除群成员时删掉ftp群文件夹
    public static final String FTP_DELETE_GROUP_FILE = "ftp_delete_group_file";

    /**
     * 联系人删除了我的UC
     */
    public static final String DEL_UC_ACTION = "del_UC";

    /**
     * 对方在别的设备上登陆
     */
    public static final String LOGIN_AT_OTHERDEVICES = "login_at_otherdevices";
    /**
     * 通知的广播，告诉是否允许接收push通知广播
     */
    public static final String PUSH_ALARM_AUTHORIZATION = "push_alarm_authorization";
    /**
     * 删除好友
     */
    public static final String ROSTER_DELETED = "acrophone.roster.deleted";
    /**
     * 更新好友资料
     */
    public static final String ROSTER_UPDATED = "acrophone.roster.updated";
    /**
     * 新增好友
     */
    public static final String ROSTER_ADDED = "acrophone.roster.added";
    /**
     * 好友状态改变
     */
    public static final String ROSTER_PRESENCE_CHANGED = "acrophone.presence.changed";
    /**
     * 好友订阅
     */
    public static final String ROSTER_SUBSCRIPTION = "acrophone.subscribe";

    /**
     * Each key reuses the string of its matching roster action with .key appended; for example,
     * acrophone.roster.added becomes acrophone.roster.added.key.
     */
    public static final String ROSTER_ADDED_KEY = "acrophone.roster.added.key";
    public static final String ROSTER_DELETED_KEY = "acrophone.roster.deleted.key";
    public static final String ROSTER_UPDATED_KEY = "acrophone.roster.updated.key";
    public static final String ROSTER_PRESENCE_CHANGED_KEY = "acrophone.presence.changed.key";

    /**
     * These four keys share the acrophone.subscribe prefix of ROSTER_SUBSCRIPTION and differ only
     * by their last part: from, type, vcardname and reason.
     */
    public static final String ROSTER_SUB_FROM = "acrophone.subscribe.from";
    public static final String ROSTER_SUB_TYPE = "acrophone.subscribe.type";
    public static final String ROSTER_SUB_VCARDNAME = "acrophone.subscribe.vcardname";
    public static final String ROSTER_SUB_REASON = "acrophone.subscribe.reason";
    /**
     * 允许接收
     */
    public static final String UC_MSG_ALLOW_ACCEPT = "AcceptSuccess";
    /**
     * 不允许接收
     */
    public static final String UC_MSG_NOT_ACCEPT = "NotAcceptSuccess";

}
