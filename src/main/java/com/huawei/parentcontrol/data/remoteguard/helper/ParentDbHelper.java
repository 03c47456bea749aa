/*
 * Opens settings_for_parent.db through SQLiteOpenHelper as one shared instance and owns its
 * schema. On a new file onCreate builds the tables at version 5, taking the time_rules statement
 * from ParentDailyTimeRuleDbHelper. On an older file onUpgrade runs, in order, the step of each
 * version the jump crosses. onDowngrade drops parent_bind_device only when the target version is
 * below 2. Statements run through SafeDbSql.execSql, and CREATE TABLE IF NOT EXISTS lets them run
 * against a table that is already there. checkColumnExist reads a table's column names from an
 * empty query so that contractStatus is added only when absent.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeDbSql;

/**
 * 本地数据库管理类
 */
public class ParentDbHelper extends SQLiteOpenHelper {
    /**
     * 数据库名
     */
    public static final String DB_NAME = "settings_for_parent.db";

    private static final String TAG = "ParentDbHelper";

    private static final int PARENT_REMOREGUARD = 1;

    /**
     * 增加parent_bind_device表的数据库版本
     */
    private static final int DB_VERSION_BIND_DEVICE = 2;

    /**
     * usage_report_history表数据不兼容版本升级
     */
    private static final int DB_VERSION_HISTORY_CYCLE_TIME_CHANGED = 3;

    /**
     * family_member表中添加contractStatus字段
     */
    private static final int DB_VERSION_FAMILY_MEMBER_TABLE_CHANGED = 4;

    /**
     * 保存查询过的应用延时记录。
     */
    private static final int DB_VERSION_APP_REQUEST_RECORD = 5;

    /**
     * 数据库大更新版本号，最新版本为5
     */
    private static final int DB_VERSION = DB_VERSION_APP_REQUEST_RECORD;

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * helper.
     */
    private static volatile ParentDbHelper sParentDbHelper = null;

    /**
     * DB_VERSION goes to SQLiteOpenHelper, which on first open compares it with the version stored
     * in the file and calls onCreate, onUpgrade or onDowngrade accordingly.
     */
    private ParentDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 获取ParentDbHelper
     *
     * @param context 上下文
     * @return ParentDbHelper
     */
    public static ParentDbHelper getInstance(Context context) {
        // The context is used only on the first call that builds the instance; later calls return
        // the existing helper whatever context they pass.
        ParentControlLogger.info(TAG, TAG + " getInstance start.");
        if (sParentDbHelper == null) {
            synchronized (ParentDbHelper.class) {
                if (sParentDbHelper == null) {
                    ParentControlLogger.info(TAG, "new ParentDbHelper");
                    sParentDbHelper = new ParentDbHelper(context);
                }
            }
        }
        return sParentDbHelper;
    }

    /**
     * A LIMIT 0 query returns no rows, but its cursor still lists the table's columns, so the
     * check never reads data; a query error, such as a missing table, also gives false.
     */
    private static boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor == null) {
                return false;
            }
            int index = cursor.getColumnIndex(column);
            if (index == -1) {
                return false;
            }
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "checkColumnExist: SQLException.");
            return false;
        } catch (IllegalStateException illegal) {
            ParentControlLogger.error(TAG, "checkColumnExist -> IllegalStateException.");
            return false;
        } finally {
            // Runs on every path, including the early returns and caught exceptions, so the probe
            // cursor is always closed.
            CursorUtils.close(cursor);
        }
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Returns without creating tables if db is null, so a later open would find them missing.
        if (db == null) {
            ParentControlLogger.error(TAG, "onCreate -> fail to init DB tables and data.");
            return;
        }
        ParentControlLogger.info(TAG, "onCreate start.");
        // New installs already get contractStatus here, and onUpgrade is not called on creation,
        // so the ALTER TABLE step there only touches files made before this column existed.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS " + "family_member" + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "groupId" + " TEXT,"
            + "userId" + " TEXT," + "nickName"
            + " TEXT," + "imageUrl" + " TEXT,"
            + "joinTime" + " TEXT,"
            + "age" + " INTEGER," + "role"
            + " INTEGER," + "guardStatus" + " INTEGER NOT NULL,"
            + "contractStatus" + " INTEGER );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "user_login_device" + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "userId" + " TEXT,"
            + "deviceType" + " TEXT,"
            + "deviceModel" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "deviceIdType" + " INTEGER,"
            + "manufactory" + " TEXT,"
            + "deviceName" + " TEXT,"
            + "brandName" + " TEXT,"
            + "loginTime" + " TEXT,"
            + "logoutTime" + " TEXT"
            + " );");

        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "family_group_info" + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "groupId" + " TEXT,"
            + "managerId" + " TEXT,"
            + "createTime" + " TEXT,"
            + "memberNum" + " INTEGER"
            + " );");

        // 应用累计时长表
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "app_usage" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "studentId" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "granularity" + " INTEGER,"
            + "cycleTime" + " INTEGER,"
            + "appName" + " TEXT,"
            + "packageName" + " TEXT,"
            + "timeString" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "app_background_usage" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "studentId" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "granularity" + " INTEGER,"
            + "cycleTime" + " INTEGER,"
            + "appName" + " TEXT,"
            + "packageName" + " TEXT,"
            + "backgroundTimeString" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "phone_usage" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "studentId" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "granularity" + " INTEGER,"
            + "cycleTime" + " INTEGER,"
            + "dataType" + " TEXT,"
            + "timeString" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "multiDevice_usage" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "parentId" + " TEXT,"
            + "studentId" + " TEXT,"
            + "granularity" + " INTEGER,"
            + "cycleTime" + " INTEGER,"
            + "dataType" + " TEXT,"
            + "timeString" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "multiDevice_app_usage" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "parentId" + " TEXT,"
            + "studentId" + " TEXT,"
            + "granularity" + " INTEGER,"
            + "cycleTime" + " INTEGER,"
            + "packageName" + " TEXT,"
            + "timeString" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "multiDevice_app_background_usage" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "parentId" + " TEXT,"
            + "studentId" + " TEXT,"
            + "granularity" + " INTEGER,"
            + "cycleTime" + " INTEGER,"
            + "packageName" + " TEXT,"
            + "backgroundTimeString" + " TEXT"
            + " );");

        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "app_name" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "packageName" + " TEXT,"
            + "appName" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "app_list" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "studentId" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "packageName" + " TEXT,"
            + "appName" + " TEXT,"
            + "appType" + " INTEGER,"
            + "packageDesc" + " TEXT"
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "app_time" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "studentId" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "packageName" + " TEXT,"
            + "appType" + " INTEGER NOT NULL,"
            + "usageDate" + " TIMESTAMP NOT NULL DEFAULT"
            + " (date('now','localtime')) ,"
            + "timeUsage" + " INTEGER,"
            + "day" + " TEXT,"
            + "timeTotal" + " INTEGER,"
            + "backgroundTime" + " INTEGER NOT NULL DEFAULT 0 ,"
            + "status" + " INTEGER,"
            + "type" + " INTEGER DEFAULT 1 ,"
            + "groupId" + " INTEGER NOT NULL DEFAULT 0 "
            + " );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS "
            + "children_location_data" + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "studentId" + " TEXT,"
            + "deviceId" + " TEXT,"
            + "usrName" + " TEXT,"
            + "lng" + " TEXT,"
            + "lat" + " TEXT,"
            + "address" + " TEXT,"
            + "aoiName" + " TEXT,"
            + "timeStamp" + " INTEGER"
            + " );");
        // The days default repeats the literal used by ParentDailyTimeRuleDbHelper.DEFAULT_DAYS;
        // it is written out here, not taken from that constant.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS deactivation_time (_id INTEGER PRIMARY KEY,"
            + "parentId TEXT ,studentId TEXT ,deviceId TEXT ,startTime INTEGER NOT NULL ,"
            + "endTime INTEGER NOT NULL ,days TEXT DEFAULT '1,2,3,4,5,6,7');");
        // No _id column is declared here, so rows have only SQLite's implicit rowid; time defaults
        // to 30 and type and groupBackgroundTime default to 0.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS group_info (groupId INTEGER,studentId TEXT,"
            + "deviceId TEXT,groupName TEXT NOT NULL,type INTEGER DEFAULT 0,time INTEGER DEFAULT 30 ,"
            + "groupBackgroundTime INTEGER DEFAULT 0  );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS rating_info (_id INTEGER PRIMARY KEY,"
            + "parentId TEXT,studentId TEXT,deviceId TEXT,marketRating TEXT,videoRating TEXT,"
            + "installRating TEXT,readerRating TEXT,musicRating TEXT,intelligentRating INTEGER,"
            + "serviceRating TEXT,marketSupportRating TEXT,videoSupportRating TEXT,"
            + "musicSupportRating TEXT,readerSupportRating TEXT,intelligentSupportRating TEXT,"
            + "serviceSupportRating TEXT,webListSwitch TEXT );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS strategy_result (_id INTEGER PRIMARY KEY,"
            + "parentId TEXT,studentId TEXT,deviceId TEXT,strategyType TEXT,saveResult INTEGER );");
        // Changes to CREATE_TABLE_SQL reach only new installs, since onUpgrade has no step that
        // alters time_rules.
        SafeDbSql.execSql(db, ParentDailyTimeRuleDbHelper.CREATE_TABLE_SQL);
        // This table's key column is named id rather than _id like the other tables.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS web_list (id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "parentId TEXT,studentId TEXT,deviceId TEXT,type TEXT,domain TEXT,"
            + "createTime TIMESTAMP NOT NULL DEFAULT (date('now','localtime'))  );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS deactivation_time_addition "
            + "(_id INTEGER PRIMARY KEY, parentId TEXT , studentId TEXT , deviceId TEXT , "
            + "switchStatus INTEGER , startTime INTEGER , endTime INTEGER , saturationStatus INTEGER , "
            + "appLimitStatus INTEGER , hasRemindDialog INTEGER , isShowingDialog INTEGER );");
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS usage_report_history (_id INTEGER PRIMARY KEY,"
            + "studentId TEXT,deviceId TEXT,cycleTime INTEGER,hasUsageHistoryData INTEGER );");
        // The same statement appears in onUpgrade; both copies must match so that new and upgraded
        // files end up with one schema.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS parent_bind_device (_id INTEGER PRIMARY KEY,"
            + "parentId TEXT,studentId TEXT,deviceId TEXT,deviceName TEXT );");
        // Kept identical to the version-5 step in onUpgrade for the same reason.
        SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS app_delay_record (_id INTEGER PRIMARY KEY,"
            + "studentId TEXT,deviceId TEXT,pkgName TEXT,appName TEXT,delayTimeFlag INTEGER,"
            + "requestTime INTEGER,replyResult INTEGER );");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's own onDowngrade throws, so overriding it lets a file from a newer
        // version open; tables added after version 2 are kept, and the helper then records
        // newVersion.
        ParentControlLogger.info(TAG, "onDowngrade: oldVersion = " + oldVersion
            + ", newVersion = " + newVersion);
        if (newVersion < DB_VERSION_BIND_DEVICE) {
            String sql = "DROP TABLE IF EXISTS " + "parent_bind_device";
            SafeDbSql.execSql(db, sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ParentControlLogger.info(TAG, "onUpgrade oldVersion= " + oldVersion + ", newVersion= "
            + newVersion);
        // 版本升级时执行对应的建表或修改语句
        if (oldVersion < DB_VERSION_BIND_DEVICE && newVersion >= DB_VERSION_BIND_DEVICE) {
            SafeDbSql.execSql(db, "CREATE TABLE IF NOT EXISTS parent_bind_device (_id INTEGER PRIMARY KEY,"
                + "parentId TEXT,studentId TEXT,deviceId TEXT,deviceName TEXT );");
        }
        if (oldVersion < DB_VERSION_HISTORY_CYCLE_TIME_CHANGED
            && newVersion >= DB_VERSION_HISTORY_CYCLE_TIME_CHANGED) {
            // 将存量数据删除，做不兼容升级
            ParentControlLogger.info(TAG, "onUpgrade update usage report history table");
            // DELETE empties the table but keeps its schema, so the version-3 reporting code
            // starts from no history rows.
            String sql = "DELETE FROM " + "usage_report_history";
            SafeDbSql.execSql(db, sql);
        }
        // This step has no version guard and runs on every upgrade; the existence check keeps it
        // repeatable, since adding an existing column raises a duplicate-column error.
        if (!checkColumnExist(db, "family_member", "contractStatus")) {
            SafeDbSql.execSql(db, "ALTER TABLE " + "family_member"
                + " ADD " + "contractStatus" + " INTEGER" + ";");
        }
        // The table is created only when the jump crosses version 5; a file already at 5 never
        // reaches onUpgrade.
        if (oldVersion < DB_VERSION_APP_REQUEST_RECORD && newVersion >= DB_VERSION_APP_REQUEST_RECORD) {
            String sql = "CREATE TABLE IF NOT EXISTS app_delay_record (_id INTEGER PRIMARY KEY,"
                + "studentId TEXT,deviceId TEXT,pkgName TEXT,appName TEXT,delayTimeFlag INTEGER,"
                + "requestTime INTEGER,replyResult INTEGER );";
            SafeDbSql.execSql(db, sql);
        }
    }
}
