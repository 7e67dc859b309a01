/*
 * Hosts a LocationFragment from the view package as this activity's only fragment.
 */
package com.fenvero.acrophone.ui;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.view.LocationFragment;

public class LocationActivity extends  SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new LocationFragment();
    }
}
