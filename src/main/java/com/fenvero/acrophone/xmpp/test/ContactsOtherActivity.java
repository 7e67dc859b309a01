/*
 * Activity hosting one ContactsOtherFragment, supplied through SingleFragmentActivity's
 * createFragment hook.
 */
package com.fenvero.acrophone.xmpp.test;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

/**
 * 使用observable机制实现联系人更新
 */
public class ContactsOtherActivity extends SingleFragmentActivity {
	@Override
	public Fragment createFragment() {
		return new ContactsOtherFragment();
	}
}
