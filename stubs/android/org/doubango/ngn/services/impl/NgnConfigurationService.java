/*
 * Stand-in for the SIP engine's configuration service (not served): the engine's settings and the
 * app's own keys, kept in the application's SharedPreferences file "ngn_configuration".
 */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnConfigurationService;

/**
 * Each put writes into one shared SharedPreferences editor under its lock, and only commit()
 * writes the staged values; a get reads the preferences directly, so it does not see a put made
 * without commit until commit() has run.
 */
public class NgnConfigurationService extends NgnBaseService implements INgnConfigurationService {
	private static final String TAG = NgnConfigurationService.class.getCanonicalName();
	private static final String PREFERENCES_NAME = "ngn_configuration";

	private final SharedPreferences mPreferences;
	private final SharedPreferences.Editor mEditor;

	public NgnConfigurationService() {
		super();
		mPreferences = NgnApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	@Override
	public boolean start() {
		Log.d(TAG, "starting...");
		return true;
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		return true;
	}

	@Override
	public boolean putString(String entry, String value, boolean commit) {
		synchronized (mEditor) {
			mEditor.putString(entry, value);
		}
		return commit ? commit() : true;
	}

	@Override
	public boolean putString(String entry, String value) {
		return putString(entry, value, false);
	}

	@Override
	public boolean putInt(String entry, int value, boolean commit) {
		synchronized (mEditor) {
			mEditor.putInt(entry, value);
		}
		return commit ? commit() : true;
	}

	@Override
	public boolean putInt(String entry, int value) {
		return putInt(entry, value, false);
	}

	@Override
	public boolean putBoolean(String entry, boolean value, boolean commit) {
		synchronized (mEditor) {
			mEditor.putBoolean(entry, value);
		}
		return commit ? commit() : true;
	}

	@Override
	public boolean putBoolean(String entry, boolean value) {
		return putBoolean(entry, value, false);
	}

	@Override
	public String getString(String entry, String defaultValue) {
		return mPreferences.getString(entry, defaultValue);
	}

	@Override
	public int getInt(String entry, int defaultValue) {
		return mPreferences.getInt(entry, defaultValue);
	}

	@Override
	public boolean getBoolean(String entry, boolean defaultValue) {
		return mPreferences.getBoolean(entry, defaultValue);
	}

	@Override
	public boolean commit() {
		synchronized (mEditor) {
			return mEditor.commit();
		}
	}
}
