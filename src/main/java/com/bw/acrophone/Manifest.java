package com.bw.acrophone;

/**
 * String constants for permission names. MIPUSH_RECEIVE and APP_BROADCAST are app-defined permissions.
 */
public final class Manifest {
    public static final class permission {
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";

        public static final String MIPUSH_RECEIVE = "com.fenvero.acrophone.permission.MIPUSH_RECEIVE";

        public static final String APP_BROADCAST = "com.fenvero.acrophone.permission.APP_BROADCAST";
    }

}
