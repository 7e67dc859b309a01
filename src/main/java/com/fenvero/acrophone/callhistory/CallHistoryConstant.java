/*
 * Integer codes for a call record's status (dialed, received, missed) and media type (voice,
 * video, voice box); CallRecordIQ checks the status codes when building deletes.
 */
package com.fenvero.acrophone.callhistory;

public class CallHistoryConstant {

	/**
	 * 呼叫过的（已接通的）
	 */
	public static final int DIALED_STATUS = 1;

	/**
	 * 收到过的
	 */
	public static final int RECEIVED_STATUS = 2;

	/**
	 * 未接受的（包括拒绝接听的）
	 */
	public static final int MISSED_STATUS = 3;

	/**
	 * 语音媒体类型
	 */
	public static final int VOCIE_MEDIA_TYPE = 1;

	/**
	 * 视频媒体类型
	 */
	public static final int VIDEO_MEDIA_TYPE = 67;

	/**
	 * 语音信箱媒体类型
	 */
	public static final int VOICE_BOX_MEDIA_TYPE = 64;
}
