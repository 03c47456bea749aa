/*
 * Holds one app's package name, display name and an int status, the same three values as the
 * columns of LaunchAppTable.
 */
package com.huawei.parentcontrol.data;

/**
 * LaunchAppInfo
 */
public class LaunchAppInfo {
    /**
     * not removed.
     */
    public static final int APP_NOT_REMOVED = 0;
    /**
     * Removed.
     */
    public static final int APP_REMOVED = 1;

    /**
     * not removed.
     */
    public static final int META_SERVICE_NOT_REMOVED = 3;
    /**
     * Removed.
     */
    public static final int META_SERVICE_REMOVED = 4;

    private String mAppName;
    private String mPackageName;
    /**
     * An int status code, not a boolean, read and written through getAppStatus and setAppStatus.
     * No check limits it to the four constants above.
     */
    private int isAppRemoved;

    /**
     * App constructor method.
     *
     */
    public LaunchAppInfo(String packageName, String appName, int isAppRemoved) {
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.isAppRemoved = isAppRemoved;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getAppStatus() {
        return isAppRemoved;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setAppStatus(int isAppRemoved) {
        this.isAppRemoved = isAppRemoved;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

}
