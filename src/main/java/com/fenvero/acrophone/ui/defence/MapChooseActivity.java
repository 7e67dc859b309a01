/*
 * Reply screen for startActivityForResult: the location callback stores the fix in mLocation and
 * fills the editable address, and choose turns mLocation plus the edited text into the result
 * intent. Relocating replaces the listener and refills the map and the text, so edits made before
 * a new fix are overwritten. Only the address text comes from the user; the coordinates and region
 * names in the result always come from the fix.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.LocationHelper;

/**
 * Picks the place of a report: the user's located position is marked on the map and its address
 * filled in, and the address text may be corrected before confirming. The result (RESULT_OK)
 * carries "location_place" (the address text), "latitude" and "longitude" (decimal strings) and
 * "province", "city" and "district" of the fix.
 */
public class MapChooseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys of the result extras, read back by callers such as InformationCollectionFragment.
     */
    public static final String LOCATION_PLACE = "location_place";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private EditText etPlace;
    private TextView tvTip;
    /**
     * The latest successful fix, or null while locating.
     */
    private BDLocation mLocation;
    /**
     * Kept so that locate can remove the previous listener before adding a new one, and onDestroy
     * can remove the last one.
     */
    private LocationHelper.OnceLocationListener mOnceLocationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_map_choose);
        initViews();
        locate();
    }

    private void initViews() {
        ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.screens_map_choose_title);
        TextView tvOk = (TextView) findViewById(R.id.select_all);
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setText(R.string.screens_ok);
        tvOk.setOnClickListener(this);

        mMapView = (TextureMapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        etPlace = (EditText) findViewById(R.id.et_location_place);
        tvTip = (TextView) findViewById(R.id.tv_location_tip);
        // This stays until the first fix or failure arrives.
        tvTip.setText(R.string.screens_locating);
        findViewById(R.id.tv_relocate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.select_all:
                choose();
                break;
            case R.id.tv_relocate:
                tvTip.setText(R.string.screens_locating);
                locate();
                break;
        }
    }

    private void choose() {
        // Without any fix there are no coordinates to return, so confirming only shows the
        // locating message.
        if (mLocation == null) {
            Toast.makeText(this, R.string.screens_locating, Toast.LENGTH_SHORT).show();
            return;
        }
        String place = etPlace.getText().toString().trim();
        // The address may be edited but not left blank.
        if (TextUtils.isEmpty(place)) {
            Toast.makeText(this, R.string.screens_place_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(LOCATION_PLACE, place);
        // Coordinates go out as strings, for example 39.915 becomes "39.915"; the caller parses
        // them back.
        data.putExtra(LATITUDE, String.valueOf(mLocation.getLatitude()));
        data.putExtra(LONGITUDE, String.valueOf(mLocation.getLongitude()));
        // The region fields come from the fix, not from the edited address text.
        data.putExtra(PROVINCE, mLocation.getProvince());
        data.putExtra(CITY, mLocation.getCity());
        data.putExtra(DISTRICT, mLocation.getDistrict());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void locate() {
        // Dropping the earlier listener on relocate keeps two listeners from both writing to the
        // views.
        if (mOnceLocationListener != null) {
            LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        }
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                if (location == null) {
                    return;
                }
                // A later fix replaces the stored one; a failure does not clear it, so confirming
                // still uses the last good fix.
                mLocation = location;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Clearing removes the previous marker, so only the latest position is shown.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pk_location_rod))
                        .position(latLng));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(17);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                tvTip.setText(R.string.screens_location_tip);
                // This overwrites anything the user typed, so corrections have to be made after
                // the last fix.
                etPlace.setText(location.getAddrStr());
                // Puts the cursor after the filled text, ready for correcting it.
                etPlace.setSelection(etPlace.getText().length());
            }

            @Override
            public void onLicationFail(BDLocation location, String errMsg) {
                // Only the tip changes; the map, the address text and mLocation keep the last fix.
                tvTip.setText(R.string.screens_locate_failed);
            }
        };
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removed before the map view is destroyed, so the helper no longer holds this screen's
        // listener.
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        super.onDestroy();
        mMapView.onDestroy();
    }
}
