/*
 * Stand-in for xUtils 2 com.lidroid.xutils.bitmap.callback.BitmapLoadFrom: where BitmapUtils got a
 * bitmap from. Reads no setting.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    /** Decoded earlier and kept in BitmapUtils' memory cache. */
    MEMORY_CACHE,
    /** Read from the file BitmapUtils' disk cache already held. */
    DISK_CACHE,
    /** Fetched from the uri itself (network, FTP or a local path). */
    URI
}
