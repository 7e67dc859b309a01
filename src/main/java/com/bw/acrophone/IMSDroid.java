package com.bw.acrophone;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.receiver.AutoStartBroadcastReceiver;
import com.fenvero.acrophone.util.ConfigConstant;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppService;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnConfigurationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up logging, crash reports, location, push and the picture and location
 * folders at start, keeps the open activities so the app can be closed or restarted as a whole,
 * and hands out the system services the call screen needs.
 */
public class IMSDroid extends NgnApplication {
	private static final String TAG = IMSDroid.class.getCanonicalName();

	private static IMSDroid sInstance;
	private static Handler sMainHandler;
	private static SensorManager sSensorManager;
	private static PowerManager sPowerManager;
	private static KeyguardManager sKeyguardManager;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public IMSDroid() {
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		sMainHandler = new Handler(Looper.getMainLooper());

		LogUtil.init(this);
		LogUtil.getLogger(IMSDroid.class).info("application started, version " + getVersionName());

		CrashReport.initCrashReport(getApplicationContext());

		initPushChannel();

		LocationHelper.getInstance().init(getApplicationContext());

		new File(Util.PICPATH).mkdirs();
		new File(Util.LOCATIONPATH).mkdirs();
	}

	/**
	 * Records the device and its push channel for the phone info sent to the server (Huawei
	 * devices use HMS push, the others Xiaomi push) and registers with Xiaomi push when that is
	 * the channel.
	 */
	private void initPushChannel() {
		INgnConfigurationService config = Engine.getInstance().getConfigurationService();
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		int pushType = "HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)
				? ConfigConstant.HW_PUSH_TYPE : ConfigConstant.MI_PUSH_TYPE;
		config.putString(ConfigConstant.MOBILE_MODEL, manufacturer.length() == 0 ? "other" : manufacturer.toLowerCase());
		config.putString(ConfigConstant.MOBILE_IMEI, DefenceUtil.getDeviceId(this));
		config.putInt(ConfigConstant.MOBILE_PUSH_TYPE, pushType);
		config.commit();
		if (pushType == ConfigConstant.MI_PUSH_TYPE) {
			MiPushClient.registerPush(this, getString(R.string.mipush_app_id), getString(R.string.mipush_app_key));
		}
	}

	public static IMSDroid getInstance() {
		return sInstance;
	}

	/**
	 * Whether a service of this class runs in the app.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		return new AutoStartBroadcastReceiver().isServiceRunning(context, serviceClassName);
	}

	public static void runInUiThread(Runnable runnable) {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		sMainHandler.post(runnable);
	}

	public static String getVersionName() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package not found", e);
			return "";
		}
	}

	public static SensorManager getSensorManager() {
		if (sSensorManager == null) {
			sSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		}
		return sSensorManager;
	}

	public static PowerManager getPowerManager() {
		if (sPowerManager == null) {
			sPowerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		}
		return sPowerManager;
	}

	public static KeyguardManager getKeyguardManager() {
		if (sKeyguardManager == null) {
			sKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
		}
		return sKeyguardManager;
	}

	/**
	 * True when the proximity sensor cannot be used to tell near from far: there is none, or its
	 * range is not positive.
	 */
	public static boolean isBuggyProximitySensor() {
		SensorManager sensorManager = getSensorManager();
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		return sensor == null || sensor.getMaximumRange() <= 0;
	}

	public void addActivity(Activity activity) {
		synchronized (mActivities) {
			if (!mActivities.contains(activity)) {
				mActivities.add(activity);
			}
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (mActivities) {
			mActivities.remove(activity);
		}
	}

	private void finishActivities() {
		final List<Activity> activities;
		synchronized (mActivities) {
			activities = new ArrayList<Activity>(mActivities);
			mActivities.clear();
		}
		runInUiThread(new Runnable() {
			@Override
			public void run() {
				for (Activity activity : activities) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		});
	}

	private void stopServices() {
		stopService(new Intent(this, XmppService.class));
		ConnectionUtils.resetConnection();
		if (Engine.getInstance().isStarted()) {
			Engine.getInstance().stop();
		}
	}

	/**
	 * Closes the app: its activities, the XMPP service and connection and the engine, then ends
	 * the process.
	 */
	public void exitApp() {
		LogUtil.getLogger(IMSDroid.class).info("exit app");
		finishActivities();
		stopServices();
		runInUiThread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Starts the app afresh from its launcher screen: closes the activities, the XMPP service
	 * and connection, which routes the launcher to the login.
	 */
	public void startNewApp() {
		LogUtil.getLogger(IMSDroid.class).info("start new app");
		finishActivities();
		stopServices();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
