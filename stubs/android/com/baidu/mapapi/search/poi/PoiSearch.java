/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiSearch. There is no map search
 * server, so a well-formed search is answered on the main thread, through the listener, with
 * what the SDK gives when it finds nothing: a PoiResult with error RESULT_NOT_FOUND, no places
 * and a total of 0. Reads no setting.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** False, with no answer, when the city or keyword is missing or the page size is not positive. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || TextUtils.isEmpty(option.city) || TextUtils.isEmpty(option.keyword)
                || option.pageCapacity <= 0) {
            return false;
        }
        final OnGetPoiSearchResultListener target = listener;
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, 0));
                }
            });
        }
        return true;
    }
}
