package com.bw.acrophone.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts.
 */
public class DateTimeUtils {

	/**
	 * Now in the given format, e.g. "yyyy-MM-dd HH:mm:ss".
	 */
	public static String currentTime(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}
}
