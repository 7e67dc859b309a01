/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.RouteNode: a point of a route.
 * Reads no setting.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final LatLng location;

    public RouteNode(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
