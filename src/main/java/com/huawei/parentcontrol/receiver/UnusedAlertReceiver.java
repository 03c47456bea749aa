/*
 * Drives the UnusedAlertService clock from screen and unlock events and from account login
 * changes. A persisted "has_present" flag links the two screen events: USER_PRESENT sets it and
 * stops the clock, and SCREEN_OFF starts the clock only if the flag is set, then clears it. After
 * one unlock, repeated screen-offs therefore start the clock once. Because the flag is kept in
 * GeoFenceSpHelper rather than in a field, it outlives this receiver instance. An account logout
 * disables the alert and a login requests it again.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.UnusedAlertHelper;
import com.huawei.parentcontrol.helper.UserActionHelper;
import com.huawei.parentcontrol.helper.GeoFenceSpHelper;
import com.huawei.parentcontrol.service.UnusedAlertService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

public class UnusedAlertReceiver extends BroadcastReceiver {
    private boolean isPresentRecorded(Context context) {
        Boolean isPresent = GeoFenceSpHelper.getInstance(context).getValue(
                "has_present", false, Boolean.class);
        // A null stored value counts as not present.
        return isPresent != null ? isPresent : false;
    }

    private void handleAccountChange(Context context, Intent intent) {
        // A missing "state" extra reads as logged out, which disables the unused alert.
        boolean isLogin = SafeIntent.getBooleanExtra(intent, "state", false);
        ParentControlLogger.logInfo("UnusedAlertReceiver", "processAccountChange isLogin: " + isLogin);
        if (!isLogin) {
            UnusedAlertService.start(
                    context, "service.UnusedAlertService.disable_unused_alert", null);
        } else {
            UnusedAlertHelper.requestUnusedAlert(context);
        }
    }

    private void setPresentRecorded(Context context, boolean isPresent) {
        GeoFenceSpHelper.getInstance(context).setValue("has_present", isPresent);
    }

    public void registerReceiver(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("UnusedAlertReceiver", "registerBc context or handler null");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("action.account_change_state");
        context.registerReceiver(
                this, filter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    public void unregisterReceiver(Context context) {
        if (context == null) {
            ParentControlLogger.logError("UnusedAlertReceiver", "unregister null context");
            return;
        }

        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logError("UnusedAlertReceiver", "intent is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            ParentControlLogger.logWarn("UnusedAlertReceiver", "action is empty");
            return;
        }

        ParentControlLogger.logInfo("UnusedAlertReceiver", "onReceive action: " + action);
        switch (action) {
            case Intent.ACTION_USER_PRESENT:
                // The flag is recorded before the clock is stopped; both saved action times are
                // written with false.
                setPresentRecorded(context, true);
                UnusedAlertService.start(context, "service.UnusedAlertService.stop_unused_clock", null);
                UserActionHelper.saveActionTime(context,
                        "user_stationary_time", false);
                UserActionHelper.saveActionTime(context,
                        "user_sleep_time", false);
                break;
            case Intent.ACTION_SCREEN_OFF:
                // For example: unlock, then screen off, starts the clock and clears the flag; a
                // second screen off without an unlock in between starts nothing.
                if (isPresentRecorded(context)) {
                    setPresentRecorded(context, false);
                    UnusedAlertService.start(context, "service.UnusedAlertService.start_unused_clock", null);
                }
                break;
            case "action.account_change_state":
                handleAccountChange(context, intent);
                break;
            default:
                break;
        }
    }
}
