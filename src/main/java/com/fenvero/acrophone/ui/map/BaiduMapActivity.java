/*
 * Drives the map from three asynchronous sources: a location listener that sets mMyPosition, a
 * place search whose results refill the shared lists and the marker overlay, and a walking-route
 * search whose result replaces the drawn route. The two kind buttons and the MapSearchActivity
 * result all go through poiSearch, which records mSourceType. onGetPoiResult then reads
 * mSourceType to choose parking or general rows and the matching adapter, and reads
 * mSearchPosition, falling back to mMyPosition, to measure distances. Route and navigation taps
 * act only after the first fix has set mMyPosition, and onDestroy releases the listener and both
 * searches.
 */
package com.fenvero.acrophone.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.MapPoiOverlay;
import com.fenvero.acrophone.map.MyPoiInfo;
import com.fenvero.acrophone.map.OverlayManager;
import com.fenvero.acrophone.map.ParkingInfo;
import com.fenvero.acrophone.map.WalkingRouteOverlay;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.defence.DetailActivity;
import com.fenvero.acrophone.ui.defence.MapSearchActivity;
import com.fenvero.acrophone.ui.defence.PoiListAdapter;
import com.fenvero.acrophone.ui.defence.PoiSearchListActivity;
import com.fenvero.acrophone.ui.defence.SmartParkAdapter;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the places of one kind (the source type: parking lots, or another kind of place such as
 * hospitals) found in the city, as numbered markers with the same numbered list below the map.
 * Distances are measured from the user's position, or from the place picked in MapSearchActivity.
 * Parking lots are listed with their spaces and open ParkingDetailActivity, and "列表" shows them in
 * PoiSearchListActivity; other places open DetailActivity and offer a walking route and navigation.
 */
public class BaiduMapActivity extends AppCompatActivity implements View.OnClickListener,
        OnGetPoiSearchResultListener, OnGetRoutePlanResultListener, PoiListAdapter.OnPoiItemCilckListener {

    /**
     * Request code for MapSearchActivity; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_SEARCH = 1;
    /**
     * Compared with mSourceType, which is the text of the tapped button, so the parking button's
     * label must equal this word for its results to become parking rows.
     */
    private static final String PARKING = "停车场";
    /**
     * One page of places: PoiOverlay has numbered marker icons for the first ten only.
     */
    private static final int PAGE_CAPACITY = 10;

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView mTvList;
    private RecyclerView mRecyclerView;
    private PoiSearch mPoiSearch;
    private RoutePlanSearch mRouteSearch;
    /**
     * Overlay of the last successful place search, or null after a search that found nothing,
     * which makes onItemClick do nothing.
     */
    private MapPoiOverlay mPoiOverlay;
    /**
     * The walking route now drawn, kept so the next route can take it off the map first.
     */
    private OverlayManager mRouteOverlay;

    /**
     * The adapters hold these same lists, so they are only changed in place.
     */
    private ArrayList<ParkingInfo> mParkingInfos = new ArrayList<>();
    /**
     * Rows for any kind other than parking, shown by mPoiAdapter; filled and cleared in
     * onGetPoiResult alongside mParkingInfos.
     */
    private List<MyPoiInfo> mPoiInfos = new ArrayList<>();
    private SmartParkAdapter mParkAdapter;
    private PoiListAdapter mPoiAdapter;

    /**
     * The kind of place last searched, or null before the first search.
     */
    private String mSourceType;
    /**
     * The user's position, or null until the first location fix.
     */
    private LatLng mMyPosition;
    /**
     * The place picked in MapSearchActivity, or null: then distances are measured from mMyPosition.
     */
    private LatLng mSearchPosition;
    /**
     * Kept in a field so onDestroy can unregister the same instance from the shared
     * LocationHelper.
     */
    private LocationHelper.OnceLocationListener mOnceLocationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        // Views and searches must exist before locate, because the fix callback draws on
        // mBaiduMap.
        initViews();
        locate();
    }

    /**
     * Builds both adapters once over the shared lists; neither is attached here, as onGetPoiResult
     * attaches one after each search.
     */
    private void initViews() {
        ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("地图");
        mTvList = (TextView) findViewById(R.id.select_all);
        mTvList.setText("列表");
        mTvList.setOnClickListener(this);
        findViewById(R.id.tv_map_search).setOnClickListener(this);
        findViewById(R.id.tv_map_parking).setOnClickListener(this);
        findViewById(R.id.tv_map_hospital).setOnClickListener(this);

        mMapView = (TextureMapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mPoiSearch = PoiSearch.newInstance();
        // Both searches report back to this activity, through onGetPoiResult and
        // onGetWalkingRouteResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mRouteSearch = RoutePlanSearch.newInstance();
        mRouteSearch.setOnGetRoutePlanResultListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_map_poi);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mParkAdapter = new SmartParkAdapter(mParkingInfos, this);
        mParkAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // data is the row position as text.
                onItemClick(Integer.parseInt(data));
            }
        });
        mPoiAdapter = new PoiListAdapter(this, mPoiInfos);
        mPoiAdapter.setOnPoiItemCilckListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.select_all:
                Intent listIntent = new Intent(this, PoiSearchListActivity.class);
                // The extra takes an ArrayList, which is why mParkingInfos is declared as one; for
                // other kinds the list is empty.
                listIntent.putParcelableArrayListExtra("MyPoints", mParkingInfos);
                listIntent.putExtra("source_type", mSourceType);
                // The position extra is left out until the first fix, so the list screen must cope
                // with its absence.
                if (mMyPosition != null) {
                    listIntent.putExtra("myPosition", mMyPosition);
                }
                startActivity(listIntent);
                break;
            case R.id.tv_map_search:
                Intent searchIntent = new Intent(this, MapSearchActivity.class);
                // Unlike the list button, this puts the position even when it is still null.
                searchIntent.putExtra("myPosition", mMyPosition);
                startActivityForResult(searchIntent, REQUEST_SEARCH);
                break;
            case R.id.tv_map_parking:
            case R.id.tv_map_hospital:
                // The button's own text is the search keyword, so hospital and parking searches
                // differ only by label.
                poiSearch(((TextView) v).getText().toString());
                break;
        }
    }

    /**
     * The picked place becomes the point distances are measured from; the places shown are
     * searched again to measure them from there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or one returning no data, leaves the measuring point unchanged.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            mSearchPosition = data.getParcelableExtra("latlng");
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 16 shows the picked place closer than the zoom 14 used for the user's own fix.
            builder.target(mSearchPosition).zoom(16);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Before any kind has been searched there is nothing to measure again, so only the map
            // moves.
            if (mSourceType != null) {
                poiSearch(mSourceType);
            }
        }
    }

    private void poiSearch(String sourceType) {
        mSourceType = sourceType;
        // The city comes from preferences, falling back to the default_city string resource.
        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(city)
                .keyword(sourceType)
                .pageCapacity(PAGE_CAPACITY));
    }

    /**
     * Shows the places found as markers and rows; when nothing is found the previous places are
     * taken off, as they are of another kind or measured from another point.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // The old markers are removed before anything else, so a failed search leaves an empty
        // map, not stale markers.
        if (mPoiOverlay != null) {
            mPoiOverlay.removeFromMap();
        }
        // Cleared in place because the adapters hold these very lists; both are cleared so
        // switching kinds leaves no rows of the other kind.
        mParkingInfos.clear();
        mPoiInfos.clear();
        LatLng from = mSearchPosition != null ? mSearchPosition : mMyPosition;
        if (poiResult.getAllPoi() != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            for (PoiInfo poiInfo : poiResult.getAllPoi()) {
                // Straight-line distance in metres, truncated by the int cast, so 152.8 m is
                // stored as 152.
                int distance = (int) DistanceUtil.getDistance(from, poiInfo.location);
                if (PARKING.equals(mSourceType)) {
                    ParkingInfo parkingInfo = new ParkingInfo();
                    parkingInfo.setmPoiInfo(poiInfo);
                    parkingInfo.setDistance(distance);
                    // The search gives no space counts: -1 shows them as unknown.
                    parkingInfo.setLeftnumber(-1);
                    parkingInfo.setSpacenumber(-1);
                    mParkingInfos.add(parkingInfo);
                } else {
                    MyPoiInfo myPoiInfo = new MyPoiInfo();
                    myPoiInfo.setmPoiInfo(poiInfo);
                    myPoiInfo.setDistance(distance);
                    mPoiInfos.add(myPoiInfo);
                }
            }
            mPoiOverlay = new MapPoiOverlay(mBaiduMap);
            // Each new overlay replaces the map's marker listener, so marker taps always reach the
            // overlay now shown.
            mBaiduMap.setOnMarkerClickListener(mPoiOverlay);
            mPoiOverlay.setData(poiResult);
            mPoiOverlay.addToMap(OverlayManager.TYPE_ALL, 0);
            mPoiOverlay.zoomToSpan();
        } else {
            mPoiOverlay = null;
            Toast.makeText(this, "未找到相关信息", Toast.LENGTH_SHORT).show();
        }
        // The parking adapter is handed the user's own position, not the from point used for the
        // distances above.
        mParkAdapter.setPosition(mMyPosition);
        // The adapter is swapped on every result, so the list always matches the kind just
        // searched.
        mRecyclerView.setAdapter(PARKING.equals(mSourceType) ? mParkAdapter : mPoiAdapter);
        // Only a non-empty parking result shows the list button: ten parking lots show it, a
        // hospital search or an empty result hides it.
        mTvList.setVisibility(mParkingInfos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onRouteClick(LatLng latLng) {
        // The walking route starts from the user's position, never from mSearchPosition, so it
        // needs a fix first.
        if (mMyPosition == null) {
            Toast.makeText(this, R.string.screens_locating, Toast.LENGTH_SHORT).show();
            return;
        }
        mRouteSearch.walkingSearch(new WalkingRoutePlanOption()
                .from(PlanNode.withLocation(mMyPosition)).to(PlanNode.withLocation(latLng)));
    }

    @Override
    public void onDetailClick(PoiInfo poiInfo) {
        Intent intent = new Intent(this, DetailActivity.class);
        // The row's PoiInfo is passed whole under DetailActivity.EXTRA_POI.
        intent.putExtra(DetailActivity.EXTRA_POI, poiInfo);
        startActivity(intent);
    }

    @Override
    public void onNavClick(LatLng latLng) {
        // Without a fix the tap is dropped with no message, unlike onRouteClick.
        if (mMyPosition != null) {
            DefenceUtil.startNavi(this, mMyPosition, latLng);
        }
    }

    /**
     * Marks the place of the row on the map.
     */
    @Override
    public void onItemClick(int position) {
        if (mPoiOverlay != null) {
            // Passes the tapped row's index to the overlay; rows and markers share the order of
            // poiResult, so index 3 is the fourth marker.
            mPoiOverlay.addToMap(0, position);
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // On failure the previous route stays drawn, because removal only happens after a good
        // result.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未查询到规划路径", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mRouteOverlay != null) {
            mRouteOverlay.removeFromMap();
        }
        WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
        // Only the first route line the search returns is drawn.
        overlay.setData(walkingRouteResult.getRouteLines().get(0));
        overlay.addToMap(OverlayManager.TYPE_ALL, 0);
        overlay.zoomToSpan();
        mRouteOverlay = overlay;
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * One fix places the user on the map and centres the map there.
     */
    private void locate() {
        // Each successful fix sets mMyPosition and adds a user marker, then centres the map at
        // zoom 14.
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                // A null location is ignored, leaving mMyPosition as it was.
                if (location == null) {
                    return;
                }
                mMyPosition = new LatLng(location.getLatitude(), location.getLongitude());
                mBaiduMap.addOverlay(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pk_location_rod))
                        .position(mMyPosition));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(mMyPosition).zoom(14);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }

            @Override
            public void onLicationFail(BDLocation location, String errMsg) {
                Toast.makeText(BaiduMapActivity.this, R.string.screens_locate_failed, Toast.LENGTH_SHORT).show();
            }
        };
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TextureMapView has to receive the activity's resume and pause to drive its own
        // rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops later fixes from reaching the map once it is being torn down.
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        mPoiSearch.destroy();
        mRouteSearch.destroy();
        super.onDestroy();
        mMapView.onDestroy();
    }
}
