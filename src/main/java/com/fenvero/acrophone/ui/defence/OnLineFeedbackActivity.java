/*
 * Collects a feedback message and an optional phone number, checks the message when commit is
 * tapped, and posts it through the Retrofit HttpApi together with the user's JID and contact name.
 * initView wires up the title bar, a link to OnLineFeedbackListActivity, a live character counter
 * and the commit button, and addConsult then sends the request. While the request is pending, the
 * loading view is shown and the button is disabled. Both callbacks undo that, and a reply with
 * code 1 closes the screen.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnLineFeedbackActivity extends AppCompatActivity {

    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private Button btn;

    private TextView tvRight;

    private EditText etContent;
    private EditText etPhone;

    private TextView tvCount;

    /**
     * Loading indicator whose background initView sets to an AnimationDrawable; addConsult casts
     * that background back, so initView must run before the first submit.
     */
    private TextView mTextLoadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_feedback);
        initView();
    }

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
        mTvTitle.setText("意见反馈");

        tvRight = (TextView) findViewById(R.id.select_all);
        tvRight.setText("反馈列表");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnLineFeedbackActivity.this,OnLineFeedbackListActivity.class));
            }
        });

        btn = (Button) findViewById(R.id.btn_commit);

        etContent = (EditText) findViewById(R.id.et_content);
        etPhone = (EditText) findViewById(R.id.et_phone);

        tvCount = (TextView) findViewById(R.id.tv_count);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null){
                    // The counter shows the current length over a fixed 200. For example, 15 typed
                    // characters give "15/200"; the 200 is only displayed here.
                    tvCount.setText(editable.toString().length() +"/200");
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is rejected first. Next, the text as typed,
                // untrimmed, must be at least 10 characters long. Only then is addConsult called.
                if(TextUtils.isEmpty(etContent.getText().toString().trim())){
                    Toast.makeText(OnLineFeedbackActivity.this,"请输入遇到的问题或建议",Toast.LENGTH_LONG).show();
                }else if(etContent.getText().toString().length() < 10){
                    Toast.makeText(OnLineFeedbackActivity.this,"请至少输入10个字",Toast.LENGTH_LONG).show();
                }else {
                    addConsult();
                }
            }
        });

        mTextLoadView = (TextView) this.findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);

    }

    private void addConsult(){
        // This cast relies on initView having set R.drawable.load_anim as the background.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        // With the button disabled, repeated taps cannot send another request until a callback
        // re-enables it.
        btn.setEnabled(false);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // The arguments are, in order: the trimmed phone (which may be empty), the trimmed
        // content, the current user's JID, and the member name that the XMPP contact manager holds
        // for that JID.
        Call<BaseResponse> call = httpApi.addConsult(etPhone.getText().toString().trim(), etContent.getText().toString().trim(), FecUtil.getMyJid(), XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid()));
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Retrofit on Android runs these callbacks on the main thread, so toasts and view
                // changes are allowed here. Code 1 counts as success. Any other code shows the
                // server's message, or a generic failure text when that message is empty. A
                // missing body is also a failure.
                if(response != null && response.body() != null){
                    if(response.body().getCode() == 1){
                        Toast.makeText(OnLineFeedbackActivity.this,"提交成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        Toast.makeText(OnLineFeedbackActivity.this,TextUtils.isEmpty(response.body().getMsg())?"提交失败":response.body().getMsg(),Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(OnLineFeedbackActivity.this,"提交失败" ,Toast.LENGTH_LONG).show();
                }
                // This reset runs on every onResponse path, including after finish() on success.
                mTextLoadView.setVisibility(View.GONE);
                btn.setEnabled(true);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport failure, where no response arrives, restores the form and shows the
                // net_off string.
                btn.setEnabled(true);
                mTextLoadView.setVisibility(View.GONE);
                Toast.makeText(OnLineFeedbackActivity.this,OnLineFeedbackActivity.this.getResources().getString(R.string.net_off),Toast.LENGTH_LONG).show();
            }
        });
    }

}
