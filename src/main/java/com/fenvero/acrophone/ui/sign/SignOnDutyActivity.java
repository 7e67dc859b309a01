/*
 * Shows a duty sign-in screen with today's date and waits for a location fix from the shared
 * LocationHelper, whose listener is registered only between onResume and onPause. The user picks a
 * sign type from a resource array. Tapping the radar view uploads user id, name, address, trimmed
 * remark, phone and type through Retrofit, but only once both addr and signType are set. A
 * response tag of 1 closes the screen; any other result shows a failure toast, and the progress
 * dialog is dismissed in both callbacks.
 */
package com.fenvero.acrophone.ui.sign;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.CommenResponse;
import com.fenvero.acrophone.ui.view.RadarView;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.xmpp.XmppEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 值班签到
 */

public class SignOnDutyActivity extends AppCompatActivity {

    /**
     * Null until an entry is chosen in the type dialog; while it is empty the radar tap refuses to
     * upload.
     */
    private String signType;
    private RadarView mRadarView;
    /**
     * Built in initView during onCreate, so it exists before onResume registers it.
     */
    private LocationHelper.LocationListener mLocationListener;
    private String time;
    /**
     * City, or city plus district, from the latest usable fix. It stays null until one arrives,
     * and the radar tap treats it as the location-ready flag.
     */
    private String addr;
    @Bind(R.id.tv_location) TextView mLocationTv;
    @Bind(R.id.tv_time) TextView mTimeTv;
    @Bind(R.id.tv_title) TextView mTvTitle;
    @Bind(R.id.btn_title_back) ImageButton ibtnBack;
    @Bind(R.id.et_remark) EditText etRemark;
    @Bind(R.id.tv_type) TextView tvType;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_onduty);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);

        mProgressDialog = new ProgressDialog(this);

        ibtnBack.setVisibility(View.VISIBLE);
        // Replaces the debounced listener that bind just put on the same button; both paths end in
        // finish().
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvTitle.setText("值班签到");

        // Runs after bind because it reads the bound TextViews.
        initView();
    }

    private void initView() {
        mLocationTv.setText("定位中...");
        mRadarView = ((RadarView) findViewById(R.id.rv_sign));
        // 开启定位
        mRadarView.setSearching(true);
        mRadarView.setSignText("签到", 12);
        // 时间
        time = FecUtil.currentSignTime("yyyy-MM-dd");
        mTimeTv.setText(time);

        // Fires on every location update while registered, so addr and the label follow the latest
        // usable fix.
        mLocationListener = new LocationHelper.LocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                // A fix counts only if it has a city. With a district, the two are joined with no
                // separator, e.g. city "A" and district "B" give "AB". A fix without a city leaves
                // addr unchanged and the radar searching.
                if (null != location) {
                    // 定位成功
                    if (!TextUtils.isEmpty(location.getCity()) && !TextUtils.isEmpty(location.getDistrict())) {
                        // 关闭定位
                        mRadarView.setSearching(false);
                        addr = location.getCity() + location.getDistrict();
                        mLocationTv.setText(addr);
                    } else if (!TextUtils.isEmpty(location.getCity())) {
                        // 关闭定位
                        mRadarView.setSearching(false);
                        addr = location.getCity();
                        mLocationTv.setText(addr);
                    }
                }

            }

            @Override
            public void onLicationFail(BDLocation location, String msg) {
                // Only the label changes: the radar keeps searching, and any addr from an earlier
                // fix still allows signing.
                mLocationTv.setText("定位失败,请开启定位服务");
            }
        };

        mRadarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location is checked before type, so with neither set the user only sees the
                // locating message.
                if (TextUtils.isEmpty(addr)) {
                    Toast.makeText(SignOnDutyActivity.this, "抱歉，定位中，暂时不能签到", Toast.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(signType)) {
                        Toast.makeText(SignOnDutyActivity.this, "请选择签到类型", Toast.LENGTH_LONG).show();
                        return;
                    }
                    addEmeDutyUserRegisterApp();
                }
            }
        });

        findViewById(R.id.ll_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignOnDutyActivity.this,R.style.CommonDialog);
                builder.setItems(R.array.sign_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Index i comes from a dialog built on the same array resource, so it
                        // always maps to the tapped entry.
                        String[] types = getResources().getStringArray(R.array.sign_type);
                        signType = types[i];
                        tvType.setText(signType);
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same listener instance must be passed to add and remove, so updates stop reaching
        // the views while the screen is paused.
        LocationHelper.getInstance().addLocationListener(mLocationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationHelper.getInstance().removeLocationListener(mLocationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRadarView != null) {
            // Stops the radar's searching state when the screen goes away; the null check covers a
            // destroy before initView assigned it.
            mRadarView.cancel();
        }
    }

    /**
     * Target of the binder's debounced listener; it finishes for the back button id and ignores
     * any other view.
     */
    @OnClick(R.id.btn_title_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            default:
                break;
        }

    }


    // 上传值班签到信息
    private void addEmeDutyUserRegisterApp() {
        // Shown before the request is queued and dismissed in both callbacks, so it stays up for
        // exactly one round trip.
        mProgressDialog.setMessage("正在上传签到信息");
        mProgressDialog.show();

        String userId = FecUtil.getMyJid();
        // The name is derived from the login name and host joined as name@host.
        String userName = Util.getUserName(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
        String phone = XmppEngine.getInstance().getContactManager().getMobileNumByJid(FecUtil.getMyJid());
        HttpApi qualityApi = RetrofitBuild.getQualityApi();
        // The remark is trimmed and may be an empty string; addr and signType are non-empty here
        // because the radar click checked them first.
        Call<CommenResponse> call = qualityApi.addEmeDutyUserRegisterApp(userId,userName,addr,etRemark.getText().toString().trim(),phone,signType);
        call.enqueue(new Callback<CommenResponse>() {
            @Override
            public void onResponse(Call<CommenResponse> call, Response<CommenResponse> response) {
                // Retrofit gives a null body for non-2xx responses, which are treated the same as
                // a tag other than 1.
                if (null != response.body()) {
                    if (1 == response.body().getTag()) {

                        Toast.makeText(SignOnDutyActivity.this, "签到成功", Toast.LENGTH_LONG).show();

                        // finish() only schedules the close, so the dialog dismissal below still
                        // runs.
                        SignOnDutyActivity.this.finish();
                    } else {
                        Toast.makeText(SignOnDutyActivity.this, "签到失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SignOnDutyActivity.this, "签到失败", Toast.LENGTH_LONG).show();
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CommenResponse> call, Throwable t) {
                // Covers network errors and responses that could not be converted to
                // CommenResponse.
                Toast.makeText(SignOnDutyActivity.this, "签到失败", Toast.LENGTH_LONG).show();

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
