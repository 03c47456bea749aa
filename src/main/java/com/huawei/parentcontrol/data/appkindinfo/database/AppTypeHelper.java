package com.huawei.parentcontrol.data.appkindinfo.database;

import android.database.sqlite.SQLiteDatabase;

import com.huawei.parentcontrol.utils.intent.SafeDbSql;

/**
 * app分类信息基础类.
 */
public class AppTypeHelper {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile AppTypeHelper mInstance;

    private static final String TAG = "AppTypeHelper";

    private AppTypeHelper() {
    }

    /**
     * 获取AppTypeHelper 单实例.
     *
     * @return AppTypeHelper实例.
     */
    public static AppTypeHelper getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from each creating one.
        if (mInstance == null) {
            synchronized (AppTypeHelper.class) {
                if (mInstance == null) {
                    mInstance = new AppTypeHelper();
                }
            }
        }
        return mInstance;
    }

    /* 删除app表 */
    private void unInitAppTable(SQLiteDatabase db) {
        SafeDbSql.execSql(db, AppTable.DROP_SQL);
    }

    /* 删除topApp表 */
    private void unInitTopAppTable(SQLiteDatabase db) {
        SafeDbSql.execSql(db, TopAppTable.DROP_SQL);
    }

    /**
     * 删除AppTable & TopAppTable表.
     *
     * @param db SQLiteDatabase实例.
     */
    public void unInit(SQLiteDatabase db) {
        unInitAppTable(db);
        unInitTopAppTable(db);
    }
}
