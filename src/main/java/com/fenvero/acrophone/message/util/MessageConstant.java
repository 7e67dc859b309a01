/*
 * Gathers the constants the messaging code shares: storage folders under external storage, the
 * text markers that tag mentions, files, emoticons, images, voice, video and location inside a
 * message body, and integer codes for message kinds, directions and polling intervals.
 */
package com.fenvero.acrophone.message.util;

import android.os.Environment;

public class MessageConstant {
	
	public static final String RECV_DIR = "/recv";
	
	/**
	 * Built once when the class loads. PICTURE_DIR ends with a slash and the others do not, so
	 * callers must join names to them differently.
	 */
	public static final String AUDIO_DIR = Environment
			.getExternalStorageDirectory() + "/Acrophone/voice";
	public static final String FILE_DIR=Environment
			.getExternalStorageDirectory() + "/Acrophone/file";
	public static final String PICTURE_DIR=Environment
			.getExternalStorageDirectory() + "/Acrophone/picture/";
	
	public static final String NULL_STRING = "";
	
	public static final String MULTI_CHAT_SIGN = "conference";
	public static final String IMAGE_DESCRIPTION = "picture";
	public static final String VOCIE_DESCRIPTION = "voice";
	public static final String FILE_DESCRIPTION="file";
	public static final String IMAGE_JPG_SUFFIX = ".jpg";
	public static final String MESSAGE_CONTENT_CONNECTOR = "&";
	/**
	 * The prefix and suffix are used as a pair around a mention inside the message text.
	 */
	public static final String MESSAGE_WITH_AT_PRE = "[G@FB]";
	public static final String MESSAGE_WITH_AT_SUF = "[/G@FE]";
	
	public static final String MESSAGE_WITH_FILE_PRE="/~#>";
	
	
	public static final String AT_IN_JID = "@";
	
	public static final String MESSAGE_WITH_EMO_SIGN = "[UC]";
	
	public static final String MESSAGE_WITH_IMAGE_SUF = "<B%~";
	
	public static final String MESSAGE_WITH_VOICE_SUF = "<V%~";
	
	public static final String MESSAGE_WITH_VIDEO_SUF = "<C%~";
	
	public static final String MESSAGE_WITH_VOICE_SUF_Z = "%<V/%~";
	
	public static final String MESSAGE_WITH_VIDEO_SUF_Z = "%<C/%~";
	
	public static final String MESSAGE_WITH_LOCATION = "[位置]";
	
	
	/**
	 * These codes overlap with the MESSAGE_*_TYPE codes below, where 2 is both RECV_IMAGE_TYPE and
	 * MESSAGE_VOICE_TYPE, so values from the two sets cannot be told apart within one field.
	 */
	public static final int RECV_IMAGE_TYPE = 2;
	public static final int RECV_VOICE_TYPE = 4;
	public static final int SEND_IMAGE_TYPE = 3;
	public static final int SEND_VOICE_TYPE = 5;
	
	public static final int MESSAGE_TEXT_TYPE = 1;
	public static final int MESSAGE_VOICE_TYPE = 2;
	public static final int MESSAGE_VEDIO_TYPE = 3;
	public static final int MESSAGE_PICTURE_TYPE = 4;
	public static final int MESSAGE_LOCATION_TYPE = 5;
	
	/**
	 * Same values as SEND_TYPE and RECV_TYPE below, so the two pairs agree wherever either is
	 * used.
	 */
	public static final int RECV_MESSAGE_TYPE = 0;
	public static final int SEND_MESSAGE_TYPE = 1;
	
	public static final int SEND_TYPE = 1;
	public static final int RECV_TYPE = 0;
	
	public static final int RECV_MESSAGE_QUERY_INTERVAL = 1000;
	public static final int RECV_FILE_PROCESS_QUERY_INTERVAL = 1000;
	public static final int SEND_FILE_PROCESS_QUERY_INTERVAL = 1000;
	
	/**
	 * RECV_FILE_TYPE and MESSAGE_FILE_TYPE are both 6, so a file message's kind and its receive
	 * code compare equal.
	 */
	public static final int RECV_FILE_TYPE = 6;
	public static final int SEND_FILE_TYPE=7;
	public static final int MESSAGE_FILE_TYPE=6;
}
