/*
 * Acts as a short entry screen. On every resume it applies the saved app language, then after 500
 * ms opens MainTab if the XMPP service is running, or LoginActivity if it is not, and finishes
 * itself. onPause removes the pending redirect so it cannot fire after the screen has been left.
 * It also offers helpers that start the engine and SIP registration on a worker thread or switch
 * to MainTab after 3.5 seconds, and it plays the same transition on entry and exit.
 */
package com.bw.acrophone;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppConstant;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private final String TAG = MainActivity.class.getCanonicalName();

    XMPPConfiguration mXmppConfig;
    Handler mHandler;
    Runnable mRedirectTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);

        mXmppConfig = new XMPPConfiguration(this);
        mHandler = new Handler();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Removes only the latest redirect. The delayed task from switchToMaintab is not stored
        // and keeps running.
        if (mRedirectTask != null) {
            mHandler.removeCallbacks(mRedirectTask);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        // Runs on every resume, so returning to this screen re-applies the language and schedules
        // a fresh redirect.
        startAfterWait();

    }

    public void startAfterWait() {
        Log.d(TAG,"startAfterWait");

        //加载语言
        int index = new XMPPConfiguration(getApplicationContext())
                .getInt("app_language_index", 0);
        // Index 0 keeps the system locale. Any other index is looked up in LANGUAGE_MAP, and a
        // value that FecUtil.isNullString rejects is ignored.
        if (0 != index) {
            String language = XmppConstant.LANGUAGE_MAP.get(index);
            if (!FecUtil.isNullString(language)) {
                Locale myLocale = new Locale(language);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = myLocale;
                res.updateConfiguration(conf, dm);
            }
        }

        // 0.5秒后按XMPP服务状态跳转到主界面或登录界面
        mRedirectTask = new Runnable() {

            @Override
            public void run() {
                Log.d(TAG,"startAfterWait run");
                mXmppConfig.getBoolean("already_loged", false);
                final String xmppClassName = "com.fenvero.acrophone.xmpp.XmppService";
                if(IMSDroid.isServiceRunning(MainActivity.this, xmppClassName) ){
                    Intent intent = new Intent(MainActivity.this,
                            MainTab.class);
                    // 通知栏点击带来的action、jid、title交给MainTab处理
                    intent.putExtras(getIntent());
                    // CLEAR_TOP reuses an existing MainTab in the task by clearing the activities
                    // above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(MainActivity.this,
                            LoginActivity.class);

                    // This is null when the launching intent lacks the extra, and it is passed on
                    // either way.
                    String other_login_tip = getIntent().getStringExtra("other_login_tip");
                    intent.putExtra("other_login_tip", other_login_tip);

                    startActivity(intent);
                    finish();
                }

            }
        };
        // The task is kept in mRedirectTask so that onPause can remove it if the activity is left
        // within 500 ms.
        mHandler.postDelayed(mRedirectTask, 500);
    }

    /**
     * 启动SIP连接
     */
    public void startSipTask() {
        // Runs off the main thread. It starts the engine only if it has not started and registers
        // SIP only if it is not registered, so repeated calls skip steps already done.
        Thread thread = new Thread(){
            @Override
            public void run() {
                Log.d(TAG,"startSipTask");
                if (!Engine.getInstance().isStarted()) {
                    Log.d(TAG,"启动Engine");
                    Engine.getInstance().start();
                }
                if (!Engine.getInstance().getSipService().isRegistered()) {
                    Log.d(TAG,"注册SIP");
                    // Passes the application context, because the thread may still be running
                    // after this activity finishes.
                    Engine.getInstance().getSipService().register(MainActivity.this.getApplicationContext());
                }
            }
        };
        thread.start();
    }

    public void switchToMaintab() {
        Log.d(TAG,"switchToMaintab");
        // 3.5秒后回主界面
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG,"switchToMaintab run");
                Intent intent = new Intent(MainActivity.this,
                        MainTab.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 3500);
    }

    /**
     * 重写finish方法，在finish后加入渐变效果
     */
    @Override
    public void finish() {
        // The exit transition must come immediately after super.finish() to apply to this finish.
        super.finish();
        overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
    }
}
