/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.RoutePlanSearch. There is no map
 * search server, so a walking search is answered on the main thread, through the listener, with
 * the one route a plain stand-in can plan: a single straight step from the start node's location
 * to the end node's. A node with no location (it would need a geocoder) is answered with what the
 * SDK gives when it finds no route: error RESULT_NOT_FOUND and no route lines. Reads no setting.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;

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

    /** Drops the listener: no later search is answered to it. */
    public void destroy() {
        listener = null;
    }

    /** False, with no answer, when the start or end is missing. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null) {
            return false;
        }
        final WalkingRouteResult result = walkingRoute(option.from.location, option.to.location);
        final OnGetRoutePlanResultListener target = listener;
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onGetWalkingRouteResult(result);
                }
            });
        }
        return true;
    }

    private static WalkingRouteResult walkingRoute(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(Arrays.asList(start, end));
        WalkingRouteLine line = new WalkingRouteLine(new RouteNode(start), new RouteNode(end),
                Collections.singletonList(step));
        return new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(line));
    }
}
