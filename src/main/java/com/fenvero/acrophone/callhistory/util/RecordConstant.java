/*
 * Holds the numeric codes that the sender and RecordUtil share for media type, call status and the
 * delete-all flag, plus the delete modes and the cross-thread isAdding flag.
 */
package com.fenvero.acrophone.callhistory.util;

public class RecordConstant {

    public static final String MEDIA_TYPE_AUDIO = "1";
    public static final String MEDIA_TYPE_VEDIO = "67";

    public static final int DAILED_STATUS = 1;
    public static final int RECEIVED_STATUS = 2;
    public static final int MISSED_STATUS = 4;

    public static final int ALL_TRUE = 1;

    /**
     * Volatile, so a clear made on a send or reply thread is seen by other threads.
     */
    public static volatile boolean isAdding = false;


    public enum DelType {
        deleteOne,
        deleteDailed,
        deleteReceived,
        deleteMissed,
        deleteAll
    }
}
