/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.MassTransitRouteResult: the answer to
 * a cross-city transit route search. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
