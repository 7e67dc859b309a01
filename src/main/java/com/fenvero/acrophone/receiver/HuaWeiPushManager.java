/*
 * Manages the app's one connection to Huawei Mobile Services push. A lazily created shared
 * instance holds a HuaweiApiClient and the Activity that last initialized it. initHuaWeiPush
 * starts the connection, and the client reports back through the callbacks implemented here: on
 * connection it requests a push token, and on failure it asks HuaweiApiAvailability to resolve
 * errors the user can fix, using the stored Activity. getToken and delToken check the connection
 * first. delToken, on a background thread, removes the token saved under "push_token" in the
 * engine's configuration.
 */
package com.fenvero.acrophone.receiver;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaWeiPushManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener
{

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static HuaWeiPushManager haWeiPushManager;

    private HuaweiApiClient huaweiApiClient;

    private Activity context;

    private HuaWeiPushManager()
    {
        
    }
    
    /**
     * Synchronized so that two threads calling on first use cannot create two instances; the
     * private constructor leaves this method as the only way to get one.
     */
    public static synchronized HuaWeiPushManager getInstance()
    {
        if(haWeiPushManager==null)
        {
            haWeiPushManager = new HuaWeiPushManager();
        }

        return haWeiPushManager;
    }
    
    public void initHuaWeiPush(Activity context)
    {
        // Each call disconnects any previous client, then builds and connects a new client and
        // replaces the field, so later calls use the newest one.
        if (huaweiApiClient != null)
        {
            huaweiApiClient.disconnect();
        }
        huaweiApiClient =
                new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();

        huaweiApiClient.connect();

        Log.i("HuaweiPush", "AppID:" + huaweiApiClient.getAppID());
        // onConnectionFailed passes this Activity to resolveError.
        this.context = context;
    }

    @Override
    public void onConnected()
    {
        Log.i("HuaweiPush", "onConnected, IsConnected: " + huaweiApiClient.isConnected());

        // A token is requested each time the client reports a connection.
        getToken();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.i("HuaweiPush", "onConnectionFailed, ErrorCode: " + result.getErrorCode());
        if(HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode()))
        {
            Log.i("HuaweiPush", "onConnectionFailed, resolveError: " + result.getErrorCode());
            // Only user-resolvable error codes reach this call; other codes are just logged.
            HuaweiApiAvailability.getInstance().resolveError(context, result.getErrorCode(), 1000);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.i("HuaweiPush",
                "onConnectionSuspended, cause: " + cause + ", IsConnected: " + huaweiApiClient.isConnected());
    }

    public void getToken()
    {
        // Without a connected client the request is skipped and only logged.
        if (!isConnected())
        {
            Log.i("HuaweiPush", "get token failed, " + "HMS is disconnect.");
            return;
        }
        // The call returns a PendingResult, and the outcome arrives through the callback set below
        // rather than as a return value.
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>()
        {

            @Override
            public void onResult(TokenResult result)
            {
            }

        });
    }

    public boolean isConnected()
    {
        // The null check comes first so that calls made before initHuaWeiPush has built a client
        // return false instead of failing.
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }

    private void getState()
    {
        if (!isConnected())
        {
            Log.d("HuaweiPush", "get push state failed, " + "HMS is disconnect.");
            return;
        }
        // getPushState runs on a new thread, not the caller's.
        new Thread()
        {
            @Override
            public void run()
            {
                HuaweiPush.HuaweiPushApi.getPushState(huaweiApiClient);
            }
        }.start();
    }

    public void delToken()
    {
        if (huaweiApiClient != null && huaweiApiClient.isConnected())
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String deltoken = Engine.getInstance().getConfigurationService().getString("push_token", "");

                        // A missing stored token comes back as the "" default and, like an empty
                        // one, skips the API call.
                        if (!TextUtils.isEmpty(deltoken) && huaweiApiClient != null)
                        {
                            HuaweiPush.HuaweiPushApi.deleteToken(huaweiApiClient, deltoken);
                            Log.i("HuaweiPush", "delete token.");
                        }
                        else
                        {
                            Log.i("HuaweiPush", "delete token's params is invalid.");
                        }

                        //清空相关字段
                        Engine.getInstance().getConfigurationService().putString("push_token", "");
                        // The stored token is blanked and committed whether or not deleteToken was
                        // called.
                        Engine.getInstance().getConfigurationService().commit();
                    }
                    catch (Exception e)
                    {
                        // An exception from the engine, the configuration or deleteToken is only
                        // logged, and it can leave the stored token in place.
                        Log.i("HuaweiPush", "delete token exception, " + e.toString());
                    }
                }
            }.start();
        }
        else
        {
            // When the client is not connected nothing is deleted, and the stored token stays as
            // it was.
            Log.i("HuaweiPush", "delete token failed, " + "HMS is disconnect.");
        }
    }


}
