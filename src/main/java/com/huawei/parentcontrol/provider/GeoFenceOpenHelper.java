/*
 * Keeps the SQLite database "geo_fence.db" for geofence data in a single process-wide helper, with
 * the tables fence_list and user_profile. onCreate builds both tables for a new database.
 * onUpgrade adds user_profile only when an older database crosses to version 2, and a downgrade is
 * logged without changing anything.
 */
package com.huawei.parentcontrol.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeDbSql;

/**
 * 电子围栏db管理类
 */
public class GeoFenceOpenHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "GeoFenceOpenHelper";

    /**
     * fence_id is UNIQUE, and create_time is filled with the local time of insertion when a row
     * gives no value.
     */
    private static final String TABLE_FENCE_LIST = "CREATE TABLE IF NOT EXISTS fence_list ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,fence_id TEXT UNIQUE,"
            + "fence_name TEXT,fence_address TEXT,fence_label"
            + " TEXT,center_latitude REAL,center_longitude REAL,"
            + "fence_radius REAL,alert_days TEXT,alert_time"
            + " INTEGER,alert_status INTEGER,parent_id TEXT,"
            + "family_user_id TEXT,family_user_name TEXT,device_id"
            + " TEXT,create_time TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')) " + " );";

    /**
     * label_name is UNIQUE, so each label has at most one row.
     */
    private static final String TABLE_USER_PROFILE = "CREATE TABLE IF NOT EXISTS user_profile ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,label_name TEXT UNIQUE,"
            + "uri_value TEXT,update_time TEXT " + ");";

    /**
     * Raising this number triggers onUpgrade on existing databases; the branch there only covers
     * crossing from below 2.
     */
    private static final int VERSION = 2;

    private static volatile GeoFenceOpenHelper instance = null;

    private GeoFenceOpenHelper(Context context) {
        super(context, "geo_fence.db", null, VERSION);
    }

    /**
     * The context passed on the first call is the one the singleton keeps; contexts passed later
     * are ignored.
     */
    public static GeoFenceOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GeoFenceOpenHelper.class) {
                if (instance == null) {
                    instance = new GeoFenceOpenHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null database is logged and left without tables.
        if (db == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onCreate: Invalid db ,Fail to init DB tables and data");
            return;
        }
        ParentControlLogger.logInfo(LOG_TAG, "onCreate");
        SafeDbSql.execSql(db, TABLE_FENCE_LIST);
        SafeDbSql.execSql(db, TABLE_USER_PROFILE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ParentControlLogger.logInfo(LOG_TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Example: from version 1 to 2 both flags are 1, 1 & 1 is non-zero and user_profile is
        // created. From 2 to 3 the second flag is 0 and nothing runs. IF NOT EXISTS keeps a
        // repeated run harmless.
        int isArriveVersion2 = (newVersion >= 2) ? 1 : 0;
        int needUpdateVersion2 = (oldVersion < 2) ? 1 : 0;
        //版本变化时才创建表
        if ((isArriveVersion2 & needUpdateVersion2) != 0) {
            SafeDbSql.execSql(db, TABLE_USER_PROFILE);
        }
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade; here the
     * existing tables are kept as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ParentControlLogger.logInfo(LOG_TAG, "onDowngrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
    }
}
