/*
 * Stand-in for Huawei HMS com.huawei.hms.support.api.push.HuaweiPush. There is no push server:
 * the push token is made once per installation and kept, with the "receive normal messages"
 * switch, in the app's SharedPreferences file "hms_push_standin"; calls need a connected client
 * built with PUSH_API. getToken answers with return code 0 and the token, or
 * CLIENT_NOT_CONNECTED; deleteToken forgets the given token; getPushState logs the push state
 * (tag "HuaweiPush"). Reads no setting.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.util.UUID;

public final class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    /** Return code of a call made with a client that is not connected or not built for PUSH_API. */
    public static final int CLIENT_NOT_CONNECTED = 907135001;

    private static final String PREFS = "hms_push_standin";

    private HuaweiPush() {
    }

    public static final class HuaweiPushApi {

        private HuaweiPushApi() {
        }

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            TokenResp resp;
            if (!usable(client)) {
                resp = new TokenResp(CLIENT_NOT_CONNECTED, null);
            } else {
                SharedPreferences prefs = prefs(client);
                String token = prefs.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("token", token).apply();
                }
                resp = new TokenResp(0, token);
            }
            return new ReadyResult<TokenResult>(new TokenResult(resp));
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
            if (usable(client) && token != null && token.equals(prefs(client).getString("token", null))) {
                prefs(client).edit().remove("token").apply();
            }
        }

        public static void getPushState(HuaweiApiClient client) {
            boolean connected = usable(client);
            boolean receiving = connected && prefs(client).getBoolean("receive_normal_msg", true);
            Log.i("HuaweiPush", "push state: connected=" + connected + ", receive normal messages=" + receiving);
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            if (usable(client)) {
                prefs(client).edit().putBoolean("receive_normal_msg", enable).apply();
            }
        }

        private static boolean usable(HuaweiApiClient client) {
            return client != null && client.isConnected() && client.hasApi(PUSH_API);
        }

        private static SharedPreferences prefs(HuaweiApiClient client) {
            return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /** A result known at once; a callback gets it on the main thread. */
    private static final class ReadyResult<R> implements PendingResult<R> {
        private final R result;

        ReadyResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public void setResultCallback(final ResultCallback<R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
