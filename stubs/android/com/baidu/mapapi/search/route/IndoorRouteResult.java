/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.IndoorRouteResult: the answer to
 * an indoor route search. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
