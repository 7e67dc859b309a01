/*
 * Displays one shared location: the name and address text from the extras, and a Baidu map centred
 * on the point at zoom 17 with a marker on it. The coordinates arrive as strings and are turned
 * into doubles by FecUtil.strToDouble. The map view's lifecycle is driven from the activity's
 * onResume, onPause and onDestroy, which the map SDK needs in order to keep its rendering in step
 * with the screen.
 */
package com.fenvero.acrophone.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;

/**
 * A location sent in a chat, on the map: the point of the extras "latitude" and "longitude" with
 * its name ("location") and "address".
 */
public class LocContentActivity extends AppCompatActivity {
    /**
     * Baidu map zoom level; a higher value shows a smaller area in more detail.
     */
    private static final float ZOOM = 17f;

    private TextureMapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_content);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.loc_content_title);
        ImageButton back = (ImageButton) findViewById(R.id.btn_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each extra is read on its own with a null check, so a launch without extras still builds
        // the screen.
        Bundle extras = getIntent().getExtras();
        String name = extras == null ? null : extras.getString("location");
        String address = extras == null ? null : extras.getString("address");
        double latitude = FecUtil.strToDouble(extras == null ? null : extras.getString("latitude"));
        double longitude = FecUtil.strToDouble(extras == null ? null : extras.getString("longitude"));

        ((TextView) findViewById(R.id.loc_name_tv)).setText(TextUtils.isEmpty(name) ? "" : name);
        ((TextView) findViewById(R.id.loc_address_tv)).setText(TextUtils.isEmpty(address) ? "" : address);

        mMapView = (TextureMapView) findViewById(R.id.loc_map_view);
        LatLng point = new LatLng(latitude, longitude);
        mMapView.getMap().addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(point).zoom(ZOOM).build()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is resumed after the activity itself.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused, and later destroyed, before the activity's own callbacks run, the
        // reverse of the order used in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
