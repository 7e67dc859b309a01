/*
 * Test screen whose buttons open other screens. btnOnClick, reached from the layout, maps each
 * button id to an activity class and starts it with an explicit Intent. Unknown ids do nothing.
 */
package com.fenvero.acrophone.xmpp.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.contacts.ContactEditActivity;

public class XmppTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmpp_test);
	}

	public void btnOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_contacts:
			// The show-contacts button opens ContactEditActivity from the contacts UI, not this
			// package's ContactsActivity.
			startNewScreen(ContactEditActivity.class);
			break;
		case R.id.btn_show_contacts_other:
			startNewScreen(ContactsOtherActivity.class);
			break;
		case R.id.btn_add_roster:
			startNewScreen(AddFriendActivity.class);
			break;

		default:
			break;
		}
	}

	private void startNewScreen(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}
}
