/*
 * Stand-in for the SIP engine's audio/video call session (native SIP and media stack, not
 * served). There is no network and no media device: an outgoing call goes through the INVITE
 * states on timers (in progress, remote ringing after RINGING_DELAY_MS, answered after
 * ANSWER_DELAY_MS more) and broadcasts each step as NgnInviteEventArgs.ACTION_INVITE_EVENT, the
 * call's media as NgnMediaPluginEventArgs. An incoming call (an INVITE the SIP service takes in)
 * rings here with an INCOMING broadcast until it is accepted or hung up. Hang-up terminates a call
 * with one TERMINATED broadcast; hold, mute, camera and DTMF change the session's state only. A
 * call is recorded in the history service when it ends: placed ones as outgoing, incoming ones as
 * incoming when accepted and as missed when not.
 */
package org.doubango.ngn.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnMediaPluginEventArgs;
import org.doubango.ngn.events.NgnMediaPluginEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnPredicate;
import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.tmedia_pref_video_size_t;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NgnAVSession extends NgnInviteSession {
	private static final String TAG = NgnAVSession.class.getCanonicalName();
	static final long RINGING_DELAY_MS = 1000;
	static final long ANSWER_DELAY_MS = 3000;

	private static final Map<Long, NgnAVSession> sSessions = new LinkedHashMap<Long, NgnAVSession>();

	/**
	 * What the remote device reported about itself; without a remote device it keeps the
	 * portrait default.
	 */
	public static class RemoteDeviceInfo {
		public enum Orientation {
			PORTRAIT,
			LANDSCAPE,
		}

		private Orientation mOrientation = Orientation.PORTRAIT;

		public Orientation getOrientation() {
			return mOrientation;
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final RemoteDeviceInfo mRemoteDeviceInfo = new RemoteDeviceInfo();
	private NgnHistoryAVCallEvent mHistoryEvent;
	private Context mContext;
	private int mRefCount;
	private long mStartTime;
	private boolean mConnected;
	private boolean mLocalHeld;
	private boolean mMicrophoneMute;
	private boolean mSendingVideo;
	private boolean mAudioRecording;
	private boolean mFrontCamera;
	private int mRotation;

	private NgnAVSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		super(sipStack, mediaType);
		mFrontCamera = NgnEngine.getInstance().getConfigurationService()
				.getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
		mStartTime = System.currentTimeMillis();
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		final NgnAVSession session = new NgnAVSession(sipStack, mediaType);
		synchronized (sSessions) {
			sSessions.put(session.getId(), session);
		}
		return session;
	}

	/**
	 * A call from the remote party that reached the stack: it rings here until it is accepted or
	 * hung up.
	 */
	public static NgnAVSession createIncomingSession(NgnSipStack sipStack, NgnMediaType mediaType, String remoteUri) {
		final NgnAVSession session = new NgnAVSession(sipStack, mediaType);
		synchronized (session) {
			session.mRemotePartyUri = remoteUri;
			session.mHistoryEvent = new NgnHistoryAVCallEvent(NgnMediaType.isVideoType(mediaType), remoteUri,
					NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, null));
			session.mHistoryEvent.setStatus(NgnHistoryEvent.StatusType.Missed);
		}
		synchronized (sSessions) {
			sSessions.put(session.getId(), session);
		}
		session.changeState(InviteState.INCOMING, NgnInviteEventTypes.INCOMING);
		return session;
	}

	public static NgnAVSession getSession(long id) {
		synchronized (sSessions) {
			return sSessions.get(id);
		}
	}

	public static NgnAVSession getSession(NgnPredicate<NgnAVSession> predicate) {
		for (NgnAVSession session : getSessions()) {
			if (predicate.apply(session)) {
				return session;
			}
		}
		return null;
	}

	private static List<NgnAVSession> getSessions() {
		synchronized (sSessions) {
			return new ArrayList<NgnAVSession>(sSessions.values());
		}
	}

	public static boolean hasActiveSession() {
		for (NgnAVSession session : getSessions()) {
			if (session.isActive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first active session other than the one with the given id.
	 */
	public static NgnAVSession getFirstActiveCallAndNot(long id) {
		for (NgnAVSession session : getSessions()) {
			if (session.getId() != id && session.isActive()) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Changes a session's media to the given media stack mask (NgnMediaType.ConvertToNative); the
	 * change is announced with MEDIA_UPDATED once the call is re-invited.
	 */
	public static boolean handleMediaUpdate(long id, int newMediaType) {
		final NgnAVSession session = getSession(id);
		final NgnMediaType mediaType = NgnMediaType.ConvertFromNative(newMediaType);
		if (session == null || mediaType == null) {
			return false;
		}
		session.mMediaType = mediaType;
		if (!NgnMediaType.isVideoType(mediaType)) {
			session.mSendingVideo = false;
		}
		return true;
	}

	private void broadcastInviteEvent(NgnInviteEventTypes type) {
		final Context context = NgnApplication.getContext();
		final Intent intent = new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(NgnInviteEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(getId(), type));
		context.sendBroadcast(intent);
	}

	private void broadcastMediaEvent(NgnMediaPluginEventTypes type) {
		final Context context = NgnApplication.getContext();
		final Intent intent = new Intent(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(NgnMediaPluginEventArgs.EXTRA_EMBEDDED, new NgnMediaPluginEventArgs(getId(), type));
		context.sendBroadcast(intent);
	}

	private synchronized void changeState(InviteState state, NgnInviteEventTypes event) {
		Log.d(TAG, "session " + getId() + ": " + mState + " -> " + state);
		mState = state;
		broadcastInviteEvent(event);
	}

	private final Runnable mRemoteRinging = new Runnable() {
		@Override
		public void run() {
			if (mState == InviteState.INPROGRESS) {
				changeState(InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING);
				mHandler.postDelayed(mRemoteAnswer, ANSWER_DELAY_MS);
			}
		}
	};

	private final Runnable mRemoteAnswer = new Runnable() {
		@Override
		public void run() {
			if (mState == InviteState.REMOTE_RINGING) {
				connect();
			}
		}
	};

	private void connect() {
		synchronized (this) {
			mConnected = true;
			mStartTime = System.currentTimeMillis();
			if (mHistoryEvent != null) {
				mHistoryEvent.setStartTime(mStartTime);
			}
			mAudioRecording = true;
		}
		changeState(InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
		broadcastMediaEvent(NgnMediaPluginEventTypes.STARTED_OK);
	}

	private final Runnable mTerminated = new Runnable() {
		@Override
		public void run() {
			synchronized (NgnAVSession.this) {
				mAudioRecording = false;
				mSendingVideo = false;
				if (mHistoryEvent != null) {
					mHistoryEvent.setEndTime(System.currentTimeMillis());
				}
			}
			if (mConnected) {
				broadcastMediaEvent(NgnMediaPluginEventTypes.STOPPED_OK);
			}
			changeState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED);
			synchronized (sSessions) {
				sSessions.remove(getId());
			}
			if (mHistoryEvent != null) {
				NgnEngine.getInstance().getHistoryService().addEvent(mHistoryEvent);
			}
		}
	};

	/**
	 * Places the call on the session's stack, or re-invites an established one after a media
	 * change.
	 */
	public boolean makeCall(String remoteUri) {
		if (remoteUri == null || mSipStack == null) {
			return false;
		}
		if (mState == InviteState.INCALL || mState == InviteState.EARLY_MEDIA) {
			mRemotePartyUri = remoteUri;
			broadcastInviteEvent(NgnInviteEventTypes.MEDIA_UPDATED);
			return true;
		}
		if (mState != InviteState.NONE) {
			return false;
		}
		mRemotePartyUri = remoteUri;
		synchronized (this) {
			mHistoryEvent = new NgnHistoryAVCallEvent(NgnMediaType.isVideoType(mMediaType), remoteUri,
					NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, null));
			mHistoryEvent.setStatus(NgnHistoryEvent.StatusType.Outgoing);
			mHistoryEvent.setSeen(true);
		}
		changeState(InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS);
		mHandler.postDelayed(mRemoteRinging, RINGING_DELAY_MS);
		return true;
	}

	/**
	 * Answers a call that is ringing here; an outgoing call has nothing to accept.
	 */
	public boolean acceptCall() {
		if (mState != InviteState.INCOMING) {
			return false;
		}
		synchronized (this) {
			mHistoryEvent.setStatus(NgnHistoryEvent.StatusType.Incoming);
			mHistoryEvent.setSeen(true);
		}
		connect();
		return true;
	}

	public boolean hangUpCall() {
		if (mState == InviteState.TERMINATING || mState == InviteState.TERMINATED) {
			return false;
		}
		mHandler.removeCallbacks(mRemoteRinging);
		mHandler.removeCallbacks(mRemoteAnswer);
		synchronized (this) {
			mState = InviteState.TERMINATING;
		}
		mHandler.post(mTerminated);
		return true;
	}

	public synchronized boolean holdCall() {
		if (mState != InviteState.INCALL) {
			return false;
		}
		mLocalHeld = true;
		return true;
	}

	public synchronized boolean resumeCall() {
		if (mState != InviteState.INCALL) {
			return false;
		}
		mLocalHeld = false;
		mAudioRecording = true;
		return true;
	}

	public synchronized boolean isLocalHeld() {
		return mLocalHeld;
	}

	/**
	 * Only the far end can hold the call from its side, and there is none behind this stand-in.
	 */
	public boolean isRemoteHeld() {
		return false;
	}

	/**
	 * Stops capturing this call's microphone, e.g. while another call takes the line; resuming
	 * the call captures again.
	 */
	public synchronized void setAudioRecodStop() {
		mAudioRecording = false;
	}

	public synchronized boolean isMicrophoneMute() {
		return mMicrophoneMute;
	}

	public synchronized void setMicrophoneMute(boolean mute) {
		mMicrophoneMute = mute;
	}

	/**
	 * Sends a DTMF digit (0-9, 10 for '*', 11 for '#') in an established call and plays it
	 * locally.
	 */
	public boolean sendDTMF(int digit) {
		if (mState != InviteState.INCALL || digit < 0 || digit > 15) {
			return false;
		}
		NgnEngine.getInstance().getSoundService().startDTMF(digit);
		return true;
	}

	/**
	 * When the call was answered, or created while it has not been.
	 */
	public synchronized long getStartTime() {
		return mStartTime;
	}

	public synchronized void incRef() {
		mRefCount++;
	}

	/**
	 * Releases a reference; the last one also drops the context of the screen that held it.
	 */
	public synchronized void decRef() {
		if (--mRefCount <= 0) {
			mRefCount = 0;
			mContext = null;
		}
	}

	public synchronized void setContext(Context context) {
		mContext = context;
	}

	public RemoteDeviceInfo getRemoteDeviceInfo() {
		return mRemoteDeviceInfo;
	}

	public synchronized boolean isSendingVideo() {
		return mSendingVideo;
	}

	public synchronized void setSendingVideo(boolean sending) {
		mSendingVideo = sending && NgnMediaType.isVideoType(mMediaType);
	}

	/**
	 * Switches between the front and the back camera.
	 */
	public synchronized boolean toggleCamera() {
		if (!NgnMediaType.isVideoType(mMediaType)) {
			return false;
		}
		mFrontCamera = !mFrontCamera;
		return true;
	}

	/**
	 * The rotation in degrees that makes the camera picture upright for the display's current
	 * rotation; the front camera's picture is mirrored, so it turns the other way.
	 */
	public synchronized int compensCamRotation(boolean preview) {
		int degrees = 0;
		if (mContext != null) {
			final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			switch (windowManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				default:
					break;
			}
		}
		return mFrontCamera ? (360 - degrees) % 360 : degrees;
	}

	public synchronized void setRotation(int rotation) {
		mRotation = rotation;
	}

	/**
	 * Pushes an empty video frame so the remote decoder starts; only a video call in progress
	 * has a stream to push it on.
	 */
	public synchronized boolean pushBlankPacket() {
		return mState == InviteState.INCALL && NgnMediaType.isVideoType(mMediaType);
	}

	/**
	 * Moves the in-call volume one step.
	 */
	public boolean onVolumeChanged(boolean down) {
		final Context context = mContext != null ? mContext : NgnApplication.getContext();
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null || !isActive()) {
			return false;
		}
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				down ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	private View createPreview() {
		if (mContext == null || !NgnMediaType.isVideoType(mMediaType)) {
			return null;
		}
		final SurfaceView view = new SurfaceView(mContext);
		final tmedia_pref_video_size_t size = MediaSessionMgr.defaultsGetPrefVideoSize();
		switch (size) {
			case tmedia_pref_video_size_vga:
				view.getHolder().setFixedSize(640, 480);
				break;
			case tmedia_pref_video_size_4cif:
				view.getHolder().setFixedSize(704, 576);
				break;
			case tmedia_pref_video_size_720p:
				view.getHolder().setFixedSize(1280, 720);
				break;
			case tmedia_pref_video_size_1080p:
				view.getHolder().setFixedSize(1920, 1080);
				break;
			default:
				view.getHolder().setFixedSize(352, 288);
				break;
		}
		return view;
	}

	/**
	 * The surface the remote video is drawn on, or null for an audio call.
	 */
	public View startVideoConsumerPreview() {
		return createPreview();
	}

	/**
	 * The surface the local camera is previewed on, or null for an audio call.
	 */
	public View startVideoProducerPreview() {
		return createPreview();
	}
}
