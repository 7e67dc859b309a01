/*
 * Hosts a call screen made of a two-page pager for group and member calls, a group spinner, and a
 * tip bar for connection state. onCreate starts PocRunningService unless SaveActivityDataUtil
 * reports it running, then registers a receiver and builds the handler, the spinner and the pager.
 * Intent extras can move it to the member-call page. Service broadcasts reach
 * ReceiveServiceReceiver, which repacks each one into a Message for mHandler_message; the handler
 * then updates the tip bar, toasts, the spinner or the current tab. Switching groups maps the
 * selected spinner row's text to a group number and uses JniTool to leave the current group and
 * attach the new one; state is shared with the service through PocRunningService static fields.
 */
package com.fenvero.acrophone.poc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bw.acrophone.view.CustomDialog;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.group.PocGroup;
import com.fenvero.acrophone.poc.jni.JniTool;
import com.fenvero.acrophone.poc.message.TagNetworkError;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.PocLogUtil;
import com.fenvero.acrophone.poc.util.SaveActivityDataUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;

import java.util.HashMap;

/**
 * 主Activity
 * 可切换组呼、个呼
 */
public class PocMainActivity extends AppCompatActivity implements FragmentCallback {

    static {
        // Runs once when the class loads, before any instance exists, so makeFileFolder has run
        // before onCreate or any handler logs through PocLogUtil.
        PocLogUtil.makeFileFolder();
    }

    /**
     * Created and registered in initParameter and unregistered in onDestroy; those two calls must
     * stay paired.
     */
    private ReceiveServiceReceiver serviceReceiver;
    private static String Tag = "PocMainActivity";
    /**
     * Frame counter for the voice icon, cycled by getPlayIcon through 1, 2, 3. resetIcon and
     * dealTransmitStates set it directly.
     */
    private int playFlag = 1;
    /**
     * These bound fields are filled by ButterKnife.bind in onCreate and nulled on unbind, so they
     * are usable only after bind has run.
     */
    @Bind(R.id.ibtn_back)
    ImageButton backIbtn;
    @Bind(R.id.poc_ibtn_option)
    ImageButton optionIBtn;
    @Bind(R.id.spinner_group)
    Spinner spinner;
    @Bind(R.id.poc_ll_offline_tip)
    RelativeLayout mOfflineTip;
    @Bind(R.id.poc_tv_offline_tip)
    TextView tvOfflineTip;
    @Bind(R.id.poc_group_list)
    LinearLayout backgroundGroupNameLayout;
    @Bind(R.id.poc_group_list_tv)
    TextView backgroundGroupName;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;

    private PocMainSpinnerAdapter mSpinnerAdapter;
    /**
     * Key-value store created in initParameter; it holds the default attach group and default talk
     * member, each written with putInt and then commit.
     */
    private StoreMapDataUtil store;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up every bound id
        // inside this content view.
        setContentView(R.layout.activity_poc_main);

        ButterKnife.bind(this);

        // getExtras() is dereferenced directly here, so the launching intent must carry an extras
        // bundle.
        String pocNum = getIntent().getExtras().getString("pocNum", "8888");
        String host = getIntent().getExtras().getString("host", "192.168.111.6");
        String baseUrl = getIntent().getExtras().getString("baseUrl");

        // The service is started only when it is not already marked running, so reopening the
        // screen does not restart it. The three connection values are forwarded under the same
        // keys.
        if (!SaveActivityDataUtil.getInstance().isPocRunning()) {

            Intent intent = new Intent(this, PocRunningService.class);
            Bundle bundle = new Bundle();

            bundle.putString("pocNum", pocNum);

            bundle.putString("host", host);

            bundle.putString("baseUrl", baseUrl);

            intent.putExtras(bundle);

            startService(intent);

        }

        // Order matters. initParameter creates store and seeds the shared group list that
        // initUIResource hands to the spinner adapter. initHandler assigns mHandler_message, which
        // the already registered receiver uses once broadcasts are delivered after onCreate
        // returns.
        initParameter();

        initHandler();

        initUIResource();

        initViewPager();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A nonzero userSsi requests a member call. It becomes the current number, is saved as
            // the default talk member, and page 1, the member-call page, is shown.
            int memberCallSsi = bundle.getInt("userSsi", 0);
            if (memberCallSsi != 0) {
                SaveActivityDataUtil.getInstance().setmCurrentNumber(memberCallSsi);
                store.putInt(AcroPocUtil.DEFAULT_TALK_MEMBER, memberCallSsi);
                store.commit();
                viewPager.setCurrentItem(1);
            }
            // Any nonzero type also selects the member-call page, even when no userSsi was given.
            int type = bundle.getInt("type", 0);
            if (type != 0)
                viewPager.setCurrentItem(1);
        }

        // On the member-call page, the header shows the current speaker for the current number in
        // place of the spinner, through showGroupName.
        if (viewPager.getCurrentItem() == 1) {
            showGroupName(SaveActivityDataUtil.getInstance().getCurrentSpeaker("" + SaveActivityDataUtil.getInstance().getmCurrentNumber()));
        }

    }

    /**
     * Gives the spinner the shared group list. Only when the service is running and the SDK has
     * started does it choose between the spinner and a fixed group label and restore the
     * selection. The selection listener is attached last.
     */
    private void initUIResource() {
        mSpinnerAdapter = new PocMainSpinnerAdapter(this, SaveActivityDataUtil.getInstance().getmGroupList());
        Log.i("mSpinnerAdapter1", "mSpinnerAdapter.toString=" + mSpinnerAdapter.toString());
        spinner.setAdapter(mSpinnerAdapter);
        if (SaveActivityDataUtil.getInstance().isPocRunning() && PocRunningService.isStartSdk) {
            // A background group is shown as a plain label rather than through the spinner. When
            // concurrentGroup has no name for it, the number itself is shown, e.g. group 1234
            // without an entry displays "1234".
            if (AcroPocUtil.getInstance().isBackgroundGroup(PocRunningService.mCurrentGroup)) {
                spinner.setVisibility(View.GONE);
                backgroundGroupNameLayout.setVisibility(View.VISIBLE);
                String groupName = PocRunningService.concurrentGroup.get(PocRunningService.mCurrentGroup);
                if (TextUtils.isEmpty(groupName))
                    groupName = PocRunningService.mCurrentGroup + "";
                backgroundGroupName.setText(groupName);
            } else {
                spinner.setVisibility(View.VISIBLE);
                backgroundGroupNameLayout.setVisibility(View.GONE);
            }
            // The stored default group picks the row to select. If that default is a background
            // group and mLastGroup is nonzero, mLastGroup is selected instead. If no list entry
            // matches, the selection is left unchanged.
            int currentGroup = store.getInt(AcroPocUtil.DEFAULT_ATTACH_GROUP, AcroPocUtil.DEFAULT_ATTACH_GROUP_VALUE);
            Log.e(Tag, "currentGroup=" + currentGroup);
            if (AcroPocUtil.getInstance().isBackgroundGroup(currentGroup) && PocRunningService.mLastGroup != 0) {
                for (int i = 0; i < SaveActivityDataUtil.getInstance().getmGroupList().size(); i++) {
                    PocGroup group = SaveActivityDataUtil.getInstance().getmGroupList().get(i);
                    if (group.getwGrpSSi() == PocRunningService.mLastGroup) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < SaveActivityDataUtil.getInstance().getmGroupList().size(); i++) {
                    PocGroup group = SaveActivityDataUtil.getInstance().getmGroupList().get(i);
                    if (group.getwGrpSSi() == currentGroup) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }

        }

        // onItemSelected fires for programmatic setSelection as well as user picks. Switching
        // happens only when the row's number is neither the current nor the last group, so
        // restoring the selection does not re-attach the same group.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedView can be null before the spinner has laid out a row, in which case
                // nothing happens.
                if (spinner.getSelectedView() != null) {
                    TextView TVGroupSsi = (TextView) spinner.getSelectedView().findViewById(R.id.GroupSsi);
                    String GroupSsi = TVGroupSsi.getText().toString();
                    Log.i(Tag, "GroupSsi=" + GroupSsi);
                    // Rows showing the Loading... placeholder, or text that is not a key of
                    // getNameAndNumber, are ignored. This check also guarantees that addNewGroup's
                    // map lookup finds a value.
                    if (!"Loading...".equals(GroupSsi) && SaveActivityDataUtil.getInstance().getNameAndNumber().get(GroupSsi) != null) {
                        int ssiGroup = SaveActivityDataUtil.getInstance().getNameAndNumber().get(GroupSsi);
                        Log.i(Tag, "ssiGroup=" + ssiGroup + "-----" + PocRunningService.mCurrentGroup);
                        // 切换组
                        if (ssiGroup != PocRunningService.mCurrentGroup && ssiGroup != PocRunningService.mLastGroup)
                            addNewGroup();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initViewPager() {
        // setupWithViewPager builds one tab per adapter page, titled from getPageTitle, and keeps
        // tab selection and pager position in step.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Creates the store and registers the service receiver for the activity broadcast action. If
     * the shared group list is empty, it adds a single Loading... placeholder so the spinner has a
     * row before the real list arrives.
     */
    private void initParameter() {

        store = new StoreMapDataUtil(this);

        serviceReceiver = new ReceiveServiceReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("acrophone.poc.ui.SERVICE_BROADCAST_TO_ACTIVITY");
        registerReceiver(serviceReceiver, filter1);
        if (SaveActivityDataUtil.getInstance().getmGroupList().size() == 0) {
            PocGroup group = new PocGroup((byte) 0, 1000);
            group.setwGrpName("Loading...");
            SaveActivityDataUtil.getInstance().getmGroupList().add(group);
        }
    }

    /**
     * Leaves the current group and attaches the group shown in the selected spinner row. It sets
     * isPlaying false, aborts the call on the old group, resets the group-call page, makes the new
     * number current, requests attachment and saves it as the default attach group. The row text
     * must be a key of getNameAndNumber.
     */
    public void addNewGroup() {
        PocRunningService.isPlaying = false;
        if (spinner.getSelectedView() != null) {
            TextView TVGroupSsi = (TextView) spinner.getSelectedView().findViewById(R.id.GroupSsi);
            Log.v(Tag, "TVGroupSsi=" + TVGroupSsi);
            if (!"Loading...".equals(TVGroupSsi.getText().toString())) {
                String groupString = TVGroupSsi.getText().toString();
                HashMap<String, Integer> map = SaveActivityDataUtil.getInstance().getNameAndNumber();
                int group_ssi = map.get(groupString);
                // The abort must target the old number, so it runs before mCurrentGroup is
                // reassigned below.
                JniTool.CallAbort(PocRunningService.mCurrentGroup);
                // pocGroupCallFragment is set by the pager adapter, so page 0 must already have
                // been instantiated when a switch happens.
                pocGroupCallFragment.initUI();
                // 加入新的组
                Log.e(Tag, "切换组前：" + PocRunningService.mCurrentGroup);
                PocRunningService.mCurrentGroup = group_ssi;
                Log.e(Tag, "切换组：" + PocRunningService.mCurrentGroup);
                PocLogUtil.v(Tag, "切换组：" + PocRunningService.mCurrentGroup + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                JniTool.AttachNewGrpReq(PocRunningService.mCurrentGroup);
                // Saving the new group makes initUIResource select it again the next time the
                // screen is built.
                store.putInt(AcroPocUtil.DEFAULT_ATTACH_GROUP, PocRunningService.mCurrentGroup);
                store.commit();
            }

        }

    }

    private Handler mHandler_message;

    /**
     * The handler is built on the main thread with the default constructor, so every message and
     * each view update below runs on that thread's looper. Each case reads the Bundle keys that
     * ReceiveServiceReceiver wrote for it. Codes with no case are dropped.
     */
    private void initHandler() {
        mHandler_message = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AcroPocUtil.START_SDK_FAILURE:
                        dealStartSdkFailuer(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.UNREGISTE_SUCCESS:
                        dealUnregisteSuccess();
                        break;
                    case AcroPocUtil.UNREGISTE_FAILURE:
                        dealUnregisteFailure(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.REGISTE_STATES_OFFLINE:
                        dealOfflineMessage(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.REGISTE_STATES_ONLINE:
                        dealOnlineMessage();
                        break;
                    case AcroPocUtil.ERROR_MSG_TOAST:
                        dealErrorMsgToast(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.CALL_ERROR_MSG_TOAST:
                        dealCallErrorMsgToast(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.GROUP_LIST_RECEIVE:
                        refreshGroupSpinner(msg.getData().getInt("index"));
                        break;
                    case AcroPocUtil.NEW_CALL_RECEIVE:
                        // A new call only re-checks which tab should be visible against the
                        // current call type.
                        refreshVoiceImg(0);
                        break;
                    case AcroPocUtil.GET_CALL_TRANS_STATUS:
                        dealTransmitStates(msg.getData().getInt("transState"), msg.getData().getInt("groupssi"));
                        break;
                    case AcroPocUtil.REFRESH_FOR_VOICE_CHANGE:
                        refreshVoiceImg(msg.getData().getInt("voice"));
                        break;
                    case AcroPocUtil.RECONNECT:
                        dealReconnect();
                        break;
                }
            }
        };
    }


    private void dealOnlineMessage() {
        mOfflineTip.setVisibility(View.GONE);
    }

    /**
     * Start, unregister and offline problems show their text in the persistent tip bar, while
     * server and call errors below only raise a toast.
     */
    private void dealStartSdkFailuer(byte errorNum) {
        String tipText = TagNetworkError.getStartSDKTip(errorNum);
        mOfflineTip.setVisibility(View.VISIBLE);
        tvOfflineTip.setText(tipText);
    }

    private void dealUnregisteSuccess() {
        String tipText = "注销成功";
        mOfflineTip.setVisibility(View.VISIBLE);
        tvOfflineTip.setText(tipText);
    }

    private void dealUnregisteFailure(byte errorNum) {
        String tipText = TagNetworkError.getUnregTip(errorNum);
        mOfflineTip.setVisibility(View.VISIBLE);
        tvOfflineTip.setText(tipText);
    }

    private void dealErrorMsgToast(byte errorNum) {
        String tipText = TagNetworkError.getSvrErrorTip(errorNum);
        Toast.makeText(getBaseContext(), tipText, Toast.LENGTH_LONG).show();
    }

    private void dealCallErrorMsgToast(byte errorNum) {
        String tipText = TagNetworkError.getCallErrorTip(errorNum);
        Toast.makeText(getBaseContext(), tipText, Toast.LENGTH_LONG).show();
    }

    /**
     * Besides the tip, which gets a retry suffix, going offline re-points the spinner adapter at
     * the current shared group list and redraws it.
     */
    private void dealOfflineMessage(byte errorNum) {
        String tipText = TagNetworkError.getRegTip(errorNum);
        mOfflineTip.setVisibility(View.VISIBLE);
        tvOfflineTip.setText(tipText + "，正在重试");
        mSpinnerAdapter.setmList(SaveActivityDataUtil.getInstance().getmGroupList());
        mSpinnerAdapter.notifyDataSetChanged();
    }

    private void dealReconnect() {
        mOfflineTip.setVisibility(View.VISIBLE);
        tvOfflineTip.setText(R.string.reconnect);

    }


    /**
     * 更新GroupSpinner
     *
     * @param index 当前选择项
     */
    private void refreshGroupSpinner(int index) {
        // index comes from the service broadcast. The selection is set before the adapter list is
        // replaced, and setSelection can fire the listener and so switch groups.
        Log.v(Tag, "index=" + index);
        spinner.setSelection(index);
        mSpinnerAdapter.setmList(SaveActivityDataUtil.getInstance().getmGroupList());
        mSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the visible tab in step with the call type. On the group tab, type 1 moves to the
     * member tab; on the member tab, type 2 moves back to the group tab. Any other type leaves the
     * tab alone, and the voice argument plays no part in the choice.
     */
    private void refreshVoiceImg(int voice) {
        if (tabLayout.getSelectedTabPosition() == 0) {
            if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 1) {
                switchTab(1);
            }
        } else {
            if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
                switchTab(0);
            }
        }
    }

    /**
     * Returns one frame per call and advances playFlag: 1 yields frame 1 and sets 2, 2 yields
     * frame 2 and sets 3, 3 yields frame 3 and sets 1. Repeated calls therefore cycle through
     * frames 1, 2, 3, 1.
     */
    private int getPlayIcon() {
        int playVoice = R.drawable.ic_voice_receive_3;
        if (playFlag % 3 == 1) {
            playFlag = 2;
            playVoice = R.drawable.ic_voice_receive_1;
        } else if (playFlag % 3 == 2) {
            playFlag = 3;
            playVoice = R.drawable.ic_voice_receive_2;
        } else if (playFlag % 3 == 0) {
            playFlag = 1;
        }
        return playVoice;
    }

    /**
     * Only status 9 is acted on. playFlag becomes 3 so the next frame is frame 3, and then the tab
     * is re-checked; groupssi is not consulted.
     */
    private void dealTransmitStates(int transmitStatus, int groupssi) {
        switch (transmitStatus) {
            case 9:
                playFlag = 3;
                refreshVoiceImg(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initParameter. Without this, the receiver, an
        // inner class holding this activity, would stay registered after the activity is
        // destroyed.
        unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press leaves the screen; held-key repeats are ignored.
        // The event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            leaveActivity();
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.ibtn_back, R.id.poc_ibtn_option})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                leaveActivity();
                break;
            case R.id.poc_ibtn_option:
                // If the SDK has not started, the service is stopped at once. Otherwise, the user
                // must confirm in a dialog first.
                if (!PocRunningService.isStartSdk)
                    stopPocFunction();
                else
                    askforQuitFunction();
                break;
        }
    }

    public void leaveActivity() {
        finish();
    }

    /**
     * Stops the service and clears the running flag so a later onCreate starts it again, then
     * closes the screen.
     */
    public void stopPocFunction() {
        Intent intent = new Intent(this, PocRunningService.class);
        stopService(intent);
        SaveActivityDataUtil.getInstance().setPocRunning(false, this);
        finish();
    }

    /**
     * 询问是否退出app
     */
    private void askforQuitFunction() {
        CustomDialog.Builder bulider = new CustomDialog.Builder(this);
        android.content.DialogInterface.OnClickListener ClickListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog,
                                int which) {
                // Cancel only dismisses the dialog. Confirm dismisses it, stops the service and
                // finishes the activity.
                switch (which) {
                    case android.content.DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                    case android.content.DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        stopPocFunction();
                        break;

                    default:
                        break;
                }
            }
        };

        bulider.setTitle(R.string.poc_notify1).setPositiveButton(R.string.poc_sure, ClickListener).setNegativeButton(R.string.poc_cancal, ClickListener).create().show();
    }

    /**
     * Receives the service broadcasts and forwards them to the handler by message code.
     */
    public class ReceiveServiceReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for broadcasts with the activity action. Each messageType
         * becomes a handler message, usually with one extra copied into a Bundle. Any exception is
         * caught and printed, so a malformed broadcast does not propagate out of onReceive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int messageType = intent.getIntExtra("messageType", 0);
                Log.i(Tag, "messageType=" + messageType);
                Message message = new Message();
                Bundle bundle = new Bundle();
                switch (messageType) {
                    case AcroPocUtil.START_SDK_FAILURE:
                        byte failErrorNum = intent.getByteExtra("ErrorNum", (byte) 0);
                        bundle.putByte("ErrorNum", failErrorNum);
                        message.setData(bundle);
                        message.what = AcroPocUtil.START_SDK_FAILURE;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.ABNORMAL_CALL_STATUE:
                        int type = intent.getIntExtra("type", 0);
                        bundle.putInt("type", type);
                        message.setData(bundle);
                        message.what = AcroPocUtil.ABNORMAL_CALL_INFO;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.REFRESH_FOR_REGISTE_SUCCESS:
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REGISTE_STATES_ONLINE);
                        break;
                    case AcroPocUtil.REFRESH_FOR_OFF_LINE:
                        // An offline broadcast without ErrorNum defaults to 9, whereas the other
                        // error cases default to 0.
                        byte offlineErrorNum = intent.getByteExtra("ErrorNum", (byte) 9);
                        bundle.putByte("ErrorNum", offlineErrorNum);
                        message.setData(bundle);
                        message.what = AcroPocUtil.REGISTE_STATES_OFFLINE;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.SDK_SVR_GRP_MEMB_NOTIFY_MSG:
                        Log.v(Tag, "SDK_SVR_GRP_MEMB_NOTIFY_MSG");
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_MEMBER_LIST);
                        break;
                    case AcroPocUtil.SDK_SVR_ERROR_MSG:
                        bundle.putByte("ErrorNum", intent.getByteExtra("ErrorNum", (byte) 0));
                        message.setData(bundle);
                        message.what = AcroPocUtil.ERROR_MSG_TOAST;
                        mHandler_message.sendMessage(message);
                        break;
                    // This case updates the tip bar directly instead of going through the handler,
                    // which works because onReceive already runs on the main thread.
                    case AcroPocUtil.SDK_SVR_GRP_INFO_RSP_MSG:
                        String tip = intent.getStringExtra("wRlt");
                        mOfflineTip.setVisibility(View.VISIBLE);
                        tvOfflineTip.setText(tip);
                        break;
                    case AcroPocUtil.SDK_SVR_GRP_INFO_TRANSFER_MSG:
                        int index = intent.getIntExtra("index", 0);
                        bundle.putInt("index", index);
                        message.setData(bundle);
                        message.what = AcroPocUtil.GROUP_LIST_RECEIVE;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG:
                        // When absent, transmitStatus defaults to 10 and groupssi to the current
                        // group.
                        int transState = intent.getIntExtra("transmitStatus", 10);
                        intent.getIntExtra("speaker", 0);
                        int groupssi = intent.getIntExtra("groupssi", PocRunningService.mCurrentGroup);
                        bundle.putInt("transState", transState);
                        bundle.putInt("groupssi", groupssi);
                        message.setData(bundle);
                        message.what = AcroPocUtil.GET_CALL_TRANS_STATUS;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.SDK_CALL_ERROR_MSG:
                        bundle.putByte("ErrorNum", intent.getByteExtra("ErrorNum", (byte) 0));
                        message.setData(bundle);
                        message.what = AcroPocUtil.CALL_ERROR_MSG_TOAST;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.SDK_SVR_DGNA_REQ_NOTIFY_MSG:
                        Log.v(Tag, "CHANGE_TO_DGNA_CALL");
                        break;
                    case AcroPocUtil.REFRESH_FOR_VOICE_CHANGE:
                        int voice = intent.getIntExtra("voice", 0);
                        Log.e(Tag, "REFRESH_VOICE_MSG" + voice);
                        bundle.putInt("voice", voice);
                        message.setData(bundle);
                        message.what = AcroPocUtil.REFRESH_FOR_VOICE_CHANGE;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.RECONNECT:
                        mHandler_message.sendEmptyMessage(AcroPocUtil.RECONNECT);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * FragmentCallback methods. showSpinner and showGroupName swap between the group spinner and
     * the fixed name label, resetIcon restarts the icon cycle at frame 1, and switchTab moves the
     * pager.
     */
    @Override
    public void showSpinner() {
        spinner.setVisibility(View.VISIBLE);
        backgroundGroupNameLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showGroupName(String name) {
        backgroundGroupNameLayout.setVisibility(View.VISIBLE);
        backgroundGroupName.setText(name);
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void resetIcon() {
        playFlag = 1;
    }

    @Override
    public void switchTab(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * ViewPage adapter
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page titles, whose length is also the page count. Index 0 is the group-call page and
         * index 1 the member-call page, matching getItem.
         */
        private String[] titles = {"组呼", "个呼"};
        private Context mContext;

        public MyFragmentPagerAdapter(FragmentManager fm, Context mContext) {
            super(fm);
            this.mContext = mContext;
        }

        /**
         * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for a
         * page. After recreation, instantiateItem returns a restored fragment without calling
         * getItem, so instantiateItem re-captures page 0 as well.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                pocGroupCallFragment = new PocGroupCallFragment();
                return pocGroupCallFragment;
            }
            return new PocMemberCallFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                pocGroupCallFragment = (PocGroupCallFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * The live group-call page, kept current by the pager adapter and used by addNewGroup. It is
     * null until page 0 is instantiated.
     */
    PocGroupCallFragment pocGroupCallFragment;
}
