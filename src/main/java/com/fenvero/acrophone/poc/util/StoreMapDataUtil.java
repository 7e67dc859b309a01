/*
 * Wraps the preference file named "StoreMapData" for typed reads and writes. Each instance opened
 * with a Context holds one editor, so values put without commit stay pending until commit is
 * called on that same instance; another instance neither sees nor saves them. The no-argument
 * constructor leaves both fields null, and then every method logs an error and returns false or
 * the given default.
 */
package com.fenvero.acrophone.poc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StoreMapDataUtil {

	private SharedPreferences storeMapdataSettings;
	private SharedPreferences.Editor storeMapdataSettingsEditor;
	private String TAG="StoreMapData";

	public StoreMapDataUtil() {
		
	}
	
	public StoreMapDataUtil(Context context) {
		// MODE_MULTI_PROCESS makes later getSharedPreferences calls reload the file if another
		// process has changed it.
		storeMapdataSettings = context.getSharedPreferences(TAG, Context.MODE_MULTI_PROCESS);
		storeMapdataSettingsEditor = storeMapdataSettings.edit();
	}
	
	/**
	 * With commit false this returns true once the value is staged; otherwise it returns the
	 * result of commit. It returns false if the instance has no editor, and a null entry throws
	 * from toString.
	 */
	public boolean putString(String entry, String value, boolean commit) {
		boolean ret = false;
		if (storeMapdataSettingsEditor == null) {
			Log.e(TAG, "Settings are null");
		} else {
			storeMapdataSettingsEditor.putString(entry.toString(), value);
			ret = true;
			if (commit) {
				ret = storeMapdataSettingsEditor.commit();
			}
		}
		return ret;
	}
	/**
	 * Only stages the value; call commit afterwards to write it.
	 */
	public boolean putString(String entry, String value) {
		return putString(entry, value, false);
	}
	
	public boolean putInt(String entry, int value, boolean commit){
		boolean ret = false;
		if (storeMapdataSettingsEditor == null) {
			Log.e(TAG, "Settings are null");
		} else {
			storeMapdataSettingsEditor.putInt(entry.toString(), value);
			ret = true;
			if (commit) {
				ret = storeMapdataSettingsEditor.commit();
			}
		}
		return ret;
	}
	
	public boolean putInt(String entry, int value){
		return putInt(entry, value, false);
	}
	
	public boolean putFloat(String entry, float value, boolean commit){
		boolean ret=false;
		if (storeMapdataSettingsEditor == null) {
			Log.e(TAG, "Settings are null");
		} else {
			storeMapdataSettingsEditor.putFloat(entry.toString(), value);
			ret = true;
			if (commit) {
				ret = storeMapdataSettingsEditor.commit();
			}
		}
		return ret;
	}
	public boolean putFloat(String entry, float value) {
		return putFloat(entry,value,false);
	}

	public boolean putBoolean(String entry, boolean value, boolean commit){
		boolean ret=false;
		if (storeMapdataSettingsEditor==null) {
			Log.e(TAG, "Settings are null");
		} else {
			storeMapdataSettingsEditor.putBoolean(entry.toString(), value);
			ret=true;
			if (commit) {
				ret=storeMapdataSettingsEditor.commit();
			}
		}
		return ret;
	}
	public boolean putBoolean(String entry, boolean value) {
		return putBoolean(entry,value,false);
	}
	
	public String getString(String entry, String defaultValue) {
		// The editor null check stands for whether the instance was opened with a Context. A
		// stored value of another type makes the read throw, and the caught exception leaves the
		// given default as the result.
		if (storeMapdataSettingsEditor == null) {
			Log.e(TAG, "Settings are null");
		} else {
			try {
				defaultValue =  storeMapdataSettings.getString(entry.toString(),
						defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	public int getInt(String entry, int defaultValue){
		if (storeMapdataSettingsEditor == null) {
			Log.e(TAG, "Settings are null");
		} else {
			try {
				defaultValue = storeMapdataSettings.getInt(entry.toString(), defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
		
	}

	public float  getFloat(String entry, float defaultValue){
		if (storeMapdataSettingsEditor==null) {
			Log.e(TAG, "Settings are null");
		} else {
			try {
				defaultValue=storeMapdataSettings.getFloat(entry.toString(), defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	public boolean  getBoolean(String entry, boolean defaultValue){
		if (storeMapdataSettingsEditor==null) {
			Log.e(TAG, "Settings are null");
		} else {
			try {
				defaultValue=storeMapdataSettings.getBoolean(entry.toString(), defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	
	/**
	 * Writes all staged values synchronously and returns whether the write succeeded.
	 */
	public boolean commit(){
		boolean ret=false;
		if (storeMapdataSettingsEditor==null) {
			Log.e(TAG, "Settings are null");
		} else {
			ret=storeMapdataSettingsEditor.commit();
		}
		return ret;
	}
	
	/**
	 * Removes every stored key and commits right away. Puts already staged on this editor are
	 * applied after the clear, so they survive.
	 */
	public void clear(){
		if (storeMapdataSettingsEditor==null) {
			Log.e(TAG, "Settings are null");
			return;
		}
		storeMapdataSettingsEditor.clear();
		storeMapdataSettingsEditor.commit();
	}
}
