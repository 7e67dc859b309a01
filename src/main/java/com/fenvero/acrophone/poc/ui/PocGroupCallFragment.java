/*
 * Drives the group push-to-talk screen. It shows the member count, the current speaker, a
 * speaker-level icon and the media volume, and turns presses of the talk icon into broadcasts to
 * the call service. Service broadcasts arrive in ReceiveServiceReceiver, which copies the needed
 * extras into a Message for mHandler_message; the handler then updates the views through the deal
 * and refresh methods. speakerSSi is written by the receiver and read when a speaker name is
 * shown, while isPttDown ties a press to its release and to later transmit states. onCreateView
 * must bind the views before the init steps run, and the host activity must implement
 * FragmentCallback.
 */
package com.fenvero.acrophone.poc.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.view.CircleProgressBar;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.group.PocMember;
import com.fenvero.acrophone.poc.message.TagNetworkError;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.PocLogUtil;
import com.fenvero.acrophone.poc.util.SaveActivityDataUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.model.Vcard;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

/**
 * The group_call UI components.
 *
 */
public class PocGroupCallFragment extends Fragment {

    private final static String Tag = "PocGroupCallFragment";


    @Bind(R.id.member_list_button)
    RelativeLayout memberListButton;
    @Bind(R.id.member_list_text)
    TextView tvCurrentGroup;
    @Bind(R.id.poc_info)
    TextView tvPocInfo;
    @Bind(R.id.voice_size)
    CircleProgressBar voiceSizeProgress;
    @Bind(R.id.poc_volume_up)
    ImageButton volumeUp;
    @Bind(R.id.poc_volume_down)
    ImageButton volumeDown;
    @Bind(R.id.press_talk_icon)
    ImageView ivTalkPress;
    @Bind(R.id.voice_change_by)
    ImageView voiceChange;

    /**
     * voice1 is the idle speaker icon; voice2 to voice5 show rising levels in refreshVoiceImg.
     */
    Drawable voice1, voice2, voice3, voice4, voice5;
    private ReceiveServiceReceiver serviceReceiver;
    private MyVolumeReceiver mVolumeReceiver;
    private Handler mHandler_message;
    /**
     * A single Intent is reused for every PTT broadcast; its action and extras are overwritten
     * before each send.
     */
    private Intent recordIntent = new Intent();
    private FragmentCallback fragmentCallback;
    private PocGroupMemberAdpter mAdapter;
    /**
     * volatile because the receiver writes it and getCurrentSpeaker reads it; only transmit state
     * 8 and new calls of calledType 2 update it.
     */
    private volatile int speakerSSi;// 当前说话人的编号
    private StoreMapDataUtil store;
    /**
     * True only between a press that sent the start broadcast and its release; it is set false
     * whenever a press is refused.
     */
    private boolean isPttDown = false;
    Drawable pressUp, pressDown;
    private AudioManager audioManager;
    /**
     * Set in checkVoiceVolum and used as the divisor in MyVolumeReceiver, so it relies on
     * onCreateView having run first.
     */
    private int maxVolume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poc_group_call, container, false);
        // Binding comes first because every init step below reads bound views, and
        // initMediaResource must precede initUIResource, which uses voice1. The receivers
        // registered in initParameter deliver on the main thread, so neither can reach onReceive
        // before initHandler has created the handler.
        ButterKnife.bind(this, rootView);
        initParameter();
        initMediaResource();
        initUIResource();
        initHandler();
        checkVoiceVolum();
        return rootView;
    }

    /**
     * 检查系统音量值
     */
    private void checkVoiceVolum() {
        // Fetched lazily and then shared with changeVolume and MyVolumeReceiver.
        if (audioManager == null) {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("VIOCE_CALL", "max : " + maxVolume + " current : " + current);
        // The ring shows a percentage: with a maximum of 15 and a current volume of 7, integer
        // division gives 7 * 100 / 15 = 46.
        voiceSizeProgress.setProgress(current * 100 / maxVolume);
    }

    /**
     * 改变系统音量
     */
    private void changeVolume(PocGroupCallFragment.VolumeOp op) {
        if (audioManager == null) {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }

        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The step is a tenth of the range, truncated: a maximum of 15 gives 1, so each press
        // moves one level, and a maximum below 10 gives 0, so a press changes nothing.
        int volum = (int) (maxVolume * 0.1);

        LogUtils.e("**" + volum + "**" + (current + volum) + "**" + current);

        switch (op) {
            case up:
                // The new value is clamped to the range: at 14 of 15 an up press asks for 15, and
                // at 15 it stays at 15. Flag 0 requests no system volume UI. This method does not
                // update the ring itself; only MyVolumeReceiver refreshes it.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + volum >= maxVolume ? maxVolume : current + volum, 0);
                break;
            case down:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - volum <= 0 ? 0 : current - volum, 0);
                break;
        }
    }

    /**
     * initiation for member variables.
     */
    private void initParameter() {
        // The service receiver is registered here, replacing any earlier one, and unregistered in
        // onDestroy.
        store = new StoreMapDataUtil(getActivity());
        // These fields outlive the view, so a second onCreateView would otherwise leave the first
        // receiver registered as well.
        if (serviceReceiver != null)
            getActivity().unregisterReceiver(serviceReceiver);
        serviceReceiver = new ReceiveServiceReceiver();
        IntentFilter serviceFilter = new IntentFilter();
        serviceFilter.addAction("acrophone.poc.ui.SERVICE_BROADCAST_TO_ACTIVITY");
        getActivity().registerReceiver(serviceReceiver, serviceFilter);
        // addPressUpListener replaces this action with SERVICE_BROADCAST before every send.
        recordIntent.setAction("acrophone.poc.ui.RECORD_BROADCAST");

        if (mVolumeReceiver != null)
            getActivity().unregisterReceiver(mVolumeReceiver);
        mVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(mVolumeReceiver, filter1);

        // The adapter gets its own copy of the shared member list, so later changes to the list
        // show up only after refreshMemberList copies it again.
        ArrayList<PocMember> mMemberList = new ArrayList<PocMember>();
        mMemberList.addAll(SaveActivityDataUtil.getInstance().getmMemberList());
        mAdapter = new PocGroupMemberAdpter(getActivity(), mMemberList);
    }

    private void initUIResource() {
        // The title is the group list string followed by the shared member count, for example
        // "(3)" for three members.
        tvCurrentGroup.setText(getResources().getString(R.string.poc_current_grouplist) + "(" + SaveActivityDataUtil.getInstance().getmMemberList().size() + ")");
        tvPocInfo.setVisibility(View.GONE);
        voiceChange.setImageDrawable(voice1);

        // The member list button is hidden only when the current group is a background group and
        // the service has started the SDK and finished group setup.
        if (SaveActivityDataUtil.getInstance().isPocRunning() && PocRunningService.isStartSdk
                && PocRunningService.isGroupDone
                && AcroPocUtil.getInstance().isBackgroundGroup(PocRunningService.mCurrentGroup)) {
            Log.e("^^^^^^^^^", PocRunningService.mCurrentGroup + "--" + AcroPocUtil.getInstance().isBackgroundGroup(PocRunningService.mCurrentGroup));
            memberListButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initMediaResource() {
        voice1 = this.getResources().getDrawable(R.drawable.voice5);
        voice2 = this.getResources().getDrawable(R.drawable.voice2);
        voice3 = this.getResources().getDrawable(R.drawable.voice3);
        voice4 = this.getResources().getDrawable(R.drawable.voice4);
        voice5 = this.getResources().getDrawable(R.drawable.voice5);
        pressUp = this.getResources().getDrawable(R.drawable.talk_press_up);
        pressDown = this.getResources().getDrawable(R.drawable.talk_press_down);
    }

    @OnTouch(R.id.press_talk_icon)
    public boolean addPressUpListener(View v, MotionEvent event) {
        // Stops ancestor views from intercepting the gesture, so a scrolling parent cannot take it
        // over and the release still reaches this handler.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        Log.e("TAG", "" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TAG", "ACTION_Down.............");
                ivTalkPress.setImageDrawable(pressDown);
                // A press on a group whose list holds a single member is refused with a toast and
                // no broadcast is sent, unless the group is a background group.
                if (SaveActivityDataUtil.getInstance().getmMemberList().size() == 1
                        && !AcroPocUtil.getInstance().isBackgroundGroup(PocRunningService.mCurrentGroup)) {
                    isPttDown = false;
                    Toast.makeText(getActivity(), R.string.poc_group_empty, Toast.LENGTH_SHORT).show();
                    break;
                }

                //有人正在讲话
                if (PocRunningService.isPlaying) {
                    //给用户提示
                    Log.e("PocGroupCallFragment", "当前有人讲话，讲话冲突！" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    // isPttDown stays false, so the matching release sends no stop broadcast.
                    isPttDown = false;
                    AcroPocUtil.getInstance().playConflictVoice(getContext());
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText(getResources().getString(R.string.poc_talking));
                    tvPocInfo.setTextColor(Color.RED);

                } else {  // 没有人正在讲话

                    //播放滴的一声
                    AcroPocUtil.getInstance().playBtnDownVoice(getContext());

                    // Records that a start request went out, so the release pairs it with
                    // messageType 21.
                    isPttDown = true;
                    Log.e("PocGroupCallFragment", "按下PTT按钮，发送广播，开始讲话！" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    recordIntent.setAction("acrophone.poc.ui.SERVICE_BROADCAST");
                    // messageType 20 asks the service to start talking and 21, sent on release, to
                    // stop; callType 2 is the same group-call value the receiver checks against
                    // getmCurrentCallType.
                    recordIntent.putExtra("messageType", 20);
                    recordIntent.putExtra("messageContent", 1);
                    recordIntent.putExtra("callType", 2);
                    Log.e("PocGroupCallFragment", "按下");
                    getContext().sendBroadcast(recordIntent);


                }
                break;

            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so a gesture taken away from the view still
            // stops transmission.
            case MotionEvent.ACTION_CANCEL:
                Log.e("TAG", "ACTION_UP.............");
                // The image goes back to the released state on every up or cancel, whether or not
                // the press was accepted.
                ivTalkPress.setImageDrawable(pressUp);
                if (isPttDown) {  // 说明获得了说话的权限
                    isPttDown = false;
                    //播放滴的一声
                    AcroPocUtil.getInstance().playBtnUpVoice(getContext());
                    Log.e("PocGroupCallFragment", "PPT松开，停止讲话" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    recordIntent.setAction("acrophone.poc.ui.SERVICE_BROADCAST");
                    recordIntent.putExtra("messageType", 21);
                    recordIntent.putExtra("messageContent", 1);
                    recordIntent.putExtra("callType", 2);
                    getContext().sendBroadcast(recordIntent);
                    tvPocInfo.setVisibility(View.GONE);
                    tvPocInfo.setTextColor(Color.WHITE);
                    voiceChange.setImageDrawable(voice1);
                    // After stopping, if someone else is still playing in a group call, the banner
                    // shows that speaker's name instead of staying hidden.
                    if (PocRunningService.isPlaying && SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
                        Log.e("PocGroupCallFragment", "当前正在有人讲话，松开" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                        tvPocInfo.setVisibility(View.VISIBLE);
                        tvPocInfo.setTextColor(Color.WHITE);
                        tvPocInfo.setText(getResources().getString(R.string.poc_current_talker) + getCurrentSpeaker());
                    }

                } else {   //这里是没有抢到说话权限，提示后房间内有人的话显示说话人
                    Log.e("PocGroupCallFragment", "按下但是没有抢到话语权" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    if (PocRunningService.isPlaying && SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
                        tvPocInfo.setVisibility(View.VISIBLE);
                        tvPocInfo.setTextColor(Color.WHITE);
                        tvPocInfo.setText(getResources().getString(R.string.poc_current_talker) + getCurrentSpeaker());

                    } else {
                        // With no other speaker in a group call, both the banner and the speaker
                        // icon are cleared.
                        tvPocInfo.setVisibility(View.GONE);
                        voiceChange.setImageDrawable(voice1);
                    }

                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps this view as the gesture's target, so UP and CANCEL
        // are delivered here.
        return true;
    }

    /**
     * Public reset of the banner and speaker icon for callers outside the fragment; tvPocInfo is
     * checked because it may be called while no view is bound.
     */
    public void initUI() {
        if (null != tvPocInfo) {
            tvPocInfo.setVisibility(View.GONE);
        }
        voiceChange.setImageDrawable(voice1);
    }

    @OnClick({R.id.member_list_button, R.id.poc_volume_up, R.id.poc_volume_down})
    public void onClick(View v) {
        switch (v.getId()) {
            // fetch list of members
            case R.id.member_list_button:
                showMemberList();
                break;

            // voice size up
            case R.id.poc_volume_up:
                changeVolume(VolumeOp.up);
                break;

            // voice size down
            case R.id.poc_volume_down:
                changeVolume(VolumeOp.down);
                break;
        }
    }

    /**
     * 获取当前发言人
     */
    private String getCurrentSpeaker() {
        // Looks up a local vcard for speakerSSi@host and uses its name when the vcard exists and
        // the name is not empty; otherwise it falls back to the number, so 1005 with no vcard
        // gives "1005".
        String speakerJid = speakerSSi + "@" + PocRunningService.host;
        String speaker;
        Log.i("PocGroupCallFragment", "speakerSSi=" + speakerSSi);
        Vcard speakerVcard = FecUtil.getMyLocalVcard(speakerJid);
        if (speakerVcard != null && !"".equals(speakerVcard.getName())) {
            speaker = speakerVcard.getName();
        } else {
            speaker = String.valueOf(speakerSSi);
        }
        return speaker;
    }

    /**
     * 展示成员列表
     */
    private void showMemberList() {

        final AlertDialog.Builder builder;
        AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.member_list, null);

        builder = new AlertDialog.Builder(getContext(), R.style.CustomPopupDialog);
        builder.setView(layout);

        ListView memberList = (ListView) layout.findViewById(R.id.member_listview);

        // The shared adapter from initParameter is reused, so the dialog lists whatever
        // refreshMemberList last copied in, and it updates while open.
        memberList.setAdapter(mAdapter);

        dialog = builder.create();

        ImageView closeButton = (ImageView) layout.findViewById(R.id.poc_member_close);

        final AlertDialog finalDialog = dialog;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.poc_member_close:
                        finalDialog.cancel();
                        break;

                }
            }
        };


        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a member stores its number in the shared state and in storage under
                // DEFAULT_TALK_MEMBER, closes the dialog and switches the host to tab 1.
                PocMember member = ((PocGroupMemberAdpter) parent.getAdapter()).getItem(position);
                int memberSsi = member.getwMembSSi();
                SaveActivityDataUtil.getInstance().setmCurrentNumber(memberSsi);
                store.putInt(AcroPocUtil.DEFAULT_TALK_MEMBER, memberSsi);
                store.commit();
                finalDialog.cancel();
                if (fragmentCallback != null) {
                    fragmentCallback.switchTab(1);
                }
            }
        });

        closeButton.setOnClickListener(clickListener);


        // The window attributes are changed after show so they apply to the created window:
        // bottom-aligned, full width, and as tall as the screen height minus the pixel size
        // FecUtil.Dp2Px returns for 180.
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.pop_anim);  //设置窗口弹出动画
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM; //设置对话框位置为屏幕底部
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        int managerHeight = FecUtil.getManagerHeight(getContext());  //获取屏幕高度
        wlp.height = managerHeight - FecUtil.Dp2Px(getContext(), 180);
        window.setAttributes(wlp);

    }

    private static enum VolumeOp {
        up, down
    }

    /**
     * 刷新喇叭按钮
     */
    private void refreshVoiceImg(int voice) {
        // Maps the level in bands: below 0 is idle, 0 to 49 is voice2, 50 to 79 is voice3, 80 to
        // 119 is voice4 and 120 to 199 is voice5. A value of 200 or more matches no band and
        // leaves the icon unchanged; for example, 60 shows voice3.
        if (voice < 0) {
            voiceChange.setImageDrawable(voice1);
        }
        if (voice >= 0 && voice < 50) {
            voiceChange.setImageDrawable(voice2);
        }
        if (voice >= 50 && voice < 80) {
            voiceChange.setImageDrawable(voice3);
        }
        if (voice >= 80 && voice < 120) {
            voiceChange.setImageDrawable(voice4);
        }
        if (voice >= 120 && voice < 200) {
            voiceChange.setImageDrawable(voice5);
        }
    }

    private void refreshMemberList() {
        // Updates the title count and hands the adapter a fresh copy of the shared list before
        // notifying it, so an open member dialog refreshes too.
        tvCurrentGroup.setText(getResources().getString(R.string.poc_current_grouplist) + "(" + SaveActivityDataUtil.getInstance().getmMemberList().size() + ")");
        Log.e("PocRunningService", "getmMemberList().size()=" + SaveActivityDataUtil.getInstance().getmMemberList().size());
        ArrayList<PocMember> mMemberList = new ArrayList<PocMember>();
        mMemberList.addAll(SaveActivityDataUtil.getInstance().getmMemberList());
        mAdapter.setmMemberList(mMemberList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新说话状态，根据转态
     */
    private void dealTransmitStates(int transmitStatus, int groupssi) {
        // The icon is reset first, so any state not listed below, such as the receiver's default
        // of 10, only clears it.
        voiceChange.setImageDrawable(voice1);
        switch (transmitStatus) {
            case 0:
                tvPocInfo.setVisibility(View.GONE);
                break;
            // State 2 shows the talk icon as pressed, whatever the local press state is.
            case 2:
                ivTalkPress.setImageDrawable(pressDown);
                tvPocInfo.setVisibility(View.GONE);
                voiceChange.setImageDrawable(voice1);
                break;
            // State 4 for a background group restores the member button and, only if this tab is
            // current, the spinner. For the current group it clears the banner and tells a user
            // still holding PTT to start the call again.
            case 4:
                Log.e("PocGroupCallFragment", "------------");
                if (AcroPocUtil.getInstance().isBackgroundGroup(groupssi)) {
                    if (fragmentCallback != null && SaveActivityDataUtil.getInstance().getmCurrentTab() == 0) {
                        fragmentCallback.showSpinner();
                    }

                    memberListButton.setVisibility(View.VISIBLE);
                    tvPocInfo.setVisibility(View.GONE);
                    voiceChange.setImageDrawable(voice1);
                } else if (groupssi == PocRunningService.mCurrentGroup) {
                    tvPocInfo.setVisibility(View.GONE);
                    voiceChange.setImageDrawable(voice1);
                    if (isPttDown) {
                        Toast.makeText(getActivity(), "呼叫已释放，请重新发起", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            // States 6 and 8 both show the banner: a conflict in red, with the conflict tone,
            // while this user holds PTT, and otherwise the current speaker's name in white.
            case 6:
                if (isPttDown) {  //别人在讲话
                    Log.e("PocGroupCallFragment", "当前有人讲话，讲话冲突！" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    AcroPocUtil.getInstance().playConflictVoice(getContext());
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText(getResources().getString(R.string.poc_talking));
                    tvPocInfo.setTextColor(Color.RED);
                } else {
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText("当前讲话人：" + getCurrentSpeaker());
                    tvPocInfo.setTextColor(Color.WHITE);
                }
                break;
            //正在说话
            case 8:
                if (isPttDown) {  //别人在讲话
                    Log.e("PocGroupCallFragment", "当前有人讲话，讲话冲突！" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    AcroPocUtil.getInstance().playConflictVoice(getContext());
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText(getResources().getString(R.string.poc_talking));
                    tvPocInfo.setTextColor(Color.RED);
                } else {
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText("当前讲话人：" + getCurrentSpeaker());
                    tvPocInfo.setTextColor(Color.WHITE);
                }
                // For a background group, state 8 also shows that group's name from
                // concurrentGroup, or its number when no name is stored, and hides the member
                // button.
                if (AcroPocUtil.getInstance().isBackgroundGroup(groupssi)) {
                    String name = PocRunningService.concurrentGroup.get(groupssi);
                    if (TextUtils.isEmpty(name)) {
                        name = groupssi + "";
                    }

                    if (fragmentCallback != null) {
                        fragmentCallback.showGroupName(name);
                    }
                    memberListButton.setVisibility(View.INVISIBLE);
                }

                break;
            case 9:
                tvPocInfo.setVisibility(View.GONE);
                voiceChange.setImageDrawable(voice1);
                break;
            case 5:
                tvPocInfo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * initiate for message Handler mHandler_message.
     */
    private void initHandler() {

        // Created on the main thread during onCreateView, so handleMessage runs there and may
        // touch views; message codes without a case here have no effect.
        mHandler_message = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AcroPocUtil.REGISTE_STATES_ONLINE:  //在线用户信息
                        dealOnlineMessage();
                        break;
                    case AcroPocUtil.REFRESH_MEMBER_LIST:
                        refreshMemberList();
                        break;
                    case AcroPocUtil.GET_CALL_TRANS_STATUS:
                        Bundle data = msg.getData();
                        // Both values are read under the same keys the receiver used when building
                        // the bundle.
                        dealTransmitStates(data.getInt("transState"), data.getInt("groupssi"));
                        break;
                    case AcroPocUtil.REGISTE_STATES_OFFLINE:  //离线通知
                        dealOfflineMessage(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.ERROR_MSG_TOAST:
                        dealErrorMsgToast(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.CALL_ERROR_MSG_TOAST:
                        dealCallErrorMsgToast(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.REFRESH_FOR_VOICE_CHANGE:
                        refreshVoiceImg(msg.getData().getInt("voice"));
                        break;
                    //当前组有人抢话
                    case AcroPocUtil.REFRESH_FOR_SPEAKER_CONFLICT:
                        dealSperakerConflict();
                        break;
                }
            }
        };
    }

    /**
     * 处理在线成员信息
     */
    private void dealOnlineMessage() {
        tvPocInfo.setVisibility(View.GONE);
    }

    /**
     * 处理错误信息
     */
    private void dealErrorMsgToast(byte errorNum) {
        // The tip text is looked up from the server error number and shown as a long toast;
        // dealCallErrorMsgToast does the same for call errors.
        String tipText = TagNetworkError.getSvrErrorTip(errorNum);
        Toast.makeText(getContext(), tipText, Toast.LENGTH_LONG).show();
    }

    private void dealCallErrorMsgToast(byte errorNum) {
        String tipText = TagNetworkError.getCallErrorTip(errorNum);
        Toast.makeText(getContext(), tipText, Toast.LENGTH_LONG).show();
    }

    /**
     * 处理退出连接
     */
    private void dealOfflineMessage(byte errorNum) {
        //UI显示无人在线
        tvCurrentGroup.setText(getResources().getString(R.string.poc_current_grouplist) + "(0)");
    }

    /**
     * 处理抢话冲突
     */
    private void dealSperakerConflict() {
        tvPocInfo.setVisibility(View.VISIBLE);
        tvPocInfo.setText(getResources().getString(R.string.poc_talking));
        tvPocInfo.setTextColor(Color.RED);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only becoming visible matters: a background group shows its name and hides the member
        // button, and any other group shows the spinner. The null checks cover calls made before
        // onAttach or before the views are bound. Marking tab 0 as current lets transmit state 4
        // decide whether to restore the spinner.
        if (isVisibleToUser) {
            if (fragmentCallback != null) {
                if (AcroPocUtil.getInstance().isBackgroundGroup(PocRunningService.mCurrentGroup)) {
                    Log.e("Group call", "background call:" + PocRunningService.mCurrentGroup);
                    fragmentCallback.showGroupName(PocRunningService.concurrentGroup.get(PocRunningService.mCurrentGroup));
                    if (memberListButton != null) {
                        memberListButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    fragmentCallback.showSpinner();
                    if (memberListButton != null) {
                        memberListButton.setVisibility(View.VISIBLE);
                    }
                }
                fragmentCallback.resetIcon();
            }
            SaveActivityDataUtil.getInstance().setmCurrentTab(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // FragmentCallback.
        fragmentCallback = (FragmentCallback) activity;
    }

    @Override
    public void onDestroy() {
        // The receivers live as long as the fragment rather than its view, so they are removed
        // here and not when the view is torn down.
        getActivity().unregisterReceiver(serviceReceiver);
        if (mVolumeReceiver != null)
            getActivity().unregisterReceiver(mVolumeReceiver);
        super.onDestroy();
    }

    /**
     * 接收组广播的消息，进行相应的处理
     */
    public class ReceiveServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while reading extras or posting is caught and printed, so a malformed
            // broadcast does not crash the app.
            try {
                int messageType = intent.getIntExtra("messageType", 0);
                Log.i("PocGroupCallFragment", "messageType=" + messageType);
                // A new Message and Bundle are made for each broadcast; each case sets what and
                // the data the handler reads.
                Message message = new Message();
                Bundle bundle = new Bundle();
                int dgnaGroupSsi = 0;
                switch (messageType) {
                    case AcroPocUtil.ABNORMAL_CALL_STATUE: {
                        int type = intent.getIntExtra("type", 0);
                        bundle.putInt("type", type);
                        message.setData(bundle);
                        message.what = AcroPocUtil.ABNORMAL_CALL_INFO;
                        mHandler_message.sendMessage(message);
                        break;
                    }
                    case AcroPocUtil.SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG:
                        // Transmit states are forwarded only while the current call type is 2; the
                        // group defaults to mCurrentGroup when the extra is missing.
                        if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
                            int transState = intent.getIntExtra("transmitStatus", 10);
                            int speaker = intent.getIntExtra("speaker", 0);
                            int groupSSi = intent.getIntExtra("groupssi", PocRunningService.mCurrentGroup);
                            Log.e("PocGroupCallFragment", "515当前说话人：" + speaker + "==" + transState);
                            // speakerSSi is updated here, before the message is queued, so the
                            // handler's speaker lookup already sees the new value.
                            if (transState == 8) {
                                speakerSSi = speaker;
                            }
                            bundle.putInt("transState", transState);
                            bundle.putInt("groupssi", groupSSi);
                            message.setData(bundle);
                            message.what = AcroPocUtil.GET_CALL_TRANS_STATUS;
                            mHandler_message.sendMessage(message);
                        }
                        break;
                    case AcroPocUtil.SDK_SVR_MS_INFO_TRANSFER_MSG:
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_MS_LIST);
                        break;
                    case AcroPocUtil.REFRESH_FOR_REGISTE_SUCCESS:
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REGISTE_STATES_ONLINE);
                        break;
                    case AcroPocUtil.SDK_SVR_GRP_INFO_TRANSFER_MSG: {
                        int index = intent.getIntExtra("index", 0);
                        bundle.putInt("index", index);
                        message.setData(bundle);
                        message.what = AcroPocUtil.GROUP_LIST_RECEIVE;
                        mHandler_message.sendMessage(message);
                        break;
                    }
                    case AcroPocUtil.SDK_SVR_GRP_MEMB_NOTIFY_MSG:
                        Log.v("PocGroupCallFragment", "SDK_SVR_GRP_MEMB_NOTIFY_MSG");
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_MEMBER_LIST);
                        break;
                    case AcroPocUtil.SDK_SVR_DGNA_REQ_NOTIFY_MSG:
                        Log.v("PocGroupCallFragment", "CHANGE_TO_DGNA_CALL");
                        dgnaGroupSsi = intent.getIntExtra("messageContent", 0);
                        bundle.putInt("dgnaGroupSsi", dgnaGroupSsi);
                        message.setData(bundle);
                        message.what = AcroPocUtil.CHANGE_TO_DGNA_CALL;
                        mHandler_message.sendMessage(message);
                        break;

                    //群组离线
                    case AcroPocUtil.REFRESH_FOR_OFF_LINE: {
                        byte errorNum = intent.getByteExtra("ErrorNum", (byte) 0x9);
                        bundle.putByte("ErrorNum", errorNum);
                        message.setData(bundle);
                        message.what = AcroPocUtil.REGISTE_STATES_OFFLINE;
                        mHandler_message.sendMessage(message);
                        break;
                    }

                    case AcroPocUtil.RECONNECT:
                        mHandler_message.sendEmptyMessage(AcroPocUtil.RECONNECT);
                        break;
                    case AcroPocUtil.SDK_CALL_NEW_CALL_MSG:
                        int callingSSI = intent.getIntExtra("callingSSI", 0);
                        int calledType = intent.getIntExtra("calledType", 0);
                        int calledSSI = intent.getIntExtra("calledSSI", PocRunningService.mCurrentGroup);
                        // Only calls whose calledType is 2 record the caller as the current
                        // speaker.
                        if (calledType == 2) {
                            Log.e("PocGroupCallFragment", "521当前说话人：" + callingSSI);
                            speakerSSi = callingSSI;
                            bundle.putInt("speaker", callingSSI);
                            bundle.putInt("calledType", calledType);
                            bundle.putInt("calledSSI", calledSSI);
                            message.setData(bundle);
                            message.what = AcroPocUtil.NEW_CALL_RECEIVE;
                            mHandler_message.sendMessage(message);
                        }
                        break;

                    case AcroPocUtil.SDK_SVR_ERROR_MSG:
                        bundle.putByte("ErrorNum", intent.getByteExtra("ErrorNum", (byte) 0x0));
                        message.setData(bundle);
                        message.what = AcroPocUtil.ERROR_MSG_TOAST;
                        mHandler_message.sendMessage(message);
                        break;

                    case AcroPocUtil.SDK_CALL_ERROR_MSG:
                        bundle.putByte("ErrorNum", intent.getByteExtra("ErrorNum", (byte) 0x0));
                        message.setData(bundle);
                        message.what = AcroPocUtil.CALL_ERROR_MSG_TOAST;
                        mHandler_message.sendMessage(message);
                        break;

                    case AcroPocUtil.REFRESH_FOR_VOICE_CHANGE:  //反馈音量

                        //判断当前是否在语音
                        if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
                            Log.v("PocGroupCallFragment", "REFRESH_VOICE_MSG");
                            int voice = intent.getIntExtra("voice", 0);
                            bundle.putInt("voice", voice);
                            message.setData(bundle);
                            message.what = AcroPocUtil.REFRESH_FOR_VOICE_CHANGE;
                            mHandler_message.sendMessage(message);
                        }
                        break;
                    case AcroPocUtil.REFRESH_FOR_SPEAKER_CONFLICT:
                        Log.v("PocGroupCallFragment", "SDK_SVR_GRP_MEMB_NOTIFY_MSG");
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_FOR_SPEAKER_CONFLICT);
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the ring from the actual stream volume, so changes made by hardware keys
            // and by changeVolume both show; for example, a volume of 3 out of 15 gives 20
            // percent.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getContext().getSystemService(IMSDroid.getContext().AUDIO_SERVICE);
                }

                // Skipped while the progress view is not bound.
                if (null != voiceSizeProgress) {
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.d("VIOCE_CALL", "max : " + maxVolume + " current : " + volume);
                    voiceSizeProgress.setProgress(volume * 100 / maxVolume);
                }
            }
        }
    }

}
