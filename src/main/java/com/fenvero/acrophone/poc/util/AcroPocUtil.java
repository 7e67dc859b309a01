/*
 * Shared constants and helpers for the push-to-talk client: preference keys and default account
 * settings, integer event codes, a lazily built sound pool for button and conflict tones, a short
 * vibration, and group name lookup. The play methods share one SoundPool held by the single
 * instance from getInstance, and whichever of them runs first only loads the sounds. Group name
 * lookup reads the index map and group list kept by SaveActivityDataUtil and the concurrent group
 * names held by PocRunningService.
 */
package com.fenvero.acrophone.poc.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.bw.acrophone.IMSDroid;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.group.PocGroup;
import com.fenvero.acrophone.poc.ui.PocRunningService;

import java.util.HashMap;
import java.util.Map;

public class AcroPocUtil {

	/**
	 * Keys under which account, server, default group and default member settings are stored.
	 */
	public static String POC_NUMBER = "poc_number";
	public static String POC_PASSWORD = "poc_password";
	public static String POC_SERVICE_HOST = "poc_host";
	public static String POC_SERVICE_PORT = "poc_port";
	public static String MEDIA_SERVICE_HOST = "media_host";
	public static String MEDIA_SERVICE_PORT = "media_port";
	public static String DEFAULT_ATTACH_GROUP = "default_group";
	public static String DEFAULT_TALK_MEMBER = "default_member";

	/**
	 * 默认的POC测试账号与服务器
	 */
	public static String DEFAULT_POC_NUMBER = "7004";
	public static String DEFAULT_POC_PASSWORD = "YOUR_POC_PASSWORD";
	public static String DEFAULT_POC_SERVICE_HOST = "203.0.113.10";
	public static int DEFAULT_POC_SERVICE_PORT = 10010;

	public static int DEFAULT_ATTACH_GROUP_VALUE = 0;

	/**
	 * Event codes; SDK_SVR_GRP_INFO_TRANSFER_MSG equals the 0x0306 that DealMessageUtil uses for
	 * the same message.
	 */
	public static final int REGISTE_STATES_ONLINE = 300;	// regist status changed to  "online"
	public static final int REGISTE_STATES_OFFLINE = 301;	// regist status changed to "offline"
	public static final int SDK_SVR_GRP_INFO_RSP_MSG = 773;
	public static final int SDK_SVR_MS_INFO_TRANSFER_MSG = 771;
	public static final int SDK_SVR_GRP_INFO_TRANSFER_MSG = 774;
	public static final int SDK_SVR_GRP_MEMB_NOTIFY_MSG = 777;
	public static final int SDK_SVR_DGNA_REQ_NOTIFY_MSG = 780;
	public static final int SDK_CALL_NEW_CALL_MSG = 521;
	public static final int SDK_SVR_ERROR_MSG = 782;
	public static final int SDK_CALL_ERROR_MSG = 518;
	public static final int SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG = 515;

	public static final int ERROR_MSG_TOAST = 302;
	public static final int CALL_ERROR_MSG_TOAST = 303;
	public static final int START_SDK_FAILURE = 101;
	public static final int UNREGISTE_SUCCESS = 105;
	public static final int UNREGISTE_FAILURE = 106;
	public static final int ADD_GROUP_TALK = 501;

	public static final int CHANGE_TO_DGNA_CALL = 310;  
	public static final int NEW_CALL_RECEIVE = 311;
	/**
	 *  refresh member list
	 */	
	public static final int REFRESH_MEMBER_LIST = 500;
	public static final int REFRESH_MS_LIST = 401;
	public static final int GROUP_LIST_RECEIVE = 400;
	public static final int REFRESH_FOR_SPEAKER_CONFLICT = 801;
	public static final int REFRESH_FOR_VOICE_CHANGE = 800;
	public static final int REFRESH_FOR_REGISTE_SUCCESS = 804;
	public static final int REFRESH_FOR_OFF_LINE = 805;
	public static final int ABNORMAL_CALL_STATUE = 108;
	public static final int CANCLE_CALL_MESSAGE = 22;
	public static final int PRESS_DOWN_MESSAGE = 20;
	public static final int PRESS_UP_MESSAGE = 21;
	public static final int ABNORMAL_CALL_INFO = 109;
	public static final int RECONNECT = 900;
	public static final int GET_CALL_TRANS_STATUS = 600;
	/**
	 * Created on first use by initMediaResource and null until one of the play methods has run
	 * once.
	 */
	private SoundPool soundpool;
	/**
	 * Maps fixed keys 1 to 4 to the sound ids that SoundPool.load returns; the play methods look
	 * up keys 1, 2 and 4.
	 */
	HashMap<Integer, Integer> soundmap = new HashMap<Integer, Integer>();

	private AcroPocUtil() {
	}

	private static AcroPocUtil instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AcroPocUtil getInstance() {
		
		if (instance == null) {
			
			instance = new AcroPocUtil();
			
		}
		
		return instance;
		
	}

	private void initMediaResource(Context context){
		// Up to 5 sounds can play at once, on the music stream.
		soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
		// SoundPool loads in the background, so a sound may not be ready to play right after this
		// method returns.
		soundmap.put(1, soundpool.load(context, R.raw.talkroom_press, 1));
		soundmap.put(2, soundpool.load(context, R.raw.talkroom_up, 1));
		soundmap.put(3, soundpool.load(context, R.raw.shake, 1));
		soundmap.put(4, soundpool.load(context, R.raw.talkroom_sasasa, 1));
	}
	
	/**
	 * The first call only builds and loads the pool and plays nothing. From then on, the press
	 * tone under key 1 plays once at full volume on both channels, with priority 0, no loop and
	 * normal rate.
	 */
	public void playBtnDownVoice(Context context ){
		
		if(soundpool == null){
			initMediaResource(context);
		}else{
			soundpool.play(soundmap.get(1), 1, 1, 0, 0, 1);
		}
	}
	
	/**
	 * Same pattern as playBtnDownVoice, using the release tone under key 2.
	 */
	public void playBtnUpVoice(Context context){
		if(soundpool == null){
			initMediaResource(context);
		}else{
			soundpool.play(soundmap.get(2), 1, 1, 0, 0,1);
		}
	}
	
	/**
	 * Same pattern as playBtnDownVoice, using the conflict tone under key 4.
	 */
	public void playConflictVoice(Context context){
		if(soundpool == null){
			initMediaResource(context);
		}else{
			soundpool.play(soundmap.get(4), 1, 1, 0, 0, 1);
		}
	}
	
	public void playVibrator() { 
			Vibrator mVibrator01 = (Vibrator) IMSDroid.getContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 100 ms and then vibrates for 100 ms.
			mVibrator01.vibrate(new long[] { 100, 100 }, -1);//-1不重复
	}
	
	/**
	 * Returns false when the index map is null or already holds groupssi. Returns true for any
	 * group missing from a non-null map.
	 */
	public boolean isBackgroundGroup(int groupssi){
		
		if(SaveActivityDataUtil.getInstance().getIndexAndNumber() == null
				|| SaveActivityDataUtil.getInstance().getIndexAndNumber().containsKey(groupssi)) return false;

		return true;
	}
		
	
	/**
	 * A group found in the index map takes its name from the group list at the mapped position.
	 * Otherwise the name kept in PocRunningService.concurrentGroup is used if present, and if not,
	 * the number as text. Example: 2001, absent from both maps, gives "2001".
	 */
	public String getGroupName(int groupssi){
		String groupName = "";
		Map<Integer,Integer> indexAndNumberMap = SaveActivityDataUtil.getInstance().getIndexAndNumber();
		if(indexAndNumberMap != null){
			if(indexAndNumberMap.containsKey(groupssi)){
				// The mapped index must lie within mGroupList, or get throws.
				PocGroup group = SaveActivityDataUtil.getInstance().getmGroupList().get(indexAndNumberMap.get(groupssi));
				groupName =  group.getwGrpName();
			} else if(isBackgroundGroup(groupssi)) {
				if(PocRunningService.concurrentGroup != null && PocRunningService.concurrentGroup.containsKey(groupssi) ){
					groupName = PocRunningService.concurrentGroup.get(groupssi) ;
				}else{
					groupName = groupssi + "";
				}
			}else{
				groupName = groupssi + "";
			}
		}else{
			groupName = groupssi + "";
			
		}
		
		return groupName;
	}
	
}
