/*
 * Shows a portrait splash layout and waits for a state broadcast from the native service before
 * leaving. Once a broadcast reports that the engine started, the receiver checks the attribution
 * database and, if that check fails, runs copyData on a background thread. Either way it then
 * posts message 0 to a main-thread handler. The handler opens the login screen and turns on engine
 * autostart unless the stored first_start flag is true, then closes the splash. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bw.acrophone.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bw.acrophone.NativeService;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.AttributionDBUtils;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.PersonalConfiguration;
import com.fenvero.acrophone.ui.LoginActivity;

import org.doubango.ngn.utils.NgnConfigurationEntry;

public class ScreenSplash extends BaseScreen {

	private static String TAG = ScreenSplash.class.getCanonicalName();
	private BroadcastReceiver mBroadCastRecv;
	PersonalConfiguration mConfig;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even when the worker thread sends the message.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is acted on, and the receiver sends it only after the startup work is
			// done.
			if (msg.what == 0) {
				// Login and autostart happen only when first_start reads false; otherwise the
				// splash simply closes.
				if (!mConfig.getBoolean("first_start",
						Constants.DEFAULT_ISFIRSTSTART)) {
					Intent intent = new Intent(ScreenSplash.this,
							LoginActivity.class);
					ScreenSplash.this.startActivity(intent);
					ScreenSplash.this.getEngine().getConfigurationService()
							.putBoolean(NgnConfigurationEntry.GENERAL_AUTOSTART, true);
				}
				// Runs in both branches, so the splash never stays on the back stack.
				ScreenSplash.this.finish();
			}
		}
	};

	public ScreenSplash() {
		super(SCREEN_TYPE.SPLASH_T, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = new PersonalConfiguration(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.screen_splash);
		getSupportFragmentManager().beginTransaction()
				.commit();
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive()");
				// Engine started
				if (NativeService.ACTION_STATE_EVENT.equals(action)) {
					// A broadcast whose started extra is false or missing is ignored, and the
					// splash keeps waiting.
					if (intent.getBooleanExtra("started", false)) {
						// When the database check passes, the handler is signalled at once;
						// otherwise copyData runs off the main thread first.
						if(AttributionDBUtils.checkDataBaseOfName()){
							mhandler.sendEmptyMessage(0);
						}else{
							new Thread() {
								@Override
								public void run() {

									copyData();
									mhandler.sendEmptyMessage(0);
								}

							}.start();
						}
					}
				}

			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NativeService.ACTION_STATE_EVENT);
		registerReceiver(mBroadCastRecv, intentFilter);

	}

	private void copyData(){
	}
	@Override
	protected void onDestroy() {
		// Guards against unregistering a receiver that was never created.
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

}
