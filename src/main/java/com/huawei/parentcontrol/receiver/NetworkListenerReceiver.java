/*
 * Forwards connectivity-change broadcasts to a Handler supplied at registration, as a message with
 * what=100009. registerNetworkListener registers the receiver, initialises NetworkState and then
 * stores the handler. onReceive posts only when network use is allowed and a handler is stored,
 * and unregisterNetworkListener stops delivery but keeps that handler.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;

public class NetworkListenerReceiver extends BroadcastReceiver {
    /**
     * Null until a registerNetworkListener call succeeds; while it is null, onReceive posts
     * nothing.
     */
    private Handler handler = null;

    /**
     * 注册网络状态广播接收器
     */
    public void registerNetworkListener(Context context, Handler handler) {
        // Both arguments are required; if either is null, nothing is registered and any earlier
        // handler stays in place.
        if (context == null || handler == null) {
            ParentControlLogger.logWarn("NetworkListenerReceiver", "registerBc context null");
            return;
        }
        ParentControlLogger.logDebug("NetworkListenerReceiver",
                "register network listener");
        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // No permission or scheduler is given, so onReceive runs on the main thread.
        context.registerReceiver(this, filter);
        NetworkState.getInstance().init();
        this.handler = handler;
    }

    public void unregisterNetworkListener(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("NetworkListenerReceiver", "unRegisterBc context null");
            return;
        }
        ParentControlLogger.logDebug("NetworkListenerReceiver",
                "unregister network listener");
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            ParentControlLogger.logError("NetworkListenerReceiver",
                    "onReceive ->>  receive bad parameter. context null.");
            return;
        }

        if (intent == null) {
            ParentControlLogger.logError("NetworkListenerReceiver",
                    "onReceive ->>  receive bad parameter. intent null.");
            return;
        }

        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError("NetworkListenerReceiver",
                    "onReceive -> not allow to connect network");
            return;
        }

        String action = intent.getAction();
        ParentControlLogger.logDebug("NetworkListenerReceiver",
                "onReceive action=" + action + ", handler=" + handler);
        // Only the code 100009 is sent and no intent extras go with it, so the handler has to read
        // the network state itself.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && handler != null) {
            handler.sendMessage(handler.obtainMessage(100009));
        }
    }
}
