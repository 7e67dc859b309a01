/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient. There is no push server:
 * each call records what it is given in the app's SharedPreferences file "mipush_standin" (app id
 * and key, a registration id made on first registration, the set of aliases) and answers the way
 * the SDK does, with a MiPushCommandMessage broadcast to the app's PushMessageReceiver (see
 * there): result code 0, or 1 with a reason when the alias is empty. Reads no setting.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class MiPushClient {

    static final String COMMAND_REGISTER = "register";
    private static final String COMMAND_SET_ALIAS = "set-alias";
    private static final String COMMAND_UNSET_ALIAS = "unset-alias";
    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("app_id", appId).putString("app_key", appKey).putString("reg_id", regId).apply();
        answer(context, COMMAND_REGISTER, regId, 0, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        changeAlias(context, COMMAND_SET_ALIAS, alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeAlias(context, COMMAND_UNSET_ALIAS, alias, false);
    }

    private static void changeAlias(Context context, String command, String alias, boolean add) {
        if (TextUtils.isEmpty(alias)) {
            answer(context, command, alias, 1, "alias is empty");
            return;
        }
        SharedPreferences prefs = prefs(context);
        Set<String> aliases = new HashSet<String>(prefs.getStringSet("aliases", Collections.<String>emptySet()));
        if (add) {
            aliases.add(alias);
        } else {
            aliases.remove(alias);
        }
        prefs.edit().putStringSet("aliases", aliases).apply();
        answer(context, command, alias, 0, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answer(Context context, String command, String argument, long resultCode, String reason) {
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                Collections.singletonList(argument), resultCode, reason);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
