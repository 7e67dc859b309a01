/*
 * Activity that shows a ContactGroupFragment as its single fragment through
 * SingleFragmentActivity.
 */
package com.fenvero.acrophone.ui.contacts;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class ContactGroupActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new ContactGroupFragment();
    }

}
