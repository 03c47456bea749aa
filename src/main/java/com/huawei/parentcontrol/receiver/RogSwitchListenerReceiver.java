/*
 * Listens for a single system action and, when it arrives, force-stops this app's own package. The
 * receiver is registered with a sender permission, so only broadcasts from senders holding that
 * permission are delivered. ReceiverRegister creates one instance, registers it in init and
 * unregisters it in uninit.
 */
package com.huawei.parentcontrol.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ReflectionUtils;

import java.lang.reflect.Method;

public class RogSwitchListenerReceiver extends BroadcastReceiver {
    /*
     * Force stops this app's package through ActivityManager.forceStopPackage, called via reflection.
     */
    private void forceStopParentControl(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("RogSwitchListenerReceiv", "forceStopService ->> context is null.");
            return;
        }

        // The instanceof check also covers a null system service, in which case nothing is
        // stopped.
        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (systemService instanceof ActivityManager) {
            ActivityManager am = (ActivityManager) systemService;
            Method method = ReflectionUtils.getMethodOf(ActivityManager.class, "forceStopPackage", String.class);
            ReflectionUtils.invokeMethod(method, am, "com.huawei.parentcontrol");
        }
    }

    public void registerReceiver(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("RogSwitchListenerReceiv", "registerBc context null");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.systemmamanger.action.KILL_ROGAPP_END");
        // The third argument is the broadcast permission that a sender must hold for its broadcast
        // to reach this receiver.
        context.registerReceiver(
                this, filter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    public void unregisterReceiver(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("RogSwitchListenerReceiv", "unRegisterBc context null");
            return;
        }

        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this must only follow a successful registerReceiver.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            // The action is checked again here even though the filter only contains this one
            // action.
            if ("com.huawei.systemmamanger.action.KILL_ROGAPP_END".equals(intent.getAction())) {
                ParentControlLogger.logDebug("RogSwitchListenerReceiv", "registerBroadcast KILL_APP_END_ACTION");
                forceStopParentControl(context);
            }
        }

    }
}
