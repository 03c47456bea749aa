package com.huawei.parentcontrol.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

class DbHelperSingleton {
    private static final String TAG = "DbHelperSingleton";

    /**
     * Throws IllegalStateException outside the service process. The getters below that call it
     * never open a database from another process.
     */
    private static void checkServiceProcess() {
        if (!DbProxy.isServiceProcess()) {
            ParentControlLogger.logWarn(TAG, "Only the service process can create DbHelper.");
            throw new IllegalStateException("Only the service process can create DbHelper.");
        }
    }

    /**
     * Get SQLiteDatabase with current mode.
     *
     * @param isReadonly A boolean value, indicate whether the database is readonly.
     */
    public static SQLiteDatabase getDatabase(Context context, boolean isReadonly) {
        checkServiceProcess();
        return DeDatabaseGetterManager.getCurrentUserDatabase(context, isReadonly);
    }

    /**
     * Get SQLiteDatabase with default mode.
     *
     * @param isReadonly A boolean value, indicate whether the database is readonly.
     */
    public static SQLiteDatabase getDatabaseForUri(Context context, Uri uri, boolean isReadonly) {
        checkServiceProcess();
        return DeDatabaseGetterManager.getDefaultModeDatabase(context, getTableName(uri), isReadonly);
    }

    /**
     * Get SQLiteDatabase with specified mode for a Uri.
     *
     * @param isReadonly A boolean value, indicate whether the database is readonly.
     */
    public static SQLiteDatabase getDatabaseForMode(Context context, Uri uri, boolean isReadonly,
            ParentModeType mode) {
        // Unlike the other getters, this one runs no process check.
        return DeDatabaseGetterManager.getDatabaseForTable(context, mode, getTableName(uri), isReadonly);
    }

    private static String getTableName(Uri uri) {
        if (uri == null) {
            ParentControlLogger.logWarn(TAG, "getTableName -> get null params");
            // A null uri gives an empty table name, which is passed to the getter.
            return "";
        }
        int uriCode = ProviderUris.matchUri(uri);
        return ProviderUris.getKeyValueName(uriCode);
    }
}
