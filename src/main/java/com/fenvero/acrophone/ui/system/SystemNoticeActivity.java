/*
 * Hosts the system notice list by giving SingleFragmentActivity a new SystemNoticeFragment.
 */
package com.fenvero.acrophone.ui.system;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class SystemNoticeActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new SystemNoticeFragment();
    }
}
