/*
 * Shows a single fragment from createFragment in fragment_container, adding it only when the
 * FragmentManager has not already restored one. The activity registers itself with IMSDroid in
 * onCreate and removes itself in onDestroy. On each resume where the XMPP connection is missing or
 * unauthenticated, it broadcasts network_activated with connect_xmpp, plus connect_sip when SIP is
 * unregistered.
 */
package com.fenvero.acrophone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.util.UiUtils;

public abstract class SingleFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        IMSDroid.getInstance().addActivity(this);
        setContentView(R.layout.activity_single_fragment);
        UiUtils.compat(this,getResources().getColor(R.color.colorPrimaryDark));
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container,fragment).commit();
        }
    }

    /**
     * Called only when the container is empty, so it is not called again after a configuration
     * change restores the fragment.
     */
    public abstract Fragment createFragment() ;

    @Override
    protected void onDestroy() {
        IMSDroid.getInstance().removeActivity(this);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!ConnectionUtils.isConnect() || !ConnectionUtils.getConnection().isAuthenticated()){
           LogUtil.getLogger(getClass()).error("XMPP 未连接，发送重连广播");
            Intent intent = new Intent("network_activated");
            if(!ConnectionUtils.isConnect() || !ConnectionUtils.getConnection().isAuthenticated()){
                intent.putExtra("connect_xmpp",true);
            }
            // A failing SIP lookup is ignored, and the intent is then sent without connect_sip.
            try{
                if(!Engine.getInstance().getSipService().isRegistered()){
                    intent.putExtra("connect_sip",true);
                }
            }catch (Exception e){

            }
            sendBroadcast(intent);
        }
    }
}
