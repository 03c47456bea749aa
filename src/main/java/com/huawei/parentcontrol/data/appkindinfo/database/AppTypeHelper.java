/*
 * Stores and looks up an integer kind for each installed app in a local SQLite database. The
 * database holds an app table and a top app table. Launcher apps are gathered by getInstalledApps,
 * then filtered by what is already stored (getNoTypeApps, getNoRestrictApps) or matched against
 * the bundled top list (getTopAppKindInfo). Results are written back through insertRows and read
 * through queryTypes. Both of those are synchronized on the single instance, so reads and writes
 * through this helper never overlap. The database helper is created lazily on first access.
 */
package com.huawei.parentcontrol.data.appkindinfo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.appkindinfo.AppKindInfo;
import com.huawei.parentcontrol.data.appkindinfo.AppTypeInfo;
import com.huawei.parentcontrol.data.appkindinfo.AppXmlHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.intent.SafeDbSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * app分类信息基础类.
 */
public class AppTypeHelper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppTypeHelper mInstance;

    private static final String TAG = "AppTypeHelper";

    /**
     * Kinds 0 to 2 (game, media, social network) get the initial restriction.
     */
    private static final int MAX_RESTRICTED_TYPE_ID = 2;

    private SQLiteOpenHelper mDbHelper;

    private AppTypeHelper() {
    }

    /**
     * 获取AppTypeHelper 单实例.
     *
     * @return AppTypeHelper实例.
     */
    public static AppTypeHelper getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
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
        // Called from onUpgrade before onCreate, so both tables are rebuilt empty and every stored
        // kind is lost.
        unInitAppTable(db);
        unInitTopAppTable(db);
    }

    /**
     * Installed apps that have a launcher entry, each with the default type id.
     *
     * @param context context
     * @return installed apps
     */
    public List<AppKindInfo> getInstalledApps(Context context) {
        List<AppKindInfo> apps = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A LinkedHashSet keeps the query order and merges packages that have several launcher
        // activities, so each package yields one entry.
        Set<String> packages = new LinkedHashSet<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Entries without activity info are skipped, and so is this app's own package.
            if (info.activityInfo != null && !context.getPackageName().equals(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        for (String pkg : packages) {
            AppKindInfo app = new AppKindInfo();
            app.setPackageName(pkg);
            apps.add(app);
        }
        return apps;
    }

    /**
     * Apps without a stored restriction value, so the initial restriction may still set them.
     */
    public List<AppKindInfo> getNoRestrictApps(Context context, List<AppKindInfo> apps) {
        List<AppKindInfo> result = new ArrayList<>();
        // The map comes from AppTypeProviderHelper, not from this database; only its keys are
        // checked here.
        Map<String, Integer> stored = AppTypeProviderHelper.getInstance().queryAllTypes(context);
        for (AppKindInfo app : apps) {
            if (!stored.containsKey(app.getPackageName())) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Apps whose kind is not stored in the app table yet.
     */
    public List<AppKindInfo> getNoTypeApps(Context context, List<AppKindInfo> apps) {
        List<AppKindInfo> result = new ArrayList<>();
        // If the query fails, the map is empty, so every app is reported as having no kind.
        Map<String, Integer> types = queryTypes(context, AppTable.TABLE_NAME);
        for (AppKindInfo app : apps) {
            if (!types.containsKey(app.getPackageName())) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Looks the apps up in the bundled top app list, loaded into the top app table on first use.
     */
    public List<AppKindInfo> getTopAppKindInfo(Context context, List<AppKindInfo> apps) {
        Map<String, Integer> topTypes = queryTypes(context, TopAppTable.TABLE_NAME);
        // An empty top table, whether from a first run or a failed query, triggers a load from the
        // bundled XML and a second read. The load is tried again on every call until rows are
        // stored.
        if (topTypes.isEmpty()) {
            ContentValues[] rows = toRows(AppXmlHelper.parsePackage(context));
            // The source is null because the top app table has no source column.
            insertRows(context, TopAppTable.TABLE_NAME, rows, null);
            topTypes = queryTypes(context, TopAppTable.TABLE_NAME);
        }
        List<AppKindInfo> result = new ArrayList<>();
        for (AppKindInfo app : apps) {
            Integer typeId = topTypes.get(app.getPackageName());
            if (typeId != null) {
                // The caller's AppKindInfo objects are changed in place; apps not in the top list
                // are left alone and left out of the result.
                app.setTypeId(typeId);
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Every row is tagged with the given source. Rows whose package is already stored replace the
     * old row, as insertRows does.
     */
    public void insertAppTypeList(Context context, List<AppKindInfo> apps, String source) {
        insertRows(context, AppTable.TABLE_NAME, toRows(apps), source);
    }

    public void updateAppTypeList(Context context, List<AppKindInfo> apps, String source) {
        insertRows(context, AppTable.TABLE_NAME, toRows(apps), source);
    }

    /**
     * Restricts the apps whose kind is game, media or social network.
     */
    public void setInitRestrictByType(Context context, List<AppKindInfo> apps) {
        Map<String, Integer> types = queryTypes(context, AppTable.TABLE_NAME);
        for (AppKindInfo app : apps) {
            Integer typeId = types.get(app.getPackageName());
            // For example, a stored kind of 2 leads to setType with 1, while a stored kind of 5 or
            // a missing package leads to no call.
            if (typeId != null && typeId >= 0 && typeId <= MAX_RESTRICTED_TYPE_ID) {
                AppTypeProviderHelper.getInstance().setType(context, app.getPackageName(), 1);
            }
        }
    }

    /**
     * Sets each app's category to its stored kind; apps without a stored kind keep theirs.
     */
    public void getAppTypeIds(Context context, List<AppInfo> apps) {
        // Returns nothing: the result is written into each AppInfo's category id.
        Map<String, Integer> types = queryTypes(context, AppTable.TABLE_NAME);
        for (AppInfo app : apps) {
            Integer typeId = types.get(app.getPackageName());
            if (typeId != null) {
                app.setCategoryId(typeId);
            }
        }
    }

    /**
     * Turns app objects into rows for insertRows. An AppTypeInfo's type name goes into the
     * package_name column. Objects of other types, and objects with a null name, give no row, so
     * the array can be shorter than the list.
     */
    private ContentValues[] toRows(List<?> apps) {
        List<ContentValues> rows = new ArrayList<>();
        for (Object app : apps) {
            ContentValues values = new ContentValues();
            if (app instanceof AppKindInfo) {
                values.put("package_name", ((AppKindInfo) app).getPackageName());
                values.put("type_id", ((AppKindInfo) app).getTypeId());
            } else if (app instanceof AppTypeInfo) {
                values.put("package_name", ((AppTypeInfo) app).getTypeName());
                values.put("type_id", ((AppTypeInfo) app).getTypeId());
            }
            if (values.getAsString("package_name") != null) {
                rows.add(values);
            }
        }
        return rows.toArray(new ContentValues[0]);
    }

    /**
     * All rows go in one transaction. On an SQLiteException the transaction is never marked
     * successful, so endTransaction rolls back the whole batch and only a log line remains.
     * CONFLICT_REPLACE against the UNIQUE package_name deletes the old row and inserts the new
     * one, so a column left unset, such as source when it is null, becomes NULL.
     */
    private synchronized void insertRows(Context context, String table, ContentValues[] rows, String source) {
        SQLiteDatabase db = getDbHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                if (source != null) {
                    // This changes the caller's ContentValues objects as well.
                    row.put("source", source);
                }
                db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.e(TAG, "insertRows -> SQLiteException");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every package name and kind from the given table into a map. A query error yields an
     * empty map, which callers cannot tell apart from an empty table.
     */
    private synchronized Map<String, Integer> queryTypes(Context context, String table) {
        Map<String, Integer> types = new HashMap<>();
        try (Cursor cursor = getDbHelper(context).getReadableDatabase().query(table,
                new String[] {"package_name", "type_id"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                types.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (SQLiteException e) {
            Logger.e(TAG, "queryTypes -> SQLiteException");
        }
        return types;
    }

    private synchronized SQLiteOpenHelper getDbHelper(Context context) {
        if (mDbHelper == null) {
            // The application context is stored, so the long-lived helper does not keep the
            // caller's context.
            mDbHelper = new AppKindDbHelper(context.getApplicationContext());
        }
        return mDbHelper;
    }

    /**
     * The database of app kinds: the kind of each installed app and the bundled top app list.
     */
    private static class AppKindDbHelper extends SQLiteOpenHelper {
        AppKindDbHelper(Context context) {
            // Database schema version 1: raising it runs onUpgrade, which drops both tables and
            // recreates them.
            super(context, "app_kind_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SafeDbSql.execSql(db, AppTable.CREATE_SQL);
            SafeDbSql.execSql(db, TopAppTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppTypeHelper.getInstance().unInit(db);
            onCreate(db);
        }
    }
}
