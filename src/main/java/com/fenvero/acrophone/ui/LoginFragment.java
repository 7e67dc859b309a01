/*
 * Provides the login screen: it fills the account and password fields from saved preferences,
 * keeps the remember-password and auto-login boxes in step, and signs the user in on a button
 * press or through auto-login. A privilege flag picks one of two paths: a direct XMPP login with
 * the typed credentials, or a UUM login whose reply supplies the XMPP and SIP accounts, server
 * addresses, dial prefixes and privileges before the same XMPP login runs. Network work runs in
 * AsyncTasks, which report failures through mHandler on the main thread, where the progress dialog
 * is dismissed and a toast is shown. After a successful login the XMPP service and push alias are
 * set up, and a receiver registered in onCreate opens MainTab when the group-info-success action
 * arrives.
 */
package com.fenvero.acrophone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.acrophone.notify.GetAddressService;
import com.bw.acrophone.notify.bean.ServiceAddress;
import com.bw.acrophone.view.CustomProgressDialog;
import com.bw.asmack.UC.LoginSuccessInfo;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.privilege.service.GetPrivilegeService;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.xmpp.XmppConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppService;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登录页面
 */
public class LoginFragment extends Fragment {

    /**
     * These fields are package-private so the generated binder can assign them. They are null from
     * onDestroyView until the next onCreateView.
     */
    @Bind(R.id.et_userid)
    EditText mAccountEt;
    @Bind(R.id.et_password)
    EditText mPwdEt;
    @Bind(R.id.btn_login)
    Button mLoginBtn;
    @Bind(R.id.tv_logset)
    TextView mSettingTv;
    @Bind(R.id.tv_other_login_tip)
    TextView mTipTv;
    @Bind(R.id.cb_remember_pwd)
    CheckBox mRememberPwdCb;
    @Bind(R.id.cb_auto_login)
    CheckBox mAutoLoginCb;

    public static final String EXTRA_TIP = "other_login_tip";
    private final String TAG = "LoginFragment";

    // 连接XMPP服务器失败
    private final int CONNECT_XMPP_FAILED_MSG = 1;
    // 登录XMPP服务器失败
    private final int LOGIN_XMPP_FAILED_MSG = 2;
    // 无需登录XMPP服务器,已经登录
    private final int ALREADY_LOGIN_XMPP_MSG = 3;
    // UUM登录账号错误
    private final int UUM_ACCOUNT_WRONG_MSG = 4;
    //	UUM登录失败
    private final int UUM_LOGIN_FAILED_MSG = 5;

    /**
     * Created in onCreate on the main thread, so messages sent from the background tasks are
     * handled there.
     */
    private Handler mHandler;
    /**
     * Created lazily by showProgressDailog and reused for later logins. The user cannot cancel it,
     * so it stays until a handler message or onDestroyView removes it.
     */
    CustomProgressDialog mPd;
    /**
     * Preference store shared by every step: login and the UUM task write hosts and credentials
     * here, and loginWithRealInfo reads them back in its background task.
     */
    private XMPPConfiguration mXmppConfig;
    private GetPrivilegeService mPrivilegeService; // 获取权限接口

    private volatile boolean hasReplaced;

    /**
     * Kept public and empty because the framework re-creates fragments through a no-argument
     * constructor. The tip is passed through newInstance instead.
     */
    public LoginFragment() { // DO NOT Remove

    }

    /**
     * Set in registerReceiver and cleared in onDestroyView, so it is unregistered only once.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Registers with the activity, so getActivity() must be non-null when this is called, as it is
     * in onCreate. The receiver reacts only to the login_and_get_group_info_success action.
     */
    public void registerReceiver() {
        LogUtils.e("--------注册Receiver-----------");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String actionStr = intent.getAction();
                if ("login_and_get_group_info_success".equals(actionStr)) {

                    // getActivity().getIntent() is the intent that started the hosting activity,
                    // not the broadcast. Its action extra decides the target.
                    ifOpenNews(getActivity().getIntent());
                }
            }
        };
        IntentFilter filter = new IntentFilter();

        filter.addAction("login_and_get_group_info_success");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * onCreateView reads EXTRA_TIP from these arguments. A null or empty tip hides the tip view.
     */
    public static LoginFragment newInstance(String tip) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TIP, tip);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasReplaced = false;
        this.mXmppConfig = new XMPPConfiguration(getActivity());
        mPrivilegeService = new GetPrivilegeService(getActivity());
        registerReceiver();
        /* 接收异步处理消息 */
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every case reaches the dismissal after the switch. So UUM_LOGIN_FAILED_MSG,
                // which has no dismissal of its own, still hides the dialog, and unknown codes do
                // too.
                switch (msg.what) {
                    case CONNECT_XMPP_FAILED_MSG:
                        cancleProgressDialog();
                        Toast.makeText(IMSDroid.getContext(),
                                R.string.connect_xmpp_server_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case ALREADY_LOGIN_XMPP_MSG:
                        cancleProgressDialog();
                        break;
                    case LOGIN_XMPP_FAILED_MSG:
                        cancleProgressDialog();
                        Toast.makeText(IMSDroid.getContext(),
                                R.string.login_xmpp_server_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case UUM_ACCOUNT_WRONG_MSG:
                        cancleProgressDialog();
                        Toast.makeText(IMSDroid.getContext(),
                                R.string.uum_wrong_account, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case UUM_LOGIN_FAILED_MSG:
                        Toast.makeText(IMSDroid.getContext(),
                                R.string.uum_login_wrong, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
                cancleProgressDialog();
            }
        };
        Log.d(TAG, "onCreate");
    }


    /**
     * An action extra of 5 or 6 forwards the whole bundle to MainTab. Any other value, a missing
     * action (read as 0) or no extras at all goes through startAfterWait. Example: extras
     * {action=6} reach handleAction, while extras {action=2} reach startAfterWait.
     */
    private void ifOpenNews(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int action = bundle.getInt("action", 0);
            switch (action) {
                case 5:
                case 6:
                    handleAction(bundle);
                    break;
                default:
                    startAfterWait();
            }
        } else {
            startAfterWait();
            Log.e("******", "-----------------gotoFront");
        }

    }

    /**
     * If starting MainTab throws, this falls back to startAfterWait so the user still leaves the
     * login screen. On the normal path the activity is not finished here.
     */
    private void handleAction(Bundle bundle) {
        try {
            Intent intent = new Intent(getActivity(), MainTab.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            startAfterWait();
        }

    }

    /**
     * UUM mode, the IF_BY_SERVICE privilege flag, shows the uum_ credentials instead of the uc_
     * ones. The username is always shown, but the password only when login_savepassword is set.
     * Missing values show as empty text.
     */
    private void initAccount() {
        String username = mXmppConfig.getString("uc_username", "");
        String password = mXmppConfig.getString("uc_password", "");

        boolean useUum = mPrivilegeService.getBoolean(
                PrivilegeUtil.IF_BY_SERVICE,
                PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
        if (useUum) {
            username = mXmppConfig.getString("uum_username", "");
            password = mXmppConfig.getString("uum_password", "");
        }


        mAccountEt.setText(username);
        boolean savePwd = mXmppConfig.getBoolean(
                "login_savepassword",
                Constants.DEFAULT_SAVEPASSWORD);
        if (savePwd) {
            mPwdEt.setText(password);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding must come before any field use below. It also attaches the checkbox listeners,
        // so the setChecked calls that follow can fire onRememberPwdChecked and
        // onAutoLoginChecked, which write back the values just read.
        ButterKnife.bind(this, view);
        mRememberPwdCb.setChecked(mXmppConfig.getBoolean("login_savepassword", Constants.DEFAULT_SAVEPASSWORD));
        mAutoLoginCb.setChecked(mXmppConfig.getBoolean("login_saveautologin", Constants.DEFAULT_SAVEAUTOLOGIN));
        initAccount();

        String tip = getArguments().getString(EXTRA_TIP);
        if (!TextUtils.isEmpty(tip)) {
            mTipTv.setVisibility(View.VISIBLE);
            mTipTv.setText(tip);
        } else {
            mTipTv.setVisibility(View.GONE);
        }

        // Auto-login needs both already_loged, which is set only after a successful XMPP login,
        // and login_saveautologin. It runs after initAccount so that login() reads the filled-in
        // fields.
        boolean isLoged = new XMPPConfiguration(getActivity()).getBoolean(
                "already_loged", false);

        if (isLoged) {
            boolean autoLogin = mXmppConfig.getBoolean(
                    "login_saveautologin",
                    Constants.DEFAULT_SAVEAUTOLOGIN);
            if (autoLogin) {
                login();
            }
        }

        mPwdEt.setLongClickable(false);
        mPwdEt.setTextIsSelectable(false);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null until the next onCreateView.
        ButterKnife.unbind(this);

        if (mReceiver != null) {
            // Unregisters the receiver registered in onCreate. Clearing the field keeps a later
            // call from unregistering it a second time.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mPd != null) {
            // After a fresh successful login no handler message dismisses the dialog, so it is
            // cancelled here together with the view.
            mPd.cancel();
        }
    }


    /**
     * The binder routes both views here, and the view id picks the action. Settings is opened with
     * from=login in its extras.
     */
    @OnClick({R.id.btn_login, R.id.tv_logset})
    public void OnClick(View v) {


        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;

            case R.id.tv_logset:
                Intent i_settings = new Intent(getActivity(),
                        ScreenSettingsNew.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "login");
                i_settings.putExtras(bundle);
                startActivity(i_settings);

                break;
            default:
                break;
        }
    }

    /**
     * Auto-login implies a saved password: checking it ticks remember-password, whose listener
     * then saves login_savepassword. Unchecking it leaves remember-password as it is.
     */
    @OnCheckedChanged(R.id.cb_auto_login)
    public void onAutoLoginChecked(boolean checked) {
        mXmppConfig.putBoolean("login_saveautologin", checked);
        mXmppConfig.commit();
        if (checked) {
            mRememberPwdCb.setChecked(true);
        }

    }

    /**
     * Unchecking also unchecks auto-login, whose own listener commits that change, and clears the
     * saved UUM password. The commit below covers both the flag and the cleared password.
     */
    @OnCheckedChanged(R.id.cb_remember_pwd)
    public void onRememberPwdChecked(boolean checked) {
        mXmppConfig.putBoolean("login_savepassword", checked);
        if (!checked) {
            mAutoLoginCb.setChecked(false);
            mXmppConfig.putString("uum_password", "");
        }
        mXmppConfig.commit();

    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    private void cancleProgressDialog() {
        if (mPd != null) {
            mPd.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An empty username or password, as FecUtil.isNullString judges them, stops with a toast and
     * no network work. Otherwise the IF_BY_SERVICE flag picks UUM, which gets the XMPP account
     * from the server, or a direct XMPP login with the typed credentials.
     */
    private void login() {
        String username = mAccountEt.getText().toString();
        String password = mPwdEt.getText().toString();

        if (FecUtil.isNullString(username)
                || FecUtil.isNullString(password)) {
            Toast.makeText(getActivity(), R.string.info_can_not_null,
                    Toast.LENGTH_SHORT).show();
        } else {
            boolean useUum = mPrivilegeService.getBoolean(
                    PrivilegeUtil.IF_BY_SERVICE,
                    PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
            if (useUum) {
                loginUum(username, password);
            } else {
                // The direct path copies the login host and port into the xmpp_host and xmpp_prot
                // keys that initXmppConfig reads. When nothing is configured, this host and port
                // 5222 are used.
                String xmppHost = mXmppConfig.getString("login_xmpp_host",
                        "203.0.113.10");
                int xmppPort = mXmppConfig.getInt("login_xmpp_port", 5222);
                mXmppConfig.putString("xmpp_host", xmppHost);
                mXmppConfig.putInt("xmpp_prot", xmppPort);
                mXmppConfig.putString("xmpp_username", username);
                mXmppConfig.putString("xmpp_password", password);
                mXmppConfig.putString("uc_username", username);
                // uc_password stays empty until loginWithRealInfo authenticates. At that point the
                // typed password is stored under it.
                mXmppConfig.putString("uc_password", "");
                mXmppConfig.commit();
                // 初始化权限
                savePrivilegeString(PrivilegeUtil.DEFAULT_PRIVILEGE_PRIVILEGE);
                // Privileges are reset to the default string before login, because this path gets
                // no privilege string from a server.
                loginWithRealInfo();
            }
        }
    }

    /**
     * 使用UUM账号登录
     */
    private void loginUum(final String username, final String password) {

        // Runs the UUM login off the main thread and reports failures through mHandler. Only a
        // true result goes on to loginWithRealInfo, which is called from onPostExecute on the main
        // thread.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result;
                mXmppConfig.putString("uum_username", username);
                // The stored UUM password is cleared first. It is written back only after a
                // successful login and only when login_savepassword is set, so a failed attempt
                // leaves no password saved.
                mXmppConfig.putString("uum_password", "");
                mXmppConfig.commit();
                ConnectionUtils.uumName = username;
                // 1.登录uum
                String uumHost = mPrivilegeService
                        .getString(
                                PrivilegeUtil.PRIVILEGE_MAIN_SERVICEIP,
                                PrivilegeUtils.DEFAULT_PRIVILEGE_MAIN_SERVICEIP);
                String uumReserveHost = mPrivilegeService
                        .getString(
                                PrivilegeUtil.PRIVILEGE_ALTER_SERVICEIP,
                                PrivilegeUtils.DEFAULT_PRIVILEGE_ALTER_SERVICEIP);
                String uumPort = mPrivilegeService.getString(
                        PrivilegeUtil.PRIVILEGE_SERVICE_PORT,
                        PrivilegeUtils.DEFAULT_PRIVILEGE_SERVICE_PORT);
                // The main host, reserve host and port come from privilege settings, with
                // PrivilegeUtils defaults. Any result other than SUCCESS ends the task with
                // UUM_LOGIN_FAILED_MSG.
                GetPrivilegeService.ResultType type = mPrivilegeService.forceLoginin(uumHost,
                        uumPort, uumReserveHost, username, password);
                if (GetPrivilegeService.ResultType.SUCCESS != type) {
                    mHandler.sendEmptyMessage(UUM_LOGIN_FAILED_MSG);
                    result = false;
                } else { // 2.解析出login success info
                    try {
                        String info = mPrivilegeService.getLoginSuccessInf();
                        if (TextUtils.isEmpty(info)) {
                            mHandler.sendEmptyMessage(UUM_LOGIN_FAILED_MSG);
                            result = false;
                        } else {
                            // The reply string is parsed twice: here into LoginSuccessInfo, and
                            // again in saveNumPre for the prefix elements.
                            LoginSuccessInfo loginSuccessInfo = new LoginSuccessInfo()
                                    .parser(new ByteArrayInputStream(info.getBytes()));
                            if (loginSuccessInfo == null) {
                                mHandler.sendEmptyMessage(UUM_LOGIN_FAILED_MSG);
                                result = false;
                            } else {
                                // Error codes 4011 and 4012 are reported as a wrong account rather
                                // than a general failure. Any other code, including a null one,
                                // goes on as success.
                                if ("4011".equals(loginSuccessInfo.getErrorCode())
                                        || "4012".equals(loginSuccessInfo.getErrorCode())) {
                                    mHandler.sendEmptyMessage(UUM_ACCOUNT_WRONG_MSG);
                                    result = false;
                                } else {
                                    boolean saveUumPwd = mXmppConfig.getBoolean(
                                            "login_savepassword",
                                            Constants.DEFAULT_SAVEPASSWORD);
                                    if (saveUumPwd) {
                                        mXmppConfig.putString("uum_password", password);
                                        mXmppConfig.commit();
                                    }
                                    // This runs inside the try, so a missing or malformed XMPP
                                    // port in the reply, which makes parseInt throw
                                    // NumberFormatException, ends as UUM_LOGIN_FAILED_MSG.
                                    parseUumInfoAndSave(info, loginSuccessInfo); // 解析并保存info
                                    String uumKey = loginSuccessInfo.getPassword();
                                    String uumUserId = loginSuccessInfo.getUserId();
                                    mXmppConfig.putString("uum_user_key", uumKey);
                                    mXmppConfig.putString("uum_user_id", uumUserId);
                                    mXmppConfig.commit();
                                    // A POC address is looked up only when the POC privilege is
                                    // present. The inner-network flag picks poc_lan over poc_wan.
                                    if (PrivilegeUtil
                                            .isHavePrivilege("POC")) { // 配置POC的服务器信息
                                        boolean ifInnerNet = mPrivilegeService.getBoolean(
                                                PrivilegeUtil.IF_USE_INNERNET,
                                                PrivilegeUtil.DEFAULT_IF_USE_INNERNET);
                                        String typeString = "poc_wan";
                                        if (ifInnerNet) {
                                            typeString = "poc_lan";
                                        }
                                        GetAddressService addressService = new GetAddressService(
                                                getActivity());
                                        ServiceAddress serviceAddress = addressService
                                                .getServiceAddressByName(typeString);
                                        if (serviceAddress != null) {
                                            mXmppConfig.putString("poc_host", serviceAddress.getHost());
                                            // The port text is trimmed before parsing. With no
                                            // matching address, the POC keys keep their earlier
                                            // values.
                                            mXmppConfig.putInt("poc_port", Integer.parseInt(serviceAddress.getPort().trim()));
                                            mXmppConfig.commit();
                                        }
                                    }
                                    result = true;
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception during parsing or saving is reported as a general UUM
                        // failure.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(UUM_LOGIN_FAILED_MSG);
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // False results have already been reported through mHandler, so nothing more is
                // done here.
                if (result) {
                    loginWithRealInfo();
                }
            }
        };
        task.execute();
        // The dialog is shown after execute but before any result is handled. Handler messages and
        // onPostExecute are queued on the main thread, which stays busy in this call until it
        // returns.
        showProgressDailog();
    }

    /**
     * 解析并保存UUM返回的登录信息
     *
     * @param info
     */
    private void parseUumInfoAndSave(String info, LoginSuccessInfo loginSuccessInfo) {

        // Writes the reply into three stores: user and XMPP settings into mXmppConfig, the SIP
        // identity into the Engine configuration, and prefixes and privileges through saveNumPre
        // and savePrivilegeString. Prefix parse errors are only logged, so the rest is still
        // saved.
        String xmppUsername = loginSuccessInfo.getXmppUsername();
        String xmppPassword = loginSuccessInfo.getXmppPassword();
        String sipUsername = loginSuccessInfo.getSipUsername();
        String sipPrivateId = loginSuccessInfo.getSipPrivateId();
        String sipPassword = loginSuccessInfo.getSipPassword();
        String terminalType = loginSuccessInfo.getTerminalType();
        String sipInnerHost = loginSuccessInfo.getSipInnerHost();
        String sipOuterHost = loginSuccessInfo.getSipOuterHost();
        String sipPort = loginSuccessInfo.getSipPort();
        String xmppInnerHost = loginSuccessInfo.getXmppInnerHost();
        String xmppOuterHost = loginSuccessInfo.getXmppOuterHost();
        String xmppPort = loginSuccessInfo.getXmppPort();
        String privilege = loginSuccessInfo.getPrivilege();

        String id = loginSuccessInfo.getId();
        mXmppConfig.putString("user_id", id);
        // Changes the stored city index only when both names are present.
        saveAccountAddress(loginSuccessInfo.getUnitName(), loginSuccessInfo.getOrganizationName());

        // 1.保存出局字冠和特殊的拨号字冠
        try {
            saveNumPre(info);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "保存出局字冠失败");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "保存出局字冠失败");
            e.printStackTrace();
        }
        // 2.解析sip域名
        String domain = null;
        // Terminal type "0", or a SIP username without '@', gives no domain, and both SIP identity
        // keys are then set to null. Example: terminal type 1 and SIP username 1001@host give
        // number 1001, domain host and IMPU sip:1001@host.
        if (!"0".equals(terminalType)) {
            if (sipUsername != null && sipUsername.contains("@")) {
                domain = sipUsername.split("@")[1];
            }
        }
        // 无sip账号时清除上一个用户的sip身份
        String sipNumber = domain == null ? null : sipUsername.split("@")[0];
        INgnConfigurationService sipConfig = Engine.getInstance().getConfigurationService();
        sipConfig.putString(NgnConfigurationEntry.IDENTITY_IMPU, domain == null ? null : "sip:" + sipNumber + "@" + domain);
        sipConfig.putString(NgnConfigurationEntry.IDENTITY_IMPNUM, sipNumber);
        sipConfig.commit();
        // The inverted inner-network flag picks whether the outer or inner XMPP host from the
        // reply is stored.
        boolean useOuterNet = !mPrivilegeService.getBoolean(
                PrivilegeUtil.IF_USE_INNERNET,
                PrivilegeUtil.DEFAULT_IF_USE_INNERNET);

        // 3.保存xmpp账户信息
        mXmppConfig.putString("xmpp_username", xmppUsername);
        mXmppConfig.putString("xmpp_password", xmppPassword);
        if (useOuterNet) {
            mXmppConfig.putString("xmpp_host", xmppOuterHost);
        } else {
            mXmppConfig.putString("xmpp_host", xmppInnerHost);
        }
        // xmpp_prot is the key initXmppConfig reads. A missing or non-numeric port throws
        // NumberFormatException to the caller.
        mXmppConfig.putInt("xmpp_prot", Integer.parseInt(xmppPort));
        mXmppConfig.commit();

        // 4.设置权限
        savePrivilegeString(privilege);
    }

    /**
     * 解析保存出局字冠
     *
     * @param preInfo 字冠xml字符串
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    private void saveNumPre(String preInfo) throws XmlPullParserException,
            IOException {

        // Walks the parser events one by one. At a prefix start tag it takes the first attribute
        // as the type, steps two events forward, and reads the text there as the prefix, trimmed
        // when non-empty. The type is mapped through XmppConstant.PRE_TYPE_MAP to the privilege
        // key, and all values are committed together once the document ends.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(preInfo));
        int event = parser.getEventType();
        String tag = parser.getName();
        while (event != XmlPullParser.END_DOCUMENT) {
            if ("prefix".equals(tag) && event == XmlPullParser.START_TAG) {
                String type = parser.getAttributeValue(0);
                parser.next();
                parser.next();
                // Tag and event are re-read at the new position, so the loop tests that position
                // directly, without a further next().
                tag = parser.getName();
                event = parser.getEventType();
                String pre = parser.getText();

                if (!TextUtils.isEmpty(pre)) {
                    pre = pre.trim();
                }
                String typeTag = XmppConstant.PRE_TYPE_MAP.get(type);
                mPrivilegeService.putString(typeTag, pre);
            } else {
                parser.next();
                event = parser.getEventType();
                tag = parser.getName();
            }
        }
        mPrivilegeService.commit();
    }

    /**
     * Both login paths call this once mXmppConfig holds xmpp_host, xmpp_prot and the XMPP
     * credentials. The background step connects if needed, then logs in unless the connection is
     * already authenticated. Each failure sends a handler message and returns false, and
     * onPostExecute does the post-login setup only on true.
     */
    private void loginWithRealInfo() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = false;
                // Runs first so the host and port just stored reach ConnectionUtils before the
                // connection is fetched.
                initXmppConfig();
                XMPPConnection connection = ConnectionUtils.getConnection();
                if (!connection.isConnected()) {
                    try {
                        Log.d(TAG,
                                "connect to xmpp server");
                        // A connect error returns at once with CONNECT_XMPP_FAILED_MSG and skips
                        // the checks below.
                        connection.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(CONNECT_XMPP_FAILED_MSG);
                        return false;
                    }
                }
                // Re-checked after the connect attempt. A connection that is still closed is
                // reported as a connect failure.
                if (!connection.isConnected()) {
                    mHandler.sendEmptyMessage(CONNECT_XMPP_FAILED_MSG);
                    result = false;
                } else if (connection.isAuthenticated()) {
                    mHandler.sendEmptyMessage(ALREADY_LOGIN_XMPP_MSG);
                    result = true;
                } else {
                    String username = mXmppConfig.getString(
                            "xmpp_username", null);
                    String password = mXmppConfig.getString(
                            "xmpp_password", null);
                    try {
                        Log.d(TAG, "start login username:" + username);
                        // Uses the stored XMPP credentials. On the UUM path these come from the
                        // server reply, not from the typed fields.
                        connection.login(username, password,
                                "AcroPhone for android");
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        // Both exception kinds are handled the same way: ConnectionUtils resets
                        // its connection, then the login-failure toast follows.
                        ConnectionUtils.resetConnection();
                        mHandler.sendEmptyMessage(LOGIN_XMPP_FAILED_MSG);
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ConnectionUtils.resetConnection();
                        mHandler.sendEmptyMessage(LOGIN_XMPP_FAILED_MSG);
                        return false;
                    }
                    if (connection.isAuthenticated()) {
                        boolean useUum = mPrivilegeService.getBoolean(
                                PrivilegeUtil.IF_BY_SERVICE,
                                PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
                        // Only the direct path records uc_password, and only after the password
                        // has been accepted. initAccount shows it on the next visit.
                        if (!useUum) {
                            mXmppConfig.putString("uc_password",
                                    password);
                            mXmppConfig.commit();
                        }
                        ConnectionUtils.vCard = new VCard();
                        // A vCard load failure is only logged, and the login still counts as a
                        // success.
                        try {
                            ConnectionUtils.vCard.load(connection);
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                        result = true;
                    } else {
                        mHandler.sendEmptyMessage(LOGIN_XMPP_FAILED_MSG);
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Boolean result) {

                if (result) {
                    // already_loged lets the next onCreateView log in automatically when
                    // login_saveautologin is set.
                    mXmppConfig.putBoolean("already_loged", true);
                    mXmppConfig.commit();
                    ConnectionUtils.loginName = mXmppConfig.getString("xmpp_username", null);
                    ConnectionUtils.password = mXmppConfig.getString("xmpp_password", null);
                    // The XMPP domain is taken from the server's service name, not from the
                    // configured host.
                    ConnectionUtils.host = ConnectionUtils.getConnection().getServiceName();
                    mXmppConfig.putString("xmpp_domain", ConnectionUtils.host);
                    mXmppConfig.putString("my_jid", FecUtil.getMyJid());
                    mXmppConfig.putBoolean("isExited", false);
                    mXmppConfig.commit();

                    // XmppService
                    if (!IMSDroid.isServiceRunning(IMSDroid.getContext(), "com.fenvero.acrophone.xmpp.XmppService")) {
                        Intent intent = new Intent(IMSDroid.getContext(), XmppService.class);
                        getActivity().startService(intent);
                    }

                    // XiaoMi
                    MiPushClient.setAlias(getActivity(), FecUtil.getMyJid(), null);
                    CrashReport.putUserData(getActivity().getApplicationContext(), "jid", FecUtil.getMyJid());

                    XmppEngine.getInstance().getMessageManager().deletePushMessages(FecUtil.getMyJid());
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        task.execute();
        showProgressDailog();
    }

    /**
     * The first call creates the dialog, and later calls show the same one again. So a UUM login
     * followed by the XMPP step uses a single dialog.
     */
    private void showProgressDailog() {
        if (null == mPd) {

            mPd = new CustomProgressDialog(getActivity(), "用户登录中...");
            mPd.setCanceledOnTouchOutside(false);
            mPd.setCancelable(false);
        }
        mPd.show();
    }

    private void replaceServerAddr() {
    }

    private void initXmppConfig() {
        // These defaults match the ones login() uses on the direct path, and xmpp_prot is spelled
        // as the code that writes it spells it.
        String xmppHost = mXmppConfig.getString("xmpp_host", "203.0.113.10");
        int xmppPort = mXmppConfig.getInt("xmpp_prot", 5222);
        ConnectionConfiguration connectionConfig = new ConnectionConfiguration(
                xmppHost, xmppPort, "");
        connectionConfig
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connectionConfig.setSASLAuthenticationEnabled(true);
        connectionConfig.setReconnectionAllowed(true);
        connectionConfig
                .setSendPresence(false);
        ConnectionUtils.setHostPord(xmppHost, xmppPort);
        ConnectionUtils.setConnectionConfig(connectionConfig);
        Log.d(TAG, "init XMPP host:" + xmppHost
                + " port:" + xmppPort);
    }

    /**
     * The raw string is always stored under user_rights, even when it is null. The in-memory
     * PRIVILEGE_LIST is replaced only for non-null input. Splitting on '$' drops trailing empty
     * parts: "A$B$" gives [A, B], while an empty string gives one empty entry.
     */
    private void savePrivilegeString(String privilege) {
        Engine.getInstance().getConfigurationService()
                .putString("user_rights", privilege, true);
        if (privilege != null) {
            PrivilegeUtil.PRIVILEGE_LIST.clear();
            String[] privilege_str = privilege.split("\\$");
            for (int count = 0; count < privilege_str.length; count++) {
                PrivilegeUtil.PRIVILEGE_LIST.add(privilege_str[count]);
            }
            Log.v("privilege", PrivilegeUtil.PRIVILEGE_LIST.size() + "");
        }
    }

    /**
     * Posted through mHandler so it runs on the main thread after the current message. It launches
     * MainTab with CLEAR_TOP and finishes the hosting activity, so the fragment must still be
     * attached when it runs.
     */
    private void startAfterWait() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), MainTab.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Nothing is stored unless both names are non-empty. The index that DefenceUtil derives from
     * them goes to the guizhou_st preference.
     */
    private void saveAccountAddress(String unitName, String organizationName) {

        if (!TextUtils.isEmpty(unitName) && !TextUtils.isEmpty(organizationName)) {
            int st = DefenceUtil.getCityIndex(unitName, organizationName);
            PreferenceUtils.setIntValue("guizhou_st", st);
        }

    }
}
