package com.bw.acrophone.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Simple library to handle user settings
 */
public class PersonalConfiguration {
	/** Tag name */
	private String TAG = "PersonalConfiguration";
	/** Settings object */
	private SharedPreferences mPersonalConfig;
	/** Settings editor */
	private SharedPreferences.Editor mPersonalConfigEditor;

	/**
	 * Constructor of the class
	 * 
	 * @param context
	 *            Current context
	 */
	public PersonalConfiguration(Context context) {
		// Open settings
		mPersonalConfig = context.getSharedPreferences(
				"com.bw.acrophone.personalconfig",
				Context.MODE_PRIVATE);
		// Open settings editor
		mPersonalConfigEditor = mPersonalConfig.edit();
	}

	/**
	 * Add new value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @param commit
	 *            Commit flag
	 * @return Returns true if value was successfully set
	 */
	public boolean putString(String entry, String value, boolean commit) {
		// All put methods share the one editor made in the constructor. A value staged here stays
		// pending until any commit, including one made for a different entry.
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return false;
		} else {
			mPersonalConfigEditor.putString(entry.toString(), value);
			// Without commit the change is only staged: the getters do not see it, and true means
			// staged, not saved. commit() writes synchronously on the calling thread.
			return commit ? mPersonalConfigEditor.commit() : true;
		}
	}

	/**
	 * Add new string value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @return Returns true if value was successfully set
	 */
	public boolean putString(String entry, String value) {
		// Only stages the value; call commit() or pass commit true to persist it.
		return putString(entry, value, false);
	}

	/**
	 * Add new value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @param commit
	 *            Commit flag
	 * @return Returns true if value was successfully set
	 */
	public boolean putInt(String entry, int value, boolean commit) { 
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return false;
		} else {
			mPersonalConfigEditor.putInt(entry.toString(), value);
			return commit ? mPersonalConfigEditor.commit() : true;
		}
	}

	/**
	 * Add new int value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @return Returns true if value was successfully set
	 * 
	 */
	public boolean putInt(String entry, int value) {
		// As with putString, nothing is saved until a commit.
		return putInt(entry, value, false);
	}

	/**
	 * Add new value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @param commit
	 *            Commit flag
	 * @return Returns true if value was successfully set
	 */
	public boolean putFloat(String entry, float value, boolean commit) {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return false;
		} else {
			mPersonalConfigEditor.putFloat(entry.toString(), value);
			return commit ? mPersonalConfigEditor.commit() : true;
		}
	}

	/**
	 * Add new value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @return Returns true if value was successfully set
	 */
	public boolean putFloat(String entry, float value) {
		return putFloat(entry, value, false);
	}

	/**
	 * Add new value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @param commit
	 *            Commit flag
	 * @return Returns true if value was successfully set
	 */
	public boolean putBoolean(String entry, boolean value, boolean commit) {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return false;
		} else {
			mPersonalConfigEditor.putBoolean(entry.toString(), value);
			return commit ? mPersonalConfigEditor.commit() : true;
		}
	}

	/**
	 * Add new value in settings
	 * 
	 * @param entry
	 *            Value name
	 * @param value
	 *            Value
	 * @return Returns true if value was successfully set
	 */
	public boolean putBoolean(String entry, boolean value) {
		return putBoolean(entry, value, false);
	}

	/**
	 * Get string value from settings
	 * 
	 * @param entry
	 *            Value name
	 * @param defaultValue
	 *            Default value
	 * @return Returns value from settings
	 */
	public String getString(String entry, String defaultValue) {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return defaultValue;
		} else {
			try {
				// Reads use the preferences object, not the editor, so they return only committed
				// values. A key stored under another type throws ClassCastException, which falls
				// through to defaultValue.
				return mPersonalConfig.getString(entry.toString(), defaultValue);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * Get int value from settings
	 * 
	 * @param entry
	 *            Value name
	 * @param defaultValue
	 *            Default value
	 * @return Returns value from settings
	 */
	public int getInt(String entry, int defaultValue) {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return defaultValue;
		} else {
			try {
				// A missing key, or a value stored as another type, gives defaultValue.
				return mPersonalConfig.getInt(entry.toString(), defaultValue);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * Get float value from settings
	 * 
	 * @param entry
	 *            Value name
	 * @param defaultValue
	 *            Default value
	 * @return Returns value from settings
	 */
	public float getFloat(String entry, float defaultValue) {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return defaultValue;
		} else {
			try {
				return mPersonalConfig.getFloat(entry.toString(), defaultValue);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * Get boolean value from settings
	 * 
	 * @param entry
	 *            Value name
	 * @param defaultValue
	 *            Default value
	 * @return Returns value from settings
	 */
	public boolean getBoolean(String entry, boolean defaultValue) {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return defaultValue;
		} else {
			try {
				return mPersonalConfig.getBoolean(entry.toString(), defaultValue);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * Commit preferences
	 * 
	 * @return Returns true if settings were saved
	 */
	public boolean commit() {
		if (mPersonalConfigEditor == null) {
			Log.e(TAG, "Settings are null");
			return false;
		} else {
			// Writes every change staged by earlier put calls, not just the last one, and returns
			// false if the write fails.
			return mPersonalConfigEditor.commit();
		}
	}
}
