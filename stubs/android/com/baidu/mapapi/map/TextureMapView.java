/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextureMapView: a plain view that shows
 * its BaiduMap, the overlays drawn over a grid in place of map tiles (there is no map server),
 * with "+" and "-" zoom buttons. Dragging moves the map and a double tap zooms in where the
 * map's UiSettings allow; a tap on an overlay reaches the map's click listeners. Between
 * onPause and onResume it does not draw; after onDestroy it holds no overlays. Reads no setting.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class TextureMapView extends FrameLayout {

    private static final int LAND_COLOR = 0xFFF2EFE9;
    private static final int GRID_COLOR = 0xFFDDD8CE;

    private final BaiduMap map;
    private final LinearLayout zoomControls;
    private final GestureDetector gestureDetector;
    private boolean paused;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        map = new BaiduMap(this);

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1f));
        zoomControls.addView(zoomButton(context, "-", -1f));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM));

        // Only drags, single taps and double taps are read here; the SDK's map view also zooms on
        // a two-finger pinch.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return map.onTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!map.getUiSettings().isZoomGesturesEnabled()) {
                    return false;
                }
                map.zoomBy(1f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!map.getUiSettings().isScrollGesturesEnabled()) {
                    return false;
                }
                map.moveBy(distanceX, distanceY);
                return true;
            }
        });
    }

    private Button zoomButton(Context context, String label, final float levels) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.zoomBy(levels);
            }
        });
        return button;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!paused) {
            drawMap(canvas);
        }
    }

    /** The map without the zoom buttons, for BaiduMap.snapshot. */
    Bitmap drawSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawMap(new Canvas(bitmap));
        return bitmap;
    }

    private void drawMap(Canvas canvas) {
        canvas.drawColor(LAND_COLOR);
        if (map.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
            Paint grid = new Paint();
            grid.setColor(GRID_COLOR);
            float step = 64 * getResources().getDisplayMetrics().density;
            for (float x = 0; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), grid);
            }
            for (float y = 0; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, grid);
            }
        }
        BaiduMap.Projection projection = new BaiduMap.Projection(getWidth(), getHeight(), map.getMapStatus(),
                getResources().getDisplayMetrics().density);
        for (Overlay overlay : map.getOverlays()) {
            overlay.draw(canvas, projection, getContext());
        }
    }
}
