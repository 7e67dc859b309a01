/*
 * Stand-in for the SIP engine's timer (not served): a java.util.Timer on a daemon thread, so a
 * pending screen timer never keeps the process alive. The call screen schedules its tasks again on
 * each call event and on resume: a task that is already scheduled (or was cancelled), or a timer
 * that was cancelled, keeps the schedule it has instead of failing.
 */
package org.doubango.ngn.utils;

import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NgnTimer extends Timer {
	private static final String TAG = NgnTimer.class.getCanonicalName();

	public NgnTimer() {
		super(true);
	}

	@Override
	public void schedule(TimerTask task, Date time) {
		try {
			super.schedule(task, time);
		} catch (IllegalStateException e) {
			Log.d(TAG, "not scheduled again: " + e.getMessage());
		}
	}

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		try {
			super.schedule(task, delay, period);
		} catch (IllegalStateException e) {
			Log.d(TAG, "not scheduled again: " + e.getMessage());
		}
	}
}
