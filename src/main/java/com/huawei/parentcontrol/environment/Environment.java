package com.huawei.parentcontrol.environment;

import android.content.Context;

import com.huawei.parentcontrol.utils.Logger;

/**
 * Common environment for app. Including context, public interface, etc.
 *
 */
public class Environment {
    
    private static Context mAppContext = null; 
    private static Context mProviderContext = null;
    
    /**
     * Set the application context taken from the given context.
     * @param context Any context of the app.
     */
    public static void setAppContext(Context context) {
        Logger.d("Environment", "setAppContext :" + context);
        // Stores the application context, not the one passed in, so this static field never holds
        // a short-lived component such as an activity.
        mAppContext = context.getApplicationContext();
    }
    /**
     * Get the application's context.
     * @return The application's context.
     */
    public static Context getAppContext() {
        Logger.d("Environment", "getAppContext ->> get context begin");
        // Falls back to mProviderContext, and returns null if neither context has been set.
        return mAppContext != null ? mAppContext : mProviderContext;
    }
    
}
