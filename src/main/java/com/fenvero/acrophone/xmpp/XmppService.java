/*
 * Keeps the XMPP client session alive as a foreground Android service and drives the app-side
 * loading that follows a login. On each start command it either requests groups, contacts and SIP
 * registration straight away when the shared connection is already up, or restores saved
 * credentials and connection settings and reconnects on a background thread. A successful login
 * posts RECOVERY_APP, which resets the engine, re-registers the broadcast receiver and observers
 * and reissues the group and contact requests. Worker-pool tasks and server callbacks hand results
 * back to the main-thread Handler through message codes, which is how fetching groups leads on to
 * sending presence. Two broadcast receivers, one for file transfer, chat and alarm events and one
 * for network changes, plus a fixed-delay timer, trigger message updates and SIP or XMPP
 * reconnects. As an Observer of the contact and status managers it shows friend-related toasts and
 * exits the app when another terminal logs in.
 */
package com.fenvero.acrophone.xmpp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.MainActivity;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Manifest;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Provider.Version;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.acrophone.VersionUpdateService;
import com.bw.asmack.UC.QueryUCGroup;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageBuffer;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.ui.defence.AuthAlarmActivity;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.lidroid.xutils.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Returns START_STICKY from onStartCommand, so the system may recreate it without a connected
 * session; onCreate and onStartCommand both branch on the shared connection's state to cope with
 * that case.
 */
public class XmppService extends Service implements Observer {

    /**
     * Replaced by each registerReceiver() call; recoveryAppAfter unregisters the previous instance
     * before creating a new one, and onDestroy unregisters whichever instance is current.
     */
    private BroadcastReceiver mReceiver;// 处理service返回的数据
    private final String TAG = XmppService.class.getName();
    /**
     * Bundle key that update() fills with toast text and the SHOW_TOAST case reads back.
     */
    private final String TOAST_CONTENT = "toast_content";
    // Handle message
    private final int CONTACT_DATA_LOADED = 0;
    private final int SENT_PRESENCE = 1;
    private final int GOT_UC_GROUPS = 2;
    private final int NEED_UPDATE_APP = 3;
    private final int RECOVERY_APP = 5;
    private final int SHOW_TOAST = 10;
    /**
     * Broadcast as the last step of recoveryAppAfter, after the engine, receiver, observers and
     * data requests are in place.
     */
    public static final String ACTION_APP_RECOVERY = "has_recovery";
    Notification mNotification;
    /**
     * Compared by startXmppService against running services, so it has to match this class's fully
     * qualified name.
     */
    public static final String className = "com.fenvero.acrophone.xmpp.XmppService";
    private volatile boolean mIsFirstLoaded = false;
    /**
     * One pool runs the data requests, presence sending, the delayed reconnect after a network
     * broadcast and the periodic reconnect check.
     */
    private final int THREAD_POOL_SIZE = 30;
    private Logger mLogger = LogUtil.getLogger(XmppService.class);

    /**
     * Busy flag for the chained connectXmpp path: syncConnectXmpp sets it, and connectXmpp clears
     * it once step 0 returns.
     */
    private volatile Boolean mIsConnecting = false;

    /**
     * Busy flag for reconnectXmpp; it is read and set together under the service's monitor, so
     * only one connectXmppOnce attempt runs at a time.
     */
    private volatile boolean mIsXmppConnecting = false;
    private volatile boolean mIsSipConnecting = false;
    /**
     * True while a startNextConnect thread sleeps out its 30 s wait, so further failures in that
     * window start no second wait.
     */
    private volatile boolean mIsWaiting = false;
    private volatile boolean mIsSipWaiting = false;
    private volatile long sipThreadCurTime = 0;
    private BroadcastReceiver mConnectivityReceiver;
    /**
     * Taken from the "connect_xmpp_immediately" extra of a network broadcast; startNextConnect
     * consumes it to retry at once instead of after 30 s.
     */
    private volatile boolean mImmediately = false;


    /**
     * Scheduled so the same pool can run the 2 s delayed reconnect and the fixed-delay check;
     * onDestroy calls shutdownNow, which drops any pending tasks.
     */
    private ScheduledExecutorService mThreadPool = Executors
            .newScheduledThreadPool(THREAD_POOL_SIZE);

    /**
     * Created when the service object is built, so it runs on the main looper; toasts, dialogs and
     * the engine recovery are routed here from pool threads and callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SENT_PRESENCE:
                    // Arrives after sendInitPresence has finished on the pool, so the status bar
                    // icon reflects the presence just sent.
                    updateDateAfterSendPresence();
                    break;
                // Groups and their member queries have been issued, so the user's own presence and
                // the per-room presence can go out now.
                case GOT_UC_GROUPS:
                    Intent intent = new Intent();
                    // Lets other components know that login and group loading have finished.
                    intent.setAction("login_and_get_group_info_success");
                    IMSDroid.getInstance().getApplicationContext()
                            .sendBroadcast(intent);
                    sendPresence();
                    sendPresenceToGroups();
                    break;
                case NEED_UPDATE_APP:
                    // peekData returns the bundle set by checkNewVersion without creating an empty
                    // one.
                    Bundle bundle = msg.peekData();
                    showUpdateDialog(bundle);
                    break;
                case RECOVERY_APP:
                    // Posted only after a successful login in connectXmppOnce or connectXmppStep2.
                    recoveryAppAfter();
                    break;
                case SHOW_TOAST:
                    // Text prepared by update() for one of the friend or friend-request events.
                    String content = msg.getData().getString(TOAST_CONTENT);
                    Toast.makeText(XmppService.this, content, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };
    XMPPConfiguration mXmppConfig;

    /**
     * Builds the config from the application singleton, not from the service, which has no base
     * context yet while it is being constructed.
     */
    public XmppService() {
        mXmppConfig = new XMPPConfiguration(IMSDroid.getInstance());
    }

    /**
     * Brings the app back to a working state on the main thread after a re-login. The engine is
     * reset or started first, because the receiver, observers and data requests all use its
     * managers.
     */
    private void recoveryAppAfter() {
        mLogger.debug("重置XmppEngine");
        if (XmppEngine.getInstance().isStarted()) {
            XmppEngine.getInstance().reset();
        } else {
            XmppEngine.getInstance().start();
        }
        if (mReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the error is caught
                // and registration still goes ahead.
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            registerReceiver();
        } else {
            registerReceiver();
        }
        // Observers are removed and then added again so the service is attached to the managers
        // after the reset without a second registration.
        XmppEngine.getInstance().getContactManager().removeObserver(this);
        XmppEngine.getInstance().getContactManager().addObserver(this);
        XmppEngine.getInstance().getStatusManager().removeObserver(this);
        XmppEngine.getInstance().getStatusManager().addObserver(this);
        // The three requests run in parallel on the pool; the group reply later leads on to
        // presence through GOT_UC_GROUPS.
        requestUcGroups();
        requestPersonalContacts();
        requestEnterpriseContactsWithVersion();
        sendBroadcast(new Intent(ACTION_APP_RECOVERY));
    }


    /**
     * Each call builds a fresh receiver and stores it in mReceiver. Registration passes
     * APP_BROADCAST as the required permission, so only senders holding it reach this receiver.
     */
    public void registerReceiver() {
        LogUtils.e("--------注册Receiver-----------");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String actionStr = intent.getAction();
                // A download has ended; the message manager gets the file name and success flag to
                // finish the pending incoming message.
                if ("img_voice_downloaded".equals(actionStr)) {
                    String fileName = intent.getStringExtra("filename");
                    boolean status = intent.getBooleanExtra("status", false);
                    XmppEngine.getInstance().getMessageManager()
                            .processNewMessage(fileName, status);
                } else if (Util.FILE_UPDATE.equals(actionStr)) {
                    String filePath = intent.getStringExtra("filePath");
                    int progress = intent.getIntExtra("process", 0);
                    String ftpPath = intent.getStringExtra("ftpPath");
                    if (filePath != null) {
                        String filename = MessageUtil
                                .getFilenameByFilepath(filePath);
                        MessageBuffer.getInstance().getProcessMap()
                                .put(filename, (long) (int) (progress / 20.0 * 100.0));
                        // Outgoing transfers are keyed by bare file name; null means this upload
                        // has no tracked chat message.
                        IMMessage msg = MessageBuffer.getInstance()
                                .getSendFileMap().get(filename);
                        // progress =20 上传完毕
                        if (progress == 20) {
                            boolean isOriginal = intent.getBooleanExtra(
                                    "isOriginal", false);
                            if (msg != null) {
                                // Images and locations each send a type-specific "upload done"
                                // message; isOriginal is passed only for images.
                                if (MessageUtil.getMessageType(msg.getContent()) == MessageUtil.MessageType.image) {
                                    String packetId = XmppEngine
                                            .getInstance()
                                            .getMessageManager()
                                            .sendUploadImageDoneMsg(
                                                    msg.getFromSubJid(), filePath,
                                                    ftpPath, isOriginal);
                                    XmppEngine.getInstance().getMessageManager()
                                            .finishImageProgress(packetId, filename);
                                } else if (MessageUtil.getMessageType(msg
                                        .getContent()) == MessageUtil.MessageType.location) {
                                    String packetId = XmppEngine
                                            .getInstance()
                                            .getMessageManager()
                                            .sendUploadLocationDoneMsg(
                                                    msg.getFromSubJid(),
                                                    msg.getFilePath(), ftpPath,
                                                    msg.getLatitude(),
                                                    msg.getLongitude(),
                                                    msg.getLocation(),
                                                    msg.getAddress());
                                    XmppEngine.getInstance().getMessageManager()
                                            .finishImageProgress(packetId, filename);
                                } else {
                                    // Other file types take the last path segment of ftpPath as
                                    // their packet id, for example "/up/abc.doc" gives "abc.doc";
                                    // with no slash, lastIndexOf is -1 and the whole string is
                                    // kept.
                                    msg.setPacketId(ftpPath.substring(
                                            ftpPath.lastIndexOf("/") + 1,
                                            ftpPath.length()));
                                    XmppEngine.getInstance().getMessageManager()
                                            .finishFileProgress(filename ,true);
                                }
                            } else {
                                // With no tracked message the progress entry is still marked
                                // finished, so the UI does not wait on it.
                                XmppEngine.getInstance().getMessageManager()
                                        .finishFileProgress(filename, true);
                            }
                        } else {
                            // Below 20 only the send-side progress (direction 0) is refreshed; the
                            // percent was already stored in the process map above.
                            if (msg != null) {
                                XmppEngine
                                        .getInstance()
                                        .getMessageManager()
                                        .updateProgress(msg, filename, 0);
                            }
                        }
                    }
                } else if ("new_picture_process".equals(actionStr)) {
                    // Here process is already a percentage; -1 means failure and anything above 99
                    // means done.
                    String filename = intent.getStringExtra("filename");
                    long process = intent.getLongExtra("process", 0);
                    Long lastProgress = MessageBuffer.getInstance()
                            .getProcessMap().get(filename);
                    // The first report for a file only seeds the map and refreshes no UI.
                    if (lastProgress == null) {
                        MessageBuffer.getInstance().getProcessMap()
                                .put(filename, process);
                    } else if (lastProgress != null && process > lastProgress) {
                        MessageBuffer.getInstance().getProcessMap()
                                .put(filename, process);
                        // The send map is checked first, then the receive map; isSend then picks
                        // direction 0 for outgoing and 1 for incoming.
                        boolean isSend = false;
                        IMMessage msg = MessageBuffer.getInstance()
                                .getSendFileMap().get(filename);
                        if (msg != null) {
                            isSend = true;
                        } else {
                            msg = MessageBuffer.getInstance().getRecvFileMap()
                                    .get(filename);
                        }
                        // Images are skipped here; their progress is finished through the image
                        // path instead.
                        if (msg != null
                                && MessageUtil.getMessageType(msg.getContent()) != MessageUtil.MessageType.image) {
                            XmppEngine.getInstance().getMessageManager()
                                    .updateProgress(msg, filename, isSend ? 0 : 1);
                        }
                    }
                    // Checked whether or not the map was updated, so a first report of -1 both
                    // seeds the map and finishes the transfer as failed.
                    if (process == -1) {
                        XmppEngine.getInstance().getMessageManager()
                                .finishFileProgress(filename, false);
                    }
                    // A report of 100 finishes the transfer as successful.
                    if (process > 99) {
                        XmppEngine.getInstance().getMessageManager()
                                .finishFileProgress(filename, true);
                    }
                } else if ("newmessage_to_title".equals(actionStr)) {
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    String jid = intent.getStringExtra("jid");
                    // Defaults to 1 when the sender gives no count.
                    int num = intent.getIntExtra("num", 1);
                    notification(getApplicationContext(), title, message, jid,
                            num);
                } else if ("ftp_error".equals(actionStr)) {
                    // An FTP failure marks the matching message "fail" in storage, looking in the
                    // send map first and then in the receive buffer, and asks chat views to
                    // refresh.
                    String filePath = intent.getStringExtra("filePath");
                    if (filePath != null) {
                        String filename = MessageUtil
                                .getFilenameByFilepath(filePath);
                        IMMessage msg = MessageBuffer.getInstance()
                                .getSendFileMap().get(filename);
                        if (msg != null) {
                            MessageDao.getInstance().updateMessageStatus(msg,
                                    "fail");
                            XmppEngine
                                    .getInstance()
                                    .getMessageManager()
                                    .notifyChange(XmppObservable.UpdateType.refreshChat);
                        } else {
                            msg = MessageBuffer.getInstance().getRecvMessage(
                                    filename);
                            if (msg != null) {
                                MessageDao.getInstance().updateMessageStatus(
                                        msg, "fail");
                                XmppEngine
                                        .getInstance()
                                        .getMessageManager()
                                        .notifyChange(XmppObservable.UpdateType.refreshChat);
                            }
                        }
                    }
                } else if ("push_alarm_authorization".equals(actionStr)) {
                    //跳转至授权窗口
                    String phoneNum = intent.getStringExtra("phoneNum");
                    // Opens the authorization screen for the phone number carried by the push
                    // broadcast.
                    toAuthActivity(phoneNum);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("img_voice_downloaded");
        filter.addAction("new_picture_process");
        filter.addAction(Util.FILE_UPDATE);
        filter.addAction("newmessage_to_title");
        filter.addAction("ftp_error");
        filter.addAction("push_alarm_authorization");
        registerReceiver(mReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    private void toAuthActivity(String phoneNum) {
        Intent intent = new Intent(this, AuthAlarmActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        // A service has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void notification(Context context, String title, String message,
                             String jid, int num) {
        // The chat notification is shown only when Util.needNotification approves it for this jid,
        // for example when that conversation is not already in view.
        if (Util.needNotification(context, jid)) {
            ((Engine) Engine.getInstance()).showContentChatNotif(
                    R.drawable.ic_online, title, message, jid, num);
        }
    }

    /**
     * Runs on each startService. When already connected it registers the receiver, starts data
     * loading and observers and checks SIP; otherwise it restores state from saved config and
     * reconnects.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ConnectionUtils.getConnection().isConnected()) {
            registerReceiver();
            mIsFirstLoaded = false;
            requestUcGroups();
            requestPersonalContacts();
            requestEnterpriseContactsWithVersion();
            XmppEngine.getInstance().getContactManager().addObserver(this);
            XmppEngine.getInstance().getStatusManager().addObserver(this);
            reconnectSip();
        } else {
            // Reached when the process was recreated or the session dropped, since an unconnected
            // connection here means nothing has logged in yet.
            recoveryApp();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is reset or started only when a session already exists; otherwise the
        // recovery path starts it after login.
        if (ConnectionUtils.getConnection().isConnected()) {
            if (XmppEngine.getInstance().isStarted()) {
                XmppEngine.getInstance().reset();
            } else {
                XmppEngine.getInstance().start();
            }
        } else {
            mLogger.info("启动Service，连接未连上，说明是被系统自动重启了Service");
        }
        mLogger.info("启动XmppService");
        Intent notificationIntent = new Intent(this, MainTab.class);
        // Tapping the foreground notification opens MainTab.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_offline);
        builder.setContentTitle(FecUtil.getClientName());
        builder.setContentText("连接中");
        builder.setContentIntent(pendingIntent);
        mNotification = builder.build();

        // Foreground status keeps the process alive for the long-lived connection; startForeground
        // needs a non-zero id, and this notification starts out reading "connecting".
        startForeground(19833894, mNotification);
        registerConnectivityReceiver();
        // Sets up the periodic XMPP reconnect check.
        startSipListener();
    }

    /**
     * 注册网络状态接收器
     */
    private void registerConnectivityReceiver() {
        // Handles "network_activated" broadcasts whose extras say which of SIP and XMPP to
        // reconnect.
        mConnectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String actionStr = intent.getAction();
                if ("network_activated".equals(actionStr)) {
                    boolean connectSip = intent.getBooleanExtra(
                            "connect_sip", false);
                    boolean connectXmpp = intent.getBooleanExtra(
                            "connect_xmpp", false);
                    // Stored for startNextConnect, which skips its 30 s wait once when this is
                    // true.
                    mImmediately = intent.getBooleanExtra("connect_xmpp_immediately", false);

                    mLogger.debug("收到通知重连的广播 SIP:" + connectSip + " XMPP:"
                            + connectXmpp);
                    if (connectSip) {
                        reconnectSip();
                    }
                    if (connectXmpp) {
                        // 启动xmpp重连
                        mThreadPool.schedule(new Runnable() {
                            @Override
                            public void run() {
                                mLogger.debug("mConnectivityReceiver 重连xmpp");
                                reconnectXmpp();
                            }
                        }, 2 * 1000, TimeUnit.MILLISECONDS);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_activated");

        // Unlike the main receiver, this one is registered without a sender permission.
        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * 向sip发送注册操作
     */
    private void reconnectSip() {
        mLogger.debug("进行SIP重连操作");
        if (!Engine.getInstance().isStarted()) {
            mLogger.debug("Engine没有开启，启动它");
            Engine.getInstance().start();
        }
        if (!Engine.getInstance().getSipService().isRegistered()) {
            // 重连操作
            mLogger.debug("向服务器发送register消息");
            Engine.getInstance().getSipService().stopStack();
            Engine.getInstance().getSipService().register(getApplicationContext());
        } else {
            mLogger.debug("Sip处于已注册状态，无需再注册");
        }
    }

    /**
     * 完成XMPP连接，实时检查当前网络状态。便于断开连接，重新连接
     */
    private void connectXmppOnce() {
        // One attempt with no retry of its own: connect if needed, then log in with saved
        // credentials. Each failure disconnects so the next attempt starts from a closed
        // connection, and success hands the remaining work to the main thread.
        XMPPConnection connection = ConnectionUtils.getConnection();
        if (connection.isAuthenticated()) {
            mLogger.debug("客户端已经登录上了，无需再登录");
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // With no active network the attempt is skipped; the periodic check or the next
            // network broadcast will try again.
            if (networkInfo == null) {
                mLogger.debug("网络不可用，暂时不连接");
            } else {
                // 第一步，连接XMPP服务器
                mLogger.info("xmpp重连-1：连接XMPP服务器");
                if (!connection.isConnected()) {
                    try {
                        connection.connect();
                    } catch (XMPPException | RuntimeException e) {
                        mLogger.info("xmpp重连-1：连接XMPP服务器异常", e);
                        connection.disconnect();
                    }
                } else {
                    mLogger.info("xmpp重连-1：XMPP服务器之前已经连接");
                }
                // Checked again because connect may have thrown or left the connection closed.
                if (connection.isConnected()) {
                    mLogger.info("xmpp重连-1：连接XMPP服务器成功");
                    // 第二步，使用用户名密码登陆
                    mLogger.info("xmpp重连-2：使用用户名密码登陆");
                    // Credentials come from the saved config and default to null when none are
                    // stored.
                    String username = mXmppConfig.getString(
                            "xmpp_username", null);
                    String password = mXmppConfig.getString(
                            "xmpp_password", null);
                    try {
                        mLogger.info("xmpp重连-2： username:" + username);
                        // The third argument is the XMPP resource name for this client.
                        connection.login(username, password,
                                "AcroPhone for android");
                    } catch (Exception e) {
                        mLogger.info("xmpp重连-2：使用用户名密码登陆异常", e);
                        connection.disconnect();
                    }
                    if (connection.isAuthenticated()) {
                        mLogger.info("xmpp重连-2：使用用户名密码登陆成功，本次重连结束，启动APP其他初始化工作");
                        // The ConnectionUtils statics are refreshed because requestUcGroups builds
                        // the user's JID from loginName.
                        ConnectionUtils.loginName = mXmppConfig.getString(
                                "xmpp_username", null);
                        ConnectionUtils.password = mXmppConfig.getString(
                                "xmpp_password", null);
                        mHandler.sendEmptyMessage(RECOVERY_APP);
                    } else {
                        mLogger.info("xmpp重连-2：使用用户名密码登陆失败，本次重连结束");
                        connection.disconnect();
                    }
                } else {
                    mLogger.info("xmpp重连-1：连接XMPP服务器失败，本次重连结束");
                }
            }
        }
    }

    /**
     * 在新线程中进行一次XMPP重连，已有重连在进行时跳过
     */
    private void reconnectXmpp() {

        mLogger.debug("定时检查XMPP是否连接");
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean busy;
                synchronized (XmppService.this) {
                    busy = mIsXmppConnecting;
                    mIsXmppConnecting = true;
                }
                if (busy) {
                    mLogger.debug("其他重连正在进行");
                } else {
                    connectXmppOnce();
                    // Cleared outside the lock; the field is volatile, so the next caller sees the
                    // reset.
                    mIsXmppConnecting = false;
                }
            }
        };
        thread.start();
    }

    /**
     * 注销网络状态接收器
     */
    private void unRegisterConnectivityReceiver() {
        // The null check covers a destroy that happens before onCreate registered the receiver.
        if (mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mLogger.info("onTrimMemory level:" + level);
    }

    public void restartMyself() {
        mLogger.info("xmppservice重启自己");
        Intent intent = new Intent(getApplicationContext(), XmppService.class);
        // Schedules this service to start again 2 s later; RTC_WAKEUP wakes the device, and the
        // start command reaches onStartCommand.
        PendingIntent restartIntent = PendingIntent.getService(
                getApplicationContext(), 0, intent, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000,
                restartIntent);
    }

    @Override
    public void onDestroy() {
        // Pending and periodic pool tasks are cancelled before the receivers and observers are
        // detached and the engine is stopped.
        super.onDestroy();
        mThreadPool.shutdownNow();
        // Both unregisters share one try, so if the first throws the second is skipped and only a
        // debug log remains.
        try {
            unRegisterConnectivityReceiver();
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            mLogger.debug("注销receiver失败", e);
        }
        XmppEngine.getInstance().getContactManager().removeObserver(this);
        XmppEngine.getInstance().getStatusManager().removeObserver(this);
        XmppEngine.getInstance().stop();
        mLogger.info("关闭XmppService");
        // Removes the "connecting"/status notification along with foreground status.
        stopForeground(true);
    }

    /**
     * Sends the initial presence on the pool, then posts SENT_PRESENCE so the status bar icon is
     * refreshed on the main thread.
     */
    private void sendPresence() {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                XmppEngine.getInstance().getStatusManager().sendInitPresence();
                mHandler.sendEmptyMessage(SENT_PRESENCE);
            }
        });
    }

    /**
     * 在发送在线状态之后执行
     */
    private void updateDateAfterSendPresence() {
        XmppEngine.getInstance().getStatusManager().notifyStatusBarIcon();
    }

    /**
     * Asks the server for the current app version and compares it with the installed versionName.
     * When the installed one is older, the version details are packed under the keys
     * showUpdateDialog reads; the dialog is only requested when "auto_update" is on, but
     * sHasNewVersion is set either way.
     */
    private void checkNewVersion() {
        final boolean isAutoUpdate = Engine.getInstance().getConfigurationService()
                .getBoolean("auto_update", Constants.DEFAULT_AUTOUPDATE);
        XmppEngine.getInstance().getStatusManager()
                .checkAppVersion(new XmppCallback() {

                    @Override
                    public void callback(Packet packet) {
                        try {
                            // The reply packet is cast directly to Version, so this callback
                            // expects the version query's reply type.
                            Version version = (Version) packet;
                            PackageManager packageManager = getPackageManager();
                            PackageInfo packInfo;
                            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                            if (!FecUtil.isLatestVersion(packInfo.versionName,
                                    version.getAndroidVersionName())) {
                                Message msg = new Message();
                                msg.what = NEED_UPDATE_APP;
                                Bundle bundle = new Bundle();
                                bundle.putString("android-version",
                                        version.getAndroidVersionName());
                                bundle.putString("fix-content",
                                        version.getFixContent());
                                bundle.putString("add-content",
                                        version.getAddContent());
                                bundle.putString("android-size",
                                        version.getAndroidSize());
                                bundle.putString("android-path",
                                        version.getFilename());
                                msg.setData(bundle);
                                if (isAutoUpdate) {
                                    mHandler.sendMessage(msg);
                                }
                                ConfigConstant.sHasNewVersion = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void sendPresenceToGroups() {
        // Both maps are fetched on the calling thread; registering to the rooms in them then runs
        // as one pool task, regular rooms first and then the second map.
        final Map<String, UcRoom> roomMap = XmppEngine.getInstance()
                .getGroupManager().getJidRoomMap();
        final Map<String, UcRoom> tRoomMap = XmppEngine.getInstance()
                .getGroupManager().getTGroupChatMap();
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                XmppEngine.getInstance().getGroupManager()
                        .registerToGroups(roomMap, null);
                XmppEngine.getInstance().getGroupManager()
                        .registerToGroups(tRoomMap, null);
            }
        });
    }

    /**
     * 调用UC群组查询接口
     */
    private void requestUcGroups() {
        // Requests the UC groups for loginName@host taken from the ConnectionUtils statics, so
        // those must be set before this runs. The callback queries the members of each room in the
        // jid map, then posts GOT_UC_GROUPS.
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                XmppEngine
                        .getInstance()
                        .getGroupManager()
                        .sendGroupRequest(
                                ConnectionUtils.loginName + "@"
                                        + ConnectionUtils.host,
                                new XmppCallback() {
                                    @Override
                                    public void callback(Packet packet) {
                                        QueryUCGroup iq = (QueryUCGroup) packet;
                                        // The branch is empty, so member queries and GOT_UC_GROUPS
                                        // go ahead for any IQ type.
                                        if (iq.getType() == IQ.Type.RESULT) {
                                        }
                                        for (String groupJid : XmppEngine
                                                .getInstance()
                                                .getGroupManager()
                                                .getJidRoomMap().keySet()) {
                                            XmppEngine
                                                    .getInstance()
                                                    .getGroupManager()
                                                    .sendQueryGroupMembers(
                                                            groupJid, null);
                                        }
                                        mHandler.sendEmptyMessage(GOT_UC_GROUPS);
                                    }
                                });
            }
        });

    }

    /**
     * Once the personal contact list reply arrives, friend states are refreshed and
     * CONTACT_DATA_LOADED is posted.
     */
    private void requestPersonalContacts() {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                XmppEngine.getInstance().getContactManager()
                        .sendPersonalContactRequest(new XmppCallback() {
                            @Override
                            public void callback(Packet packet) {
                                XmppEngine.getInstance().getContactManager()
                                        .updateFriendState();
                                mHandler.sendEmptyMessage(CONTACT_DATA_LOADED);
                            }
                        });
            }
        });

    }

    /**
     * Pool wrapper that hands the caller's callback to the enterprise contact request.
     */
    private void requestEnterpriseContacts(final XmppCallback callback) {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                XmppEngine.getInstance().getContactManager()
                        .sendEnterpriseContactRequest(callback);
            }
        });
    }

    // 通讯录版本号获取结果
    private void requestEnterpriseContactsWithVersion() {
        final XmppCallback xmppCallback = new XmppCallback() {
            @Override
            public void callback(Packet packet) {
                // The reply is cast to Contacts, and its enterprise part is read without a null
                // check.
                Contacts iq = (Contacts) packet;
                String contactsVersion = iq.enterprise
                        .getContactsVersion();
                String localVersion = mXmppConfig
                        .getString(
                                "contacts_version", "");
                mLogger.debug("本地企业联系人版本号：" + localVersion
                        + " 网络企业联系人版本号：" + contactsVersion);
                if (!FecUtil.isNullString(contactsVersion)
                        && !contactsVersion.equals(localVersion)) {
                    mLogger.debug("版本号不同，重新下载企业联系人");
                    final String newVersion = contactsVersion;
                    requestEnterpriseContacts(new XmppCallback() {
                        @Override
                        public void callback(Packet packet) {
                            if (packet instanceof IQ
                                    && ((IQ) packet).getType() == IQ.Type.RESULT) {
                                mXmppConfig.putString("contacts_version",
                                        newVersion, true);
                            }
                        }
                    });
                } else {
                    XmppEngine.getInstance().getContactManager()
                            .updateEnterpriseContacts();
                }
            }
        };
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mLogger.debug("请求通讯录版本号");
                    XmppEngine.getInstance().getContactManager()
                            .getEnterpriseContactVersion(xmppCallback);
                } catch (TimeOutException e) {
                    mLogger.debug("请求通讯录版本号超时");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the enterprise and personal contact lists from local data on the pool, then posts
     * CONTACT_DATA_LOADED.
     */
    private void loadLocalContactsAndName() {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                XmppEngine.getInstance().getContactManager()
                        .updateEnterpriseContacts();
                XmppEngine.getInstance().getContactManager()
                        .updateContactsList();
                mHandler.sendEmptyMessage(CONTACT_DATA_LOADED);
            }
        });
    }

    private void loadLastMessage() {

    }

    /**
     * 根据好友和登录状态的变化弹出提示，其他终端登录时退出应用
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof XmppObservable.UpdateData) {
            XmppObservable.UpdateData updateData = (XmppObservable.UpdateData) data;
            if (updateData.getBundle() == null) {
                return;
            }
            // Read for all types; the friend-request success and failure texts do not use it.
            String name = updateData.getBundle().getString("name");
            switch (updateData.getType()) {
                case newFriends:
                    String text = getString(R.string.receive_new_friend_ask, name);
                    Bundle bundle = new Bundle();
                    bundle.putString(TOAST_CONTENT, text);
                    Message msg = new Message();
                    msg.what = SHOW_TOAST;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    break;
                case friendBeAgreed:
                    String str = getString(R.string.friend_ask_been_agreed, name);
                    Bundle bun = new Bundle();
                    bun.putString(TOAST_CONTENT, str);
                    Message message = new Message();
                    message.what = SHOW_TOAST;
                    message.setData(bun);
                    mHandler.sendMessage(message);
                    break;
                case friendBeRejected:
                    String response = getString(R.string.friend_ask_been_rejected, name);
                    Bundle bund = new Bundle();
                    bund.putString(TOAST_CONTENT, response);
                    Message massage = new Message();
                    massage.what = SHOW_TOAST;
                    massage.setData(bund);
                    mHandler.sendMessage(massage);
                    break;
                case friendBeDeleted:
                    Bundle bun_delete = new Bundle();
                    bun_delete.putString(TOAST_CONTENT, getString(R.string.friend_been_deleted, name));
                    Message message_delete = new Message();
                    message_delete.what = SHOW_TOAST;
                    message_delete.setData(bun_delete);
                    mHandler.sendMessage(message_delete);
                    break;
                case becomeFriend:
                    Bundle bun_become = new Bundle();
                    bun_become.putString(TOAST_CONTENT, getString(R.string.friend_been_completed, name));
                    Message message_become = new Message();
                    message_become.what = SHOW_TOAST;
                    message_become.setData(bun_become);
                    mHandler.sendMessage(message_become);
                    break;
                case sendAddFriendRequestSuccess:
                    Bundle bundle_success = new Bundle();
                    bundle_success.putString(TOAST_CONTENT, getString(R.string.send_add_friend_request_success));
                    Message msg_success = new Message();
                    msg_success.what = SHOW_TOAST;
                    msg_success.setData(bundle_success);
                    mHandler.sendMessage(msg_success);
                    break;
                case sendAddFriendRequestFail:
                    Bundle bundle_fail = new Bundle();
                    bundle_fail.putString(TOAST_CONTENT, getString(R.string.send_add_friend_request_fail));
                    Message msg_fail = new Message();
                    msg_fail.what = SHOW_TOAST;
                    msg_fail.setData(bundle_fail);
                    mHandler.sendMessage(msg_fail);
                    break;
                // A jid_resource containing "pc" picks the PC-login text; null or any other
                // resource picks the generic one. The push alias is removed before the app shuts
                // down.
                case otherTerminalLogin:
                    String content;
                    String jid = updateData.getBundle().getString(
                            "jid_resource");
                    if (jid == null) {
                        content = getString(R.string.login_other);
                    } else if (jid.contains("pc")) {
                        content = getString(R.string.login_pc);
                    } else {
                        content = getString(R.string.login_other);
                    }
                    // 解绑小米
                    MiPushClient.unsetAlias(IMSDroid.getContext(),
                            FecUtil.getMyJid(), null);
                    runSwitchTask(content);
                    return;
                default:
                    break;
            }
        }
    }

    private void runSwitchTask(final String text) {
        // Shows the toast through publishProgress on the main thread, waits 2 s so it can be seen,
        // and clears "already_loged" with a commit. It then schedules MainActivity 2 s later
        // carrying the tip text, and exits the app.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                publishProgress(new Object());
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                XMPPConfiguration xmppConfig = new XMPPConfiguration(getApplicationContext());
                xmppConfig.putBoolean(
                        "already_loged", false);
                xmppConfig.commit();
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                intent.putExtra("other_login_tip", text);
                PendingIntent restartIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Plain RTC does not wake the device, so the relaunch may wait until the device
                // next wakes.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000,
                        restartIntent);
                IMSDroid.getInstance().exitApp();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                Toast.makeText(XmppService.this, text,
                        Toast.LENGTH_SHORT).show();

            }
        };
        task.execute();

    }

    /**
     * Builds the update message from the bundle filled by checkNewVersion. Fix and add notes are
     * "&"-separated and each becomes a bullet line, so "a&b" gives "  * a\n  * b\n"; a null or
     * empty section is left out.
     */
    private void showUpdateDialog(Bundle bundle) {
        String versionName = bundle.getString("android-version");
        String apkSize = bundle.getString("android-size");
        String fixContent = bundle.getString("fix-content");
        String addContent = bundle.getString("add-content");
        final String remoteFilepath = bundle.getString("android-path");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        // Accepting closes the dialog and hands the remote file path to
                        // VersionUpdateService for download.
                        versionUpdate(remoteFilepath);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        };
        String[] tmpContentArray;
        StringBuilder content = new StringBuilder();
        content.append(getResources().getString(R.string.newest_version_code));
        content.append(versionName);
        content.append(getResources().getString(R.string.next_line));
        content.append(getResources().getString(R.string.new_version_size));
        content.append(apkSize);
        content.append(getResources().getString(R.string.m));
        content.append(getResources().getString(R.string.next_line));
        content.append(getResources().getString(R.string.next_line));
        if (fixContent != null && !fixContent.equals("")) {
            tmpContentArray = fixContent.split("&");
            content.append(getResources().getString(R.string.new_fix));
            content.append(getResources().getString(R.string.next_line));
            for (String str : tmpContentArray) {
                content.append("  * " + str + "\n");
            }
        }

        if (addContent != null && !addContent.equals("")) {
            tmpContentArray = addContent.split("&");
            content.append(getResources().getString(R.string.new_add));
            content.append(getResources().getString(R.string.next_line));
            for (String str : tmpContentArray) {
                content.append("  * " + str + "\n");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.CommonDialog);
        builder.setTitle(R.string.update_version);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.now_update, listener);
        builder.setNegativeButton(R.string.update_later, listener);
        AlertDialog dialog = builder.create();
        // A service has no activity window, so the dialog is shown as a system alert window, which
        // needs the matching system permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 版本更新
     */
    private void versionUpdate(String remoteFilepath) {
        Intent updateIntent = new Intent(this, VersionUpdateService.class);
        updateIntent.putExtra("remoteFilepath", remoteFilepath);
        startService(updateIntent);
    }

    /**
     * Runs when started without a connection: local data loads on the pool, the connection
     * settings are applied synchronously, then an XMPP reconnect starts. The settings have to be
     * in place before the reconnect thread uses the connection.
     */
    private void recoveryApp() {
        mLogger.info("启动Service后,恢复App");
        loadLocalData();
        initXmppConfig();
        Thread thread = new Thread() {
            @Override
            public void run() {
                reconnectXmpp();
            }
        };
        thread.start();

    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Restores the ConnectionUtils statics from saved config so later JID building
                // works before a login completes; the domain falls back to a fixed default.
                ConnectionUtils.loginName = mXmppConfig.getString(
                        "xmpp_username", null);
                ConnectionUtils.password = mXmppConfig.getString(
                        "xmpp_password", null);
                ConnectionUtils.host = mXmppConfig.getString(
                        "xmpp_domain", "192.168.11.11");
                mLogger.info("加载本地数据, loginName:" + ConnectionUtils.loginName
                        + " domain:" + ConnectionUtils.host);
                // Contacts, message history and rooms are rebuilt from local storage so the UI has
                // data while offline.
                XmppEngine.getInstance().getContactManager()
                        .updateEnterpriseContacts();
                XmppEngine.getInstance().getContactManager()
                        .updateContactsList();
                XmppEngine.getInstance().getMessageManager()
                        .syncLoadHistoryMsgList();
                XmppEngine.getInstance().getGroupManager().updateMyRooms();
            }
        });

    }

    /**
     * xmpp一键重连第零步，判断当前是否已经登陆上了
     */
    private void connectXmppStep0(XMPPConnection connection) {
        mLogger.info("xmpp重连-0：判断是否已经登录");
        if (connection.isAuthenticated()) {
            mLogger.info("xmpp已经登录");
        } else {
            connectXmppStep1(connection);
        }
    }

    /**
     * xmpp一键重连第一步，连接XMPP服务器
     */
    private void connectXmppStep1(XMPPConnection connection) {
        mLogger.info("xmpp重连-1：连接XMPP服务器");
        if (!connection.isConnected()) {
            try {
                connection.connect();
            } catch (XMPPException e) {
                mLogger.info("xmpp重连-1：连接XMPP服务器异常", e);
                connection.disconnect();
            }
        } else {
            mLogger.info("xmpp重连-1：XMPP服务器之前已经连接");
        }
        // 检测是否已经连接
        if (connection.isConnected()) {
            mLogger.info("xmpp重连-1：连接XMPP服务器成功");
            connectXmppStep2(connection);
        } else {
            mLogger.info("xmpp重连-1：连接XMPP服务器失败，本次重连结束");
            // Schedules the next try, which loops back through syncConnectXmpp.
            startNextConnect();
        }

    }

    /**
     * xmpp一键重连第二步，使用用户名密码登陆
     */
    private void connectXmppStep2(XMPPConnection connection) {
        mLogger.info("xmpp重连-2：使用用户名密码登陆");
        String username = mXmppConfig.getString(
                "xmpp_username", null);
        String password = mXmppConfig.getString(
                "xmpp_password", null);
        try {
            mLogger.info("xmpp重连-2： username:" + username);
            connection.login(username, password, "AcroPhone for android");
        } catch (Exception e) {
            mLogger.info("xmpp重连-2：使用用户名密码登陆异常", e);
            connection.disconnect();
        }
        // 检测是否已经登陆成功
        if (connection.isAuthenticated()) {
            mLogger.info("xmpp重连-2：使用用户名密码登陆成功，本次重连结束，启动APP其他初始化工作");
            ConnectionUtils.loginName = mXmppConfig.getString(
                    "xmpp_username", null);
            ConnectionUtils.password = mXmppConfig.getString(
                    "xmpp_password", null);
            mHandler.sendEmptyMessage(RECOVERY_APP);
        } else {
            mLogger.info("xmpp重连-2：使用用户名密码登陆失败，本次重连结束");
            connection.disconnect();
            startNextConnect();
        }
    }

    /**
     * Clears mIsConnecting once the chain returns; any retry runs on the thread started by
     * startNextConnect, by which time the flag is already clear.
     */
    private void connectXmpp() {
        mLogger.info("开始xmpp重连操作");
        XMPPConnection connection = ConnectionUtils.getConnection();
        connectXmppStep0(connection);
        mIsConnecting = false;
    }

    /**
     * On a new thread, retries at once when mImmediately is set (clearing it). Otherwise, if no
     * other thread is waiting, it sleeps 30 s and then retries; a failure at t=0 retries at about
     * t=30 s.
     */
    private void startNextConnect() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (mImmediately) {
                    mImmediately = false;
                    syncConnectXmpp();
                    return;
                }
                if (!mIsWaiting) {
                    mIsWaiting = true;
                    mLogger.debug(this + "准备30s后进行下一次重连操作");
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mIsWaiting = false;
                    syncConnectXmpp();
                }
            }
        };
        thread.start();
    }

    /**
     * The flag is checked before and inside the synchronized block, so a caller that loses the
     * race after the first check still returns without starting a second chain.
     */
    private void syncConnectXmpp() {
        mLogger.debug("进行Xmpp重连操作");
        if (!mIsConnecting) {
            synchronized (mIsConnecting) {
                if (!mIsConnecting) {
                    mIsConnecting = true;
                } else {
                    mLogger.debug("其他的xmpp重连操作正在进行，本次不进行重连0");
                    return;
                }
            }
            connectXmpp();
        } else {
            mLogger.debug("其他的xmpp重连操作正在进行1");
        }
    }

    /**
     * 初始化XMPP配置
     */
    private void initXmppConfig() {
        String xmppHost = mXmppConfig.getString(
                "xmpp_host", "203.0.113.10");
        int xmppPort = mXmppConfig.getInt(
                "xmpp_prot", 5222);
        ConnectionConfiguration connectionConfig = new ConnectionConfiguration(
                xmppHost, xmppPort, "");
        connectionConfig
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connectionConfig.setSASLAuthenticationEnabled(true);
        connectionConfig.setReconnectionAllowed(true);
        connectionConfig.setSendPresence(false);
        // ConnectionUtils keeps the host, port and configuration that its shared connection uses.
        ConnectionUtils.setHostPord(xmppHost, xmppPort);
        ConnectionUtils.setConnectionConfig(connectionConfig);
        mLogger.debug("初始化 XMPP配置 host:" + xmppHost + " port:"
                + xmppPort);
    }

    /**
     * 定时检查并重连XMPP
     */
    private void startSipListener() {
        mThreadPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                reconnectXmpp();
            }
        }, 60 * 1000, 240 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the service only when IMSDroid.isServiceRunning reports no running service with this
     * class name.
     */
    public static void startXmppService(Context context) {
        if (!IMSDroid.isServiceRunning(context, className)) {
            Intent intent = new Intent(context, XmppService.class);
            context.startService(intent);
        }
    }
}
