/*
 * Creates and migrates the SQLite file behind the usage statistics: a per-app, per-day
 * usage_stats_info table and a usage_stats_config table. Android calls onCreate for a new file,
 * and onUpgrade or onDowngrade when the stored version differs from DB_VERSION. The schema steps
 * in onCreate and onUpgrade catch and log SQL and other exceptions, so a failed step leaves the
 * database as far as it got without stopping the open. An upgrade to version 4 also moves rows
 * from the total_append and app_append tables through their own helpers before dropping those
 * tables.
 */
package com.huawei.parentcontrol.usagestats.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.huawei.parentcontrol.usageappend.facade.UsageAppendFacades;
import com.huawei.parentcontrol.usageappend.db.AppAppendDbHelper;
import com.huawei.parentcontrol.usageappend.db.TotalAppendDbHelper;
import com.huawei.parentcontrol.usageappend.entity.AppAppendInfo;
import com.huawei.parentcontrol.usageappend.entity.TotalAppendInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.List;

/**
 * 使用时长数据库
 */
public class UsageSqliteOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs; each step there is keyed to the version
     * that introduced it.
     */
    private static final int DB_VERSION = 4;

    private static final String DB_NAME = "usage_stats.db";

    private static final String TAG = "UsageSqliteOpenHelper";

    public UsageSqliteOpenHelper(Context mContext) {
        super(mContext, DB_NAME, null,DB_VERSION);
        ParentControlLogger.logInfo(TAG, "onCreate DB_VERSION =" + DB_VERSION );
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            ParentControlLogger.logWarn(TAG, "onCreate: Invalid db ,Fail to init DB tables and data");
            return;
        }
        ParentControlLogger.logInfo(TAG, "onCreate");
        try {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS usage_stats_info (pkg_name TEXT PRIMARY KEY NOT NULL,"
                    + "week_data TEXT NOT NULL,today_hours_data TEXT NOT NULL,extend TEXT );");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS usage_stats_config (cache_state INTEGER,"
                    + "refresh_date INTEGER,refresh_date_start_mills INTEGER,extend TEXT );");

            // The table was just created with the older pkg_name-keyed schema. Dropping and
            // recreating it gives a new database the version 3 layout, which allows one row per
            // package per day under an autoincrement id.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS usage_stats_info");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS usage_stats_info (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "day_of_year INTEGER,pkg_name TEXT,week_data TEXT NOT NULL,today_hours_data TEXT NOT NULL,"
                    + "extend TEXT );");
        } catch (SQLException exception) {
            ParentControlLogger.logWarn(TAG, "onCreate: execSQL failed: SQLException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "onCreate: execSQL failed: IllegalStateException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "onCreate: execSQL failed get other Exception: " +
                    exception.getClass());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        ParentControlLogger.logInfo(TAG, "onDowngrade: oldVersion = " + oldVersion +
                ", newVersion = " + newVersion);
        if (sqLiteDatabase == null) {
            ParentControlLogger.logWarn(TAG,"sqLiteDatabase is invalid params");
            return;
        }

        // Passes the target version, so only a downgrade below 3 changes anything; the config
        // table is never touched here.
        migrateStatsTable(sqLiteDatabase, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // 对于数据库升级策略，如果使用修改了表结构之后，请升级DB_VERSION。
        if (sqLiteDatabase == null) {
            ParentControlLogger.logWarn(TAG,"sqLiteDatabase is invalid params");
            return;
        }
        try {
            // The ranges are checked independently, so an upgrade from 2 to 4 runs both steps in
            // order, and one from 3 to 4 runs only the append migration.
            if (oldVersion < 3 && newVersion >= 3) {    //如果升级版本，且升级后版本需要处理相应升级时数据库结构改变的
                // 之前版本升级时数据库结构改变，则删除原来的表结构，相当于去掉旧的数据
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS usage_stats_info");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS usage_stats_info (id INTEGER PRIMARY KEY "
                        + "AUTOINCREMENT,day_of_year INTEGER,pkg_name TEXT,week_data TEXT NOT NULL,"
                        + "today_hours_data TEXT NOT NULL,extend TEXT );");
            }

            if (oldVersion < 4 && newVersion >= 4) {
                migrateTotalAppend(sqLiteDatabase);
                migrateAppAppend(sqLiteDatabase);
            }

        } catch (SQLException exception) {    //数据库出错
            ParentControlLogger.logWarn(TAG, "onUpgrade: execSQL failed: SQLException");
        } catch (IllegalStateException exception) {    //数据库出错
            ParentControlLogger.logWarn(TAG, "onUpgrade: execSQL failed: IllegalStateException");
        } catch (Exception e) {    //其他错误
            ParentControlLogger.logWarn(TAG, "onUpgrade: execSQL failed get other Exception");
        }
    }

    /**
     * Restores the pre-3 layout with pkg_name as primary key; existing rows are discarded either
     * way.
     */
    private void migrateStatsTable(SQLiteDatabase writableDatabase, int version) {
        if (version < 3) {
            writableDatabase.execSQL("DROP TABLE IF EXISTS usage_stats_info");
            writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS usage_stats_info (pkg_name TEXT PRIMARY KEY NOT NULL,"
                    + "week_data TEXT NOT NULL,today_hours_data TEXT NOT NULL,extend TEXT );");
        }
    }

    /**
     * Hands the recent total_append rows to TotalAppendDbHelper, then drops the table. The WHERE
     * clause comes from the recent day-of-year list; when it is empty, nothing is read and the
     * table is kept. Each row goes first to updateInfo and, when that returns false, to insert, so
     * existing entries are overwritten and missing ones are added.
     */
    private void migrateTotalAppend(SQLiteDatabase writableDatabase) {
        TotalAppendDbHelper appDbHelper = new TotalAppendDbHelper();
        String clause = appDbHelper.buildDayInClause(UsageAppendFacades.getRecentDayOfYears());
        if (!TextUtils.isEmpty(clause)) {
            Cursor query = writableDatabase.query("total_append", null, clause, null, null, null, null);
            List<TotalAppendInfo> totalAppendInfos = appDbHelper.parseCursorToList(query);
            for (TotalAppendInfo totalAppendInfo : totalAppendInfos) {
                if (!appDbHelper.updateInfo(totalAppendInfo)) {
                    appDbHelper.insert(totalAppendInfo);
                }
            }
            // Dropped only after every selected row was handed over; rows outside the recent days
            // are lost with the table.
            writableDatabase.execSQL("DROP TABLE IF EXISTS total_append");
        }
    }

    /**
     * Follows the same steps as migrateTotalAppend, for the app_append table and
     * AppAppendDbHelper.
     */
    private void migrateAppAppend(SQLiteDatabase writableDatabase) {
        AppAppendDbHelper appDbHelper = new AppAppendDbHelper();
        String clause = appDbHelper.buildDayInClause(UsageAppendFacades.getRecentDayOfYears());
        if (!TextUtils.isEmpty(clause)) {
            Cursor query = writableDatabase.query("app_append", null, clause, null, null, null, null);
            List<AppAppendInfo> appAppendInfos = appDbHelper.parseCursorToList(query);
            for (AppAppendInfo totalAppendInfo : appAppendInfos) {
                if (!appDbHelper.updateInfo(totalAppendInfo)) {
                    appDbHelper.insert(totalAppendInfo);
                }
            }
            writableDatabase.execSQL("DROP TABLE IF EXISTS app_append");
        }
    }
}
