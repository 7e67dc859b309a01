/*
 * Drives a check-in screen: it waits for a location fix, lets the user pick a check-in type from a
 * resource array, and posts a check-in to the quality API when the radar view is tapped. The post
 * carries the address, remark, phone number and type. Today's check-ins are fetched for a
 * whole-day window, both when the screen opens and after each successful post. They fill a shared
 * list that the RecyclerView adapter renders. The location listener is registered in onResume and
 * removed in onPause, so addr is updated only while the screen is in the foreground.
 */
package com.fenvero.acrophone.ui.sign;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.fenvero.acrophone.http.response.SignInfoResponse;
import com.fenvero.acrophone.http.response.SignInfoUser;
import com.fenvero.acrophone.ui.view.RadarView;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignActivity extends AppCompatActivity {
    @Bind(R.id.tv_location)
    TextView mLocationTv;

    @Bind(R.id.tv_time)
    TextView mTimeTv;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.btn_title_back)
    ImageButton ibtnBack;
    @Bind(R.id.et_remark)
    EditText etRemark;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.select_all)
    TextView tvRight;

    /**
     * addr stays null until a fix arrives with a non-empty city. The radar click checks it to hold
     * back check-in until then.
     */
    private String addr;
    private String time;
    private RadarView mRadarView;
    private LocationHelper.LocationListener mLocationListener;
    private ProgressDialog mProgressDialog;
    private RecyclerView mRecyclerView;

    /**
     * The adapter is given this list, and the fetch clears and refills this same instance before
     * notifying the adapter.
     */
    private List<SignInfoUser> list=new ArrayList<>();
    private SignInfoRecyclerAdapter adapter;
    /**
     * signType stays null until a type is picked from the dialog, and check-in is refused while it
     * is empty.
     */
    private String signType;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_sign);
        ButterKnife.bind(this);
        mProgressDialog = new ProgressDialog(this);
        ibtnBack.setVisibility(View.VISIBLE);
        // This listener replaces the debounced one that ButterKnife.bind attached to the same
        // button; both finish the activity.
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText("质监签到");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("签到统计");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignActivity.this,SignListActivity.class));
            }
        });
        // initView must run after bind, because it uses the bound views right away.
        initView();
    }

    private void initView() {
        mLocationTv.setText("定位中...");
        mRadarView = (RadarView) findViewById(R.id.rv_sign);
        mRadarView.setSearching(true);
        mRadarView.setSignText("签到", 12.0f);
        // time holds the current day as yyyy-MM-dd. The query window is built from it as day + "
        // 00:00:00" up to day + " 23:59:59".
        time = FecUtil.currentSignTime("yyyy-MM-dd");
        mTimeTv.setText(time);
        mRecyclerView = (RecyclerView) findViewById(R.id.rlv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SignInfoRecyclerAdapter(this, list);
        mRecyclerView.setAdapter(adapter);
        getUserRegisterListDailyByUseridApp(FecUtil.getMyJid(), time + " 00:00:00", time + " 23:59:59");
        mLocationListener = new LocationHelper.LocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                if (location != null) {
                    // With both city and district present, the two are joined without a separator.
                    // With only a city, the city alone is used. With no city, nothing changes and
                    // the radar keeps searching.
                    if (!TextUtils.isEmpty(location.getCity()) && !TextUtils.isEmpty(location.getDistrict())){
                        mRadarView.setSearching(false);
                        addr = location.getCity()+location.getDistrict();
                        mLocationTv.setText(addr);
                    }else if (!TextUtils.isEmpty(location.getCity())){
                        mRadarView.setSearching(false);
                        addr = location.getCity();
                        mLocationTv.setText(addr);
                    }

                }

            }

            @Override
            public void onLicationFail(BDLocation location, String msg) {
                // A failed fix only changes the label, so if no fix has ever succeeded, addr stays
                // empty and check-in stays blocked.
                mLocationTv.setText("定位失败,请开启定位服务");
            }
        };

        mRadarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is checked before the type, so with both missing the user is only
                // told about the location.
                if (TextUtils.isEmpty(addr)){
                    Toast.makeText(SignActivity.this, "抱歉，定位中，暂时不能签到", Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(signType)){
                    Toast.makeText(SignActivity.this, "请选择签到类型", Toast.LENGTH_LONG).show();
                }else{
                    addUserRegisterApp();
                }
            }
        });
        findViewById(R.id.ll_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity.this,R.style.CommonDialog);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same array that setItems displayed, so strings[which]
                        // is the label the user tapped.
                        String[] strings = getResources().getStringArray(R.array.sign_type);
                        signType = strings[which];
                        tvType.setText(signType);

                    }
                };
                builder.setItems(R.array.sign_type, listener);
                builder.show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so fixes stop reaching the views while the
        // screen is in the background.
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
            // cancel is called on the radar view when the activity is destroyed.
            mRadarView.cancel();
        }
    }

    @OnClick(R.id.btn_title_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
        }
    }


    private void addUserRegisterApp() {
        mProgressDialog.setMessage("正在上传签到信息");
        mProgressDialog.show();
        // The phone number is looked up from the contact manager by the user's own JID and sent
        // along with the check-in.
        String phone = XmppEngine.getInstance().getContactManager().getMobileNumByJid(FecUtil.getMyJid());
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<CommenResponse> call = httpApi.addUserRegisterApp(FecUtil.getMyJid(), Util.getUserName(ConnectionUtils.loginName + "@" + ConnectionUtils.host), addr, etRemark.getText().toString().trim(), phone, signType);
        call.enqueue(new Callback<CommenResponse>() {
            @Override
            public void onResponse(Call<CommenResponse> call, Response<CommenResponse> response) {
                if (response.body() != null) {
                    // Only a tag equal to 1 counts as success. Any other tag, a null body or a
                    // network failure shows the failure toast.
                    if (1 == response.body().getTag()){
                        Toast.makeText(SignActivity.this,"签到成功",Toast.LENGTH_LONG).show();
                        etRemark.setText("");
                        // After a successful check-in the remark is cleared and the day's list is
                        // fetched again, so the new entry appears.
                        getUserRegisterListDailyByUseridApp(FecUtil.getMyJid(), time + " 00:00:00", time + " 23:59:59");
                    }else{
                        Toast.makeText(SignActivity.this,"签到失败",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SignActivity.this,"签到失败",Toast.LENGTH_LONG).show();
                }
                // The progress dialog is dismissed on every response path, whether the check-in
                // succeeded or failed.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CommenResponse> call, Throwable t) {
                Toast.makeText(SignActivity.this,"签到失败",Toast.LENGTH_LONG).show();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void getUserRegisterListDailyByUseridApp(String userid, String startDate, String endDate) {
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<SignInfoResponse> call = httpApi.getUserRegisterListDailyByUseridApp(userid, startDate, endDate);
        call.enqueue(new Callback<SignInfoResponse>() {
            @Override
            public void onResponse(Call<SignInfoResponse> call, Response<SignInfoResponse> response) {
                if (response != null && response.body() != null) {
                    try {
                        list.clear();
                        list.addAll(response.body().getRows());
                        // When the day has no check-ins, a placeholder row with only its location
                        // text set is added, so the list shows a prompt instead of being blank.
                        if (list.size()==0){
                            SignInfoUser user=new SignInfoUser();
                            user.setLocation("美好的一天从签到开始吧");
                            list.add(user);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any exception while refilling is printed, and the adapter is then not
                        // notified.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<SignInfoResponse> call, Throwable t) {

            }
        });
    }
}
