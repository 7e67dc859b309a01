/*
 * Shows a NewsFragment, supplied through the single-fragment host's createFragment hook.
 */
package com.fenvero.acrophone.ui.defence;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class NewsActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new NewsFragment();
    }
}
