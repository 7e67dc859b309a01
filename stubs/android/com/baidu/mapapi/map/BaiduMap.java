/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map shown by a
 * TextureMapView. It keeps the added overlays in a list, the map status (centre, default Beijing
 * 39.915,116.404, and zoom, default 12), the map type, the gesture switches and the click
 * listeners; the view draws the overlays over a plain grid (no map tiles: there is no map
 * server). Status changes take effect at once, without animation. Reads no setting.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final TextureMapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(TextureMapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        mapView.invalidate();
    }

    /**
     * Package-private in this stub; in the Baidu SDK, getMapType is public.
     */
    int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.invalidate();
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        mapView.invalidate();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Package-private in this stub, so callers outside the package cannot read the status; in the
     * Baidu SDK, getMapStatus is public.
     */
    MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            mapStatus = fit(update.bounds);
        } else if (update.status != null) {
            LatLng target = update.status.target != null ? update.status.target : mapStatus.target;
            float zoom = Float.isNaN(update.status.zoom) ? mapStatus.zoom : update.status.zoom;
            mapStatus = new MapStatus(target, zoom);
        }
        mapView.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** The map as the view draws it, delivered on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = mapView.drawSnapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** A tap on the view: the topmost marker hit goes to the marker click listener. */
    boolean onTap(float x, float y) {
        Projection projection = new Projection(mapView.getWidth(), mapView.getHeight(), mapStatus,
                mapView.getResources().getDisplayMetrics().density);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && onMarkerClickListener != null
                    && ((Marker) overlay).hit(x, y, projection, mapView.getContext())) {
                return onMarkerClickListener.onMarkerClick((Marker) overlay);
            }
        }
        return false;
    }

    void moveBy(float dx, float dy) {
        Projection projection = new Projection(mapView.getWidth(), mapView.getHeight(), mapStatus,
                mapView.getResources().getDisplayMetrics().density);
        LatLng target = projection.fromScreenLocation(mapView.getWidth() / 2f + dx, mapView.getHeight() / 2f + dy);
        mapStatus = new MapStatus(target, mapStatus.zoom);
        mapView.invalidate();
    }

    void zoomBy(float levels) {
        mapStatus = new MapStatus(mapStatus.target, mapStatus.zoom + levels);
        mapView.invalidate();
    }

    private MapStatus fit(LatLngBounds bounds) {
        int width = Math.max(mapView.getWidth(), 1);
        int height = Math.max(mapView.getHeight(), 1);
        float density = mapView.getResources().getDisplayMetrics().density;
        float zoom = MapStatus.MAX_ZOOM;
        while (zoom > MapStatus.MIN_ZOOM) {
            Projection p = new Projection(width, height, new MapStatus(bounds.getCenter(), zoom), density);
            PointF ne = p.toScreenLocation(bounds.northeast);
            PointF sw = p.toScreenLocation(bounds.southwest);
            if (ne.x <= width && ne.y >= 0 && sw.x >= 0 && sw.y <= height) {
                break;
            }
            zoom -= 1f;
        }
        return new MapStatus(bounds.getCenter(), zoom);
    }

    /** Web Mercator: points to view pixels and back, for one view size and map status. */
    static final class Projection {
        private final float centerX;
        private final float centerY;
        private final double worldSize;
        private final double targetX;
        private final double targetY;

        Projection(int width, int height, MapStatus status, float density) {
            centerX = width / 2f;
            centerY = height / 2f;
            worldSize = 256 * density * Math.pow(2, status.zoom);
            targetX = worldX(status.target.longitude);
            targetY = worldY(status.target.latitude);
        }

        private double worldX(double longitude) {
            return (longitude + 180) / 360 * worldSize;
        }

        private double worldY(double latitude) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        }

        PointF toScreenLocation(LatLng point) {
            return new PointF((float) (centerX + worldX(point.longitude) - targetX),
                    (float) (centerY + worldY(point.latitude) - targetY));
        }

        LatLng fromScreenLocation(float x, float y) {
            double wx = targetX + x - centerX;
            double wy = targetY + y - centerY;
            double longitude = wx / worldSize * 360 - 180;
            double n = Math.PI - 2 * Math.PI * wy / worldSize;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
            return new LatLng(latitude, longitude);
        }
    }
}
