/*
 * Shows one person's sign-in records for a time range. onCreate reads the user id, the range
 * bounds, a name and a date from the launching intent, which SignListActivity fills. It then sets
 * the header, starts the loading animation and sends one Retrofit request. The request's callback
 * refills the list it shares with SignInfoRecyclerAdapter, and the loading view is hidden whether
 * the call succeeds or fails.
 */
package com.fenvero.acrophone.ui.sign;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.SignInfoResponse;
import com.fenvero.acrophone.http.response.SignInfoUser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInfoActivity extends AppCompatActivity {
    private ImageButton ibtnBack;
    private TextView mTvTitle;

    private RecyclerView mRecyclerView;
    private SignInfoRecyclerAdapter adapter;
    /**
     * The adapter gets this same instance, so it must be changed in place with clear and addAll,
     * never reassigned. Otherwise the adapter would keep showing the old list.
     */
    private List<SignInfoUser> list = new ArrayList<>();
    private TextView tvName,tvDate;

    private TextView mTextLoadView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_info);

        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("签到详情");

        mRecyclerView = (RecyclerView) findViewById(R.id.rlv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SignInfoRecyclerAdapter(this,list);
        mRecyclerView.setAdapter(adapter);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_time);
        // The header values come straight from the caller's extras and are not formatted here.
        tvDate.setText(getIntent().getStringExtra("date"));
        tvName.setText(getIntent().getStringExtra("name"));

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        // The cast holds only while load_anim is an animation-list drawable. The animation keeps
        // running, and each request only shows or hides the view that carries it.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        // Runs once per onCreate. The user id travels under "jid", and start and end are full
        // date-time bounds that SignListActivity builds from a day plus " 00:00:00" and "
        // 23:59:59".
        getUserRegisterListDailyByUseridApp(getIntent().getStringExtra("jid"),getIntent().getStringExtra("start"),getIntent().getStringExtra("end"));
    }

    //某人员在时间段内的签到记录
    private void getUserRegisterListDailyByUseridApp(String userid,String startDate,String endDate){
        // Shown before the call so the animation covers the whole request.
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<SignInfoResponse> call = httpApi.getUserRegisterListDailyByUseridApp(userid, startDate, endDate);
        call.enqueue(new Callback<SignInfoResponse>() {
            @Override
            public void onResponse(Call<SignInfoResponse> call, Response<SignInfoResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so server errors skip to
                // simply hiding the loader.
                if (response != null && response.body()!=null){
                    try {
                        // Only tag 1 replaces the rows; any other tag leaves the previous rows on
                        // screen.
                        if (response.body().getTag()==1){
                            list.clear();
                            // Any exception here, for example from getRows(), is caught below and
                            // leaves the list in whatever state it had reached.
                            list.addAll(response.body().getRows());
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every path through onResponse, so the loader disappears even when the
                // body was unusable.
                mTextLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SignInfoResponse> call, Throwable t) {
                // Network or conversion failures only hide the loader; the list keeps its current
                // contents.
                mTextLoadView.setVisibility(View.GONE);
            }
        });
    }


}
