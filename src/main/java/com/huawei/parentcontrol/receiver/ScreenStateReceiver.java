package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.usage.chart.ActivityStack;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Registered by BroadcastHelper while the parent's screens are open: when the screen goes off
 * they are all closed, so the password is asked again.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ParentControlLogger.logInfo("ScreenStateReceiver", "screen off, close the parent screens");
            ActivityStack.finishAll();
        }
    }
}
