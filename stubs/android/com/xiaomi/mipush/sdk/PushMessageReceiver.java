/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.PushMessageReceiver: the app's push
 * receiver (registered in the manifest for the actions below) gets each push and command result
 * as a broadcast to its own package, with the message as the Serializable extra "mipush_message",
 * and this base class hands it to the matching callback:
 * - "com.xiaomi.mipush.RECEIVE_MESSAGE" with a MiPushCommandMessage: onCommandResult, and for the
 *   "register" command first onReceiveRegisterResult;
 * - "com.xiaomi.mipush.RECEIVE_MESSAGE" with a MiPushMessage: onReceivePassThroughMessage when
 *   its passThrough is 1, else (a notification the user tapped) onNotificationMessageClicked;
 * - "com.xiaomi.mipush.MESSAGE_ARRIVED" with a MiPushMessage: onNotificationMessageArrived.
 * Reads no setting.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String EXTRA_MESSAGE = "mipush_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (message instanceof MiPushCommandMessage) {
                MiPushCommandMessage command = (MiPushCommandMessage) message;
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
            } else if (message instanceof MiPushMessage) {
                MiPushMessage push = (MiPushMessage) message;
                if (push.getPassThrough() == 1) {
                    onReceivePassThroughMessage(context, push);
                } else {
                    onNotificationMessageClicked(context, push);
                }
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction()) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
