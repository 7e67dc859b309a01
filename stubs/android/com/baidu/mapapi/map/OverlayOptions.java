/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: the description from which
 * BaiduMap.addOverlay makes an overlay. Reads no setting.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
