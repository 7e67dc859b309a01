/*
 * Shows a short toast from a string or a string resource id, using the application context from
 * IMSDroid.getInstance() so callers need no Context.
 */
package com.fenvero.acrophone.util;

import android.widget.Toast;

import com.bw.acrophone.IMSDroid;

/**
 * Toast工具
 *
 */
public class ToastUtil {

	public static void showToast(String info) {
		Toast.makeText(IMSDroid.getInstance().getApplicationContext(), info,
				Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(IMSDroid.getInstance().getApplicationContext(), resId,
				Toast.LENGTH_SHORT).show();
	}

}
