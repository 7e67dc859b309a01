package com.bw.acrophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.callhistory.sender.RecordSender;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnUriUtils;

/**
 * The engine's background service for this app. It announces the engine's state with
 * ACTION_STATE_EVENT (extra "started") and follows the call sessions: an incoming call opens the
 * call screen, starts the user's ring and posts the call notification, which is refreshed while
 * calls go on and removed (with the ring stopped) when the last one ends. Each call the engine
 * adds to the history when it ends is sent to the server's call records.
 */
public class NativeService extends NgnNativeService {
	private static final String TAG = NativeService.class.getCanonicalName();

	public static final String ACTION_STATE_EVENT = TAG + ".ACTION_STATE_EVENT";

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * The history list hands on the event it added alone (a call that ended here); the lists of the
	 * server's sync come without one.
	 */
	private final Observer mHistoryObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof NgnHistoryEvent) {
				RecordSender.getInstance().sendAddRecordAction((NgnHistoryEvent) data);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent.getAction())) {
					NgnInviteEventArgs args = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
					if (args != null) {
						onInviteEvent(args);
					}
				}
			}
		};
		registerReceiver(mBroadcastReceiver, new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT));
		Engine.getInstance().getHistoryService().getObservableEvents().addObserver(mHistoryObserver);
		sendStateEvent(true);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		Engine.getInstance().getHistoryService().getObservableEvents().deleteObserver(mHistoryObserver);
		sendStateEvent(false);
		super.onDestroy();
	}

	private void sendStateEvent(boolean started) {
		Intent intent = new Intent(ACTION_STATE_EVENT);
		intent.putExtra("started", started);
		sendBroadcast(intent);
	}

	private void onInviteEvent(NgnInviteEventArgs args) {
		Engine engine = (Engine) Engine.getInstance();
		NgnAVSession session = NgnAVSession.getSession(args.getSessionId());
		if (session == null) {
			engine.getSoundService().stopRingTone();
			engine.cancelAVCallNotif();
			return;
		}
		String remote = NgnUriUtils.getDisplayName(session.getRemotePartyUri());
		switch (session.getState()) {
			case INCOMING:
				Log.d(TAG, "incoming call from " + remote);
				ScreenAV.receiveCall(session, this);
				engine.getSoundService().startRingTone(XmppEngine.getInstance().getContactGroupManager().getRingFd());
				engine.showAVCallNotif(R.drawable.ic_call_incoming, getString(R.string.call_notif_incoming, remote),
						session.getId());
				break;
			case INPROGRESS:
			case REMOTE_RINGING:
			case EARLY_MEDIA:
			case INCALL:
				engine.refreshAVCallNotif(R.drawable.ic_call_outgoing, getString(R.string.call_notif_in_call, remote),
						session.getId());
				break;
			case TERMINATING:
			case TERMINATED:
				engine.getSoundService().stopRingTone();
				engine.cancelAVCallNotif();
				break;
			default:
				break;
		}
	}
}
