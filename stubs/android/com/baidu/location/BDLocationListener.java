/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener: receives the
 * locations LocationClient delivers. Reads no setting.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
