/*
 * Receives broadcasts and only logs each intent's action at debug level; it starts nothing and
 * keeps no state.
 */
package com.fenvero.acrophone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvero.acrophone.util.LogUtil;

import org.apache.log4j.Logger;

public class DaemonBroadcastReceiver extends BroadcastReceiver {

    private Logger mLogger = LogUtil.getLogger(getClass());

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.debug("onReceive " + intent.getAction());
    }
}
