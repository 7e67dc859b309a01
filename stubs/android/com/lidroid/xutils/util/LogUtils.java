/*
 * Stand-in for xUtils 2 com.lidroid.xutils.util.LogUtils: writes to android.util.Log at error
 * level, tagged with the calling class, method and line. Reads no setting.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void e(String content) {
        Log.e(callerTag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(callerTag(), String.valueOf(content), tr);
    }

    /**
     * "Class.method(L:line)" of the code that called e(...): frame 0 is this method, 1 is e(...).
     */
    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }
}
