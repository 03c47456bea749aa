package com.huawei.parentcontrol.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

/**
 * Answers whether the device has a usable network, from the system's connectivity service.
 */
public class NetworkState {
    private static final String TAG = "NetworkState";
    private static NetworkState sInstance;

    private Context mContext;

    public static synchronized NetworkState getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkState();
        }
        return sInstance;
    }

    public void init() {
        mContext = GlobalContextHelper.getAppContext();
        ParentControlLogger.logDebug(TAG, "init -> context set: " + (mContext != null));
    }

    public boolean isNetworkConnected() {
        if (mContext == null) {
            init();
        }
        return isConnected(mContext);
    }

    public boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean checkNetworkConnectWithToast(Context context) {
        boolean isConnected = isConnected(context);
        if (!isConnected && context != null) {
            ToastUtils.showShortToast(context, R.string.network_unavailable);
        }
        return isConnected;
    }
}
