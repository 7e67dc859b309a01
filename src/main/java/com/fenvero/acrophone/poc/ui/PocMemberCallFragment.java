/*
 * Drives a push-to-talk screen for calling a selected member, with the talk button, a speaker info
 * line, a voice level icon and a media volume gauge. onCreateView binds the views, registers two
 * broadcast receivers and builds a main-thread Handler. ReceiveServiceReceiver turns service
 * broadcasts into Handler messages, and the Handler's methods update the views, while a second
 * receiver redraws the volume gauge. Pressing and releasing the talk icon sends start and stop
 * broadcasts to the service, guarded by isPttDown and PocRunningService.isPlaying. The selected
 * member and current tab live in the SaveActivityDataUtil singleton, and the hosting activity is
 * reached through FragmentCallback.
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
import com.fenvero.acrophone.poc.message.TagNetworkError;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.PocLogUtil;
import com.fenvero.acrophone.poc.util.SaveActivityDataUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.lidroid.xutils.util.LogUtils;

public class PocMemberCallFragment extends Fragment {
    /**
     * Persists the chosen member number under AcroPocUtil.DEFAULT_TALK_MEMBER when a row of the
     * member dialog is picked.
     */
    private StoreMapDataUtil store;

    /**
     * Created in initHandler on the main thread, so its messages are handled there and may touch
     * views. ReceiveServiceReceiver is the only code that posts to it.
     */
    private Handler mHandler_message;
    Drawable voice1;
    Drawable voice2;
    Drawable voice3;
    Drawable voice4;
    Drawable voice5;
    Drawable pressUp;
    Drawable pressDown;

    @Bind(R.id.member_list_text)
    TextView tvCurrentGroup;

    @Bind(R.id.poc_info)
    TextView tvPocInfo;

    private PocMsMemberAdpter mAdapter;


    @Bind(R.id.voice_size)
    CircleProgressBar voiceSizeProgress;
    @Bind(R.id.poc_volume_up)
    ImageButton volumeUp;
    @Bind(R.id.poc_volume_down)
    ImageButton volumeDown;
    @Bind(R.id.press_talk_icon)
    ImageView ivTalkPress;
    @Bind(R.id.member_list_button)
    RelativeLayout memberListButton;

    @Bind(R.id.voice_change_by)
    ImageView voiceChange;

    /**
     * True only between a press that sent the start broadcast and the release of that press. The
     * release sends the stop broadcast only when this is set, and transmit states 4 and 8 read it
     * to tell whether the user is still holding.
     */
    private boolean isPttDown = false;

    private AudioManager audioManager;
    private static final String Tag = "PocMemberCallFragment";


    /**
     * A single Intent is reused for every start and stop broadcast. Its action and extras are
     * overwritten before each send.
     */
    private Intent recordIntent;
    /**
     * Number of the member last reported as speaking. ReceiveServiceReceiver writes it before
     * posting the matching message, so the handlers show that speaker's name.
     */
    private volatile int speakerSSi;
    private ReceiveServiceReceiver serviceReceiver;
    private FragmentCallback fragmentCallback;
    /**
     * Last value passed to setUserVisibleHint. The activity's group name is refreshed from the
     * handlers only while this fragment is the visible one.
     */
    private boolean isVisible;
    private MyVolumeReceiver mVolumeReceiver;
    /**
     * Set by checkVoiceVolum during onCreateView. It is the divisor for the gauge percentage in
     * MyVolumeReceiver and the ceiling in changeVolume.
     */
    private int maxVolume;//最大音量值
    private enum VolumeOp{
        up,down
    }
    /**
     * Called when this page is shown or hidden. On becoming visible it pushes the selected
     * member's name to the activity, or an empty name when the number is 0 (no member chosen), and
     * resets the activity icon. It then records tab 1 as current. If fragmentCallback is still
     * null, only the error log runs before the tab is recorded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (fragmentCallback != null) {
                if (SaveActivityDataUtil.getInstance().getmCurrentNumber() != 0) {
                    fragmentCallback.showGroupName(SaveActivityDataUtil.getInstance().getCurrentSpeaker(
                            SaveActivityDataUtil.getInstance().getmCurrentNumber() + ""));
                } else {
                    fragmentCallback.showGroupName("");
                }
                fragmentCallback.resetIcon();
            } else {
                Log.e(Tag, "*****&&&&&********");
            }
            SaveActivityDataUtil.getInstance().setmCurrentTab(1);
        }
    }


    /**
     * The order of these calls matters. Views are bound before any init step touches them,
     * drawables are loaded before initUIResource sets voice1, and checkVoiceVolum sets maxVolume
     * for the gauge. The receivers registered in initParameter deliver on the main thread, so none
     * can run before initHandler has created the handler they post to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poc_member_call, container, false);
        ButterKnife.bind(this, view);
        initParameter();
        initMediaResource();
        initUIResource();
        initHandler();
        checkVoiceVolum();
        return view;
    }

    /**
     * 成员，组成员
     */
    private void initParameter() {


        // Registers the service receiver and the volume receiver on the activity, and builds the
        // member adapter from the member list reordered for PocRunningService.mPocNumber. A
        // receiver left from an earlier view of this same instance is unregistered first, so
        // recreating the view does not leave two registrations delivering every broadcast twice.
        store = new StoreMapDataUtil(getActivity());

        if (serviceReceiver != null)
            getActivity().unregisterReceiver(serviceReceiver);
        serviceReceiver = new ReceiveServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("acrophone.poc.ui.SERVICE_BROADCAST_TO_ACTIVITY");

        getActivity().registerReceiver(serviceReceiver, filter);
        // The action set here is replaced by the service action before each send in
        // addPressUpListener.
        recordIntent = new Intent();
        recordIntent.setAction("acrophone.poc.ui.RECORD_BROADCAST");

        /**
         * 监听音量改变广播
         */
        if (mVolumeReceiver != null)
            getActivity().unregisterReceiver(mVolumeReceiver);
        mVolumeReceiver = new MyVolumeReceiver();
        IntentFilter varFilter = new IntentFilter();
        varFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(mVolumeReceiver, varFilter);


        // The adapter is given a fresh list each time the dialog opens and on every member list
        // refresh.
        mAdapter = new PocMsMemberAdpter(getActivity(), SaveActivityDataUtil.getInstance().reRangeMsList(PocRunningService.mPocNumber));

    }


    private void initUIResource() {


        // The title shows the member count in brackets: a list of 5 members gives the label
        // followed by (5).
        tvCurrentGroup.setText(getResources().getString(R.string.poc_current_memberlist) + "(" + SaveActivityDataUtil.getInstance().getmMsList().size() + ")");


        tvPocInfo.setVisibility(View.GONE);

        voiceChange.setImageDrawable(voice1);

    }


    /**
     * Caches the icons once, so the handlers swap the same Drawable instances instead of loading
     * resources on every event.
     */
    private void initMediaResource() {
        voice1 = getResources().getDrawable(R.drawable.voice5);
        voice2 = getResources().getDrawable(R.drawable.voice2);
        voice3 = getResources().getDrawable(R.drawable.voice3);
        voice4 = getResources().getDrawable(R.drawable.voice4);
        voice5 = getResources().getDrawable(R.drawable.voice5);
        pressUp = getResources().getDrawable(R.drawable.talk_press_up);
        pressDown = getResources().getDrawable(R.drawable.talk_press_down);

    }

    /**
     * The gauge shows the music stream volume as a whole percentage. With a maximum of 15 and a
     * current level of 7, 7*100/15 gives 46.
     */
    private void checkVoiceVolum() {
        if(audioManager == null){
            audioManager = (AudioManager)getActivity().getSystemService(IMSDroid.getContext().AUDIO_SERVICE);
        }
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//系统音量的最大值
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前系统音量的大小
        Log.d("VIOCE_CALL","max : "+maxVolume+" current : "+current);
        voiceSizeProgress.setProgress(current * 100 / maxVolume);
    }
    /**
     * Moves the music stream by a tenth of maxVolume, truncated to an int, and clamps the result
     * to 0..maxVolume. With a maximum of 25 the step is 2: from 24 an up press gives 26, which
     * clamps to 25, and from 1 a down press gives -1, which clamps to 0. Flag 0 changes the volume
     * without showing the system volume panel.
     */
    private void changeVolume(VolumeOp op){
        if(audioManager == null){
            audioManager = (AudioManager)getActivity().getSystemService(IMSDroid.getContext().AUDIO_SERVICE);
        }
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int targetVolum = (int)(maxVolume*0.1);//音量增加(减小)10%
        LogUtils.e("**" + targetVolum + "**" + (current + targetVolum) + "**" + current);
        switch (op){
            case up:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,current+targetVolum >= maxVolume ? maxVolume:current+targetVolum,0);
                break;
            case down:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,current-targetVolum <= 0 ? 0:current-targetVolum,0);
                break;

                default:break;
        }
    }

    /**
     * 设置PTT按住事件
     */

    @OnTouch(R.id.press_talk_icon)
    public boolean addPressUpListener(View v, MotionEvent event) {
        // Handles every touch on the talk icon. The parent is told not to intercept, so a held
        // press is not taken over by an enclosing scrolling container. Returning true for every
        // event keeps the up or cancel of the same press coming here, and that event is what ends
        // a talk.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        Log.e("TAG", event.getAction() + "");
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Log.e("TAG", "ACTION_Down.............");
                ivTalkPress.setImageDrawable(pressDown);
                // Number 0 means no member has been chosen, so a toast asks for one and nothing is
                // sent.
                if (SaveActivityDataUtil.getInstance().getmCurrentNumber() == 0) {
                    isPttDown = false;
                    Toast.makeText(getActivity(), R.string.poc_member_empty, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // While the service is already playing someone else's speech, the press only
                    // plays the conflict tone and shows the talking notice in red. isPttDown stays
                    // false, so the release sends no stop.
                    if (PocRunningService.isPlaying) {
                        Log.e(Tag, "当前有人讲话，讲话冲突！isplaying" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                        isPttDown = false;
                        AcroPocUtil.getInstance().playConflictVoice(getContext());
                        tvPocInfo.setVisibility(View.VISIBLE);
                        tvPocInfo.setText(getResources().getString(R.string.poc_talking));
                        tvPocInfo.setTextColor(Color.RED);
                        return true;
                    } else {
                        AcroPocUtil.getInstance().playBtnDownVoice(getContext());
                        isPttDown = true;
                        Log.e(Tag, "按下PTT按钮，发送广播，开始讲话！" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                        // Start broadcast: message type 20 with content 1 and call type 1. The
                        // release sends type 21 with the same two extras.
                        recordIntent.setAction("acrophone.poc.ui.SERVICE_BROADCAST");
                        recordIntent.putExtra("messageType", 20);
                        recordIntent.putExtra("messageContent", 1);
                        recordIntent.putExtra("callType", 1);
                        Log.e(Tag, "按下");
                        getContext().sendBroadcast(recordIntent);
                    }
                }
                break;

            // Cancel is handled like a release, so a press interrupted by the system still sends
            // the stop broadcast and restores the icon.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("TAG", "ACTION_UP.............");
                ivTalkPress.setImageDrawable(pressUp);
                //以下为UP处理信息
                if (isPttDown) {
                    isPttDown = false;
                    AcroPocUtil.getInstance().playBtnUpVoice(getContext());
                    Log.e(Tag, "PPT松开，停止讲话" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    recordIntent.setAction("acrophone.poc.ui.SERVICE_BROADCAST");
                    recordIntent.putExtra("messageType", 21);
                    recordIntent.putExtra("messageContent", 1);
                    recordIntent.putExtra("callType", 1);
                    getContext().sendBroadcast(recordIntent);
                    tvPocInfo.setVisibility(View.GONE);
                    tvPocInfo.setTextColor(Color.WHITE);
                    voiceChange.setImageDrawable(voice1);
                    //放下后，弹出当前通话人
                    if (PocRunningService.isPlaying) {
                        if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 1) {
                            Log.e(Tag, "当前正在有人讲话，松开" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                            tvPocInfo.setVisibility(View.VISIBLE);
                            tvPocInfo.setTextColor(Color.WHITE);
                            tvPocInfo.setText(getResources().getString(R.string.poc_current_talker)
                                    + SaveActivityDataUtil.getInstance().getCurrentSpeaker(speakerSSi + ""));
                        } else {
                            tvPocInfo.setVisibility(View.GONE);
                            tvPocInfo.setTextColor(Color.WHITE);
                            voiceChange.setImageDrawable(voice1);
                        }
                    }
                } else {
                    // This press never sent a start. Only the info line is refreshed: it shows the
                    // current speaker when one is playing in call type 1, and is hidden otherwise.
                    Log.e(Tag, "按下但是没有抢到话语权" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    if (PocRunningService.isPlaying && SaveActivityDataUtil.getInstance().getmCurrentCallType() == 1) {
                        tvPocInfo.setVisibility(View.VISIBLE);
                        tvPocInfo.setTextColor(Color.WHITE);
                        tvPocInfo.setText(getResources().getString(R.string.poc_current_talker) + SaveActivityDataUtil.getInstance().getCurrentSpeaker(speakerSSi + ""));
                    } else {
                        tvPocInfo.setVisibility(View.GONE);
                        voiceChange.setImageDrawable(voice1);
                    }

                }

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Shared click target for the three views listed here, dispatched on the view id.
     */
    @OnClick({R.id.member_list_button, R.id.poc_volume_up, R.id.poc_volume_down})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.member_list_button:
                // 新创建一个View，用于显示在Dialog中
                showMemberList();
                break;
            case R.id.poc_volume_down:
                changeVolume(VolumeOp.down);
                break;
            case R.id.poc_volume_up:
                changeVolume(VolumeOp.up);
                break;
        }
    }


    /**
     * 显示成员列表
     */
    private void showMemberList() {

        // Builds a dialog holding the member list. Picking a row makes that member current in
        // SaveActivityDataUtil, stores and commits the number through store, shows the member's
        // name on the activity and closes the dialog. The close icon cancels it.
        View popupView = ((LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
                R.layout.member_list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomPopupDialog);
        builder.setView(popupView);
        final ListView myListView = (ListView) popupView.findViewById(R.id.member_listview);
        // Refills the shared adapter before display, so the list reflects the latest members.
        mAdapter.setmMemberList(SaveActivityDataUtil.getInstance().reRangeMsList(PocRunningService.mPocNumber));
        myListView.setAdapter(mAdapter);
        final AlertDialog dialog = builder.create();
        ImageView close = (ImageView) popupView.findViewById(R.id.poc_member_close);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.poc_member_close:
                        dialog.cancel();
                        break;
                }
            }
        };
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PocMsMemberAdpter adapter = (PocMsMemberAdpter) parent.getAdapter();
                int mCurrentNum = adapter.getItem(position).getUserSsi();
                SaveActivityDataUtil.getInstance().setmCurrentNumber(mCurrentNum);
                store.putInt(AcroPocUtil.DEFAULT_TALK_MEMBER, mCurrentNum);
                store.commit();
                if (fragmentCallback != null) {
                    fragmentCallback.showGroupName(SaveActivityDataUtil.getInstance().getCurrentSpeaker(mCurrentNum + ""));
                }
                dialog.cancel();
            }
        });
        close.setOnClickListener(listener);
        dialog.show();
        // Window attributes are applied after show. They dock the dialog at the bottom at full
        // width, with a height equal to FecUtil.getManagerHeight less FecUtil.Dp2Px of 180.
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.pop_anim);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = FecUtil.getManagerHeight(getContext()) - FecUtil.Dp2Px(getContext(), 180.0F);
        window.setAttributes(wlp);

    }


    /**
     * Picks the level icon by band: below 0 gives voice1, 0 to 49 voice2, 50 to 79 voice3, 80 to
     * 119 voice4, and 120 to 199 voice5. The bands do not overlap, so at most one branch runs. A
     * value of 60 shows voice3, while 250 matches no band and leaves the current icon.
     */
    private void refreshVoiceImg(int voice) {
        //小于0，不能识别，默认显示第一张图片;0-50:显示第二张图片；50-80：显示第三张图片；80-120：显示第四张图片；>120：显示第五张图片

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


    /**
     * Runs on the member list refresh message. It updates the count in the title and pushes the
     * selected member's name to the activity only while this page is visible. It then reloads the
     * adapter and tells the list to redraw.
     */
    private void refreshSpinneCommuniList() {

        tvCurrentGroup.setText(getResources().getString(R.string.poc_current_memberlist) + "(" + SaveActivityDataUtil.getInstance().getmMsList().size() + ")");
        Log.e(Tag, "getMsMemberList().size()=" + SaveActivityDataUtil.getInstance().getmMsList().size());
        if (fragmentCallback != null && isVisible) {
            if (SaveActivityDataUtil.getInstance().getmCurrentNumber() != 0) {
                fragmentCallback.showGroupName(SaveActivityDataUtil.getInstance().getCurrentSpeaker(SaveActivityDataUtil.getInstance().getmCurrentNumber() + ""));
            } else {
                fragmentCallback.showGroupName("");
            }
        }
        mAdapter.setmMemberList(SaveActivityDataUtil.getInstance().reRangeMsList(PocRunningService.mPocNumber));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a transmit state from the service to the talk views. The voice icon is reset first
     * for every state, and other states change nothing beyond that reset. State 2 shows the
     * pressed talk icon, and 4 warns with a toast if the user is still holding. State 8 plays the
     * conflict tone for a held press, or otherwise shows the current speaker from speakerSSi.
     */
    private void dealTransmitStates(int transmitStatus, int groupssi) {

        voiceChange.setImageDrawable(voice1);

        switch (transmitStatus) {

            case 0:
                tvPocInfo.setVisibility(View.GONE);
                break;

            case 2:
                ivTalkPress.setImageDrawable(pressDown);
                tvPocInfo.setVisibility(View.GONE);
                voiceChange.setImageDrawable(voice1);
                break;

            case 4:
                Log.e(Tag, "------------");
                tvPocInfo.setVisibility(View.GONE);
                voiceChange.setImageDrawable(voice1);
                //如果当前正在按住，则超时，提示重新发起呼叫
                if (isPttDown) {
                    Toast.makeText(getActivity(), "呼叫超时，请重新发起呼叫", Toast.LENGTH_SHORT).show();
                }
                break;

            case 5:

                tvPocInfo.setVisibility(View.GONE);

                break;
            case 8:
                if (isPttDown) {
                    Log.e(Tag, "当前有人讲话，讲话冲突！" + PocLogUtil.getCurrentBaseTime(PocRunningService.basetime));
                    AcroPocUtil.getInstance().playConflictVoice(getContext());
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText(getResources().getString(R.string.poc_talking));
                    tvPocInfo.setTextColor(Color.RED);
                } else {
                    tvPocInfo.setVisibility(View.VISIBLE);
                    tvPocInfo.setText("当前讲话人：" + SaveActivityDataUtil.getInstance().getCurrentSpeaker(speakerSSi + ""));
                    tvPocInfo.setTextColor(Color.WHITE);
                }
                // The activity's name refresh is skipped while another page is visible.
                if (fragmentCallback != null && isVisible) {
                    fragmentCallback.showGroupName(SaveActivityDataUtil.getInstance().getCurrentSpeaker(
                            SaveActivityDataUtil.getInstance().getmCurrentNumber() + ""));
                }
                break;

            case 9:
                tvPocInfo.setVisibility(View.GONE);
                voiceChange.setImageDrawable(voice1);
                break;
        }
    }

    /**
     * Maps message codes to the update methods. Each case reads the Bundle keys that
     * ReceiveServiceReceiver wrote for that code.
     */
    private void initHandler() {
        mHandler_message = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case AcroPocUtil.REGISTE_STATES_ONLINE:
                        PocMemberCallFragment.this.dealOnlineMessage();
                        break;

                    case AcroPocUtil.REGISTE_STATES_OFFLINE:
                        PocMemberCallFragment.this.dealOfflineMessage(msg.getData().getByte("ErrorNum"));
                        break;
                    case AcroPocUtil.REFRESH_MS_LIST:
                        PocMemberCallFragment.this.refreshSpinneCommuniList();
                        break;
                    case AcroPocUtil.GET_CALL_TRANS_STATUS:
                        PocMemberCallFragment.this.dealTransmitStates(msg.getData().getInt("transState"), msg.getData().getInt("groupssi"));
                        break;
                    case AcroPocUtil.REFRESH_FOR_VOICE_CHANGE:
                        PocMemberCallFragment.this.refreshVoiceImg(msg.getData().getInt("voice"));
                        break;
                    case AcroPocUtil.REFRESH_FOR_SPEAKER_CONFLICT:
                        dealSperakerConflict();
                        break;

                }

            }
        };
    }


    private void dealOnlineMessage() {
        tvPocInfo.setVisibility(View.GONE);
    }

    /**
     * Looks up the byte error number with TagNetworkError and shows the text as a long toast.
     * dealCallErrorMsgToast does the same using the call error lookup.
     */
    private void dealErrorMsgToast(byte errorNum) {
        String tipText = TagNetworkError.getSvrErrorTip(errorNum);
        Toast.makeText(getContext(), tipText, Toast.LENGTH_LONG).show();
    }

    private void dealCallErrorMsgToast(byte errorNum) {
        String tipText = TagNetworkError.getCallErrorTip(errorNum);
        Toast.makeText(getContext(), tipText, Toast.LENGTH_LONG).show();
    }

    /**
     * Going offline resets the title count to 0 while keeping the list label.
     */
    private void dealOfflineMessage(byte errorNum) {
        tvCurrentGroup.setText(getResources().getString(R.string.poc_current_memberlist) + "(0)");
    }


    /**
     * Shows the talking notice in red on the info line, the same display a conflicting press
     * produces.
     */
    private void dealSperakerConflict() {
        tvPocInfo.setVisibility(View.VISIBLE);
        tvPocInfo.setText(getResources().getString(R.string.poc_talking));
        tvPocInfo.setTextColor(Color.RED);

    }

    /**
     * The hosting activity must implement FragmentCallback, or the cast throws ClassCastException
     * when the fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentCallback = (FragmentCallback) activity;
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered on the activity, so they are unregistered through the
        // same activity before the fragment goes.
        getActivity().unregisterReceiver(serviceReceiver);
        if(mVolumeReceiver != null){
            getActivity().unregisterReceiver(mVolumeReceiver);
        }
        super.onDestroy();
    }

    /**
     * Turns service broadcasts into Handler messages chosen by messageType, copying the extras
     * each case needs into a Bundle. Parsing happens here and view updates happen in the handler,
     * both on the main thread. An exception from any case is caught and printed, so one malformed
     * broadcast does not stop the app.
     */
    public class ReceiveServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int messageType = intent.getIntExtra("messageType", 0);
                Log.i(Tag, "messageType=" + messageType);
                Message message = new Message();
                Bundle bundle = new Bundle();
                switch (messageType) {
                    case AcroPocUtil.REFRESH_FOR_SPEAKER_CONFLICT:
                        Log.v(Tag, "SDK_SVR_GRP_MEMB_NOTIFY_MSG");
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_FOR_SPEAKER_CONFLICT);
                        break;
                    case AcroPocUtil.SDK_SVR_GRP_MEMB_NOTIFY_MSG:
                        Log.v(Tag, "SDK_SVR_GRP_MEMB_NOTIFY_MSG");
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_MEMBER_LIST);
                        break;
                    case AcroPocUtil.SDK_SVR_MS_INFO_TRANSFER_MSG:
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REFRESH_MS_LIST);
                        break;
                    case AcroPocUtil.SDK_SVR_ERROR_MSG:
                        byte errorNum = intent.getByteExtra("ErrorNum", (byte) 0);
                        bundle.putByte("ErrorNum", errorNum);
                        message.setData(bundle);
                        message.what = AcroPocUtil.ERROR_MSG_TOAST;
                        mHandler_message.sendMessage(message);
                        break;

                    case AcroPocUtil.REFRESH_FOR_REGISTE_SUCCESS://被设置为上线
                        mHandler_message.sendEmptyMessage(AcroPocUtil.REGISTE_STATES_ONLINE);
                        break;
                    case AcroPocUtil.REFRESH_FOR_OFF_LINE://被设置为下线
                        // A missing error number defaults to 9 here, while the other error cases
                        // default to 0.
                        byte errorNum1 = intent.getByteExtra("ErrorNum", (byte) 9);
                        bundle.putByte("ErrorNum", errorNum1);
                        message.setData(bundle);
                        message.what = AcroPocUtil.REGISTE_STATES_OFFLINE;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG: // 发言权信息，主要在主界面显示发言权信息
                        // Transmit states are forwarded only for call type 1. A missing status
                        // defaults to 10, and a missing group defaults to the service's current
                        // group.
                        if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 1) {
                            int transState = intent.getIntExtra("transmitStatus", 10);
                            int speaker = intent.getIntExtra("speaker", 0);
                            int groupSSi = intent.getIntExtra("groupssi", PocRunningService.mCurrentGroup);
                            Log.e(Tag, "515当前说话人：" + speaker);
                            // speakerSSi is updated only for state 8, the state in which
                            // dealTransmitStates shows the speaker's name.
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
                    case AcroPocUtil.SDK_CALL_NEW_CALL_MSG:
                        int currentSpeaker = intent.getIntExtra("callingSSI", 0);
                        int calledType = intent.getIntExtra("calledType", 0);
                        int calledSSI = intent.getIntExtra("calledSSI", PocRunningService.mCurrentGroup);
                        // Only new calls whose called type is 1 update speakerSSi and are
                        // forwarded.
                        if (calledType == 1) {
                            Log.e(Tag, "521当前说话人：" + currentSpeaker);
                            speakerSSi = currentSpeaker;
                            bundle.putInt("speaker", currentSpeaker);
                            bundle.putInt("calledType", calledType);
                            bundle.putInt("calledSSI", calledSSI);
                            message.setData(bundle);
                            message.what = AcroPocUtil.NEW_CALL_RECEIVE;
                            mHandler_message.sendMessage(message);
                        }
                        break;
                    case AcroPocUtil.SDK_CALL_ERROR_MSG:
                        bundle.putByte("ErrorNum", intent.getByteExtra("ErrorNum", (byte) 0));
                        message.setData(bundle);
                        message.what = AcroPocUtil.CALL_ERROR_MSG_TOAST;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.REFRESH_FOR_VOICE_CHANGE:
                        // Voice levels are forwarded only for call type 1, and refreshVoiceImg
                        // maps each value to an icon.
                        if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 1) {
                            Log.v(Tag, "REFRESH_VOICE_MSG");
                            int voice = intent.getIntExtra("voice", 0);
                            bundle.putInt("voice", voice);
                            message.setData(bundle);
                            message.what = AcroPocUtil.REFRESH_FOR_VOICE_CHANGE;
                            mHandler_message.sendMessage(message);
                        }
                        break;
                    case AcroPocUtil.SDK_SVR_DGNA_REQ_NOTIFY_MSG://创建组呼
                        Log.v(Tag, "CHANGE_TO_DGNA_CALL");
                        int groupSsi = intent.getIntExtra("messageContent", 0);
                        bundle.putInt("dgnaGroupSsi", groupSsi);
                        message.setData(bundle);
                        message.what = AcroPocUtil.CHANGE_TO_DGNA_CALL;
                        mHandler_message.sendMessage(message);
                        break;
                    case AcroPocUtil.ABNORMAL_CALL_STATUE:
                        int type = intent.getIntExtra("type", 0);
                        bundle.putInt("type", type);
                        message.setData(bundle);
                        message.what = AcroPocUtil.ABNORMAL_CALL_INFO;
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
     * Refreshes the gauge when the volume-changed broadcast arrives, using the same percentage as
     * checkVoiceVolum. The null check skips the update whenever the bound gauge field is null.
     */
    private class MyVolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //音量改变时刷新音量进度
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if(audioManager == null){
                    audioManager = (AudioManager)getContext().getSystemService(IMSDroid.getContext().AUDIO_SERVICE);
                }
                if(voiceSizeProgress != null){
                    int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前系统音量的大小
                    Log.d("VIOCE_CALL","max : "+maxVolume+" current : "+current);
                    voiceSizeProgress.setProgress(current * 100 / maxVolume);
                }
            }
        }
    }
}
