/*
 * Stand-in for Huawei HMS com.huawei.hms.support.api.client.ResultCallback: receives a
 * PendingResult's result on the main thread. Reads no setting.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {

    void onResult(R result);
}
