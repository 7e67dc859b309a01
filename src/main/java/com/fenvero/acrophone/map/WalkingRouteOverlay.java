package com.fenvero.acrophone.map;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.fenvero.acrophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one walking route: a marker at its start, a marker at its end and one line through the
 * way points of all its steps.
 */
public class WalkingRouteOverlay extends OverlayManager {

    /**
     * Line colour of the route, opaque blue.
     */
    private static final int LINE_COLOR = Color.argb(255, 0x1E, 0x88, 0xE5);
    private static final int LINE_WIDTH = 10;

    private WalkingRouteLine mRouteLine = null;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * The route drawn by the next addToMap.
     */
    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
        List<LatLng> points = new ArrayList<LatLng>();
        if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
            overlayList.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pk_location_rod)));
            points.add(mRouteLine.getStarting().getLocation());
        }
        if (mRouteLine.getAllStep() != null) {
            for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null) {
            overlayList.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
            points.add(mRouteLine.getTerminal().getLocation());
        }
        // A line needs at least two points.
        if (points.size() >= 2) {
            overlayList.add(new PolylineOptions().points(points).width(LINE_WIDTH).color(LINE_COLOR));
        }
        return overlayList;
    }

    /**
     * A route has no selectable item, so it is drawn the same way whatever index selected is.
     */
    @Override
    public List<OverlayOptions> setMarker(int selected) {
        return getOverlayOptions();
    }

    /**
     * Taps on the start or end marker are taken as handled, so the map does nothing else with
     * them.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
