package com.fenvero.acrophone.xmpp;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Provider.LocationInfo;
import com.bw.acrophone.Provider.Version;
import com.bw.asmack.UC.SendOutLineFileIQ;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.callhistory.CallRecordIQ;
import com.fenvero.acrophone.callhistory.util.CallRecord;
import com.fenvero.acrophone.callhistory.util.RecordConstant;
import com.fenvero.acrophone.callhistory.util.RecordUtil;
import com.fenvero.acrophone.privilege.service.GetPrivilegeService;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.data.bean.Task;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.extension.PhoneInfoExtension;
import com.fenvero.acrophone.xmpp.extension.PushMessageExtension;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusManager extends BaseManager implements IStatusManager {

    private final String TAG = StatusManager.class.getCanonicalName();

    private Map<String, Presence> mPresenceMap;
    private Map<String, Presence> mMyRoomState;
    private PacketListener mStatePresenceListener;
    private PacketListener mRoomStatePresenceListener;
    private PacketListener mMyPresenceListener;
    private PacketListener mPushMessageListener;
    private PingFailedListener mPingFailedListener;
    private ConnectionListener mConnectionListener;
    private Timer mReportTimer = new Timer();
    private TimerTask mTimeOutTask;
    private final String TIME_STAMP = "TimeStamp:";
    private final String TIMER_REPORT_TYPE = "0";
    private final String OFFSET_REPORT_TYPE = "1";
    private final String GPS_PROVIDER = "1";
    private final String NETWORK_PROVIDER = "2";
    private final String OTHER_PROVIDER = "3";
    private Location mLocation;
    private boolean isGpsAvilable = false;
    private boolean isNetworkAvilable = false;

    private LocationManager mLocationManager;
    private LocationListener mGpsListener;
    private LocationListener mNetworkListener;
    private Logger mLogger;
    private String mStatus = "Online";
    private String mShow;
    private String mLoginString;
    private LinkedHashMap<String, String> mRingMap;
    private String mUserId;
    private volatile boolean mIsReConnecting;
    private volatile boolean mIsReplaced;
    private final int XMPP_RECONNECT_TIME = 1000 * 60;
    private String mUcNumPre;
    private String mOfficeNumPre;
    private String mHomeNumPre;
    private String mMobileNumPre;
    private String mLongNumPre;
    private String mOtherNumPre;

    public StatusManager() {
        mLogger = LogUtil.getLogger(StatusManager.class);
        mUserId = XmppUtil.getLoginName();
        mIsReConnecting = false;
        mIsReplaced = false;
        mUcNumPre = "";
        mOfficeNumPre = "";
        mHomeNumPre = "";
        mMobileNumPre = "9";
        mLongNumPre = "90";
        mOtherNumPre = "";
        mPresenceMap = new ConcurrentHashMap<String, Presence>();
        mMyRoomState = new ConcurrentHashMap<>();
    }

    @Override
    public boolean start() {
        registerStatePresenceListener();
        registerRoomStatePresenceListener();
        registerConnectionListener();
        registerMyPresenceListener();
        registerPushMessageListener();
        try {
            initPingManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPreNum();

        boolean updateGeo = Engine.getInstance().getConfigurationService().getBoolean("location_report", true);
        if (updateGeo) {
            registerLocationListener();
        }

        return true;
    }

    private void initPreNum() {
        GetPrivilegeService privilegeService = new GetPrivilegeService(IMSDroid.getInstance().getApplicationContext());
        boolean useUum = privilegeService.getBoolean(PrivilegeUtil.IF_BY_SERVICE,
                PrivilegeUtil.DEFAULT_IF_BY_SERVICE);
        if (useUum) {
            mUcNumPre = privilegeService.getString("uc_num_pre", "");
            mOfficeNumPre = privilegeService.getString("office_num_pre", "");
            mHomeNumPre = privilegeService.getString("home_num_pre", "");
            mMobileNumPre = privilegeService.getString("mobile_num_pre", "");
            mLongNumPre = privilegeService.getString("long_num_pre", "");
            mOtherNumPre = privilegeService.getString("other_num_pre", "");
        } else {
            INgnConfigurationService mConfigurationService = ((Engine) Engine.getInstance())
                    .getConfigurationService();
            String ifn = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_FIRSTNUM, "9");
            mUcNumPre = ifn;
            mOfficeNumPre = ifn;
            mHomeNumPre = ifn;
            mMobileNumPre = ifn;
            mLongNumPre = ifn;
            mOtherNumPre = ifn;
        }
    }

    // 注册位置服务，使用百度定位
    private void registerLocationListener() {
        startBaiduLocation();
    }

    private void startReport() {
        int reportInterval = Engine.getInstance().getConfigurationService()
                .getInt("location_report_interval", 60000);
        mLogger.info("启动位置上报服务，位置刷新间隔:" + reportInterval);
        mLocation = null;
        if (mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null) {
            isNetworkAvilable = false;
            mLogger.info("network方式不可用");
        } else {
            isNetworkAvilable = true;
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, reportInterval,
                    0, mNetworkListener);
        }
        if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
            isGpsAvilable = false;
            mLogger.info("gps方式不可用");
        } else {
            isGpsAvilable = true;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, reportInterval, 0,
                    mGpsListener);
        }
        if (!isGpsAvilable && !isNetworkAvilable) {
            mLogger.info("没有可用的位置服务");
        } else {
            mTimeOutTask = new TimerTask() {
                public void run() {
                    if (mLocation == null) {
                        mLogger.info("服务启动30s，一直没有获取到位置");
                    }
                }
            };
            mReportTimer.schedule(mTimeOutTask, 30 * 1000);// 30s之内没有获取到位置才提示无法获取
        }
    }

    private void stopReport() {
        mLogger.info("关闭位置上报服务");
        if (isGpsAvilable) {
            mLocationManager.removeUpdates(mGpsListener);
        }
        if (isNetworkAvilable) {
            mLocationManager.removeUpdates(mNetworkListener);
        }
        mLocation = null;
        if (mTimeOutTask != null) {
            mTimeOutTask.cancel();
        }
    }

    @Override
    public boolean reset() {
        stop();
        start();
        return true;
    }

    @Override
    public boolean stop() {
        unRegisterPushMessageListener();
        unRegisterStatePresenceListener();
        unRegisterRoomStatePresenceListener();
        unRegisterConnectionListener();
        unRegisterMyPresenceListener();
        try {
            stopPingManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopBaiduLocation();

        // 查看位置上报设置，如果上报，则停止上报
        boolean updateGeo = Engine.getInstance().getConfigurationService().getBoolean("location_report", true);
        if (updateGeo) {
            stopReport();
        }
        return true;
    }

    @Override
    public void sendInitPresence() {
        Presence prensence = new Presence(Presence.Type.available);
        prensence.setStatus(mStatus);
        ConnectionUtils.getConnection().sendPacket(prensence);

        Presence prensenceMy = new Presence(Presence.Type.available);
        prensenceMy.setTo(XmppUtil.getMyJid());
        Date date = new Date();
        mLoginString = date.getTime() + "";
        prensenceMy.setStatus(TIME_STAMP + mLoginString);
        ConnectionUtils.getConnection().sendPacket(prensenceMy);

        sendOfflineFileOnline();
        sendPhoneInfo();
    }

    @Override
    public void sendPhoneInfo() {
        String model = Engine.getInstance().getConfigurationService()
                .getString("mobile_model", "other");
        String imei = Engine.getInstance().getConfigurationService()
                .getString("mobile_imei", "");
        String token = Engine.getInstance().getConfigurationService()
                .getString("push_token", "");
        int pushType = Engine.getInstance()
                .getConfigurationService()
                .getInt("mobile_push_type", 1);

        final PhoneInfoExtension pie = new PhoneInfoExtension();
        pie.setModel(model);
        pie.setToken(token);
        pie.setImei(imei);
        pie.setPushType(pushType);
        IQ phoneInfoIq = new IQ() {
            @Override
            public String getChildElementXML() {
                return pie.toXML();
            }
        };
        phoneInfoIq.addExtension(pie);
        Log.d("ppppp", "send phone info, pushType=" + pushType);
        getConnection().sendPacket(phoneInfoIq);
    }

    private void registerConnectionListener() {
        if (mConnectionListener != null) {
            getConnection().removeConnectionListener(mConnectionListener);
        }

        mConnectionListener = new ConnectionListener() {

            @Override
            public void connectionClosed() {
                mLogger.info("调用connectionClosed回调，连接被主动关闭");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                mLogger.info("调用connectionClosedOnError回调，连接发生异常被关闭");
                if (e instanceof XMPPException) {
                    XMPPException xmppEx = (XMPPException) e;
                    StreamError error = xmppEx.getStreamError();
                    String reason = null;
                    if (error != null) {
                        reason = error.getCode();
                        if ("conflict".equals(reason)) {
                            notifyOtherLogin(null);
                            return;
                        }
                    }
                }

                // 通知常驻服务
                notifyStatusBarIcon();
                reConnecte();
            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void reconnectionFailed(Exception e) {
                mLogger.info("调用reconnectionFailed回调，说明重连失败");

            }

            @Override
            public void reconnectionSuccessful() {
                mLogger.info("调用reconnectionSuccessful回调，说明重连成功");
            }
        };
        try {
            getConnection().addConnectionListener(mConnectionListener);
        } catch (Exception e) {
            mLogger.debug("注册connectionListener失败", e);
        }

    }

    private void unRegisterConnectionListener() {
        if (mConnectionListener != null) {
            getConnection().removeConnectionListener(mConnectionListener);
        }
        mConnectionListener = null;
    }

    @Override
    public void reConnecte() {

        mLogger.info("重连之前重置连接");
        ConnectionUtils.resetConnection();
        mPresenceMap.clear();
        XmppObservable.UpdateData data = new XmppObservable.UpdateData(XmppObservable.UpdateType.contactStatus, new Bundle());
        mObserveable.notifyUpdateDate(data);

        mLogger.debug("xmpp连接断开，通知XmppService重连xmpp");
        Intent intent = new Intent("network_activated");
        intent.putExtra("connect_xmpp", true);
        intent.putExtra("connect_sip", true);
        IMSDroid.getInstance().sendBroadcast(intent);
    }

    private void initPingManager() {
        try {
            ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(getConnection());
            if (sdm == null) {
                sdm = new ServiceDiscoveryManager(getConnection());
            }
        } catch (Exception e) {
            mLogger.debug("initPingManager ServiceDiscoveryManager 初始化失败", e);
        }

        PingManager pingManager = PingManager.getInstanceFor(getConnection());
        if (mPingFailedListener != null) {
            pingManager.unregisterPingFailedListener(mPingFailedListener);
        }
        mPingFailedListener = new PingFailedListener() {

            @Override
            public void pingFailed() {
                mLogger.info("xmpp服务器无ping响应，认为已经断开连接");
                if (getConnection().isConnected()) {
                    getConnection().disconnect();
                    notifyStatusBarIcon();
                    reConnecte();
                }
            }
        };
        pingManager.registerPingFailedListener(mPingFailedListener);
    }

    private void stopPingManager() {
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(getConnection());
        if (sdm == null) {
            sdm = new ServiceDiscoveryManager(getConnection());
        }
        PingManager pingManager = PingManager.getInstanceFor(getConnection());
        if (mPingFailedListener != null) {
            pingManager.unregisterPingFailedListener(mPingFailedListener);
        }
        mPingFailedListener = null;
    }

    private void registerMyPresenceListener() {
        if (mMyPresenceListener != null) {
            getConnection().removePacketListener(mMyPresenceListener);
        }
        PacketFilter filter = new PacketFilter() {

            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Presence) {
                    Presence presence = (Presence) packet;
                    if (presence.getFrom() != null && presence.getFrom().startsWith(XmppUtil.getMyJid())) {
                        if (presence.getStatus() != null && presence.getStatus().startsWith(TIME_STAMP)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        mMyPresenceListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Log.d(TAG, "收到自己的presence消息");
                Presence presence = (Presence) packet;
                String realTimeStamp = presence.getStatus().split(":")[1];
                long myTimeStamp = Long.parseLong(mLoginString);
                long newTimeStamp = Long.parseLong(realTimeStamp);
                if (newTimeStamp - myTimeStamp != 0) {
                    notifyOtherLogin(presence.getFrom());
                }
            }

        };
        getConnection().addPacketListener(mMyPresenceListener, filter);
    }

    private void notifyOtherLogin(String jid) {
        Bundle bundle = new Bundle();
        bundle.putString("jid_resource", jid);
        XmppObservable.UpdateData data = new XmppObservable.UpdateData(XmppObservable.UpdateType.otherTerminalLogin,
                bundle);
        mObserveable.notifyUpdateDate(data);
    }

    private void unRegisterMyPresenceListener() {
        if (mMyPresenceListener != null) {
            getConnection().removePacketListener(mMyPresenceListener);
        }
    }

    private void registerStatePresenceListener() {
        if (mStatePresenceListener != null) {
            getConnection().removePacketListener(mStatePresenceListener);
        }
        PacketFilter filter = new PacketFilter() {

            @Override
            public boolean accept(Packet packet) {
                boolean result = false;
                if (packet instanceof Presence) {
                    Presence presence = (Presence) packet;
                    switch (presence.getType()) {
                        case available:
                        case unavailable:
                            if (presence.getFrom() != null && !presence.getFrom().contains("conference")) {
                                result = true;
                            }
                            break;

                        default:
                            break;
                    }
                }
                return result;
            }
        };
        mStatePresenceListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Presence presence = (Presence) packet;

                boolean contactStatusUpdate = saveAndDelPresence(presence);
                if (contactStatusUpdate) {
                    Bundle bundle = new Bundle();
                    bundle.putString("jid", XmppUtil.getBareJid(presence.getFrom()));
                    XmppObservable.UpdateData data = new XmppObservable.UpdateData(
                            XmppObservable.UpdateType.contactStatus, bundle);
                    mObserveable.notifyUpdateDate(data);
                }
            }
        };
        getConnection().addPacketListener(mStatePresenceListener, filter);
    }

    private void registerPushMessageListener() {
        if (mPushMessageListener != null) {
            getConnection().removePacketListener(mPushMessageListener);
        }
        PacketFilter filter = new PacketFilter() {

            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    if (message.getExtensions() != null && message.getExtensions().size() > 0) {
                        for (PacketExtension pk : message.getExtensions()) {
                            if ("com.hbfec.push".equals(pk.getNamespace())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };
        mPushMessageListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                PushMessageExtension pmExtension = (PushMessageExtension) message.getExtension("push", "com.hbfec.push");
                String json = pmExtension.getPushMessage();
                Log.i("xmpp", "message=====" + message.toString());
                Log.i("xmpp", "PushMessageExtension=====" + json.toString());

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject object = jsonObject.optJSONObject("body");
                    // 通话权限推送
                    if ("12".equals(object.optString("type"))) {
                        Log.i("xmpp", "type=====" + object.optString("type"));
                        String content = object.optString("content");
                        Log.i("xmpp", "content=====" + object.optString("content"));
                        JSONObject ob = new JSONObject(content);
                        ob.optString("id");
                        Log.i("xmpp", "phoneNum=====" + ob.optString("phoneNumber"));
                        String msgid = jsonObject.optString("msgId");
                        XmppEngine.getInstance().getMessageManager().pushAnswerServer(msgid);
                        Intent intent1 = new Intent();
                        intent1.setAction("push_alarm_authorization");
                        intent1.putExtra("phoneNum", ob.optString("phoneNumber"));
                        IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent1);
                    } else {
                        Task task = new Task();
                        task.setMsgId(jsonObject.optString("msgId"));
                        task.setType(object.optString("type"));
                        task.setTitle(object.optString("title"));
                        task.setContent(object.optString("content"));
                        task.setRead(0);
                        XmppEngine.getInstance().getMessageManager().pushTaskServerAndSave(task);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        getConnection().addPacketListener(mPushMessageListener, filter);
    }

    private void registerRoomStatePresenceListener() {
        if (mRoomStatePresenceListener != null) {
            getConnection().removePacketListener(mRoomStatePresenceListener);
        }
        PacketFilter filter = new PacketFilter() {

            @Override
            public boolean accept(Packet packet) {
                boolean result = false;
                if (packet instanceof Presence) {
                    Presence presence = (Presence) packet;
                    switch (presence.getType()) {
                        case available:
                        case unavailable:
                            if (presence.getFrom() != null && presence.getFrom().contains("conference")) {
                                result = true;
                            }
                            break;

                        default:
                            break;
                    }
                }
                return result;
            }
        };
        mRoomStatePresenceListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                Presence presence = (Presence) packet;
                final String jid = XmppUtil.getJidFromRoomPrensence(presence);
                final String roomJid = XmppUtil.getRoomJidFromRoomPrensence(presence);

                MUCUser mu = (MUCUser) presence.getExtension("http://jabber.org/protocol/muc#user");
                String affiliation = "member";
                if (mu != null) {
                    affiliation = mu.getItem().getAffiliation();
                }

                Map<String, UcRoomMember> map = null;
                if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(roomJid) != null) {
                    map = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(roomJid)
                            .getMemberMap();
                }
                if (map != null && jid != null && !jid.equals(ConnectionUtils.loginName + "@" + ConnectionUtils.host)) {
                    // 有新成员加入或成员被移出时，只更新群成员列表
                    if (presence.getType() == Presence.Type.available && !map.containsKey(jid)) {
                        XmppEngine.getInstance().getGroupManager().sendQueryGroupMembers(roomJid, new XmppCallback() {
                            @Override
                            public void callback(Packet packet) {
                                Bundle bundle = new Bundle();
                                bundle.putString("jid", roomJid);
                                XmppObservable.UpdateData data = new XmppObservable.UpdateData(
                                        XmppObservable.UpdateType.groupMemberChanged, bundle);
                                mObserveable.notifyUpdateDate(data);
                            }
                        });
                    } else if (presence.getType() == Presence.Type.unavailable && "none".equals(affiliation)) {
                        XmppEngine.getInstance().getGroupManager().sendQueryGroupMembers(roomJid, new XmppCallback() {
                            @Override
                            public void callback(Packet packet) {
                                Bundle bundle = new Bundle();
                                bundle.putString("jid", roomJid);
                                XmppObservable.UpdateData data = new XmppObservable.UpdateData(
                                        XmppObservable.UpdateType.groupMemberChanged, bundle);
                                mObserveable.notifyUpdateDate(data);
                            }
                        });
                    }
                }

                // 记录自己在房间中的状态，用于判断自己是否被踢出
                if (jid != null && jid.equals(ConnectionUtils.loginName + "@" + ConnectionUtils.host)) {
                    if (presence.getType() == Presence.Type.unavailable && "none".equals(affiliation)) { // 被移出房间
                        Bundle bundle = new Bundle();
                        bundle.putString("jid", roomJid);
                        XmppObservable.UpdateData data = new XmppObservable.UpdateData(
                                XmppObservable.UpdateType.groupKickedMe, bundle);
                        mObserveable.notifyUpdateDate(data);
                    } else {
                        mMyRoomState.put(roomJid, presence);
                    }
                }
            }
        };
        getConnection().addPacketListener(mRoomStatePresenceListener, filter);
    }

    private void unRegisterStatePresenceListener() {
        if (mStatePresenceListener != null) {
            getConnection().removePacketListener(mStatePresenceListener);
        }
        mStatePresenceListener = null;
    }

    private void unRegisterPushMessageListener() {
        if (mPushMessageListener != null) {
            getConnection().removePacketListener(mPushMessageListener);
        }
        mPushMessageListener = null;
    }

    private void unRegisterRoomStatePresenceListener() {
        if (mRoomStatePresenceListener != null) {
            getConnection().removePacketListener(mRoomStatePresenceListener);
        }
        mRoomStatePresenceListener = null;
    }

    private boolean saveAndDelPresence(Presence presence) {
        String jidAndRes = presence.getFrom();
        if (FecUtil.isNullString(jidAndRes)) {
            return false;
        }
        String jid = XmppUtil.getBareJid(jidAndRes);
        if (presence.getType() == Presence.Type.available) {
            if (mPresenceMap.containsKey(jid) && mPresenceMap.get(jid).getType() == Presence.Type.available) {
                LogUtils.e(mPresenceMap.get(jid).getFrom() + "*******" + presence.getFrom());
                if (mPresenceMap.get(jid).getFrom().equals(presence.getFrom())) {
                    return false;
                } else {
                    mPresenceMap.put(jid, presence);
                    return true;
                }
            } else {
                mPresenceMap.put(jid, presence);
                return true;
            }
        } else if (presence.getType() == Presence.Type.unavailable) {
            if (!mPresenceMap.containsKey(jid)) {
                return false;
            } else {
                if (mPresenceMap.get(jid).getFrom().equals(presence.getFrom())) {
                    mPresenceMap.remove(jid);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public String getShow() {
        return mShow;
    }

    @Override
    public Presence getPresenceByJid(String jid) {
        return mPresenceMap.get(jid);
    }

    @Override
    public Presence getMyRommStatePresence(String roomJid) {
        return mMyRoomState.get(roomJid);
    }

    @Override
    public ConnectionState getConnectionState() {
        if (getConnection() != null && getConnection().isAuthenticated()) {
            return ConnectionState.bothOnline;
        } else {
            return ConnectionState.xmppOffline;
        }
    }

    @Override
    public void notifyStatusBarIcon() {
        if (getConnectionState() == ConnectionState.bothOnline) {
            ((Engine) Engine.getInstance()).showAppNotif(R.drawable.ic_online, "已登录");
        } else {
            ((Engine) Engine.getInstance()).showAppNotif(R.drawable.ic_offline, null);
        }
        mObserveable.notifyUpdateType(XmppObservable.UpdateType.refreshConnectionState);

    }

    @Override
    public String getUcNumPre() {
        return mUcNumPre;
    }

    @Override
    public String getOfficeNumPre() {
        return mOfficeNumPre;
    }

    @Override
    public String getHomeNumPre() {
        return mHomeNumPre;
    }

    @Override
    public String getMobileNumPre() {
        return mMobileNumPre;
    }

    @Override
    public String getLongNumPre() {
        return mLongNumPre;
    }

    @Override
    public String getOtherNumPre() {
        return mOtherNumPre;
    }

    private void sendLocationInfo(Location location, String provider,
                                  final String reportType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setMsgType("location_info_upload");
        Date acquireDate = new Date(location.getTime());
        locationInfo.setAcquisitionTime(sdf.format(acquireDate));
        String providerStr = OTHER_PROVIDER;
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            providerStr = GPS_PROVIDER;
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            providerStr = NETWORK_PROVIDER;
        }
        locationInfo.setProvider(providerStr);
        locationInfo.setLongitude(location.getLongitude() + "");
        locationInfo.setLatitude(location.getLatitude() + "");
        locationInfo.setAccuracy(location.getAccuracy() + "");
        locationInfo.setReportType(reportType);
        locationInfo.setJid(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
        locationInfo.setUserId(mUserId);

        try {
            ConnectionUtils.getConnection().sendPacket(locationInfo);
        } catch (Exception e) {
            mLogger.info("由于连接异常，上报位置信息失败");
            e.printStackTrace();
        }
    }

    private void sendLocationInfo(LocationInfo locationInfo) {
        try {
            ConnectionUtils.getConnection().sendPacket(locationInfo);
        } catch (Exception e) {
            mLogger.info("由于连接异常，上报位置信息失败");
            e.printStackTrace();
        }
    }

    @Override
    public void checkAppVersion(final XmppCallback callback) {
        Version request = new Version();
        sendPacket(request, callback, null);
    }

    public enum ConnectionState {
        bothOnline, bothOffline, sipOffline, xmppOffline
    }

    @Override
    public boolean isXmppReConnecting() {
        return mIsReConnecting;
    }

    @Override
    public void closeXmppConnection() {
        if (getConnection().isConnected()) {
            getConnection().disconnect();
        }
    }

    @Override
    public String getPhoneNum(String num) {
        if (!TextUtils.isEmpty(mUcNumPre) && num.startsWith(mUcNumPre)) {
            return num.substring(mUcNumPre.length());
        } else if (!TextUtils.isEmpty(mLongNumPre) && num.startsWith(mLongNumPre)) {
            return num.substring(mLongNumPre.length());
        } else if (!TextUtils.isEmpty(mMobileNumPre) && num.startsWith(mMobileNumPre)) {
            return num.substring(mMobileNumPre.length());
        } else if (!TextUtils.isEmpty(mHomeNumPre) && num.startsWith(mHomeNumPre)) {
            return num.substring(mHomeNumPre.length());
        } else if (!TextUtils.isEmpty(mOfficeNumPre) && num.startsWith(mOfficeNumPre)) {
            return num.substring(mOfficeNumPre.length());
        } else if (!TextUtils.isEmpty(mMobileNumPre) && num.startsWith(mMobileNumPre)) {
            return num.substring(mMobileNumPre.length());
        } else {
            return num;
        }
    }

    @Override
    public void updateCallHistory(final NgnHistoryEvent historyEvent, XmppCallback callback)
            throws TimeOutException {
        CallRecordIQ addRecordIq = new CallRecordIQ();
        addRecordIq.setType(IQ.Type.SET);
        addRecordIq.setFrom(ConnectionUtils.getConnection().getUser());
        addRecordIq.setMsgType("call_record_add");
        addRecordIq.setTryTime(0);
        addRecordIq.setRemoteParty(historyEvent.getRemoteParty());
        addRecordIq.setMediaType(RecordUtil.getMediaType(historyEvent.getMediaType()));
        addRecordIq.setStatus(RecordUtil.getStatus(historyEvent.getStatus()));
        addRecordIq.setSeen(historyEvent.isSeen() ? 1 : 0);
        addRecordIq.setEventDateTime(RecordUtil.getTimeByLong(historyEvent.getBeginTime()));
        addRecordIq.setStartTime(RecordUtil.getTimeByLong(historyEvent.getStartTime()));
        addRecordIq.setEndTime(RecordUtil.getTimeByLong(historyEvent.getEndTime()));

        sendPacketWithTimeout(addRecordIq, callback, new XmppCallback() {

            @Override
            public void callback(Packet packet) {
                CallRecordIQ ariq = (CallRecordIQ) packet;
                if (!FecUtil.isNullString(ariq.getErrorCode())) {
                    historyEvent.setServerId(Long.parseLong(ariq.getId()));
                    Engine.getInstance().getHistoryService().updateEvent(historyEvent);
                }

            }
        });
    }

    @Override
    public void deleteCallHistory(RecordConstant.DelType type, final NgnHistoryEvent historyEvent,
                                  XmppCallback callback) throws TimeOutException {
        CallRecordIQ delRecordIq = new CallRecordIQ();
        delRecordIq.setFrom(ConnectionUtils.getConnection().getUser());
        delRecordIq.setType(IQ.Type.SET);
        delRecordIq.setMsgType("call_record_del");

        switch (type) {
            case deleteOne:
                delRecordIq.setId(historyEvent.getServerId() + "");
                break;
            case deleteDailed:
                delRecordIq.setStatus(1);
                break;
            case deleteReceived:
                delRecordIq.setStatus(2);
                break;
            case deleteMissed:
                delRecordIq.setStatus(4);
                break;
            case deleteAll:
                delRecordIq.setAll(1);
                break;
            default:
                break;
        }
        sendPacketWithTimeout(delRecordIq, callback, null);
    }

    @Override
    public void syncCallHistory(XmppCallback callback) throws TimeOutException {

        CallRecordIQ SynchronizeRecordIq = new CallRecordIQ();
        SynchronizeRecordIq.setType(IQ.Type.GET);
        SynchronizeRecordIq.setmMaxServerId("0");
        SynchronizeRecordIq.setMsgType("call_record_query");

        sendPacketWithTimeout(SynchronizeRecordIq, callback, new XmppCallback() {

            @Override
            public void callback(Packet packet) {

                CallRecordIQ resIq = (CallRecordIQ) packet;
                if (resIq.getType() == IQ.Type.RESULT) {
                    resIq.getCallrecordList();
                    List<CallRecord> recordList = resIq.getCallrecordList();
                    List<NgnHistoryEvent> list = new ArrayList<NgnHistoryEvent>();
                    for (CallRecord callRecord : recordList) {
                        boolean isVedio = "67".equals(callRecord.getMediaType())
                                ? true
                                : false;
                        NgnHistoryAVCallEvent callEvent = new NgnHistoryAVCallEvent(isVedio, callRecord.getRemoteParty(),
                                Engine.getInstance()
                                        .getConfigurationService()
                                        .getString(NgnConfigurationEntry.IDENTITY_IMPU,
                                                "sip:johndoe@doubango.org"));
                        callEvent.setBeginTime(callRecord.getEventDateTime());
                        callEvent.setStartTime(callRecord.getStartTime());
                        callEvent.setEndTime(callRecord.getEndTime());
                        callEvent.setSeen(callRecord.isSeen());
                        callEvent.setServerId(callRecord.getRecordid());
                        callEvent.setStatus(RecordUtil.getStatus(callRecord.getStatus()));
                        list.add(callEvent);
                    }
                    Log.d(TAG, "finish update historyService.events, notify ui");
                    Engine.getInstance().getHistoryService().clear();
                    Engine.getInstance().getHistoryService().addEvent(list);
                }
            }

        });

    }

    @Override
    public void sendOfflineFileOnline() {
        SendOutLineFileIQ sIq = new SendOutLineFileIQ(4);
        sendPacket(sIq, null, null);
    }

    @Override
    public void resetLocationReport() {
        stopReport();
        // 查看位置上报设置，如果上报，则注册监听器
        boolean updateGeo = Engine.getInstance().getConfigurationService().getBoolean("location_report", true);
        if (updateGeo) {
            registerLocationListener();
        }
    }

    // 百度定位

    private LocationClient mLocClient;

    public BDLocationListener myListener;

    private String lastLocationTime;

    // 百度定位
    private void startBaiduLocation() {
        if (mLocClient == null) {
            mLocClient = new LocationClient(IMSDroid.getContext().getApplicationContext());
        }
        if (myListener == null) {
            myListener = new BDLocationListener() {

                @Override
				public void onReceiveLocation(BDLocation location) {
					int code=location.getLocType();
					boolean needUpload=true;
					if(code==BDLocation.TypeGpsLocation || code==BDLocation.TypeNetWorkLocation || code==BDLocation.TypeOffLineLocation){
						mLogger.debug("获取到位置 "+location.getLatitude()+" "+location.getLongitude()+" "+location.getTime());
					}else{
						mLogger.debug("定位失败，本次不上报位置");
						needUpload=false;
					}
					if(needUpload){
						LocationInfo locationInfo = new LocationInfo();
                        locationInfo.setMsgType("location_info_upload");
                        locationInfo.setLatitude(location.getLatitude() + "");
                        locationInfo.setLongitude(location.getLongitude() + "");
                        locationInfo.setAcquisitionTime(FecUtil.getDateStr(new Date()));
                        locationInfo.setProvider(location.getLocType()+"");
                        locationInfo.setAccuracy(location.getRadius() + "");
                        locationInfo.setReportType(OFFSET_REPORT_TYPE);
                        locationInfo.setJid(ConnectionUtils.loginName + "@"
                                + ConnectionUtils.host);
                        locationInfo.setUserId(mUserId);
                        mLogger.debug("上报位置  " + location.getLatitude() + " "
                                + location.getLongitude());
                        sendLocationInfo(locationInfo);
					}
				}
            };
        }
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式：定位使用高精度定位，即优先使用gps
        option.setCoorType("bd09ll");// 坐标类型
        int interval = Engine.getInstance().getConfigurationService()
                .getInt("location_report_interval", 60000);
        if (interval <= 0) {
            interval = 8000;
        }

        option.setScanSpan(interval);// 设置发起定位请求的间隔时间

        option.setOpenGps(true);// 打开gps

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(true);

        option.setEnableSimulateGps(true);

        mLocClient.setLocOption(option);

        mLocClient.start();
    }

    private void stopBaiduLocation() {
        if (myListener != null) {
            mLocClient.unRegisterLocationListener(myListener);
            myListener = null;
        }
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    // 初始化音乐列表， String = filename;,key 为ringtype
    @Override
    public LinkedHashMap<String, String> getRingMap() {
        if (mRingMap == null || mRingMap.size() == 0) {
            mRingMap = new LinkedHashMap<String, String>();
            mRingMap.put("1", "Acrophone.ogg");
            mRingMap.put("2", "April Rain.ogg");
            mRingMap.put("3", "Clouds.ogg");
            mRingMap.put("4", "Late Autumn.ogg");
            mRingMap.put("5", "Summer.ogg");
        }
        return mRingMap;
    }

    @Override
    public void getRemoteOthers(int scope, XmppCallback callback) throws TimeOutException {
        LocationInfo qeuryMsg = new LocationInfo();
        qeuryMsg.setMsgType("query_others_location");
        qeuryMsg.setQueryType("1");
        qeuryMsg.setOthers("around");
        qeuryMsg.setNearby(scope + "");
        sendPacketWithTimeout(qeuryMsg, null, callback);
    }
}
