/*
 * Shows the details of one report whose id comes from the launching intent's "id" extra,
 * defaulting to 0. onCreate builds the views, then starts two independent asynchronous requests:
 * one fills the report fields, image slider, map marker and reply status, and the other fills the
 * reply text block. The report request alone decides whether the loading animation, the content
 * scroll view or the network-error layout is shown. Tapping the error layout, or returning
 * RESULT_OK from the reply screen, repeats both requests with the same id.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Banner;
import com.fenvero.acrophone.http.response.JBData;
import com.fenvero.acrophone.http.response.ReportReply;
import com.fenvero.acrophone.http.response.ReportReplyResponse;
import com.fenvero.acrophone.http.response.ReportResponse;
import com.fenvero.acrophone.util.DefenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JBInfoActivity extends AppCompatActivity {

    /**
     * Text views filled from the report response; tvRight is the title-bar action reused as the
     * reply button.
     */
    private TextView tvType, tvContent, tvTime, tvPerson, tvPhone, tvAddr, tvRight, tvStatus;
    /**
     * Phone number from the last loaded report, read by the tvPhone click handler when dialing.
     */
    private String phone;
    private ImageButton ibtnBack;
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    // 当前地点marker图标
    private BitmapDescriptor mCurrentMarker;
    private TextView mTvTitle;
    private SliderLayout mSliderLayout;
    /**
     * Image entries for the slider, rebuilt from the report's image string on each successful load
     * and read by setupBaners.
     */
    private List<Banner> mBanners = new ArrayList<Banner>();
    // 回复人,联系方式,回复时间
    private TextView tvReplyName, tvReplyPhone, tvReplyTime, tvReply;
    private LinearLayout llReply; // 回复信息
    /**
     * Request code that marks results coming back from ReportReplyActivity in onActivityResult.
     */
    public static final int REQUEST_REPLY = 17;
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    private ScrollView sv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jb_info);
        initView();
        // The two requests run in parallel and may complete in either order, since each callback
        // writes to its own set of views.
        getReportInfo(getIntent().getIntExtra("id", 0));

        getReportReply(getIntent().getIntExtra("id", 0));
    }


    /**
     * Binds the views and attaches click handlers, then sets the start state: the loading
     * animation is visible, and the scroll view and error layout are hidden until the report
     * request reports back.
     */
    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("举报详情");
        tvRight = (TextView) findViewById(R.id.select_all);
        tvRight.setText("回复");

        mSliderLayout = (SliderLayout) findViewById(R.id.slider);

        tvType = (TextView) findViewById(R.id.tv_type);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddr = (TextView) findViewById(R.id.tv_addr);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        // 地图初始化
        mMapView = (TextureMapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.pk_location_rod);

        tvReplyName = (TextView) findViewById(R.id.tv_reply_person);
        tvReplyPhone = (TextView) findViewById(R.id.tv_reply_phone);
        tvReplyTime = (TextView) findViewById(R.id.tv_reply_time);
        tvReply = (TextView) findViewById(R.id.tv_reply);
        llReply = (LinearLayout) findViewById(R.id.ll_reply);

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phone)) {
                    DefenceUtil.dialPhoneNumber(JBInfoActivity.this, phone);
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JBInfoActivity.this, ReportReplyActivity.class);
                // Passes the report id on as "rid", so the reply screen knows which report it is
                // answering.
                intent.putExtra("rid", getIntent().getIntExtra("id", 0));
                startActivityForResult(intent, REQUEST_REPLY);
            }
        });
        sv = (ScrollView) findViewById(R.id.sv);
        // 网络出错
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        // mTextLoadView is assigned further down, but that happens before this listener can fire,
        // since initView finishes before any click is handled.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextLoadView.setVisibility(View.VISIBLE);
                mNetOffLayout.setVisibility(View.GONE);
                sv.setVisibility(View.GONE);
                // The retry puts the screen back into the loading state before sending both
                // requests again.
                getReportInfo(getIntent().getIntExtra("id", 0));

                getReportReply(getIntent().getIntExtra("id", 0));
            }
        });
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        sv.setVisibility(View.GONE);
        mNetOffLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the slider from mBanners. It removes the old sliders first, so a reload replaces
     * the images instead of adding to them.
     */
    private void setupBaners() {
        mSliderLayout.removeAllSliders();

        for (Banner banner : mBanners) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            // Each banner cover is a relative path, so it is joined to RetrofitBuild.BASE_URL to
            // form the image address.
            textSliderView
                    .image(RetrofitBuild.BASE_URL + banner.getCover())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                        }
                    });

            mSliderLayout.addSlider(textSliderView);
        }
        mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        // With exactly one image, auto-cycling is stopped. Any other count starts cycling after a
        // 3000 ms delay, changes slides every 3000 ms, and keeps auto-recover off.
        if (mBanners.size() == 1) {
            mSliderLayout.stopAutoCycle();
        } else {
            mSliderLayout.startAutoCycle(3000L, 3000L, false);
        }
    }

    // 得到举报信息
    private void getReportInfo(int id) {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<ReportResponse> call = httpApi.getReportInfo(id);
        call.enqueue(new Callback<ReportResponse>() {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                if (response != null && response.body() != null) {
                    // Starts as an empty JBData, so the field-filling code below still runs when
                    // the response carries no report object.
                    JBData jbData = new JBData();
                    if (response.body().getReport() != null) {
                        // mBanners is cleared only when a report is present, and the slider is
                        // rebuilt only when its image string is non-empty.
                        mBanners.clear();
                        jbData = response.body().getReport();
                        if (!TextUtils.isEmpty(response.body().getReport().getImage())) {
                            // The image field holds several paths separated by semicolons. For
                            // example, "a.jpg;b.mp4;;c.png" yields slides for a.jpg and c.png,
                            // because empty entries and .mp4 entries are skipped.
                            String[] strings = jbData.getImage().split(";");
                            for (int i = 0; i < strings.length; i++) {
                                Banner banner = new Banner();
                                banner.setTitle(DefenceUtil.getReportType(jbData.getType()));
                                banner.setCover(strings[i]);
                                if (!TextUtils.isEmpty(strings[i]) &&
                                        !strings[i].endsWith(".mp4"))
                                    mBanners.add(banner);
                            }
                            setupBaners();
                        }
                    }


                    tvType.setText(DefenceUtil.getReportType(jbData.getType()));
                    tvContent.setText(jbData.getTitle());
                    // 存储电话
                    phone = jbData.getPhone();
                    // 举报人
                    if (!TextUtils.isEmpty(jbData.getUname())) {
                        tvPerson.setText("举报人     " + jbData.getUname());
                        tvPerson.setVisibility(View.VISIBLE);
                    } else {
                        tvPerson.setVisibility(View.GONE);
                    }

                    // 举报电话
                    if (!TextUtils.isEmpty(jbData.getPhone())) {
                        tvPhone.setText("举报电话 " + jbData.getPhone());
                        tvPhone.setVisibility(View.VISIBLE);
                    } else {
                        tvPhone.setVisibility(View.GONE);
                    }
                    // 举报时间
                    tvTime.setText("举报时间 " + DefenceUtil.getStringTime(jbData.getDate()));
                    // 举报位置
                    tvAddr.setText(jbData.getPosition());

                    // Replaces any earlier marker with one at the report's coordinates.
                    setMapView(jbData.getLatitude(), jbData.getLongitude());


                    // A zero isReply marks an unanswered report, which hides the reply block and
                    // divider and shows the reply button. Any other value shows the reply block
                    // and hides the button.
                    if (response.body().getIsReply() == 0) {
                        tvStatus.setText("未回复");
                        tvStatus.setTextColor(getResources().getColor(R.color.tab_bottom_red));
                        llReply.setVisibility(View.GONE);
                        tvRight.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_driver).setVisibility(View.GONE);
                    } else {
                        tvStatus.setText("已回复");
                        tvStatus.setTextColor(getResources().getColor(R.color.gn_main_color));
                        llReply.setVisibility(View.VISIBLE);
                        tvRight.setVisibility(View.GONE);
                        findViewById(R.id.tv_driver).setVisibility(View.VISIBLE);
                    }
                }
                // Runs whenever a response arrives; a null body shows the network error view.
                boolean loaded = response != null && response.body() != null;
                mTextLoadView.setVisibility(View.GONE);
                sv.setVisibility(loaded ? View.VISIBLE : View.GONE);
                mNetOffLayout.setVisibility(loaded ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
                sv.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // 获取回复信息
    private void getReportReply(int id) {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<ReportReplyResponse> call = httpApi.getReportReply(id);
        call.enqueue(new Callback<ReportReplyResponse>() {
            @Override
            public void onResponse(Call<ReportReplyResponse> call, Response<ReportReplyResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().getReportReply() != null) {
                        ReportReply reportReply = response.body().getReportReply();
                        // Runs only when the response has a reply object. Otherwise the reply
                        // views keep their earlier text.
                        tvReply.setText(reportReply.getReply());
                        tvReplyName.setText("回复人     " + reportReply.getUname());
                        tvReplyPhone.setText("联系电话 " + reportReply.getPhone());
                        tvReplyTime.setText("回复时间 " + DefenceUtil.getStringTime(reportReply.getRtime()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ReportReplyResponse> call, Throwable t) {

            }
        });
    }

    /**
     * 在地图上标出举报位置
     */
    private void setMapView(double lat, double lng) {
        // Clearing first removes the marker from an earlier load, so reloading after a reply does
        // not stack overlays.
        mBaiduMap.clear();
        LatLng latLng = new LatLng(lat, lng);

        MarkerOptions option = new MarkerOptions().icon(mCurrentMarker).position(latLng);
        option.draggable(false);
        mBaiduMap.addOverlay(option);

        MapStatus.Builder builder = new MapStatus.Builder();
        // Centers the map on the marker at zoom level 16 and animates there rather than jumping.
        builder.target(latLng).zoom(16);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }


    @Override
    public void onResume() {
        super.onResume();
        // The map view is driven by the activity lifecycle, so resume and pause are passed on to
        // it after the superclass call.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the slider's timed page changes before the activity is torn down.
        mSliderLayout.stopAutoCycle();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result from the reply screen triggers a reload. Reloading both requests
        // brings in the new reply and switches the status to replied.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REPLY:
                    getReportInfo(getIntent().getIntExtra("id", 0));

                    getReportReply(getIntent().getIntExtra("id", 0));

                    break;
            }
        }

    }
}
