/*
 * Keeps the XMPP and SIP connections alive by polling them on one shared Timer. start must run
 * first: it fetches the SIP service from Engine and creates the Timer that startCheckSip and
 * startCheckXmpp schedule onto, and either check fails on a null Timer without it. Each check is
 * scheduled at most once, guarded by its task field, and runs on the Timer's single background
 * thread. stop cancels the Timer and clears both tasks, so start is needed again before checks can
 * be rescheduled.
 */
package com.fenvero.acrophone.init.core;

import android.content.Intent;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.util.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.doubango.ngn.services.INgnSipService;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class ConnectService implements IAcroConnectService {
	private final static String TAG = ConnectService.class.getCanonicalName();

	private INgnSipService mSipService;
	private Timer mConnectTimer;
	private TimerTask mXmppConnectTask;
	private TimerTask mSipConnectTask;
	private volatile boolean isConnectingXmpp;
	private volatile boolean isConnectingSip;

	// 定时任务
	private final int XMPP_DELAY = 60 * 1000;
	/**
	 * Timer works in milliseconds, so the first XMPP check runs 60 s after scheduling and then
	 * every 30 s. SIP checks start after 10 s and repeat every 24 s.
	 */
	private final int XMPP_INTERVAL = 30 * 1000;

	private final int SIP_DELAY = 10 * 1000;
	private final int SIP_INTERVAL = 24 * 1000;

	@Override
	public boolean start() {
		mSipService = Engine.getInstance().getSipService();
		mConnectTimer = new Timer();
		return true;
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "service stop");
		mConnectTimer.cancel();
		mXmppConnectTask = null;
		mSipConnectTask = null;
		mConnectTimer = null;
		return true;
	}

	@Override
	public boolean isXmppConnected() {
		// A missing connection counts as disconnected, and so does one that exists but has not
		// authenticated.
		return ConnectionUtils.getConnection() == null ? false : ConnectionUtils.getConnection().isAuthenticated();
	}

	@Override
	public boolean isSipConnected() {
		return mSipService == null ? false : mSipService.isRegistered();
	}

	// 检测sip服务状态并重连
	@Override
	public boolean startCheckSip() {
		if (mSipConnectTask == null) {
			isConnectingSip = false;
			mSipConnectTask = new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, this + " check sip state");
					// Each tick while isRegistered stays false does an unRegister followed by
					// register with Engine's main activity. Without a SIP service the task does
					// nothing.
					if (!isSipConnected() && mSipService != null) {
						mSipService.unRegister();
						Log.d(TAG, this + " re sip register");
						mSipService.register(Engine.getInstance().getMainActivity());
					}

				}
			};
			mConnectTimer.schedule(mSipConnectTask, SIP_DELAY, SIP_INTERVAL);
		}
		return true;
	}

	// 检测xmppp连接断开后重连
	public void reConnectXmpp() {
		Log.d(TAG, "xmpp reConnect");
		// The flag skips a call while an earlier attempt is marked in progress. It is cleared
		// after both catch blocks, so a failed attempt does not block later ticks.
		if (!isConnectingXmpp) {
			isConnectingXmpp = true;
			try {
				ConnectionUtils.getConnection().connect();
				if (isXmppConnected()) {
					ConnectionUtils.getConnection().sendPacket(new Presence(Presence.Type.available));
					Intent intent = new Intent(EventBus.RECONNECT_SUCCESSFUL);
					Engine.getInstance().getMainActivity().sendBroadcast(intent);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "xmpp reConnect failed", e);
			}
			isConnectingXmpp = false;
		}
	}

	@Override
	public boolean startCheckXmpp() {
		if (mXmppConnectTask == null) {
			isConnectingXmpp = false;
			mXmppConnectTask = new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, this + " check xmpp state");
					if (!isXmppConnected()) {
						Intent intent = new Intent("xmpp_offline");
						Engine.getInstance().getMainActivity().sendBroadcast(intent);
						reConnectXmpp();
					}

				}
			};
			mConnectTimer.schedule(mXmppConnectTask, XMPP_DELAY, XMPP_INTERVAL);
		}
		return true;
	}
}
