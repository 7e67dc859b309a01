/*
 * Stand-in for the VCamera recorder's logger com.yixia.camera.util.Log: writes to
 * android.util.Log. Reads no setting.
 */
package com.yixia.camera.util;

public class Log {

    private Log() {
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }
}
