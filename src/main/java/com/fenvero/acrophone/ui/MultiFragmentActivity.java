/*
 * Hosts one fragment at a time in fragment_container and lets callers swap it for another, keeping
 * each swap on the back stack. onCreate registers the activity with IMSDroid, binds the title view
 * and adds the fragment from createFragment only when the container is empty, so a recreated
 * activity keeps the fragment that the FragmentManager restored. onResume sends a
 * network_activated broadcast when the XMPP connection is down or unauthenticated. onDestroy
 * undoes the registration and the binding.
 */
package com.fenvero.acrophone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.util.UiUtils;

/**
 * 支持多页面切换的Fragment容器
 * 使用前继承，并重写createFragment方法
 */
public abstract class MultiFragmentActivity extends AppCompatActivity {

    @Bind(R.id.tv_window_title)
    TextView titleTv;

    /**
     * Set in onCreate; replaceFragment and onDestroy both use it, so neither may run before
     * onCreate.
     */
    public FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        IMSDroid.getInstance().addActivity(this);
        setContentView(R.layout.activity_multi_fragment);
        UiUtils.compat(this,getResources().getColor(R.color.colorPrimaryDark));
        ButterKnife.bind(this);
        mFragmentManager = getSupportFragmentManager();
        Fragment fragment = mFragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            mFragmentManager.beginTransaction().add(R.id.fragment_container,fragment).commit();
        }
    }

    public abstract Fragment createFragment() ;

    /**
     * The replaced fragment goes onto the back stack under tag, which may be null, so Back returns
     * to it; the open transition animates the swap.
     */
    public void replaceFragment(Fragment fragment, @Nullable String tag){

        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container,fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Works only after ButterKnife.bind in onCreate; once onDestroy unbinds, titleTv is null.
     */
    public void setTitle(String title){
        titleTv.setText(title);
    }

    @Override
    protected void onDestroy() {
        IMSDroid.getInstance().removeActivity(this);
        ButterKnife.unbind(MultiFragmentActivity.this);
        try{
            // Pops every back-stack entry; any exception is only logged, so super.onDestroy still
            // runs.
            mFragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }catch (Exception e){
            LogUtil.getLogger(getClass()).info(e.getMessage()+"MultiFragment----popBackStack");
        }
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
            // If the SIP lookup throws, the exception is swallowed and the broadcast goes out
            // without connect_sip.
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
