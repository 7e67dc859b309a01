/*
 * Receives media-button broadcasts and builds a text label of the key for logging. On a key-down
 * it sends a broadcast with action "android.intent.action.MEDIA_BUTTON_BROADCAST" through the
 * IMSDroid context. Key-up events and other intent actions send nothing.
 */
package com.fenvero.acrophone.poc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.bw.acrophone.IMSDroid;

public class PressDownAudioRecevier extends BroadcastReceiver{
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("PressDownReceiver", "PressDownReceiver执行到");
        String intentAction = intent.getAction();
        
        // The extra is read before the action check but only used inside it, so a non-media intent
        // with no key event is not touched.
        KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            int keyCode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();
            keyEvent.getEventTime();
            
            // The key codes are distinct, so at most one name is appended; any other key leaves
            // the label empty.
            StringBuilder sb = new StringBuilder();
            
            if(KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
                sb.append("KEYCODE_MEDIA_NEXT");
            }
            
            if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
            }
            
            if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
                sb.append("KEYCODE_HEADSETHOOK");
            }
            
            if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
                sb.append("KEYCODE_MEDIA_PREVIOUS");
            }

            if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
                sb.append("KEYCODE_MEDIA_STOP");
            }

            // The relay fires on every key-down whatever the code, so a listed key and an unlisted
            // one both trigger it.
            if (keyAction == KeyEvent.ACTION_DOWN) {
                //发生了Button按下的广播
            	
            	 Log.i("PressDownReceiver", sb.toString());
            	 
                 Intent send = new Intent();
                 send.setAction("android.intent.action.MEDIA_BUTTON_BROADCAST");
                 // The relayed intent carries no extras, so its receivers cannot tell which key or
                 // event time caused it.
                 IMSDroid.getContext().sendBroadcast(send);
                
            }
        }
    }


}
