/*
 * Records the stationary and sleep state sent in two power-related broadcasts by saving action
 * times through UserActionHelper. On leaving sleep, it asks UnusedAlertHelper for a new unused
 * alert. ReceiverRegister registers it in init and unregisters it in uninit.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.UnusedAlertHelper;
import com.huawei.parentcontrol.helper.UserActionHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

public class UserActionReceiver extends BroadcastReceiver {
    public void registerReceiver(Context context) {
        ParentControlLogger.logInfo("UserActionReceiver", "register");
        if (context == null) {
            ParentControlLogger.logWarn("UserActionReceiver", "registerBc context or handler null");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.intent.action.PG_AR_STATE_ACTION");
        filter.addAction("huawei.intent.action.PG_USER_MODE");
        // Unlike the other receivers registered by ReceiverRegister, no sender permission is
        // passed here.
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        ParentControlLogger.logInfo("UserActionReceiver", "unregister");
        if (context == null) {
            ParentControlLogger.logError("UserActionReceiver", "unregister null context");
            return;
        }

        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logError("UserActionReceiver", "intent is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            ParentControlLogger.logWarn("UserActionReceiver", "action is empty");
            return;
        }

        ParentControlLogger.logInfo("UserActionReceiver", "onReceive action: " + action);
        switch (action) {
            case "com.huawei.intent.action.PG_AR_STATE_ACTION":
                // A missing "stationary" extra is saved as false.
                UserActionHelper.saveActionTime(context,
                        "user_stationary_time",
                        SafeIntent.getBooleanExtra(intent, "stationary", false));
                break;
            case "huawei.intent.action.PG_USER_MODE":
                // A missing "isSleep" extra reads as false, so it is treated as leaving sleep and
                // also triggers an unused-alert request.
                boolean isSleep = SafeIntent.getBooleanExtra(intent, "isSleep", false);
                UserActionHelper.saveActionTime(context, "user_sleep_time", isSleep);
                // 退出睡眠状态时重新请求未使用提醒
                if (!isSleep) {
                    UnusedAlertHelper.requestUnusedAlert(context);
                }
                break;
            default:
                break;
        }
    }
}
