/*
 * Hosts a ChatFileFragment created from the launching intent's extras and routes the back key to
 * it.
 */
package com.fenvero.acrophone.ui;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class ChatFileActivity extends SingleFragmentActivity {
    /**
     * Set in createFragment and read by onKeyDown, so key handling relies on createFragment having
     * run first.
     */
    private ChatFileFragment fragment;
    @Override
    public Fragment createFragment() {
        fragment = ChatFileFragment.newInstance(getIntent()
                .getExtras());
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back key-down the fragment's onBack result says whether the event is handled; other
        // keys get default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            return fragment.onBack();
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }
}
