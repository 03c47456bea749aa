// Stand-in for the vendor system server's data provider (authority com.huawei.parentcontrol.sys): keeps the control tables moved out of the app, one SQLite file per control mode.
package com.huawei.systemserver.parentcontrol;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParentControlSysProvider extends ContentProvider {
    static final String AUTHORITY = "com.huawei.parentcontrol.sys";
    private static final String TAG = "ParentControlSysProvider";
    private static final Set<String> KEY_VALUE_PATHS = new HashSet<>(Arrays.asList("parentcontrol_screentime_status",
            "screen_time_manager", "time_usage", "extra_time", "ignored_pkg", "real_time_usage", "is_in_superLauncher",
            "last_time_usage", "last_report_delay_time_usage", "remote_delay_total_usage", "total_time_show_state"));
    private static final Map<String, String> TABLES = new HashMap<>();
    private static final String[] SCHEMA = {
        "CREATE TABLE base_key_value (key TEXT, value TEXT)",
        "CREATE TABLE pkg_key_value (key TEXT, value TEXT)",
        "CREATE TABLE restrict_app (key TEXT, value TEXT)",
        "CREATE TABLE delay_use (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, created_time TIMESTAMP "
            + "NOT NULL DEFAULT (datetime('now','localtime')))",
        "CREATE TABLE app_time (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, usage_date TIMESTAMP NOT NULL "
            + "DEFAULT (date('now','localtime')), time_usage INTEGER, real_time_usage INTEGER NOT NULL DEFAULT 0, "
            + "day TEXT, time_total INTEGER, status INTEGER, background_time INTEGER NOT NULL DEFAULT 0, "
            + "background_time_usage INTEGER NOT NULL DEFAULT 0, real_background_time_usage INTEGER NOT NULL DEFAULT 0, "
            + "group_id INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE bedtime_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, switch_status INTEGER, start_time INTEGER, "
            + "end_time INTEGER, saturation_status INTEGER, applimit_status INTEGER, has_remind_dialog INTEGER, "
            + "is_showing_dialog INTEGER)",
        "CREATE TABLE group_info (group_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT NOT NULL, "
            + "type INTEGER DEFAULT 0, group_background_time INTEGER DEFAULT 0, time INTEGER DEFAULT 30)",
        "CREATE TABLE time_usage_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, package_name TEXT, "
            + "group_id INTEGER, all_device_time_usage INTEGER, all_device_background_usage INTEGER, "
            + "background_time INTEGER DEFAULT 0, date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')), time INTEGER)",
        "CREATE TABLE deactivation_time (id INTEGER PRIMARY KEY AUTOINCREMENT, start_time INTEGER NOT NULL, "
            + "end_time INTEGER NOT NULL, days TEXT DEFAULT '1,2,3,4,5,6,7')",
        "CREATE TABLE time_rules (id INTEGER PRIMARY KEY AUTOINCREMENT, rule_name TEXT, total_time INTEGER NOT NULL, "
            + "days TEXT DEFAULT '1,2,3,4,5,6,7')",
        "CREATE TABLE apply_delay_use (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, status INTEGER, "
            + "reply_user TEXT, delay_type INTEGER, delay_version INTEGER)",
        "CREATE TABLE app_append (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, appName TEXT, day INTEGER, "
            + "version INTEGER, dataJson TEXT)",
        "CREATE TABLE total_append (_id INTEGER PRIMARY KEY AUTOINCREMENT, day INTEGER, version INTEGER, dataJson TEXT)",
        "CREATE TABLE delay_grant (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, minutes INTEGER, "
            + "granted_time INTEGER)",
        "CREATE TABLE usage_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, delay_time TEXT, "
            + "type INTEGER, start_time INTEGER, end_time INTEGER, report_time INTEGER)"
    };
    private static final Map<String, SQLiteOpenHelper> HELPERS = new HashMap<>();

    static {
        for (String table : new String[] {"base_key_value", "app_time", "bedtime_table", "time_rules",
            "deactivation_time", "group_info", "time_usage_info", "delay_use", "apply_delay_use", "app_append",
            "total_append", "delay_grant", "usage_report"}) {
            TABLES.put(table, table);
        }
        TABLES.put("enabled_restricted_app", "restrict_app");
        TABLES.put("restricted_app", "pkg_key_value");
        for (String path : KEY_VALUE_PATHS) {
            TABLES.put(path, "base_key_value");
        }
    }

    static synchronized SQLiteDatabase database(Context context, String label) {
        SQLiteOpenHelper helper = HELPERS.get(label);
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "parentcontrol_sys_" + label + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String sql : SCHEMA) {
                        db.execSQL(sql);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            HELPERS.put(label, helper);
        }
        return helper.getWritableDatabase();
    }

    static String currentLabel(Context context) {
        int mode = Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_controlmode_status", -1);
        return mode == 0 ? "for_me" : mode == 1 || mode == 3 ? "for_child" : mode == 2 ? "for_elders" : "default";
    }

    private String label(String modeName) {
        if ("for_me_common".equals(modeName)) {
            return "for_me";
        } else if ("for_child_common".equals(modeName) || "for_child_study".equals(modeName)) {
            return "for_child";
        } else if ("for_elders".equals(modeName)) {
            return "for_elders";
        }
        return currentLabel(getContext());
    }

    private static boolean isModeSelection(String selection, String[] args) {
        return "controlMode".equals(selection) && args != null && args.length == 1;
    }

    private String labelFromValues(ContentValues values) {
        String mode = values.getAsString("from_db");
        values.remove("from_db");
        return label(mode);
    }

    private void mirrorStatus(String path, ContentValues row) {
        if ("parentcontrol_screentime_status".equals(path) && row.getAsInteger("value") != null) {
            Settings.Secure.putInt(getContext().getContentResolver(), path, row.getAsInteger("value"));
        }
    }

    private void notifyChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(uri.buildUpon().authority("com.huawei.parentcontrol").build(), null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        String table = TABLES.get(path);
        if (table == null) {
            return null;
        }
        String label = label(isModeSelection(selection, selectionArgs) ? selectionArgs[0] : null);
        if (isModeSelection(selection, selectionArgs)) {
            selection = null;
            selectionArgs = null;
        }
        if (KEY_VALUE_PATHS.contains(path)) {
            selection = "key=?";
            selectionArgs = new String[] {path};
        }
        Cursor cursor = database(getContext(), label).query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = uri.getLastPathSegment();
        String table = TABLES.get(path);
        if (table == null || values == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String label = labelFromValues(row);
        if (KEY_VALUE_PATHS.contains(path) && !row.containsKey("key")) {
            row.put("key", path);
        }
        long id = database(getContext(), label).insert(table, null, row);
        if (id < 0) {
            return null;
        }
        mirrorStatus(path, row);
        notifyChanged(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        String table = TABLES.get(path);
        if (table == null || values == null) {
            return 0;
        }
        ContentValues row = new ContentValues(values);
        String label = labelFromValues(row);
        if (KEY_VALUE_PATHS.contains(path)) {
            selection = "key=?";
            selectionArgs = new String[] {path};
        }
        int count = database(getContext(), label).update(table, row, selection, selectionArgs);
        if (count > 0) {
            mirrorStatus(path, row);
        }
        notifyChanged(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        String table = TABLES.get(path);
        if (table == null) {
            return 0;
        }
        String label = label(isModeSelection(selection, selectionArgs) ? selectionArgs[0] : null);
        if (isModeSelection(selection, selectionArgs)) {
            selection = null;
            selectionArgs = null;
        }
        if (KEY_VALUE_PATHS.contains(path)) {
            selection = "key=?";
            selectionArgs = new String[] {path};
        }
        int count = database(getContext(), label).delete(table, selection, selectionArgs);
        notifyChanged(uri);
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"exec_sql".equals(method) && !"exec_transaction".equals(method)) {
            return super.call(method, arg, extras);
        }
        SQLiteDatabase db = database(getContext(), currentLabel(getContext()));
        List<String> sqlList = "exec_sql".equals(method) ? (arg == null ? null : Arrays.asList(arg))
                : extras == null ? null : extras.getStringArrayList("sql_list");
        if (sqlList == null) {
            return null;
        }
        db.beginTransaction();
        try {
            for (String sql : sqlList) {
                try {
                    db.execSQL(sql);
                } catch (android.database.SQLException e) {
                    Log.w(TAG, method + " failed: " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        List<String> uris = extras == null ? null : extras.getStringArrayList("need_notify_uri_path");
        if (uris != null) {
            for (String u : uris) {
                notifyChanged(Uri.parse(u));
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
