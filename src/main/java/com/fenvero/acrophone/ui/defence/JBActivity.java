/*
 * Hosts a JBFragment as the single fragment in the shared activity shell.
 */
package com.fenvero.acrophone.ui.defence;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class JBActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new JBFragment();
    }
}
