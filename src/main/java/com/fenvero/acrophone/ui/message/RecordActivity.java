/*
 * Activity whose only content is a new RecordFragment, supplied through SingleFragmentActivity's
 * factory method.
 */
package com.fenvero.acrophone.ui.message;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class RecordActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new RecordFragment();
	}

}
