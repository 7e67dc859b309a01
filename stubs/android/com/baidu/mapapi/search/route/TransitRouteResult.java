/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.TransitRouteResult: the answer to
 * a public-transport route search. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
