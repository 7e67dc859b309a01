/*
 * Shows an evacuation notice card as either a live map with a walking route or a previously saved
 * map image, depending on whether preferences hold a saved image path. In live mode it reads the
 * start point and person details from the intent and waits briefly. It then queries the server for
 * a destination and runs a walking route search, whose result draws an overlay and enables the
 * header button. Saving snapshots the map, writes a PNG and stores its path, both coordinate pairs
 * and the destination details in preferences. The next launch finds that path, shows the image and
 * restores coordinates from the stored pairs. The header button and the back key choose between
 * saving, regenerating and leaving, based on the same saved path.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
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
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.EmeData;
import com.fenvero.acrophone.map.OverlayManager;
import com.fenvero.acrophone.map.WalkingRouteOverlay;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.yixia.camera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RfEleCardResultActivity extends AppCompatActivity implements View.OnClickListener,OnGetRoutePlanResultListener {
    private TextureMapView mMapView;

    private ImageButton mBackImage;
    /**
     * 用于显示地图状态的面板
     */
    private BaiduMap mBaiduMap;
    /**
     * Created in initView and destroyed in onDestroy; route results come back through this
     * activity as its listener.
     */
    private RoutePlanSearch mSearch = null;    // 搜索模块，也可去掉地图模块独立使用
    /**
     * Holds the route overlay currently drawn, so a later search can remove it before drawing a
     * new one.
     */
    private OverlayManager mRouteOverlay;
    /**
     * Start point (lat, lng) and destination (endLat, endlng); a value of exactly 0 is treated as
     * unknown by the navigation, save and back checks.
     */
    private double endLat, endlng, lat, lng;
    private TextView tv_navi;
    private Button btn_header_send;
    private String specialPopulationNum;
    private TextView tv_title;
    private String num;
    private String telephone;
    private String uuid;
    private String name;
    private String remark;
    private String addr;
    /**
     * Destination details filled from a successful query; saveBitmap writes them to preferences.
     */
    private String contact, phone, currentNum, population, placeName, placeAdress;
    private String mChangeName;
    private ImageView iv_map;
    /**
     * Saved snapshot path; empty selects live-map mode and also decides the header button's label
     * and behaviour.
     */
    private String mapPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ele_card_result);
        initView();
    }

    private void initView() {
        // Read before anything else, because every later branch in this method depends on whether
        // a saved image exists.
        mapPath = PreferenceUtils.getStringValue("electronicCard", "");
        mBackImage = (ImageButton) findViewById(R.id.btn_header_location);
        mBackImage.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_header_send = (Button) findViewById(R.id.btn_header_send);
        btn_header_send.setText(TextUtils.isEmpty(mapPath) ? "保存" : "重新生成");
        // In live mode the button starts disabled and is enabled only once a walking route is
        // drawn; in image mode it is enabled at once for regenerating.
        if (TextUtils.isEmpty(mapPath)) {
            btn_header_send.setEnabled(false);
            btn_header_send.setTextColor(getResources().getColor(R.color.txt_fg_gray));
        } else {
            btn_header_send.setEnabled(true);
            btn_header_send.setTextColor(getResources().getColor(R.color.tab_bottom_gray));
        }
        tv_title.setText(getResources().getString(R.string.electronic_card));
        btn_header_send.setOnClickListener(this);
        iv_map = (ImageView) findViewById(R.id.iv_map);
        tv_navi = (TextView) findViewById(R.id.tv_navi);
        tv_navi.setOnClickListener(this);
        // 获取地图控件引用
        mMapView = (TextureMapView)findViewById(R.id.tmp_location);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置为普通地图
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        //禁用地图手势
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // Registered before any search starts, so walking results reach onGetWalkingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);
        addr = getIntent().getStringExtra("address");
        uuid = getIntent().getStringExtra("deviceId");
        name = getIntent().getStringExtra("name");
        num = getIntent().getStringExtra("num");
        telephone = getIntent().getStringExtra("telephone");
        remark = getIntent().getStringExtra("remark");
        specialPopulationNum = getIntent().getStringExtra("specialPopulationNum");
        if (TextUtils.isEmpty(mapPath)) {
            iv_map.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            // Missing extras default to 0, which later code treats as an unknown coordinate.
            lat = getIntent().getDoubleExtra("lat", 0);
            lng = getIntent().getDoubleExtra("lng", 0);
            getData();
            Log.i("http", "==显示地图");
        } else {
            Log.i("http", "==显示图片");
            iv_map.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
            // Loads the saved PNG from disk, showing the gray shape while loading or if the file
            // can't be read.
            Picasso.with(this).load(new File(mapPath))
                    .placeholder(R.drawable.shape_gray)
                    .error(R.drawable.shape_gray)
                    .into(iv_map);
            // Parses the "lat,lng" strings written by saveBitmap; "30.5,114.3" gives 30.5 and
            // 114.3. An empty value makes Double.valueOf throw, and the exception is caught, so
            // the remaining coordinates stay 0 and navigation does nothing.
            try {
                String startAddr = PreferenceUtils.getStringValue("startAddr", "");
                String endAddr = PreferenceUtils.getStringValue("endAddr", "");
                String[] startAddrs = startAddr.split(",");
                String[] endAddrs = endAddr.split(",");
                lat = Double.valueOf(startAddrs[0]);
                lng = Double.valueOf(startAddrs[1]);
                endLat =Double.valueOf(endAddrs[0]);
                endlng = Double.valueOf(endAddrs[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sleeps 300 ms on a background thread, then runs commit on the UI thread; if the sleep is
     * interrupted, commit never runs and no route is loaded.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    RfEleCardResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commit();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_navi:
                // Navigation starts only when all four coordinates are nonzero, so it does nothing
                // until both ends are known.
                if (lat != 0 && lng != 0 && endLat != 0 && endlng != 0) {
                    LatLng start = new LatLng(lat, lng);
                    LatLng end = new LatLng(endLat, endlng);
                    FecUtil.startNavi(this, start, end);
                }
                break;
            case R.id.btn_header_location:
                back();
                break;
            case R.id.btn_header_send:
                // In live mode a snapshot is taken only when a destination is known; its callback
                // saves and closes. Without a destination the screen just closes.
                if (TextUtils.isEmpty(mapPath)) {//点击保存
                    Log.i("http", "==截屏");
                    if (endlng != 0 && endLat != 0) {
                        mBaiduMap.snapshot(snapshotReadyCallback);
                    }else{
                        finish();
                    }

                } else {
                    // In image mode the button regenerates the card by opening the commit screen
                    // and closing this one.
                    Log.i("http", "==重新生成");
                    startActivity(new Intent(this, RfElectronicCardCommitActivity.class));
                    finish();
                }
                break;
        }
    }

    private void commit() {
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        // Coordinates are sent as strings with longitude first, e.g. lng 114.3 and lat 30.5 become
        // "114.3" and "30.5".
        Call<ResponseBody> call = httpApi.queryEmeEvacuatePathByPoint(lng + "", lat + "",
                uuid, addr, name, num,
                telephone, specialPopulationNum,
                remark);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        // Reads the whole response body as one string before parsing it with Gson.
                        String str = response.body().string();
                        Gson gson = new GsonBuilder().create();
                        EmeData fileRequest = gson.fromJson(str, EmeData.class);
                        // A tag of 1 marks success; the destination and its details are stored
                        // first, so searchRoute and a later save use them. A null data object
                        // throws and is caught below, showing the failure toast.
                        if (fileRequest.getTag() == 1) {
                            endLat = fileRequest.getData().getLatitude();
                            endlng = fileRequest.getData().getLongitude();
                            contact = fileRequest.getData().getContact();
                            phone = fileRequest.getData().getPhone();
                            currentNum = fileRequest.getData().getCurrentNum();
                            population = fileRequest.getData().getPopulation();
                            placeName = fileRequest.getData().getPlaceName();
                            placeAdress = fileRequest.getData().getAddress();
                            searchRoute(new LatLng(lat, lng), new LatLng(endLat, endlng));
                        } else {
                            String msg = fileRequest.getMsg();
                            // Uses the server's message when it is non-empty, otherwise the
                            // default failure text.
                            msg = TextUtils.isEmpty(msg) ? getResources().getString(R.string.fail_to_query_end_addr) : msg;
                            Toast.makeText(RfEleCardResultActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RfEleCardResultActivity.this, getResources().getString(R.string.fail_to_query_end_addr), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(RfEleCardResultActivity.this, getResources().getString(R.string.fail_to_query_end_addr), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        super.onDestroy();
        mMapView.onDestroy();
        // Releases the route search created in initView.
        mSearch.destroy();
    }

    private void saveBitmap(Bitmap bitmap) {
        // Creates the target directory if it is missing, before the file is opened.
        File file = new File(FecUtil.LOCATIONPATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The counter is created fresh here, so changePicNameToTime gets 0 on every call.
        mChangeName = Util.changePicNameToTime("baidu.png", new AtomicInteger(0).getAndIncrement());
        File mfile = new File(FecUtil.LOCATIONPATH + "/" + mChangeName);
        // An existing file with the same name is deleted and replaced.
        if (mfile.exists()) {
            mfile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(mfile);
            // Flushes only when compress reports success; close sits in finally, so the stream is
            // closed even if compress throws.
            try {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                    out.flush();
                }
            } finally {
                out.close();
            }
            // Preferences are written only after the file write finishes without an exception.
            // These are the keys initView reads in image mode; the "lat,lng" form, e.g.
            // "30.5,114.3", matches its split on commas.
            PreferenceUtils.setStringValue("electronicCard", FecUtil.LOCATIONPATH + "/" + mChangeName);
            PreferenceUtils.setStringValue("startAddr", lat + "," + lng);
            PreferenceUtils.setStringValue("endAddr", endLat + "," + endlng);
            PreferenceUtils.setStringValue("point_contact", contact);
            PreferenceUtils.setStringValue("point_phone", phone);
            PreferenceUtils.setStringValue("point_currentNum", currentNum);
            PreferenceUtils.setStringValue("point_population", population);
            PreferenceUtils.setStringValue("point_adress", placeAdress);
            PreferenceUtils.setStringValue("point_name", placeName);
            Toast.makeText(RfEleCardResultActivity.this, "已保存到" + FecUtil.LOCATIONPATH + "/" + mChangeName, Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(RfEleCardResultActivity.this, "保存失败", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(RfEleCardResultActivity.this, "保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a walking plan between the two points; the result arrives later in
     * onGetWalkingRouteResult.
     */
    public void searchRoute(LatLng start_ll, LatLng end_ll) {
        PlanNode stNode = PlanNode.withLocation(start_ll);
        PlanNode edNode = PlanNode.withLocation(end_ll);
        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(edNode));
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Shows the toast for a null result or any error code; the checks below decide whether
        // anything is drawn.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未查询到规划路径", Toast.LENGTH_SHORT).show();
        }
        // Returns for a null result or ambiguous addresses. Other error codes fail the NO_ERROR
        // check below and change nothing.
        if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Removes the previous overlay first, so repeated results replace the route instead of
            // stacking on the map.
            clearRouteOverlay();
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            // Only the first route line in the result is drawn.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap(OverlayManager.TYPE_ALL,0);
            overlay.zoomToSpan();
            mRouteOverlay = overlay;
            // Enables saving only now, since a snapshot taken before this point would have no
            // route.
            btn_header_send.setEnabled(true);
            btn_header_send.setTextColor(getResources().getColor(R.color.tab_bottom_gray));
        }
    }


    //清除地图上路线图层
    private void clearRouteOverlay() {
        if (mRouteOverlay != null) {
            mRouteOverlay.removeFromMap();
            mRouteOverlay = null;
        }
    }


    /**
     * Only walking search is started, so the other route callbacks are left empty to meet the
     * listener interface.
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

    /**
     * The bitmap goes to a new thread that at once posts back to the UI thread, so saveBitmap and
     * finish both run on the main thread. finish runs whether or not the save succeeded.
     */
    BaiduMap.SnapshotReadyCallback snapshotReadyCallback = new BaiduMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(final Bitmap bitmap) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RfEleCardResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveBitmap(bitmap);
                            finish();
                        }
                    });
                }
            });
            thread.start();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same path as the header back button, and the event is
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Prompts only in live mode with a known destination. Save takes a snapshot, and its
        // callback finishes the screen. Cancel closes without saving. In any other case the screen
        // closes directly.
        if (TextUtils.isEmpty(mapPath) && endlng != 0 && endLat != 0) {//弹出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("是否保存该电子疏散告知卡?")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mBaiduMap.snapshot(snapshotReadyCallback);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            finish();
        }
    }

}
