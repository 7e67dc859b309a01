/*
 * Restarts the XMPP background service whenever this receiver gets any broadcast. It logs the
 * action, then starts XmppService only if the user has logged in before, the saved auto-login
 * setting is on, and ActivityManager does not list the service as already running.
 */
package com.fenvero.acrophone.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppService;

import java.util.List;

public class AutoStartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.getLogger(AutoStartBroadcastReceiver.class).debug(intent.getAction());
        startMainService(context);
    }

    private void startMainService(Context context) {
        XMPPConfiguration xmppConfig = new XMPPConfiguration(context);
        // Defaults to false, so a device that has never completed a login never auto-starts.
        boolean isLoged = xmppConfig.getBoolean("already_loged", false);
        if (isLoged) {
            LogUtil.getLogger(AutoStartBroadcastReceiver.class).debug("开始自启动");
            boolean isSaveAutoLogin =xmppConfig.getBoolean("login_saveautologin",Constants.DEFAULT_SAVEAUTOLOGIN);
            // The running check prevents a second start request. For a top-level class, the
            // canonical name compared here equals the class name that the running-service entries
            // report.
            if (isSaveAutoLogin && !isServiceRunning(context, XmppService.class.getCanonicalName())){
                Intent service = new Intent(context, XmppService.class);
                context.startService(service);
            }
        }else {
            LogUtil.getLogger(AutoStartBroadcastReceiver.class).debug("不进行自启动");
        }
    }

    public boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        // An empty list means nothing matches, so the method returns false early.
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceClassName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
