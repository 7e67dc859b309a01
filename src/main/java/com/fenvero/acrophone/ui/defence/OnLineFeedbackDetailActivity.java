/*
 * Shows one feedback entry passed in the intent under "feedback", then fetches its reply. onCreate
 * fills in the title, time, contact and phone from the OnlineFeedback object and sets an initial
 * status from its status field. consultList then asks the server for the reply by the entry's id
 * and overwrites that status with what it finds.
 */
package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.OnLineFeedbackReplyResponse;
import com.fenvero.acrophone.http.response.OnlineFeedback;
import com.fenvero.acrophone.util.DefenceUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnLineFeedbackDetailActivity extends AppCompatActivity {

    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvPerson;
    private TextView tvPhone;
    private TextView tvStatus;
    private TextView tvReply;
    private TextView tvReplyPhone;

    /**
     * Set from the intent in onCreate and read by consultList for the id. The caller must supply
     * the extra, or the setText calls below throw a NullPointerException.
     */
    OnlineFeedback onlineFeedback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_feedback_detail);

        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("反馈详情");

        tvTitle = (TextView) findViewById(R.id.tv_title1);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvReply = (TextView) findViewById(R.id.tv_reply);
        tvReplyPhone = (TextView) findViewById(R.id.tv_reply_phone);

        onlineFeedback = (OnlineFeedback)getIntent().getSerializableExtra("feedback");

        tvTitle.setText(onlineFeedback.getTitle());
        // Date formatting is delegated to DefenceUtil.getStringTime.
        tvTime.setText("反馈时间  "+ DefenceUtil.getStringTime(onlineFeedback.getDate()));
        tvPerson.setText("联系人  "+onlineFeedback.getUname());
        // The label is set before the check, and the row is hidden when the name is null or empty,
        // so a bare label never shows. The phone row below follows the same rule.
        if(TextUtils.isEmpty(onlineFeedback.getUname())){
            tvPerson.setVisibility(View.GONE);
        }else {
            tvPerson.setVisibility(View.VISIBLE);
        }
        tvPhone.setText("联系电话  "+onlineFeedback.getPhone());
        if(TextUtils.isEmpty(onlineFeedback.getPhone())){
            tvPhone.setVisibility(View.GONE);
        }else {
            tvPhone.setVisibility(View.VISIBLE);
        }

        // Status 0 means not yet replied, and any other value shows replied. This is only a first
        // value until consultList answers.
        tvStatus.setText(onlineFeedback.getStatus() == 0 ? "未回复" : "已回复");

        consultList();
    }

    private void consultList() {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<OnLineFeedbackReplyResponse> call = httpApi.consultReplyList(onlineFeedback.getId());
        call.enqueue(new Callback<OnLineFeedbackReplyResponse>() {
            @Override
            public void onResponse(Call<OnLineFeedbackReplyResponse> call, Response<OnLineFeedbackReplyResponse> response) {
                if(response != null && response.body() != null){
                    // A non-null consultreply means a reply exists. Its text and phone are shown,
                    // the phone row is hidden when the phone is empty, and the status is forced to
                    // replied. No reply, or no body, forces not replied, whatever the intent
                    // object said.
                    if(response.body().getConsultreply() != null){
                        tvReply.setText(response.body().getConsultreply().getReply());
                        tvReplyPhone.setText("联系电话  "+response.body().getConsultreply().getPhone());
                        tvReplyPhone.setVisibility(TextUtils.isEmpty(response.body().getConsultreply().getPhone()) ? View.GONE : View.VISIBLE);
                        tvStatus.setText("已回复");
                    }else {
                        tvStatus.setText("未回复");
                    }
                }else {
                    tvStatus.setText("未回复");
                }
            }

            // On failure nothing changes, so the status taken from the intent stays on screen.
            @Override
            public void onFailure(Call<OnLineFeedbackReplyResponse> call, Throwable t) {

            }
        });
    }
}
