/*
 * Stand-in for the SIP engine (not served): the singleton that owns the engine's services. They
 * are created on first use; start() starts them, applies the configured codecs and video size to
 * the media stack stand-in and starts the background service, stop() undoes that.
 */
package org.doubango.ngn;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnContactService;
import org.doubango.ngn.services.INgnDatabaseService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.INgnSoundService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnContactService;
import org.doubango.ngn.services.impl.NgnDatabaseService;
import org.doubango.ngn.services.impl.NgnHistoryService;
import org.doubango.ngn.services.impl.NgnSipService;
import org.doubango.ngn.services.impl.NgnSoundService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tmedia_pref_video_size_t;

/**
 * start and stop are synchronized and guarded by mStarted, so a repeated call returns true without
 * doing any work. stop stops the services in the reverse of start's order. start returns the AND
 * of the services' results, yet marks the engine started even when one of them fails. An unknown
 * video size, or a background service that cannot start, is only logged.
 */
public class NgnEngine {
	private static final String TAG = NgnEngine.class.getCanonicalName();

	protected static NgnEngine sInstance;

	protected final NotificationManager mNotifManager;
	protected boolean mStarted;
	protected Activity mMainActivity;

	private INgnConfigurationService mConfigurationService;
	private INgnDatabaseService mDatabaseService;
	private INgnHistoryService mHistoryService;
	private INgnContactService mContactService;
	private INgnSipService mSipService;
	private INgnSoundService mSoundService;

	protected NgnEngine() {
		final Context context = NgnApplication.getContext();
		mNotifManager = context == null ? null
				: (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The engine the app created, or null before it did. The app's subclass creates it.
	 */
	public static NgnEngine getInstance() {
		return sInstance;
	}

	public synchronized boolean start() {
		if (mStarted) {
			return true;
		}
		boolean success = getConfigurationService().start();
		success &= getDatabaseService().start();
		success &= getHistoryService().start();
		success &= getContactService().start();
		success &= getSoundService().start();
		success &= getSipService().start();

		final INgnConfigurationService config = getConfigurationService();
		SipStack.setCodecs_2(config.getInt(NgnConfigurationEntry.MEDIA_CODECS, NgnConfigurationEntry.DEFAULT_MEDIA_CODECS));
		try {
			MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(config.getString(
					NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE)));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Unknown video size " + e.getMessage());
		}

		final Context context = NgnApplication.getContext();
		try {
			context.startService(new Intent(context, getNativeServiceClass()));
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to start the native service", e);
		}

		mStarted = true;
		Log.d(TAG, "started: " + success);
		return success;
	}

	public synchronized boolean stop() {
		if (!mStarted) {
			return true;
		}
		boolean success = getSipService().stop();
		success &= getSoundService().stop();
		success &= getContactService().stop();
		success &= getHistoryService().stop();
		success &= getDatabaseService().stop();
		success &= getConfigurationService().stop();

		final Context context = NgnApplication.getContext();
		context.stopService(new Intent(context, getNativeServiceClass()));

		mStarted = false;
		return success;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	public void setMainActivity(Activity mainActivity) {
		mMainActivity = mainActivity;
	}

	public Activity getMainActivity() {
		return mMainActivity;
	}

	public synchronized INgnConfigurationService getConfigurationService() {
		if (mConfigurationService == null) {
			mConfigurationService = new NgnConfigurationService();
		}
		return mConfigurationService;
	}

	public synchronized INgnDatabaseService getDatabaseService() {
		if (mDatabaseService == null) {
			mDatabaseService = new NgnDatabaseService();
		}
		return mDatabaseService;
	}

	public synchronized INgnHistoryService getHistoryService() {
		if (mHistoryService == null) {
			mHistoryService = new NgnHistoryService();
		}
		return mHistoryService;
	}

	public synchronized INgnContactService getContactService() {
		if (mContactService == null) {
			mContactService = new NgnContactService();
		}
		return mContactService;
	}

	public synchronized INgnSipService getSipService() {
		if (mSipService == null) {
			mSipService = new NgnSipService();
		}
		return mSipService;
	}

	public synchronized INgnSoundService getSoundService() {
		if (mSoundService == null) {
			mSoundService = new NgnSoundService();
		}
		return mSoundService;
	}

	/**
	 * The background service the engine runs; the app names its own subclass.
	 */
	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return NgnNativeService.class;
	}
}
