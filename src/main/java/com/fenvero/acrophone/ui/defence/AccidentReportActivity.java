/*
 * Hosts an AccidentReportFragment as the single fragment of this activity.
 */
package com.fenvero.acrophone.ui.defence;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class AccidentReportActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new AccidentReportFragment();
    }
}
