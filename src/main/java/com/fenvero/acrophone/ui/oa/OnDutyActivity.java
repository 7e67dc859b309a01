package com.fenvero.acrophone.ui.oa;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

/**
 * Hosts the duty log (OnDutyFragment), opened from the OA tab.
 */
public class OnDutyActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new OnDutyFragment();
    }
}
