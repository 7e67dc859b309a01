package com.alravik;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.adapter.TravelMapAdapter;
import com.alravik.response.Special;
import com.alravik.response.TourResponse;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.map.TravelPoi;
import com.fenvero.acrophone.map.OverlayManager;
import com.fenvero.acrophone.map.TravelPoiOverlay;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.LocationHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows attractions as markers on the map with a list of them below. The attractions come either
 * as the Parcelable list "list" (from SpecialAlravikListActivity) or as one attraction id "id"
 * (from TravelAlravikDetailsActivity), which is then loaded from the server. Tapping a marker
 * selects it and scrolls the list to it; tapping a row opens the attraction's details, and the go
 * button of a row starts navigation from the user's position.
 */
public class TravelMapActivity extends AppCompatActivity {

    /**
     * Set while this screen exists. The details screen calls it after a like or unlike, so the
     * like count of the attraction with that id is updated here too.
     */
    public static OnRefreshListener onRefreshListener;

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private TravelPoiOverlay mOverlay;
    private RecyclerView mRecyclerView;
    private TravelMapAdapter mAdapter;
    private TextView mTextLoadView;
    /**
     * The adapter and the overlay hold this same list, so it is only changed in place.
     */
    private ArrayList<TravelPoi> mPoiList = new ArrayList<>();
    private LocationHelper.OnceLocationListener mOnceLocationListener;
    private OnRefreshListener mRefreshListener;
    private OnRefreshListener mPreviousRefreshListener;
    private Call<TourResponse> mTravelCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_travel_map);
        initView();
        ArrayList<TravelPoi> list = getIntent().getParcelableArrayListExtra("list");
        if (list != null) {
            mPoiList.addAll(list);
            showPois();
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            loadTravel(getIntent().getStringExtra("id"));
        }
        locate();
    }

    private void initView() {
        ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.screens_travel_map_title);

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.GONE);

        mMapView = (TextureMapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mOverlay = new TravelPoiOverlay(mBaiduMap);
        mOverlay.setData(mPoiList);
        mOverlay.setPoiOverlayClickListener(new TravelPoiOverlay.PoiOverLayoutClickListener() {
            @Override
            public void onPoiOverlayClick(int i, Marker marker) {
                selectPoi(i);
            }
        });
        mBaiduMap.setOnMarkerClickListener(mOverlay);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_travel_poi);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TravelMapAdapter(mPoiList, this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // data is the row position as text.
                TravelPoi poi = mPoiList.get(Integer.valueOf(data));
                Intent intent = new Intent(TravelMapActivity.this, TravelAlravikDetailsActivity.class);
                intent.putExtra("id", poi.getId());
                startActivity(intent);
            }
        });

        mPreviousRefreshListener = onRefreshListener;
        mRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefrsh(String id, int zan) {
                for (TravelPoi poi : mPoiList) {
                    if (poi.getId() != null && poi.getId().equals(id)) {
                        poi.setZan(zan);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        onRefreshListener = mRefreshListener;
    }

    /**
     * Draws every attraction that has a location and fits the map to them.
     */
    private void showPois() {
        mAdapter.notifyDataSetChanged();
        mOverlay.addToMap(OverlayManager.TYPE_ALL, 0);
        mOverlay.zoomToSpan();
    }

    /**
     * Marks attraction i on the map and brings its row into view.
     */
    private void selectPoi(int i) {
        mOverlay.addToMap(0, i);
        mRecyclerView.scrollToPosition(i);
    }

    /**
     * Loads one attraction by id and shows it as the only entry, with the same fields that
     * SpecialAlravikListActivity puts into its map list.
     */
    private void loadTravel(String id) {
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<TourResponse> call = httpApi.touristAttractionInfo(id, DefenceUtil.getDeviceId(this));
        mTravelCall = call;
        call.enqueue(new Callback<TourResponse>() {
            @Override
            public void onResponse(Call<TourResponse> call, Response<TourResponse> response) {
                if (call.isCanceled()) {
                    return;
                }
                mTextLoadView.setVisibility(View.GONE);
                if (response != null && response.body() != null && response.body().getTouristAttraction() != null) {
                    Special special = response.body().getTouristAttraction();
                    TravelPoi travelPoi = new TravelPoi();
                    travelPoi.setId(special.getId());
                    travelPoi.setName(special.getName());
                    travelPoi.setPrice(special.getPrice());
                    travelPoi.setSummary(special.getSummary());
                    travelPoi.setUrl(special.getCover());
                    travelPoi.setZan(special.getThumbup());
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.name = special.getName();
                    poiInfo.address = special.getAddress();
                    // LatLng takes latitude first, then longitude.
                    poiInfo.location = new LatLng(special.getLatitute(), special.getLongitute());
                    travelPoi.setPoiInfo(poiInfo);
                    mPoiList.clear();
                    mPoiList.add(travelPoi);
                    showPois();
                } else {
                    Toast.makeText(TravelMapActivity.this, R.string.screens_load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TourResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                mTextLoadView.setVisibility(View.GONE);
                Toast.makeText(TravelMapActivity.this, R.string.net_off, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One location fix gives the rows their distance and enables their go buttons.
     */
    private void locate() {
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                if (location != null) {
                    mAdapter.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLicationFail(BDLocation location, String errMsg) {
                Toast.makeText(TravelMapActivity.this, R.string.screens_locate_failed, Toast.LENGTH_SHORT).show();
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
        if (onRefreshListener == mRefreshListener) {
            onRefreshListener = mPreviousRefreshListener;
        }
        if (mTravelCall != null) {
            mTravelCall.cancel();
        }
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        super.onDestroy();
        mMapView.onDestroy();
    }

    public interface OnRefreshListener {
        void onRefrsh(String id, int zan);
    }
}
