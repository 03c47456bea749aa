package com.huawei.parentcontrol.appcontext;

import android.content.Context;

import com.huawei.parentcontrol.environment.Environment2;

/**
 * Holder of the application context; shares its state with Environment2.
 */
public class GlobalContextHelper extends Environment2 {
    public static Context getContext() {
        return getAppContext();
    }
}
