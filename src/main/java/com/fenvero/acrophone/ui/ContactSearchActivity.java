/*
 * Hosts a ContactSearchFragment as this activity's single fragment.
 */
package com.fenvero.acrophone.ui;

import android.support.v4.app.Fragment;

public class ContactSearchActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return (Fragment)new ContactSearchFragment();
    }
}
