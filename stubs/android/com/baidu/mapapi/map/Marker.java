/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an image pinned at a point, its
 * bottom centre on the point (a red dot when the image cannot be read). The stand-in map view
 * does not drag markers; draggable is kept as given. Reads no setting.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private static final float DOT_RADIUS_DP = 8;

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;

    Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    private Bitmap image(Context context) {
        return icon != null ? icon.getBitmap(context) : null;
    }

    @Override
    void draw(Canvas canvas, BaiduMap.Projection projection, Context context) {
        PointF p = projection.toScreenLocation(position);
        Bitmap bitmap = image(context);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y, DOT_RADIUS_DP * context.getResources().getDisplayMetrics().density, paint);
        }
    }

    /** Whether a tap at (x, y) in view pixels is on the marker's image. */
    boolean hit(float x, float y, BaiduMap.Projection projection, Context context) {
        PointF p = projection.toScreenLocation(position);
        Bitmap bitmap = image(context);
        if (bitmap != null) {
            return x >= p.x - bitmap.getWidth() / 2f && x <= p.x + bitmap.getWidth() / 2f
                    && y >= p.y - bitmap.getHeight() && y <= p.y;
        }
        float r = DOT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        return (x - p.x) * (x - p.x) + (y - p.y) * (y - p.y) <= r * r;
    }
}
