/*
 * Hosts a RoomListFragment as the single fragment provided through SingleFragmentActivity's
 * createFragment.
 */
package com.fenvero.acrophone.ui.room;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class RoomListActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new RoomListFragment();
    }
}
