/*
 * Asks the system Settings content provider, through a named call method, to forbid or allow
 * changes to the location permission. The provider client is opened, used for one call and closed
 * within the same method. No result reaches the caller; the outcome is only logged.
 */
package com.huawei.parentcontrol.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

/**
 * Settings公共工具类
 *
 */
public class SettingsCommonUtils {
    /**
     * Authority of the Settings provider that receives the call below.
     */
    private final static Uri EXTERNAL_APPS_URI = Uri.parse("content://com.android.settings.open_to_externalapps/");

    /**
     * 通知设置禁止/允许修改位置信息权限
     *
     * @param context 上下文
     * @param enable true：禁止修改，false：允许修改
     */
    static void setForbidModifyLocationPermission(Context context, boolean enable) {
        if (context == null) {
            ParentControlLogger.logWarn("SettingsCommonUtils", "forbidModifyLocationPermission get null context");
            return;
        }

        ContentProviderClient providerClient = null;
        try {
            ParentControlLogger.logInfo("SettingsCommonUtils",
                    "forbidModifyLocationPermission begin, set to " + enable);
            // An unstable client is used so that the provider's process dying does not bring this
            // process down with it.
            providerClient =
                    context.getContentResolver().acquireUnstableContentProviderClient(EXTERNAL_APPS_URI);
            if (providerClient != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_forbid_permission_modify", enable);
                // The controller method name and the action string select the operation, and the
                // forbid flag travels in the extras bundle.
                Bundle result =
                        providerClient.call("callParentControlCommonController", "action_forbid_location_permission",
                                bundle);
                if (result != null) {
                    // A resultCode of 0 is logged as success; a missing code reads as -1 and logs
                    // false.
                    ParentControlLogger.logInfo("SettingsCommonUtils",
                            "forbidModifyLocationPermission end, result is " + (result.getInt("resultCode", -1) == 0));
                } else {
                    ParentControlLogger.logError("SettingsCommonUtils",
                            "forbidModifyLocationPermission return null");
                }
            } else {
                ParentControlLogger.logError("SettingsCommonUtils",
                        "forbidModifyLocationPermission get null providerClient");
            }
        } catch (SQLiteException e) { // 数据库异常
            ParentControlLogger.logWarn("SettingsCommonUtils",
                    "forbidModifyLocationPermission get SQLiteException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("SettingsCommonUtils",
                    "forbidModifyLocationPermission get IllegalArgumentException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("SettingsCommonUtils",
                    "forbidModifyLocationPermission get IllegalStateException");
        } catch (SecurityException e) {
            ParentControlLogger.logWarn("SettingsCommonUtils",
                    "forbidModifyLocationPermission get SecurityException");
        } catch (BadParcelableException e) {
            ParentControlLogger.logWarn("SettingsCommonUtils",
                    "forbidModifyLocationPermission get BadParcelableException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("SettingsCommonUtils",
                    "forbidModifyLocationPermission get unknown Exception:" + e.getClass());
        } finally {
            // The client is closed in finally, so it is released on both the success and the
            // exception paths.
            if (providerClient != null) {
                providerClient.close();
            }
        }
    }
}
