/*
 * Extends the doubango NgnEngine as the app's engine instance, created lazily through getInstance.
 * It adds status-bar notifications for the app, chats, AV calls, content sharing, SMS and new
 * tasks. Several show methods go through showNotification, which chooses the target activity, the
 * title and the flags from the notification id. The cancel and refresh methods first check for
 * active AV or MSRP sessions and cancel only when none remain. It also lazily creates the screen
 * and connect services.
 */
package com.bw.acrophone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bw.acrophone.Services.IScreenService;
import com.bw.acrophone.Services.Impl.ScreenService;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.init.core.ConnectService;
import com.fenvero.acrophone.init.core.IAcroConnectService;
import com.fenvero.acrophone.util.FecUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnMsrpSession;
import org.doubango.ngn.utils.NgnPredicate;

public class Engine extends NgnEngine {
	private static final String TAG = Engine.class.getCanonicalName();
	//三键通知
	public static final int NOTIFICATION_ACCIDENT_ID = 17;
	/**
	 * The static notification method checks for 18, this alarm id, and posts it without the
	 * default sound, vibration and lights.
	 */
	public static final int NOTIFICATION_ALARM_ID = 18;

	/**
	 * These ids are NotificationManager ids, so posting again under the same id replaces the
	 * earlier notification.
	 */
	public static final int NOTIF_APP_ID = 19833894;
	private static final int NOTIF_SMS_ID = 19833893;
	public static final int NOTIF_CHAT_ID = 19833896;
	private static final int NOTIF_AVCALL_ID = 19833892;
	private static final int NOTIF_CONTSHARE_ID = 19833895;
	private static final int NOTIF_NEW_TASK = 19833897;

	/**
	 * Read once, when the class initialises. showAVCallNotif calls FecUtil.getClientName again
	 * instead of using this value.
	 */
	private static final String CONTENT_TITLE = FecUtil.getClientName();

	private IScreenService mScreenService;
	private IAcroConnectService mConnectService;

	/**
	 * Keeps the instance in NgnEngine's sInstance. The first call creates it and later calls
	 * return the same object, typed as NgnEngine.
	 */
	public static NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new Engine();
		}
		return sInstance;
	}

	@Override
	public boolean start() {
		return super.start();
	}

	@Override
	public boolean stop() {
		return super.stop();
	}

	/**
	 * A shortcut with no title, so the title falls back to CONTENT_TITLE, with no chat jid and a
	 * message count of 0.
	 */
	private void showNotification(int id, int draw, String content) {
		showNotification(id, draw, null, content, null, 0);
	}

	/**
	 * Builds the notification according to the id. The app id gets a launcher-style intent and
	 * becomes ongoing. The chat id is handed to createChatNotify. Every other id opens MainTab,
	 * with the id as the PendingIntent request code.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(int id, int draw, String title, String content, String chatJid, int msgCount) {
		Notification notification = null;
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(IMSDroid.getInstance().getApplicationContext());
		builder.setSmallIcon(draw);
		Intent intent = new Intent(IMSDroid.getContext(), MainTab.class);

		if(title == null){
			title = CONTENT_TITLE;
		}

		switch (id) {
			case NOTIF_APP_ID:
				//单击后回到启动界面
				intent = new Intent(IMSDroid.getContext(), MainActivity.class);
				// The caller's title is replaced here by Util.getUserName applied to the XMPP
				// login name joined to the host with "@".
				title = Util.getUserName(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// ACTION_MAIN with CATEGORY_LAUNCHER and these flags mirrors a launcher tap, so an
				// existing task is brought forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				PendingIntent contentIntent = PendingIntent.getActivity(IMSDroid.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setTicker(content);
				builder.setContentText(content);
				builder.setContentTitle(title);
				builder.setContentIntent(contentIntent);
				notification = builder.build();
				// Assigning instead of OR-ing leaves FLAG_ONGOING_EVENT as the only flag, so the
				// user cannot swipe the app notification away.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				break;

			case NOTIF_CHAT_ID:
				// createChatNotify uses its own builder, so the builder set up above has no effect
				// here. When reached from refreshChatNotif, the title is CONTENT_TITLE, the jid is
				// null and msgCount is 0, so the text reads "[0条]Chat".
				notification = createChatNotify(draw, title, content, chatJid, msgCount);

				//针对小米手机消息角标显示
				if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
					try {
						// Any failure, such as a device without this field or method, is printed
						// and ignored, and the notification is still posted.
						Field field = notification.getClass().getDeclaredField("extraNotification");
						Object extraNotification = field.get(notification);
						Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
						method.invoke(extraNotification, msgCount);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				builder.setTicker(content);
				builder.setContentText(content);
				builder.setContentTitle(title);
				// Because the notification id is also the request code, each id keeps its own
				// PendingIntent and extras.
				builder.setContentIntent(PendingIntent.getActivity(IMSDroid.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				notification = builder.build();
				break;
		}
		if (notification != null) {
			mNotifManager.notify(id, notification);
		}
	}

	/**
	 * 创建消息通知
	 * @param drawResId
	 * @param title
	 * @param content
	 * @param jid
	 * @param msgCount
	 * @return
	 */
	private Notification createChatNotify(int drawResId, String title, String content, String jid, int msgCount) {
		// Example: title "Team", content "hi" and msgCount 3 give the text "[3条]hi" and the ticker
		// "Team:hi".
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(IMSDroid.getInstance().getApplicationContext());
		builder.setSmallIcon(drawResId);
		builder.setContentTitle(title);
		//消息通知显示消息数目
		builder.setContentText("[" + msgCount + "条]" + content);
		// DEFAULT_ALL turns on the system default sound, vibration and lights for every chat
		// notification.
		builder.setDefaults(Notification.DEFAULT_ALL);

		//跳转到聊天界面
		builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		// Opens MainActivity, which hands jid, title and action 1 on to MainTab when the XMPP
		// service is running. With request code 0 and FLAG_UPDATE_CURRENT, a later chat
		// notification overwrites these extras in the same PendingIntent.
		Intent resultIntent = new Intent(IMSDroid.getInstance(), MainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtra("jid", jid);
		resultIntent.putExtra("title", title);
		resultIntent.putExtra("action", 1);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(IMSDroid.getInstance().getApplicationContext(),
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		builder.setTicker(title + ":" + content);
		return builder.build();
	}

	public void showAppNotif(int drawResId, String content) {
		Log.d(TAG,"showAppNotif");
		showNotification(NOTIF_APP_ID, drawResId, content);
	}

    /**
     * 创建任务状态栏提示
     * @param drawResId
     * @param title
     * @param content
     */
	public void showNewTaskNotif(int drawResId, String title, String content){
		// Unlike the app notification, this one only flashes the lights, cancels itself when
		// tapped, and is posted under NOTIF_NEW_TASK.
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(IMSDroid.getInstance().getApplicationContext());
		builder.setSmallIcon(drawResId);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);

		//跳转到主界面
		builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		Intent resultIntent = new Intent(IMSDroid.getInstance(), MainTab.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtra("action", 4);
		// This has the same target as the AV call intent but a different request code, so their
		// extras stay separate.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(IMSDroid.getInstance().getApplicationContext(),
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		Notification notification = builder.build();
		if (notification != null) {
			mNotifManager.notify(NOTIF_NEW_TASK, notification);
		}
	}

	/**
	 * Posts an ongoing notification under NOTIF_AVCALL_ID, so a new call replaces the previous
	 * one. Tapping it opens MainTab with the session id in "id" and action 2.
	 */
	public void showAVCallNotif(int drawableId, String content, long sessionId ) {
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(IMSDroid.getInstance().getApplicationContext());
		builder.setSmallIcon(drawableId);
		builder.setContentTitle(FecUtil.getClientName());
		builder.setContentText(content);

		Intent intent = new Intent(IMSDroid.getContext(), MainTab.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id",sessionId);
		intent.putExtra("action", 2);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(IMSDroid.getInstance().getApplicationContext(),
				NOTIF_AVCALL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		Notification notification = builder.build();
		// Assignment leaves ongoing as the only flag, so the notification stays until
		// NOTIF_AVCALL_ID is cancelled.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		mNotifManager.notify(NOTIF_AVCALL_ID, notification);
	}

	public void cancelAVCallNotif() {
		// The call notification is kept while any AV session is active, so ending one of two calls
		// leaves it on screen.
		if (!NgnAVSession.hasActiveSession()) {
			mNotifManager.cancel(NOTIF_AVCALL_ID);
		}
	}

	/**
	 * Removes the notification when no AV session is active; otherwise re-posts it with the new
	 * text and session id.
	 */
	public void refreshAVCallNotif(int draw, String content, long id) {
		if (!NgnAVSession.hasActiveSession()) {
			mNotifManager.cancel(NOTIF_AVCALL_ID);
		}
		else {
			showAVCallNotif(draw, content, id);
		}
	}

	public void showContentShareNotif(int draw, String content) {
		showNotification(NOTIF_CONTSHARE_ID, draw, content);
	}

	/**
	 * 取消文件传输通知
	 */
	public void cancelContentShareNotif() {
		// Only MSRP sessions whose media type is file transfer count; chat sessions do not keep
		// this notification.
		if (!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>() {
			@Override
			public boolean apply(NgnMsrpSession session) {
				return session != null && NgnMediaType.isFileTransfer(session.getMediaType());
			}
		})) {
			mNotifManager.cancel(NOTIF_CONTSHARE_ID);
		}
	}

	/**
	 * 刷新文件传输通知
	 * @param draw
	 */
	public void refreshContentShareNotif(int draw) {
		if (!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>() {
			@Override
			public boolean apply(NgnMsrpSession session) {
				return session != null && NgnMediaType.isFileTransfer(session.getMediaType());
			}
		})) {
			mNotifManager.cancel(NOTIF_CONTSHARE_ID);
		}
		else {
			// Re-posts through the default showNotification path with the fixed text "Content
			// sharing", opening MainTab.
			showNotification(NOTIF_CONTSHARE_ID, draw, "Content sharing");
		}
	}

	/**
	 * Works like the chat case of showNotification but keeps the caller's title, jid and count. It
	 * posts under NOTIF_CHAT_ID, so each new chat notification replaces the previous one.
	 */
	public void showContentChatNotif(int drawResId, String title, String content, String jid, int msgCount) {
		Notification notification = createChatNotify(drawResId, title, content, jid, msgCount);

		//针对小米手机消息角标显示
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			try {
				Field field = notification.getClass().getDeclaredField("extraNotification");
				Object extraNotification = field.get(notification);
				Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
				method.invoke(extraNotification, msgCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (notification != null) {
			mNotifManager.notify(NOTIF_CHAT_ID, notification);
		}
	}

	/**
	 * 3金通知
	 *
	 * @param context
	 * @param title
	 * @param content
	 * @param activity
	 * @param notificationId
	 * @param bundle
	 */
	public static void notification(Context context, String title, String content, String activity, int notificationId, Bundle bundle) {
		// Static, so it takes the notification manager from the given context instead of the
		// inherited one and needs no engine instance.
		NotificationManager mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(IMSDroid.getInstance());
		builder.setSmallIcon(R.drawable.ic_logo);
		builder.setContentTitle(title);
		builder.setContentText(content);
		// 18 equals NOTIFICATION_ALARM_ID. That notification gets no default sound, vibration or
		// lights; every other id gets all three.
		if (18 != notificationId) {
			// 铃声、闪光、震动均系统默认
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		builder.setAutoCancel(true);
		builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		Intent intent;
		try {
			// activity must be a fully qualified class name. If loading it or adding the bundle
			// throws, the intent falls back to MainActivity without the bundle.
			intent = new Intent(IMSDroid.getInstance(), Class.forName(activity));
			intent.putExtras(bundle);
		} catch (Exception e) {
			intent = new Intent(IMSDroid.getInstance(), MainActivity.class);
			e.printStackTrace();
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every call uses request code 0, so notifications that target the same activity share one
		// PendingIntent and the latest extras win.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(IMSDroid.getInstance(),
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		builder.setTicker(title + ":" + content);
		Notification notification = builder.build();
		if (notification != null) {
			mNotifManager.notify(notificationId, notification);
		}
	}

	public void cancelChatNotif() {
		// Only chat-type MSRP sessions count here.
		if (!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>() {
			@Override
			public boolean apply(NgnMsrpSession session) {
				return session != null && NgnMediaType.isChat(session.getMediaType());
			}
		})) {
			mNotifManager.cancel(NOTIF_CHAT_ID);
		}
	}

	public void refreshChatNotif(int draw) {
		if (!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>() {
			@Override
			public boolean apply(NgnMsrpSession session) {
				return session != null && NgnMediaType.isChat(session.getMediaType());
			}
		})) {
			mNotifManager.cancel(NOTIF_CHAT_ID);
		}
		else {
			showNotification(NOTIF_CHAT_ID, draw, "Chat");
		}
	}

	/**
	 * Takes the default path: the title is CONTENT_TITLE, tapping opens MainTab, and the request
	 * code is NOTIF_SMS_ID.
	 */
	public void showSMSNotif(int draw, String content) {
		showNotification(NOTIF_SMS_ID, draw, content);
	}

	/**
	 * Created on first use and reused after that; getConnectService does the same for
	 * ConnectService.
	 */
	public IScreenService getScreenService() {
		if(mScreenService == null) {
			mScreenService = new ScreenService();
		}
		return mScreenService;
	}
	@Override
	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return NativeService.class;
	}

	public IAcroConnectService getConnectService(){
		if(mConnectService == null){
			mConnectService = new ConnectService();
		}
		return mConnectService;
	}
}
