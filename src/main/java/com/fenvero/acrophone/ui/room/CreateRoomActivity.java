package com.fenvero.acrophone.ui.room;

import android.support.v4.app.Fragment;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.SingleFragmentActivity;

/**
 * Hosts one CreateRoomFragment. The fragment reads this activity's extras ("from", "RoomJid",
 * "list", "roomName") and sets this activity's result, which reaches a caller that started it for
 * a result, such as LeaveFragment.
 */
public class CreateRoomActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new CreateRoomFragment();
    }

    /**
     * Back follows the fragment's rules: on the organization tab below the root unit it moves up
     * one unit instead of closing the screen. The fragment is looked up in the container, so a
     * fragment restored after a configuration change gets the key too.
     */
    @Override
    public void onBackPressed() {
        CreateRoomFragment fragment = (CreateRoomFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.onBackPressed();
    }
}
