package com.tencent.bugly.nativecrashreport;

/**
 * AUTO-GENERATED FILE.  DO NOT MODIFY.
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f090420;
    }
}
