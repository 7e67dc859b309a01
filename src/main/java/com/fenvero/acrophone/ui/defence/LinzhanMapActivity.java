/*
 * Shows a walking route on a map from a start point to a destination, plus details of the
 * destination, all read from preferences. initView sets up the map and a route search that reports
 * to this activity, loads the coordinates and text in initData, then starts the walking search.
 * The result arrives in onGetWalkingRouteResult, which draws the first route as an overlay in
 * place of any earlier one. Tapping the navigation view starts navigation between the same two
 * points. Lifecycle calls are forwarded to the map view, and the search is destroyed with the
 * activity.
 */
package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.map.OverlayManager;
import com.fenvero.acrophone.map.WalkingRouteOverlay;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.PreferenceUtils;

public class LinzhanMapActivity extends AppCompatActivity implements OnGetRoutePlanResultListener, View.OnClickListener {
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private RoutePlanSearch mSearch = null;    // 搜索模块
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView mTitleText, mRegText;
    private LinearLayout mBackLayout;
    /**
     * Parsed from "lat,lng" preference strings; they stay 0.0 unless both strings split into
     * exactly two parts.
     */
    private double startLat, startLng, endLat, endLng;
    /**
     * The overlay last drawn, kept so the next result can remove it.
     */
    private OverlayManager mRouteOverlay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linzhan_map);
        initView();
    }

    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("紧急避险地点");

        mMapView = (TextureMapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        // 关闭地图中的缩放控件
        mMapView.showZoomControls(false);
        // 设置地图的模式为普通图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // The listener is registered before searchRoute runs, so the result is delivered here.
        mSearch.setOnGetRoutePlanResultListener(this);
        findViewById(R.id.rlv_pkinfo_gobg).setOnClickListener(this);

        // Must run before searchRoute, which reads the coordinates it sets.
        initData();

        // If parsing was skipped, this searches from (0,0) to (0,0).
        searchRoute(new LatLng(startLat, startLng), new LatLng(endLat, endLng));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlv_pkinfo_gobg:
                // Navigation uses the same points as the drawn route.
                FecUtil.startNavi(LinzhanMapActivity.this, new LatLng(startLat, startLng),new LatLng(endLat, endLng));
                break;
        }
    }

    /**
     * Wraps both points as plan nodes; the result comes back asynchronously in
     * onGetWalkingRouteResult.
     */
    public void searchRoute(LatLng startLatLng, LatLng endLatLng) {
        PlanNode stNode = PlanNode.withLocation(startLatLng);
        PlanNode enNode = PlanNode.withLocation(endLatLng);
        mSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(stNode).to(enNode));

    }

    private void initData() {
        String startAddr = PreferenceUtils.getStringValue("startAddr", "");
        String endAddr = PreferenceUtils.getStringValue("endAddr", "");
        // Example: "30.5,114.3" splits into two parts. An empty string splits into one empty part,
        // so the check below fails and the coordinates stay unchanged. Only the part count is
        // checked before Double.valueOf.
        String[] startAddrs = startAddr.split(",");
        String[] endAddrs = endAddr.split(",");
        // Logs both raw preference strings.
        Log.i("MIPushReceiver", "startAddr=" + startAddr + "  endAddr=" + endAddr);
        if (startAddrs.length == 2 && endAddrs.length == 2) {
            startLat = Double.valueOf(startAddrs[0]);
            startLng = Double.valueOf(startAddrs[1]);

            endLat = Double.valueOf(endAddrs[0]);
            endLng = Double.valueOf(endAddrs[1]);
        }

        ((TextView) findViewById(R.id.tv_name)).setText(PreferenceUtils.getStringValue("point_name", ""));
        ((TextView) findViewById(R.id.tv_address)).setText(PreferenceUtils.getStringValue("point_adress", ""));
        ((TextView) findViewById(R.id.tv_num)).setText("最大承载人数：" + PreferenceUtils.getStringValue("point_population", ""));
        ((TextView) findViewById(R.id.tv_current_num)).setText("当前疏散人数：" + PreferenceUtils.getStringValue("point_currentNum", ""));
        ((TextView) findViewById(R.id.tv_contact)).setText("负责人：" + PreferenceUtils.getStringValue("point_contact", "") + "  "
                + PreferenceUtils.getStringValue("point_phone", ""));

        // When both contact and phone are empty, the contact line set above is replaced with a
        // fixed placeholder.
        if (TextUtils.isEmpty(PreferenceUtils.getStringValue("point_contact", "")) && TextUtils.isEmpty(PreferenceUtils.getStringValue("point_phone", ""))) {
            ((TextView) findViewById(R.id.tv_contact)).setText("负责人：暂无");
        }

    }

    //获取步行规划路线并展示
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // A null result or any error other than NO_ERROR, including ambiguous addresses, ends here
        // with a toast.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未查询到规划路径", Toast.LENGTH_SHORT).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Removes the previous route so repeated results do not stack overlays.
            clearRouteOverlay();
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
            // The new overlay handles marker taps on the map.
            mBaiduMap.setOnMarkerClickListener(overlay);
            // Only the first route line in the result is drawn.
            overlay.setData(walkingRouteResult.getRouteLines().get(0));
            overlay.addToMap(OverlayManager.TYPE_ALL, 0);
            overlay.zoomToSpan();
            mRouteOverlay = overlay;


        }
    }

    /**
     * Does nothing when no overlay is held; afterwards the field is null.
     */
    private void clearRouteOverlay() {
        // 清除上一次的overlay
        if (mRouteOverlay != null) {
            mRouteOverlay.removeFromMap();
            mRouteOverlay = null;
        }
    }

    /**
     * Only walking searches are issued, so this and the other route callbacks below are left empty
     * to satisfy the listener interface.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // The map view receives the activity's resume, pause and destroy calls alongside the
        // activity.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the route search before the map view is destroyed.
        mSearch.destroy();
        mMapView.onDestroy();
    }
}
