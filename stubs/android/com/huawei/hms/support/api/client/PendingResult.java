/*
 * Stand-in for Huawei HMS com.huawei.hms.support.api.client.PendingResult: the result of an HMS
 * call, waited for (await, not on the main thread) or handed to a callback. Reads no setting.
 */
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {

    R await();

    void setResultCallback(ResultCallback<R> callback);
}
