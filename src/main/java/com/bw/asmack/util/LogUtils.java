/*
 * Maps an android.util.Log priority constant to the matching Log call, and defines a shared tag
 * taken from BaseScreen's package name.
 */
package com.bw.asmack.util;

import android.util.Log;

import com.bw.acrophone.Screens.BaseScreen;

public class LogUtils {

	public static final String LOG_TAG = BaseScreen.class
			.getPackage().getName();

	public static void printLog(int priority, String tag, String message) {
		switch (priority) {
		case Log.VERBOSE:
			Log.v(tag, message);
			break;
		case Log.DEBUG:
			Log.d(tag, message);
			break;
		case Log.INFO:
			Log.i(tag, message);
			break;
		case Log.WARN:
			Log.w(tag, message);
			break;
		case Log.ERROR:
			Log.e(tag, message);
			break;
		// Any other value, such as Log.ASSERT, is logged at INFO.
		default:
			Log.i(tag, message);
			break;
		}
	}
}
