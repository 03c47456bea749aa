/*
 * Reacts to the "action.account_change_state" broadcast sent by ControlAccountReceiver, reading
 * its boolean "state" extra. A logout starts GeoFenceService with the clear_fence action and a
 * null extra, while a login asks GeoFenceHelper to request the fence list.
 * registerGeoFenceListener must run before broadcasts can arrive, and unregisterGeoFenceListener
 * removes the same instance.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.GeoFenceHelper;
import com.huawei.parentcontrol.service.GeoFenceService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * 账号广播监听
 */
public class GeoFenceReceiver extends BroadcastReceiver {
    private void handleAccountChange(Context context, Intent intent) {
        // A missing extra reads as false, so a broadcast without "state" clears fences rather than
        // fetching them.
        boolean isLogin = SafeIntent.getBooleanExtra(intent, "state", false);
        ParentControlLogger.logInfo("GeoFenceReceiver",
                "processAccountChange isLogin: " + isLogin);
        if (!isLogin) {
            // 未登录
            GeoFenceService.startGeoFenceService(
                    context, "service.GeoFenceService.clear_fence", null);
        } else {
            // 已登录，拉取围栏列表
            GeoFenceHelper.getInstance().requestFenceList(context);
        }
    }

    /**
     * 注册广播接收器
     *
     * @param context 上下文
     */
    public void registerGeoFenceListener(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("GeoFenceReceiver", "registerBc context or handler null");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.account_change_state");

        // Only senders holding the signature-or-system permission can reach this receiver, the
        // same permission ControlAccountReceiver attaches when sending.
        context.registerReceiver(this, filter,
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    /**
     * 注销广播监听
     *
     * @param context 上下文
     */
    public void unregisterGeoFenceListener(Context context) {
        if (context == null) {
            ParentControlLogger.logError("GeoFenceReceiver", "unregister null context");
            return;
        }
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logError("GeoFenceReceiver", "intent is null");
            return;
        }
        String action = intent.getAction();
        // A null or empty action ends handling; any other action apart from the account state one
        // is logged and ignored.
        if (TextUtils.isEmpty(action)) {
            ParentControlLogger.logWarn("GeoFenceReceiver", "action is empty");
            return;
        }
        ParentControlLogger.logInfo("GeoFenceReceiver", "onReceive action: " + action);

        if ("action.account_change_state".equals(action)) {
            handleAccountChange(context, intent);
        }
    }
}
