/*
 * Hosts a DebugFragment as the single fragment of SingleFragmentActivity, returned from
 * createFragment.
 */
package com.fenvero.acrophone.ui.debug;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class DeveloperActivity extends SingleFragmentActivity {
	@Override
	public Fragment createFragment() {
		return new DebugFragment();
	}
}
