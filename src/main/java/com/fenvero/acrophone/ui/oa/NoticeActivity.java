/*
 * Hosts a single NewsFragmentFour, built fresh each time the activity asks for its fragment.
 */
package com.fenvero.acrophone.ui.oa;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class NoticeActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new NewsFragmentFour();
    }
}
