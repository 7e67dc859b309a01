/*
 * Hosts GroupRoomListFragment as the screen's only fragment.
 */
package com.fenvero.acrophone.ui.message;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class GroupRoomListActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new GroupRoomListFragment();
	}

}
