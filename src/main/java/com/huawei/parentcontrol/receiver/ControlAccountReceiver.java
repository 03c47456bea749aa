/*
 * Once registerAccountListener has run, turns the account SDK's login and logout broadcasts into
 * main-service actions plus an "action.account_change_state" broadcast whose boolean "state" extra
 * GeoFenceReceiver consumes. onReceive ignores events unless network use is allowed and location
 * sharing is enabled. Both login actions start the service login action, run the password
 * confirmation with code 10 and broadcast state=true. Both logout actions cancel four
 * notifications, start the logout action for the intent's userId and broadcast state=false.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.location.LocationShareUtils;

public class ControlAccountReceiver extends BroadcastReceiver {
    private void reportLoginState(Context context) {
        // The fixed code 10 is passed through unchanged.
        CommonUtils.startConfirmPassword(context, 10);
    }

    private void sendAccountChangeBroadcast(Context context, boolean isLogin) {
        ParentControlLogger.logDebug("ControlAccountReceiver",
                "ACTION_ACCOUNT_CHANGE_STATE report state:" + isLogin);
        // 发送账号状态变化广播
        Intent intent = new Intent("action.account_change_state");
        intent.putExtra("state", isLogin);
        // Sent from the application context, and only receivers holding the signature-or-system
        // permission get it; GeoFenceReceiver listens for this action under the same permission.
        context.getApplicationContext().sendBroadcast(
                intent, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    private void sendLoginAction(Context context) {
        CommonUtils.startMainServiceWithAction(context, "com.huawei.parentcontrol.Action.login");
    }

    private void handleAccountLogout(Context context, String userId) {
        // A null userId skips the notification cleanup and the logout service call.
        if (userId == null) {
            ParentControlLogger.logWarn("ControlAccountReceiver",
                    "onReceive ->> get null usr id when remove account");
            return;
        }
        // Notifications 130, 140, 150 and 160 are cancelled before the service is told about the
        // logout.
        NotificationFactory.cancelNotification(context, 130);
        NotificationFactory.cancelNotification(context, 140);
        NotificationFactory.cancelNotification(context, 150);
        NotificationFactory.cancelNotification(context, 160);
        CommonUtils.startMainServiceWithUser(context, "com.huawei.parentcontrol.Action.logout", userId);
    }

    public void registerAccountListener(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("ControlAccountReceiver",
                    "registerBc -> null context");
            return;
        }

        ParentControlLogger.logDebug("ControlAccountReceiver", "registerBc -> account listener");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.hwid.ACTION_PREPARE_LOGOUT_ACCOUNT");
        filter.addAction("com.huawei.hwid.ACTION_REMOVE_ACCOUNT");

        filter.addAction("com.huawei.hwid.loginSuccess.anonymous");
        filter.addAction("com.huawei.cloudserive.loginSuccess");

        // The permission argument limits which senders can deliver here; with a null scheduler,
        // onReceive runs on the main thread.
        context.registerReceiver(this, filter,
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    public void unregisterAccountListener(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("ControlAccountReceiver",
                    "unRegisterBc -> null context");
            return;
        }

        ParentControlLogger.logDebug("ControlAccountReceiver", "unRegisterBc -> account listener");

        // Needs an earlier registerAccountListener on this same instance; the platform throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logError("ControlAccountReceiver",
                    "onReceive ->> get null parameters.");
            return;
        }
        // Checks run in order (null arguments, network permission, location sharing), and each
        // failed check ends handling with only a log line.
        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError("ControlAccountReceiver",
                    "onReceive -> not allow to connect network");
            return;
        }

        String action = intent.getAction();
        ParentControlLogger.logError("ControlAccountReceiver",
                "onReceive ->> get action: " + action);

        // 只响应定位共享开启情况下的Action
        if (!LocationShareUtils.isLsEnabled(context)) {
            ParentControlLogger.logError("ControlAccountReceiver",
                    "onReceive ->> location share not enabled.");
            return;
        }

        // Both login actions take one path: the service login action, then the confirmation step,
        // then the state=true broadcast.
        if ("com.huawei.cloudserive.loginSuccess".equals(action)
            || "com.huawei.hwid.loginSuccess.anonymous".equals(action)) {
            sendLoginAction(context);
            reportLoginState(context);
            sendAccountChangeBroadcast(context, true);
        } else if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)
                || "com.huawei.hwid.ACTION_PREPARE_LOGOUT_ACCOUNT".equals(action)) {
            handleAccountLogout(context, SafeIntent.getStringExtra(intent,
                    "userId"));
            // Sent even when handleAccountLogout returned early because userId was null, so
            // listeners still see the logout.
            sendAccountChangeBroadcast(context, false);
        } else {
            ParentControlLogger.logDebug("ControlAccountReceiver",
                    "onReceive -> unexpected action");
        }
    }
}
