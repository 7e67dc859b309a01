/*
 * Stand-in for the SIP engine's background service (not served): the engine starts the app's
 * subclass of it (NgnEngine.getNativeServiceClass()) when it starts and stops it when it stops,
 * which keeps the process alive while the engine runs.
 */
package org.doubango.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NgnNativeService extends Service {
	private static final String TAG = NgnNativeService.class.getCanonicalName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand()");
		return START_STICKY;
	}

	/**
	 * Only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
