/*
 * Hosts the introduce fragment as its single fragment and lets that fragment decide what the back
 * key does.
 */
package com.fenvero.acrophone.ui.setting;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.fenvero.acrophone.ui.SingleFragmentActivity;

public class SettingIntroduceActivity extends SingleFragmentActivity{

    public SettingIntroduceFragment introduceFragment;
    @Override
    public Fragment createFragment() {
        introduceFragment = new SettingIntroduceFragment();
        return introduceFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // createFragment must already have run so that introduceFragment is set. If the
                // fragment returns true, the activity closes. If it returns false, this method
                // returns false so the key goes on to default handling.
                if(introduceFragment.onKeyDown(keyCode,event)){
                    finish();
                } else {
                    returnValue = false;
                }
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }
}
