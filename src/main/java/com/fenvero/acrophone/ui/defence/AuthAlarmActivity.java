/*
 * Requests an SMS verification code for the phone number passed in the phoneNum extra when the
 * sure button is pressed. SMSSDK reports results through eventHandler.afterEvent, which wraps them
 * in a Message sent to a Handler built on this activity, so handleMessage runs on the main thread.
 * When the code has been sent, the user is told to continue in the back office and the screen
 * closes. On failure a toast is shown and another request is allowed. The handler is unregistered
 * in onDestroy.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.fenvero.acrophone.R;

public class AuthAlarmActivity extends AppCompatActivity implements Handler.Callback {
    private Button mSureBtn;
    private Button mCancelBtn;
    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private final static String TAG = "AuthActivity";
    /**
     * Blocks repeat requests once one has been sent. It is reset only when SMSSDK reports a
     * failure.
     */
    private boolean hasGetCode = false;
    private String mPhone;
    private EventHandler eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_auth);
        mPhone = getIntent().getStringExtra("phoneNum");
        Log.d(TAG, "mPhone=" + mPhone);
        initViews();
        initSDK();
    }

    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("操作确认");
        mSureBtn = (Button) findViewById(R.id.btn_sure);
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultHandler();
            }
        });
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initSDK() {
        // The Handler is created on the main thread and bound to its looper. afterEvent hands
        // event, result and data over through a Message so the UI can be touched in handleMessage.
        final Handler handler = new Handler(this);
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        // Registration happens in onCreate, before any getVerificationCode call, so the result of
        // the first request is received.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the number is replaced here. If a code was already requested, hasGetCode stays true
        // and the new number is not sent.
        mPhone = intent.getStringExtra("phoneNum");
        Log.d(TAG, "mPhone=" + mPhone);
    }

    private void resultHandler() {
        if (!hasGetCode) {
            if (TextUtils.isEmpty(mPhone)) {
                Toast.makeText(this, "获取手机号失败", Toast.LENGTH_SHORT).show();
            } else {
                // The number is sent with the +86 country code. hasGetCode is set at once, so
                // further taps do nothing until a failure resets it.
                SMSSDK.getVerificationCode("+86", mPhone);
                hasGetCode = true;
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        Log.d(TAG, "handleMessage");
        // On success, a submit event is only logged. A get-code event shows the toast and finishes
        // the screen.
        if (result == SMSSDK.RESULT_COMPLETE) {
            // 提交验证码成功
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                Log.d(TAG, "=========提交验证码成功");
            }
            // 获取验证码成功
            else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                Toast.makeText(this, "授权成功，请到后台输入手机获取的验证码继续操作。", Toast.LENGTH_LONG).show();
                finish();
                Log.d(TAG, getResources().getString(R.string.sms_code_success));
            }
        } else {
            ((Throwable) data).printStackTrace();
            Log.d(TAG, getResources().getString(R.string.sms_code_fail));
            Toast.makeText(this, getResources().getString(R.string.sms_code_fail), Toast.LENGTH_SHORT).show();
            hasGetCode = false;
        }
        // Returning false tells the Handler that the message was not fully handled by this
        // callback.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps SMSSDK from delivering events to a destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler);
        super.onDestroy();
    }
}
