/*
 * Stand-in for Huawei HMS com.huawei.hms.api.Api: names a service a HuaweiApiClient is built for
 * (e.g. HuaweiPush.PUSH_API). Reads no setting.
 */
package com.huawei.hms.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
