/*
 * Shows LeaveFragment as the single fragment supplied through createFragment.
 */
package com.fenvero.acrophone.ui.oa;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

/**
 * The Activity of leave
 */
public class LeaveActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new LeaveFragment();
    }
}
