/*
 * Stand-in for the SIP engine's string helpers (not served).
 */
package org.doubango.ngn.utils;

public class NgnStringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The number in value, or defaultValue when value is null or not a number.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (isNullOrEmpty(value)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		if (isNullOrEmpty(value)) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
