/*
 * Chooses and caches the SQLite database that a table request should use under device-encrypted
 * storage. Three shared tables always use the default database. An explicit control mode gets its
 * own per-mode database, and everything else goes to the database of the current (or last used)
 * control mode. Three cached DBHelper slots are guarded by one lock, and a helper is replaced
 * whenever its database name no longer contains the needed mode label. upgradeMultiUserDb and
 * rebuildCurrentDb drive the move to per-mode database files, tracked by a flag in CommonUtils.
 */
package com.huawei.parentcontrol.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * 设备加密存储下的db管理类
 */
class DeDatabaseGetterManager {
    private static final String LOG_TAG = "DeDatabaseGetterManager";

    /**
     * This single lock guards all three helper slots and the upgrade, so opening, switching and
     * upgrading never interleave.
     */
    private static final Object lock = new Object();

    /**
     * These tables always live in the default database, whatever control mode a caller passes.
     */
    private static final Set<String> sharedTableNames = new HashSet<String>() {
        {
            add("sign_record");
            add("audio_statistic");
            add("remote_guard_key_value");
        }
    };

    /**
     * This helper is created on first use by getOrCreateDefaultHelper and then kept for the life
     * of the process.
     */
    private static volatile DBHelper defaultDbHelper;

    /**
     * This helper is reused while its database name contains the current mode's label, and
     * replaced as soon as the mode changes.
     */
    private static volatile DBHelper currentDbHelper;

    /**
     * This is a single slot for a non-current mode; alternating between two such modes builds a
     * new helper on every switch.
     */
    private static volatile DBHelper modeDbHelper;

    /**
     * This opens the default database once, sets its label and closes it again, all under the
     * lock.
     */
    static void upgradeMultiUserDb(Context context) {
        synchronized (lock) {
            ParentControlLogger.logInfo(LOG_TAG, "upgradeMultiUserDb -> start.");

            Context deContext = ContextHelper.getDeviceEncryptedContext(context);
            DBHelper dbHelper = null;
            SQLiteDatabase db = null;
            try {
                // The upgrade flag is set before the mode check, so the upgrade is marked as done
                // even when no control mode has been chosen yet.
                CommonUtils.setUpgradeMultiUserDbFlag(context, 1);
                int controlMode = CommonUtils.getControlChooseMode(context);
                // A control mode of -1 means none has been chosen, so no user data needs moving.
                if (controlMode == -1) {
                    ParentControlLogger.logInfo(LOG_TAG, "upgradeMultiUserDb -> current not use,has no user data need to upgrade.");
                    return;
                }
                dbHelper = new DBHelper(deContext);
                db = dbHelper.getReadableDatabase();
                dbHelper.setDataBaseLabel(context, dbHelper.getDatabaseName());
            } catch (IllegalStateException ise) {
                ParentControlLogger.logWarn(LOG_TAG, "upgradeMultiUserDb -> IllegalStateException");
            } catch (IllegalArgumentException e) {
                ParentControlLogger.logWarn(LOG_TAG, "upgradeMultiUserDb -> IllegalArgumentException");
            } catch (SQLException e) {
                ParentControlLogger.logWarn(LOG_TAG, "upgradeMultiUserDb -> SQLiteException");
            } catch (RuntimeException runtime) {
                ParentControlLogger.logWarn(LOG_TAG, "upgradeMultiUserDb -> RuntimeException");
            } catch (Exception ex) {
                ParentControlLogger.logWarn(LOG_TAG, "upgradeMultiUserDb -> Exception");
            } finally {
                // The database and the helper are closed on every exit, including the early return
                // and each caught exception.
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
    }

    static SQLiteDatabase getCurrentUserDatabase(Context context, boolean writable) {
        synchronized (lock) {
            Context deContext = ContextHelper.getDeviceEncryptedContext(context);

            // The current mode is read from DataManager.
            ParentModeType currentControlModeEnum = ParentModeType.fromValue(
                    DataManager.getInstance().getCurrentControlMode(deContext));
            // When no mode is active, the method falls back to the last stored mode, and to
            // FOR_ME_COMMON if none was ever stored.
            if (currentControlModeEnum == ParentModeType.NONE) {
                int lastControlMode = SharedPreferencesUtils.getIntValue(deContext,
                        "last_control_mode", ParentModeType.FOR_ME_COMMON.getValue());
                currentControlModeEnum = ParentModeType.fromValue(lastControlMode);
            }
            // This branch is reached only if the stored value itself maps to NONE; the method then
            // returns null.
            if (currentControlModeEnum == ParentModeType.NONE) {
                ParentControlLogger.logDebug(LOG_TAG, "getCurrentUserDatabase -> current status not ready.");
                return null;
            }

            // Because this is a substring test on the file name, a label that is contained in
            // another mode's label would match that other mode's file as well.
            if (currentDbHelper == null || !currentDbHelper.getDatabaseName().contains(currentControlModeEnum.getLabel())) {
                // If the multi-user upgrade has not happened yet, the rebuild path runs it before
                // a per-mode helper is created.
                if (CommonUtils.hasUpgradedMultiUserDb(deContext)) {
                    currentDbHelper = new DBHelper(deContext, currentControlModeEnum);
                } else {
                    ParentControlLogger.logInfo(LOG_TAG, "upgradeAgain -> upgrade to multi user again");
                    int controlMode = CommonUtils.getControlChooseMode(context);
                    if (controlMode != -1) {
                        rebuildCurrentDb(deContext, controlMode, currentControlModeEnum);
                    } else {
                        ParentControlLogger.logInfo(LOG_TAG, "upgradeAgain -> current not use,has no user data need to upgrade.");
                        return null;
                    }
                }
                ParentControlLogger.logInfo(LOG_TAG, "getCurrentUserDatabase -> switch mDbHelper.getDatabaseName():"
                        + currentDbHelper.getDatabaseName());
                // The mode is remembered only when the helper switches; later calls that reuse the
                // helper do not write it again.
                SharedPreferencesUtils.setIntValue(deContext, "last_control_mode",
                        currentControlModeEnum.getValue());
            }
            SQLiteDatabase database = writable ? currentDbHelper.getWritableDatabase() : currentDbHelper.getReadableDatabase();
            // The label is set again on every open, after the database has been obtained.
            currentDbHelper.setDataBaseLabel(context, currentDbHelper.getDatabaseName());
            return database;
        }
    }

    /**
     * Callers must hold the lock, because this assigns currentDbHelper.
     */
    private static void rebuildCurrentDb(Context context, int controlMode, ParentModeType parentModeType) {
        // Files are upgraded under the label of the chosen control mode, while the new helper
        // below uses the requested mode.
        String newLabel = ParentModeType.fromValue(controlMode).getLabel();
        DBHelper.upgradeToMultiFileInstance(context, newLabel);
        // If the upgrade flag is still not set after the upgrade attempt, the current slot falls
        // back to the default helper instead of a per-mode one.
        if (CommonUtils.hasUpgradedMultiUserDb(context)) {
            currentDbHelper = new DBHelper(context, parentModeType);
        } else {
            ParentControlLogger.logError(LOG_TAG, "upgradeAgain -> db upgrade fail.");
            currentDbHelper = getOrCreateDefaultHelper(context);
        }
    }

    /**
     * NONE means shared tables go to the default database and all other tables go to the current
     * user's database.
     */
    static SQLiteDatabase getDefaultModeDatabase(Context context, String tableName, boolean writable) {
        return DeDatabaseGetterManager.getDatabaseForTable(context, ParentModeType.NONE, tableName, writable);
    }

    /**
     * The order of checks matters: "sign_record" goes to the default database even when a mode is
     * given, while other tables use the given mode, or the current one if the mode is null or
     * NONE.
     */
    static SQLiteDatabase getDatabaseForTable(Context context, ParentModeType currentControlMode, String tableName, boolean writable) {
        if (sharedTableNames.contains(tableName)) {
            return getDefaultDatabase(context, writable);
        }
        if (currentControlMode != null && currentControlMode != ParentModeType.NONE) {
            return DeDatabaseGetterManager.getDatabaseByControlMode(context, currentControlMode, writable);
        }
        return getCurrentUserDatabase(context, writable);
    }

    /**
     * 按指定的控制模式获取对应的数据库，与当前模式相同时使用当前用户数据库
     */
    static SQLiteDatabase getDatabaseByControlMode(Context context, ParentModeType currentControlModeEnum,
                                                   boolean writable) {
        // Calling get on an empty Optional throws NoSuchElementException here, so invalid input
        // ends in an exception rather than a null database.
        if (currentControlModeEnum == null || currentControlModeEnum == ParentModeType.NONE || context == null) {
            ParentControlLogger.logError(LOG_TAG,
                    "getDatabaseByControlMode -> controlModeEnum:ControlModeEnum.NONE");
            return Optional.<SQLiteDatabase>empty().get();
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);

        ParentModeType currentControlMode = ParentModeType.fromValue(DataManager.getInstance().getCurrentControlMode(deContext));
        // A request for the active mode is served by the current-user helper, so the same file is
        // not opened by two helpers at once.
        if (currentControlMode.getLabel().equals(currentControlModeEnum.getLabel())) {
            return getCurrentUserDatabase(context, writable);
        }
        synchronized (lock) {
            if (modeDbHelper == null || !modeDbHelper.getDatabaseName().contains(currentControlModeEnum.getLabel())) {
                modeDbHelper = new DBHelper(deContext, currentControlModeEnum);
            }
            Optional<SQLiteDatabase> sqLiteDatabase;
            if (writable) {
                // Optional.ofNullable wraps whatever the helper returns, and the get at the end
                // throws NoSuchElementException if that is null.
                sqLiteDatabase = Optional.ofNullable(modeDbHelper.getWritableDatabase());
            } else {
                sqLiteDatabase = Optional.ofNullable(modeDbHelper.getReadableDatabase());
            }
            modeDbHelper.setDataBaseLabel(context, modeDbHelper.getDatabaseName());
            return sqLiteDatabase.get();
        }
    }

    /**
     * This also stores the helper in defaultDbHelper, under the same lock as the other slots.
     */
    private static SQLiteDatabase getDefaultDatabase(Context context, boolean writable) {
        synchronized (lock) {
            defaultDbHelper = getOrCreateDefaultHelper(context);
            SQLiteDatabase database = writable ? defaultDbHelper.getWritableDatabase() : defaultDbHelper.getReadableDatabase();
            defaultDbHelper.setDataBaseLabel(context, defaultDbHelper.getDatabaseName());
            return database;
        }
    }

    /**
     * Double-checked locking on the volatile field means only one default helper is ever created.
     * The nested synchronized block is safe because Java monitors are reentrant.
     */
    private static DBHelper getOrCreateDefaultHelper(Context context) {
        if (defaultDbHelper == null) {
            synchronized (lock) {
                if (defaultDbHelper == null) {
                    Context deContext = ContextHelper.getDeviceEncryptedContext(context);
                    defaultDbHelper = new DBHelper(deContext);
                }
            }
        }
        return defaultDbHelper;
    }
}
