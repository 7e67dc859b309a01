/*
 * Static getters and setters over the application's default shared preferences, fetched from
 * IMSDroid.getContext() on each call; setters write with commit, which blocks until the value is
 * stored, so the next getter already sees it.
 */
package com.fenvero.acrophone.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bw.acrophone.IMSDroid;

/**
 * App-wide values (chosen city, region code, saved route points ...) kept in the application's
 * default shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(IMSDroid.getContext());
    }

    public static String getStringValue(String key, String defValue) {
        // Gives defValue when the key has never been set.
        return getPreferences().getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static int getIntValue(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }
}
