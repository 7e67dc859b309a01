package com.fenvero.acrophone.poc.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;

/**
 * POC FEC 设置界面
 */
public class PocSettingActivity extends PreferenceActivity {

	private String Tag = "PocSettingActivity";
	private StoreMapDataUtil store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		store = new StoreMapDataUtil(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		copySettingsToStore();
	}

	@Override
	protected void onPause() {
		super.onPause();
		copySettingsToStore();
	}

	/**
	 * Runs on every resume and pause, so any preference edits are copied into the store when
	 * the screen is left or shown again.
	 */
	private void copySettingsToStore() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String poc_server_ip = settings.getString("poc_server_ip", "<unset>");
		// Ports default to "1000". A non-numeric stored port is skipped and the previously
		// stored port is kept.
		String poc_server_port = settings.getString("poc_server_port", "1000");
		String media_server_ip = settings.getString("media_server_ip", "<unset>");
		String media_server_port = settings.getString("media_server_port", "1000");
		store.putString(AcroPocUtil.POC_SERVICE_HOST, poc_server_ip);
		try {
			store.putInt(AcroPocUtil.POC_SERVICE_PORT,
					Integer.parseInt(poc_server_port));
		} catch (NumberFormatException e) {
			// keep the previously stored port
		}
		store.putString(AcroPocUtil.MEDIA_SERVICE_HOST, media_server_ip);
		try {
			store.putInt(AcroPocUtil.MEDIA_SERVICE_PORT,
					Integer.parseInt(media_server_port));
		} catch (NumberFormatException e) {
			// keep the previously stored port
		}

		// Hosts and ports are committed together in a single call.
		store.commit();
	}
}
