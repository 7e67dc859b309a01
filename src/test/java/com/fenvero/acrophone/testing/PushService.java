package com.fenvero.acrophone.testing;

import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

/**
 * Plays the phone's push services: delivers a message to the app the way the Xiaomi push SDK
 * (a broadcast to the app's PushMessageReceiver) and Huawei's push service (the HMS broadcast
 * with the message text in "msg") do.
 */
public final class PushService {

    private PushService() {
    }

    /** A Xiaomi pass-through message with its content and extras, as the app's receiver gets it. */
    public static void xiaomi(String title, String content, Map<String, String> extras) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi" + System.nanoTime());
        message.setTitle(title);
        message.setContent(content);
        message.setPassThrough(1);
        if (extras != null) {
            message.getExtra().putAll(extras);
        }
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setPackage(AppDriver.app().getPackageName());
        intent.putExtra("mipush_message", message);
        AppDriver.app().sendBroadcast(intent);
        AppDriver.settle(100);
    }

    /** A Huawei push message (JSON text), as the HMS push service broadcasts it. */
    public static void huawei(String json) {
        Intent intent = new Intent("com.huawei.android.push.intent.RECEIVE");
        intent.setPackage(AppDriver.app().getPackageName());
        intent.putExtra("msg", json);
        AppDriver.app().sendBroadcast(intent);
        AppDriver.settle(100);
    }
}
