/*
 * Activity hosting one AddFriendFragment, supplied through SingleFragmentActivity's createFragment
 * hook.
 */
package com.fenvero.acrophone.xmpp.test;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class AddFriendActivity extends SingleFragmentActivity{
	@Override
	public Fragment createFragment() {
		return new AddFriendFragment();
	}
}
