/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polyline: a line through points on the
 * map. Reads no setting.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;
    private final int color;
    private final int width;

    Polyline(List<LatLng> points, int color, int width) {
        this.points = points;
        this.color = color;
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    void draw(Canvas canvas, BaiduMap.Projection projection, Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        PointF prev = projection.toScreenLocation(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            PointF p = projection.toScreenLocation(points.get(i));
            canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
            prev = p;
        }
    }
}
