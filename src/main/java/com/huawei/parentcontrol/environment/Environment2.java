package com.huawei.parentcontrol.environment;

import android.content.Context;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Process-wide holder for the application context.
 */
public class Environment2 {
    // the get app context
    private static Context appContext;

    /**
     * get app context
     *
     * @return Context
     */
    public static Context getAppContext() {
        ParentControlLogger.logDebug("Environment", "getAppContext ->> get context begin");
        // Returns null until setAppContext has been called with a non-null context.
        return appContext;
    }

    /**
    * set app context
    */
    public static void setAppContext(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("Environment", "setAppContext -> get null params");
            return;
        }
        ParentControlLogger.logDebug("Environment", "setAppContext :" + context);
        // Keeps the application context, not the given one, so an Activity passed in is not
        // retained; during attachBaseContext there is none yet, so the base context is kept.
        // A null argument leaves the old value.
        Context applicationContext = context.getApplicationContext();
        appContext = applicationContext != null ? applicationContext : context;
    }
}
