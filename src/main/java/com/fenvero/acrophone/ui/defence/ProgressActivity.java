/*
 * Shows the handling history of one accident as a vertical step list, fetched with Retrofit for
 * the "eid" extra. The callback turns each record into a two-line step string, reverses their
 * order and posts GET_DATA to a Handler, which shows either the step view or an empty-state text.
 * A failed request posts the same message with the list still empty, so the user sees the empty
 * state rather than a blank screen.
 */
package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.AccidentRecord;
import com.fenvero.acrophone.http.response.AccidentRecordData;
import com.fenvero.acrophone.ui.view.VerticalStepView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgressActivity extends AppCompatActivity {

    private static final String TAG = "ProgressActivity";
    private VerticalStepView mProgressView;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView tv_none;

    /**
     * Step texts in display order; filled only by the network callback and read by the handler.
     */
    private List<String> lists = new ArrayList<>();
    /**
     * Raw records from the response; step strings are built from it in the same order and then
     * reversed.
     */
    private List<AccidentRecord> accidentList = new ArrayList<>();
    private TextView tv_title;
    /**
     * The only message code the handler acts on.
     */
    private static final int GET_DATA = 0x99;
    /**
     * Created on the UI thread with no explicit Looper, so its messages run on that thread, where
     * views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    // An empty list, whether from a failed call or a response with no records,
                    // hides the step view and shows the empty text.
                    if (lists.size() > 0) {
                        // setListView passes lists.size() as the completing position, which marks
                        // every step as done, and uses one drawable for the complete, default and
                        // attention icons.
                        setListView();
                        tv_none.setVisibility(View.GONE);
                    } else {
                        tv_none.setVisibility(View.VISIBLE);
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_progress);
        initViews();

    }

    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("事故处理进度");
        tv_none = (TextView) findViewById(R.id.tv_none);
        tv_title = (TextView) findViewById(R.id.tv_accident_title);
        mProgressView = (VerticalStepView) findViewById(R.id.vertical_stepview);
        // A missing title shows empty text instead of null.
        tv_title.setText(TextUtils.isEmpty(getIntent().getStringExtra("title")) ? "" : getIntent().getStringExtra("title"));
        getAccidentByEid(getIntent().getStringExtra("eid"));
    }

    /**
     * 设置进度条
     */
    private void setListView() {

        //设置当前的进度
        mProgressView.setStepsViewIndicatorComplectingPosition(lists.size())
                //设置文字方向
                .reverseDraw(false)
                //设置 字体的文字大小
                .setTextSize(14)
                //填充数据
                .setStepViewTexts(lists)
                //设置完成线条的颜色
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, android.R.color.white))
                //设置未完成进度条的颜色
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))
                //设置完成的字体的颜色
                .setStepViewComplectedTextColor(ContextCompat.getColor(this, android.R.color.white))
                //设置未完成的字体的颜色
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))
                //设置完成的图片
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.drawable.complted))
                //设置默认的图片
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.drawable.complted))
                //设置高亮的图片
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.complted));

    }

    private void getAccidentByEid(String eid) {
        HttpApi httpApi = RetrofitBuild.getAccidentApi();
        Call<AccidentRecordData> call = httpApi.getAccidentByEid(eid);
        call.enqueue(new Callback<AccidentRecordData>() {
            @Override
            public void onResponse(Call<AccidentRecordData> call, Response<AccidentRecordData> response) {
                // A null body, as Retrofit gives for an error status, posts no message, so both
                // views keep their layout visibility.
                if (response.body() != null) {
                    accidentList.addAll(response.body().getRecordList());
                    for (int i = 0; i < accidentList.size(); i++) {
                        // Each step shows the record detail with its time on a second line.
                        lists.add(accidentList.get(i).getRecordDetail() + "\n" + accidentList.get(i).getRecordTime());
                    }
                    // Reverses the strings, so records returned as A, B, C are shown as C, B, A.
                    Collections.reverse(lists);
                    handler.obtainMessage(GET_DATA).sendToTarget();
                }
            }

            @Override
            public void onFailure(Call<AccidentRecordData> call, Throwable t) {
                Log.e(TAG, "getAccidentByEid failed", t);
                // Posts the message with the list still empty so the handler shows the empty-state
                // text.
                handler.obtainMessage(GET_DATA).sendToTarget();
            }
        });
    }
}
