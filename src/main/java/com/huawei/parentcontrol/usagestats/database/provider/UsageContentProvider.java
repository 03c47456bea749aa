/*
 * Exposes the usage stats SQLite database to other components through a ContentProvider. Each of
 * query, insert, update and delete first turns the Uri into a table name through UsageUriMatcher,
 * and returns null or 0 when no table matches. Otherwise it runs on the database from the helper
 * that onCreate makes. Insert, update and delete then send a change notification for the same Uri
 * so observers re-read; query sends none. onCreate has to run before any other call, since the
 * helper is only created there.
 */
package com.huawei.parentcontrol.usagestats.database.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.usagestats.database.UsageSqliteOpenHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.DataLabelUtils;

/**
 * Usage stats database content provider
 */
public class UsageContentProvider extends ContentProvider {
    private static final String TAG = "UsageContentProvider";
    /**
     * Created once in onCreate and shared by every later call; it stays null if onCreate found no
     * context.
     */
    private UsageSqliteOpenHelper dbHelper;

    /**
     * Tells observers registered on the Uri that its data changed. With no context or resolver it
     * only logs a warning, so a write still returns its result, just without the notification.
     */
    private void notifyUriChanged(Uri uri) {
        if (getContext() == null) {
            ParentControlLogger.logWarn(TAG, "notifyChange getContext is null");
            return;
        }
        ContentResolver contentResolver = getContext().getContentResolver();
        if (contentResolver == null) {
            ParentControlLogger.logWarn(TAG, "notifyChange contentResolver is null");
            return;
        }
        contentResolver.notifyChange(uri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unknown or null Uris map to an empty name, so the call ends here with 0 rows deleted.
        String tableName = UsageUriMatcher.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "delete match no table");
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "delete get null db");
            return 0;
        }
        // A null selection deletes every row of the table, per the standard SQLiteDatabase rule.
        int ret = db.delete(tableName, selection, selectionArgs);
        // Notifies even when no row was removed.
        notifyUriChanged(uri);
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        String tableName = UsageUriMatcher.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "insert match no table");
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "insert get null db");
            return null;
        }
        long ret = db.insert(tableName, null, value);
        notifyUriChanged(uri);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that number becomes
        // the last path segment; e.g. row 12 on .../usage_stats_info gives
        // .../usage_stats_info/12.
        return Uri.withAppendedPath(uri, String.valueOf(ret));
    }

    @Override
    public boolean onCreate() {
        if (getContext() == null) {
            ParentControlLogger.logWarn(TAG, "onCreate get null context");
            return false;
        }
        // The guard keeps a repeated onCreate from replacing the helper that other calls already
        // share.
        if (dbHelper == null) {
            dbHelper = new UsageSqliteOpenHelper(getContext());

            // Labels the database file with S2 through DataLabelUtils, once, right after the
            // helper is made.
            DataLabelUtils.setDataSfLabel(getContext(), "S2", "usage_stats.db");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = UsageUriMatcher.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "query match no table");
            return null;
        }
        // Only reads catch errors: any failure opening or querying the database is logged and
        // turned into a null cursor, while insert, update and delete let exceptions reach the
        // caller.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) {
                ParentControlLogger.logWarn(TAG, "query get null db");
                return null;
            }
            // No GROUP BY or HAVING is passed, so only the caller's projection, selection and sort
            // order shape the result.
            return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLException exception) {
            ParentControlLogger.logWarn(TAG, "query() ->> failed SQLException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "query() ->> IllegalStateException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "query() ->> Exception");
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String tableName = UsageUriMatcher.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "update match no table");
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "update get null db");
            return 0;
        }
        int ret = db.update(tableName, contentValues, selection, selectionArgs);
        notifyUriChanged(uri);
        return ret;
    }
}
