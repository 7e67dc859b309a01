/*
 * Runs the full-screen call screen for one SIP audio or video session. The session is found
 * through the "id" intent extra and keeps a reference count from onCreate until onDestroy. Invite
 * and media-plugin broadcasts are handled by handleSipEvent and handleMediaEvent, which read the
 * session state and swap one of several cached, inflated layouts into mMainLayout; mCurrentView
 * records which one is shown. Three timers run alongside: a one-second tick for the duration and
 * traffic text, a 250 ms task that pushes blank video packets, and a delayed task that finishes
 * the screen after the call ends. A proximity listener swaps in a blank view while the phone is
 * held near. The static makeCall and receiveCall methods create or locate a session and then open
 * this screen.
 */
package com.bw.acrophone.Screens;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.R;
import com.bw.acrophone.Services.IScreenService;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.DialerUtils;
import com.bw.acrophone.Utils.TrafficInfo;
import com.bw.acrophone.view.CircleImageView;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.poc.util.SaveActivityDataUtil;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnMediaPluginEventArgs;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnPredicate;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.ngn.utils.NgnTimer;
import org.doubango.ngn.utils.NgnUriUtils;

public class ScreenAV extends BaseScreen implements OnKeyListener,
		OnLongClickListener, TextWatcher {
	/**
	 * Used as the log tag and as the tag for the keyguard lock and the screen wake lock created in
	 * onStart.
	 */
	private static final String TAG = ScreenAV.class.getCanonicalName();

	/**
	 * Formats the elapsed call time by treating the millisecond difference as a Date. For example,
	 * 75,000 ms prints "01:15". Only minutes and seconds are printed, so 3,700,000 ms (61 min 40
	 * s) prints "01:40".
	 */
	private static final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat(
			"mm:ss");
	static {
		// UTC is needed because the elapsed value is a duration, not a wall-clock time; a local
		// zone would add its offset to the minutes.
		sDurationTimerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private static final int WAKE_BIT_PROXIMITY_SCREEN_OFF = 32; // see android.os.PowerManager
	/**
	 * Request code that onActivityResult matches before passing the returned content URI to
	 * getPath.
	 */
	private static final int SELECT_CONTENT = 1;

	/**
	 * ViewType enums.
	 */
	private static enum ViewType {
		/**
		 * Set by loadDefaultView, which also schedules the activity to finish 1.5 s later.
		 */
		ViewNone,

		ViewInprogress,
		ViewIncoming,
		ViewTrying,
		ViewInCall,
		/**
		 * Reached only from ViewInCall. Leaving it goes through loadView or loadInCallView.
		 * Because mCurrentView is then no longer ViewInCall, the in-call layout is rebuilt rather
		 * than skipped.
		 */
		ViewProxSensor,
		ViewTermwait
	}
	
	/**
	 * Shown/hidden state of the video-call option row. It is flipped at the end of onClick. Being
	 * static, it is shared by all instances and keeps its last value when a new call screen opens.
	 */
	private static boolean mVideoScreenIconShow = true;

	/**
	 * Listens to the proximity sensor and tells the owning screen to blank itself while something
	 * is near and to restore the normal layout when it moves away.
	 */
	static class MyProxSensor implements SensorEventListener {
		private final ScreenAV mAVScreen;
		private final SensorManager mSensorManager;
		private Sensor mSensor;
		private float mMaxRange;

		MyProxSensor(final ScreenAV avScreen) {
			mAVScreen = avScreen;
			mSensorManager = IMSDroid.getSensorManager();
		}

		/**
		 * Registers at most once: the mSensor null check stops a second start from adding a
		 * duplicate registration. Devices without a proximity sensor leave mSensor null and get no
		 * callbacks.
		 */
		void start() {
			if (mSensorManager != null && mSensor == null) {
				if ((mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY)) != null) {
					mMaxRange = mSensor.getMaximumRange();
					mSensorManager.registerListener(this, mSensor,
							SensorManager.SENSOR_DELAY_UI);
				}
			}
		}

		/**
		 * Clearing mSensor after unregistering lets a later start, such as onStart after onStop,
		 * register again.
		 */
		void stop() {
			if (mSensorManager != null && mSensor != null) {
				mSensorManager.unregisterListener(this);
				mSensor = null;
			}
		}

		@Override
		public void onSensorChanged(final SensorEvent event) {
			try {
				if (mAVScreen == null) {
					Log.e(TAG, "invalid state");
					return;
				}

				// A reading below the sensor's maximum range counts as near. For example, with a
				// maximum of 5.0, a reading of 0.0 loads the blank proximity view, while a reading
				// of 5.0 calls loadView to restore the layout for the current call state.
				// Exceptions are caught so that a sensor callback cannot crash the activity.
				if (event.values != null && event.values.length > 0) {
					// near
					if (event.values[0] < mMaxRange) {
						Log.d(TAG, "reenableKeyguard()");
						mAVScreen.loadProxSensorView();
					}
					// far
					else {
						{
							Log.d(TAG, "disableKeyguard()");
							mAVScreen.loadView();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

		}
	}

	/**
	 * SQLite database.
	 */
	protected static SQLiteDatabase mDatabase;
	/**
	 * Contact table queried by initCurcorByPhoneNum to turn the remote number into a display name,
	 * member data and avatar URL.
	 */
	static final String mTableNameUCmember = "ucmember";

	/**
	 * UC member table columns.
	 */
	protected static String[] memberColumns = { "id", "memberID", "memberName",
			"username", "uc", "jid", "officeTel", "homeTel", "mobile1",
			"mobile2", "officeAddr", "homeAddr", "email", "fax", "department",
			"unit", "duty", "gender", "birth", "pinyin", "pinyinShort",
			"ringPath", "ringPath", "imagePath", "nick", "note", "ucOutFlag",
			"officeTelOutFlag", "homeTelOutFlag", "mobile1OutFlag",
			"mobile2OutFlag", "avatarurl" };

	/**
	 * The call this screen shows. It is resolved in onCreate; if none is found the activity
	 * finishes before any view is loaded.
	 */
	private NgnAVSession mAVSession;
	private String mRemotePartyDisplayNum;
	private String mRemotePartyDisplayName;
	private String mAvatarUrl = null;
	private String mRemotePartyDisplayAttribution;
	/**
	 * Last rotation passed to the session by applyCamRotation. It is static, and onCreate resets
	 * it to -1.
	 */
	private static int mLastRotation;
	private boolean mIsVideoCall;
	private final NgnTimer mTimerInCall = new NgnTimer();
	private final NgnTimer mTimerSuicide = new NgnTimer();
	private final NgnTimer mTimerBlankPacket = new NgnTimer();
	/**
	 * Counts blank packets pushed by mTimerTaskBlankPacket. It is static, so instances share it;
	 * onCreate and cancelBlankPacket reset it to 0.
	 */
	private static int mCountBlankPacket;
	private boolean mSendDeviceInfo;

	private LayoutInflater mInflater;
	private FrameLayout mMainLayout; // top level view of the call screen

	private View mViewNone;
	private View mViewTrying;
	private View mViewInAudioCall;
	private View mViewInCallVideo;// Layout for videocall screen
	private View mViewInCallIconLayout = null;// Layout for iconlayout on
												// videocall screen
	private View mViewIncoming;
	private View mViewInprogress;
	private View mViewProxSensor;
	private View mViewHoldBar = null;

	private BroadcastReceiver mBroadCastRecv;
	private PowerManager.WakeLock mWakeLock;

	private MyProxSensor mProxSensor;
	private OrientationEventListener mListener;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private FrameLayout mViewLocalVideoPreview;
	private FrameLayout mViewRemoteVideoPreview;
	private static PowerManager.WakeLock mWakeLock1;

	private TextView mTvInfo;
	/**
	 * Points at the duration label of whichever in-call layout was loaded last, audio or video.
	 * The one-second tick writes there and synchronizes on this object.
	 */
	private TextView mTvDuration;
	private TextView mTvTraffic;

	private View mIncallTopBar = null;
	private View mIncallStatus = null;
	private View mIncallBottomTab = null;

	private TextView mNameTextView = null;
	private TextView mNumTextView = null;
	private TextView mAttributionTextView = null;

	private TextView mHoldBarNameTextView = null;

	private ImageView mIncomingAcceptImageView = null;
	private ImageView mIncomingIgnoreImageView = null;
	private ImageView mIncallMuteButton = null;
	private ImageView mIncallCameraButton = null;
	private ImageView mIncallSpeakerButton = null;
	private ImageView mIncallHoldButton = null;
	private ImageView mIncallTransformButton = null;

	private ImageView mIncallAvatarImageView = null;
	private ImageView mIncallVoiceButton = null;
	private ImageView mIncallVideoButton = null;

	private boolean mTransferCall = false;
	private Bitmap mRemotePartyPhoto = null;

	/**
	 * Bottom tab.
	 */
	private ScreenBottomTab mScreeenBottomTab = null;

	/**
	 * Created in handleSipEvent once the call reaches EARLY_MEDIA or INCALL. Until then the tick
	 * skips the traffic update.
	 */
	private TrafficInfo trafficInfo = null;
	/**
	 * Traffic text is refreshed on every UPDATE_FREQUENCY-th tick. times runs 1, 2, 3 and resets
	 * to 1 on the tick that updates, so with one-second ticks the speed changes every 3 seconds.
	 */
	private int UPDATE_FREQUENCY = 3;
	private int times = 1;

	// Timer task
	private final TimerTask mTimerTaskInCall = new TimerTask() {
		// Runs on the timer thread once per second. Android views may only be changed on the UI
		// thread, so each text update is posted with runOnUiThread.
		@Override
		public void run() {
			if (mAVSession != null && mTvDuration != null) {
				synchronized (mTvDuration) {
					// Elapsed time equals the current time minus the session start time, then
					// formatted as mm:ss.
					final Date date = new Date(new java.util.Date().getTime() - mAVSession.getStartTime());
					runOnUiThread(new Runnable(){  
			            public void run() {
			            	try{
			            		mTvDuration.setText(sDurationTimerFormat.format(date));
			            	}catch (Exception e) {
			            		
			            	}
			            }  
			        });  

				}
			}

			// Traffic speed is shown only for video calls, and only after trafficInfo and the
			// video layout's traffic label exist.
			if (trafficInfo != null && mIsVideoCall && mTvTraffic != null){
				if (times == UPDATE_FREQUENCY){
					runOnUiThread(new Runnable(){  
			            public void run() {
			            	
			            	mTvTraffic.setText(trafficInfo.getCurrentNetSpeed()+"K/s"); 
			            }  
			        });
					times =  1;
				}else{
					times++;
				}

			}
		}
	};

	/**
	 * Scheduled every 250 ms when a video call becomes established. Runs with count 0, 1 and 2
	 * each push one blank packet. The fourth run, at about 750 ms, cancels the task and resets the
	 * count, so at most three packets are sent per schedule.
	 */
	private final TimerTask mTimerTaskBlankPacket = new TimerTask() {
		@Override
		public void run() {
			Log.d(TAG, "Resending Blank Packet " + mCountBlankPacket);
			if (mCountBlankPacket < 3) {
				if (mAVSession != null) {
					mAVSession.pushBlankPacket();
				}
				++mCountBlankPacket;
			} else {
				this.cancel();
				mCountBlankPacket = 0;
			}
		}
	};

	/**
	 * Finishes the activity when it fires. finish must be called on the UI thread, so the work is
	 * posted there.
	 */
	private final TimerTask mTimerTaskSuicide = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread is required
						@Override
						public void run() {
							finish();
						}
					});
		}
	};

	/**
	 * Shared by the trying-view keypad buttons. The tag of the clicked view is parsed as the DTMF
	 * code, with -1 if it is not a number, and sent only while a session exists.
	 */
	private OnClickListener mOnKeyboardClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (mAVSession != null) {
				mAVSession.sendDTMF(NgnStringUtils.parseInt(v.getTag()
						.toString(), -1));
			}
		}
	};

	/**
	 * Guards every load*View method against reloading the layout already shown, and gates button
	 * actions by call phase.
	 */
	private ViewType mCurrentView = ViewType.ViewNone;

	/**
	 * The database handle goes into a static field, so every instance, and the static helpers,
	 * query the same connection from the engine's database service.
	 */
	public ScreenAV() {
		super(BaseScreen.SCREEN_TYPE.AV_T, TAG);
		mDatabase = getEngine().getDatabaseService().getSQLiteDatabase();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the call screen appear over the lock screen and turns the display on when the
		// activity starts.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.screen_av);

		// The session id is passed as a string extra; a missing or empty value ends the activity
		// at once.
		mId = getIntent().getStringExtra("id");
		if (NgnStringUtils.isNullOrEmpty(mId)) {
			Log.e(TAG, "Invalid audio/video session");
			finish();
			return;
		}

		Log.d(TAG, "onCreate()....id = " + mId);

		// parseLong falls back to -1 on a malformed id, and that lookup is then expected to return
		// null, which also finishes the activity.
		mAVSession = NgnAVSession.getSession(NgnStringUtils.parseLong(mId, -1));
		if (mAVSession == null) {
			Log.e(TAG, String.format("Cannot find audio/video session with id=%s", mId));
			finish();
			return;
		}
		// The reference taken here is released in onDestroy; the context is cleared there too, so
		// the session does not keep this activity after it closes.
		mAVSession.incRef();
		mAVSession.setContext(this);

		mRemotePartyDisplayNum = NgnUriUtils.getDisplayName(mAVSession.getRemotePartyUri());
		User user = new User();
		// Fills a blank User from the contact table. If no row matches, the display name stays
		// null and the remote number is shown instead.
		initCurcorByPhoneNum(
				NgnUriUtils.getDisplayName(mAVSession.getRemotePartyUri()),
				user);

		mAvatarUrl = user.getUrl();
		if (user.getDisplayName() == null) {
			mRemotePartyDisplayName = mRemotePartyDisplayNum;
		} else {
			mRemotePartyDisplayName = user.getDisplayName();
		}

		// An empty result from both the contact lookup and the URI falls back to the literal
		// "Unknown".
		if (NgnStringUtils.isNullOrEmpty(mRemotePartyDisplayName)) {
			mRemotePartyDisplayName = "Unknown";
		}

		// "%23" is the percent-encoded form of '#', so numbers such as service codes display with
		// their real hash sign.
		if (mRemotePartyDisplayNum.contains("%23")) {
			mRemotePartyDisplayNum = mRemotePartyDisplayNum.replace("%23","#");
		}
		if (mRemotePartyDisplayName.contains("%23")) {
			mRemotePartyDisplayName = mRemotePartyDisplayName.replace("%23","#");
		}

		// Audio-plus-video and video-only sessions both count as video calls; this flag chooses
		// between the audio and video in-call layouts.
		mIsVideoCall = (mAVSession.getMediaType() == NgnMediaType.AudioVideo || mAVSession.getMediaType() == NgnMediaType.Video) ? true : false;
		mSendDeviceInfo = getEngine().getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_SEND_DEVICE_INFO, false);
		// Static counters shared with earlier instances are reset so that a new call starts fresh.
		mCountBlankPacket = 0;
		mLastRotation = -1;

		mInflater = LayoutInflater.from(this);

		// Routes invite broadcasts to handleSipEvent and media-plugin broadcasts to
		// handleMediaEvent. Both actions are added to the filter below, and the receiver is
		// unregistered in onDestroy.
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent
						.getAction())) {
					handleSipEvent(intent);
				} else if (NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT
						.equals(intent.getAction())) {
					handleMediaEvent(intent);
				}
			}
		};
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intentFilter
				.addAction(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT);
		registerReceiver(mBroadCastRecv, intentFilter);

		mMainLayout = (FrameLayout) findViewById(R.id.screen_av_relativeLayout);
		// Shows the layout for the session's state at open time; later changes arrive through the
		// broadcast receiver.
		loadView();

		// Hardware volume keys then adjust the voice-call stream instead of the ringer or media
		// volume.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}

	// remove region code
	private String checkFirstNum(final String remotePartyUri) {
		String remotePartyUriMinusDomain = remotePartyUri.substring(
				remotePartyUri.indexOf(":") + 1, remotePartyUri.indexOf("@"));

		INgnConfigurationService mConfigurationService = getEngine()
				.getConfigurationService();
		String mConfigFirstNum = mConfigurationService.getString(
				NgnConfigurationEntry.IDENTITY_FIRSTNUM, "9");
		String realRemotePart;

		if (remotePartyUriMinusDomain.indexOf(mConfigFirstNum) == 0) {
			// remove this number from the remote party
			realRemotePart = remotePartyUri.replaceFirst(mConfigFirstNum, "");
		} else {
			realRemotePart = remotePartyUri;
		}

		return realRemotePart;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		final KeyguardManager keyguardManager = IMSDroid.getKeyguardManager();
		if (keyguardManager != null) {
			if (mKeyguardLock == null) {
				mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
			}
			// The keyguard is disabled only while it is actually restricting input; onStop
			// re-enables it.
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				mKeyguardLock.disableKeyguard();
			}
		}
		final PowerManager powerManager = IMSDroid.getPowerManager();
		if (powerManager != null) {
			// The wake lock is created and acquired once per instance. Its flags keep the screen
			// bright, wake it on acquire, and keep it on briefly after release. onPause and
			// onDestroy release it, and handleSipEvent reacquires it for video calls.
			if (mWakeLock == null) {
				mWakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, TAG);
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			}
		}

		// The proximity listener is skipped on devices IMSDroid reports as having a faulty sensor;
		// otherwise it is created once and started on every onStart.
		if (mProxSensor == null && !IMSDroid.isBuggyProximitySensor()) {
			mProxSensor = new MyProxSensor(this);
		}
		if (mProxSensor != null) {
			mProxSensor.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (mTimerInCall != null) {
		}
		if (mTimerSuicide != null) {
		}
	}

	/**
	 * Restarts the one-second duration tick when the screen comes back during an established call.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		if (mAVSession != null) {
			if (mAVSession.getState() == NgnInviteSession.InviteState.INCALL) {
				mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
			}
		}
	}

	/**
	 * Undoes onStart: restores the keyguard and stops the proximity listener so it does not blank
	 * the screen while this activity is not visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		if (mProxSensor != null) {
			mProxSensor.stop();
		}
	}

	/**
	 * Tears down in this order: broadcasts first so no event reaches a half-destroyed screen, then
	 * the three timers, then both wake locks, then the session reference.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");

		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}

		mTimerInCall.cancel();
		mTimerSuicide.cancel();
		cancelBlankPacket();

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = null;

		if (mWakeLock1 != null && mWakeLock1.isHeld()) {
			mWakeLock1.release();
		}
		mWakeLock1 = null;

		// The screen service is told about the destroy only when the call view was not the one
		// showing.
		if (mScreenService != null && mCurrentView != ViewType.ViewInCall) {
			mScreenService.OnDestroy(ScreenAV.class, getId());

		}

		if (mAVSession != null) {
			mAVSession.setContext(null);
			mAVSession.decRef();
		}

		super.onDestroy();
	}

	@Override
	public boolean hasMenu() {
		return true;
	}

	@Override
	public boolean hasBack() {
		return true;
	}

	/**
	 * Logs and reports true without finishing the activity or ending the call.
	 */
	@Override
	public boolean back() {
		Log.d(TAG, "back...");
		return true;
	}

	/**
	 * Dispatches every button in every layout by view id. Most cases return directly. Only the
	 * dial-pad button and unmatched views, such as the video overlay itself, reach the option-row
	 * toggle at the end.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_incall_speaker:
		case R.id.btn_incall_vedio_speaker:
		case R.id.btn_inprogress_speaker: {
			// The speaker can be toggled only while the in-call or in-progress layout is showing;
			// taps in other phases are ignored.
			if (mCurrentView != ViewType.ViewInCall
					&& mCurrentView != ViewType.ViewInprogress) {
				return;
			}

			Button speakerBtn = (Button) v;
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			// The button's selected state mirrors the system speakerphone setting after each
			// toggle.
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
				speakerBtn.setSelected(false);
			} else {
				audioManager.setSpeakerphoneOn(true);
				speakerBtn.setSelected(true);
			}
			return;
		}

		case R.id.btn_incall_hold:
		case R.id.btn_incall_vedio_hold: {
			if (mCurrentView != ViewType.ViewInCall) {
				return;
			}

			// Hold is allowed only in the in-call view; the session's local-held flag decides
			// whether this tap resumes or holds.
			Button holdBtn = (Button) v;
			if (mAVSession.isLocalHeld()) {
				mAVSession.resumeCall();
				holdBtn.setSelected(false);
			} else {
				mAVSession.holdCall();
				holdBtn.setSelected(true);
			}
			return;
		}
		case R.id.rl_incoming_pick_up: {
			acceptCall();
		}
		// falls through
		case R.id.btn_incall_mute:
		case R.id.btn_incall_vedio_mute:
		case R.id.btn_inprogress_mute: {
			if (mCurrentView != ViewType.ViewInCall
					&& mCurrentView != ViewType.ViewInprogress) {
				return;
			}

			Button muteBtn = (Button) v;
			// The session's mute flag decides the direction of the toggle, and the button's
			// selected state follows it.
			if (mAVSession.isMicrophoneMute()) {
				Log.d(TAG, "MuteOff");
				mAVSession.setMicrophoneMute(false);
				muteBtn.setSelected(false);
			} else {
				Log.d(TAG, "MuteOn");
				mAVSession.setMicrophoneMute(true);
				muteBtn.setSelected(true);
			}

			return;
		}
		case R.id.btn_incall_transfer:
		case R.id.btn_incall_vedio_transfer: {
			Log.d(TAG, "call transfer");
			return;

		}

		case R.id.btn_incall_switch:
			// Upgrading to video requires the video privilege; without it a short toast is shown
			// and nothing else changes.
			if (!PrivilegeUtil
					.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VIDEO)) {
				Toast.makeText(ScreenAV.this,
						"您没有视频通话权限，无法切换", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Applies only to an established audio call. A held call is resumed first, the
				// session's media type is updated to audio-plus-video, and a new INVITE is sent to
				// the same number with makeCall.
				if (mCurrentView == ViewType.ViewInCall && !mIsVideoCall) {
					if (mAVSession.isLocalHeld()) {
						mAVSession.resumeCall();
					}

					NgnAVSession.handleMediaUpdate(mAVSession.getId(),
							NgnMediaType.ConvertToNative(NgnMediaType.AudioVideo));

					mAVSession.makeCall(NgnUriUtils
							.makeValidSipUri(mRemotePartyDisplayNum));
				}
			}
			return;
		case R.id.btn_incall_vedio_switch:
			// Downgrading to audio requires the voice privilege and mirrors the upgrade: it
			// applies only to an established video call and renegotiates the session as audio
			// only.
			if (!PrivilegeUtil
					.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
				Toast.makeText(ScreenAV.this,
						"您没有音频通话权限，无法切换", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (mCurrentView == ViewType.ViewInCall && mIsVideoCall) {
					if (mAVSession.isLocalHeld()) {
						mAVSession.resumeCall();
					}

					NgnAVSession.handleMediaUpdate(mAVSession.getId(),
							NgnMediaType.ConvertToNative(NgnMediaType.Audio));

					mAVSession.makeCall(NgnUriUtils
							.makeValidSipUri(mRemotePartyDisplayNum));
				}
			}
			return;

		case R.id.rl_incall_hang_up:
		case R.id.rl_inprogress_hang_up:
		case R.id.rl_incoming_hang_up: {
			// Hang-up on the incoming, in-progress and in-call layouts all end the session; the
			// TERMINATED event then schedules finish.
			hangUpCall();
			return;
		}

		case R.id.iv_incall_vedio_switch_camera:
			if (mCurrentView == ViewType.ViewInCall) {
				// After switching cameras, the rotation compensation for the new camera is
				// recomputed and pushed to the session.
				mAVSession.toggleCamera();
				applyCamRotation(mAVSession.compensCamRotation(true));
			}
			return;

		case R.id.btn_incall_dailpad:
			if (mCurrentView != ViewType.ViewInCall) {
				return;
			}

			Button button = (Button) v;
			// Swaps the dial pad and the digits field with the avatar and first button row, so
			// only one of the two groups is visible at a time.
			if (mViewInAudioCall != null) {
				LinearLayout dialLayout = (LinearLayout) mViewInAudioCall
						.findViewById(R.id.ic_dialpad);
				LinearLayout avatarLayout = (LinearLayout) mViewInAudioCall
						.findViewById(R.id.ll_incall_avatar);
				LinearLayout firstRowLayout = (LinearLayout) mViewInAudioCall
						.findViewById(R.id.ll_first_row);
				EditText digtalET = (EditText) mViewInAudioCall
						.findViewById(R.id.digits);
				if (dialLayout.getVisibility() == View.VISIBLE) {
					dialLayout.setVisibility(View.GONE);
					avatarLayout.setVisibility(View.VISIBLE);
					firstRowLayout.setVisibility(View.VISIBLE);
					digtalET.setVisibility(View.GONE);
				} else {
					dialLayout.setVisibility(View.VISIBLE);
					avatarLayout.setVisibility(View.GONE);
					firstRowLayout.setVisibility(View.GONE);
					digtalET.setVisibility(View.VISIBLE);
				}
			}

			break;
		default:
			break;
		}

		// Flips the static flag and applies it to the video option row. Dial-pad taps and taps on
		// the overlay both alternate the controls between shown and hidden.
		if (mVideoScreenIconShow) {
			mVideoScreenIconShow = false;
		}else{
			mVideoScreenIconShow = true;
		}
		videoCallScreenIconShow(mVideoScreenIconShow);
	}

	/**
	 * Affects only the option row inside the video overlay. Before the video layout is first
	 * inflated, mViewInCallIconLayout is null and the call does nothing.
	 */
	private void videoCallScreenIconShow(boolean show) {
		int i = show ? View.VISIBLE : View.GONE;

		if (mViewInCallIconLayout != null) {
			mViewInCallIconLayout.findViewById(R.id.ll_incall_vedio_options).setVisibility(i);
		}
	}
	/**
	 * Add Text Watcher
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// This and the other TextWatcher, long-click and key callbacks forward unchanged to
		// mScreeenBottomTab.
		mScreeenBottomTab.afterTextChanged(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		mScreeenBottomTab.beforeTextChanged(s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mScreeenBottomTab.onTextChanged(s, start, before, count);
	}

	@Override
	public boolean onLongClick(View v) {
		return mScreeenBottomTab.onLongClick(v);

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return mScreeenBottomTab.onKey(v, keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled picker is ignored. For SELECT_CONTENT
		// the picked URI is passed to getPath while a session exists.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CONTENT: {
				if (mAVSession != null) {
					Uri selectedContentUri = data.getData();
					super.getPath(selectedContentUri);
				}
				break;
			}
			}
		}
	}

	/**
	 * Lets the session handle volume keys; without a session it reports false.
	 */
	public boolean onVolumeChanged(boolean bDown) {
		return mAVSession != null ? mAVSession.onVolumeChanged(bDown) : false;
	}

	/**
	 * Opens the call screen for an incoming session, provided some active session exists. An
	 * active session that is neither locally nor remotely held is preferred, and any active one is
	 * accepted otherwise.
	 */
	public static boolean receiveCall(final NgnAVSession avSession,
			Context context) {

		NgnAVSession _avSession = NgnAVSession
				.getSession(new NgnPredicate<NgnAVSession>() {
					@Override
					public boolean apply(NgnAVSession session) {
						return (session != null && session.isActive()
								&& !session.isLocalHeld() && !session
									.isRemoteHeld());
					}
				});
		if (_avSession == null) { // No active, non-held session
			_avSession = NgnAVSession
					.getSession(new NgnPredicate<NgnAVSession>() {
						@Override
						public boolean apply(NgnAVSession session) {
							return (session != null && session.isActive());
						}
					});
		}
		// The session found above only gates the launch; the intent carries the id of the
		// avSession argument.
		if (_avSession != null) {
			Intent intent = new Intent(context, ScreenAV.class);
			intent.putExtra("id", Long.toString(avSession.getId()));
			// A new task is required because the caller's context may be a service or application
			// context rather than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Log.e(TAG, "Failed to find associated audio/video session");
		}

		// Returns true even when no session was found and nothing was started.
		return true;
	}

	/**
	 * Places an outgoing call when no other call is active; otherwise it shows a toast and returns
	 * false. Rights come from the Constants strings, and a null URI or an unregistered SIP stack
	 * returns false before any session is created.
	 */
	public static boolean makeCall(final String remoteUri,
			NgnMediaType mediaType) {
		boolean ret = false;

		if (!NgnAVSession.hasActiveSession()) {
			Engine engine = (Engine) Engine.getInstance();
			final INgnSipService sipService = engine.getSipService();
			final INgnConfigurationService configurationService = engine.getConfigurationService();
			IScreenService screenService = engine.getScreenService();

			NgnMediaType realMedia = mediaType;
			String validUri;

			if (mediaType == NgnMediaType.Audio && Constants.rights_voice.equals("false")) {
				return false;
			} else if (mediaType == NgnMediaType.AudioVideo
					&& Constants.rights_video.equals("false")) {
				return false;
			} else {
				if (remoteUri == null
						|| !engine.getSipService().isRegistered()) {
					Log.e(TAG, "ERROR remoteUri can not be null");
					return false;
				}
			}

			// validUri is the @username uri, transfer it to sip uri
			validUri = NgnUriUtils.makeValidSipUri(remoteUri);

			// Check that the callee number is not empty
			if (validUri == null) {
				Log.e(TAG, "failed to normalize sip uri '" + remoteUri + "'");
				return false;
			} else {
				// A tel: URI is turned into a SIP URI by a DNS ENUM lookup for the E2U+SIP service
				// under the configured domain, with "e164.org" as default. If the lookup returns
				// null, the tel: URI is dialled unchanged.
				if (validUri.startsWith("tel:")) {
					final NgnSipStack sipStack = sipService.getSipStack();
					if (sipStack != null) {
						final String e164Number = NgnUriUtils
								.getValidPhoneNumber(validUri);
						if (e164Number != null) {
							String enumDomain = configurationService
									.getString(
											NgnConfigurationEntry.GENERAL_ENUM_DOMAIN,
											"e164.org");
							String enumUri = sipStack.dnsENUM("E2U+SIP",
									e164Number, enumDomain);
							if (enumUri != null) {
								validUri = enumUri;
							}
						}
					}
				}
			}

			// The session is created and its remote URI set before the screen is shown, so
			// ScreenAV.onCreate can find it by id.
			NgnAVSession avSession = NgnAVSession.createOutgoingSession(
					sipService.getSipStack(), realMedia);
			avSession.setRemotePartyUri(validUri);
			screenService.show(ScreenAV.class, Long.toString(avSession.getId()));
			
			// Any other active call is put on hold and its audio recording stopped before the new
			// INVITE goes out.
			final NgnAVSession otherSession = NgnAVSession.getFirstActiveCallAndNot(avSession.getId());
			if (otherSession != null){
				otherSession.holdCall();
				otherSession.setAudioRecodStop();
			}
			
			// The result is false when the session fails to start the call; the screen is already
			// showing either way.
			ret = avSession.makeCall(validUri);
		} else {
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "当前有通话正在进行，不可再呼叫！", Toast.LENGTH_SHORT).show();
		}

		return ret;
	}

	/**
	 * Same flow as the two-argument makeCall, with two differences: it warns first when the
	 * push-to-talk service reports a call running, and it checks rights through PrivilegeUtil.
	 */
	public static boolean makeCall(final String remoteUri,
			NgnMediaType mediaType, Context context) {
		Context otherContext;
		try {
			Log.e("SaveActivityDataUtil", IMSDroid.getInstance().getApplicationContext().getPackageName());
			// The package context of this application is used only to read the push-to-talk
			// running flag; a missing package only logs the exception and the call continues.
			otherContext = IMSDroid.getInstance().getApplicationContext().createPackageContext(IMSDroid.getInstance().getApplicationContext().getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
			boolean isOn = SaveActivityDataUtil.getInstance().isOuterPocRunning(otherContext);
			if (isOn){
				Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "当前有一个实时对讲，可能影响通话质量，建议先关闭对讲！", Toast.LENGTH_SHORT).show();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		boolean ret = false;
		
		if (!NgnAVSession.hasActiveSession()) {
			// A missing voice or video privilege shows a toast and leaves ret false, so the caller
			// sees a failed call.
			if (mediaType == NgnMediaType.Audio
					&& !PrivilegeUtil
							.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VOICE)) {
				Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "您没有音频通话权限！", Toast.LENGTH_SHORT).show();
			} else if (mediaType == NgnMediaType.AudioVideo
					&& !PrivilegeUtil
							.isHavePrivilege(PrivilegeUtil.PRIVILEGE_RIGHT_VIDEO)) {
				Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "您没有视频通话权限！", Toast.LENGTH_SHORT).show();
			} else {
				Engine engine = (Engine) Engine.getInstance();
				final INgnSipService sipService = engine.getSipService();
				final INgnConfigurationService configurationService = engine
						.getConfigurationService();
				IScreenService screenService = engine.getScreenService();

				String validUri;

				if (remoteUri == null
						|| !engine.getSipService().isRegistered()) {
					Log.e(TAG, "ERROR remoteUri can not be null");
					return false;
				}

				// validUri is the @username uri, transfer it to sip uri
				validUri = NgnUriUtils.makeValidSipUri(remoteUri);

				// Check that the callee number is not empty
				if (validUri == null) {
					Log.e(TAG,
							"failed to normalize sip uri '" + remoteUri + "'");
					return false;
				} else {
					if (validUri.startsWith("tel:")) {
						final NgnSipStack sipStack = sipService.getSipStack();
						if (sipStack != null) {
							final String e164Number = NgnUriUtils
									.getValidPhoneNumber(validUri);
							if (e164Number != null) {
								String enumDomain = configurationService
										.getString(
												NgnConfigurationEntry.GENERAL_ENUM_DOMAIN,
												"e164.org");
								String enumUri = sipStack.dnsENUM("E2U+SIP",
										e164Number, enumDomain);
								if (enumUri != null) {
									validUri = enumUri;
								}
							}
						}
					}
				}

				NgnAVSession avSession = NgnAVSession.createOutgoingSession(
						sipService.getSipStack(), mediaType);
				avSession.setRemotePartyUri(validUri);
				// The screen is started through the caller's context with the new session id,
				// instead of through the screen service as in the two-argument version.
				Intent intent = new Intent(context, ScreenAV.class);
				intent.putExtra("id", Long.toString(avSession.getId()));
				context.startActivity(intent);
				
		     	final NgnAVSession otherSession = NgnAVSession.getFirstActiveCallAndNot(avSession.getId());
				if (otherSession != null){
					otherSession.holdCall();
					otherSession.setAudioRecodStop();
				}
				
				ret = avSession.makeCall(validUri);
			}
		} else {
			Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "当前有通话正在进行，不可再呼叫！", Toast.LENGTH_SHORT).show();
		}

		return ret;
	}

	/**
	 * Records the rotation in the static field and applies it to the session; it does nothing when
	 * no session exists.
	 */
	private void applyCamRotation(final int rotation) {
		if (mAVSession != null) {
			mLastRotation = rotation;
			mAVSession.setRotation(rotation);
		}
	}

	/**
	 * Both helpers forward to the session and report false when there is none.
	 */
	private boolean hangUpCall() {
		return mAVSession != null ? mAVSession.hangUpCall() : false;
	}

	private boolean acceptCall() {
		return mAVSession != null ? mAVSession.acceptCall() : false;
	}

	private void handleMediaEvent(final Intent intent) {
		final String action = intent.getAction();

		if (NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT.equals(action)) {
			NgnMediaPluginEventArgs args = intent
					.getParcelableExtra(NgnMediaPluginEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				Log.e(TAG, "Invalid event args");
				return;
			}

			switch (args.getEventType()) {
			// When the media plugin reports a successful start, the video flag is recomputed from
			// the session's current media type.
			case STARTED_OK:
				mIsVideoCall = (mAVSession.getMediaType() == NgnMediaType.AudioVideo || mAVSession
						.getMediaType() == NgnMediaType.Video) ? true : false;

				// Loading the proximity view first moves an in-call screen out of ViewInCall, so
				// loadView then rebuilds the audio or video layout for the new media. In any other
				// phase the first call returns at once and loadView just loads the state's layout.
				loadProxSensorView();
				loadView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns invite events for this screen's session into layout, timer and wake-lock changes. The
	 * layout is chosen from the session's current state, not from the event type.
	 */
	private void handleSipEvent(final Intent intent) {
		if (mAVSession == null) {
			Log.e(TAG, "Invalid session object");
			return;
		}
		final String action = intent.getAction();
		if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
			NgnInviteEventArgs args = intent
					.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				Log.e(TAG, "Invalid event args");
				return;
			}

			// Broadcasts are system wide, so events for other sessions, such as a held second
			// call, are dropped here.
			if (args.getSessionId() != mAVSession.getId()) {
				return;
			}

			NgnInviteSession.InviteState callState = mAVSession.getState();
			switch (callState) {
			case INPROGRESS: {
				loadInprogressView();
				break;
			}

			// An incoming or ringing state in a later event shows the trying layout, which carries
			// its own pick-up and hang-up buttons.
			case INCOMING:
			case REMOTE_RINGING: {
				loadTryingView();
				break;
			}
			case EARLY_MEDIA:
			case INCALL: {
				// Ringtone and vibration stop as soon as media flows, including early media before
				// the call is answered.
				getEngine().getSoundService().stopRingTone();
				getEngine().getSoundService().stopIncomeVibrate();

				// As in handleMediaEvent, the proximity view is loaded first so that
				// loadInCallView's guard passes and the in-call layout is rebuilt even if it was
				// already showing.
				loadProxSensorView();
				loadInCallView();

				mIsVideoCall = (mAVSession.getMediaType() == NgnMediaType.AudioVideo || mAVSession
						.getMediaType() == NgnMediaType.Video) ? true : false;
				// Audio calls drop the bright screen lock and leave the screen to the proximity
				// sensor; video calls keep it so the picture stays on.
				if (!mIsVideoCall && mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				} else if (mIsVideoCall && mWakeLock != null
						&& !mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}

				// Blank packets start every 250 ms for video calls; startStopVideo cancels them
				// once the camera starts sending.
				if (mIsVideoCall) {
					mTimerBlankPacket.schedule(mTimerTaskBlankPacket, 0, 250);
				}

				// Traffic sampling is set to the same period the tick uses for the traffic label.
				trafficInfo = new TrafficInfo(this, UPDATE_FREQUENCY);
				trafficInfo.init();
				mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);

				// Within an established call, the event type chooses the follow-up step: a
				// device-info change is logged, a media update may swap layouts, and every other
				// event reapplies camera rotation.
				switch (args.getEventType()) {
				case REMOTE_DEVICE_INFO_CHANGED: {
					Log.d(TAG, String.format(
							"Remote device info changed: orientation: %s",
							mAVSession.getRemoteDeviceInfo().getOrientation()));
					break;
				}
				// After renegotiation the media type is read again. A video call gets the video
				// layout and rotation compensation, and an audio call gets the audio layout,
				// whatever was showing before.
				case MEDIA_UPDATED:
					if (mAVSession != null) {
						mIsVideoCall = (mAVSession.getMediaType() == NgnMediaType.AudioVideo || mAVSession
								.getMediaType() == NgnMediaType.Video) ? true
								: false;
						if (mIsVideoCall) {
							loadInCallVideoView();
							if (mIsVideoCall) {
								applyCamRotation(mAVSession
										.compensCamRotation(true));
							}
						}else{
							loadInCallAudioView();
						}
					}
					break;

				default: {
					if (mAVSession != null && mIsVideoCall) {
						applyCamRotation(mAVSession.compensCamRotation(true));
					}
					break;
				}
				}

				break;
			}
			// The activity finishes about 1.5 s after the end of the call. The duration and
			// blank-packet work is stopped and the tick counter reset, so the last duration stays
			// frozen until then.
			case TERMINATING:
			case TERMINATED: {
				mTimerSuicide.schedule(mTimerTaskSuicide,
                        new Date(new java.util.Date().getTime() + 1500));
				mTimerTaskInCall.cancel();
				times =1;
				mTimerBlankPacket.cancel();
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Maps each session state to one layout. States not listed here, such as terminated, fall to
	 * loadDefaultView, which also schedules the activity to finish.
	 */
	private void loadView() {
		Log.d(TAG, "loadView() getState = " + mAVSession.getState());

		switch (mAVSession.getState()) {
		case INPROGRESS:
			loadInprogressView();
			break;
		case INCOMING:
			loadIncomingView();
			break;
		case REMOTE_RINGING:
			loadTryingView();
			break;
		case EARLY_MEDIA:
		case INCALL:
			loadInCallView();
			break;
		default:
			loadDefaultView();
			break;
		}
	}
	
	/**
	 * Despite its name, returns true only while the incoming-call layout is showing.
	 */
	public boolean isInprogrssViewScreen() {
		if (mCurrentView == ViewType.ViewIncoming) {
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Shows the in-progress layout in its own inflated copy with only a hang-up button, and
	 * schedules finish 1.5 s later; this path is reached when the session is in no callable state.
	 */
	private void loadDefaultView() {
        LogUtil.getLogger(ScreenAV.class).debug("loadDefaultView");
		if (mViewNone == null) {
			mViewNone = mInflater
					.inflate(R.layout.view_call_inprogress_new, null);
		}

		mNameTextView = (TextView) mViewNone.findViewById(R.id.tv_inprogress_name);

		mNumTextView = (TextView) mViewNone.findViewById(R.id.tv_inprogress_num);

		mNameTextView.setText(mRemotePartyDisplayName);
		mNumTextView.setText(mRemotePartyDisplayNum);

		CircleImageView avatarCiv = (CircleImageView) mViewNone.findViewById(R.id.civ_inprogress_avatar);
		if (!TextUtils.isEmpty(mAvatarUrl)) {
        	BitmapHelp.getInstance(getApplicationContext()).display(avatarCiv, mAvatarUrl);
        }else{
			avatarCiv.setImageResource(R.drawable.sample_avatar_3);

        }

		View b = mViewNone.findViewById(R.id.rl_inprogress_hang_up);
		b.setOnClickListener(this);

		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewNone);
		mCurrentView = ViewType.ViewNone;

		mTimerSuicide.schedule(mTimerTaskSuicide,
                new Date(new java.util.Date().getTime() + 1500));

	}

	/**
	 * This and the two helpers below set the button's selected state from the live session or
	 * audio settings, so a rebuilt layout shows the current hold, mute and speaker status.
	 */
	private void initHoldIcon(Button b) {
		if (mAVSession.isLocalHeld()) {
			b.setSelected(true);
		} else {
			b.setSelected(false);
		}
	}

	private void initMuteIcon(Button b) {
		if (mAVSession.isMicrophoneMute()) {
			b.setSelected(true);
		} else {
			b.setSelected(false);
		}
	}

	private void initSpeakerIcon(Button b) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isSpeakerphoneOn()) {
			b.setSelected(true);
		} else {
			b.setSelected(false);
		}
	}

	private void loadInprogressView() {
		// Repeated in-progress events return here, so the layout is not rebuilt and the avatar
		// animation is not restarted.
		if (mCurrentView == ViewType.ViewInprogress) {
			return;
		}
		if (mViewInprogress == null) {
			mViewInprogress = mInflater.inflate(
					R.layout.view_call_inprogress_new, null);
		}

		mNameTextView = (TextView) mViewInprogress.findViewById(R.id.tv_inprogress_name);
		mNumTextView = (TextView) mViewInprogress.findViewById(R.id.tv_inprogress_num);

		mNameTextView.setText(mRemotePartyDisplayName);
		mNumTextView.setText(mRemotePartyDisplayNum);

		CircleImageView avatarCiv = (CircleImageView) mViewInprogress.findViewById(R.id.civ_inprogress_avatar);
		if (!TextUtils.isEmpty(mAvatarUrl)) {
        	BitmapHelp.getInstance(getApplicationContext()).display(avatarCiv, mAvatarUrl);
        }else{
			avatarCiv.setImageResource(R.drawable.sample_avatar_3);

        }
		LinearLayout avatarLayout = (LinearLayout) mViewInprogress.findViewById(R.id.ll_inprogress_avatar);
		// The avatar container's background must be an AnimationDrawable; starting it runs the
		// calling animation while the call is being set up.
		AnimationDrawable animationDrawable = (AnimationDrawable) avatarLayout.getBackground();
		animationDrawable.start();
		View buttonHangUp = mViewInprogress.findViewById(R.id.rl_inprogress_hang_up);
		Button buttonMute = (Button) mViewInprogress.findViewById(R.id.btn_inprogress_mute);
		Button buttonSpeaker = (Button) mViewInprogress.findViewById(R.id.btn_inprogress_speaker);
		initSpeakerIcon(buttonSpeaker);
		initMuteIcon(buttonMute);
		Button buttonDailpad = (Button) mViewInprogress.findViewById(R.id.btn_inprogress_dailpad);

		buttonHangUp.setOnClickListener(this);
		buttonMute.setOnClickListener(this);
		buttonSpeaker.setOnClickListener(this);
		buttonDailpad.setOnClickListener(this);

		mMainLayout.removeAllViews();

		mMainLayout.addView(mViewInprogress);

		mCurrentView = ViewType.ViewInprogress;

	}

	private void loadIncomingView() {
		if (mCurrentView == ViewType.ViewIncoming) {
			return;
		}

		if (mViewIncoming == null) {
			mViewIncoming = mInflater.inflate(
					R.layout.view_call_incoming_new, null);
		}

		mNameTextView = (TextView) mViewIncoming.findViewById(R.id.tv_incoming_name);
		mNumTextView = (TextView) mViewIncoming.findViewById(R.id.tv_incoming_num);
		TextView typeTv = (TextView) mViewIncoming.findViewById(R.id.tv_incoming_type);
		// The extra type label is shown only when the incoming session carries video.
		if(NgnMediaType.isVideoType(mAVSession.getMediaType())){
			typeTv.setVisibility(View.VISIBLE);
		}else{
			typeTv.setVisibility(View.GONE);
		}

		CircleImageView avatarCiv = (CircleImageView) mViewIncoming.findViewById(R.id.civ_incoming_avatar);
		if (!TextUtils.isEmpty(mAvatarUrl)) {
        	BitmapHelp.getInstance(getApplicationContext()).display(avatarCiv, mAvatarUrl);
        }else{
			avatarCiv.setImageResource(R.drawable.sample_avatar_3);

        }
		LinearLayout avatarLayout = (LinearLayout) mViewIncoming.findViewById(R.id.ll_incoming_avatar);
		AnimationDrawable animationDrawable = (AnimationDrawable) avatarLayout.getBackground();
		animationDrawable.start();
		mNameTextView.setText(mRemotePartyDisplayName);
        mNumTextView.setText(mRemotePartyDisplayNum);

		View buttonHangUp = mViewIncoming.findViewById(R.id.rl_incoming_hang_up);
		View buttonPickUp = mViewIncoming.findViewById(R.id.rl_incoming_pick_up);

		buttonHangUp.setOnClickListener(this);
		buttonPickUp.setOnClickListener(this);

		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewIncoming);
		mCurrentView = ViewType.ViewIncoming;
	}

	private void loadTryingView() {
		if (mCurrentView == ViewType.ViewTrying) {
			return;
		}

		if (mViewTrying == null) {
			mViewTrying = mInflater.inflate(R.layout.view_call_trying, null);
			// The keypad is wired only when the view is first inflated; the cached view keeps its
			// listeners across later loads.
			loadKeyboard(mViewTrying);
		}
		mTvInfo = (TextView) mViewTrying
				.findViewById(R.id.view_call_trying_textView_info);
		TextView tvRemote = (TextView) mViewTrying
				.findViewById(R.id.view_call_trying_textView_remote);

		ImageButton btPick = (ImageButton) mViewTrying
				.findViewById(R.id.view_call_trying_imageButton_pick);
		ImageButton btHang = (ImageButton) mViewTrying
				.findViewById(R.id.view_call_trying_imageButton_hang);
		
		ImageView ivAvatar = (ImageView) mViewTrying.findViewById(R.id.view_call_trying_imageView_avatar);
		btPick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				acceptCall();
			}
		});
		btHang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				hangUpCall();
			}
		});

		final NgnInviteSession.InviteState state = mAVSession.getState();
		// Only an incoming call keeps the pick-up button. Every other state shows the outgoing
		// text and hides it.
		switch (state) {
		case INCOMING:
			mTvInfo.setText(getString(R.string.string_call_incoming));
			break;
		default:
			mTvInfo.setText(getString(R.string.string_call_outgoing));
			btPick.setVisibility(View.GONE);
			break;
		}

		tvRemote.setText(mRemotePartyDisplayName);
		if (mAvatarUrl != null) {
			BitmapHelp.getInstance(getApplicationContext()).display(ivAvatar, mAvatarUrl);
		}
		
		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewTrying);
		mCurrentView = ViewType.ViewTrying;
	}

	private void loadInCallAudioView() {
		if (mViewInAudioCall == null) {
			mViewInAudioCall = mInflater.inflate(
					R.layout.view_call_incall_audio_new, null);
		}

		// Maps each dial-pad cell to a DTMF code and the character appended to the digits field:
		// digits map to themselves, '*' to 10 and '#' to 11, the same codes loadKeyboard gives the
		// trying-view keypad.
		View.OnClickListener buttonDailpadOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_dailpad_1: {
					keyPressed(mViewInAudioCall, 1, "1");
					break;
				}
				case R.id.rl_dailpad_2: {
					keyPressed(mViewInAudioCall, 2, "2");
					break;
				}
				case R.id.rl_dailpad_3: {
					keyPressed(mViewInAudioCall, 3, "3");
					break;
				}
				case R.id.rl_dailpad_4: {
					keyPressed(mViewInAudioCall, 4, "4");
					break;
				}
				case R.id.rl_dailpad_5: {
					keyPressed(mViewInAudioCall, 5, "5");
					break;
				}
				case R.id.rl_dailpad_6: {
					keyPressed(mViewInAudioCall, 6, "6");
					break;
				}
				case R.id.rl_dailpad_7: {
					keyPressed(mViewInAudioCall, 7, "7");
					break;
				}
				case R.id.rl_dailpad_8: {
					keyPressed(mViewInAudioCall, 8, "8");
					break;
				}
				case R.id.rl_dailpad_9: {
					keyPressed(mViewInAudioCall, 9, "9");
					break;
				}
				case R.id.rl_dailpad_star: {
					keyPressed(mViewInAudioCall, 10, "*");
					break;
				}
				case R.id.rl_dailpad_0: {
					keyPressed(mViewInAudioCall, 0, "0");
					break;
				}
				case R.id.rl_dailpad_sharp: {
					keyPressed(mViewInAudioCall, 11, "#");
					break;
				}
				default:
					break;
				}

			}

		};
		initDailpad(mViewInAudioCall, buttonDailpadOnClickListener);

		// Re-pointed on each load so the one-second tick writes into the audio layout's duration
		// label.
		mTvDuration = (TextView) mViewInAudioCall.findViewById(R.id.tv_incall_duration);
		TextView numTv = (TextView) mViewInAudioCall.findViewById(R.id.tv_incall_num);
		TextView nameTv = (TextView) mViewInAudioCall.findViewById(R.id.tv_incall_name);
		nameTv.setText(mRemotePartyDisplayName);
		numTv.setText(mRemotePartyDisplayNum);

		CircleImageView avatarCiv = (CircleImageView) mViewInAudioCall.findViewById(R.id.civ_incall_avatar);
		if (!TextUtils.isEmpty(mAvatarUrl)) {
        	BitmapHelp.getInstance(getApplicationContext()).display(avatarCiv, mAvatarUrl);
        }else{
			avatarCiv.setImageResource(R.drawable.sample_avatar_3);

        }
		
		View buttonHangUp = mViewInAudioCall.findViewById(R.id.rl_incall_hang_up);
		buttonHangUp.setOnClickListener(this);
		Button buttonMute = (Button) mViewInAudioCall.findViewById(R.id.btn_incall_mute);
		Button buttonSpeaker = (Button) mViewInAudioCall.findViewById(R.id.btn_incall_speaker);
		initSpeakerIcon(buttonSpeaker);
		Button buttonDailpad = (Button) mViewInAudioCall.findViewById(R.id.btn_incall_dailpad);
		Button buttonHold = (Button) mViewInAudioCall.findViewById(R.id.btn_incall_hold);
		initMuteIcon(buttonMute);
		initHoldIcon(buttonHold);
		Button buttonSwitch = (Button) mViewInAudioCall.findViewById(R.id.btn_incall_switch);
		Button buttonTransfer = (Button) mViewInAudioCall.findViewById(R.id.btn_incall_transfer);
		buttonMute.setOnClickListener(this);
		buttonSpeaker.setOnClickListener(this);
		buttonDailpad.setOnClickListener(this);
		buttonHold.setOnClickListener(this);
		buttonSwitch.setOnClickListener(this);
		buttonTransfer.setOnClickListener(this);

		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewInAudioCall);

		// Set after the layout is attached, so onClick accepts in-call actions only once the
		// buttons exist.
		mCurrentView = ViewType.ViewInCall;

	}

	private void loadInCallVideoView() {

		// The preview frames are looked up once, when the video layout is first inflated;
		// loadVideoPreview and startStopVideo rely on them afterwards.
		if (mViewInCallVideo == null) {
			mViewInCallVideo = mInflater.inflate(R.layout.view_call_incall_video, null);

			mViewLocalVideoPreview = (FrameLayout) mViewInCallVideo
					.findViewById(R.id.view_call_incall_video_FrameLayout_local_video);

			mViewRemoteVideoPreview = (FrameLayout) mViewInCallVideo
					.findViewById(R.id.view_call_incall_video_FrameLayout_remote_video);
		}

		// call icon layout
		if (mViewInCallIconLayout == null) {
			mViewInCallIconLayout = mInflater.inflate(R.layout.view_call_incall_icon_layout_new, null);
		}

		mIncallAvatarImageView = (ImageView) mViewInCallIconLayout
				.findViewById(R.id.iv_incall_vedio_default_local_avatar);

		// The duration and traffic labels of the overlay replace any audio-layout labels, so the
		// tick updates the video screen.
		mTvDuration = (TextView) mViewInCallIconLayout.findViewById(R.id.tv_incall_vedio_duration);
		mTvTraffic = (TextView) mViewInCallIconLayout.findViewById(R.id.tv_incall_vedio_traffic);
		View mViewVideoCallControl = mViewInCallIconLayout;
		View buttonHangUp = mViewVideoCallControl.findViewById(R.id.rl_incall_hang_up);
		buttonHangUp.setOnClickListener(this);

		Button buttonMute = (Button) mViewVideoCallControl.findViewById(R.id.btn_incall_vedio_mute);

		Button buttonSpeaker = (Button) mViewVideoCallControl.findViewById(R.id.btn_incall_vedio_speaker);
		initSpeakerIcon(buttonSpeaker);

		Button buttonDailpad = (Button) mViewVideoCallControl.findViewById(R.id.btn_incall_vedio_dailpad);
		Button buttonHold = (Button) mViewVideoCallControl.findViewById(R.id.btn_incall_vedio_hold);
		initMuteIcon(buttonMute);
		initHoldIcon(buttonHold);

		Button buttonSwitch = (Button) mViewVideoCallControl.findViewById(R.id.btn_incall_vedio_switch);
		Button buttonTransfer = (Button) mViewVideoCallControl.findViewById(R.id.btn_incall_vedio_transfer);
		buttonMute.setOnClickListener(this);
		buttonSpeaker.setOnClickListener(this);
		buttonDailpad.setOnClickListener(this);
		buttonHold.setOnClickListener(this);
		buttonSwitch.setOnClickListener(this);
		buttonTransfer.setOnClickListener(this);

		ImageView buttonSwitchCamera = (ImageView) mViewInCallIconLayout.findViewById(R.id.iv_incall_vedio_switch_camera);
		buttonSwitchCamera.setOnClickListener(this);
		
		// Taps on the overlay itself fall to onClick's default case and toggle the option row.
		mViewInCallIconLayout.setOnClickListener(this);

		// The video layout goes in first and the icon overlay second, so in the FrameLayout the
		// controls draw above the video.
		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewInCallVideo, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mMainLayout.addView(mViewInCallIconLayout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		loadVideoPreview();
		// The local preview follows the session's current sending flag, so a rebuilt layout keeps
		// the camera on or off as before.
		startStopVideo(mAVSession.isSendingVideo());

		mCurrentView = ViewType.ViewInCall;
	}

	private void loadInCallView() {
		// Skips reloading while the in-call layout is up; the proximity view trick in the event
		// handlers is what forces a rebuild.
		if (mCurrentView != ViewType.ViewInCall) {
			if (mIsVideoCall) {
				loadInCallVideoView();
			} else {
				loadInCallAudioView();
			}
		}
	}

	private void loadProxSensorView() {
		if (mCurrentView == ViewType.ViewProxSensor) {
			return;
		}
		// The blank view is used only during an established call. In every other phase, near
		// readings leave the layout unchanged.
		if (mCurrentView != ViewType.ViewInCall) {
			return;
		}
		Log.d(TAG, "loadProxSensorView()");
		if (mViewProxSensor == null) {
			mViewProxSensor = mInflater.inflate(R.layout.view_call_proxsensor,
					null);
		}

		// All other content is removed, so the in-call buttons are not on screen while the phone
		// is against the face.
		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewProxSensor, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mCurrentView = ViewType.ViewProxSensor;
	}

	/**
	 * Puts the remote video view into its frame. A view can have only one parent, so a view left
	 * attached to an earlier layout is detached first, or addView would throw.
	 */
	private void loadVideoPreview() {
		mViewRemoteVideoPreview.removeAllViews();
		View v = mAVSession.startVideoConsumerPreview();
		if (v != null) {
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup gr = (ViewGroup) parent;
				gr.removeView(v);
			}
			mViewRemoteVideoPreview.addView(v, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Cancels the timer and resets the shared counter.
	 */
	private void cancelBlankPacket() {
		if (mTimerBlankPacket != null) {
			mTimerBlankPacket.cancel();
			mCountBlankPacket = 0;
		}
	}

	/**
	 * Does nothing for audio calls. Otherwise it sets whether the camera sends and rebuilds the
	 * local preview frame to match.
	 */
	private void startStopVideo(boolean bStart) {
		Log.d(TAG, "startStopVideo(" + bStart + ")");
		if (!mIsVideoCall) {
			return;
		}

		mAVSession.setSendingVideo(bStart);

		if (mViewLocalVideoPreview != null) {
			mViewLocalVideoPreview.removeAllViews();

			if (bStart) {
				// Once real camera frames are being sent, blank packets are no longer pushed.
				cancelBlankPacket();
				final View v = mAVSession.startVideoProducerPreview();
				if (v != null) {
					final ViewParent parent = v.getParent();
					if (parent != null && parent instanceof ViewGroup) {
						final ViewGroup gr = (ViewGroup) parent;
						gr.removeView(v);
					}

					// The local preview SurfaceView is placed above other surfaces so it is not
					// hidden under the remote video surface.
					if (v instanceof SurfaceView) {
						((SurfaceView) v).setZOrderOnTop(true);
					}
					mViewLocalVideoPreview.addView(v, new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					mViewLocalVideoPreview.bringChildToFront(v);
				}
			}

			// The frame is hidden when sending stops and brought in front of its siblings either
			// way.
			mViewLocalVideoPreview.setVisibility(bStart ? View.VISIBLE
					: View.GONE);
			mViewLocalVideoPreview.bringToFront();
		}
	}

	private String initCurcorByPhoneNum(final String num) {

		String _UC = null;
		Cursor mcursor;
		mcursor = mDatabase.query(mTableNameUCmember, memberColumns,
				"officeTel = ? or homeTel = ? or mobile1 = ? " + "or mobile2 = ? or uc = ?", new String[] { num, num,
						num, num, num }, null, null, null);

		if (mcursor != null) {
			if (mcursor.getCount() > 0) {
				mcursor.moveToFirst();
				_UC = mcursor.getString(mcursor.getColumnIndex("memberName"));
			}
			mcursor.close();
		}

		return _UC;
	}

	/**
	 * Fills user from the first contact row that matches the number in any of the office, home,
	 * two mobile or uc columns. The number is first converted by the XMPP status manager, and that
	 * converted value is bound to all five query parameters.
	 */
	private void initCurcorByPhoneNum(final String num, User user) {
		String numString = XmppEngine.getInstance().getStatusManager()
				.getPhoneNum(num);
		Cursor mcursor;
		mcursor = mDatabase.query(mTableNameUCmember, memberColumns,
				"officeTel = ? or homeTel = ? or mobile1 = ? " + "or mobile2 = ? or uc = ?",
				new String[] { numString, numString, numString, numString, numString },
				null, null, null);

		if (mcursor != null) {
			if (mcursor.getCount() > 0) {
				mcursor.moveToFirst();
				// Each field is copied only when the column is non-null, so missing data leaves
				// the User's own value in place; the nick is copied even when null.
				if (mcursor.getString(mcursor.getColumnIndex("memberName")) != null) {
					user.setMemberName(mcursor.getString(mcursor
							.getColumnIndex("memberName")));
				}
				if (mcursor.getString(mcursor.getColumnIndex("memberID")) != null) {
					user.setMemberID(mcursor.getString(mcursor
							.getColumnIndex("memberID")));
				}
				if (mcursor.getString(mcursor.getColumnIndex("id")) != null) {
					user.setId(mcursor.getString(mcursor.getColumnIndex("id")));
				}
				if (mcursor.getString(mcursor.getColumnIndex("jid")) != null) {
					user.setJID(mcursor.getString(mcursor.getColumnIndex("jid")));
				}
				user.setName(mcursor.getString(mcursor.getColumnIndex("nick")));
				//getAvatarURLByJid
		        if (!TextUtils.isEmpty(user.getJID())) {
		            // The avatar URL is derived from the JID only when a JID was found; otherwise
		            // mAvatarUrl stays null and the layouts show the sample avatar.
		            user.setUrl(FecUtil.getAvatarUrlByJid(user.getJID()));
		        }
		        // Sets the User's display name from the copied fields; onCreate reads it through
		        // getDisplayName.
		        FecUtil.setUserDisplayWithoutSortLetter(user);
			}
			mcursor.close();
		}
	}

	/**
	 * Labels the twelve trying-view keypad buttons and gives each the DTMF code 0 to 11, with '*'
	 * as 10 and '#' as 11, sending every click through mOnKeyboardClickListener.
	 */
	private void loadKeyboard(View view) {

		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_0),
				"0", "+", 0, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_1),
				"1", "", 1, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_2),
				"2", "ABC", 2, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_3),
				"3", "DEF", 3, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_4),
				"4", "GHI", 4, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_5),
				"5", "JKL", 5, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_6),
				"6", "MNO", 6, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_7),
				"7", "PQRS", 7, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_8),
				"8", "TUV", 8, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_9),
				"9", "WXYZ", 9, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_star),
				"*", "", 10, mOnKeyboardClickListener);
		DialerUtils.setDialerTextButton(view.findViewById(R.id.view_dialer_buttons_sharp),
				"#", "", 11, mOnKeyboardClickListener);
	}

	/**
	 * Attaches one shared listener to all twelve dial-pad cells of the given in-call layout; that
	 * listener picks the key by view id.
	 */
	private void initDailpad(View view,
			View.OnClickListener buttonDailpadOnClickListener) {

		View dailPad = view.findViewById(R.id.rl_dailpad_1);
		dailPad.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad2 = view.findViewById(R.id.rl_dailpad_2);
		dailPad2.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad3 = view.findViewById(R.id.rl_dailpad_3);
		dailPad3.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad4 = view.findViewById(R.id.rl_dailpad_4);
		dailPad4.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad5 = view.findViewById(R.id.rl_dailpad_5);
		dailPad5.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad6 = view.findViewById(R.id.rl_dailpad_6);
		dailPad6.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad7 = view.findViewById(R.id.rl_dailpad_7);
		dailPad7.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad8 = view.findViewById(R.id.rl_dailpad_8);
		dailPad8.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad9 = view.findViewById(R.id.rl_dailpad_9);
		dailPad9.setOnClickListener(buttonDailpadOnClickListener);
		View dailPad0 = view.findViewById(R.id.rl_dailpad_0);
		dailPad0.setOnClickListener(buttonDailpadOnClickListener);

		View dailPadStar = view.findViewById(R.id.rl_dailpad_star);
		dailPadStar.setOnClickListener(buttonDailpadOnClickListener);
		View dailPadSharp = view.findViewById(R.id.rl_dailpad_sharp);
		dailPadSharp.setOnClickListener(buttonDailpadOnClickListener);
	}

	/**
	 * Appends the pressed character to the layout's digits field, then sends the DTMF code if a
	 * session exists.
	 */
	public void keyPressed(View view, int key, String keyS) {
		EditText digtal = (EditText) view.findViewById(R.id.digits);
		String old = digtal.getText().toString();
		digtal.setText(old + keyS);
		if (mAVSession != null) {
			mAVSession.sendDTMF(key);
		}
	}

}
