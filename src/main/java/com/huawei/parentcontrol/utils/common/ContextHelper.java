/*
 * Moves parent-control storage from credential-encrypted to device-encrypted storage when needed.
 * moveDataFromCe compares the settings.db file under the given context with the one under a
 * device-protected context. It then probes the target through isDataInited, which reads two keys
 * from the base_key_value table via getParentControlStatus and closes the database. Data moves
 * only when the source database exists and the target is missing or holds neither key.
 */
package com.huawei.parentcontrol.utils.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;

import com.huawei.android.content.ContextEx;
import com.huawei.parentcontrol.support.SignRecordDbUtil;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.File;

/**
 * Context util
 *
 */
public class ContextHelper {
    private static final String TAG = "ContextHelper";
    private static final String DATABASE_NAME = "settings.db";

    /**
     * If the context is not CredentialProtected, then create a CredentialProtected one.
     *
     * @param c {@link Context}
     * @return {@link Context}
     */
    public static Context getCredentialEncryptedContext(Context c) {
        // A null context is logged and returned unchanged, so callers still get null.
        if (c == null) {
            ParentControlLogger.logWarn(TAG, "getCredentialEncryptedContext ->> "
                    + "get invalid parameters.");
            return c;
        }
        // Returns the same context when it already uses credential-protected storage; otherwise it
        // returns a new context for that storage.
        if (ContextEx.isCredentialProtectedStorage(c)) {
            return c;
        } else {
            return ContextEx.createCredentialProtectedStorageContext(c);
        }
    }

    /**
     * If the context is not StorageProtected, then create a StorageProtected one.
     *
     * @param c {@link Context}
     * @return {@link Context}
     */
    public static Context getDeviceEncryptedContext(Context c) {
        if (c == null) {
            ParentControlLogger.logWarn(TAG, "getDeviceEncryptedContext ->> "
                    + "get invalid parameters.");
            return c;
        }
        if (c.isDeviceProtectedStorage()) {
            return c;
        } else {
            return c.createDeviceProtectedStorageContext();
        }
    }

    private static int getParentControlStatus(Context c, String key) {
        // -1 means not found. It is also returned when the column is missing or any exception
        // occurs, so callers cannot tell a failure from an absent key.
        int data = -1;
        Cursor cursor = null;
        try {
            cursor = SignRecordDbUtil.getReadableDatabase(c).query("base_key_value", null,
                    "key=?", new String[]{key}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int valueIndex = cursor.getColumnIndex("value");
                if (valueIndex >= 0) {
                    data = cursor.getInt(valueIndex);
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> failed SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> Exception");
        } finally {
            // Runs on every path, including exceptions, so the cursor is released before
            // returning.
            CursorUtils.close(cursor);
        }
        return data;
    }

    private static boolean isDataInited(Context c) {
        int childModeStatus = getParentControlStatus(c, "childmode_status");
        int screenTimeStatus = getParentControlStatus(c, "parentcontrol_screentime_status");
        // The database handle is closed after both reads and before moveDataFromCe goes on to
        // check files and move data.
        SignRecordDbUtil.closeDatabase();
        // -1 表示数据库中没有该键
        if (childModeStatus != -1 || screenTimeStatus != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将文件从ce上迁移到de上
     *
     * @param context {@link Context}
     */
    public static void moveDataFromCe(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "moveDataFromCe ->> get invalid parameters.");
            return;
        }

        File contextFile = new File(String.valueOf(context.getDatabasePath(DATABASE_NAME)));
        Context deviceContext = getDeviceEncryptedContext(context);
        File deviceFile = new File(
                String.valueOf(deviceContext.getDatabasePath(DATABASE_NAME)));
        boolean isInited = isDataInited(deviceContext);

        ParentControlLogger.logInfo(TAG, "contextFile: " + contextFile.exists());
        ParentControlLogger.logInfo(TAG, "deviceFile: " + deviceFile.exists());
        ParentControlLogger.logInfo(TAG, "isInited: " + isInited);
        // Example: source present and target present but holding neither key gives a move. Target
        // present with childmode_status stored gives none, and a missing source never moves
        // anything.
        if (contextFile.exists() && (!deviceFile.exists() || !isInited)) {
            ParentControlLogger.logError(TAG, "begin move Database");
            // Each move is attempted even if an earlier one failed; failures are only logged.
            if (!deviceContext.moveDatabaseFrom(context, DATABASE_NAME)) {
                ParentControlLogger.logWarn(TAG, "Failed to move database");
            }
            if (!deviceContext.moveSharedPreferencesFrom(context, "settings")) {
                ParentControlLogger.logWarn(TAG, "Failed to migrate SHARED_PREF_FILE_NAME");
            }
            if (!deviceContext.moveSharedPreferencesFrom(context,
                    PreferenceManager.getDefaultSharedPreferencesName(context))) {
                ParentControlLogger.logWarn(TAG, "Failed to migrate shared preferences");
            }
            if (!deviceContext.moveSharedPreferencesFrom(context, "sp_reporter")) {
                ParentControlLogger.logWarn(TAG, "Failed to migrate SP_REPORTER");
            }
            if (!deviceContext.moveSharedPreferencesFrom(context, "developmentopt")) {
                ParentControlLogger.logWarn(TAG, "Failed to migrate SP_OPT");
            }
            ParentControlLogger.logError(TAG, "move Database done");
        }
    }

}
