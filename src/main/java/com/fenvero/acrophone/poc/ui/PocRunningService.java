/*
 * Runs a push-to-talk client as an Android service on top of a native engine reached through
 * JniTool. onStartCommand reads the user's number and server details from the start intent,
 * registers the broadcast receivers and prepares 8 kHz audio, then logs in on a background thread.
 * If login starts the engine, two polling threads follow: one pulls signalling messages and
 * dispatches them by id to the deal* handlers, the other pulls voice frames and writes them to the
 * speaker. The handlers, the key receivers and the recording thread coordinate through the static
 * flags isStartSdk, isRecording, isPlaying and mCurrentGroup and through the lists held by
 * SaveActivityDataUtil. Every change is reported to the UI by broadcasting one shared intent, and
 * each shown failure path broadcasts an offline message and starts a delayed reconnect.
 */
package com.fenvero.acrophone.poc.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.group.PocGroup;
import com.fenvero.acrophone.poc.group.PocMember;
import com.fenvero.acrophone.poc.group.PocMs;
import com.fenvero.acrophone.poc.jni.JniTool;
import com.fenvero.acrophone.poc.jni.TagStartNetParam;
import com.fenvero.acrophone.poc.message.TagMessage;
import com.fenvero.acrophone.poc.message.TagRegError;
import com.fenvero.acrophone.poc.message.TagRegRsp;
import com.fenvero.acrophone.poc.message.TagTransMedia;
import com.fenvero.acrophone.poc.message.TagUnRegRsp;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.DealIPAddressUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.poc.util.PocLogUtil;
import com.fenvero.acrophone.poc.util.SaveActivityDataUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;
import com.fenvero.acrophone.privilege.service.GetPrivilegeService;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParserException;

public class PocRunningService extends Service {

	private static String Tag = "PocRunningService";
	/**
	 * Set from the start intent's extras in onStartCommand, so it stays null until the service has
	 * been started at least once.
	 */
	public static String baseUrl = null;
	public static String host;
	/**
	 * The user's own number, which pocStartEngine also uses as the password. addDefaultMember
	 * skips this number so the user is never picked as the default call target.
	 */
	public static int mPocNumber;
	private XMPPConfiguration mXmppConfig;
	private GetPrivilegeService getPrivilegeService;

	/**
	 * Message type that ReconnectionThread broadcasts just before it retries login.
	 */
	private static final int RECONNECT = 0x00000384;

	private String mPocSeverAddress;
	/**
	 * Stores the configured port narrowed from int, so ports above 32767 keep their low 16 bits
	 * but read as negative in Java.
	 */
	private short mPocSeverPort;
	/**
	 * Not assigned anywhere else in this class, so the engine always receives 0 as the media port.
	 */
	private short mMediaSeverPort = 0;
	/**
	 * Both receive loops test this flag. It is set in onCreate and after a successful engine
	 * start, and cleared in onDestroy and in dealUnregesteMessage.
	 */
	public boolean isRunning = false;

	/**
	 * SSI of the group that group calls and SendMedia target. It is written by addDefaultGroup, by
	 * DGNA mode 0 and by the switch logic in dealTransStatusMessage.
	 */
	public volatile static int mCurrentGroup;

	/**
	 * Byte count of the last microphone read, written by RecordVoiceThread.
	 */
	private int length;
	private NoisyAudioStreamReceiver noisyAudioStreamReceiver;
	private PTTPressDownReceiver pttPressDownReceiver;
	private PTTPressUpReceiver pttPressUpReceiver;
	private RecordBroadcastReceiver recordReceiver;
	private PressDownReceiver pressDownReceiver;

	private Handler mHander;

	private static final int SDK_REG_RSP_MSG = 0x00000102; // SDK发送REGISTE消息的响应消息
	private static final int SDK_UNREG_RSP_MSG = 0x00000104; // SDK发送UNREGISTE消息的响应消息
	private static final int SDK_REG_STATUS_NOTIFY_MSG = 0x00000105; // 网络状态变化消息
	private static final int SDK_REG_ERROR_NOTIFY_MSG = 0x00000106; // 注册失败提示消息
	private static final int SDK_CALL_NEW_CALL_MSG = 0x00000209; // 会话对方发起呼叫并收到振铃消息,被叫收到该次呼叫,如果被叫同意呼叫,则需要调用CallAnswer发送呼叫应答消息
	private static final int SDK_CALL_EXIST_NOTIFY_MSG = 0x00000207; // 会话存在消息
	private static final int SDK_CALL_ERROR_MSG = 0x00000206; // 会话错误通知消息
	private static final int SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG = 0x00000203; // 会话状态通知消息
	private static final int SDK_SVR_MS_INFO_TRANSFER_MSG = 0x00000303; // 可联系用户信息传送通知消息
	private static final int SDK_SVR_MS_INFO_RSP_MSG = 0x00000304; // 可联系用户信息请求响应消息
	private static final int SDK_SVR_GRP_INFO_RSP_MSG = 0x00000305; // 组信息请求响应消息
	private static final int SDK_SVR_GRP_INFO_TRANSFER_MSG = 0x00000306; // 组信息传送通知消息
	private static final int SDK_SVR_ATTACH_NEW_GRP_RSP_MSG = 0x00000308; // 附加组响应消息
	private static final int SDK_SVR_GRP_MEMB_NOTIFY_MSG = 0x00000309; // 组成员通知消息
	private static final int SDK_SVR_DGNA_REQ_NOTIFY_MSG = 0x0000030C; // DGNA请求通知消息
	private static final int SDK_SVR_ERROR_MSG = 0x0000030E; // 业务服务器消息错误

	/**
	 * Same value that RecordVoiceThread and the media thread broadcast as a literal together with
	 * a "voice" level extra.
	 */
	private final static int REFRESH_FOR_VOICE_CHANGE = 0x00000320;
	/**
	 * Broadcast when a talk key is pressed while incoming voice is playing, or when the hardware
	 * key goes down while a talk is already in progress.
	 */
	private final static int REFRESH_FOR_SPEAKER_CONFLICT = 0x00000321;

	// 界面需要处理的POC会话相关消息
	// poc内部接口通知以及测试界面消息
	private static final int START_SDK_FAILURE = 0x00000065;
	/**
	 * Types 0x324 and 0x325 are sent to the UI. PRESS_DOWN_MESSAGE and PRESS_UP_MESSAGE are the
	 * only types RecordBroadcastReceiver acts on.
	 */
	private static final int REFRESH_FOR_REGISTE_SUCCESS = 0x00000324;
	private static final int PRESS_DOWN_MESSAGE = 0x00000014;
	private static final int PRESS_UP_MESSAGE = 0x00000015;
	private static final int REFRESH_FOR_OFF_LINE = 0x00000325;
	private static final int CANCLE_CALL_MESSAGE = 0x00000016;

	// 注销响应消息
	private static final int TALK_TOO_LONG = 0x0000006B;
	private static final int UNREGISTE_SUCCESS = 0x00000069;
	private static final int UNREGISTE_FAILURE = 0x0000006A;
	private static final int ABNORMAL_CALL_STATUE = 0x0000006C;

	/**
	 * Slot count of the group, member and contact arrays that GetTransMessageThread preallocates
	 * and reuses for every message.
	 */
	private static int LIST_MAX_SIZE = 20;

	/**
	 * wtimes is the number of group-list batches still expected. dealGroupInfoMessage sets it, and
	 * dealGroupListMessage decrements it once per batch and finishes the list only when it reaches
	 * 0. mswtimes only records the announced contact count.
	 */
	private int wtimes = 0; // 组总个数
	private int mswtimes = 0; // 成员总个数

	/**
	 * Fraction of the maximum music volume at or below which unplugging a headset shows a warning.
	 */
	private static double minVoiceVolum = 0.5;

	/**
	 * Time at which the class was loaded; log lines report elapsed time relative to it.
	 */
	public static long basetime = System.currentTimeMillis();
	/**
	 * Maps the SSI of each group that rang in while it was not the current group to its decoded
	 * alias. It is static and shared, and it is cleared in onDestroy.
	 */
	public static ConcurrentHashMap<Integer, String> concurrentGroup = new ConcurrentHashMap<Integer, String>();

	static {
		// Runs once when the class is initialised, so the library is loaded before onCreate or any
		// engine call in this class.
		System.loadLibrary("Main");
		PocLogUtil.i(Tag, "下载动态库成功!" + PocLogUtil.getCurrentBaseTime(basetime));
	}

	private MyBinder binder = new MyBinder();

	/**
	 * Returned from onBind, so bound clients can poll the static recording and playing flags
	 * without receiving broadcasts.
	 */
	public class MyBinder extends Binder {
		public boolean isRecording() {
			return isRecording;
		}

		public boolean isPlaying() {
			return isPlaying;
		}
	}

	/**
	 * isPressing keeps RecordVoiceThread's outer loop alive and tells the key receivers whether a
	 * talk is already in progress. Every release path clears it.
	 */
	private boolean isPressing = false;
	private boolean isSending = false;

	/**
	 * Last status code taken from a transmit-status message; it selects the flag updates and is
	 * forwarded to the UI.
	 */
	private int transmitStatus;

	private Logger logger;

	/**
	 * Members of the current group. After an attach or a DGNA switch it holds only the user's own
	 * entry, so a size of 1 means nobody else is in the group, which is what the press handlers
	 * check.
	 */
	private ArrayList<PocMember> mMemberList = new ArrayList<PocMember>();

	// 标明listGroup是否初始化完成,返回组列表,这时才可以返回组界面
	public volatile static boolean isGroupDone = false;

	// 是否正在录音
	public volatile static boolean isRecording = false;

	// 是否正在播放
	public volatile static boolean isPlaying = false;
	/**
	 * groupSsiMap maps decoded alias to SSI and is pushed to SaveActivityDataUtil for each
	 * accepted group.
	 */
	HashMap<Integer, String> groupNameMap = new HashMap<Integer, String>();
	HashMap<String, Integer> groupSsiMap = new HashMap<String, Integer>();
	/**
	 * Maps a group SSI to its position k inside the batch that delivered it, not to its position
	 * in the sorted list. Membership in this map is what marks a group as one of the listed
	 * groups.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Integer> ssiIndexMap = new HashMap<Integer, Integer>();

	// 记录之前选择的组的组号
	public volatile static int mLastGroup;

	private int position;
	private int position_end;

	/**
	 * Scales the reconnect delays: 5 × 800 ms = 4000 ms before the RECONNECT broadcast and 5 × 200
	 * ms = 1000 ms more before the retry.
	 */
	private static int frequencyForState = 5;

	/**
	 * Sample rate in Hz shared by recorder and player.
	 */
	static final int frequency = 8000;
	/**
	 * The initial value is replaced in initMediaTool with the minimum the device reports.
	 */
	private static int minRecordBuffSize = 7680;
	private static int minPlayMinBufSize;

	/**
	 * Static handles to the receive threads, so onDestroy can interrupt the media thread. They are
	 * replaced each time StartReceiveThread runs.
	 */
	private static Thread mGetMediaThread;
	private static Thread mGetTransThread;

	SoundPool soundpool;
	/**
	 * Sound ids by key: 1 is played on a granted press, 2 on release and 4 when a press is
	 * refused. Key 3 is loaded but not played here.
	 */
	HashMap<Integer, Integer> soundmap = new HashMap<Integer, Integer>();
	private AudioRecord mAudioRecorder;
	private AudioTrack mAudioTrack;
	/**
	 * One Intent is reused for every broadcast to the UI from all threads. putExtra only
	 * overwrites keys with the same name, so a broadcast can still carry extras such as ErrorNum
	 * or index left over from an earlier message type.
	 */
	private Intent intent;
	private StoreMapDataUtil store;
	/**
	 * 960 bytes of 16-bit mono PCM is 480 samples, which is 60 ms at 8000 Hz; both recording and
	 * playback move frames of this size.
	 */
	private static int VOICE_BUFFER_SIZE = 960;


	/**
	 * Marks the service as running in the shared singleton before any start command arrives;
	 * onDestroy reverses this.
	 */
	@Override
	public void onCreate() {
		logger = LogUtil.getLogger(PocRunningService.class);

		this.isRunning = true;

		SaveActivityDataUtil.getInstance().setPocRunning(true, this);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		Log.i(Tag, "onStartCommand");

		// Requires the start intent to carry extras. "pocNum" falls back to "8888" when absent,
		// and a non-numeric value throws NumberFormatException out of onStartCommand.
		mPocNumber = Integer.parseInt(intent.getExtras().getString("pocNum", "8888"));
		host = intent.getExtras().getString("host");
		baseUrl = intent.getExtras().getString("baseUrl");

		// Order matters: initParameter creates the store, config, privilege service and shared
		// intent that the login thread reads, and the audio objects must exist before the receive
		// threads can use them.
		initParameter();

		initMediaTool();

		// 开启poc引擎
		startPocEngine();

		registerEarphoneListener();

		// The system does not recreate the service after killing it, so onStartCommand always gets
		// a real intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(Tag, "onBind");
		return this.binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(Tag, "onUnbind");
		// Returning false means onRebind will not be called when clients bind again.
		return false;
	}

	/**
	 * Clears the flags first so that the recording loops and both receive loops stop, then
	 * unregisters receivers, empties shared lists, releases audio, waits for the signalling thread
	 * and finally stops the engine. Any exception skips the remaining steps.
	 */
	@Override
	public void onDestroy() {

		try{
			isRunning = false;

			isPlaying = false;

			isPressing = false;

			isRecording = false;

			SaveActivityDataUtil.getInstance().setPocRunning(false, this);

			stopSelf();

			Log.e(Tag, "poc退出");

			// These two receivers are registered in initParameter; the three key receivers are
			// null-checked because registerEarphoneListener is the last step of onStartCommand.
			unregisterReceiver(noisyAudioStreamReceiver);

			unregisterReceiver(recordReceiver);

			if (pressDownReceiver != null) {
				unregisterReceiver(pressDownReceiver);
			}

			if (pttPressDownReceiver != null) {
				unregisterReceiver(pttPressDownReceiver);
			}

			if (pttPressUpReceiver != null) {
				unregisterReceiver(pttPressUpReceiver);
			}

			// Empties the shared lists so that a later start does not show groups or contacts from
			// this session.
			SaveActivityDataUtil.getInstance().getmGroupList().clear();
			SaveActivityDataUtil.getInstance().getmMemberList().clear();
			SaveActivityDataUtil.getInstance().getmMsList().clear();

			concurrentGroup.clear();

			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioRecorder.release();
			soundpool.release();

			JniTool.MsInfoReq();

			// Interrupting ends the media thread's inner loop; its outer loop ends because
			// isRunning was cleared above.
			if (mGetMediaThread != null && mGetMediaThread.isAlive()) {
				mGetMediaThread.interrupt();
				mGetMediaThread = null;
			}

			Log.e(Tag, isTransThreadRun + "------");

			// Busy-waits until the signalling thread leaves its loop and clears isTransThreadRun,
			// so that StopEngine is not called while a dispatch may still be running. If that
			// thread never started, the flag is false and this passes at once.
			while (isTransThreadRun)
				;

			Log.e(Tag, "wait for trans thread close");

			Thread.sleep(1000);
			JniTool.StopEngine();
			logger.info(Tag + "退出");
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Picks the local address by network type: Wi-Fi uses the Wi-Fi lookup, the literal type
	 * "null" yields an empty string, and every other type uses the general lookup. An empty result
	 * makes pocLogin report offline instead of starting the engine.
	 */
	private String getLocalIpAddress() {
		/**
		 * 获取本机IP地址。按照优先级获取当前可用IP地址。
		 */

		//按网络类型获取当前ip，不使用java方式
		String currentNetType = DealIPAddressUtil.getCurrentNetType(getApplicationContext());
		String localIP = "";

		PocLogUtil.e(Tag, currentNetType + "*****");
		if("wifi".equals(currentNetType)){
			//获取当前wifi ip地址
			localIP = DealIPAddressUtil.getLocalIpAddress(true);
		}else if("2g".equals(currentNetType)||
				"3g".equals(currentNetType)||
				"4g".equals(currentNetType)){
			//获取当前上网卡ip地址
			localIP = DealIPAddressUtil.getIpAddress().trim();
		}else if("null".equals(currentNetType)){
			localIP = "";
		}else{
			localIP = DealIPAddressUtil.getIpAddress().trim();
			PocLogUtil.e(Tag, "Local IP:" + localIP);
			Log.e(Tag, "Local IP:" + localIP);
		}

		return localIP;
	}

	/**
	 * Resets isStartSdk, reads the server host and port from one of two sources, converts both
	 * addresses to ints and starts the engine only if a local address was found. When there is no
	 * address or the start fails, it broadcasts offline with error 8 and schedules a reconnect.
	 * Exceptions are only printed.
	 */
	private void pocLogin() {
		try {

			String localIpAddress;
			isStartSdk = false;
			int PocSeverPort;

			// 设置网络参数

			boolean useUum = getPrivilegeService.getBoolean(PrivilegeUtil.IF_BY_SERVICE,
					PrivilegeUtil.DEFAULT_IF_BY_SERVICE);

			// The privilege flag chooses the source: true reads poc_host and poc_port from the
			// XMPP configuration, false reads the locally stored host and port; both fall back to
			// the same defaults.
			if (useUum){

				{
					mPocSeverAddress = mXmppConfig
							.getString("poc_host", AcroPocUtil.DEFAULT_POC_SERVICE_HOST).trim();
					Log.e(Tag, mXmppConfig.getInt("poc_port", AcroPocUtil.DEFAULT_POC_SERVICE_PORT)
							+ "+++++++");
					PocSeverPort = mXmppConfig.getInt("poc_port", AcroPocUtil.DEFAULT_POC_SERVICE_PORT);
					PocLogUtil.e(Tag, "use by uum" + PocLogUtil.getCurrentBaseTime(basetime) + mPocSeverAddress + ":"
							+ PocSeverPort + "@@" + PocSeverPort);
				}
			} else {
				// 设置服务器地址、端口以及本机号码

				mPocSeverAddress = store
						.getString(AcroPocUtil.POC_SERVICE_HOST, AcroPocUtil.DEFAULT_POC_SERVICE_HOST).trim();
				PocSeverPort = store.getInt(AcroPocUtil.POC_SERVICE_PORT, AcroPocUtil.DEFAULT_POC_SERVICE_PORT);
				PocLogUtil.e("mPocSeverAddress", "use not by uum" + PocLogUtil.getCurrentBaseTime(basetime)
						+ mPocSeverAddress + ":" + PocSeverPort + "@@" + mPocNumber);
			}

			localIpAddress = getLocalIpAddress();

			// Both the local and the server address are passed to the engine as ints produced by
			// ipToInt.
			int localIP = DealIPAddressUtil.ipToInt(localIpAddress);
			int pocIPAddress = DealIPAddressUtil.ipToInt(mPocSeverAddress);

			mPocSeverPort = (short) PocSeverPort;

			// Arguments are local IP, server IP, a constant 0, the signalling port and the media
			// port, which is 0 as noted on its field.
			TagStartNetParam netparam = new TagStartNetParam(localIP, pocIPAddress, 0, mPocSeverPort,
					mMediaSeverPort);
			Log.e(Tag, "login poc:" + mPocSeverAddress + ":" + PocSeverPort + "@@" + mPocNumber + localIP + "-"
					+ pocIPAddress + "-" + mPocSeverPort + "-" + mMediaSeverPort);

			// 注册
			if (localIpAddress != null && !localIpAddress.isEmpty())
				if (pocStartEngine(netparam)) {
					PocLogUtil.e(Tag, "startEngin() success!");
					this.isStartSdk = true;
					this.isRunning = true;
				} else {
					sendOffLineMsg(true, (byte) 8, REFRESH_FOR_OFF_LINE, "pocLogin");
				}
			else
				sendOffLineMsg(true, (byte) 8, REFRESH_FOR_OFF_LINE, "pocLogin");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs in with the user's number as both id and password. Only a native result of 1 counts as
	 * success; any other value, or an exception (which leaves result at 0), stops the engine and
	 * returns false.
	 */
	private Boolean pocStartEngine(TagStartNetParam netparam) {
		byte result = 0;
		logger.error("poc num:" + mPocNumber);
		// The number is turned into a string and parsed straight back, so the password int equals
		// mPocNumber; for example 8888 logs in with password 8888.
		String pocPassword = "" + mPocNumber;
		try {
			result = JniTool.StartEngine(mPocNumber, Integer.parseInt(pocPassword),
					netparam, null, null);
			logger.info(Tag + "StartEngine()");
		} catch (Exception e) {
			logger.error(Tag + e.getMessage());
		}

		if (result == 1)
			return true;

		JniTool.StopEngine();
		logger.info(Tag + "StopEngine()");
		return false;
	}


	/**
	 * Sizes both buffers at three times the device minimum for 8 kHz mono 16-bit audio. The track
	 * is started at once, so later write calls from the media thread play immediately without a
	 * separate start.
	 */
	private void initMediaTool() {
		// 计算硬件能够支持的录音最小缓冲区大小
		minRecordBuffSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minRecordBuffSize * 3);

		// 计算硬件能够支持的播放最小缓冲区大小
		minPlayMinBufSize = AudioTrack.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minPlayMinBufSize * 3, AudioTrack.MODE_STREAM);

		mAudioTrack.play();
	}

	/**
	 * Registers the headset receiver and the UI command receiver on
	 * "acrophone.poc.ui.SERVICE_BROADCAST", creates the shared helpers and outgoing intent, seeds
	 * the group list and loads the tones.
	 */
	private void initParameter() {

		noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();

		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(noisyAudioStreamReceiver, intentFilter);

		getPrivilegeService = new GetPrivilegeService(this);

		mXmppConfig = new XMPPConfiguration(this);

		store = new StoreMapDataUtil(this);

		// All UI notifications go out with this action.
		intent = new Intent();
		intent.setAction("acrophone.poc.ui.SERVICE_BROADCAST_TO_ACTIVITY");

		recordReceiver = new RecordBroadcastReceiver();

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("acrophone.poc.ui.SERVICE_BROADCAST");
		registerReceiver(recordReceiver, filter1);

		SaveActivityDataUtil.getInstance().getmGroupList().clear();
		// Placeholder group with SSI 1000 so that the list is not empty before real groups arrive.
		// dealGroupInfoMessage clears it, and dealGroupListMessage removes any entry with SSI
		// 1000.
		PocGroup group = new PocGroup((byte) 0, 1000);
		group.setwGrpName("Loading...");
		SaveActivityDataUtil.getInstance().getmGroupList().add(group);

		// 初始化声音池
		soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5); // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		soundmap.put(1, soundpool.load(this, R.raw.talkroom_press, 1));
		soundmap.put(2, soundpool.load(this, R.raw.talkroom_up, 1));
		soundmap.put(3, soundpool.load(this, R.raw.shake, 1));
		soundmap.put(4, soundpool.load(this, R.raw.talkroom_sasasa, 1));
	}

	/**
	 * Shared by the start thread and ReconnectionThread. Receive threads are started only when
	 * pocLogin has set isStartSdk, so a failed login starts no threads and relies on its own
	 * reconnect.
	 */
	private void initStartEngine() {

		pocLogin();

		if (this.isStartSdk == true) {
			new StartReceiveThread().start();
		}


	}

	/**
	 * Runs login on a new thread so that onStartCommand returns without waiting for the engine.
	 */
	private void startPocEngine() {
		Thread initThread = new Thread() {
			@Override
			public void run() {
				initStartEngine();
			}
		};

		initThread.start();
	}

	/**
	 * Registers the media-button component with AudioManager, then three dynamic receivers: one
	 * for the custom media-button broadcast, one for two hardware PTT key-down actions and one for
	 * the matching key-up actions.
	 */
	private void registerEarphoneListener() {
		Log.i(Tag, "PressDownAudioRecevier注册");
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName localComponentName = new ComponentName(getPackageName(), PressDownAudioRecevier.class.getName());
		audioManager.registerMediaButtonEventReceiver(localComponentName);

		pressDownReceiver = new PressDownReceiver();

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.intent.action.MEDIA_BUTTON_BROADCAST");
		registerReceiver(pressDownReceiver, filter1);

		pttPressDownReceiver = new PTTPressDownReceiver();

		IntentFilter pttFilter = new IntentFilter();
		pttFilter.addAction("com.terminal.ptt.key.down");
		pttFilter.addAction("com.terminal.poc.key.down");
		registerReceiver(pttPressDownReceiver, pttFilter);

		pttPressUpReceiver = new PTTPressUpReceiver();

		IntentFilter pttFilterUp = new IntentFilter();
		pttFilterUp.addAction("com.terminal.ptt.key.up");
		pttFilterUp.addAction("com.terminal.poc.key.up");
		registerReceiver(pttPressUpReceiver, pttFilterUp);
	}

	// 定时发现离线时，尝试连接
	class ReconnectionThread extends Thread {
		/**
		 * Waits 4000 ms, broadcasts RECONNECT on the shared intent, waits 1000 ms more and retries
		 * login only if nothing has set isStartSdk in the meantime. An interrupt during either
		 * sleep abandons the retry.
		 */
		@Override
		public void run() {
			try {
				Log.e(Tag, "开始断线重连");
				sleep(frequencyForState * 800);
				intent.putExtra("messageType", RECONNECT);
				getApplicationContext().sendBroadcast(intent);
				sleep(frequencyForState * 200);
				if (!isStartSdk)
					initStartEngine();
			} catch (InterruptedException e) {
				logger.error("重连时发生异常", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends messageType and ErrorNum on the shared intent. Each call with reconnect set starts its
	 * own ReconnectionThread, so several failures in a row schedule several retries, and each
	 * retry checks isStartSdk on its own.
	 */
	private void sendOffLineMsg(boolean reconnect, byte errorNum, int messageType, String where) {
		Log.e("----", "发送断线重连消息：" + where);
		intent.putExtra("messageType", messageType);
		intent.putExtra("ErrorNum", errorNum);
		getApplicationContext().sendBroadcast(intent);
		if (reconnect)
			new ReconnectionThread().start();

	}

	/**
	 * Only headset-plug events act: state 0 (unplugged) runs the volume check, state 1 is logged,
	 * and a missing state (-1) matches no case.
	 */
	public class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					PocLogUtil.e(Tag, "state:" + state + "拔出耳机");
					checkVoiceVolum();
					break;
				case 1:
					PocLogUtil.e(Tag, "state:" + state + "插入耳机");
					break;
				}

			}
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

			}
		}
	}

	/**
	 * True while the engine is started and registered. It is cleared on registration errors,
	 * status notifications and the start of each login, and both receive loops stop once it is
	 * false.
	 */
	public volatile static boolean isStartSdk = false;

	/**
	 * Looks up the current individual target in the contact list and broadcasts type 1 if it is
	 * labelled "离线", otherwise type 2, once for each matching entry.
	 */
	public void dealAbnormalCallStatue() {
		for (int i = 0; i < SaveActivityDataUtil.getInstance().getmMsList().size(); i++) {
			if (SaveActivityDataUtil.getInstance().getmMsList().get(i).getUserSsi() == SaveActivityDataUtil.getInstance().getmCurrentNumber()) {
				int type = 0;
				if (SaveActivityDataUtil.getInstance().getmMsList().get(i).getOnlineState().equals("离线"))
					type = 1;
				else
					type = 2;
				intent.putExtra("messageType", ABNORMAL_CALL_STATUE);
				intent.putExtra("type", type);
				getApplicationContext().sendBroadcast(intent);
			}
		}
	}

	private void dealCallExistNotifyMsg(TagMessage tagMessage) {
	}

	/**
	 * On result 1, broadcasts success, requests the group list, waits 1 s and requests contacts.
	 * Because this runs on the signalling thread, no other message is handled during the wait. Any
	 * other result clears isStartSdk and reports wRsn with a reconnect.
	 */
	public void dealRegesteMessage(TagMessage tagMessage) {
		TagRegRsp tagRegrsp = new TagRegRsp();

		tagRegrsp.setwMsgId(tagMessage.getwMsgId());
		tagRegrsp.setwRlt(tagMessage.getwRlt());
		tagRegrsp.setwRsn(tagMessage.getwRsn());

		if (tagRegrsp.getwRlt() == 1) {
			this.isStartSdk = true;
			intent.putExtra("messageType", REFRESH_FOR_REGISTE_SUCCESS);
			getApplicationContext().sendBroadcast(intent);
			JniTool.GrpInfoReq();
			logger.info(Tag + "GrpInfoReq()");
			

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				// Restores the interrupt flag so that the signalling loop's isInterrupted check
				// still sees it and ends.
				Thread.currentThread().interrupt();
			}
			JniTool.MsInfoReq();
			logger.info(Tag + "MsInfoReq()");

		} else {
			Log.e(Tag, Tag + "注册失败" + tagRegrsp.getwRsn());
			isStartSdk = false;
			sendOffLineMsg(true, tagRegrsp.getwRsn(), START_SDK_FAILURE, "dealRegesteMessage");
		}
	}

	/**
	 * If the current group is a background group, saves the previous group as the next default
	 * attach group and tells the UI that the call ended (status 4). It then stops the engine and
	 * goes offline with a reconnect.
	 */
	public void dealRegisteErrorMessage(TagMessage tagMessage) {

		TagRegError tagRegError = new TagRegError();

		tagRegError.setwMsgId(tagMessage.getwMsgId());
		tagRegError.setwErrorNum(tagMessage.getwErrorNum());

		if (AcroPocUtil.getInstance().isBackgroundGroup(mCurrentGroup)) {
			if (mLastGroup != 0) {
				Log.e("*&*&*&*&", "保存上一次组" + mLastGroup);
				store.putInt(AcroPocUtil.DEFAULT_ATTACH_GROUP, mLastGroup);
				store.commit();
			}
			intent.putExtra("messageType", SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG);
			intent.putExtra("transmitStatus", 4);
			intent.putExtra("groupssi", mCurrentGroup);
			getApplicationContext().sendBroadcast(intent);
		}

		isStartSdk = false;
		isPlaying = false;

		JniTool.StopEngine();
		logger.info(Tag + "注销");

		sendOffLineMsg(true, tagRegError.getwErrorNum(), REFRESH_FOR_OFF_LINE, "dealRegisteErrorMessage");

	}

	/**
	 * Clears isRunning before looking at the result, so both receive loops stop after this message
	 * whether or not the unregistration succeeded.
	 */
	public void dealUnregesteMessage(TagMessage tagMessage) {

		this.isRunning = false;

		TagUnRegRsp tagUnRegrsp = new TagUnRegRsp();
		tagUnRegrsp.setwMsgId(tagMessage.getwMsgId());
		tagUnRegrsp.setwRlt(tagMessage.getwRlt());
		tagUnRegrsp.setwRsn(tagMessage.getwRsn());

		if (tagUnRegrsp.getwRlt() == 1) {
			logger.info(Tag + "UNREGISTE_SUCCESS");
			intent.putExtra("messageType", UNREGISTE_SUCCESS);

			getApplicationContext().sendBroadcast(intent);

		} else {
			logger.info(Tag + "UNREGISTE_FALIURE");
			intent.putExtra("messageType", UNREGISTE_FAILURE);
			intent.putExtra("ErrorNum", tagUnRegrsp.getwRsn());
			getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * Treats every status notification as going offline: stops the engine and schedules a
	 * reconnect with error 18. The return value is false on both paths because isStartSdk has just
	 * been cleared.
	 */
	public boolean dealRegStatusMessage(TagMessage tagMessage) {
		try {
			this.isStartSdk = false;

			JniTool.StopEngine();
			logger.info(Tag + "StopEngine()");
			sendOffLineMsg(true, (byte) 18, REFRESH_FOR_OFF_LINE, "dealRegStatusMessage");
			// 离线,不再获取组列表
			return this.isStartSdk;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * On result 1 the announced count is logged. On failure the text is sent under the group-info
	 * response type with the wRlt key.
	 */
	public void dealMsInfoMessage(TagMessage tagMessage) {

		if (tagMessage.getwRlt() == 1) {
			mswtimes = tagMessage.getwTimes();

			logger.info(Tag + "mswtimes=" + mswtimes);
		} else {
			intent.putExtra("messageType", SDK_SVR_GRP_INFO_RSP_MSG);
			intent.putExtra("wRlt", "获取个人关注列表失败");
			getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * 获取组列表
	 */
	public void dealGroupInfoMessage(TagMessage tagMessage) {

		// Stores how many group-list batches will follow and clears the shared list, including the
		// placeholder, before the first batch arrives.
		if (tagMessage.getwRlt() == 1) {
			this.wtimes = tagMessage.getwTimes();
			SaveActivityDataUtil.getInstance().getmGroupList().clear();

			logger.info(Tag + "wtimes=" + this.wtimes);
		} else {
			intent.putExtra("messageType", SDK_SVR_GRP_INFO_RSP_MSG);
			intent.putExtra("wRlt", "组请求失败");
			getApplicationContext().sendBroadcast(intent);
		}

	}

	/**
	 * Orders groups by ascending SSI. Integer.compareTo cannot overflow the way a subtraction of
	 * two SSIs could.
	 */
	static final Comparator<PocGroup> ssiComparator = new Comparator<PocGroup>() {
		
		@Override
		public int compare(PocGroup groupA, PocGroup groupB) {
			return  new Integer(groupA.getwGrpSSi()).compareTo(new Integer(groupB.getwGrpSSi()));
		}
	};

	/**
	 * 接收到的组信息
	 */
	public void dealGroupListMessage(TagMessage tagMessage) throws XmlPullParserException {

		// Handles one batch of the group list. Entries that are null, have SSI 0 or have DGNA flag
		// 3 are skipped, flag 2 is kept, and other flags are only logged. On the last batch the
		// list is sorted, the default group is attached and the UI gets its index.
		Log.e(Tag, "组列表消息发送次数：" + tagMessage.getwCurrIndex());

		// Counts this batch. For example, with wtimes 3, the first two batches return early and
		// the third finishes the list.
		this.wtimes -= 1;

		// 移除第一个默认组
		int size = SaveActivityDataUtil.getInstance().getmGroupList().size();
		// Removes at most one SSI 1000 entry, then stops, because removing shifts the later
		// elements.
		for (int i = 0; i < size; i++) {
			if (SaveActivityDataUtil.getInstance().getmGroupList().get(i).getwGrpSSi() == 1000) {
				SaveActivityDataUtil.getInstance().getmGroupList().remove(i);
				break;
			}
		}

		for (int k = 0; k < tagMessage.getwCnt(); ++k) {

			if (tagMessage.getPocGroupList()[k] != null) {
				Log.e(Tag, "组类型" + tagMessage.getPocGroupList()[k].getwDgnaFlag() );
				if (tagMessage.getPocGroupList()[k].getwGrpSSi() == 0 || tagMessage.getPocGroupList()[k].getwDgnaFlag() ==  3) {
					continue;
				}

				String groupName = "";
				// The SSI text is only a fallback; it survives only if decoding the alias throws.
				groupName += tagMessage.getPocGroupList()[k].getwGrpSSi();

				byte[] wGrpAlias = tagMessage.getPocGroupList()[k].getwGrpAlias();

				try {
					groupName = new String(wGrpAlias, "utf8");
					// Cuts the decoded alias at its first NUL character, so a padded buffer
					// holding "Ops" followed by zero bytes becomes "Ops".
					groupName = groupName.indexOf(0) >= 0 ? groupName.substring(0, groupName.indexOf(0)) : groupName;
					Log.e(Tag, groupName.length() + "接收到的组=" + groupName);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				if (tagMessage.getPocGroupList()[k].getwDgnaFlag() == 2) {
					
					tagMessage.getPocGroupList()[k].setwGrpName(groupName);
					SaveActivityDataUtil.getInstance().getmGroupList().add(tagMessage.getPocGroupList()[k]);
					groupSsiMap.put(groupName, tagMessage.getPocGroupList()[k].getwGrpSSi());
					SaveActivityDataUtil.getInstance().setNameAndNumber(groupSsiMap);
					// Records k, the position inside this batch; after sorting and later batches
					// it no longer matches list positions.
					ssiIndexMap.put(tagMessage.getPocGroupList()[k].getwGrpSSi(), k);
					SaveActivityDataUtil.getInstance().setIndexAndNumber(ssiIndexMap);
				} else {
					logger.info(Tag + "去除支持动态重组的组：" + tagMessage.getPocGroupList()[k].getwGrpSSi());
				}
			}
		}

		
		int index = 0;
		
		// Nothing reaches the UI until the count of expected batches falls to exactly 0.
		if (this.wtimes != 0)
			return;
		else {
			isGroupDone = true;
			Collections.sort(SaveActivityDataUtil.getInstance().getmGroupList(), ssiComparator);

			index = addDefaultGroup();
		}
		
		intent.putExtra("messageType", SDK_SVR_GRP_INFO_TRANSFER_MSG);
		intent.putExtra("messageContent", 1);
		intent.putExtra("index", index);
		getApplicationContext().sendBroadcast(intent);
	}



	/**
	 * Merges one contact batch into the shared list by SSI. A known SSI only has its state label
	 * updated, and an unknown one is appended; state 1 becomes "在线" and anything else "离线".
	 * Afterwards a call target is chosen if none is set, and the UI is notified.
	 */
	public void dealMsListMessage(TagMessage tagMessage) {

		String onLineState;
		boolean targetFond;
		// The size is read before the loop, so entries appended during this call are not searched;
		// the same SSI appearing twice in one batch is appended twice.
		int size = SaveActivityDataUtil.getInstance().getmMsList().size();
		
		Log.e(Tag, "mmmmmmmmmmmm" + tagMessage.getwMembCnt() + "--" + tagMessage.getwCnt() + "---"
				+ tagMessage.getpocMsList().length);

		for (int k = 0; k < tagMessage.getwCnt(); ++k) {
			onLineState = "离线";
			targetFond =false;

			if (tagMessage.getpocMsList()[k] != null) {

				if (tagMessage.getpocMsList()[k].getUserSsi() != 0) {

					if (tagMessage.getpocMsList()[k].getState() == 1) {
						onLineState = "在线";
					}

					tagMessage.getpocMsList()[k].setOnlineState(onLineState);
					
					Log.e(Tag, tagMessage.getpocMsList()[k].getUserSsi() + "----" + onLineState);

					for (int i = 0; i < size; i++) {
						if (SaveActivityDataUtil.getInstance().getmMsList().get(i).getUserSsi() == tagMessage.getpocMsList()[k].getUserSsi()) {
							targetFond = true;
							SaveActivityDataUtil.getInstance().getmMsList().get(i).setOnlineState(onLineState);
							break;
						}
					}

					if (!targetFond)
						SaveActivityDataUtil.getInstance().getmMsList().add(tagMessage.getpocMsList()[k]);
				}
			}
		}
 
		// With no current individual target, the stored default member is used if non-zero,
		// otherwise addDefaultMember picks one.
		if (SaveActivityDataUtil.getInstance().getmCurrentNumber() == 0) {
			if (store.getInt(AcroPocUtil.DEFAULT_TALK_MEMBER, 0) != 0) {
				SaveActivityDataUtil.getInstance().setmCurrentNumber(
						store.getInt(AcroPocUtil.DEFAULT_TALK_MEMBER, 0));
			} else {
				addDefaultMember();
			}
		}

		intent.putExtra("messageType", SDK_SVR_MS_INFO_TRANSFER_MSG);
		intent.putExtra("messageContent", 1);
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Chooses the first contact whose SSI differs from the user's own number and stores it as the
	 * default. If the list is empty or holds only the user, nothing changes.
	 */
	private void addDefaultMember() {

		for (PocMs pocMsList : SaveActivityDataUtil.getInstance().getmMsList()) {
			if (pocMsList.getUserSsi() != mPocNumber) {
				SaveActivityDataUtil.getInstance().setmCurrentNumber(pocMsList.getUserSsi());
				store.putInt(AcroPocUtil.DEFAULT_TALK_MEMBER, pocMsList.getUserSsi());
				store.commit();
				break;
			}
		}
	}

	/**
	 * On success the member list is reset to just the user's own entry, and later member
	 * notifications add the others. On failure only an error is logged and the UI is not notified.
	 */
	public void dealAttachGroupMessage(TagMessage tagMessage) {
		PocMember temp;
		PocLogUtil.e(Tag, "attach group message");

		if (tagMessage.getwRlt() == 1) {

			PocLogUtil.e(Tag, "将自己加进去");

			this.mMemberList.clear();
			temp = new PocMember((byte) 1, mPocNumber);
			temp.setwMembName("当前号码");
			this.mMemberList.add(temp);

			SaveActivityDataUtil.getInstance().setmMemberList(mMemberList);

			intent.putExtra("messageType", SDK_SVR_GRP_MEMB_NOTIFY_MSG);
			intent.putExtra("messageContent", 1);
			getApplicationContext().sendBroadcast(intent);
		} else {
			logger.error(Tag + "附加组失败");
		}
	}

	/**
	 * Acknowledges the request before acting on it. Mode 0 switches the current group to wGrpSSi
	 * and resets the member list to the user alone; mode 1 only tells the UI with content 0; any
	 * other mode is acknowledged and ignored.
	 */
	public void dealDgnaRequestMessage(TagMessage tagMessage) {
		int wGrpSSi = tagMessage.getwGrpSSi();
		int wMsSSi = tagMessage.getwMsSSi();
		byte wDgnaMode = tagMessage.getwDgnaMode();

		JniTool.DgnaNotifyAck(wGrpSSi, wMsSSi, wDgnaMode, (byte) 1);
		PocMember temp;
		switch (wDgnaMode) {
		case 0:
			mCurrentGroup = wGrpSSi;

			mMemberList.clear();
			temp = new PocMember((byte) 1, mPocNumber);
			temp.setwMembName("当前号码");
			mMemberList.add(temp);

			SaveActivityDataUtil.getInstance().setmMemberList(mMemberList);

			intent.putExtra("messageType", SDK_SVR_DGNA_REQ_NOTIFY_MSG);
			intent.putExtra("messageContent", wGrpSSi);
			getApplicationContext().sendBroadcast(intent);
			break;
		case 1:
			intent.putExtra("messageType", SDK_SVR_DGNA_REQ_NOTIFY_MSG);
			intent.putExtra("messageContent", 0);
			getApplicationContext().sendBroadcast(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the server error number to the UI unchanged.
	 */
	public void dealErrorMessage(TagMessage tagMessage) {

		intent.putExtra("messageType", SDK_SVR_ERROR_MSG);
		intent.putExtra("ErrorNum", tagMessage.getwErrorNum());
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Applies join (mode 1) and leave (mode 0) events to the member list and then republishes it.
	 * A join for an SSI that is already present is ignored, and entries with SSI 0 are skipped.
	 */
	public void dealMemberListMessage(TagMessage tagMessage) {

		Log.e(Tag, mMemberList.size() + "组成员个数" + tagMessage.getwMembCnt());

		// The count comes from the message and must not exceed the 20 preallocated slots; a larger
		// count throws, and the signalling loop logs the exception and skips this broadcast.
		for (int k = 0; k < tagMessage.getwMembCnt(); ++k) {

			PocLogUtil.e(Tag, "组成员" + tagMessage.getPocMemberList()[k].getwMembSSi() +  tagMessage.getPocMemberList()[k].getwMode());

			if (tagMessage.getPocMemberList()[k].getwMembSSi() != 0){

				// 进组
				if (tagMessage.getPocMemberList()[k].getwMode() == 1) {
					if (!judgeBelongList(tagMessage.getPocMemberList()[k].getwMembSSi(), mMemberList)) {
						PocLogUtil.e(Tag, mMemberList.size() + "组成员个数");
						mMemberList.add(tagMessage.getPocMemberList()[k]);
						PocLogUtil.e(Tag, "getwMembSSi()=" + tagMessage.getPocMemberList()[k].getwMembSSi() + "enter");
						logger.info(Tag + "getwMembSSi()=" + tagMessage.getPocMemberList()[k].getwMembSSi() + "enter");
					}
				}

				// 出组
				if (tagMessage.getPocMemberList()[k].getwMode() == 0) {
					int memberSsi = tagMessage.getPocMemberList()[k].getwMembSSi();

					for (int i = 0; i < mMemberList.size(); i++)
						if (mMemberList.get(i).getwMembSSi() == memberSsi) {
							logger.info(Tag + "getwMembSSi()=" + tagMessage.getPocMemberList()[k].getwMembSSi()
									+ "leave");
							mMemberList.remove(mMemberList.get(i));
						}
				}
			}
		}

		SaveActivityDataUtil.getInstance().setmMemberList(mMemberList);

		intent.putExtra("messageType", SDK_SVR_GRP_MEMB_NOTIFY_MSG);
		intent.putExtra("messageContent", 1);
		getApplicationContext().sendBroadcast(intent);
	}



	/**
	 * Clears the playing and recording flags, notifies the UI, records background group aliases
	 * and answers individual (type 1) and group (type 2) calls automatically. Other call types are
	 * not answered.
	 */
	public void dealNewCallMessage(TagMessage tagMessage) {
		isRecording = false;
		isPlaying = false;

		intent.putExtra("messageType", SDK_CALL_NEW_CALL_MSG);
		intent.putExtra("calledType", (int) tagMessage.getwCalledType());
		intent.putExtra("callingSSI", tagMessage.getwCallingSSI());
		intent.putExtra("calledSSI", tagMessage.getwCalledSSI());

		SaveActivityDataUtil.getInstance().setmCurrentCallType(tagMessage.getwCalledType());

		// A group call to a group other than the current one is treated as a background group, and
		// its alias is decoded from the first alias_len bytes.
		if (tagMessage.getwCalledType() == 2) {
			if (tagMessage.getwCalledSSI() != mCurrentGroup) {
				byte[] groupAliasByte = tagMessage.getAlias_str();
				int aliasLen = tagMessage.getAlias_len();
				try {
					String groupAlias = new String(groupAliasByte, 0, aliasLen, "utf8");
					Log.e(Tag, "背景组Alias：" + groupAlias);
					concurrentGroup.put(tagMessage.getwCalledSSI(), groupAlias);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		getApplicationContext().sendBroadcast(intent);

		// For an individual call, the caller becomes the current target and is stored as the
		// default talk member before answering.
		switch (tagMessage.getwCalledType()) {
		case 1:
			if (tagMessage.getwCallingSSI() != SaveActivityDataUtil.getInstance().getmCurrentNumber()) {
				SaveActivityDataUtil.getInstance().setmCurrentNumber(tagMessage.getwCallingSSI());
				store.putInt(AcroPocUtil.DEFAULT_TALK_MEMBER, tagMessage.getwCallingSSI());
				store.commit();
			}
			JniTool.CallAnswer(tagMessage.getwCallingSSI(), (byte) 0);
			Log.e(Tag, "个呼响应：" + tagMessage.getwCallingSSI());

			break;
		case 2:
			JniTool.CallAnswer(tagMessage.getwCallingSSI(), (byte) 0);
			Log.e(Tag, "组呼响应：" + tagMessage.getwCallingSSI());

			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the error. For error 4 it switches the stored call type: group becomes individual
	 * unless the current group is a background group, and any other type becomes group.
	 */
	public void dealCallErrorMessage(TagMessage tagMessage) {
		intent.putExtra("messageType", SDK_CALL_ERROR_MSG);
		intent.putExtra("ErrorNum", tagMessage.getwErrorNum());
		getApplicationContext().sendBroadcast(intent);

		if (tagMessage.getwErrorNum() == 4)
			if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
				if (!AcroPocUtil.getInstance().isBackgroundGroup(mCurrentGroup))
					SaveActivityDataUtil.getInstance().setmCurrentCallType(1);
			} else {
				SaveActivityDataUtil.getInstance().setmCurrentCallType(2);
			}
	}

	/**
	 * Maps a transmit status to the recording, playing and talking flags and forwards it with
	 * speaker, target and call type. Statuses outside 0 to 9 only update transmitStatus and are
	 * forwarded.
	 */
	public void dealTransStatusMessage(TagMessage tagMessage) {

		int speaker = tagMessage.getwSpker();
		this.transmitStatus = tagMessage.getwTransStatus();
		int targetssi = tagMessage.getwTargtSSi();
		int calltype = tagMessage.getwCallType();
		int callingtype = tagMessage.getwCallingType();
		int calledtype = tagMessage.getwCalledType();

		Log.e(Tag, calledtype + "****" + callingtype + "****" + calltype);

		// 判断呼叫背景组时，是不是当前呼叫组。应该最先判断
		if (SaveActivityDataUtil.getInstance().getmCurrentCallType() == 2) {
			if (targetssi != mCurrentGroup) {
				// 保存上一个组
				mLastGroup = mCurrentGroup;
				mCurrentGroup = targetssi;
			}
		}

		switch (this.transmitStatus) {
		case 0:
			isRecording = false;
			isPlaying = false;
			break;
		case 1:
			isRecording = true;
			isPlaying = false;
			break;
		case 2:
			isRecording = false;
			isPlaying = true;
			break;
		case 3:
			isRecording = false;
			isPlaying = true;
			break;
		case 4:

			Log.e(Tag, "4444444------" + targetssi + "========" + mCurrentGroup);
			isRecording = false;
			isPlaying = false;
			isSending = false;
			isPressing = false;
			// When a group call ends on a group that is not in the listed-group index, which is
			// how a background group looks here, the saved group is restored and mLastGroup is
			// reset to 0.
			if (calltype == 2) {
				Log.e(Tag, "4444444444444444" + mCurrentGroup);
				if (!SaveActivityDataUtil.getInstance().getIndexAndNumber().containsKey(targetssi)) {
					if (mLastGroup != 0) {
						mCurrentGroup = mLastGroup;
						Log.e(Tag, "beijigzujieshu" + mCurrentGroup);
						mLastGroup = 0;
					} 
				}
			}

			break;
		case 5:

			// Status 5 starts a recording thread only if no key receiver has already started one.
			// A press coming from RecordBroadcastReceiver does not set isPressing, so in that case
			// the thread is started here.
			boolean recordThreadStarted = this.isPressing;
			this.isPressing = true;
			this.isSending = true;
			isRecording = true;
			isPlaying = false;

			if (!recordThreadStarted)
				new RecordVoiceThread().start();

			AcroPocUtil.getInstance().playVibrator();

			// The forwarded call type is replaced by the one implied by the current tab: tab 1
			// gives individual (1), any other tab gives group (2).
			if (SaveActivityDataUtil.getInstance().getmCurrentTab() == 1) {
				calltype = 1;
			} else {
				calltype = 2;
			}
			SaveActivityDataUtil.getInstance().setmCurrentCallType(calltype);

			break;
		case 6:

			isRecording = false;
			break;
		case 7:
			isRecording = false;
			isSending = false;
			isPressing = false;
			break;
		case 8:
			isPressing = false;
			isRecording = false;
			isSending = false;
			isPlaying = true;
			break;
		case 9:
			isPressing = false;
			isRecording = false;
			isSending = false;
			isPlaying = false;
			break;
		default:
			break;
		}

		logger.error("dealTransStatusMessage : targetssi" + tagMessage.getwTargtSSi() + "groupssi:"
				+ tagMessage.getwGrpSSi() + " memcount: " + tagMessage.getwMembCnt() + "-"
				+ tagMessage.getPocMemberList().length + "transmitStatus=" + this.transmitStatus);

		// Built on the shared intent, so extras from earlier broadcasts remain on it alongside
		// these five.
		intent.putExtra("messageType", SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG);
		intent.putExtra("transmitStatus", this.transmitStatus);
		intent.putExtra("speaker", speaker);
		intent.putExtra("groupssi", targetssi);
		intent.putExtra("callType", calltype);

		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Attaches a default group and returns its list index for the UI. It returns 0 without
	 * attaching when the list is empty. For example, with sorted SSIs [101, 205, 330] and a stored
	 * 205, it attaches 205 and returns 1; a stored 999 that is not in the list gives index 0 and
	 * attaches 101.
	 */
	public int addDefaultGroup() {

		Log.e(Tag, "加入默认组");
		mMemberList.clear();
		// The member list was already cleared above, so an empty group list leaves no members and
		// attaches nothing.
		if (SaveActivityDataUtil.getInstance().getmGroupList().isEmpty())
			return 0;
		int defaultGroup = 0;
		int index = 0;
		defaultGroup = store.getInt(AcroPocUtil.DEFAULT_ATTACH_GROUP, AcroPocUtil.DEFAULT_ATTACH_GROUP_VALUE);
		if (defaultGroup != AcroPocUtil.DEFAULT_ATTACH_GROUP_VALUE) {
			int size = SaveActivityDataUtil.getInstance().getmGroupList().size();
			for (int i = 0; i < size; i++) {
				Log.e(Tag, "list of group:" + SaveActivityDataUtil.getInstance().getmGroupList().get(i).getwGrpSSi());
				if (SaveActivityDataUtil.getInstance().getmGroupList().get(i).getwGrpSSi() == defaultGroup) {
					index = i;
					break;
				}
			}
			// Index 0 covers both "found at position 0" and "not found", and both choose the first
			// group.
			if (index == 0) {
				defaultGroup = SaveActivityDataUtil.getInstance().getmGroupList().get(0).getwGrpSSi();
			}

		} else {
			defaultGroup = SaveActivityDataUtil.getInstance().getmGroupList().get(0).getwGrpSSi();
		}
		Log.e(Tag, "加入默认组" + defaultGroup);
		// The attach response arrives later as SDK_SVR_ATTACH_NEW_GRP_RSP_MSG; mCurrentGroup and
		// the stored default are updated now without waiting for it.
		JniTool.AttachNewGrpReq(defaultGroup);

		mCurrentGroup = defaultGroup;
		store.putInt(AcroPocUtil.DEFAULT_ATTACH_GROUP, mCurrentGroup);
		store.commit();

		intent.putExtra("messageType", SDK_SVR_GRP_MEMB_NOTIFY_MSG);
		intent.putExtra("messageContent", 1);
		getApplicationContext().sendBroadcast(intent);
		return index;

	}

	/**
	 * Shows a warning when the music volume is at or below half of its maximum. With a maximum of
	 * 15 the threshold is 7.5, so 7 warns and 8 does not.
	 */
	private void checkVoiceVolum() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int mCurrentVoiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (mCurrentVoiceVolume <= mMaxVolume * minVoiceVolum)
			Toast.makeText(getBaseContext(), R.string.voice_low_warning, Toast.LENGTH_LONG).show();
	}

	/**
	 * Records while isPressing is set and sends each frame to the current group. When the press
	 * ends, it broadcasts a level of -100 and stops the recorder. Runs with its own intent,
	 * separate from the shared one.
	 */
	class RecordVoiceThread extends Thread {
		@Override
		public void run() {

			Intent intent = new Intent("acrophone.poc.ui.SERVICE_BROADCAST_TO_ACTIVITY");
			try {
				Log.e(Tag, "RecordVoiceThread start!");
				mAudioRecorder.startRecording();

				// While pressing but not yet recording, the outer loop spins until status 5 sets
				// isRecording or a release clears isPressing.
				while (isPressing) {

					while (isRecording) {

						// A new buffer is made for each frame because SendMedia is handed the
						// array directly.
						byte mBuffer[] = new byte[VOICE_BUFFER_SIZE];

						length = mAudioRecorder.read(mBuffer, 0, VOICE_BUFFER_SIZE);

						Log.e(Tag, "录音length =" + length + "线程号：" + getId());

						// Byte 500 of the raw frame is sent to the UI as the level value.
						int voice = (int) mBuffer[500];
						intent.putExtra("messageType", 0x00000320); 
						intent.putExtra("voice", voice);
						getApplicationContext().sendBroadcast(intent);

						// Only a positive read is sent; the length passed is the full 960-byte
						// buffer, and the group is read fresh for each frame.
						if (length > 0)
							JniTool.SendMedia(mCurrentGroup, mBuffer, (short) mBuffer.length);
					}
				}

				// The -100 level sent after the loops lets the UI reset its meter when the talk
				// ends.
				intent.putExtra("messageType", 0x00000320);
				intent.putExtra("voice", -100);
				getApplicationContext().sendBroadcast(intent);

				mAudioRecorder.stop();

				Log.e(Tag, "RecordVoiceThread end!");
			} catch (Exception e) {
				logger.error("采集声音 异常", e);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Starts the signalling thread and then the media thread, each only if isStartSdk is still
	 * set, and stores them in the static fields.
	 */
	@SuppressLint("UseSparseArrays") class StartReceiveThread extends Thread {
		@Override
		public void run() {

			if (isStartSdk == true) {
				mGetTransThread = new GetTransMessageThread();
				mGetTransThread.start();
				logger.error("创建接收信令线程" + mGetTransThread.getId());
			}

			logger.error("启动状态：" + isStartSdk + "--" + "GetMediaThread is null:" + (mGetMediaThread == null) + "--"
					+ "mGetMediaThread is alive:"
					+ ((mGetMediaThread == null) ? false : mGetMediaThread.isAlive()));

		

			// 用于监听播放音频线程,当正在播放时会接收
			if (isStartSdk == true) {
				mGetMediaThread = new GetMediaMessageThrerad();
				mGetMediaThread.start();
				logger.error("启动接收语音线程" + mGetMediaThread.getId());
			}
		}
	}

	/**
	 * Set while the signalling loop runs and cleared after it exits; onDestroy waits on it.
	 */
	private volatile boolean isTransThreadRun = false;

	/**
	 * Reuses one TagMessage, with a 32-byte alias buffer and 20-slot arrays, for every
	 * GetTransMessage call. Handlers run on this thread in arrival order, so a slow handler delays
	 * all later messages. An exception in one iteration is logged and the loop continues.
	 */
	class GetTransMessageThread extends Thread {
		@Override
		public void run() {

			PocLogUtil.e(Tag, "GetTransMessageThread start!!!");
			TagMessage tagMessage = new TagMessage();

			byte len = 32;
			byte[] alias_str = new byte[len];
			tagMessage.setAlias_str(alias_str);

			PocGroup[] groupList = new PocGroup[LIST_MAX_SIZE];
			tagMessage.setPocGroupList(groupList);
			PocMember[] memberList = new PocMember[LIST_MAX_SIZE];
			tagMessage.setPocMemberList(memberList);

			PocMs[] msList = new PocMs[LIST_MAX_SIZE];
			tagMessage.setpocMsList(msList);

			// Passed unchanged on every call; the id of each message is read back from tagMessage.
			short msgId = 0;
			while ((isRunning == true) && (isStartSdk) && !(isInterrupted())) {
				try {

					isTransThreadRun = true;
					Log.e(Tag, "********1111111111");

					JniTool.GetTransMessage(tagMessage, msgId);

					Log.e(Tag, "Get TransMessage " + tagMessage.getwMsgId() + "线程号：" + getId());

					// Checked again after the native call returns so that a message arriving
					// during shutdown is dropped and the loop ends.
					if ((isRunning == true) && !(isInterrupted())) {
						int msg_id = tagMessage.getwMsgId();
						switch (msg_id) {
						case SDK_REG_RSP_MSG:
							dealRegesteMessage(tagMessage);
							break;
						case SDK_UNREG_RSP_MSG:
							dealUnregesteMessage(tagMessage);
							break;
						case SDK_REG_STATUS_NOTIFY_MSG:
							dealRegStatusMessage(tagMessage);
							break;
						case SDK_REG_ERROR_NOTIFY_MSG:
							dealRegisteErrorMessage(tagMessage);
							break;

						case SDK_SVR_MS_INFO_TRANSFER_MSG:
							dealMsListMessage(tagMessage);
							break;
						case SDK_SVR_MS_INFO_RSP_MSG:
							dealMsInfoMessage(tagMessage);
							break;
						case SDK_SVR_GRP_INFO_RSP_MSG:
							dealGroupInfoMessage(tagMessage);
							break;
						case SDK_SVR_GRP_INFO_TRANSFER_MSG:
							dealGroupListMessage(tagMessage);
							break;
						case SDK_SVR_ATTACH_NEW_GRP_RSP_MSG:
							dealAttachGroupMessage(tagMessage);
							break;
						case SDK_SVR_DGNA_REQ_NOTIFY_MSG:
							dealDgnaRequestMessage(tagMessage);
							break;
						case SDK_SVR_ERROR_MSG:
							dealErrorMessage(tagMessage);
							break;
						case SDK_SVR_GRP_MEMB_NOTIFY_MSG:
							dealMemberListMessage(tagMessage);
							break;
						case SDK_CALL_NEW_CALL_MSG:
							dealNewCallMessage(tagMessage);
							break;
						case SDK_CALL_ERROR_MSG:
							dealCallErrorMessage(tagMessage);
							break;
						case SDK_CALL_EXIST_NOTIFY_MSG:
							dealCallExistNotifyMsg(tagMessage);
							break;
						case SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG:
							dealTransStatusMessage(tagMessage);
							break;
						}
					} else {
						Log.e(Tag, "********" + isRunning);
						break;
					}

				} catch (Exception e) {
					// Catching here keeps one bad message, such as an over-long member count, from
					// ending the signalling thread.
					logger.error("接收服务端消息异常", e);
					e.printStackTrace();
				}
			}

			// Cleared only after the loop so that onDestroy's wait covers the last dispatch.
			isTransThreadRun = false;

			Log.e(Tag, "信令线程结束" + getId());
		}
	}

	/**
	 * Number of frames written to the track since the media thread started.
	 */
	private int receiveCount; 

	/**
	 * Pulls voice frames while isPlaying is set and writes them to the track, broadcasting a level
	 * taken from byte 500 of each frame. When nothing is playing, the outer loop spins until
	 * playing resumes or the service or engine stops.
	 */
	class GetMediaMessageThrerad extends Thread {
		@Override
		public void run() {

			Intent intent = new Intent("acrophone.poc.ui.SERVICE_BROADCAST_TO_ACTIVITY");
			receiveCount = 0;
			// An interrupt only ends the inner loop; the thread finishes when isRunning or
			// isStartSdk turns false.
			while ((isRunning == true) && (isStartSdk)) {
				while ((isPlaying == true) && !(isInterrupted())) {

					try { 

						byte[] wData = new byte[VOICE_BUFFER_SIZE];
						short wTimes = 0;

						TagTransMedia tagTransMedia = new TagTransMedia();
						tagTransMedia.setwData(wData);

						Log.e(Tag, "-------isPlaying:" + isPlaying);
						// A result of 0 means a frame is ready; any other value is only logged
						// below.
						int rlt = JniTool.GetMediaMessage(tagTransMedia, wTimes);

						Log.e(Tag, "-------isPlaying:" + isPlaying);

						if (tagTransMedia != null) {

							if (isPlaying) {

								Log.e(Tag, "tagTransMedia.wData[500]=" + tagTransMedia.getwData().length + "-----"
										+ tagTransMedia.getwLen());

								int voice = (int) tagTransMedia.getwData()[500];
								intent.putExtra("messageType", 0x00000320);
								intent.putExtra("voice", voice);
								getApplicationContext().sendBroadcast(intent);
							} 

						} else {

							Log.i(Tag, "tagTransMedia.wMsgId=NULL");

						}

						if ((rlt == 0) && (tagTransMedia != null) && (tagTransMedia.getwData() != null)) {

							wData = tagTransMedia.getwData();

							// Writes a full 960-byte frame, however many bytes wLen reports.
							mAudioTrack.write(wData, 0, VOICE_BUFFER_SIZE);
							mAudioTrack.flush();
							receiveCount += 1;

							Log.e(Tag, "recieveCount=" + receiveCount + "线程号：" + getId());
						} else {
							if (tagTransMedia.getwData() == null) {
								Log.i(Tag, "tagTransMedia为空");
							} else {
								Log.i(Tag, "rlt != 0");
							}
						}

					} catch (Exception e) {
						logger.error("播放接收线程异常", e);
						e.printStackTrace();
					}
				}
			}

			logger.error("播放线程结束" + getId());
		}
	}

	/**
	 * Makes the media-button broadcast a toggle. The first press starts a talk if the group has
	 * other members and nothing is playing; a press while a talk is in progress ends it. The
	 * target follows the tab: tab 1 calls the current individual, any other tab calls
	 * mCurrentGroup.
	 */
	public class PressDownReceiver extends BroadcastReceiver {

		@Override 
		public void onReceive(Context context, Intent intent) {

			byte callType = 2;
			int numberTocall = mCurrentGroup;
			if (SaveActivityDataUtil.getInstance().getmCurrentTab() == 1) {
				callType = 1;
				numberTocall = SaveActivityDataUtil.getInstance().getmCurrentNumber();
			}
			if (isPressing == false) {
				// The empty-group check applies only on tab 0, where a member list of size 1 holds
				// just the user.
				if (SaveActivityDataUtil.getInstance().getmCurrentTab() == 0 && mMemberList.size() == 1) {
					soundpool.play(soundmap.get(4), 1f, 1f, 0, 0, 1f);
					Toast.makeText(getBaseContext(), R.string.poc_group_empty, Toast.LENGTH_SHORT).show();
				} else if (!isPlaying) {
					SaveActivityDataUtil.getInstance().setmCurrentCallType(callType);
					soundpool.play(soundmap.get(1), 1f, 1f, 0, 0, 1f);
					JniTool.PttDownReq(numberTocall, callType, callType);
					logger.info(Tag + "线控耳机按下开始讲话录音！");
					new RecordVoiceThread().start(); // 开始录音
					isPressing = true;
					isSending = true;
				} else {
					soundpool.play(soundmap.get(4), 1f, 1f, 0, 0, 1f);
					PocRunningService.this.intent.putExtra("messageType", REFRESH_FOR_SPEAKER_CONFLICT);
					getApplicationContext().sendBroadcast(PocRunningService.this.intent);
				}
			} else { 
				// The second press ends the talk: release tone, PttUpReq, then CallAbort, except
				// for a group call on a background group.
				soundpool.play(soundmap.get(2), 1f, 1f, 0, 0, 1f);
				logger.info(Tag + "线控耳机 按下但是没有抢到话语权！");
				JniTool.PttUpReq(numberTocall, callType);
				if(callType == 1)
					JniTool.CallAbort(numberTocall);
				else
					if(!AcroPocUtil.getInstance().isBackgroundGroup(numberTocall))
						JniTool.CallAbort(numberTocall);
				// 作为发送端设备
				// 是否正在按下按钮
				isPressing = false;
				// 作为发送端设备
				isSending = false;
				// 是否正在录音
				isRecording = false;
			}
		}
	}

	/**
	 * Same start logic as PressDownReceiver, but a key-down while a talk is in progress only plays
	 * the refusal tone and reports a speaker conflict; PTTPressUpReceiver ends the talk.
	 */
	public class PTTPressDownReceiver extends BroadcastReceiver {

		@Override 
		public void onReceive(Context context, Intent intent) {

			byte callType = 2;
			int numberTocall = mCurrentGroup;
			if (SaveActivityDataUtil.getInstance().getmCurrentTab() == 1) {
				callType = 1;
				numberTocall = SaveActivityDataUtil.getInstance().getmCurrentNumber();
			}
			if (isPressing == false) {
				if (SaveActivityDataUtil.getInstance().getmCurrentTab() == 0 && mMemberList.size() == 1) {
					soundpool.play(soundmap.get(4), 1f, 1f, 0, 0, 1f);
					Toast.makeText(getBaseContext(), R.string.poc_group_empty, Toast.LENGTH_SHORT).show();
				} else if (!isPlaying) {
					SaveActivityDataUtil.getInstance().setmCurrentCallType(callType);
					soundpool.play(soundmap.get(1), 1f, 1f, 0, 0, 1f);
					JniTool.PttDownReq(numberTocall, callType, callType);
					logger.info(Tag + "线控耳机按下开始讲话录音！");
					new RecordVoiceThread().start(); // 开始录音
					isPressing = true;
					isSending = true;
				} else {
					soundpool.play(soundmap.get(4), 1f, 1f, 0, 0, 1f);
					PocRunningService.this.intent.putExtra("messageType", REFRESH_FOR_SPEAKER_CONFLICT);
					getApplicationContext().sendBroadcast(PocRunningService.this.intent);
				}
			} else {

				// Repeated key-down events during a talk do not release the floor.
				soundpool.play(soundmap.get(4), 1f, 1f, 0, 0, 1f);
				PocRunningService.this.intent.putExtra("messageType", REFRESH_FOR_SPEAKER_CONFLICT);
				getApplicationContext().sendBroadcast(PocRunningService.this.intent);

			}
		}
	}

	/**
	 * Ends a talk on hardware key-up, whether or not the key-down was granted. The target comes
	 * from the shared group-call flag rather than from the tab: false means individual.
	 */
	public class PTTPressUpReceiver extends BroadcastReceiver {

		@Override 
		public void onReceive(Context context, Intent intent) {

			byte callType = 2;
			int numberTocall = mCurrentGroup;
			if (SaveActivityDataUtil.getInstance().getDealGroupCall() == false) {
				callType = 1;
				numberTocall = SaveActivityDataUtil.getInstance().getmCurrentNumber();
			} 
			soundpool.play(soundmap.get(2), 1f, 1f, 0, 0, 1f);
			JniTool.PttUpReq(numberTocall, callType);
			if (callType == 1) {
				JniTool.CallAbort(numberTocall);
			} else {
				if (!AcroPocUtil.getInstance().isBackgroundGroup(numberTocall))
					JniTool.CallAbort(numberTocall);
			}
			// 作为发送端设备
			// 是否正在按下按钮
			isPressing = false;
			// 作为发送端设备
			isSending = false;
			// 是否正在录音
			isRecording = false;
		}
	}

	/**
	 * Handles UI talk commands. Press-down validates the target in dealPressDownMessage and sends
	 * PttDownReq, while recording starts later when status 5 arrives. Press-up sends PttUpReq and
	 * clears the flags without CallAbort. Other types only compute and log the target.
	 */
	public class RecordBroadcastReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			int messageType = intent.getIntExtra("messageType", 0);
			// A missing callType means a group call (2); 1 selects the current individual target.
			byte callType = (byte) intent
					.getIntExtra("callType", 2);
			Byte cancle = (byte) intent.getIntExtra("cancle", mCurrentGroup);
			try { 
				int numberTocall = mCurrentGroup;
				if (callType == 1) {
					numberTocall = SaveActivityDataUtil.getInstance().getmCurrentNumber();
				}
				Log.e(Tag, "呼叫组号：" + numberTocall);
				switch (messageType) {
				case PRESS_DOWN_MESSAGE:

					// 按下并且没有收到数据
					SaveActivityDataUtil.getInstance().setmCurrentCallType(callType);

					// The call type is stored before validation, so it changes even when
					// dealPressDownMessage refuses the call.
					dealPressDownMessage(numberTocall, callType);
					break;
				case PRESS_UP_MESSAGE:
					
					Log.e(Tag, "isRecording........" + isRecording);
					// 会话终止
					JniTool.PttUpReq(numberTocall, callType);
					logger.info(Tag + "会话结束");

					// 作为发送端设备
					// 是否正在按下按钮
					isPressing = false;
					// 作为发送端设备
					isSending = false;
					// 是否正在录音
					isRecording = false;
					break;
				}

			} catch (Exception e) {

				logger.error("接收界面消息异常", e);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Linear search by member SSI; returns false for an empty list.
	 */
	public boolean judgeBelongList(int memberSSi, ArrayList<PocMember> list) {
		boolean arg2 = false;
		for (int i = 0; i < list.size(); i++) {
			if (memberSSi == list.get(i).getwMembSSi()) {
				arg2 = true;
				break;
			}
		}
		return arg2;
	}

	/**
	 * Refuses a group call when the shared member list holds only the user and the current group
	 * is one of the listed groups. Refuses an individual call when no target is chosen or the
	 * target is labelled "离线". Otherwise it sends PttDownReq.
	 */
	private void dealPressDownMessage(int numberTocall, byte callType) {

		if (callType == 2) {

			if (SaveActivityDataUtil.getInstance().getmMemberList().size() == 1) {

				if (ssiIndexMap.containsKey(mCurrentGroup)) {

					Toast.makeText(getBaseContext(), R.string.poc_group_empty, Toast.LENGTH_SHORT).show();

					return;
				}
			}
		}

		// A target missing from the contact list passes this check and is called.
		if (callType == 1) {

			if (SaveActivityDataUtil.getInstance().getmCurrentNumber() == 0) {
				Toast.makeText(getBaseContext(), "请先选择一个呼叫对象", Toast.LENGTH_SHORT).show();
				return;
			}

			for (int i = 0; i < SaveActivityDataUtil.getInstance().getmMsList().size(); i++) {
				if (SaveActivityDataUtil.getInstance().getmMsList().get(i).getUserSsi() == SaveActivityDataUtil.getInstance().getmCurrentNumber()) {

					if (SaveActivityDataUtil.getInstance().getmMsList().get(i).getOnlineState().equals("离线")) {

						Toast.makeText(getBaseContext(), "对方不在线", Toast.LENGTH_SHORT).show();
						return;
					}

				}
			}
		}

		Log.e(Tag, "呼叫号码:" + numberTocall + " 呼叫类型：" + callType);
		JniTool.PttDownReq(numberTocall, callType, callType);
		logger.info(Tag + "讲话请求");
	}
}
