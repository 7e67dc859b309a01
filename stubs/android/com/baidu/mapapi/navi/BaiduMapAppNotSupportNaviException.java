/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException:
 * thrown by BaiduMapNavigation when no Baidu Map app can take the navigation. Reads no setting.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
