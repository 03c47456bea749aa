// Stand-in for the push delivery host behind the mobile services' push (not available from any registry).
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Issues one token per device and app id (kept in the preferences "hms_push") and hands messages
 * for those tokens to the app: deliver(context, token, payload) sends the broadcast ACTION_PUSH_MSG
 * to the app's package with the payload bytes in EXTRA_PUSH_MSG and the token in EXTRA_PUSH_TOKEN,
 * where the push receiver (MyPushReceiver through the push agent's PushReceiver) takes it.
 */
public final class PushHost {
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_PUSH_MSG = "msg_data";
    public static final String EXTRA_PUSH_TOKEN = "device_token";

    private PushHost() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    static synchronized String issueToken(Context context, String appId) {
        String token = prefs(context).getString("token_" + appId, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token_" + appId, token).commit();
        }
        return token;
    }

    /** Delivers the payload when the token was issued on this device; false when it belongs elsewhere. */
    public static boolean deliver(Context context, String token, String payload) {
        if (token == null || !prefs(context).getAll().containsValue(token)) {
            return false;
        }
        context.sendBroadcast(new Intent(ACTION_PUSH_MSG).setPackage(context.getPackageName())
            .putExtra(EXTRA_PUSH_MSG, payload.getBytes(StandardCharsets.UTF_8)).putExtra(EXTRA_PUSH_TOKEN, token));
        return true;
    }
}
