/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.RoutePlanSearch. There is no map
 * search server, so a well-formed walking search is answered on the main thread, through the
 * listener, with what the SDK gives when it finds no route: a WalkingRouteResult with error
 * RESULT_NOT_FOUND and no route lines. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** False, with no answer, when the start or end has no location. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null
                || option.from.location == null || option.to.location == null) {
            return false;
        }
        final OnGetRoutePlanResultListener target = listener;
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onGetWalkingRouteResult(
                            new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
                }
            });
        }
        return true;
    }
}
