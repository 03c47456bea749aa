/*
 * Reports whether the device has a mobile, Wi-Fi or Bluetooth network in the CONNECTED state,
 * using a single shared instance. init must first be given a Context, whose application context is
 * kept. Until then initNetworkState returns false and the three flags stay false. Each
 * isNetworkConn call refreshes the three flags through ConnectivityManager and then combines them.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public final class NetWorkLogic {

    /**
     * instance
     */
    private static NetWorkLogic single = null;

    /**
     * Context
     */
    private Context mContext;

    /**
     * mobile network or not
     */
    private boolean mMobileConn;

    /**
     * wifi network or not
     */
    private boolean mWifiConn;

    /**
     * Bluetooth network or not
     */
    private boolean mBluetoothConn;

    /**
     * getInstance
     *
     * @return NetWorkLogic
     */
    public static synchronized NetWorkLogic getInstance() {
        // The instance is created lazily. The class-level lock makes concurrent first calls share
        // one instance.
        if (single == null)
            single = new NetWorkLogic();
        return single;
    }

    /**
     * The result is true if any one of the three transports is connected. The boolean result of
     * initNetworkState is ignored, so without a context the flags keep their previous values.
     */
    public boolean isNetworkConn() {
        initNetworkState();
        Logger.d("NetWorkLogic", "network connection state is :"
                + (mMobileConn | mWifiConn | mBluetoothConn));
        return mMobileConn | mWifiConn | mBluetoothConn;
    }

    /**
     * init Network State
     *
     * @return init
     */
    public boolean initNetworkState() {
        // This branch is reached when init has not yet run or was called with null.
        if (mContext == null) {
            Logger.e("NetWorkLogic", "initNetworkState -> null context.");
            return false;
        }

        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getSystemService can return null, and then the flags are left unchanged.
        if (connManager == null) {
            return false;
        }

        mMobileConn = validateConn(connManager,
                ConnectivityManager.TYPE_MOBILE, State.CONNECTED);

        mWifiConn = validateConn(connManager, ConnectivityManager.TYPE_WIFI,
                State.CONNECTED);

        mBluetoothConn = validateConn(connManager,
                ConnectivityManager.TYPE_BLUETOOTH, State.CONNECTED);

        Logger.d("NetWorkLogic",
                "network connection state is" + " mMobileConn:" + mMobileConn
                        + " mWifiConn:" + mWifiConn + " mBluetoothConn:"
                        + mBluetoothConn);

        return true;
    }

    /**
     * validate Connection
     *
     * @param connManager
     *            ConnectivityManager
     * @param networkType
     *            network type
     * @param iState
     *            state
     * @return The validate result
     */
    private boolean validateConn(ConnectivityManager connManager,
            int networkType, State iState) {
        // getNetworkInfo returns null for a network type the device does not support, and that
        // counts as not connected.
        NetworkInfo network = connManager.getNetworkInfo(networkType);
        State state = null;

        if (network != null) {
            state = network.getState();
        }

        // Only the exact requested state matches, so CONNECTING, SUSPENDED or DISCONNECTED all
        // give false.
        return state != null && state == iState;
    }

    /**
     * init
     *
     * @param context
     *            Context
     */
    public void init(Context context) {
        if (context == null) {
            Logger.e("NetWorkLogic", "init -> null context.");
            return;
        }

        Logger.d("NetWorkLogic", "init");
        // The application context is kept instead of the given one, so the long-lived singleton
        // does not hold on to an activity or other short-lived context.
        mContext = context.getApplicationContext();
        initNetworkState();// init network state
    }

    /**
     * uninit
     */
    public void uninit() {
        Logger.d("NetWorkLogic", "uninit");
    }
}
