package com.bw.acrophone.Utils;

import android.content.Context;
import android.net.TrafficStats;

/**
 * The network speed of the app: the bytes it sent and received since the last reading, divided
 * by the reading interval.
 */
public class TrafficInfo {
	private final int mUid;
	private final int mIntervalSeconds;
	private long mLastBytes;

	/**
	 * intervalSeconds: how many seconds lie between two readings.
	 */
	public TrafficInfo(Context context, int intervalSeconds) {
		mUid = context.getApplicationInfo().uid;
		mIntervalSeconds = Math.max(1, intervalSeconds);
	}

	private long totalBytes() {
		long rx = TrafficStats.getUidRxBytes(mUid);
		long tx = TrafficStats.getUidTxBytes(mUid);
		return Math.max(0, rx) + Math.max(0, tx);
	}

	/**
	 * Starts counting from now.
	 */
	public void init() {
		mLastBytes = totalBytes();
	}

	/**
	 * Kilobytes per second since the last reading.
	 */
	public long getCurrentNetSpeed() {
		long now = totalBytes();
		long speed = (now - mLastBytes) / 1024 / mIntervalSeconds;
		mLastBytes = now;
		return Math.max(0, speed);
	}
}
