/*
 * Converts between local history values and the server's codes. Media and status enums become
 * numbers, status strings become enums again, and epoch milliseconds are converted to and from
 * "yyyy-MM-dd HH:mm:ss" text in the default time zone.
 */
package com.fenvero.acrophone.callhistory.util;

import com.fenvero.acrophone.util.FecUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnHistoryEvent;

public class RecordUtil {

    public static int getMediaType(NgnMediaType mediaType) {
        // Audio and every other type give 1; only Video and AudioVideo give 67.
        int result = 1;
        switch (mediaType) {
            case Video:
            case AudioVideo:
                result = 67;
                break;
            default:
                break;
        }
        return result;
    }

    public static int getStatus(NgnHistoryEvent.StatusType status) {
        int result = 0;
        switch (status) {
            case Outgoing:
                result = RecordConstant.DAILED_STATUS;
                break;
            case Incoming:
                result = RecordConstant.RECEIVED_STATUS;
                break;
            case Missed:
                result = RecordConstant.MISSED_STATUS;
                break;
            // Failed is sent as dialed (1), so getStatus(String) reads it back as Outgoing.
            case Failed:
                result = RecordConstant.DAILED_STATUS;
                break;
            default:
                break;
        }
        return result;
    }

    public static NgnHistoryEvent.StatusType getStatus(String status) {
        // Any string other than "1", "2" or "4", including null, falls back to Failed.
        NgnHistoryEvent.StatusType result = NgnHistoryEvent.StatusType.Failed;
        if("1".equals(status)){
            result = NgnHistoryEvent.StatusType.Outgoing;
        }else if("2".equals(status)) {
            result = NgnHistoryEvent.StatusType.Incoming;
        }else if("4".equals(status)){
            result = NgnHistoryEvent.StatusType.Missed;
        }
        return result;
    }

    public static String getTimeByLong(long eventDateTime) {
        String result = "";
        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between the send threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(eventDateTime);
        result = dateFormat.format(date);
        return result;
    }

    public static long getTimeByString(String eventDateTimeStr) {
        long result = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Strings that FecUtil.isNullString rejects and strings that fail to parse both return 0.
        if (!FecUtil.isNullString(eventDateTimeStr)) {
            // Slashes become dashes, so dates written with '/' separators parse with the same
            // pattern.
            String dateTime = eventDateTimeStr.replaceAll("/","-");
            try {
                Date date = dateFormat.parse(dateTime);
                result = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
