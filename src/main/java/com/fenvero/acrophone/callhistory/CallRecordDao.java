package com.fenvero.acrophone.callhistory;

import com.fenvero.acrophone.callhistory.util.RecordUtil;

/**
 * Converts the text values of a call record reply (call_record_query) into the types the records
 * hold.
 */
public class CallRecordDao {

	/**
	 * "yyyy-MM-dd HH:mm:ss" (or with '/') to milliseconds; 0 for an empty or unreadable value.
	 */
	public static long getdaytime(String time) {
		return RecordUtil.getTimeByString(time);
	}

	/**
	 * The seen attribute is sent as 1 (seen) or 0, the way AddRecordIQ writes it.
	 */
	public static boolean getseen(String seen) {
		return "1".equals(seen);
	}
}
