/*
 * Stand-in for Huawei HMS com.huawei.hms.api.ConnectionResult: why a HuaweiApiClient could not
 * connect. Reads no setting.
 */
package com.huawei.hms.api;

public final class ConnectionResult {

    /** HMS Core is not installed. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
