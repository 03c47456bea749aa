// Stand-in for the vendor's push-agent PushReceiver; turns push-agent broadcasts into token and message callbacks.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    private static final String ACTION_REGISTER = "com.huawei.android.push.intent.REGISTER";
    private static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    private static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";

    public static void getToken(Context context) {
        if (context != null) {
            Intent intent = new Intent(ACTION_REGISTER);
            intent.putExtra("pkg_name", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            Bundle extras = intent.getExtras();
            onToken(context, intent.getStringExtra("device_token"), extras == null ? new Bundle() : extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), intent.getStringExtra("device_token"));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
