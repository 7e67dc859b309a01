package com.fenvero.acrophone.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map overlays that put a group of markers and lines on one BaiduMap and take them
 * off again as a whole. Subclasses build the options; this class adds them to the map, keeps the
 * overlays it got back in mOverlayList, and fits the camera to them. Registered with
 * BaiduMap.setOnMarkerClickListener, a subclass receives marker taps through onMarkerClick.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    /**
     * addToMap's type for drawing every item as returned by getOverlayOptions.
     */
    public static final int TYPE_ALL = 1;

    protected BaiduMap mBaiduMap = null;
    private List<OverlayOptions> mOverlayOptionList = null;
    /**
     * The overlays now on the map. Subclasses check a tapped marker against this list to tell their
     * own markers from others.
     */
    protected List<Overlay> mOverlayList = null;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        if (mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<OverlayOptions>();
        }
        if (mOverlayList == null) {
            mOverlayList = new ArrayList<Overlay>();
        }
    }

    /**
     * The options of every item of this overlay, in their normal look. May return null when there
     * is nothing to draw.
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * The options of every item with the item at index selected drawn as the selected one.
     */
    public abstract List<OverlayOptions> setMarker(int selected);

    /**
     * Taps on lines; a subclass returns true when it handled the tap.
     */
    public abstract boolean onPolylineClick(Polyline polyline);

    /**
     * Replaces what this overlay has on the map. With type TYPE_ALL (1) every item is drawn as
     * getOverlayOptions returns it; any other type draws setMarker(selected), which marks item
     * selected. For example addToMap(1, 0) draws a route, and addToMap(0, 3) redraws the points
     * with the fourth one selected.
     */
    public final void addToMap(int type, int selected) {
        removeFromMap();
        List<OverlayOptions> options = type == TYPE_ALL ? getOverlayOptions() : setMarker(selected);
        if (options != null) {
            mOverlayOptionList.addAll(options);
        }
        for (OverlayOptions option : mOverlayOptionList) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * Takes this overlay's items off the map; other overlays on the same map stay.
     */
    public final void removeFromMap() {
        for (Overlay marker : mOverlayList) {
            marker.remove();
        }
        mOverlayOptionList.clear();
        mOverlayList.clear();
    }

    /**
     * Moves and zooms the map so that every marker and line of this overlay is in view. Does
     * nothing while the overlay has nothing on the map.
     */
    public void zoomToSpan() {
        if (mOverlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : mOverlayList) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                } else if (overlay instanceof Polyline) {
                    for (LatLng point : ((Polyline) overlay).getPoints()) {
                        builder.include(point);
                    }
                }
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
