package com.huawei.parentcontrol.utils.startup;

import android.app.Application;

import com.huawei.parentcontrol.utils.NetWorkLogic;
import com.huawei.parentcontrol.utils.network.NetworkState;

/**
 * Process start-up of the app-wide state holders that services and receivers read before any
 * screen has initialised them.
 */
public class StartupHelper {
    public static void init(Application application) {
        NetworkState.getInstance().init();
        NetWorkLogic.getInstance().init(application);
    }
}
