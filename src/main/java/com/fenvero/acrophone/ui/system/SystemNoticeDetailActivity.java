/*
 * Hosts one notice's detail view by giving SingleFragmentActivity a new
 * SystemNoticeDetailFragment.
 */
package com.fenvero.acrophone.ui.system;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class SystemNoticeDetailActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new SystemNoticeDetailFragment();
    }
}
