/*
 * Shows a pop-up alert from a push-style intent whose extras are title, content, eid, type,
 * subtype and jb, and decides from type and jb whether it is an audible alarm. When it is,
 * playAlarm picks a raw sound by type and subtype and pairs it with a looping vibration, stopAlarm
 * halts both, and onDestroy releases the player. The OK button opens a map screen for the event
 * and the other button just closes; both stop a sounding alarm first. onNewIntent reuses the open
 * window for a newer push. The mediaPlayer, vibrator and isAlarm fields are shared by all these
 * paths.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.LoginActivity;

public class AlarmDialogActivity extends Activity {
    private TextView tv_title, tv_content, tv_ok;
    /**
     * Broadcast actions matched by the receiver built in registerAlarmReceiver: START_ALARM plays
     * a sound chosen from the broadcast's own subtype and type extras, and STOP_ALARM stops it.
     */
    public static final String STOP_ALARM = "com.fenvero.gzrf.activity.main.stop.alarm";
    public static final String START_ALARM = "com.fenvero.gzrf.activity.main.start.alarm";
    private String eid, type;
    /**
     * True when the current push should sound. Both buttons read it to decide whether stopAlarm
     * must run before leaving.
     */
    private boolean isAlarm = false;

    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    //广播接受者，接受启动和停止播放
    private BroadcastReceiver myBroadcastReceiver;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_window);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // These flags let the window appear over the lock screen, dismiss a non-secure keyguard,
        // light the screen and keep it on while the alert is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_title.setText(getIntent().getStringExtra("title"));
        tv_content.setText(getIntent().getStringExtra("content"));
        eid = getIntent().getStringExtra("eid");
        type = getIntent().getStringExtra("type");

        // Any type other than "1" or "11" is an alarm, including a null type. Types "1" and "11"
        // sound only when the jb extra is 1. For example, type "3" sounds, while type "1" with no
        // jb (default 0) shows a silent dialog.
        if (!("1".equals(type) || "11".equals(type))) {
            isAlarm = true;
        } else {
            if (getIntent().getIntExtra("jb", 0) == 1) {
                isAlarm = true;
            }else{
                isAlarm = false;
            }
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAlarm) {
                    stopAlarm();
                }
                // This reads type from the current intent, which onNewIntent may have replaced
                // (it refreshes the type field too).
                if ("11".equals(getIntent().getStringExtra("type"))) {
                    // Type "11" opens LinzhanMapActivity with no extras. Every other type opens
                    // MapActivity with start_type "type_accident" and the eid of the current push.
                    Intent intent = new Intent(AlarmDialogActivity.this, LinzhanMapActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(AlarmDialogActivity.this, MapActivity.class);
                    intent.putExtra("start_type", "type_accident");
                    intent.putExtra("eid", eid);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAlarm) {
                    stopAlarm();
                }
                finish();
            }
        });
        // The sound is chosen from the launching intent's subtype and type, using the same rules
        // as playAlarm.
        if (isAlarm) {
            playAlarm(getIntent().getStringExtra("subtype"), getIntent().getStringExtra("type"));
        }
    }

    /**
     * Routes an intent by the int "action" in its extras. Action 6 forwards all extras to
     * LoginActivity through handleAction. Any other action, or no extras at all, goes through
     * startAfterWait.
     */
    private void ifOpenNews(Intent intent) {
        Bundle transData = intent.getExtras();
        if (null != transData) {
            int action = transData.getInt("action", 0);
            // 6 为显示事故的推送动作
            if (action == 6) {
                Log.i("xiaomipush",
                        "===ACTION_SHOW_ACCIDENT===");
                handleAction(transData);
            } else {
                startAfterWait();
            }
        } else {
            startAfterWait();
            Log.e("******", "-----------------gotoFront");
        }
    }

    /**
     * Starts LoginActivity in a new task carrying every extra of the push. If starting it throws,
     * it falls back to startAfterWait. On success this dialog is not finished here.
     */
    private void handleAction(Bundle transData) {
        try {
            Log.i("xiaomipush",
                    "=== to LoginActivityT===");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtras(transData);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            startAfterWait();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task to the front and
     * removes the activities above it. The dialog then finishes itself.
     */
    private void startAfterWait() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, such as the OK button's type check, see the
        // newest push. Title, content, eid, type and isAlarm are refreshed, and a new alarm
        // starts its sound here.
        setIntent(intent);
        tv_title.setText(getIntent().getStringExtra("title"));
        tv_content.setText(getIntent().getStringExtra("content"));
        eid = getIntent().getStringExtra("eid");
        type = getIntent().getStringExtra("type");
        // This is the same rule as in onCreate written as one expression: types other than
        // "1"/"11" sound, and those two sound only when jb is 1.
        isAlarm = !("1".equals(type) || "11".equals(type)) || getIntent().getIntExtra("jb", 0) == 1;
        if (isAlarm) {
            playAlarm(getIntent().getStringExtra("subtype"), type);
        }
        // The lock is held only between acquire and release. ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at the moment of acquiring, and releasing at once leaves no lock held
        // afterwards.
        PowerManager lManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 判断是否处于锁屏状态
        if (!lManager.isScreenOn()) {
            // 点亮屏幕，不一定能工作
            PowerManager.WakeLock wl = lManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            // 获取设备电源锁，使CPU处于唤醒状态
            wl.acquire();
            // 释放设备电源锁
            wl.release();
        }
    }

    /**
     * 注册广播接收，用于启动和停止报警
     */
    private void registerAlarmReceiver() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The receiver runs on the main thread and calls the same playAlarm and stopAlarm used by
        // the buttons, so it shares their player and vibrator state.
        myBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(START_ALARM)) {
                        if (intent != null)
                            playAlarm(intent.getStringExtra("subtype"), intent.getStringExtra("type"));
                    } else if (action.equals(STOP_ALARM)) {
                        stopAlarm();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(START_ALARM);
        intentFilter.addAction(STOP_ALARM);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * 开启警报，播放声音并震动
     *
     * @param subType
     */
    private void playAlarm(String subType, String type) {
        // If a sound is already playing, it is stopped and its player released before a new one is
        // created, so a newer alarm replaces the old sound instead of overlapping it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopAlarm();
            mediaPlayer.release();
        }
        // Type "1" chooses by subType ("1", "2", "3", else a fallback), type "11" always uses one
        // fixed sound, and other types choose by type "2" to "6", else the same fallback. For
        // example, type "1" with subtype "2" gives kongxi, type "11" gives kongxi whatever the
        // subtype, and type "7" gives zaihai.
        if ("1".equals(type)) {
            if ("1".equals(subType))
                mediaPlayer = MediaPlayer.create(this, R.raw.yuxian);
            else if ("2".equals(subType))
                mediaPlayer = MediaPlayer.create(this, R.raw.kongxi);
            else if ("3".equals(subType))
                mediaPlayer = MediaPlayer.create(this, R.raw.jiechu);
            else
                mediaPlayer = MediaPlayer.create(this, R.raw.zaihai);
        } else if ("11".equals(type)) {
            mediaPlayer = MediaPlayer.create(this, R.raw.kongxi);
        } else {
            if ("4".equals(type)) // 洪水
                mediaPlayer = MediaPlayer.create(this, R.raw.hongshui);
            else if ("3".equals(type)) // 火灾
                mediaPlayer = MediaPlayer.create(this, R.raw.huozai);
            else if ("5".equals(type)) // 泥石流
                mediaPlayer = MediaPlayer.create(this, R.raw.nishiliu);
            else if ("6".equals(type)) // 爆炸
                mediaPlayer = MediaPlayer.create(this, R.raw.baozha);
            else if ("2".equals(type)) // 地震
                mediaPlayer = MediaPlayer.create(this, R.raw.dizhen);
            else
                mediaPlayer = MediaPlayer.create(this, R.raw.zaihai);
        }

        // MediaPlayer.create returns null when the resource cannot be prepared. In that case there
        // is no sound and no vibration.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Wait 100 ms, vibrate 2000 ms, pause 500 ms, vibrate 2500 ms. A repeat index of 0
            // loops the whole pattern until vibrator.cancel is called.
            long[] pattern = {100, 2000, 500, 2500}; // 停止 开启 停止 开启
            vibrator.vibrate(pattern, 0);
            // The sound plays once. When it ends, stopAlarm cancels the looping vibration. The
            // player is no longer playing at that point, so stopAlarm does not re-prepare it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    stopAlarm();
                }
            });
        }
    }

    /**
     * 停止报警系统
     */
    private void stopAlarm() {
        if (vibrator != null)
            vibrator.cancel();
        // After stop the player is in the Stopped state and cannot start again until prepared.
        // Preparing and seeking to 0 leaves it ready to replay. Any failure is only printed.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and the vibration cancelled so neither outlives the window.
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
