/*
 * Builds a settings screen that loads stored values from several preference stores into its
 * widgets and writes edits back. onCreate runs a fixed chain of init methods that bind views, fill
 * them from XMPPConfiguration, the Ngn configuration service, the privilege service and the POC
 * store, and attach listeners. Many switches and check boxes write through at once, while the SIP,
 * XMPP, service-platform and POC text fields are saved in onPause, the SIP and XMPP part only when
 * the inherited mComputeConfiguration flag is set. Avatar changes go from camera or gallery
 * through a crop step, three resized copies handed to an upload service, and a vCard save on a
 * background task. The back button and every key press route through ifOk, which finishes the
 * screen only when the location report interval is in range.
 */
package com.bw.acrophone.Screens;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.MainActivity;
import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.PersonalConfiguration;
import com.bw.acrophone.Utils.SlipButton;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;
import com.fenvero.acrophone.privilege.service.GetPrivilegeService;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.ui.AudioCodecDialog;
import com.fenvero.acrophone.ui.VedioCodecDialog;
import com.fenvero.acrophone.ui.setting.DataClean;
import com.fenvero.acrophone.ui.setting.SettingDatacleanActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.UiUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.tmedia_pref_video_size_t;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * BaseScreen supplies the mComputeConfiguration flag, addConfigurationListener and getEngine used
 * throughout; the flag is what decides whether onPause writes the SIP and XMPP fields.
 */
public class ScreenSettingsNew extends BaseScreen {
    /**
     * Passed to the base constructor together with the screen type and reused as the log tag in
     * onPause.
     */
    private static String TAG = ScreenSettingsNew.class.getCanonicalName();

    /**
     * Holds SIP host and port, XMPP host, port and proxy values, alert toggles and the language
     * index; it is created in onCreate before any init method, because every one of them reads
     * from it.
     */
    private XMPPConfiguration mXMPPConfig;

    private EditText mAlternativeIP;
    private EditText mPrivateID;
    private EditText mCallFirstNum;

    private EditText mIMPort;
    private EditText mIMProxyHost;
    private EditText mIMUser;
    private EditText mIMPassword;
    private EditText mPreferredIP;

    private EditText mIMhost;
    private EditText mSIPPort;

    private EditText mDisplayname;
    private EditText mSign;
    private ImageView mivAvatar;

    private TextView mStatus;
    private TextView mTheme;

    private RelativeLayout mRLPerStatus;
    private RelativeLayout mRLPerVcard;
    private RelativeLayout mRLPermission;
    private RelativeLayout mRLSoundDecode;
    private RelativeLayout mRLVideoDecode;
    private RelativeLayout mRLProxyType;
    private RelativeLayout mRLTheme;
    private RelativeLayout mRingsetLayout;

    private Spinner mVedioSizeSp;
    private RadioButton mFrontCameraRb;
    private RadioButton mBackCameraRb;

    private LinearLayout mPersetting_ll;
    private LinearLayout mNetWorkSetting;
    private LinearLayout mUUMSetting;
    private LinearLayout mPocSetting;
    private LinearLayout mServerSettingsLayout;

    private SlipButton mSBUseProxy;
    private CheckBox mSBPlayUseReceiver;
    private CheckBox mInfoAlertShakeSBtn;
    private CheckBox mInfoAlertSoundSBtn;

    private CheckBox mUseInnernetCb;

    private SwitchCompat mSBautoupdate;
    private SwitchCompat mUseService;
    private SwitchCompat mLocationReportSBtn;
    private EditText mLocationReportIntervalETxt;

    /**
     * The array order is the spinner order: onItemSelected indexes this array by position and
     * getSpinnerIndex returns a position in it, so a stored size not listed here is shown as the
     * first entry.
     */
    private static final ScreenQoSVsize[] sSpinnerVsizeItems = new ScreenQoSVsize[] {
            new ScreenQoSVsize("CIF (352 x 288)", tmedia_pref_video_size_t.tmedia_pref_video_size_cif),
            new ScreenQoSVsize("VGA (640 x 480)", tmedia_pref_video_size_t.tmedia_pref_video_size_vga),
            new ScreenQoSVsize("4CIF (704 x 576)", tmedia_pref_video_size_t.tmedia_pref_video_size_4cif),
            new ScreenQoSVsize("720P (1280 x 720)", tmedia_pref_video_size_t.tmedia_pref_video_size_720p),
            new ScreenQoSVsize("1080P (1920 x 1080)", tmedia_pref_video_size_t.tmedia_pref_video_size_1080p)
    };

    /**
     * Both services are taken from the engine in the constructor, so they exist before onCreate;
     * this one holds the video size, front camera, location report and auto-update keys.
     */
    private final INgnSipService mSipService;
    private final INgnConfigurationService mConfigurationService;

    private ImageButton mBtnIMProxyProtocolMore, mBtnSoundMore, mBtnVideoMore; //选择更多按钮

    private CheckBox mSB2G3GDownload;

    private TextView mIMProxyType;

    private RelativeLayout mPersonalSetting;

    private EditText mUUMPreferredIP;
    private EditText mUUMAlternativeIP;
    private EditText mUUMPort;

    /**
     * Stores the service-platform flag, the inner-net flag and the UUM addresses; the flag and
     * inner-net values are committed as soon as they change, the addresses only in onPause.
     */
    private GetPrivilegeService getPrivilegeService;
    /**
     * Read once in initIMSetting to choose the visible sections; onPause reads the stored flag
     * again instead, since the switch can change it later.
     */
    private boolean isByService;

    /**
     * Personal store for the 2G/3G download toggle and the second P-CSCF host key written in
     * onPause.
     */
    PersonalConfiguration mConfig;

    private String AUDIO_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/voice";
    private String FILE_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/file";
    private String PICTURE_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/picture/";
    private String AVATAR_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/cache/";
    private String CRASH_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/crash/";
    private String GROUP_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/groupFile/";
    private String LOGS_FILE = Environment.getExternalStorageDirectory()
            + "/Acrophone/logs/";
    private RelativeLayout deepClean;
    private RelativeLayout cleanPeace;
    private RelativeLayout sdOperation;
    private TextView app;//app目录下的内容
    private TextView stillhave;//机器剩余空闲容量
    private TextView inall;//机器所用空间总容量


    /**
     * Holds the POC host and port, read in initPocSetting and written in onPause.
     */
    private StoreMapDataUtil store;
    private EditText mPocIP;
    private EditText mPocPort;

    public ScreenSettingsNew() {
        super(SCREEN_TYPE.SETTINGSNEW, TAG);
        // Fetched here rather than in onCreate so the final fields are set when the object is
        // built.
        mSipService = getEngine().getSipService();
        mConfigurationService = getEngine().getConfigurationService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_newsetting);
        UiUtils.compat(this, getResources().getColor(R.color.colorPrimaryDark));

        // from decides in onResume whether the server settings block is shown; getString leaves it
        // null when the key is absent, and onResume treats null the same as empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("from");
        }

        // 返回按钮
        ImageButton backIbtn = (ImageButton) findViewById(R.id.ibtn_back);
        // These stores are created before the init calls below because each init method reads its
        // initial values from them.
        mXMPPConfig = new XMPPConfiguration(this);
        getPrivilegeService = new GetPrivilegeService(this);
        store = new StoreMapDataUtil(this);
        mConfig = new PersonalConfiguration(this);
        // The back button does not call finish directly; ifOk only lets the screen close when the
        // location interval is valid.
        backIbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ifOk();
            }
        });

        // The order matters: initPersonalSetting binds the three section layouts that
        // initIMSetting shows or hides, and initIMSetting sets mUseService checked before
        // initServiceSetting attaches its listener, so loading the stored state does not write it
        // back.
        initPersonalSetting();
        initNetworkSetting();
        initCameraSetting();
        initDecodeSetting();
        initIMSetting();
        initLocationSetting();
        initAutoUpdate();
        initServiceSetting();
        initPocSetting();
        initLanguageSetting();

        dataCleanSetting();

        // Registered after every init method has bound its views, so none of these fields are null
        // here.
        super.addConfigurationListener(mPreferredIP);
        super.addConfigurationListener(mAlternativeIP);
        super.addConfigurationListener(mSIPPort);
        super.addConfigurationListener(mPrivateID);
        super.addConfigurationListener(mCallFirstNum);

        super.addConfigurationListener(mIMhost);
        super.addConfigurationListener(mIMPort);

        super.addConfigurationListener(mIMProxyHost);
        super.addConfigurationListener(mIMUser);
        super.addConfigurationListener(mIMPassword);

        super.addConfigurationListener(mDisplayname);
        super.addConfigurationListener(mSign);
    }

    private void dataCleanSetting() {
        // The whole data-cleaning entry is one row that opens a separate activity through onClick.
        sdOperation = (RelativeLayout) findViewById(R.id.clean_sdcard);
        sdOperation.setOnClickListener(this);
    }

    /**
     * Shared click handler for views that register this activity directly; only the clean_sdcard
     * row is handled, other ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_sdcard:
                Intent intent = new Intent();
                intent.setClass(this, SettingDatacleanActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void DeepClean() {
        DataClean.deleteFolderFile(AVATAR_FILE, true);
        DataClean.deleteFolderFile(CRASH_FILE, true);
        DataClean.deleteFolderFile(GROUP_FILE, true);
        DataClean.deleteFolderFile(PICTURE_FILE, true);
        DataClean.deleteFolderFile(FILE_FILE, true);
        DataClean.deleteFolderFile(AUDIO_FILE, true);

    }

    private void CleanPeace() {
        File pic = new File(PICTURE_FILE);
        DataClean.deleteFolderFile(AVATAR_FILE, true);
        DataClean.deleteFolderFile(CRASH_FILE, true);
        DataClean.deleteFolderFile(GROUP_FILE, true);
        DataClean.deletePicByDirectory(pic);

    }

    void updataDataClean() {
        File cleanFile = new File(Environment.getExternalStorageDirectory()
                + "/Acrophone/");
        try {
            app.setText(DataClean.getCacheSize(cleanFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stillhave.setText(DataClean.readSystem()[1].toString());
        inall.setText(DataClean.readSystem()[0].toString());
    }

    private void initPocSetting() {
        mPocIP = (EditText) findViewById(R.id.et_poc_settings_fstipadress);
        mPocPort = (EditText) findViewById(R.id.et_poc_settings_port);
        // The host is kept as a string and the port as an int; the defaults from AcroPocUtil apply
        // when nothing has been stored yet.
        mPocIP.setText(store.getString(AcroPocUtil.POC_SERVICE_HOST, AcroPocUtil.DEFAULT_POC_SERVICE_HOST));
        mPocPort.setText(String.valueOf(store.getInt(AcroPocUtil.POC_SERVICE_PORT, AcroPocUtil.DEFAULT_POC_SERVICE_PORT)));
    }

    private void initIMSetting() {
        mRLProxyType = (RelativeLayout) findViewById(R.id.rl_proxyagreement);
        mIMProxyType = (TextView) findViewById(R.id.tv_per_settings_improxyagreement);
        mIMhost = (EditText) findViewById(R.id.et_per_settings_imhost);
        mIMPort = (EditText) findViewById(R.id.et_per_settings_import);
        mIMProxyHost = (EditText) findViewById(R.id.et_per_settings_improxyhost);
        mIMUser = (EditText) findViewById(R.id.et_per_settings_imid);
        mIMPassword = (EditText) findViewById(R.id.et_per_settings_impassword);
        mBtnIMProxyProtocolMore = (ImageButton) findViewById(R.id.ib_settingmore_improxyagreement);
        mSBUseProxy = (SlipButton) findViewById(R.id.sb_useproxy); // 滑动按钮
        mPersonalSetting = (RelativeLayout) findViewById(R.id.per_settings_pic_all);
        // The avatar block is hidden on this screen, so showSelectPhotoDialog and the avatar flow
        // below are reachable only if this line changes.
        mPersonalSetting.setVisibility(View.GONE);

        //是否使用服务管理平台
        isByService=getPrivilegeService.getBoolean(PrivilegeUtil.IF_BY_SERVICE, PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
        // setChecked runs before any listener exists on the switch; initServiceSetting attaches it
        // later in onCreate.
        mUseService = (SwitchCompat) findViewById(R.id.sc_use_uum);
        mUseService.setChecked(isByService);
        mUseInnernetCb = (CheckBox) findViewById(R.id.cb_if_innernet);
        boolean isUseInnerNet = getPrivilegeService.getBoolean(
                PrivilegeUtil.IF_USE_INNERNET,
                PrivilegeUtil.DEFAULT_IF_USE_INNERNET);
        mUseInnernetCb.setChecked(isUseInnerNet);
        // Written and committed on every toggle, independent of onPause and mComputeConfiguration.
        mUseInnernetCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getPrivilegeService.putBoolean(
                        PrivilegeUtil.IF_USE_INNERNET, isChecked);
                getPrivilegeService.commit();
            }
        });

        // Relies on initPersonalSetting having bound these layouts first; the visibility rule is
        // the same one serviceConfig applies when the switch changes.
        if (isByService) {
            mUUMSetting.setVisibility(View.VISIBLE);
            mNetWorkSetting.setVisibility(View.GONE);
            mPocSetting.setVisibility(View.GONE);
        } else {
            mNetWorkSetting.setVisibility(View.VISIBLE);
            mPocSetting.setVisibility(View.VISIBLE);
            mUUMSetting.setVisibility(View.GONE);
        }

        //手机外放的设置
        mSBPlayUseReceiver = (CheckBox) findViewById(R.id.cb_play_use_receiver);
        mInfoAlertShakeSBtn = (CheckBox) findViewById(R.id.cb_info_alert_shake);
        mInfoAlertSoundSBtn = (CheckBox) findViewById(R.id.cb_info_alert_sound);
        // 值初始化
        // 获取xmpp proxy生效值
        Boolean proxyUsed = mXMPPConfig.getBoolean("xmpp_proxyused", Constants.DEFAULT_XMPPPROXYUSED);
        // 修改滑块状态
        mSBUseProxy.setCheck(proxyUsed);
        // 启用或禁用XMPP Proxy相关配置项
        updateIM(proxyUsed);

        // The key is spelled paly_use_receiver in both the read here and the write in the
        // listener, so the two must stay identical.
        Boolean playUseReceiver = mXMPPConfig.getBoolean("paly_use_receiver", Constants.DEFAULT_PLAY_USE_RECEIVER);
        mSBPlayUseReceiver.setChecked(playUseReceiver);

        boolean infoAlertShake = mXMPPConfig.getBoolean("info_alert_shake", true);
        mInfoAlertShakeSBtn.setChecked(infoAlertShake);

        boolean infoAlertSound = mXMPPConfig.getBoolean("info_alert_sound", true);
        mInfoAlertSoundSBtn.setChecked(infoAlertSound);

        // Text is filled before any text watcher exists, so loading does not mark the
        // configuration as changed.
        mIMhost.setText(mXMPPConfig.getString("login_xmpp_host", "203.0.113.81"));
        mIMPort.setText("" + mXMPPConfig.getInt("login_xmpp_port", Constants.DEFAULT_XMPPPORT));
        mIMProxyHost.setText(mXMPPConfig.getString("xmpp_proxyhost", "192.168.27.241"));
        mIMUser.setText(mXMPPConfig.getString("xmpp_proxyuserid", Constants.DEFAULT_XMPPPROXYUSERID));
        mIMPassword.setText(mXMPPConfig.getString("xmpp_proxypassword", Constants.DEFAULT_XMPPPROXYPASSWORD));
        mIMProxyType.setText(mXMPPConfig.getString("xmpp_proxytype", "HTTP"));
        // Turning the proxy on or off marks the configuration for saving in onPause and enables or
        // disables the proxy fields to match.
        mSBUseProxy.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                ScreenSettingsNew.this.mComputeConfiguration = true;
                updateIM(CheckState);
            }
        });

        mSBPlayUseReceiver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Written straight to mXMPPConfig when toggled, not deferred to onPause.
                mXMPPConfig.putBoolean("paly_use_receiver", isChecked, true);
            }
        });

        mInfoAlertShakeSBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mXMPPConfig.putBoolean("info_alert_shake", isChecked, true);
            }
        });

        mInfoAlertSoundSBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mXMPPConfig.putBoolean("info_alert_sound", isChecked, true);
            }
        });

        // updateIM disables this row when no proxy is used, and a disabled view does not deliver
        // clicks, so the type dialog opens only while the proxy is on.
        mRLProxyType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

    }

    private void initLocationSetting() {
        mLocationReportSBtn = (SwitchCompat) findViewById(R.id.sc_report_location);
        mLocationReportIntervalETxt = (EditText) findViewById(R.id.et_location_report_interval);
        final LinearLayout layout = (LinearLayout) findViewById(R.id.ll_location_report_interval);
        // Reporting defaults to on; the interval row is shown and its field enabled only while it
        // is on.
        boolean locationReportCheck = mConfigurationService.getBoolean("location_report", true);
        mLocationReportSBtn.setChecked(locationReportCheck);
        if (locationReportCheck) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        // The interval is stored in milliseconds and shown in seconds: the default 60000 is
        // displayed as 60.
        int locationReportinterval = mConfigurationService.getInt("location_report_interval", 60000);
        mLocationReportIntervalETxt.setText(locationReportinterval / 1000 + "");
        if (locationReportCheck) {
            mLocationReportIntervalETxt.setEnabled(true);
        } else {
            mLocationReportIntervalETxt.setEnabled(false);
        }
        // Stores the new state, updates the interval row, and, when the XMPP engine is already
        // started, asks its status manager to reset location reporting; when the engine is not
        // started only the stored value changes.
        mLocationReportSBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfigurationService.putBoolean("location_report", isChecked, true);
                if (isChecked) {
                    mLocationReportIntervalETxt.setEnabled(true);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    mLocationReportIntervalETxt.setEnabled(false);
                    layout.setVisibility(View.GONE);
                }


                if (XmppEngine.getInstance().isStarted()) {
                    XmppEngine.getInstance().getStatusManager().resetLocationReport();
                }
            }
        });
        // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so text
        // such as 1.5 can be typed and fails parseInt.
        mLocationReportIntervalETxt.setKeyListener(new DigitsKeyListener(false, true));
        // Attached after the initial setText, so loading the stored value does not write it back.
        mLocationReportIntervalETxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse keeps the fallback of 60: clearing the field or typing
                // 1.5 stores 60000 ms, while 90 stores 90000 ms.
                int interval = 60;
                try {
                    interval = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Values outside 1 to MAX_INTER seconds are not stored, so typing 8000 leaves the
                // last stored interval unchanged; ifOk then blocks leaving the screen.
                if (interval > 0 && interval <= MAX_INTER) {
                    mConfigurationService.putInt("location_report_interval", interval * 1000, true);

                    if (XmppEngine.getInstance().isStarted()) {
                        XmppEngine.getInstance().getStatusManager().resetLocationReport();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shared between the dialog callbacks: the list click updates it and the OK button copies it
     * into mIMProxyType.
     */
    String chooseProxyType = null;

    private void showDialog() {
        chooseProxyType = mIMProxyType.getText().toString();
        // HTTP maps to 0, SOCKS4 to 1, SOCKS5 to 2, and any other text preselects 0; with SOCKS5
        // shown the third entry starts checked.
        int index = 0;
        if ("HTTP".equals(chooseProxyType)) {
            index = 0;
        } else if ("SOCKS4".equals(chooseProxyType)) {
            index = 1;
        } else if ("SOCKS5".equals(chooseProxyType)) {
            index = 2;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle(R.string.settinginfo_improxyagreement);
        b.setSingleChoiceItems(R.array.proxy_type, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only list positions 0 to 2 are accepted, which assumes proxy_type holds the
                // three types in the order used above.
                if (which > -1 && which < 3) {
                    chooseProxyType = getResources().getStringArray(R.array.proxy_type)[which];
                }
            }
        });

        // The choice reaches mIMProxyType only on OK; dismissing the dialog any other way leaves
        // the shown type and the flag untouched.
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIMProxyType.setText(chooseProxyType);
                // Setting the flag makes onPause save the new type along with the rest of the XMPP
                // fields.
                mComputeConfiguration = true;
            }
        });
        Dialog dialog = b.create();
        dialog.show();

    }

    // 启用或禁用XMPP Proxy相关配置项
    protected void updateIM(boolean state) {

        // The state argument, not the slider's own state, drives the enable flags below.
        Log.v("wang", "mSBUseProxy.isChecked() = " + mSBUseProxy.isChecked());
        if (state) {
            mRLProxyType.setEnabled(true);
            mIMProxyHost.setEnabled(true);
            mIMUser.setEnabled(true);
            mIMPassword.setEnabled(true);
            mBtnIMProxyProtocolMore.setClickable(true);
        } else {
            // Disabled fields keep their text, and onPause still saves it when the configuration
            // is flagged.
            mRLProxyType.setEnabled(false);
            mIMProxyHost.setEnabled(false);
            mIMUser.setEnabled(false);
            mIMPassword.setEnabled(false);
            mBtnIMProxyProtocolMore.setClickable(false);
        }
    }


    private void initServiceSetting() {
        mUUMPreferredIP = (EditText) findViewById(R.id.et_per_settings_uumhost);
        mUUMAlternativeIP = (EditText) findViewById(R.id.et_per_settings_uumhost2);
        mUUMPort = (EditText) findViewById(R.id.et_per_settings_uumport);
        // The service port is stored and read as a string here, unlike the POC port, which is an
        // int.
        mUUMPreferredIP
                .setText(getPrivilegeService
                        .getString(
                                PrivilegeUtil.PRIVILEGE_MAIN_SERVICEIP,
                                PrivilegeUtils.DEFAULT_PRIVILEGE_MAIN_SERVICEIP));
        mUUMAlternativeIP
                .setText(getPrivilegeService
                        .getString(
                                PrivilegeUtil.PRIVILEGE_ALTER_SERVICEIP,
                                PrivilegeUtils.DEFAULT_PRIVILEGE_ALTER_SERVICEIP));
        mUUMPort.setText(getPrivilegeService
                .getString(PrivilegeUtil.PRIVILEGE_SERVICE_PORT,
                        PrivilegeUtils.DEFAULT_PRIVILEGE_SERVICE_PORT));
        // Attached after initIMSetting set the initial checked state, so only user changes reach
        // serviceConfig.
        mUseService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mComputeConfiguration = true;
                serviceConfig(isChecked);
            }
        });

    }

    // 启用或禁用权限管理相关配置项
    protected void serviceConfig(boolean state) {

        // Service mode shows only the UUM section; otherwise the SIP server and POC sections are
        // shown and the UUM section is hidden.
        if (state) {
            getPrivilegeService.putBoolean(PrivilegeUtil.IF_BY_SERVICE, true);
            getPrivilegeService.commit();
            mUUMSetting.setVisibility(View.VISIBLE);
            mNetWorkSetting.setVisibility(View.GONE);
            mPocSetting.setVisibility(View.GONE);
        } else {
            getPrivilegeService.putBoolean(PrivilegeUtil.IF_BY_SERVICE, false);
            getPrivilegeService.commit();
            mNetWorkSetting.setVisibility(View.VISIBLE);
            mUUMSetting.setVisibility(View.GONE);
            mPocSetting.setVisibility(View.VISIBLE);
        }

    }

    private void initDecodeSetting() {
        mRLSoundDecode = (RelativeLayout) findViewById(R.id.rl_sounddecode);
        mRLVideoDecode = (RelativeLayout) findViewById(R.id.rl_videodecode);
        mBtnSoundMore = (ImageButton) findViewById(R.id.ib_settingmore_sounddecode);
        mBtnVideoMore = (ImageButton) findViewById(R.id.ib_settingmore_vediodecode);
        mRingsetLayout=(RelativeLayout)findViewById(R.id.rl_ringset);
        mVedioSizeSp = (Spinner) findViewById(R.id.sp_vedio_size);
        ArrayAdapter<ScreenQoSVsize> adapterVsize = new ArrayAdapter<ScreenQoSVsize>(this, android.R.layout.simple_spinner_item,
                sSpinnerVsizeItems);
        adapterVsize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVedioSizeSp.setAdapter(adapterVsize);
        //视频格式
        mVedioSizeSp.setSelection(ScreenQoSVsize.getSpinnerIndex(tmedia_pref_video_size_t.valueOf(mConfigurationService.getString(
                NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE))));
        mVedioSizeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sSpinnerVsizeItems directly, which holds because the adapter
                // was built from that same array.
                final ScreenQoSVsize sqs = sSpinnerVsizeItems[position];
                mConfigurationService.putString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, sqs.mValue.toString());
                // The size is committed first and then read back from the configuration to set the
                // media engine default, so the engine and the stored value stay the same; both
                // sides depend on toString and valueOf using the same form.
                mConfigurationService.commit();
                // update the engine configuration
                MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(mConfigurationService.getString(
                        NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mRLSoundDecode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both codec dialogs are shown as fragments under the same tag through the support
                // fragment manager.
                FragmentManager fm = getSupportFragmentManager();
                AudioCodecDialog audioCodecDialog = new AudioCodecDialog();
                audioCodecDialog.show(fm, "dialog");

            }
        });
        mRLVideoDecode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                VedioCodecDialog videoCodecDialog = new VedioCodecDialog();
                videoCodecDialog.show(fm, "dialog");
            }
        });

        mRingsetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRingtone();
            }
        });

    }

    private void setRingtone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CommonDialog);
        builder.setTitle(R.string.set_ringtone);
        // Maps ring id to the asset name of the ring file.
        final HashMap<String,String> ringMap=XmppEngine.getInstance().getStatusManager().getRingMap();
        final String [] ringsArr=new String[ringMap.size()];
        final String [] ringsId=new String[ringMap.size()];
        // ringsArr supplies the labels and ringsId the ids at the same positions; this pairing
        // relies on the unchanged map's value and key views iterating in the same order.
        ringMap.values().toArray(ringsArr);
        ringMap.keySet().toArray(ringsId);

        // number counts keys in keySet order up to the current ring id. With no ring id, or one
        // that is not in the map, it is 0, and the first entry is preselected.
        int number=0;
        String ringId=XmppEngine.getInstance().getContactGroupManager().getRingId();
        if(!FecUtil.isNullString(ringId)){
            for(String s:ringMap.keySet()){
                if(ringId.equals(s)){
                    break;
                }
                number++;
            }
            if(number>=ringsId.length){
                number=0;
            }
        }

        // A final copy is needed so the anonymous listener can capture the preselected index.
        final int finalNumber = number;
        DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
            // Holds the last tapped list position, starting at the preselected one, so confirming
            // without tapping saves the ring that was already current.
            int selected=finalNumber;
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // One listener serves the list and both buttons: the button constants are negative
                // and list positions are zero or more, so the default branch handles only list
                // taps.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Engine.getInstance().getSoundService().stopRingTone();
                        // Stops any preview before storing the id at the last selected position.
                        XmppEngine.getInstance().getContactGroupManager().setRing(ringsId[selected]);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Engine.getInstance().getSoundService().stopRingTone();
                        break;

                    default:
                        // The asset is looked up through the id, and the previous preview is
                        // stopped before the new one starts; a missing asset is only logged, while
                        // selected has already moved to the tapped entry.
                        String ringName=ringMap.get(ringsId[which]);
                        selected=which;
                        try {
                            AssetFileDescriptor afd=getAssets().openFd(ringName);
                            Engine.getInstance().getSoundService().stopRingTone();
                            Engine.getInstance().getSoundService().startRingTone(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Not cancelable, so the dialog closes only through OK or Cancel, and both branches stop a
        // running preview.
        builder.setCancelable(false);
        //设置正面按钮
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancle,listener);
        //设置列表项
        builder.setSingleChoiceItems(ringsArr, number, listener);
        //显示对话框
        builder.create().show();
    }

    private void initCameraSetting() {
        mFrontCameraRb = (RadioButton) findViewById(R.id.rb_camera_front);
        mBackCameraRb = (RadioButton) findViewById(R.id.rb_camera_back);

        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // at the end of this method do not write the value back.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                switch (v.getId()) {
                    case R.id.rb_camera_front:
                        // A click on an already checked button still commits the same value;
                        // nothing is written for a button that ends up unchecked.
                        if (checked) {
                            mConfigurationService.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
                            mConfigurationService.commit();
                        }
                        break;
                    case R.id.rb_camera_back:
                        if (checked) {
                            mConfigurationService.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, false);
                            mConfigurationService.commit();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mFrontCameraRb.setOnClickListener(listener);
        mBackCameraRb.setOnClickListener(listener);

        // Defaults to the front camera when nothing is stored.
        boolean isFront = mConfigurationService.getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
        if (isFront) {
            mFrontCameraRb.setChecked(true);
        } else {
            mBackCameraRb.setChecked(true);
        }
    }

    private void showLogDebugDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
        builder.setTitle("打印调试日志");
        builder.setView(R.layout.dialog_debug_log);
        // The only button has no listener and just dismisses the dialog showing dialog_debug_log.
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }

    private void initAutoUpdate() {
        mSBautoupdate = (SwitchCompat) findViewById(R.id.sc_auto_update);
        // Stored with the Ngn configuration service, not mXMPPConfig, and written through on every
        // toggle.
        boolean autoupdate = mConfigurationService.getBoolean("auto_update", Constants.DEFAULT_AUTOUPDATE);
        mSBautoupdate.setChecked(autoupdate);
        mSBautoupdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfigurationService.putBoolean("auto_update", isChecked, true);
            }
        });

        RelativeLayout logLayout = (RelativeLayout) findViewById(R.id.rl_debug_log);
        logLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogDebugDialog();
            }
        });
    }

    private void initNetworkSetting() {
        mServerSettingsLayout = (LinearLayout) findViewById(R.id.ll_server_settings);
        mPreferredIP = (EditText) findViewById(R.id.et_per_settings_fstipadress);
        mAlternativeIP = (EditText) findViewById(R.id.et_per_settings_scdipadress);
        mSIPPort = (EditText) findViewById(R.id.et_per_settings_port);
        mPrivateID = (EditText) findViewById(R.id.et_per_settings_pirvateid);
        mCallFirstNum = (EditText) findViewById(R.id.et_per_settings_callfirstword);
        // 值初始化
        mPreferredIP.setText(mXMPPConfig.getString("sip_host", "203.0.113.92"));
        mAlternativeIP.setText(mXMPPConfig.getString("sip_host_1", "203.0.113.92"));
        mSIPPort.setText(Integer.toString(mXMPPConfig.getInt("sip_port", Constants.DEFAULT_SIPPORT)));
        mPrivateID.setText(mXMPPConfig.getString("private_id", "1234"));
        mCallFirstNum.setText(mXMPPConfig.getString("call_first_num", "9"));
        // 任一SIP配置项改动后标记需要保存配置
        TextWatcher sipTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ScreenSettingsNew.this.mComputeConfiguration = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mPreferredIP.addTextChangedListener(sipTextWatcher);
        mAlternativeIP.addTextChangedListener(sipTextWatcher);
        mSIPPort.addTextChangedListener(sipTextWatcher);
        mPrivateID.addTextChangedListener(sipTextWatcher);
        mCallFirstNum.addTextChangedListener(sipTextWatcher);
    }

    private void initPersonalSetting() {
        mRLPerStatus = (RelativeLayout) findViewById(R.id.rl_perstatus);
        mRLPerVcard = (RelativeLayout) findViewById(R.id.rl_pervcard);
        mRLPermission = (RelativeLayout) findViewById(R.id.rl_permission);
        mRLTheme = (RelativeLayout) findViewById(R.id.rl_theme);

        // The three section layouts bound here are shown and hidden later by initIMSetting and
        // serviceConfig, which is why onCreate calls this method first.
        mPersetting_ll = (LinearLayout) findViewById(R.id.setting_personal);
        mNetWorkSetting = (LinearLayout) findViewById(R.id.include_common_server_settings);
        mUUMSetting = (LinearLayout) findViewById(R.id.include_uum_server_settings);
        mPocSetting = (LinearLayout) findViewById(R.id.setting_poctalk);
        mDisplayname = (EditText) findViewById(R.id.et_per_settings_displayname);
        mSign = (EditText) findViewById(R.id.et_per_settings_sign);

        mivAvatar = (ImageView) findViewById(R.id.per_settings_pic);
        mivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog();
            }
        });
        // The vCard is loaded on the calling thread from the shared connection; a failed load is
        // only logged and the fields then show whatever the vCard already holds.
        if (ConnectionUtils.vCard != null) {
            try {
                ConnectionUtils.vCard.load(ConnectionUtils.getConnection());
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDisplayname.setText(ConnectionUtils.vCard.getNickName());
            mSign.setText(ConnectionUtils.vCard.getField("DESC"));
        }

        mStatus = (TextView) findViewById(R.id.tv_per_settings_status);
        mTheme = (TextView) findViewById(R.id.tv_per_settings_status);

        // Each row opens another screen through the engine's screen service rather than starting
        // an intent here.
        mRLPerStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击状态按钮，弹出状态按钮选择界面
                ((Engine) Engine.getInstance()).getScreenService().show(ScreenSettingsState.class);
            }
        });

        mRLPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击权限管理，跳往权限管理界面
                ((Engine) Engine.getInstance()).getScreenService().show(ScreenSettingsPermission.class);
            }
        });

        mRLPerVcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Engine) Engine.getInstance()).getScreenService().show(ContactVcard.class);

            }
        });

        mRLTheme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Engine) Engine.getInstance()).getScreenService().show(ScreenSettingsTheme.class);
            }
        });

        mSB2G3GDownload = (CheckBox) findViewById(R.id.cb_download_2g3g);
        mSB2G3GDownload.setChecked(mConfig.getBoolean("auto_download_2g3g", Constants.DEFAULT_AUTODOWNLOAD2G3G));
        mSB2G3GDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is read back from the check box and committed at once; a failed commit
                // only shows a toast and leaves the box checked as the user set it.
                mConfig.putBoolean("auto_download_2g3g", mSB2G3GDownload.isChecked());
                if (!mConfig.commit()) {
                    Toast.makeText(ScreenSettingsNew.this, "设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void updateAvatar() {
        File img = new File(tmpAvatarName);
        if (img.exists()) {
            // Clearing the drawable first makes the view reload the image even though the URI is
            // the same temp path as before.
            mivAvatar.setImageDrawable(null);
            mivAvatar.setImageURI(Uri.fromFile(img));
        }
    }

    private void showSelectPhotoDialog() {
        new AlertDialog.Builder(this).setTitle("头像设置")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The camera writes straight into tmpAvatarName through EXTRA_OUTPUT,
                        // while the gallery returns the picked image's URI in the result data.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpAvatarName)));
                        startActivityForResult(intent, PHOTOHRAPH);
                    }
                }).setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM); //请求相册中的照片
            }
        }).show();
    }

    /**
     * Built once when the class loads, from the value ConnectionUtils.avatar has at that moment.
     */
    private static String tmpAvatarName = ConnectionUtils.avatar + "temp.jpg";
    String from = "";
    /**
     * Request codes for the avatar flow; NONE is also compared with the result code, where 0
     * equals Activity.RESULT_CANCELED.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * ImageFlag is "1" between uploading new avatar copies and a successful vCard save; the three
     * strings hold the remote paths built in upLoadHead, not image data.
     */
    protected String ImageFlag = "0";
    protected String ImageLBase64, ImageMBase64, ImageSBase64;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Acrophone", "onActivityResult requestCode = " + requestCode);
        // A cancelled camera, gallery or crop activity stops the flow here.
        if (resultCode == NONE) {
            return;
        }
        // Handled before the null check because a camera result may carry no data when the output
        // file was set; the photo already sits in the temp file.
        if (requestCode == PHOTOHRAPH) {
            Log.d("Acrophone", "设置文件保存路径这里放在跟目录下");
            File picture = new File(tmpAvatarName);
            startPhotoZoomAndSave(Uri.fromFile(picture), tmpAvatarName);
        }
        if (data == null) {
            return;
        }
        // A gallery pick crops the picked URI into the temp file.
        if (requestCode == PHOTOZOOM) {
            startPhotoZoomAndSave(data.getData(), tmpAvatarName);
        }
        // Only a crop result with extras moves on to the save and upload steps.
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Log.d("Acrophone", "extras != null");
                // Writes three copies from the cropped file at sizes 32, 96 and 256 with suffixes
                // _S, _M and _L, which are the local files upLoadHead sends.
                Util.saveHeadToSdcard(tmpAvatarName, Util.AVATARPATH + "/"
                        + ConnectionUtils.loginName + "/vcard/" + ConnectionUtils.loginName
                        + "@" + ConnectionUtils.host
                        + "_S.jpg", 32);
                Util.saveHeadToSdcard(tmpAvatarName, Util.AVATARPATH + "/"
                        + ConnectionUtils.loginName + "/vcard/" + ConnectionUtils.loginName
                        + "@" + ConnectionUtils.host
                        + "_M.jpg", 96);
                Util.saveHeadToSdcard(tmpAvatarName, Util.AVATARPATH + "/"
                        + ConnectionUtils.loginName + "/vcard/" + ConnectionUtils.loginName
                        + "@" + ConnectionUtils.host
                        + "_L.jpg", 256);

                ImageFlag = "1";
                // Types 0, 1 and 2 upload the L, M and S copies and fill the matching remote path
                // fields before saveVcardAvatar reads them.
                for (int i = 0; i < 3; i++) {
                    upLoadHead(i);
                }
                // The cropped file is Base64-encoded and decoded back to bytes to set the vCard
                // avatar.
                ConnectionUtils.vCard.setAvatar(StringUtils.decodeBase64(FormatTools.setFileToBase64(
                        new File(tmpAvatarName))));
                saveVcardAvatar(ConnectionUtils.vCard);
                updateAvatar();
            }
        }
    }

    /**
     * 上传头像
     *
     * @param type 0 大图，1 中图，2 小图
     */
    private void upLoadHead(int type) {
        // Builds the local path and, from a time string, the remote name; for type 1 the result is
        // the _M.jpg file, remote name time + M.txt and ImageMBase64 = vCard/<login>/<remote
        // name>.
        String localFileName = Util.AVATARPATH + "/"
                + ConnectionUtils.loginName + "/vcard/" + ConnectionUtils.loginName
                + "@" + ConnectionUtils.host;
        String remoteFileName = ConnectionUtils.getStringTimeNew();
        switch (type) {
            case 0:
                localFileName = localFileName + "_L.jpg";
                remoteFileName = remoteFileName + "L.txt";
                ImageLBase64 = "vCard/" + ConnectionUtils.loginName + "/" + remoteFileName;
                break;
            case 1:
                localFileName = localFileName + "_M.jpg";
                remoteFileName = remoteFileName + "M.txt";
                ImageMBase64 = "vCard/" + ConnectionUtils.loginName + "/" + remoteFileName;
                break;
            case 2:
                localFileName = localFileName + "_S.jpg";
                remoteFileName = remoteFileName + "S.txt";
                ImageSBase64 = "vCard/" + ConnectionUtils.loginName + "/" + remoteFileName;
                break;
            // Any other type leaves both names without a suffix and sets no path field.
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("localFileName", localFileName);
        bundle.putString("remoteFileName", remoteFileName);
        bundle.putString("uploadType", "head");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The upload runs in a service reached by action, with setPackage limiting the intent to
        // this app's own package.
        intent.setAction("connect_update_ftp_service");
        intent.setPackage(IMSDroid.getInstance()
                .getApplicationContext().getPackageName());
        startService(intent);

    }

    private void saveVcardAvatar(final VCard vCard) {
        // The path fields are written only while ImageFlag is "1", and each only when its upload
        // set it.
        if (ImageFlag.equals("1")) {
            vCard.setField("AVATAR_FLAG", ImageFlag);
            if (ImageSBase64 != null) {
                vCard.setField("AVATAR_S", ImageSBase64);
            }
            if (ImageMBase64 != null) {
                vCard.setField("AVATAR_M", ImageMBase64);
            }
            if (ImageLBase64 != null) {
                vCard.setField("AVATAR_L", ImageLBase64);
            }
        }
        // The network save runs off the main thread, and the toast is shown back on it in
        // onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = false;

                // Without an authenticated connection the result stays false, the failure toast is
                // shown and the path fields are kept.
                if (ConnectionUtils.getConnection() != null && ConnectionUtils.getConnection().isAuthenticated()) {
                    try {
                        vCard.save(ConnectionUtils.getConnection());
                        result = true;
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(ScreenSettingsNew.this,
                            "个人名片头像保存成功", Toast.LENGTH_SHORT).show();
                    // Clearing the paths and the flag after success keeps a later save from
                    // writing the same avatar fields again.
                    ImageLBase64 = null;
                    ImageMBase64 = null;
                    ImageSBase64 = null;
                    ImageFlag = "0";
                } else {
                    Toast.makeText(ScreenSettingsNew.this,
                            "个人名片头像保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();

    }

    /**
     * Requests a square crop of uri written to fileName; the result returns with PHOTORESOULT, so
     * both the camera and gallery paths end in the same save branch.
     */
    public void startPhotoZoomAndSave(Uri uri, String fileName) {
        Log.d("Acrophone", "startPhotoZoom uri = " + uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", Uri.fromFile(new File(fileName)));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Loads the account's vCard, sets the file's bytes and their Base64 form as the avatar and
     * saves it; XMPP and IO errors go to the caller.
     */
    public static void changeImage(XMPPConnection connection, File f)
            throws XMPPException, IOException {
        VCard vcard = new VCard();
        vcard.load(connection);
        byte[] bytes = getFileBytes(f);
        String encodedImage = StringUtils.encodeBase64(bytes);
        vcard.setAvatar(bytes, encodedImage);
        vcard.save(connection);
    }

    /**
     * Reads the whole file with a single read call; a 2048-byte file needs that call to return
     * 2048, otherwise an IOException is thrown, and the stream is closed in every case.
     */
    private static byte[] getFileBytes(File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int bytes = (int) file.length();
            byte[] buffer = new byte[bytes];
            int readBytes = bis.read(buffer);
            if (readBytes != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    @Override
    protected void onPause() {

        Log.v("isByService", "" + isByService);
        // Reads the stored flag rather than isByService, because serviceConfig may have committed
        // a new value since onCreate.
        boolean isCheck = getPrivilegeService.getBoolean(
                PrivilegeUtil.IF_BY_SERVICE,
                PrivilegeUtil.DEFAULT_IF_BY_SERVICE);

        // 服务管理平台
        if (isCheck) {
            // 主IP
            getPrivilegeService.putString(
                    PrivilegeUtil.PRIVILEGE_MAIN_SERVICEIP, mUUMPreferredIP
                            .getText().toString().trim());
            // 备份IP
            getPrivilegeService
                    .putString(PrivilegeUtil.PRIVILEGE_ALTER_SERVICEIP,
                            mUUMAlternativeIP.getText().toString().trim());
            // 端口号
            getPrivilegeService.putString(
                    PrivilegeUtil.PRIVILEGE_SERVICE_PORT, mUUMPort.getText()
                            .toString().trim());
            // The UUM addresses are trimmed and saved only in service mode; otherwise the stored
            // addresses stay as they were.
            getPrivilegeService.commit();
        }
        if (!getPrivilegeService.commit()) {
            Log.e(TAG, "getPrivilegeService  Failed to commit() configuration");
        }
        // The POC host is always saved, even when empty.
        store.putString(AcroPocUtil.POC_SERVICE_HOST, mPocIP.getText().toString().trim());
        // An empty port shows a toast and keeps the stored port; a value such as 5060x fails
        // parseInt, is only logged, and also keeps the stored port.
        if (!mPocPort.getText().toString().trim().equals("")) {
            try {
                store.putInt(AcroPocUtil.POC_SERVICE_PORT, Integer.parseInt(mPocPort.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "端口号不能为空，保存失败", Toast.LENGTH_SHORT).show();
        }
        store.commit();
        // The SIP and XMPP fields are written only when some listener set the flag since the last
        // save.
        if (mComputeConfiguration) {
            mXMPPConfig.putString("sip_host", mPreferredIP.getText().toString().trim());
            // An unparsable SIP port is replaced by Constants.DEFAULT_SIPPORT, passed in as the
            // fallback.
            mXMPPConfig.putInt("sip_port", NgnStringUtils.parseInt(mSIPPort.getText().toString().trim(), Constants.DEFAULT_SIPPORT));
            mXMPPConfig.putString("private_id", mPrivateID.getText().toString().trim());
            mXMPPConfig.putString("call_first_num", mCallFirstNum.getText().toString().trim());
            // 提交修改后的配置，并重新计算某些配置
            if (!mConfigurationService.commit()) {
                Log.e(TAG, "Failed to commit() configuration");
            }
            // The alternative address is saved under two keys in two stores, mConfig and
            // mXMPPConfig.
            mConfig.putString("network_pcscf_host2", mAlternativeIP.getText().toString().trim());
            mXMPPConfig.putString("sip_host_1", mAlternativeIP.getText().toString().trim());

            mXMPPConfig.putString("login_xmpp_host", mIMhost.getText().toString().trim());
            mXMPPConfig.putInt("login_xmpp_port", NgnStringUtils.parseInt(mIMPort.getText().toString().trim(), Constants.DEFAULT_XMPPPORT));

            mXMPPConfig.putBoolean("xmpp_proxyused", mSBUseProxy.isChecked());
            mXMPPConfig.putString("xmpp_proxyhost", mIMProxyHost.getText().toString().trim());
            mXMPPConfig.putString("xmpp_proxyuserid", mIMUser.getText().toString().trim());
            mXMPPConfig.putString("xmpp_proxypassword", mIMPassword.getText().toString().trim());
            mXMPPConfig.putString("xmpp_proxytype", mIMProxyType.getText().toString().trim());

            // Display name and signature are saved to the shared vCard synchronously, and only
            // when the connection is authenticated; errors are logged and the screen still pauses.
            if (ConnectionUtils.vCard != null) {
                ConnectionUtils.vCard.setNickName(mDisplayname.getText().toString());
                ConnectionUtils.vCard.setField("DESC", mSign.getText().toString());
                ConnectionUtils.vCard.setField("AVATAR_FLAG", "0");

                try {
                    if (ConnectionUtils.getConnection().isAuthenticated()) {
                        ConnectionUtils.vCard.save(ConnectionUtils
                                .getConnection());
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 提交修改后的配置，并重新计算某些配置
            if (!mXMPPConfig.commit()) {
                Log.e(TAG, "Failed to commit() configuration");
            } else {
                Log.i(TAG, "commit success");
                // After a successful commit, a connection that is not authenticated is reset.
                if (!ConnectionUtils.getConnection().isAuthenticated()) {
                    Log.i(TAG, "resetConnection");
                    ConnectionUtils.resetConnection();
                }
            }

            // 个人
            if (!mConfig.commit()) {
                Log.e(TAG, "Failed to commit() configuration");
            }

            // Clearing the flag means a later pause without new edits skips this whole block.
            mComputeConfiguration = false;
        }
        // Called after all saves, so the stores are written before the base class pauses.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server settings block is shown only when the screen was opened with from set to
        // login; a null, empty or other value hides it.
        if(!TextUtils.isEmpty(from)){
            if (from.equals("login")) {
                mServerSettingsLayout.setVisibility(View.VISIBLE);
            } else {
                mServerSettingsLayout.setVisibility(View.GONE);
            }
        }else{
            mServerSettingsLayout.setVisibility(View.GONE);
        }
        // The fields are filled again from the shared vCard each time the screen comes to the
        // front.
        if (ConnectionUtils.vCard != null) {
            mDisplayname.setText(ConnectionUtils.vCard.getNickName());
            mSign.setText(ConnectionUtils.vCard.getField("DESC"));
        }

    }

    private void updateAndGetAvatar() {
        String ftpAvatarName = Util.AVATARPATH + "/"
                + ConnectionUtils.loginName + "/vcard/" + ConnectionUtils.loginName
                + "@" + ConnectionUtils.host
                + "_M.jpg";
        File file = new File(ftpAvatarName);
        if (file != null && file.exists()) {
            mivAvatar.setImageDrawable(null);
            mivAvatar.setImageURI(Uri.parse(ftpAvatarName));
        } else {
            Util.loadImage(ConnectionUtils.vCard, ConnectionUtils.loginName + "@"
                    + ConnectionUtils.host);
            if (ConnectionUtils.vCard.getField("AVATAR_S") != null) {
                Log.v("acrophone", "mVcard.getAvatarPathS() = "
                        + ConnectionUtils.vCard.getField("AVATAR_S"));
                Util.doLoadFile(ConnectionUtils.loginName
                                + "@" + ConnectionUtils.host
                                + "_S.jpg",
                        ConnectionUtils.vCard.getField("AVATAR_S"), "vcard_avatar");
            }
            if (ConnectionUtils.vCard.getField("AVATAR_M") != null) {
                Log.v("acrophone", "mVcard.getAvatarPathM() = "
                        + ConnectionUtils.vCard.getField("AVATAR_M"));
                Util.doLoadFile(ConnectionUtils.loginName
                                + "@" + ConnectionUtils.host
                                + "_M.jpg",
                        ConnectionUtils.vCard.getField("AVATAR_M"), "vcard_avatar");
            }
            if (ConnectionUtils.vCard.getField("AVATAR_L") != null) {
                Log.v("acrophone", "mVcard.getAvatarPathL() = "
                        + ConnectionUtils.vCard.getField("AVATAR_L"));
                Util.doLoadFile(ConnectionUtils.loginName
                                + "@" + ConnectionUtils.host
                                + "_L.jpg",
                        ConnectionUtils.vCard.getField("AVATAR_L"), "vcard_avatar");
            }
        }
    }

    /**
     * Holds the language picked in the open dialog until OK is pressed.
     */
    private int tmpSelect;

    private void initLanguageSetting() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_set_language);
        TextView lanTv = (TextView) findViewById(R.id.tv_app_language);
        final String[] lanArr = getResources().getStringArray(R.array.language);
        // Read once when the screen is set up; the stored index must fall within the language
        // array or the lookup below throws.
        final int lanIndex = mXMPPConfig.getInt("app_language_index", 0);
        lanTv.setText(lanArr[lanIndex]);

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -2 and -1 are the negative and positive button constants; any other value is a
                // list position.
                switch (which) {
                    case -2:
                        break;
                    case -1:
                        // A restart is offered only when the pick differs from the stored
                        // language.
                        if (tmpSelect != lanIndex) {
                            askRestartApp(tmpSelect);
                        }
                        break;

                    default:
                        tmpSelect = which;
                        break;
                }
            }
        };

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset each time the dialog opens so an earlier unconfirmed pick is discarded.
                tmpSelect = lanIndex;
                AlertDialog.Builder builder = new AlertDialog.Builder(ScreenSettingsNew.this, R.style.CommonDialog);
                builder.setSingleChoiceItems(lanArr, lanIndex, listener);
                builder.setTitle("切换语言");
                builder.setPositiveButton("确定", listener);
                builder.setNegativeButton("取消", listener);
                builder.create().show();
            }
        });
    }

    /**
     * The new index is stored only when the user chooses to restart; the other button leaves the
     * old language stored.
     */
    private void askRestartApp(final int lanIdex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialog);
        builder.setTitle("提示");
        builder.setMessage("必须要重启应用才能是设置生效");
        builder.setPositiveButton("立刻重启", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mXMPPConfig.putInt("app_language_index", lanIdex);
                mXMPPConfig.commit();
                runRestart();
            }
        });
        builder.setNegativeButton("取消修改", null);
        builder.create().show();
    }

    /**
     * Schedules MainActivity 2000 ms ahead with the RTC alarm, with FLAG_CANCEL_CURRENT replacing
     * any pending intent under request code 0, then exits the app from a background thread.
     */
    private void runRestart() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent restartIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000,
                        restartIntent); // 2秒钟后重启应用
                IMSDroid.getInstance().exitApp();
            }
        };
        thread.start();
    }

    /**
     * Pairs a spinner label with its video size; ArrayAdapter shows each item by calling toString,
     * which returns the label.
     */
    private static class ScreenQoSVsize {
        private final tmedia_pref_video_size_t mValue;
        private final String mDescription;

        private ScreenQoSVsize(String description, tmedia_pref_video_size_t value) {
            mValue = value;
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean equals(Object o) {
            // Two entries are equal when their video sizes match; labels are ignored.
            return mValue.equals(((ScreenQoSVsize) o).mValue);
        }

        /**
         * Compares by identity and returns 0, the CIF entry, when the value is not in the array.
         */
        static int getSpinnerIndex(tmedia_pref_video_size_t value) {
            for (int i = 0; i < sSpinnerVsizeItems.length; i++) {
                if (value == sSpinnerVsizeItems[i].mValue) {
                    return i;
                }
            }
            return 0;
        }
    }


    /**
     * Upper bound for the location report interval in seconds, 7200 seconds being two hours;
     * shared by the interval watcher and ifOk.
     */
    private int MAX_INTER = 7200;

    /**
     * Returns true for every key code, so the default key handling never runs here and leaving the
     * screen depends only on ifOk.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ifOk();
        return true;
    }

    /**
     * An empty field parses to 0 and shows the range toast; 7200 finishes the screen and 7201 does
     * not, matching the watcher's range so the screen can be left only while the field holds a
     * value that was stored.
     */
    private void ifOk() {
        int interval = 0;
        try {
            interval = Integer.parseInt(mLocationReportIntervalETxt.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (interval > 0 && interval <= MAX_INTER) {
            finish();
        } else {
            Toast.makeText(this, "上报间隔1-7200s", Toast.LENGTH_LONG).show();
        }
    }
}
