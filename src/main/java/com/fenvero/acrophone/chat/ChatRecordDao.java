package com.fenvero.acrophone.chat;

/**
 * Date helpers for the chat history query.
 */
public class ChatRecordDao {

	/**
	 * Pads month and day of a "yyyy/M/d" date with a leading zero ("2017/3/5" gives "2017/03/05").
	 * A date already padded comes back unchanged; any other text is returned as it is.
	 */
	public static String add_zero_date(String date) {
		if (date == null) {
			return null;
		}
		String[] parts = date.trim().split("/");
		if (parts.length != 3) {
			return date;
		}
		StringBuilder buf = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			buf.append("/");
			if (parts[i].length() == 1) {
				buf.append("0");
			}
			buf.append(parts[i]);
		}
		return buf.toString();
	}
}
