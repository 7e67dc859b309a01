/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRouteResult: the routes a
 * walking route search found. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
        super(error);
        this.routeLines = routeLines;
    }

    /** Null when no route was found. */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
