/*
 * Opens a contact's detail screen: createFragment reads the member id, jid and is_unit flag (false
 * when absent) from the launching intent and passes them to ContactDetailFragment.newInstance.
 */
package com.fenvero.acrophone.ui.contacts;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class ContactDetailActivity extends SingleFragmentActivity{
    @Override
    public Fragment createFragment() {
        String id = getIntent().getStringExtra("com.fenvero.acrophone.contact.member_id");
        String jid = getIntent().getStringExtra("com.fenvero.acrophone.contact.jid");
        boolean isUnit = getIntent().getBooleanExtra("com.fenvero.acrophone.contact.is_unit",false);
        return ContactDetailFragment.newInstance(id,jid,isUnit);
    }
}
