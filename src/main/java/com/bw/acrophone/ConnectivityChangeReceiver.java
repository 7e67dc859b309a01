/*
 * Watches connectivity broadcasts and reacts when a connected network appears whose type differs
 * from the last one recorded: two seconds later it sends a "network_activated" broadcast asking
 * for XMPP and SIP reconnection. The static lastType keeps the last connected type across receiver
 * instances, so repeated broadcasts for the same network are dropped. Losing every network resets
 * lastType to -1. getTypeString only turns type codes into names for the log.
 */
package com.bw.acrophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fenvero.acrophone.util.LogUtil;

import org.apache.log4j.Logger;

/**
 * Description: 网络变化监听广播接收器（已连接 -> 断开 ；  断开 ->已连接）
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

	private Logger mLogger = LogUtil.getLogger(ConnectivityChangeReceiver.class);
	/**
	 * -1 means no network; getTypeString logs it as TYPE_NONE.
	 */
	private static int lastType = -1;

	/**
	 * Created together with the receiver on the constructing thread's looper, and the delayed
	 * reconnect broadcast runs there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		mLogger.debug("收到网络状态改变（可能同时收到多次）" + " action=" + action + " lastType=" + getTypeString(lastType));

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Resetting to -1 here lets the next connection of any type, even the same type as before,
		// trigger a reconnect.
		if (activeNetInfo == null) { // 表示没网络
			lastType = -1;
			mLogger.debug("网络已经中断");
		} else {
			// Example: if lastType is TYPE_WIFI, a second WIFI broadcast is skipped, while a
			// switch to TYPE_MOBILE is handled.
			int netType = activeNetInfo.getType();
			if (netType != lastType) { // 有网络，但是和上次接收的类型不一致才处理
				mLogger.debug("网络发生变化：" + getTypeString(lastType) + "->" + getTypeString(netType));

				if (activeNetInfo.isConnected()) { // 如果有连接
					mLogger.debug("新的连接已经建立.........type:" + activeNetInfo.getTypeName() + " status" + activeNetInfo.getDetailedState());
					// 2秒后广播要求重新连接
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mLogger.debug("发送断线重连广播");
							Intent i = new Intent("network_activated");
							i.putExtra("connect_xmpp", true);
							i.putExtra("connect_sip", true);
							i.putExtra("connect_xmpp_immediately", true);
							// The context captured from onReceive is used here, two seconds after
							// onReceive has returned.
							context.sendBroadcast(i);
						}
					}, 2000);
				}
				else{
					Log.d("Receiver", "连接被断开.........type:" + activeNetInfo.getTypeName() + " status" + activeNetInfo.getDetailedState());
				}
				// This is recorded only when the network is connected, so a later connected
				// broadcast of the same type is still handled.
				if (activeNetInfo.isConnected()) {
					lastType = netType;
				}
			}
		}
	}

	/**
	 * Unregisters SIP on an AsyncTask worker thread, and only when the engine reports it has
	 * started; otherwise the task does nothing.
	 */
	public void runDisconnectSipTask(){
		AsyncTask<Void,Void,Void> sipDisconnectTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mLogger.debug("断开sip连接");
				if(Engine.getInstance().isStarted()) {
					Engine.getInstance().getSipService().unRegister();
				}
				return null;
			}
		};
		sipDisconnectTask.execute();
	}

	/**
	 * Used only in log messages. -1 maps to TYPE_NONE, and any type not listed maps to TYPE_OTHER.
	 */
	private String getTypeString(int type){
		String str;
		switch (type){
			case ConnectivityManager.TYPE_MOBILE:
				str = "TYPE_MOBILE";
				break;

			case ConnectivityManager.TYPE_WIFI:
				str = "TYPE_WIFI";
				break;

			case ConnectivityManager.TYPE_MOBILE_MMS:
				str = "TYPE_MOBILE_MMS";
				break;

			case ConnectivityManager.TYPE_MOBILE_SUPL:
				str = "TYPE_MOBILE_SUPL";
				break;

			case ConnectivityManager.TYPE_MOBILE_DUN:
				str = "TYPE_MOBILE_DUN";
				break;

			case -1:
				str = "TYPE_NONE";
				break;

			default:
				str = "TYPE_OTHER";
				break;
		}
		return str;
	}
}
