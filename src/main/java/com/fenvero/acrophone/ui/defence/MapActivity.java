/*
 * The screen keeps the accidents in mAccidents, the chosen one in mSelected and the user's fix in
 * mMyPosition, and drawMarkers redraws the whole map from these three whenever one of them
 * changes. An accident can be selected from the start intent, from a marker tap or through the
 * static showAccidentPosition callback. All three go through selectAccident, which reloads the
 * table, redraws, fills the panel and moves the camera. The location callback adds the user's
 * marker and then either refreshes the panel's distance or centres on the user. onDestroy clears
 * the static callback and the location listener.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.MapDistance;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.bean.Accident;

import java.util.List;

/**
 * Map of the accidents this device has been alerted to (the local accident table) together with
 * the user's own position. Started with "start_type" = "type_accident" and an "eid", it opens on
 * that accident. Tapping a marker, or picking a row in AccidentListActivity, shows an accident's
 * details below the map, from where its handling progress or navigation to it can be opened.
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys and the value that ask this screen to open on one accident; EID also keys the eid
     * stored in each marker's extra info.
     */
    public static final String START_TYPE = "start_type";
    public static final String TYPE_ACCIDENT = "type_accident";
    public static final String EID = "eid";

    /**
     * Set while this screen exists. AccidentListActivity calls it to show the accident picked in
     * its list.
     */
    public static ShowAccidentPosition showAccidentPosition;

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private LinearLayout mInfoLayout;
    private TextView tvAccidentTitle, tvAccidentType, tvAccidentPosition, tvAccidentDistance,
            tvAccidentAffect, tvAccidentTime;

    /**
     * Loaded in onCreate before the first drawMarkers and reloaded on each selection; drawMarkers
     * iterates over it, so it must be set before any draw.
     */
    private List<Accident> mAccidents;
    /**
     * The accident shown in the panel, or null while none is.
     */
    private Accident mSelected;
    /**
     * The user's position, or null until the first location fix.
     */
    private LatLng mMyPosition;
    private LocationHelper.OnceLocationListener mOnceLocationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_accident_map);
        initViews();
        mAccidents = XmppEngine.getInstance().getContactManager().getAccidentList();
        // Registered before any selection, so AccidentListActivity can reach this screen as soon
        // as it exists; onDestroy sets it back to null.
        showAccidentPosition = new ShowAccidentPosition() {
            @Override
            public void showAccident(String eid) {
                selectAccident(eid);
            }
        };
        // Draws the accidents with none selected yet; the user's marker is added later by the
        // location callback.
        drawMarkers();
        // Both the type and a non-empty eid are needed; otherwise the map waits for the fix and
        // then centres on the user.
        if (TYPE_ACCIDENT.equals(getIntent().getStringExtra(START_TYPE))
                && !TextUtils.isEmpty(getIntent().getStringExtra(EID))) {
            selectAccident(getIntent().getStringExtra(EID));
        }
        // Located last, so a selected accident shows the locating text in place of its distance
        // until the fix arrives.
        locate();
    }

    private void initViews() {
        ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.screens_accident_map_title);
        TextView tvList = (TextView) findViewById(R.id.select_all);
        tvList.setVisibility(View.VISIBLE);
        tvList.setText(R.string.screens_accident_list);
        tvList.setOnClickListener(this);

        mMapView = (TextureMapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Marker taps go through selectAccident, which redraws and so swaps the icons of the old
        // and the new selection.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only accident markers carry an eid; the own-position marker has no extra info.
                Bundle extra = marker.getExtraInfo();
                if (extra != null && extra.getString(EID) != null) {
                    selectAccident(extra.getString(EID));
                    // Returning true reports the tap as handled by this listener; false, as for
                    // the own-position marker, leaves it unhandled here.
                    return true;
                }
                return false;
            }
        });

        mInfoLayout = (LinearLayout) findViewById(R.id.ll_accident_info);
        tvAccidentTitle = (TextView) findViewById(R.id.tv_accident_title);
        tvAccidentType = (TextView) findViewById(R.id.tv_accident_type);
        tvAccidentPosition = (TextView) findViewById(R.id.tv_accident_position);
        tvAccidentDistance = (TextView) findViewById(R.id.tv_accident_distance);
        tvAccidentAffect = (TextView) findViewById(R.id.tv_accident_affect);
        tvAccidentTime = (TextView) findViewById(R.id.tv_accident_time);
        findViewById(R.id.tv_accident_progress).setOnClickListener(this);
        findViewById(R.id.tv_accident_navi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.select_all:
                // The list measures distances from the position passed here (0,0 before a fix).
                Intent intent = new Intent(this, AccidentListActivity.class);
                // Without a fix no coordinates are added.
                if (mMyPosition != null) {
                    intent.putExtra("lng", mMyPosition.longitude);
                    intent.putExtra("lat", mMyPosition.latitude);
                }
                startActivity(intent);
                break;
            case R.id.tv_accident_progress:
                // Progress and navigation act only on a selected accident; without one these taps
                // do nothing.
                if (mSelected != null) {
                    Intent progress = new Intent(this, ProgressActivity.class);
                    progress.putExtra("eid", mSelected.getEid());
                    progress.putExtra("title", mSelected.getTitle());
                    startActivity(progress);
                }
                break;
            case R.id.tv_accident_navi:
                if (mSelected != null) {
                    // Navigation needs a start point, so before the first fix it only shows the
                    // locating message.
                    if (mMyPosition == null) {
                        Toast.makeText(this, R.string.screens_locating, Toast.LENGTH_SHORT).show();
                    } else {
                        FecUtil.startNavi(this, mMyPosition, new LatLng(mSelected.getLat(), mSelected.getLng()));
                    }
                }
                break;
        }
    }

    /**
     * Shows the accident with this eid, read again from the accident table so that one saved after
     * this screen opened is found too.
     */
    private void selectAccident(String eid) {
        // An unknown eid shows a message and leaves the current selection, markers and camera as
        // they were.
        Accident accident = XmppEngine.getInstance().getContactManager().getAccidentByEid(eid);
        if (accident == null) {
            Toast.makeText(this, R.string.screens_accident_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reloading the list keeps the markers in step with the table, so an accident saved after
        // this screen opened also gets a marker.
        mAccidents = XmppEngine.getInstance().getContactManager().getAccidentList();
        mSelected = accident;
        drawMarkers();
        // showInfo reads mSelected, so the selection must be set before it is called.
        showInfo();
        LatLng latLng = new LatLng(accident.getLat(), accident.getLng());
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 16 is closer than the 14 used to centre on the user, so the view frames the one
        // accident.
        builder.target(latLng).zoom(16);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Redraws all markers: every accident, the selected one in its own icon, and the user.
     */
    private void drawMarkers() {
        // Clearing first removes every overlay, so each call redraws from the fields without
        // duplicates.
        mBaiduMap.clear();
        for (Accident accident : mAccidents) {
            Bundle bundle = new Bundle();
            bundle.putString(EID, accident.getEid());
            // Compared by eid because the list and mSelected come from separate reads; an accident
            // without an eid is never drawn as selected.
            boolean selected = mSelected != null && accident.getEid() != null
                    && accident.getEid().equals(mSelected.getEid());
            MarkerOptions option = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(selected ? R.drawable.marker_selected : R.drawable.marker_normal))
                    .position(new LatLng(accident.getLat(), accident.getLng()))
                    .extraInfo(bundle);
            mBaiduMap.addOverlay(option);
        }
        // The own-position marker carries no extra info, which is how onMarkerClick tells it apart
        // from the accidents.
        if (mMyPosition != null) {
            mBaiduMap.addOverlay(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pk_location_rod))
                    .position(mMyPosition));
        }
    }

    private void showInfo() {
        // The panel stays hidden until the first selection and nothing here hides it again.
        mInfoLayout.setVisibility(View.VISIBLE);
        tvAccidentTitle.setText(mSelected.getTitle());
        tvAccidentType.setText(getString(R.string.screens_accident_type, Accident.getAccidentType(mSelected.getType())));
        tvAccidentPosition.setText(TextUtils.isEmpty(mSelected.getPosition())
                ? getString(R.string.screens_no_address) : mSelected.getPosition());
        tvAccidentAffect.setText(getString(R.string.screens_accident_affect,
                MapDistance.getInstance().formatMetersText(mSelected.getAffect())));
        tvAccidentTime.setText(mSelected.getDate());
        if (mMyPosition != null) {
            // getLongDistance takes longitude before latitude for each point, first the user's and
            // then the accident's.
            tvAccidentDistance.setText(getString(R.string.screens_accident_distance,
                    MapDistance.getInstance().getLongDistance(mMyPosition.longitude, mMyPosition.latitude,
                            mSelected.getLng(), mSelected.getLat())));
        } else {
            // The location callback calls showInfo again once the fix is known, replacing this
            // text with the distance.
            tvAccidentDistance.setText(R.string.screens_locating);
        }
    }

    /**
     * One fix places the user on the map; without a selected accident the map centres on the
     * user.
     */
    private void locate() {
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                if (location == null) {
                    return;
                }
                // Each successful fix replaces the stored position and redraws all markers, so the
                // user's marker moves.
                mMyPosition = new LatLng(location.getLatitude(), location.getLongitude());
                drawMarkers();
                // With a selection the camera stays on the accident and only the panel, including
                // its distance, is refreshed.
                if (mSelected != null) {
                    showInfo();
                } else {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(mMyPosition).zoom(14);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }

            @Override
            public void onLicationFail(BDLocation location, String errMsg) {
                // A failure keeps any earlier position and its marker.
                Toast.makeText(MapActivity.this, R.string.screens_locate_failed, Toast.LENGTH_SHORT).show();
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
        // Cleared first so that AccidentListActivity cannot call into a screen that is being
        // destroyed.
        showAccidentPosition = null;
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Shows the accident with the given eid on this map.
     */
    public interface ShowAccidentPosition {
        void showAccident(String eid);
    }
}
