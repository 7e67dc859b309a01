/*
 * Handles Xiaomi push callbacks and turns them into chat notifications, accident alarms and logged
 * command results. Pass-through messages whose extras carry "type" become an Accident. A one-shot
 * location fix then decides whether to raise AlarmDialogActivity, either by distance or, for type
 * "11", by city. Other pass-through messages are parsed as JSON chat payloads, saved and shown as
 * notifications. Location callbacks write the device position into locationLat and locationLng,
 * and showNotification and upload read those fields afterwards, so the fix must be stored before
 * either runs.
 */
package com.fenvero.acrophone.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Utils.DateTimeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.EmeData;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.ui.defence.AlarmDialogActivity;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.MapDistance;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.data.bean.Accident;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XiaomiPushReceiver extends PushMessageReceiver {
	public final String XMPP_SERVICE = "com.fenvero.acrophone.xmpp.XmppService";

	/**
	 * On a successful command result, each of these fields holds the first argument of the last
	 * matching command; accept-time fills both mStartTime and mEndTime. They are only used to
	 * build log text.
	 */
	private String mRegId;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mTopic;
	/**
	 * The device position from the most recent location callback, stored here so that
	 * showNotification and upload can reuse it after the fix arrives.
	 */
	private double locationLat;
	private double locationLng;
	/**
	 * Supplies "my_jid", which is stored as the owner of each saved push message and is also the
	 * key for the unread count.
	 */
	private XMPPConfiguration mXmppConfig;

	/**
	 * Holds the most recent one-shot location listener; each accident push replaces the previous
	 * reference before registering its own.
	 */
	private LocationHelper.OnceLocationListener mOnceLocationListener;

	public XiaomiPushReceiver() {
		// Built from IMSDroid's context rather than a callback Context, so the configuration
		// exists before any callback runs.
		mXmppConfig = new XMPPConfiguration(IMSDroid.getContext());
	}

	public static final String TAG = "xiaomipush";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
		// Extras that contain "type" mark an accident alert. Any other payload is read from the
		// content string as JSON.
		if (message.getExtra().containsKey("type")) {
			rfPush(message, context);
		} else {
			IMMessage devMessage = new IMMessage();

			try {
				Log.v(TAG, "message.getContent()=" + message.getContent());
				// If the content is malformed, the JSONException is caught below and only logged,
				// so no message is saved and no notification is shown.
				JSONObject object = new JSONObject(message.getContent());
				String realMessage = "";
				String msgType = object.optString("msgType");
				if ("chat".equals(msgType) || "groupchat".equals(msgType)) {
					JSONObject messageBody = object.getJSONObject("body");

					String sender = object.optString("sender");

					devMessage.setPacketId(object.optString("msgId"));
					devMessage.setFromSubJid(sender);
					devMessage.setFollowOwner(mXmppConfig.getString("my_jid", ""));
					devMessage.setContent(messageBody.optString("content"));
					// The time is stamped on receipt from the local clock, not taken from the
					// payload.
					devMessage.setTime(DateTimeUtils.currentTime("yyyy-MM-dd HH:mm:ss"));

					devMessage.setMsgType(getMsgType(messageBody.optString("type")));

					String name = Util.getUserName(sender);
					devMessage.setPersonName(name);

					// The message is saved before the count is read, so the unread count passed to
					// the notification includes this message.
					XmppEngine.getInstance().getMessageManager().savePushMessage(devMessage);

					int unReadCount = XmppEngine.getInstance().getMessageManager().getCountPushMessage(mXmppConfig.getString("my_jid",""));

					String dialogTitle = "您有新消息";
					// For auto-return messages, the content is used as a packet id to mark the
					// sender's earlier message as read, and no notification is shown.
					if (devMessage.getMsgType() == MSG_AUTO_RETURN) {
						Log.i(TAG, "auto back Message");
						MessageDao.getInstance().updateReadByPacketId(devMessage.getContent(), devMessage.getFromSubJid());
					} else if (TextUtils.isEmpty(devMessage.getFromSubJid())) {
						((Engine) Engine.getInstance()).showContentChatNotif(R.drawable.ic_online, dialogTitle, getContent(devMessage.getContent()),
								devMessage.getFromSubJid(), unReadCount);
					} else if (devMessage.getFromSubJid().contains("@conference")) {
						// Group messages take the room name as the title and prefix the body with
						// the sender's member name; for example, member "Li" sending "hi" gives
						// "Li:hi".
						Log.i(TAG, "===============conference message===========");
						dialogTitle = XmppEngine.getInstance().getGroupManager().getRoomNameByJid(devMessage.getFromSubJid());
						realMessage = devMessage.getPersonName();
						realMessage = XmppEngine.getInstance().getContactManager().getMemberNameByJid(realMessage);
						realMessage += ":" + devMessage.getContent();
						((Engine) Engine.getInstance()).showContentChatNotif(R.drawable.ic_online, dialogTitle, getContent(realMessage), devMessage.getFromSubJid(),
								unReadCount);
					} else {
						// One-to-one messages use the contact's member name, resolved from the
						// sender jid, as the title.
						dialogTitle = devMessage.getFromSubJid();
						dialogTitle = XmppEngine.getInstance().getContactManager().getMemberNameByJid(dialogTitle);

						((Engine) Engine.getInstance()).showContentChatNotif(R.drawable.ic_online, dialogTitle, getContent(devMessage.getContent()),
								devMessage.getFromSubJid(), unReadCount);
					}

				} else {
					// Any msgType other than chat or groupchat raises only a generic system
					// notification plus the message manager's own notification; nothing is saved
					// here.
					String dialogTitle = "系统";
					((Engine) Engine.getInstance()).showNewTaskNotif(R.drawable.ic_online, dialogTitle, "您有一条新消息");
					XmppEngine.getInstance().getMessageManager().messageNotification();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(TAG, "====JSONException");
			}
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
		Map<String, String> data = message.getExtra();
		Intent intent = null;
		// An empty loginName means no session, so the click opens LoginActivity instead of
		// MainTab. Either way the push extras are forwarded.
		if (TextUtils.isEmpty(ConnectionUtils.loginName)) {
			intent = new Intent(context, LoginActivity.class);
		} else {
			intent = new Intent(context, MainTab.class);
		}
		Bundle bundle = new Bundle();
		for (String key : data.keySet()) {
			bundle.putString(key, data.get(key));
		}
		// Action 5 is the marker the target activity receives for a push-click launch. The extras
		// are copied into a Bundle as strings.
		intent.putExtra("action", 5);
		intent.putExtras(bundle);
		// NEW_TASK is required to start an activity from a receiver's non-activity context.
		// CLEAR_TOP reuses an existing instance of the target activity, dropping the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing or short argument lists leave the arguments as null rather than throwing; only
		// accept-time reads the second argument.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		if ("register".equals(command)) {
			// Result code 0 means success. Only on success are the returned arguments copied into
			// the fields; failures log the SDK's reason instead.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				log = context.getString(R.string.register_success);
			} else {
				log = context.getString(R.string.register_fail);
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
				log = context.getString(R.string.set_alias_success, mAlias);
			} else {
				log = context.getString(R.string.set_alias_fail, message.getReason());
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
				log = context.getString(R.string.unset_alias_success, mAlias);
			} else {
				log = context.getString(R.string.unset_alias_fail, message.getReason());
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
				log = context.getString(R.string.set_account_success, mAccount);
			} else {
				log = context.getString(R.string.set_account_fail, message.getReason());
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
				log = context.getString(R.string.unset_account_success, mAccount);
			} else {
				log = context.getString(R.string.unset_account_fail, message.getReason());
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
				log = context.getString(R.string.subscribe_topic_success, mTopic);
			} else {
				log = context.getString(R.string.subscribe_topic_fail, message.getReason());
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
				log = context.getString(R.string.unsubscribe_topic_success, mTopic);
			} else {
				log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
				log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
			} else {
				log = context.getString(R.string.set_accept_time_fail, message.getReason());
			}
		} else {
			// Commands not listed above log only the SDK reason text.
			log = message.getReason();
		}

		Log.v(TAG, "onCommandResult log== " + log);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// Repeats the register branch of onCommandResult for the dedicated registration callback.
		Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String log;
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				log = context.getString(R.string.register_success);
			} else {
				log = context.getString(R.string.register_fail);
			}
		} else {
			log = message.getReason();
		}

		Log.v(TAG, "onReceiveRegisterResult log== " + log);
	}

	@SuppressLint("SimpleDateFormat") 
	private static String getSimpleDate() {
		// Uses the 12-hour "hh" pattern with no AM/PM marker, so 15:04:05 formats as "03:04:05".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	// Replaces emoticon markup with a "[表情]" placeholder for notification text
	private String getContent(String message) {
		String cont = message;
		// Only text that contains both the "<B%~" marker and "[UC]" is rewritten. For example,
		// "hi<B%~[UC]1/~#>ok" splits into "hi" and "[UC]1/~#>ok"; the second piece keeps "[UC]1",
		// gains "[表情]" and drops "ok", giving "hi[UC]1[表情]".
		if (message.contains("<B%~") && message.contains("[UC]")) {
			String[] messages = message.split("<B%~");
			cont = "";
			for (int i = 0; i < messages.length; i++) {
				String[] content = messages[i].split("/~#>");
				if (content.length > 1 && !TextUtils.isEmpty(content[0])) {
					cont = cont + content[0] + "[表情]";
				} else if (content.length > 1 && TextUtils.isEmpty(content[0])) {
					cont = cont + "[表情]";
				} else {
					cont = cont + content[0];
				}
			}
		}
		return cont;
	}

	private void rfPush(MiPushMessage message, Context context) {
		// Builds the Accident from string extras. Coordinates are parsed through
		// FecUtil.strToDouble, and the title comes from the message itself rather than the extras.
		Map<String, String> extra = message.getExtra();
		Log.i(TAG, "shigu=" + extra.get("title"));
		Accident accident = new Accident();
		if (extra.containsKey("position")) {
			accident.setPosition(extra.get("position"));
		}
		if (extra.containsKey("eid")) {
			accident.setEid(extra.get("eid"));
		}
		if (extra.containsKey("affect")) {
			accident.setAffect(extra.get("affect"));
		}
		accident.setTitle(message.getTitle());
		if (extra.containsKey("type")) {
			accident.setType(extra.get("type"));
		}
		if (extra.containsKey("longitude")) {
			accident.setLng(FecUtil.strToDouble(extra.get("longitude")));
		}
		if (extra.containsKey("latitude")) {
			accident.setLat(FecUtil.strToDouble(extra.get("latitude")));
		}
		if (extra.containsKey("date")) {
			accident.setDate(extra.get("date"));
		}
		// These defaults mean a normal alert: jb 0 with an empty subtype.
		int jb = 0;
		String subtype = "";
		// Type "11" is matched by city instead of by distance
		if ("11".equals(accident.getType())) {
			// Type "11" always uses jb 1 and subtype "2", and treats the "position" extra as the
			// city name to match against the device's city.
			jb = 1;
			subtype = "2";
			String city = "";
			if (extra.containsKey("position")) {
				city = extra.get("position");
			}
			linzhanNotify(context, jb, subtype, "11", city);
		} else {
			// For other types, jb becomes 1 only when the "jb" extra is exactly "1", and subtype
			// is then taken as sent (null if the key is absent).
			if (extra.containsKey("jb") && "1".equals(extra.get("jb"))) {
				jb = 1;
				subtype = extra.get("subtype");
			}
			setLocation(accident, context, jb, subtype);
		}

	}

	private void setLocation(final Accident accident, final Context context, final int jb, final String subtype) {
		Log.d(TAG, "setLocation");
		// The alarm fires only when the straight-line distance in meters is within the affect
		// radius. For example, with affect "500", a distance of 320 shows the alarm and 620 shows
		// nothing.
		mOnceLocationListener = new LocationHelper.OnceLocationListener() {
			@Override
			public void onLocationSuccess(BDLocation location) {
				if (location != null) {
					// The fix is stored in the fields first, because showNotification and upload
					// read these fields instead of taking the location as a parameter.
					locationLat = location.getLatitude();
					locationLng = location.getLongitude();
					Log.i("LocationHelper", "locationLat=" + locationLat + "==" + locationLng);
					double distance = MapDistance.getInstance().getLongDistanceMeters(locationLng, locationLat, accident.getLng(), accident.getLat());
					Log.i("LocationHelper", "distance=" + distance);
					if (distance <= FecUtil.strToDouble(accident.getAffect())) {
						showNotification(accident, context, jb, subtype);
					}
				}
			}

			@Override
			public void onLicationFail(BDLocation location, String msg) {
				// A failed fix only logs, so no alarm is raised for this push.
				Log.d(TAG, "msg");
			}

		};
		LocationHelper.getInstance().addLocationListener(mOnceLocationListener);

	}

	private void showNotification(Accident accident, Context context, int jb, String subtype) {
		// Saves the accident first and then builds the alert text, which includes the type label,
		// the formatted distance from the stored fix and the formatted affect radius.
		XmppEngine.getInstance().getContactManager().saveAccident(accident);
		String distance = MapDistance.getInstance().getLongDistance(locationLng, locationLat, accident.getLng(), accident.getLat());
		String content = "发生" + Accident.getAccidentType(accident.getType()) + "，距离您" + distance + "，事故影响范围" + MapDistance.getInstance().formatMetersText(accident.getAffect());
		Intent alarmIntent = new Intent(context, AlarmDialogActivity.class);
		alarmIntent.putExtra("eid", accident.getEid());
		alarmIntent.putExtra("title", "警报");
		alarmIntent.putExtra("content", content);
		alarmIntent.putExtra("type", accident.getType());
		// Action 6 identifies an alarm launch to AlarmDialogActivity. NEW_TASK is needed because
		// the context is not an activity.
		alarmIntent.putExtra("action", 6);
		alarmIntent.putExtra("jb", jb);
		alarmIntent.putExtra("type", accident.getType());
		alarmIntent.putExtra("subtype", subtype);
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alarmIntent);
		// Reports the notice as read with the same stored position used for the distance text.
		upload(accident.getEid(), DefenceUtil.getDeviceId(context), locationLng, locationLat);
	}

	public int getMsgType(String type) {
		// Defaults to 1, so "text" and any unknown or empty type both map to 1. For example,
		// "image" gives 3 and "sticker" gives 1.
		int msgType = 1;
		if ("text".equals(type)) {
			;
		} else if ("voice".equals(type)) {
			msgType = 2;
		} else if ("image".equals(type)) {
			msgType = 3;
		} else if ("video".equals(type)) {
			msgType = 4;
		} else if ("location".equals(type)) {
			msgType = 5;
		}
		return msgType;
	}

	private void linzhanNotify(final Context context, final int jb, final String subtype, final String type, final String city) {
		mOnceLocationListener = new LocationHelper.OnceLocationListener() {
			@Override
			public void onLocationSuccess(BDLocation location) {
				// The city check is a substring test, so a device city of "Wuhan City" matches a
				// pushed "Wuhan". An empty pushed city never matches.
				if (location != null && location.getCity() != null) {
					if (!TextUtils.isEmpty(city) && location.getCity().contains(city)) {
						// When all four preferences are present, the alarm is shown straight away
						// from the stored evacuation data. commit writes startAddr, endAddr and
						// point_name after a successful lookup; electronicCard is not written in
						// this class.
						if (!TextUtils.isEmpty(PreferenceUtils.getStringValue("electronicCard", "")) && !TextUtils.isEmpty(PreferenceUtils.getStringValue("startAddr", ""))
								&& !TextUtils.isEmpty(PreferenceUtils.getStringValue("endAddr", "")) && !TextUtils.isEmpty(PreferenceUtils.getStringValue("point_name", ""))) {
							Log.d(TAG, "====linzhanNotify come from electronicCard");
							Intent alarmIntent = new Intent(context, AlarmDialogActivity.class);
							alarmIntent.putExtra("title", "警报");
							alarmIntent.putExtra("content", "发生空袭，请快速疏散到附近的人防工程避险！");
							alarmIntent.putExtra("type", type);
							alarmIntent.putExtra("jb", jb);
							alarmIntent.putExtra("subtype", subtype);
							alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(alarmIntent);
						} else {
							// Without stored data, the current fix is kept and the server is asked
							// for the nearest evacuation point before any alarm is shown.
							locationLat = location.getLatitude();
							locationLng = location.getLongitude();
							Log.d(TAG, "====linzhanNotify come from location");
							commit(context, locationLat, locationLng, location.getAddrStr(), jb, subtype, type);
						}
					} else {
						Log.d(TAG, "====linzhanNotify city not right");
					}
				} else {
					Log.d(TAG, "====linzhanNotify location failed");
				}
			}

			@Override
			public void onLicationFail(BDLocation location, String msg) {
				Log.d(TAG, "msg");
			}

		};
		LocationHelper.getInstance().addLocationListener(mOnceLocationListener);

	}

	private void commit(final Context context, final double myLat, final double myLng, String address, final int jb, final String subtype, final String type) {
		String deciceID = DefenceUtil.getDeviceId(context);
		// An empty address skips the request entirely, so no alarm is shown for this push.
		if (!TextUtils.isEmpty(address)) {
			HttpApi httpApi = RetrofitBuild.getQualityApi();
			// The query sends longitude before latitude, both as strings, along with the device id
			// and the address.
			Call<ResponseBody> call = httpApi.queryEmeEvacuatePathByPoint("" + myLng, "" + myLat, deciceID, address, "", "0", "", "0", "");
			call.enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						if (response != null && response.body() != null) {
							String s = response.body().string();
							Gson gson = new GsonBuilder().create();
							EmeData emeData = gson.fromJson(s, EmeData.class);
							// Only tag 1 is treated as success. Any other tag, a null body or a
							// parse exception ends without an alarm, and exceptions are only
							// printed.
							if (emeData.getTag() == 1) {
								double endLat = emeData.getData().getLatitude();
								double endlng = emeData.getData().getLongitude();
								// Points are stored as "lat,lng" strings, for example
								// "30.5,114.3". They are written before the alarm starts, so a
								// later type-"11" push can take the stored-data path in
								// linzhanNotify.
								PreferenceUtils.setStringValue("endAddr", endLat + "," + endlng);
								PreferenceUtils.setStringValue("startAddr", myLat + "," + myLng);
								PreferenceUtils.setStringValue("point_contact", emeData.getData().getContact());
								PreferenceUtils.setStringValue("point_phone", emeData.getData().getPhone());
								PreferenceUtils.setStringValue("point_currentNum", emeData.getData().getCurrentNum());
								PreferenceUtils.setStringValue("point_population", emeData.getData().getPopulation());
								PreferenceUtils.setStringValue("point_adress", emeData.getData().getAddress());
								PreferenceUtils.setStringValue("point_name", emeData.getData().getPlaceName());

								Intent alarmIntent = new Intent(context, AlarmDialogActivity.class);
								alarmIntent.putExtra("title", "警报");
								alarmIntent.putExtra("content", "发生空袭，请快速疏散到附近的人防工程避险！");
								alarmIntent.putExtra("type", type);
								alarmIntent.putExtra("jb", jb);
								alarmIntent.putExtra("subtype", subtype);
								alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(alarmIntent);

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
				}
			});
		}
	}

	private void upload(String eid, String uuid, double lng, double lat) {
		HttpApi httpApi = RetrofitBuild.getQualityApi();
		// Reports that this device has read the event, sending the user's member name resolved
		// from its own jid together with the position. The outcome is not checked.
		Call<ResponseBody> call = httpApi.EventNoticeReaded(eid, uuid, XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid()), "" + lng, "" + lat);
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
			}
		});
	}

	/**
	 * The msgType value that onReceivePassThroughMessage compares against to detect auto-return
	 * messages.
	 */
	public final static int MSG_AUTO_RETURN = 6;

}
