/*
 * Shows, for one selected day, how many times each person signed in. initView sets up the list
 * with today's date and requests page 1 of per-user counts for that day. The raw JSON reply holds
 * two objects keyed by user id, one with counts and one with names, and these are merged into
 * SignInfo rows in the list shared with SignRecyclerAdapter. Tapping the date icon opens
 * ChooseDateActivity, and its result replaces the day and reloads the list. Tapping a row opens
 * SignInfoActivity for that person and day, and the times field links all of these steps.
 */
package com.fenvero.acrophone.ui.sign;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.SignInfo;
import com.fenvero.acrophone.ui.defence.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignListActivity extends AppCompatActivity {

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    private RecyclerView mRecyclerView;
    private SignRecyclerAdapter adapter;
    /**
     * The adapter holds this list by reference and the row click handler reads it by position, so
     * it is only cleared and refilled, never replaced.
     */
    private List<SignInfo> list = new ArrayList<>();

    private ImageView iv_date;

    private TextView tv_time;
    /**
     * Matched in onActivityResult to recognise the date picker's result.
     */
    public static final int REQUEST_CODE_DATE = 17;

    private TextView mTextLoadView;
    /**
     * The selected day as yyyy-MM-dd. Each request and the detail screen widen it to a full-day
     * range by appending 00:00:00 and 23:59:59.
     */
    private String times;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);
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
        mTvTitle.setText("签到统计");

        mRecyclerView = (RecyclerView) findViewById(R.id.rlv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SignRecyclerAdapter(this,list);
        mRecyclerView.setAdapter(adapter);

        tv_time = (TextView) findViewById(R.id.tv_time);
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted in the device's default time zone, so "today" means the local calendar day.
        times = sdr.format(new Date(System.currentTimeMillis()));

        tv_time.setText(times);
        iv_date = (ImageView) findViewById(R.id.iv_date);
        iv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignListActivity.this,ChooseDateActivity.class);
                startActivityForResult(intent,REQUEST_CODE_DATE);
            }
        });

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        // Initial load for today; page 1 is the only page this screen ever requests.
        getUserRegisterListDaily(1,times+" 00:00:00",times+" 23:59:59");

        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent intent = new Intent(SignListActivity.this, SignInfoActivity.class);
                    intent.putExtra("start", times + " 00:00:00");
                    intent.putExtra("end", times + " 23:59:59");
                    // data is parsed as an index into list. A non-numeric or out-of-range value
                    // throws, the catch swallows it, and nothing opens.
                    intent.putExtra("name", list.get(Integer.valueOf(data)).getName());
                    intent.putExtra("date", times);
                    // The JSON key that became the row's id is passed on as the detail screen's
                    // user id.
                    intent.putExtra("jid", list.get(Integer.valueOf(data)).getId());
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //按人员统计时间段内的签到次数
    private void getUserRegisterListDaily(int page,String startDate,String endDate){
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getQualityApi();
        Call<ResponseBody> call = httpApi.getUserRegisterListDaily(page, startDate, endDate);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body()!=null){
                    try {
                        // The list is cleared before parsing, so an early return or exception
                        // below leaves an empty list instead of the previous day's rows.
                        list.clear();
                        // string() consumes the body, so it is read exactly once and parsed from
                        // this copy.
                        String s = response.body().string();
                        JSONObject jsonObject = new JSONObject(s);
                        // optString turns a numeric 1 into "1", so both tag:1 and tag:"1" pass. A
                        // missing tag yields "", and the screen then shows an empty list.
                        if (!"1".equals(jsonObject.optString("tag"))){
                            adapter.notifyDataSetChanged();
                            mTextLoadView.setVisibility(View.GONE);
                            return;
                        }

                        // Maps each user id to a sign-in count; getJSONObject throws if the object
                        // is absent, and the catch handles that. One SignInfo is created per key,
                        // in the order the object's keys iterate.
                        JSONObject registerCounts = jsonObject.getJSONObject("useridRegisterList");
                        Iterator<String> countIds = registerCounts.keys();
                        while (countIds.hasNext()) {
                            String json_key = countIds.next();
                            Object json_value = registerCounts.get(json_key);
                            if (null != json_value) {
                                SignInfo signInfo = new SignInfo();
                                signInfo.setId(json_key);
                                signInfo.setCount(json_value.toString());
                                list.add(signInfo);
                            }
                        }

                        // Names are matched to rows by id. A name whose id has no count entry is
                        // dropped, and a row with no name entry keeps whatever name SignInfo
                        // starts with.
                        JSONObject registerNames = jsonObject.getJSONObject("useridRegisterNameList");
                        Iterator<String> nameIds = registerNames.keys();
                        while (nameIds.hasNext()) {
                            String json_key = nameIds.next();
                            Object json_value = registerNames.get(json_key);
                            if (null != json_value) {
                                // Each name is compared against every row, so the merge costs rows
                                // × names comparisons; every row with a matching id receives the
                                // name.
                                for (SignInfo signInfo : list){
                                    if (signInfo.getId().equals(json_key))
                                        signInfo.setName(json_value.toString());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reached after a successful parse and after the catch. The early return above
                // hides the loader itself because it skips this line.
                mTextLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request leaves the current list untouched and only hides the loader.
                mTextLoadView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled, neither the day nor the list changes.
        if (resultCode == RESULT_OK){
            if (requestCode==REQUEST_CODE_DATE){
                // The picked day replaces times, so later row taps also open details for this day.
                times = data.getStringExtra("date");
                tv_time.setText(times);
                getUserRegisterListDaily(1,times+" 00:00:00",times+" 23:59:59");
            }
        }
    }
}
