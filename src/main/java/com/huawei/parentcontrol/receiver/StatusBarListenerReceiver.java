/*
 * Turns status-bar visibility broadcasts into messages on the stored Handler. When the visible
 * extra is "true", it calls ControlLogicUtils.sendStatusChangeMsg with 1001 and 102 and then sends
 * message 100004. Any other value asks for a top-activity recheck instead. registerBc must run
 * before broadcasts arrive, because it both registers for the action and stores the handler that
 * onReceive uses.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.Logger;

/**
 * listen for status bar visibility changes.
 *
 */
public class StatusBarListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "StatusBarListenerReceiv";

    private Handler mHandler = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        //parameter check
        if (context == null || intent == null) {
            Logger.w(TAG, "onReceive ->>  receive bad parameter. intent = " + intent + ", context = " + context);
            return;
        }

        String action = intent.getAction();
        Logger.i(TAG, "onReceive ->> intent.getAction = " + action);

        if ("com.android.systemui.statusbar.visible.change".equals(action)) {
            // The extra is read as a String, so only the exact text "true" counts as visible. A
            // missing extra or "false" both take the else branch.
            String visible = intent.getStringExtra("visible");
            Logger.i(TAG, "onReceive ->> visible = " + visible);

            if ("true".equals(visible)) {
                ControlLogicUtils.sendStatusChangeMsg(mHandler, 1001, 102);
                mHandler.sendMessage(mHandler.obtainMessage(100004));
            } else {
                ControlLogicUtils.sendCheckTopActivityMsg(mHandler);
            }
        }
    }

    public void registerBc(Context context, Handler handler) {
        //register self monitor broad-cast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.systemui.statusbar.visible.change");
        // Only senders holding this permission can deliver the broadcast. The null scheduler makes
        // onReceive run on the main thread.
        context.registerReceiver(this, intentFilter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        mHandler = handler;
    }

    public void unRegisterBc(Context context) {
        context.unregisterReceiver(this);
    }
}
