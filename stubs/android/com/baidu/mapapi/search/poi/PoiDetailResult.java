/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiDetailResult: the answer to a
 * place detail search. Reads no setting.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
