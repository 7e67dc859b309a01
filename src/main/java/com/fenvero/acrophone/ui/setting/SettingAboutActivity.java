/*
 * Hosts the about-and-help screen by returning a new SettingAboutFragment from createFragment for
 * the single-fragment activity base.
 */
package com.fenvero.acrophone.ui.setting;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class SettingAboutActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new SettingAboutFragment();
    }
}
