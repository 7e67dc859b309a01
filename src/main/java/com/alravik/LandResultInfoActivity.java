/*
 * Loads one land-supply result record, chosen by the "id" intent extra, and shows its detail
 * fields plus a table of payment instalments. onCreate builds the views and then starts the
 * request. initView shows a loading animation, hides the scroll view and seeds landPays with a
 * header row. The asynchronous callback fills the fields through setView, appends payment rows and
 * rebuilds the table with initPayView, then reveals the content. On failure it shows a network-off
 * layout, and tapping that layout repeats the request.
 */
package com.alravik;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alravik.response.LandPay;
import com.alravik.response.LandResultInfo;
import com.alravik.response.LandResultInfoResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandResultInfoActivity extends AppCompatActivity {
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private ScrollView sv;
    private LinearLayout llPay;
    /**
     * Index 0 is the header row added in initView, and response rows are appended after it, so the
     * table always renders its labels first.
     */
    private List<LandPay> landPays = new ArrayList<>();
    private TextView mTextLoadView;
    private FrameLayout mNetOffLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_result_info);
        initView();
        dLandBlockPublicity();
    }

    /**
     * Removes every child of ll_pay, then inflates one layout_land_pay row per entry in list
     * order. A list holding only the header therefore shows a single label row.
     */
    private void initPayView() {
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        llPay.removeAllViews();
            for(LandPay listbean:landPays){
                View view= LayoutInflater.from(this).inflate(R.layout.layout_land_pay,null);
                TextView tv_num_pay= (TextView) view.findViewById(R.id.tv_num_pay);
                TextView tv_pay_price= (TextView) view.findViewById(R.id.tv_pay_price);
                TextView tv_pay_time= (TextView) view.findViewById(R.id.tv_pay_time);
                TextView tv_pay_remark= (TextView) view.findViewById(R.id.tv_pay_remark);
            // paytime goes into the number column and plantime into the date column, matching how
            // the header row's labels were assigned in initView.
            tv_num_pay.setText(listbean.getPaytime());
            tv_pay_price.setText(listbean.getPaymoney());
            tv_pay_time.setText(listbean.getPlantime());
            tv_pay_remark.setText(listbean.getRemark());
            llPay.addView(view);
            }
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initView(){
        ibtnBack= (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
        mTvTitle.setText("供地结果信息");

        sv = (ScrollView) findViewById(R.id.sv);
        mTextLoadView = (TextView)findViewById(R.id.pb_load_change);
        // The cast on the next line only succeeds if load_anim is an animation-list drawable, and
        // the animation must be started explicitly to play.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable)mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        // Content stays hidden until the callback runs, so empty fields are never shown while
        // loading.
        sv.setVisibility(View.GONE);
        mNetOffLayout=(FrameLayout) findViewById(R.id.fl_net_off);
        // Retry path: swaps the error layout back to the loading indicator and issues the same
        // request again.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextLoadView.setVisibility(View.VISIBLE);
                mNetOffLayout.setVisibility(View.GONE);
                sv.setVisibility(View.GONE);
                dLandBlockPublicity();
            }
        });
        mNetOffLayout.setVisibility(View.GONE);
        // Header row for the payment table, built from the same model type so initPayView can
        // render it like any data row.
        LandPay landPay=new LandPay();
        landPay.setPaytime("支付期号");
        landPay.setPaymoney("约定支付金额(万元)");
        landPay.setPlantime("约定支付日期");
        landPay.setRemark("备注");
        landPays.add(landPay);
    }
    /**
     * Name, address, user, region and supervision number are written as received; the remaining
     * fields show a fixed placeholder when TextUtils.isEmpty is true, which covers both null and
     * "".
     */
    private void setView(LandResultInfo landResultInfo){

        TextView tvName= (TextView) findViewById(cn.smssdk.gui.R.id.tv_name);
        tvName.setText(landResultInfo.getTitle());

        TextView tvAddr= (TextView) findViewById(R.id.tv_addr);
        tvAddr.setText(landResultInfo.getPlace());

        TextView tvUsePerson= (TextView) findViewById(R.id.tv_use_person);
        tvUsePerson.setText("土地使用权人："+landResultInfo.getUser());

        TextView tvRegion= (TextView) findViewById(R.id.tv_region);
        tvRegion.setText(landResultInfo.getLocation());

        TextView tvNum= (TextView) findViewById(R.id.tv_num);
        tvNum.setText(landResultInfo.getSupervisionnumber());

        TextView tvArea= (TextView) findViewById(R.id.tv_area);
        tvArea.setText(TextUtils.isEmpty(landResultInfo.getArea())?"暂无":landResultInfo.getArea());

        TextView tvFrom= (TextView) findViewById(R.id.tv_from);
        tvFrom.setText(TextUtils.isEmpty(landResultInfo.getSource())?"暂无":landResultInfo.getSource());

        TextView tvUse= (TextView) findViewById(R.id.tv_use);
        tvUse.setText(TextUtils.isEmpty(landResultInfo.getPurpose())?"暂无":landResultInfo.getPurpose());

        TextView tvWay= (TextView) findViewById(R.id.tv_way);
        tvWay.setText(TextUtils.isEmpty(landResultInfo.getStyle())?"暂无":landResultInfo.getStyle());

        TextView tvYear= (TextView) findViewById(R.id.tv_year);
        tvYear.setText(TextUtils.isEmpty(landResultInfo.getYear())?"暂无":landResultInfo.getYear());

        TextView tvType= (TextView) findViewById(R.id.tv_type);
        tvType.setText(TextUtils.isEmpty(landResultInfo.getKind())?"暂无":landResultInfo.getKind());

        TextView tvLevel= (TextView) findViewById(R.id.tv_level);
        tvLevel.setText(TextUtils.isEmpty(landResultInfo.getLevel())?"暂无":landResultInfo.getLevel());

        TextView tvPrice= (TextView) findViewById(R.id.tv_price);
        tvPrice.setText(TextUtils.isEmpty(landResultInfo.getMoney())?"暂无":landResultInfo.getMoney());

        TextView plotRatio= (TextView) findViewById(R.id.tv_plot_ratio);
        String plotRatioLow="   ";
        // The bounds also treat the literal text "null" in any case as missing and fall back to
        // three spaces, keeping the two labels apart. For example, low "1.0" and high "NULL"
        // display the low label, "1.0", the high label, then three spaces.
        if(!"null".equalsIgnoreCase(landResultInfo.getPlotratiolow())&&!TextUtils.isEmpty(landResultInfo.getPlotratiolow())){
            plotRatioLow=landResultInfo.getPlotratiolow();
        }
        String plotRatioHigh="   ";
        if(!"null".equalsIgnoreCase(landResultInfo.getPlotratiohigh())&&!TextUtils.isEmpty(landResultInfo.getPlotratiohigh())){
            plotRatioHigh=landResultInfo.getPlotratiohigh();
        }
        plotRatio.setText("下限："+plotRatioLow+"上限："+plotRatioHigh);

        TextView tvHandLandTime= (TextView) findViewById(R.id.tv_hand_land_time);
        tvHandLandTime.setText(TextUtils.isEmpty(landResultInfo.getDeliverytime())?"暂无":landResultInfo.getDeliverytime());

        TextView tvStartTime= (TextView) findViewById(R.id.tv_start_time);
        tvStartTime.setText(TextUtils.isEmpty(landResultInfo.getPlanopentime())?"暂无":landResultInfo.getPlanopentime());

        TextView tvFinishTime= (TextView) findViewById(R.id.tv_finish_time);
        tvFinishTime.setText(TextUtils.isEmpty(landResultInfo.getPlanclosetime())?"暂无":landResultInfo.getPlanclosetime());

        TextView tvStartTimeActual= (TextView) findViewById(R.id.tv_start_time_actual);
        tvStartTimeActual.setText(TextUtils.isEmpty(landResultInfo.getOpentime())?"暂无":landResultInfo.getOpentime());

        TextView tvFinishTimeActual= (TextView) findViewById(R.id.tv_finish_time_actual);
        tvFinishTimeActual.setText(TextUtils.isEmpty(landResultInfo.getClosetime())?"暂无":landResultInfo.getClosetime());

        TextView tvApproverOrganization= (TextView) findViewById(R.id.tv_approver_organization);
        tvApproverOrganization.setText(TextUtils.isEmpty(landResultInfo.getApprove())?"暂无":landResultInfo.getApprove());

        TextView tvSignTime= (TextView) findViewById(R.id.tv_sign_time);
        tvSignTime.setText(TextUtils.isEmpty(landResultInfo.getSigntime())?"暂无":landResultInfo.getSigntime());

    }
    /**
     * The id extra is read on every call, so a retry re-requests the same record. Retrofit's
     * enqueue on Android delivers both callbacks on the main thread, which is what allows them to
     * touch views directly.
     */
    private void dLandBlockPublicity(){
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<LandResultInfoResponse> call=httpApi.dLandBlockPublicity(getIntent().getStringExtra("id"));
        call.enqueue(new Callback<LandResultInfoResponse>() {
            @Override
            public void onResponse(Call<LandResultInfoResponse> call, Response<LandResultInfoResponse> response) {
                // onResponse also fires for HTTP error statuses, where body() is null; in that
                // case nothing is filled, yet the scroll view is still revealed below.
                if(response!=null&&response.body()!=null){
                    if(response.body().getDLandResultAnnounced()!=null) {
                        setView(response.body().getDLandResultAnnounced());
                        // Payment rows are only added when the main record exists, and initPayView
                        // runs only when there is something new to append.
                        if(response.body().getDLandResultAnnouncedJoin()!=null) {
                            landPays.addAll(response.body().getDLandResultAnnouncedJoin());
                            initPayView();
                        }
                    }
                }
                // Runs for every response, successful or not, ending the loading state.
                sv.setVisibility(View.VISIBLE);
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<LandResultInfoResponse> call, Throwable t) {
                // Only transport-level failures reach here; the error layout becomes the tap
                // target for retrying.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                sv.setVisibility(View.GONE);
            }
        });
    }
}
