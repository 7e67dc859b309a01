/*
 * Opens the contact editor: createFragment reads the edit member id, group id and jid from the
 * launching intent, each null when absent, and hands them to ContactEditFragment.newInstance.
 */
package com.fenvero.acrophone.ui.contacts;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class ContactEditActivity extends SingleFragmentActivity{
    @Override
    public Fragment createFragment() {
        String memberId = getIntent().getStringExtra("com.fenvero.acrophone.contact.edit_member_id");
        String groupId = getIntent().getStringExtra("com.fenvero.acrophone.contact.edit_group_id");
        String jid = getIntent().getStringExtra("com.fenvero.acrophone.contact.edit_jid");

        return ContactEditFragment.newInstance(memberId,groupId,jid);
    }
}
