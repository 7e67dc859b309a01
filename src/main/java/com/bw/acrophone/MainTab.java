/*
 * Runs the app's main tabbed screen. onCreate builds a ViewPager whose pages come from
 * initFragments and sets up a header with a search button, an option popup whose visible rows each
 * page chooses, and a call-history type selector. It then turns any action extra on the launching
 * intent into the matching chat, call, map, news or accident screen. Several helpers cast the
 * shared fragments list at index 2 to the call-history page, which initFragments always adds
 * third. Background threads load server domains for the add-friend dialog, sync or delete call
 * history, and animate a talk indicator through mVoiceHandler. The screen also listens for an
 * update-version broadcast, optionally connects to Huawei push to store a token, and offers to
 * switch city when the located city differs from the saved one.
 */
package com.bw.acrophone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alravik.SpecialAlravikFragment;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Provider.ServerDomainName;
import com.bw.acrophone.Screens.BaseFragment;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Screens.MoreFragment;
import com.bw.acrophone.Screens.ScreenAV;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.bw.acrophone.tabiconpageindicator.IconPagerAdapter;
import com.bw.acrophone.tabiconpageindicator.TabIconPageIndicator;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.ui.SuperviseMsgActivity;
import com.fenvero.acrophone.callhistory.util.RecordConstant;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.message.ui.UsualGroupChatActivity;
import com.fenvero.acrophone.poc.ui.PocStartActivity;
import com.fenvero.acrophone.poc.util.SaveActivityDataUtil;
import com.fenvero.acrophone.ui.AutoStartActivity;
import com.fenvero.acrophone.ui.ContactSearchActivity;
import com.fenvero.acrophone.ui.contacts.ContactEditActivity;
import com.fenvero.acrophone.ui.contacts.ContactsFragment;
import com.fenvero.acrophone.ui.defence.CityActivity;
import com.fenvero.acrophone.ui.defence.MapActivity;
import com.fenvero.acrophone.ui.defence.NewsActivity;
import com.fenvero.acrophone.ui.map.BaiduMapActivity;
import com.fenvero.acrophone.ui.message.MessageHistoryFragment;
import com.fenvero.acrophone.ui.oa.OAFragment;
import com.fenvero.acrophone.ui.phone.CallHistoryFragment;
import com.fenvero.acrophone.ui.room.InviteMemberActivity;
import com.fenvero.acrophone.ui.system.SystemNoticeActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.util.UiUtils;
import com.fenvero.acrophone.util.UpdateVersionUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.zunyi.TravelFragment;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.gardelio.TRTourFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Acts as FragmentCallBack, so pages can change tab badges, the header and the bottom bar, and as
 * the call-history listener. It is also the Huawei client's connection and failure callback, but
 * those are registered only when initHaweiPush builds a client.
 */
public class MainTab extends BaseScreen implements FragmentCallBack, CallHistoryFragment.OnShowCallHistoryListener,
                                                   HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Broadcast action that registerReceiver filters on; the intent's content, remoteFilepath and
     * version extras are passed straight to showUpdateDialog.
     */
    public static final String UPDATE_VERSION = "com.bw.acrophone.maintab.update.version";
    public volatile boolean UPDATE_DIALOG_SHOW = false;

    /**
     * Key read from the result intent when the Huawei error-resolution screen returns; a missing
     * extra reads as 0, which onActivityResult treats as resolved and follows with a reconnect.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    private static final String TAG = MainTab.class.getCanonicalName();

    public static final int ICON_MESSAGE_POSITION = 0;

    public static final int ICON_CONTACT_POSITION = 1;

    public static final int ICON_DIAL_POSITION = 2;

    public static final int ICON_MORE_POSITION = 3;

    private static final int NEED_UPDATE_APP = 4;
    /**
     * Bundle keys read by handleAction: JID_TAG and TITLE_TAG pick the chat target and its display
     * name, and ACTION_TAG selects the case.
     */
    private final String JID_TAG = "jid";
    private final String TITLE_TAG = "title";
    private final String ACTION_TAG = "action";

    private final String UPDATE_SHAREDPRECE = "update_shared_prece";
    private boolean isMandatory = false;
    //是否强制跟新
    private boolean isActivityExits;
    /**
     * what value put on the talk-animation messages; handleMessage never checks it and reads only
     * the count from the message data.
     */
    private final int POC_SHOW = 10;
    /**
     * Registered with LocationHelper in setLocation and removed again in onDestroy when it is
     * non-null.
     */
    private LocationHelper.OnceLocationListener mOnceLocationListener;
    /**
     * Filled in parallel by getDomain, so the same index gives a display name here and its domain
     * in spinnerNumList. The add-friend spinner shows this list and maps the chosen position back
     * into spinnerNumList. Being static, both lists outlive a single MainTab, and getDomain
     * appends to them without clearing.
     */
    public static List<String> spinnerNameList = new ArrayList<String>();// 创建一个数组用来放置下拉框的选项说明
    public static List<String> spinnerNumList = new ArrayList<String>();// 以字符串格式储存域名

    /**
     * Stays null unless initHaweiPush saw push type 2. The connection callbacks below only fire
     * for a client built there.
     */
    private HuaweiApiClient client;

    /**
     * Popup content inflated in initPopupWindow; the option button looks up its menu rows in this
     * view by resource name.
     */
    private View view;
    private ImageView mPocShowIV;
    private RelativeLayout mPocShowRl;
    /**
     * Four frames of the talk indicator, loaded on each initPocShowRl call and chosen by
     * changeVoiceImg.
     */
    Drawable voice1;
    Drawable voice2;
    Drawable voice3;
    Drawable voice4;
    /**
     * Values carried under ACTION_TAG. gotoFront skips ACTION_NONE and hands the others to
     * handleAction's switch.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SHOW_CHAT_SCREEN = 1;
    public static final int ACTION_SHOW_AV_SCREEN = 2;
    public static final int ACTION_SHOW_MAP = 3;
    public static final int ACTION_SHOW_TASK_SCREEN = 4;
    public static final int ACTION_SHOW_NEWS = 5;
    public static final int ACTION_SHOW_ACCIDENT = 6;

    /**
     * Page list built by initFragments in the order OA, messages, call history, an optional city
     * page, contacts, more. Index 2 is therefore always the CallHistoryFragment that several
     * methods cast.
     */
    List<BaseFragment> fragments;
    private View mActionBar;
    private TabIconPageIndicator mIndicator;
    private TextView mHistoryTypeTv;
    private RelativeLayout mHistoryTypeRl;
    private Handler mHandler;
    private ViewPager mViewPager;
    private ImageButton mSearchIbtn;
    private ImageButton mOptionIbtn;
    private PopupWindow mPopupWindow;
    /**
     * Resource-id names inside dialog_main_tab_option, resolved at runtime with getIdentifier. The
     * current page's getPopupMenu set decides which are shown. ll_auto_start is not listed, so its
     * visibility is never changed here.
     */
    private String[] popupMenuIds = new String[]{"ll_create_contact", "ll_add_friend", "ll_create_temp_chat",
            "ll_del_msg", "ll_sync_call_history", "ll_clear_call_history", "ll_setting"};

    // 对讲动画的handler
    private Handler mVoiceHandler;

    private LinearLayout mLocationLayout;

    /**
     * Its text is written to the "city" preference in onDestroy, so whatever it shows at that
     * moment becomes the saved city.
     */
    private TextView mTextLocation;
    private static final int REQUEST_IGNORE_BATTERY_CODE = 153;
    /**
     * Request code for CityActivity; onActivityResult accepts a choice only when this code arrives
     * together with result code 1.
     */
    private int CHOOSE_CITY = 1;
    /**
     * Set by the location callback to the saved city at the time of the fix. onActivityResult
     * restarts the app when the newly chosen city differs from it. Until a fix arrives it is null,
     * so equals fails and any confirmed choice restarts.
     */
    private String city;

    /**
     * Passed to resolveError and matched in onActivityResult to route the Huawei resolution
     * result.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    public static final String PUSHTAG = "HuaweiPush";

    /**
     * Registers this screen with BaseScreen as MAIN_TAB; the indicator flag starts false until
     * onResume sets it.
     */
    public MainTab() {
        super(BaseScreen.SCREEN_TYPE.MAIN_TAB, TAG);
        isActivityExits = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtil.getLogger(getClass()).info(this + "----onCreate start");
        setContentView(R.layout.main_tab);
        UiUtils.compat(this, getResources().getColor(R.color.colorPrimaryDark));
        mActionBar = findViewById(R.id.header);
        // Created before getDomain starts, so the add-friend spinner is bound to the same static
        // name list the domain callback appends to.
        mSpinnerAdapter = new ArrayAdapter<String>(MainTab.this, android.R.layout.simple_spinner_item, spinnerNameList);
        getDomain();
        // initViewPager fills the fragments field. The history selector, the option button,
        // updateMainActionBar and the action handling in gotoFront all read it afterwards.
        initViewPager();
        initCallHistoryGroup();
        initPopupWindow();
        initButtons();
        // Callbacks from updateMainActionBar and addFriend post to this handler, so they depend on
        // onCreate having reached this line.
        mHandler = new Handler();
        XmppEngine.getInstance().getStatusManager().notifyStatusBarIcon();

        // Handles an action extra on the launching intent; onNewIntent repeats this for later
        // intents.
        gotoFront(getIntent());

        LogUtil.getLogger(getClass()).info(this + "----onCreate Done");
        Log.e(TAG + "-------------------", this.toString() + "----onCreate");

        // Clears stored push messages for the user's own jid; onNewIntent does the same each time
        // the screen is brought back with a new intent.
        XmppEngine.getInstance().getMessageManager().deletePushMessages(FecUtil.getMyJid());

        registerReceiver();
        UpdateVersionUtil.checkNewVersion(this);
        initHaweiPush();

        mLocationLayout = (LinearLayout) findViewById(R.id.ll_location);
        mTextLocation = (TextView)findViewById(R.id.tv_main_location);
        mLocationLayout.setVisibility(View.VISIBLE);
        // Shows the saved city, or the default_city string when none has been saved yet.
        mTextLocation.setText(PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city)));
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent locationIntent = new Intent(MainTab.this,CityActivity.class);
                // The choice comes back in onActivityResult under CHOOSE_CITY and may finish and
                // restart the app.
                startActivityForResult(locationIntent,CHOOSE_CITY);
            }
        });

        // Registers the one-shot location listener, which may prompt to switch city once a fix
        // arrives.
        setLocation();
    }

    /**
     * Only on API 23 and above, asks PowerManager whether this package is exempt from battery
     * optimization and shows the settings prompt when it is not. Any exception is printed and
     * swallowed, and older platforms get no prompt.
     */
    public void isIgnoreBatteryOption(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String mPackageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(mPackageName)) {
                    //应用未添加到白名单  则申请加入白名单
                    showIgnoreDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//isIgnoreBatteryOption

    @Override
    protected void onStop() {
        // Clearing the flag makes the indicator thread return at its next check, at most about
        // half a second later.
        isActivityExits = false;
        LogUtil.getLogger(getClass()).info(this + "----onStop");
        super.onStop();
    }

    /**
     * Runs on every onResume. It rebuilds the message handler, reloads the frames, wires the
     * indicator to open PocStartActivity with the login name, host and base URL, and asks
     * SaveActivityDataUtil whether talk is running. If it is, the indicator is shown and a thread
     * sends an increasing count every 500 ms until onStop clears the flag; otherwise the indicator
     * is hidden.
     */
    private void initPocShowRl() {
        // Set before the thread starts so the loop's first check passes.
        isActivityExits = true;
        mVoiceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int count = bundle.getInt("count");
                changeVoiceImg(count);
            }
        };
        mPocShowRl = (RelativeLayout) findViewById(R.id.poc_flag);
        mPocShowIV = (ImageView) findViewById(R.id.poc_flag_pic);
        voice1 = getResources().getDrawable(R.drawable.poc_holding1);
        voice2 = getResources().getDrawable(R.drawable.poc_holding2);
        voice3 = getResources().getDrawable(R.drawable.poc_holding3);
        voice4 = getResources().getDrawable(R.drawable.poc_holding4);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTab.this, PocStartActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("pocNum", ConnectionUtils.loginName);
                bundle.putString("host", ConnectionUtils.host);
                bundle.putString("baseUrl", FecUtil.getBaseUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        mPocShowRl.setOnClickListener(listener);
        boolean mPocRunning = false;
        try {
            Log.e("SaveActivityDataUtil",getPackageName());
            // Builds a context for this app's own package to pass to SaveActivityDataUtil. If the
            // lookup throws NameNotFoundException, mPocRunning stays false and the indicator is
            // hidden.
            Context otherContext = createPackageContext(getPackageName(),CONTEXT_IGNORE_SECURITY);
            mPocRunning = SaveActivityDataUtil.getInstance().isOuterPocRunning(otherContext);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // A final copy lets the anonymous thread read the value. Because the copy never changes,
        // the loop ends only through the isActivityExits check.
        final boolean isPocRunning = mPocRunning;
        if (isPocRunning) {
            mPocShowRl.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    int count = 0;
                    while (isPocRunning) {
                        if(!isActivityExits){
                            return;
                        }
                        try {
                            // The sleep comes before the send, so the first frame changes about
                            // 500 ms after start. An interrupt skips both the send and the count
                            // increment for that tick.
                            sleep(500);
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("count", count);
                            msg.setData(bundle);
                            msg.what = POC_SHOW;
                            mVoiceHandler.sendMessage(msg);
                            count++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            mPocShowRl.setVisibility(View.GONE);
        }
    }

    /**
     * Cycles six ticks (about 3 s at 500 ms per tick). Counts 0, 1, 2 and 3 mod 6 select voice4,
     * voice3, voice2 and voice1; 4 and 5 leave the image as is. For example, count 9 gives 3 and
     * shows voice1, which then stays through counts 10 and 11 until count 12 gives 0 and shows
     * voice4 again.
     */
    private void changeVoiceImg(int count) {
        switch (count % 6) {
            case 0:
                mPocShowIV.setImageDrawable(voice4);
                break;
            case 1:
                mPocShowIV.setImageDrawable(voice3);
                break;
            case 2:
                mPocShowIV.setImageDrawable(voice2);
                break;
            case 3:
                mPocShowIV.setImageDrawable(voice1);
                break;
            default:
                break;
        }
    }

    /**
     * Both header buttons share one listener that switches on the clicked view's id.
     */
    private void initButtons() {
        mSearchIbtn = (ImageButton) findViewById(R.id.btn_search);
        mOptionIbtn = (ImageButton) findViewById(R.id.btn_option);
        mSearchIbtn.setVisibility(View.VISIBLE);
        mOptionIbtn.setVisibility(View.VISIBLE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_search:
                        Intent intent = new Intent(MainTab.this, ContactSearchActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.btn_option:
                        // Shows each popup row whose name is in the current page's set and hides
                        // the rest. If the pager or page is missing, the popup opens with the
                        // visibility left from last time.
                        if (mViewPager != null && fragments.get(mViewPager.getCurrentItem()) != null) {
                            Set<String> popupMenuFragment = fragments.get(mViewPager.getCurrentItem()).getPopupMenu();
                            for (String popupId : popupMenuIds) {
                                if (popupMenuFragment.contains(popupId)) {
                                    view.findViewById(getResources().getIdentifier(popupId, "id", getPackageName()))
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    view.findViewById(getResources().getIdentifier(popupId, "id", getPackageName()))
                                            .setVisibility(View.GONE);
                                }
                            }
                        }
                        // Anchored top-right, with the x offset from getRight and the y offset
                        // from getHeaderHeight of the clicked button.
                        mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, getRight(), getHeaderHeight(v));
                        break;
                    default:
                        break;
                }
            }
        };
        mSearchIbtn.setOnClickListener(listener);
        mOptionIbtn.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        // Cancels any chat notification each time the screen comes to the front, then logs whether
        // SIP is registered.
        super.onResume();
        ((Engine) Engine.getInstance()).cancelChatNotif();
        LogUtil.getLogger(getClass()).info(this + "----onResume-----> is sip registered? " + Engine.getInstance().getSipService().isRegistered());
        // Each resume rebuilds the handler and, while talk is running, starts a fresh indicator
        // thread.
        initPocShowRl();
    }

    private void initPopupWindow() {
        view = LayoutInflater.from(this).inflate(R.layout.dialog_main_tab_option, null);
        // Passing true as the last argument makes the popup focusable, so it takes input while
        // shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row that opens another screen or runs an action also dismisses the popup,
                // either directly or through showNewScreenAndHidePopupWindow or syncCallHistory.
                switch (v.getId()) {
                    case R.id.ll_create_contact:
                        showNewScreenAndHidePopupWindow(ContactEditActivity.class, null);
                        break;
                    case R.id.ll_add_friend:
                        showAddNewFriend();
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        break;
                    case R.id.ll_create_temp_chat:
                        Bundle bdaddgroup = new Bundle();
                        //单聊邀请
                        bdaddgroup.putString("from", XmppConstant.ChatType.SingleChat.toString());
                        bdaddgroup.putString("isUC", "tmpChat");
                        showNewScreenAndHidePopupWindow(InviteMemberActivity.class, bdaddgroup);
                        break;
                    case R.id.ll_del_msg:
                        Bundle bundle = new Bundle();
                        bundle.putString("style", "super_all");
                        showNewScreenAndHidePopupWindow(SuperviseMsgActivity.class, bundle);
                        break;
                    case R.id.ll_sync_call_history:
                        syncCallHistory();
                        break;
                    case R.id.ll_clear_call_history:
                        // Clears local audio/video call events first, then dismisses the popup,
                        // then asks the server to delete the entries matching the page's current
                        // filter.
                        Engine.getInstance().getHistoryService().deleteEvents(new NgnHistoryAVCallEvent.HistoryEventAVFilter());
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        deleteCallHistory();
                        break;
                    case R.id.ll_setting:
                        showNewScreenAndHidePopupWindow(ScreenSettingsNew.class, null);
                        break;
                    case R.id.ll_auto_start:
                        Intent intent = new Intent(MainTab.this, AutoStartActivity.class);
                        startActivity(intent);
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Every direct child of ll_menu gets the listener, so a new row only needs a matching case
        // in the switch.
        LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.ll_menu);
        for (int i = 0; i < menuLayout.getChildCount(); i ++) {
            View itemView = menuLayout.getChildAt(i);
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Runs the sync on a worker thread because it can block until TimeOutException, which is only
     * printed. The popup is dismissed right away without waiting for the result.
     */
    private void syncCallHistory() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    XmppEngine.getInstance().getStatusManager().syncCallHistory(null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Maps the call-history page's current filter to a server delete type: out gives deleteDailed,
     * come gives deleteReceived, miss gives deleteMissed, and any other type gives deleteAll. For
     * example, with the miss filter active only missed calls are deleted on the server.
     */
    private void deleteCallHistory() {
        CallHistoryFragment fragment = (CallHistoryFragment) fragments.get(2);
        CallHistoryFragment.HistoryType type = fragment.getHistoryType();
        RecordConstant.DelType delType1 = RecordConstant.DelType.deleteAll;
        switch (type) {
            case out:
                delType1 = RecordConstant.DelType.deleteDailed;
                break;
            case come:
                delType1 = RecordConstant.DelType.deleteReceived;
                break;
            case miss:
                delType1 = RecordConstant.DelType.deleteMissed;
                break;
            default:
                delType1 = RecordConstant.DelType.deleteAll;
                break;
        }
        // A final copy is needed so the worker thread can read the chosen type.
        final RecordConstant.DelType dType = delType1;
        Thread thread = new Thread() {
            public void run() {
                try {
                    XmppEngine.getInstance().getStatusManager().deleteCallHistory(dType, null, null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Starts target with the optional extras, where null means none, then hides the popup if it is
     * showing.
     */
    private void showNewScreenAndHidePopupWindow(Class target, Bundle bundle) {
        Intent intent = new Intent(MainTab.this, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Clicking the selector asks the call-history page at index 2 to show its own type popup
     * anchored on the selector.
     */
    private void initCallHistoryGroup() {
        mHistoryTypeRl = (RelativeLayout) findViewById(R.id.rl_history_type);
        mHistoryTypeTv = (TextView) findViewById(R.id.tv_history_type);
        mHistoryTypeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallHistoryFragment fragment = (CallHistoryFragment) fragments.get(2);
                fragment.showPopupWindow(v);
            }
        });
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (TabIconPageIndicator) findViewById(R.id.indicator);
        LogUtil.getLogger(getClass()).info(mIndicator + "----mIndicator-----");
        // initFragments also stores this same list in the fragments field, so the adapter and the
        // field share one list.
        List<BaseFragment> fragments = initFragments();
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // A limit of size minus one keeps every page alive off-screen. For example, with six pages
        // the limit is 5, so no page is destroyed while swiping and index-2 lookups keep finding a
        // created fragment.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mIndicator.setViewPager(mViewPager);
        // All three page-change callbacks are empty; the indicator still switches tabs itself.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mIndicator.setOnTabReselectedListener(new TabIconPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    public TabIconPageIndicator getIndicator() {
        return mIndicator;
    }

    /**
     * Toggles the dialpad child inside the given root view between VISIBLE and GONE.
     */
    public void showDialPad(View view, boolean show) {
        LinearLayout dialpad = (LinearLayout) view.findViewById(R.id.dialpad);
        if (show) {
            dialpad.setVisibility(View.VISIBLE);
        } else {
            dialpad.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the tab set once from the saved city. A city page is inserted at index 3 only when
     * the saved string contains one of three place names, checked in order so the first match
     * wins. This gives five or six tabs. The set stays fixed for this activity, and the
     * city-change paths finish and restart the app instead of rebuilding the tabs.
     */
    private List<BaseFragment> initFragments() {
        LogUtil.getLogger(getClass()).info(this + "----initFragments start-----------");
        fragments = new ArrayList<BaseFragment>();
        OAFragment oaFragment = new OAFragment();
        oaFragment.setTitle(getString(R.string.oa));
        oaFragment.setIconId(R.drawable.tab_oa_selector);
        fragments.add(oaFragment);

        MessageHistoryFragment messageFragment = new MessageHistoryFragment();
        messageFragment.setTitle(getString(R.string.message));
        messageFragment.setIconId(R.drawable.tab_message_selector);
        fragments.add(messageFragment);

        CallHistoryFragment callHistoryFragment = new CallHistoryFragment();
        callHistoryFragment.setTitle(getString(R.string.dial));
        callHistoryFragment.setIconId(R.drawable.ic_tab_dail_normal);
        fragments.add(callHistoryFragment);

        if(PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city)).contains("遵义")){
            TravelFragment travelFragment = new TravelFragment();
            travelFragment.setTitle(getString(R.string.zunyi));
            travelFragment.setIconId(R.drawable.tab_travel_selector);
            fragments.add(travelFragment);
        }else if(PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city)).contains("铜仁")){
            TRTourFragment trTourFragment = new TRTourFragment();
            trTourFragment.setTitle("铜仁");
            trTourFragment.setIconId(R.drawable.tab_travel_selector);
            fragments.add(trTourFragment);
        }else if(PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city)).contains("毕节")){
            SpecialAlravikFragment specialAlravikFragment = new SpecialAlravikFragment();
            specialAlravikFragment.setTitle("毕节");
            specialAlravikFragment.setIconId(R.drawable.tab_travel_selector);
            fragments.add(specialAlravikFragment);
        }

        ContactsFragment contactFragment = new ContactsFragment();
        contactFragment.setTitle(getString(R.string.contact));
        contactFragment.setIconId(R.drawable.tab_contact_selector);
        fragments.add(contactFragment);

        MoreFragment moreFragment = new MoreFragment();
        moreFragment.setTitle(getString(R.string.more));
        moreFragment.setIconId(R.drawable.tab_more_selector);
        fragments.add(moreFragment);

        LogUtil.getLogger(getClass()).info(this + "----initFragments done-----------");
        return fragments;
    }

    @Override
    public void initDialPad() {

    }

    /**
     * Clears the tip on tab 0 only.
     */
    @Override
    public void hideTips() {
        Log.i("lll", "==hideTips=");
        mIndicator.showTips(0, false);
    }

    @Override
    public void showTips(int position, boolean show) {
        Log.i("lll", "position=" + position + " show=" + show);
        mIndicator.showTips(position, show);
    }

    @Override
    public void showTips(int position, int num) {
        mIndicator.showTips(position, num);
        Log.i("lll", "position=" + position + " num=" + num);
    }

    /**
     * With true, hides the title, shows the history selector, and on a posted runnable sets tab
     * 2's icon to the open or close dial-pad image depending on whether the page's dialpad is
     * hidden. If the page has no view yet, nothing changes. With false, the title is shown at
     * once, while the dial icon is restored and the selector hidden on the next handler turn.
     */
    @Override
    public void updateMainActionBar(boolean showSelectLayout) {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        if (showSelectLayout) {
            mHistoryTypeRl.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            Runnable mTabSelector = new Runnable() {
                public void run() {
                    LogUtil.getLogger(getClass()).info(MainTab.this + "----updateMainActionBar--@" + fragments + "@---" + fragments.get(2) + "---" + fragments.get(2).isAdded() + "##" + fragments.get(2).getView());
                    View view = fragments.get(2).getView();
                    if (view != null) {
                    if (view.findViewById(R.id.dialpad).getVisibility() == View.GONE) {
                        mIndicator.updateIconRes(2,getString(R.string.tv_incall_dailpad_label), R.drawable.ic_tab_dailpad_open);
                    } else {
                        mIndicator.updateIconRes(2,getString(R.string.tv_incall_dailpad_label), R.drawable.ic_tab_dailpad_close);
                    }
                }
                }
            };
            // Posting to mHandler runs the check after the current UI message finishes instead of
            // inside it.
            mHandler.post(mTabSelector);
        } else {
            Runnable mTabSelector = new Runnable() {
                public void run() {
                    if (mIndicator != null && mHistoryTypeRl != null) {
                    mIndicator.updateIconRes(2,getString(R.string.dial), R.drawable.ic_tab_dail_normal);
                    mHistoryTypeRl.setVisibility(View.GONE);
                }
                }
            };
            mHandler.post(mTabSelector);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the chosen filter to the call-history page at index 2.
     */
    private void showHistoryByType(CallHistoryFragment.HistoryType type) {
        CallHistoryFragment fragment = (CallHistoryFragment) fragments.get(2);
        fragment.setListByHistoryType(type);
    }

    @Override
    public void setBottomTabVisible(boolean isShow) {
        if (isShow) {
            mIndicator.showTabLayout();
        } else {
            mIndicator.hideTabLayout();
        }
    }

    @Override
    public void setActionBarVisibel(boolean isShow) {
        if (isShow) {
            mActionBar.setVisibility(View.VISIBLE);
        } else {
            mActionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHistoryTypeTv(String type) {
        mHistoryTypeTv.setText(type);
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Builds the add-friend dialog. The spinner writes the chosen domain into spinnerDomain, which
     * keeps its value across later dialogs in this activity. On OK, an empty number shows a toast;
     * otherwise an empty domain falls back to ConnectionUtils.host. For example, number 1001 with
     * no domain chosen becomes 1001@ followed by the host.
     */
    private void showAddNewFriend() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainTab.this, R.style.CommonDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_friend, null);
        final EditText ucEt = (EditText) view.findViewById(R.id.et_uc);
        Spinner mSpinner = (Spinner) view.findViewById(R.id.choose_domain);
        mSpinner.setPrompt("选择服务器地址");
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // The position indexes the domain list because both lists are appended in the same
                // order.
                spinnerDomain = spinnerNumList.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        builder.setTitle(R.string.add_friend);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String uc = ucEt.getText().toString();
                String domain = spinnerDomain;
                if (FecUtil.isNullString(uc)) {
                    Toast.makeText(MainTab.this, R.string.uc_or_domain_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (FecUtil.isNullString(domain))
                        domain = ConnectionUtils.host;
                    addFriend(uc + "@" + domain);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Requests the server's domain list on a worker thread. On a RESULT reply, each entry of the
     * static Contacts.domain_list is copied into the number and name lists at matching indexes.
     * Any other reply type leaves both lists unchanged.
     */
    private void getDomain() {
        Thread thread = new Thread() {
            public void run() {
                XmppEngine.getInstance().getContactManager().getDomain(new XmppCallback() {

                    @Override
                    public void callback(Packet packet) {
                        Contacts iq = (Contacts) packet;
                        ServerDomainName list;
                        if (iq.getType() == IQ.Type.RESULT) {
                            int size = Contacts.domain_list.size();
                            for (int k = 0; k < size; k++) {
                                list = new ServerDomainName();
                                list = Contacts.domain_list.get(k);
                                spinnerNumList.add(list.getDomain());
                                spinnerNameList.add(list.getDomainName());
                            }
                        }
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Sends the friend request off the UI thread. A reply that is not RESULT produces a toast
     * posted through mHandler, since the callback may arrive on another thread. An XMPPException
     * is only logged.
     */
    private void addFriend(final String jid) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    XmppEngine.getInstance().getContactManager().addFriend(jid, null, null, false, new XmppCallback() {
                        @Override
                        public void callback(Packet packet) {
                            Contacts iq = (Contacts) packet;
                            if (iq.getType() != IQ.Type.RESULT) {
                                Log.d(TAG, "要添加的用户不存在");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainTab.this, R.string.user_not_exist_in_server, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } catch (XMPPException e) {
                    Log.d("XMPP test", "发送超时");
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs the same action dispatch on the restored bundle, keyed by ACTION_TAG.
        handleAction(savedInstanceState);
    }

    /**
     * 处理action
     */
    private void handleAction(Bundle bundle) {
        // A missing action key reads as 0 and falls to the default, doing nothing. The chat and
        // task cases restart the app through IMSDroid when no login name is set, instead of
        // opening anything.
        Log.e(TAG, "---------handleAction--------------");
        switch (bundle.getInt(ACTION_TAG, 0)) {
            case ACTION_SHOW_CHAT_SCREEN:
                if (TextUtils.isEmpty(ConnectionUtils.loginName)) {
                    Log.i("lll", "===startNewApp");
                    IMSDroid.getInstance().startNewApp();
                } else {
                    // Switches to tab 1 before opening the chat, so returning from the chat lands
                    // on that tab.
                    mIndicator.setCurrentItem(1);
                    String jid = bundle.getString(JID_TAG);
                    String title = bundle.getString(TITLE_TAG);
                    if (!FecUtil.isNullString(jid)) {
                        // A jid containing @conference opens a group room, a jid equal to the
                        // server host opens system notices, and any other non-empty jid opens a
                        // single chat. An empty jid only switches the tab.
                        if (bundle.getString(JID_TAG).contains("@conference")) {
                            createMulRoom(jid, title);
                        } else if (jid.equals(ConnectionUtils.host)) {
                            Intent intent = new Intent();
                            intent.setClass(MainTab.this, SystemNoticeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        } else {
                            createChat(jid, title);
                        }
                    }
                    ((Engine) Engine.getInstance()).cancelChatNotif();
                }
                break;

            case ACTION_SHOW_AV_SCREEN:
                // The call id is read as a long and passed on as a string; a missing value becomes
                // "0".
                String id = bundle.getLong("id") + "";
                Intent intent = new Intent();
                intent.setClass(this, ScreenAV.class);
                intent.putExtra("id", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                break;

            case ACTION_SHOW_TASK_SCREEN:
                if (TextUtils.isEmpty(ConnectionUtils.loginName)) {
                    Log.i("lll", "===startNewApp");
                    IMSDroid.getInstance().startNewApp();
                } else {
                    if (mViewPager != null)
                        mViewPager.setCurrentItem(0);
                }
                break;
            case ACTION_SHOW_MAP:
                Intent intent1 = new Intent();
                intent1.setClass(MainTab.this, BaiduMapActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent1);
                break;
            case ACTION_SHOW_NEWS:
                try {
                    // Forwards the whole incoming bundle to NewsActivity in a new task.
                    Intent intent2 = new Intent(this, NewsActivity.class);
                    intent2.putExtras(bundle);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } catch (Exception e) {
                    Intent intent2 = new Intent(this, NewsActivity.class);
                    intent2.putExtras(bundle);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }

                break;
            case ACTION_SHOW_ACCIDENT:
                // Opens the map in accident mode with the eid extra, then finishes this screen.
                Intent intent3 = new Intent(MainTab.this, MapActivity.class);
                intent3.putExtra("start_type", "type_accident");
                intent3.putExtra("eid",bundle.getString("eid"));
                startActivity(intent3);
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 创建多人聊天窗口
     *
     * @param jid
     */
    protected void createMulRoom(String jid, String roomName) {
        // Rooms in the persistent jid map win; otherwise the temporary group map is checked, and a
        // jid in neither opens nothing. The two targets read the room name under different keys,
        // chatname and roomName.
        if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().containsKey(jid)) {
            Bundle bundle = new Bundle();
            bundle.putString("jid", jid);
            bundle.putString("action", "join");
            bundle.putString("chatname", roomName);
            bundle.putString("nickname", ConnectionUtils.loginName);
            Intent intent = new Intent();
            intent.setClass(this, PersistentGroupChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (XmppEngine.getInstance().getGroupManager().getTGroupChatMap().containsKey(jid)) {
            Bundle bundle = new Bundle();
            bundle.putString("jid", jid);
            bundle.putString("action", "join");
            bundle.putString("nickname", ConnectionUtils.loginName);
            bundle.putString("roomName", roomName);
            Intent intent = new Intent();
            intent.setClass(this, UsualGroupChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Create a one-to-one chat window
     *
     * @param jid
     * @param person
     */
    protected void createChat(String jid, String person) {
        // SingleChatActivity receives the jid as "to" and the display name as "person".
        Bundle bundle = new Bundle();
        bundle.putString("to", jid);
        bundle.putString("person", person);
        Intent intent = new Intent();
        intent.setClass(this, SingleChatActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG + "--------------------", this + " onDestroy");
        LogUtil.getLogger(getClass()).info(this + "----onDestroy");
        // Dismissed before the window goes away so the popup is not left attached to a destroyed
        // activity.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();// do
        // not
        // leave
        // the
        // memory
        // leak
        try {
            // Pops the whole fragment back stack; a failure is logged by message and does not stop
            // the rest of teardown.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            LogUtil.getLogger(getClass()).info(e.getMessage() + "----popBackStack");
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        // Uses the same push-type check as initHaweiPush, so client is disconnected only in the
        // configuration that created it.
        if (Engine.getInstance().getConfigurationService().getInt("mobile_push_type", 1) == 2) {
            if (client != null)
                client.disconnect();
        }
        if(mOnceLocationListener != null)
            LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
        // Saves the displayed city, which may already have been written by a city-change path.
        PreferenceUtils.setStringValue("city",mTextLocation.getText().toString());
        super.onDestroy();
    }


    /**
     * Does not call super, so neither the view hierarchy nor fragment state is written into the
     * saved bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.getLogger(getClass()).info(this + "----onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.getLogger(getClass()).info(this + "----onTrimMemory");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when the existing instance receives a new intent. It clears own push messages
        // again and dispatches the new action.
        Log.e(TAG + "--------------------", this + " onNewIntent");
        super.onNewIntent(intent);
        XmppEngine.getInstance().getMessageManager().deletePushMessages(FecUtil.getMyJid());
        gotoFront(intent);
    }


    /**
     * Acts only when extras exist and carry an action other than ACTION_NONE; no extras just logs.
     */
    private void gotoFront(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int action = bundle.getInt(ACTION_TAG, ACTION_NONE);
            if (action != ACTION_NONE) {
                handleAction(bundle);
            }
        } else {
            Log.e("******", "-----------------gotoFront");
        }
    }

    /**
     * 显示忽略电池优化dialog
     */
    private void showIgnoreDialog() {
        // Picks the prompt text by manufacturer, compared case-insensitively, with a generic text
        // for any other brand. The dialog cannot be cancelled, and its button opens the system
        // battery-optimization settings list.
        String brand = Build.MANUFACTURER;
        Log.i("lllll", "brand=" + brand);
        String message;
        if ("HUAWEI".equalsIgnoreCase(brand)) {
            message = getResources().getString(R.string.ignore_setting_huawei);
        } else if ("samsung".equalsIgnoreCase(brand)) {
            message = getResources().getString(R.string.ignore_setting_samsung);
        } else {
            message = getResources().getString(R.string.ignore_setting_else);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainTab.this, R.style.CommonDialog);
        builder.setTitle(R.string.ignore_setting);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转至电量优化设置界面供用户设置
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private BroadcastReceiver mBroadcastReceiver;

    private void registerReceiver() {
        // Ignores any intent whose action is null or not UPDATE_VERSION before reading its extras.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null || !action.equals(UPDATE_VERSION))
                    return;
                showUpdateDialog(MainTab.this, intent.getStringExtra("content"),
                        intent.getStringExtra("remoteFilepath"), intent.getStringExtra("version"));
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_VERSION);
        // Registered with the app's APP_BROADCAST permission, so only senders holding that
        // permission are delivered here; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * The positive button cancels the dialog and then starts the download with the given path and
     * version; the negative button only cancels.
     */
    private void showUpdateDialog(final Context context, String content, final String remoteFilepath, final String version) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        UpdateVersionUtil.versionUpdate(context, remoteFilepath, version);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CommonDialog);
        builder.setTitle(R.string.update_version);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.now_update, listener);
        builder.setNegativeButton(R.string.update_later, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    } //showUpdateDialog

    /**
     * 进行HuaweiApiClient连接
     */
    private void initHaweiPush(){
        // Push type defaults to 1, and only type 2 builds and connects a client. connect returns
        // at once, and the outcome arrives through onConnected or onConnectionFailed.
        int type = Engine.getInstance().getConfigurationService().getInt("mobile_push_type", 1);
        if(type == 2) {
            client = new HuaweiApiClient.Builder(this)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            client.connect();
        }
    }

    @Override
    public void onConnected() {
        Log.i(PUSHTAG, "HuaweiApiClient 连接成功");
        // Each successful connection, including reconnects after a suspension, requests a fresh
        // token.
        getToken();
    }

    /**
     * 异步获取token
     */
    public void getToken(){
        // 判断HuaweiApiClient是否处于连接状态，只处于连接才能进行接口调用
        if (!client.isConnected()) {
            Log.i(PUSHTAG, "get token failed, HMS is disconnect.");
        } else {
            // The callback saves the token under push_token, commits the configuration, and only
            // then calls sendPhoneInfo.
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    Engine.getInstance().getConfigurationService().putString("push_token", result.getTokenRes().getToken());
                    Engine.getInstance().getConfigurationService().commit();
                    XmppEngine.getInstance().getStatusManager().sendPhoneInfo();
                }
            });
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects after an unexpected suspension unless the activity is finishing.
        Log.i(PUSHTAG, "HuaweiApiClient 连接断开");
        //HMS意外断开连接，重新连接HuaweiApiClient
        if(!isFinishing())
            client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(PUSHTAG, "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
        // Only user-resolvable errors get a resolution screen. It is posted to the main looper
        // because the callback may not be on the UI thread, and its result returns to
        // onActivityResult with REQUEST_HMS_RESOLVE_ERROR.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            final int errorCode = connectionResult.getErrorCode();
            Handler handler1 = new Handler(getMainLooper());

            handler1.post(new Runnable() {
                @Override
                public void run() {
                    //错误界面的弹出应该在UI线程中处理
                    HuaweiApiAvailability.getInstance().resolveError(MainTab.this, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                }
            });
        }
    }

    /**
     * 同步获取token
     */
    private void getTokenSync(){
        // 判断HuaweiApiClient是否处于连接状态，只有连接成功后才能访问PUSH服务端
        if (!client.isConnected()) {
            Log.i(PUSHTAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            // When not connected, the branch above only starts a connection and no token is
            // fetched. Here a worker thread blocks on await, because await must not run on the UI
            // thread, and logs when the return code is 0.
            new Thread() {
                @Override
                public void run() {
                    Log.i(PUSHTAG, "同步接口获取push token");
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
                    // 这里会阻塞直到获取到push token
                    TokenResult result = tokenResult.await();
                    if (result.getTokenRes().getRetCode() == 0) {
                        Log.i(PUSHTAG, "获取push token 成功，等待广播");
                    }
                }
            }.start();
        }
    }

    /**
     * 异步获取token
     */
    private void getTokenAsyn() {
        // 判断HuaweiApiClient是否处于连接状态，只有连接成功后才能访问PUSH服务端
        if (!client.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            // Same connection check as getTokenSync; the result callback here is empty.
            Log.i(TAG, "异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                }
            });
        }
    }

    /**
     * 获取push连接状态
     */
    private void getPushStatus() {
        // 判断HuaweiApiClient是否处于连接状态，只有连接成功后才能访问PUSH服务端， 得到推送的连接状态
        if (!client.isConnected()) {
            Log.i(PUSHTAG, "获取PUSH连接状态失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            // Queries push state on a worker thread once connected; without a connection it only
            // starts one.
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "开始获取PUSH连接状态");
                    HuaweiPush.HuaweiPushApi.getPushState(client);
                }
            }.start();
        }
    }

    /**
     * 设置是否接收push消息
     */
    private void setReceiveNormalMsg(boolean flag){
        // 判断HuaweiApiClient是否处于连接状态，只有连接成功后才能访问PUSH服务端，设置是否接收push消息
        if (!client.isConnected()) {
            Log.i(TAG, "设置是否接收push消息失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            // Logs the chosen setting, then tells the push service to allow or block normal
            // messages for this app.
            if (flag) {
                Log.i("HuaweiPush", "允许应用接收push消息");
            } else {
                Log.i("HuaweiPush", "禁止应用接收push消息");
            }
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client, flag);
        }
    }


    /**
     * 删除token前检查HuaweiApiClient连接
     */
    private void deleteToken() {
        // When disconnected, starts a connection attempt; when connected, this method makes no
        // further call.
        if (!client.isConnected()) {
            Log.i(PUSHTAG, "注销token失败，原因：HuaweiApiClient未连接");
            client.connect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Huawei branch: on RESULT_OK with extra 0, reconnects only if the client is neither
        // connecting nor connected, which avoids a second connect. Other extra values are logged
        // with their own messages, and a non-OK result is logged as a resolution error.
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                int resultCodeHuawei = data.getIntExtra(EXTRA_RESULT, 0);
                if (resultCodeHuawei == 0) {
                    Log.i(PUSHTAG, "错误成功解决");
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect();
                    }
                } else if (resultCodeHuawei == 13) {
                    Log.i(PUSHTAG, "解决错误过程被用户取消");
                } else if (resultCodeHuawei == 8) {
                    Log.i(PUSHTAG, "发生内部错误，重试可以解决");
                } else {
                    Log.i(PUSHTAG, "未知返回码");
                }
            } else {
                Log.i(PUSHTAG, "调用解决方案发生错误");
            }
        }else if(requestCode == CHOOSE_CITY && resultCode == 1){
            Log.i(TAG,"city="+data.getStringExtra("city"));
            PreferenceUtils.setStringValue("city",data.getStringExtra("city"));
            mTextLocation.setText(data.getStringExtra("city"));

            // For example, if the location callback captured A, choosing B finishes and restarts
            // with B's tab set, while choosing A again keeps this screen.
            if(!PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city)).equals(city)) {
                finish();
                IMSDroid.getInstance().startNewApp();
            }
        }
    }//onActivityResult

    /**
     * Holds the last spinner choice and stays null until the user selects something.
     */
    String spinnerDomain = null;// 选择的域名
    ArrayAdapter<String> mSpinnerAdapter = null;

    /**
     * Registers a one-shot listener that compares the located city name with the saved one and
     * offers to switch when the saved name is not found inside it. For example, after showDialog
     * saves a name with its trailing suffix stripped, the next fix reports the full name, indexOf
     * returns 0, and no prompt appears.
     */
    private void setLocation(){
        Log.d(TAG,"setLocation");
        mOnceLocationListener = new LocationHelper.OnceLocationListener(){
            @Override
            public void onLocationSuccess(BDLocation location) {
                Log.d(TAG,"Latitude: " + location.getLatitude()  + " Longitude: "+location.getLongitude());
                String currentCity = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
                city = currentCity;
                Log.d(TAG,"currentCity:" + currentCity);
                // A location with no city name never prompts.
                if(location != null && location.getCity() != null && location.getCity().indexOf(currentCity) == -1) {
                    showDialog(location.getCity());
                }
            }

            @Override
            public void onLicationFail(BDLocation location,String msg) {
                Log.d(TAG,"msg");
            }
        };
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }//setLocation

    /**
     * Confirming strips one trailing suffix character if present, saves and shows the result,
     * closes the dialog, then finishes and restarts the app so the tab set is rebuilt. Cancelling
     * only closes the dialog.
     */
    private void showDialog(final String msg){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this).setTitle("提示").setMessage("定位到你当前城市是" + msg+",是否切换？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String temp = msg;
                        if(msg.endsWith("市")){
                            temp = msg.substring(0,msg.length() - 1);
                        }
                        PreferenceUtils.setStringValue("city", temp);
                        mTextLocation.setText(temp);
                        dialog.cancel();
                        finish();
                        IMSDroid.getInstance().startNewApp();
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog dialog = builder.show();
        dialog.show();
    }

    /**
     * Serves the prebuilt fragment instances by position and gives the indicator each page's icon
     * and title. The count follows the list, so it is five or six depending on the city page.
     */
    class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private List<BaseFragment> mFragments;

        public FragmentAdapter(List<BaseFragment> fragments, FragmentManager fm) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the list's instance rather than creating a new one, so the FragmentManager
            // and fragments.get(i) refer to the same objects.
            return mFragments.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getIconResId(int index) {
            return mFragments.get(index).getIconId();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }
    }
}
