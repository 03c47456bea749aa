/*
 * Turns the hdb setting off while child mode is on and restores it once child mode ends.
 * setHdbStatus reads the current value from system settings and a backup flag from the "settings"
 * preferences of the device-encrypted context. It then pushes any new value to the Settings app's
 * provider through putHdbValue. The backup flag records that hdb has to be switched back on later.
 */
package com.huawei.parentcontrol.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.parentcontrol.provider.ContentProviders;
import com.huawei.parentcontrol.utils.common.ContextHelper;

/**
 * handle hdb settings value in SettingsProvider
 */
public class HdbSettingsUtils {
    private static final String TAG = "SettingsHdbUtils";

    private static final String SETTING_HDB_KEY = "hdb_enabled";

    private static final String URI_SETTING_HDB_VALUE = "setHdbToSettings";
    private static final Uri URI = Uri.parse("content://com.android.settings.open_to_externalapps/");

    private static final String KEY_HDB_BACKUP = "hdb_backup";

    private static boolean isChildModeOn(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "isChildModeOn getContentResolver error");
            return false;
        }
        // Child mode counts as on only when childmode_status is exactly 1; a missing value reads
        // as 0.
        int deviceMode = Settings.Secure.getInt(context.getContentResolver(), "childmode_status", 0);
        return deviceMode == 1;
    }

    private static void putHdbValue(Context context, String value) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "putHdbValueToSettings context is null");
            return;
        }
        try {
            // 判断provider是否存在
            if (ContentProviders.isAllowedProvider(URI, context)) {
                ContentResolver resolver = context.getContentResolver();
                if (resolver == null) {
                    ParentControlLogger.logError(TAG, "putHdbValueToSettings resolver is null");
                    return;
                }
                ParentControlLogger.logError(TAG, "putHdbValueToSettings set hdbValue = " + value);
                // param1 = URI; param2 = URI_SETTING_HDB_VALUE; param3 = value
                resolver.call(URI, URI_SETTING_HDB_VALUE, value, null);
            }
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logError(TAG, "there is not a content in settings");
        }
    }

    /**
     * 设置hdb：
     * 1.当前hdb与备份hdb均为关闭，则不处理
     * 2.儿童模式开启，则设置hdb为关闭，并备份
     * 3.儿童模式关闭，且备份hdb为开启，则设置hdb为开启，并删除备份
     *
     * @param context the context
     */
    public static void setHdbStatus(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "setHdbStatus context is null");
            return;
        }
        int hdbCurrentValue = Settings.System.getInt(context.getContentResolver(), SETTING_HDB_KEY, 0);
        SharedPreferences sharedPreferences = ContextHelper.getDeviceEncryptedContext(context).getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        int backupHdbValue = sharedPreferences.getInt(KEY_HDB_BACKUP, 0);
        ParentControlLogger.logInfo(TAG, "hdbCurrentValue = " + hdbCurrentValue + " and backupHdbValue = "
                + backupHdbValue);
        // Nothing to do when hdb is off and no backup is pending, whatever the child mode.
        if (hdbCurrentValue == 0 && backupHdbValue == 0) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Trace: with hdb 1, backup 0 and child mode on, hdb is set to 0 and backup to 1. Later,
        // with child mode off, hdb is 0 and backup is 1, so the early return is skipped; hdb is
        // set back to 1 and the backup removed. With child mode on, the backup is written as 1
        // even if hdb was already 0.
        if (isChildModeOn(context)) {
            ParentControlLogger.logInfo(TAG, "isChildModeOn = " + isChildModeOn(context));
            putHdbValue(context, String.valueOf(0));
            editor.putInt(KEY_HDB_BACKUP, 1);
            editor.commit();
        } else if (backupHdbValue != 0) {
            putHdbValue(context, String.valueOf(1));
            // clear() removes every key in this DE "settings" file, not only hdb_backup. That
            // includes values such as image_url and nick_name, which SharedPreferencesUtils writes
            // to a file of the same name through the DE context.
            editor.clear().commit();
        }
    }
}
