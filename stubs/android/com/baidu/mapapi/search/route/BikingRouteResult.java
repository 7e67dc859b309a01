/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.BikingRouteResult: the answer to
 * a cycling route search. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
