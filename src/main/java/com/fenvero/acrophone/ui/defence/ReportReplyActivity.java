/*
 * Lets the user write a reply to a report and submit it to the server. onCreate wires the back
 * button, a live character counter and the commit button; committing with non-blank text calls
 * getReportReply with the report id from the launching intent. getReportReply gathers the sender's
 * name and phone from the XMPP contact manager and enqueues a Retrofit call. On a response code of
 * 1 the screen returns RESULT_OK and closes; any other outcome shows a toast and leaves the screen
 * open for another try.
 */
package com.fenvero.acrophone.ui.defence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上报回复
 */

public class ReportReplyActivity extends AppCompatActivity {
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private EditText etReply;
    private TextView tvCount;
    private Button btnCommit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_reply);
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("回复");

        btnCommit = (Button) findViewById(R.id.btn_commit);

        tvCount = (TextView) findViewById(R.id.tv_count);
        etReply = (EditText) findViewById(R.id.et_reply);
        // Starts at zero to match the empty field; afterTextChanged then shows the current length,
        // e.g. 12 characters gives 12/100. The counter only displays the count and does not cut
        // the text.
        tvCount.setText("0/100");
        etReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    tvCount.setText(s.toString().length() + "/100");
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, and the same trimmed text is what gets
                // sent.
                if(TextUtils.isEmpty(etReply.getText().toString().trim())){
                    Toast.makeText(ReportReplyActivity.this, "请填写回复内容", Toast.LENGTH_LONG).show();
                } else {
                    // If the intent carries no rid extra, the id defaults to 0.
                    getReportReply(getIntent().getIntExtra("rid", 0));
                }

            }
        });
    }

    private void getReportReply(int id) {
        // The display name and mobile number are both resolved from the signed-in user's own JID,
        // while the login name comes from ConnectionUtils; all three are sent with the reply text.
        String name = XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid());
        String mPhone = XmppEngine.getInstance().getContactManager().getMobileNumByJid(FecUtil.getMyJid());
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<BaseResponse> call = httpApi.addReportReply(id, ConnectionUtils.loginName, name, mPhone, etReply.getText().toString().trim());

        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so toasts and finish can be called directly.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response == null || response.body() == null){
                    Toast.makeText(ReportReplyActivity.this, "回复失败", Toast.LENGTH_LONG).show();
                    return;
                }

                if(response.body().getCode() == 1){
                    Toast.makeText(ReportReplyActivity.this, "回复成功", Toast.LENGTH_LONG).show();
                    // Setting RESULT_OK before finish lets a caller that started this screen for a
                    // result know that the reply was stored.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    // A server message is preferred; a blank one falls back to the generic failure
                    // text.
                    if(TextUtils.isEmpty(response.body().getMsg())){
                        Toast.makeText(ReportReplyActivity.this, "回复失败", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ReportReplyActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network errors and response conversion failures arrive here; the typed text
                // stays in the field so the user can resend.
                Toast.makeText(ReportReplyActivity.this, "回复失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
