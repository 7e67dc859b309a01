/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of the map's
 * centre and zoom, to a given status or to the box around some points. Reads no setting.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }
}
