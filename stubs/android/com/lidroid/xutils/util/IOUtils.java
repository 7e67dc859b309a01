/*
 * Stand-in for xUtils 2 com.lidroid.xutils.util.IOUtils: closing without exceptions. Reads no
 * setting.
 */
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
                // closing is best effort by contract
            }
        }
    }
}
