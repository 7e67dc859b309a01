/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiResult: the places a POI search
 * found. Reads no setting.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> allPoi;
    private final int totalPoiNum;

    PoiResult(ERRORNO error, List<PoiInfo> allPoi, int totalPoiNum) {
        super(error);
        this.allPoi = allPoi;
        this.totalPoiNum = totalPoiNum;
    }

    /** The places of this page; null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
