/*
 * Registers two receivers on one Context and unregisters them again: one for account logout,
 * removal and login broadcasts, and one for screen-off events. Each receiver field also records
 * whether that receiver is registered, with null meaning it is not. Repeated register or
 * unregister calls therefore do nothing extra. unregister removes the receivers in the reverse
 * order from register.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.parentcontrol.receiver.MyAccountReceiver;
import com.huawei.parentcontrol.receiver.ScreenStateReceiver;

/**
 * A helper that help to manage broadcast logic.
 */
public class BroadcastHelper {
    private Context context = null;
    private MyAccountReceiver accountReceiver = null;
    private ScreenStateReceiver screenStateReceiver = null;

    public BroadcastHelper(Context context) {
        this.context = context;
    }

    private void registerAccountReceiver() {
        // The null check stops a repeated call from registering a second receiver instance.
        if (accountReceiver == null) {
            accountReceiver = new MyAccountReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.hwid.ACTION_PREPARE_LOGOUT_ACCOUNT");
            filter.addAction("com.huawei.hwid.ACTION_REMOVE_ACCOUNT");
            filter.addAction("com.huawei.hwid.loginSuccess.anonymous");
            filter.addAction("com.huawei.cloudserive.loginSuccess");
            // Only senders holding the named permission can deliver these actions. The null
            // scheduler runs onReceive on the main thread.
            context.registerReceiver(accountReceiver, filter,
                    "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        }
    }

    private void registerScreenStateReceiver() {
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // SYSTEM_HIGH_PRIORITY places this receiver early in the delivery order when the
            // broadcast is ordered.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            context.registerReceiver(screenStateReceiver, filter);
        }
    }

    private void unregisterAccountReceiver() {
        if (accountReceiver != null) {
            context.unregisterReceiver(accountReceiver);
            // Clearing the field lets a later register() create and register a fresh receiver.
            accountReceiver = null;
        }
    }

    private void unregisterScreenStateReceiver() {
        if (screenStateReceiver != null) {
            context.unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
    }

    /**
     * Register the account and screen state receivers.
     */
    public void register() {
        registerAccountReceiver();
        registerScreenStateReceiver();
    }

    /**
     * Unregister the screen state and account receivers.
     */
    public void unregister() {
        unregisterScreenStateReceiver();
        unregisterAccountReceiver();
    }
}
