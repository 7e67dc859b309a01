package com.fenvero.acrophone.ui.view.time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates for the pickers: texts of a time, a "yyyy-MM-dd" date as its numbers, today and this
 * year.
 */
public class DateUtil {
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The time (milliseconds since 1970) in the given format.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Year, month (1-12) and day of a "yyyy-MM-dd" date; today's when the text is no such date.
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> result = new ArrayList<Integer>();
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date));
            } catch (java.text.ParseException e) {
                calendar = Calendar.getInstance();
            }
        }
        result.add(calendar.get(Calendar.YEAR));
        result.add(calendar.get(Calendar.MONTH) + 1);
        result.add(calendar.get(Calendar.DAY_OF_MONTH));
        return result;
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        return formatDate(System.currentTimeMillis(), DATE_FORMAT);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
