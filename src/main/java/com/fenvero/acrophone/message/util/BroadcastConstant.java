/*
 * Names the broadcast actions that the messaging components use to signal login completion, chat
 * refreshes, file transfer progress and finished downloads, plus the extra keys those broadcasts
 * carry.
 */
package com.fenvero.acrophone.message.util;

/**
 * @ClassName: BroadcastConstant 
 * @Function: 定义所有的同意广播常量
 *
 */
public class BroadcastConstant {
	//联系人列表更新成功
	public static final String LOGIN_DONE = "login_and_get_group_info_success";
	//不刷新聊天界面
	public static final String UPDATE_CHAT_ACTIVITY_UNREFRES = "update_chat_activity_unrefresh";
	//主页刷新  重要
	public static final String UPDATE_CHAT_ACTIVITY = "update_chat_activity";	
	//发送时保存文件，更新发送进度广播
	public static final String FILE_UPLOAD_ACTION = "file_upload_progress_refresh";
	//接收文件，更新接收进度广播
	public static final String NEW_PICTURE_PROGRESS = "";
	//图片语音下载完成广播
	public static final String IMG_VOICE_DOWNLOADED_ACTION = 
			"img_voice_downloaded";
	//接收到了新的聊天消息广播
	public static final String NEW_MESSAGE_ACTION = "";
	//收到了新图片广播
	public static final String NEW_PICTURE_ACTION = "";
	
	
	
	/**
	 * Keys for values carried with these broadcasts; PROCESS_KEY and PROGRESS_KEY differ by one
	 * letter and name separate entries.
	 */
	public static final String PROCESS_KEY = "process";
	public static final String PROGRESS_KEY = "progress";
	public static final String STATUS_KEY = "status";
	public static final String IS_OFFLINE_KEY = "is_offline";
	public static final String FILENAME_KEY = "filename";
}
