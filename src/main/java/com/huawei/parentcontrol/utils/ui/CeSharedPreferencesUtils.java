/*
 * Stores string and boolean settings in one private preference file opened through a
 * credential-encrypted context. Every accessor goes through getPreference, which returns null when
 * the context is missing or the encrypted storage cannot be opened. Callers then fall back
 * quietly: reads give an empty string or false, and writes and deletions are skipped. Booleans are
 * kept as the strings "true" and "false", so getBoolean and putBoolean reuse the string path and
 * its checks.
 */
package com.huawei.parentcontrol.utils.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * SharedPreferences kept in credential encrypted storage.
 *
 */
public class CeSharedPreferencesUtils {
    public static final String CE_PREFERENCE_NAME = "ce_parentcontrol_preferences";

    private static final String TAG = "CeSharedPreferencesUtil";

    /**
     * An empty string comes back for a null context or key, for unavailable storage and for a
     * missing key alike, so callers cannot tell an absent entry from a stored empty one.
     */
    public static String getString(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }

        SharedPreferences sharedPreferences = getPreference(context);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "getString ->> get null spf.");
            return "";
        }

        return sharedPreferences.getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "setString ->> get invalid parameters.");
            return;
        }

        // Null values are refused, so storing null never blanks or removes a key; deleteKey is the
        // way to drop an entry, and an empty string is still accepted as a value.
        if (value == null) {
            ParentControlLogger.logWarn(TAG, "setString ->> get invalid parameters.");
            return;
        }

        SharedPreferences sharedPreferences = getPreference(context);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "setString ->> get null spf.");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit and get result
        boolean isSuccess = editor.commit();
        // commit writes synchronously on the calling thread and returns false if the write did not
        // reach storage; the failure is only logged and never reported to the caller.
        if (!isSuccess) {
            ParentControlLogger.logWarn(TAG, "setString commit failed");
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        String bStr = getString(context, key);
        // Only the exact string "true" reads as true; a missing key, an unavailable store or any
        // other text such as "TRUE" gives false.
        return String.valueOf(true).equals(bStr);
    }

    public static void putBoolean(Context context, String key, boolean bValue) {
        String bStr = String.valueOf(bValue);
        putString(context, key, bStr);
    }

    public static void clearAll(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearAll ->> get invalid parameters.");
            return;
        }

        SharedPreferences sharedPreferences = getPreference(context);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "clearAll ->> get null sharedPreferences.");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit and get result
        boolean isSuccess = editor.commit();
        if (!isSuccess) {
            ParentControlLogger.logWarn(TAG, "clearAll commit failed");
            editor.apply();
        }
    }

    public static void deleteKey(Context context, String key) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "deleteKey ->> get invalid parameters.");
            return;
        }

        SharedPreferences sharedPreferences = getPreference(context);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "deleteKey ->> get null sharedPreferences.");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key name is written to the debug log before removal; removing a key that is not
        // present is not treated as an error.
        ParentControlLogger.logDebug(TAG, "deleteKey ->> " + key);
        editor.remove(key);
        // commit and get result
        boolean isSuccess = editor.commit();
        if (!isSuccess) {
            ParentControlLogger.logWarn(TAG, "deleteKey commit failed");
            editor.apply();
        }
    }

    /**
     * get SharedPreferences.
     *
     * @param context Context
     * @return sharedPreferences
     */
    public static SharedPreferences getPreference(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getPreference get null context");
            return null;
        }

        Context ceContext = ContextHelper.getCredentialEncryptedContext(context);
        if (ceContext == null) {
            ParentControlLogger.logWarn(TAG, "getPreference get null ce context");
            return null;
        }

        // getSharedPreferences throws IllegalStateException while credential-encrypted storage is
        // unavailable, as before the user first unlocks after boot, so the exception is caught and
        // null returned to send callers down their fallback path. MODE_MULTI_PROCESS asks Android
        // to recheck the file for changes made by other processes when it is opened again.
        try {
            return ceContext.getSharedPreferences(CE_PREFERENCE_NAME, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } catch (IllegalStateException ex) {
            ParentControlLogger.logWarn(TAG, "getPreference exception:" + String.valueOf(ex.getClass()));
            ParentControlLogger.logError(TAG, "getPreference maybe unlock, cannot get ce sp and return null");
        }
        return null;
    }
}
