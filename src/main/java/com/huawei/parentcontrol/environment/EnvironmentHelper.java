package com.huawei.parentcontrol.environment;

import android.content.Context;

/**
 * Sets up the application context holder from a component that starts before the application.
 */
public class EnvironmentHelper extends Environment2 {
    public static void init(Context context) {
        setAppContext(context);
    }
}
