package com.bw.acrophone;

/**
 * String constants for permission names. MIPUSH_RECEIVE is an app-defined permission.
 */
public final class Manifest {
    public static final class permission {
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";

        public static final String MIPUSH_RECEIVE = "com.fenvero.acrophone.permission.MIPUSH_RECEIVE";
    }

}
