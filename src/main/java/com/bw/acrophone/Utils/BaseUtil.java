/*
 * Static helpers: linear membership tests and lookups over String and User lists, and a shifter
 * that moves a date-time forward by a duration written as days.hours:minutes:seconds.
 */
package com.bw.acrophone.Utils;

import com.bw.asmack.im.comm.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseUtil {
    /**
     * 作用：该方法将对象装入list后，判断对象是否在列表中。
     */
    public static boolean listContains(List<String> list, String str) {
        boolean result = false;
        for (String s : list) {
            // Calls equals on each element, so a null element throws NullPointerException. An
            // empty list gives false.
            if (s.equals(str)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public static boolean userListContains(List<User> list, String jid) {
        boolean result = false;
        for (User user : list) {
            if (user.getJID().equals(jid)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
	public static User findByUC(List<User> subscribeUser, String UCId) {
		for (User user : subscribeUser) {
			// Returns the first match in list order, or null when none matches.
			if (user.getUcId().equals(UCId))
				return user;
		}
		return null;
	}
	public static String getOutOfDateTime(String uploadDate, String savedTime) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date sdate = sdf.parse(uploadDate);
			calendar.setTime(sdate);
			String[] timeArr = savedTime.split("\\.");
			// The part before the dot is whole days. For "15.12:00:00:000" this adds 15 days, then
			// 12 hours, 0 minutes and 0 seconds, and the fourth field is skipped.
			calendar.add(Calendar.DATE, Integer.parseInt(timeArr[0]));
			
			if (timeArr.length>1) {
				String[] hmsArr = timeArr[1].split(":");
				int[] matchs = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
				// parts beyond seconds are ignored
				for (int i = 0; i < hmsArr.length && i < matchs.length; i++) {
					calendar.add(matchs[i], Integer.parseInt(hmsArr[i]));
				}
			}
		} catch (ParseException e) {
			// If the date does not parse, the current time is returned unchanged. A non-numeric
			// duration part throws NumberFormatException, which is not caught.
			e.printStackTrace();
		}
		return sdf.format(calendar.getTime());
	}
	/**
	 * Prints the upload time moved forward by 15 days and 12 hours.
	 */
	public static void main(String[] args) {
		System.out.println(getOutOfDateTime("2014-10-7 11:12:34", "15.12:00:00:000"));
	}
}
