/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something added to a BaiduMap
 * (a marker or a line), drawn by the map view until removed. Reads no setting.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {

    BaiduMap map;
    Bundle extraInfo;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Takes the overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    abstract void draw(Canvas canvas, BaiduMap.Projection projection, Context context);
}
