/*
 * Holds a single WifiManager behind a lazily created singleton and wraps Wi-Fi lock handling and
 * connection info. getInstance builds the helper from the first context passed, and later contexts
 * are ignored. If that context was null or its service was not a WifiManager, the manager stays
 * null, and acquireWifiLock and getConnectionInfo then return null. Locks taken through
 * acquireWifiLock are released with releaseWifiLock, which releases only a lock that is currently
 * held.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.parentcontrol.utils.ParentControlLogger;

public class WifiHelper {
    private static volatile WifiHelper instance = null;
    private WifiManager wifiManager;

    private WifiHelper(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("WifiHelper", "init failed. context is null");
            return;
        }
        Object service = context.getSystemService(Context.WIFI_SERVICE);
        if (service instanceof WifiManager) {
            wifiManager = (WifiManager) service;
        }
    }

    public static WifiHelper getInstance(Context context) {
        // Both null checks run under the same class lock, so at most one instance is ever created.
        synchronized (WifiHelper.class) {
            if (instance == null) {
                synchronized (WifiHelper.class) {
                    if (instance == null) {
                        instance = new WifiHelper(context);
                    }
                }
            }

            return instance;
        }
    }

    public static void releaseWifiLock(WifiManager.WifiLock wifiLock) {
        ParentControlLogger.logDebug("WifiHelper", "releaseWifiLock begin ->>");
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            ParentControlLogger.logInfo("WifiHelper", "wifiLock released, " + wifiLock.toString());
        }
    }

    public WifiManager.WifiLock acquireWifiLock(String lockName, int lockType,
            boolean isReferenceCounted) {
        ParentControlLogger.logDebug("WifiHelper", "acquireWifiLock begin ->> lockName: "
                + lockName + " lockType: " + lockType);

        WifiManager.WifiLock wifiLock = wifiManager != null
                ? wifiManager.createWifiLock(lockType, lockName) : null;
        if (wifiLock != null) {
            wifiLock.setReferenceCounted(isReferenceCounted);
            wifiLock.acquire();
            ParentControlLogger.logInfo("WifiHelper", "wifiLock acquired, " + wifiLock.toString());
        }

        return wifiLock;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }
}
