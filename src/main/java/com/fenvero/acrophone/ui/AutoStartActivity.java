/*
 * Hosts an AutoStartFragment as this activity's single fragment.
 */
package com.fenvero.acrophone.ui;

import android.support.v4.app.Fragment;

public class AutoStartActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new AutoStartFragment();
    }
}
