/*
 * Reacts to a multi-window enter or exit broadcast by passing the stored Handler to
 * ControlLogicUtils.sendCheckTopActivityMsg. registerBc must run first. It registers this receiver
 * for that single action, accepts only senders holding the given permission, and stores the
 * handler. unRegisterBc removes the registration.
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
 * listen for entering or exiting multi window and recheck the top activity.
 *
 */
public class MultiWindowStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "MultiWindowStatusReceiv";

    /**
     * Stays null until registerBc stores the caller's handler. onReceive forwards it unchanged to
     * ControlLogicUtils.
     */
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

        if ("com.huawei.multiwindow.launcher.action.ENTER_OR_EXIT_MW".equals(action)) {
            // The extra is only logged, and 0 is logged when it is absent. Entering and exiting
            // both lead to the same recheck request.
            Logger.i(TAG, "onReceive ->> enter mulitwindow = "
                    + intent.getIntExtra("enter_or_exit_mw", 0));
            ControlLogicUtils.sendCheckTopActivityMsg(mHandler);
        }
    }

    public void registerBc(Context context, Handler handler) {
        Logger.i(TAG, "registerBc ->> begin.");
        //register self monitor broad-cast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.multiwindow.launcher.action.ENTER_OR_EXIT_MW");
        // The permission argument limits which senders can deliver this broadcast. The null
        // scheduler makes onReceive run on the main thread.
        context.registerReceiver(this, intentFilter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        mHandler = handler;
    }

    public void unRegisterBc(Context context) {
        Logger.i(TAG, "unRegisterBc ->> begin.");
        context.unregisterReceiver(this);
    }
}
