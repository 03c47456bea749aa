/*
 * Exposes the remote guard SQLite database through a content provider. query, insert, update and
 * delete turn the request URI into a table name with ParentUriManager.matchTable and run on the
 * ParentDbHelper built in onCreate. Successful inserts, and every update and delete, notify
 * observers of the request URI. call adds two raw SQL entry points: exec_transaction runs a list
 * of statements in one transaction, and exec_sql runs a single statement. Both then notify the
 * URIs listed in the extras under need_notify_uri_path. A URI that maps to no table makes the four
 * table operations return null or 0 without touching the database.
 */
package com.huawei.parentcontrol.data.remoteguard.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.helper.ParentDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.ContextHelper;

import java.util.List;

/**
 * 功 能：远程通行的provider
 */
public class ParentContentProvider extends ContentProvider {
    /**
     * 远程通行provider的标签
     */
    private static final String TAG = "ParentContentProvider";

    /**
     * 远程通行provider的 special key
     */
    public static final String KEY_TRANSACTION_SQL_LIST = "sql_list";

    /**
     * 远程通行provider的 special key
     */
    public static final String KEY_NEED_NOTIFY_URI_PATH = "need_notify_uri_path";

    /**
     * 远程通行provider的方法 exec transaction
     */
    public static final String METHOD_EXEC_TRANSACTION = "exec_transaction";

    /**
     * 远程通行provider的方法 exec sql
     */
    public static final String METHOD_EXEC_SQL = "exec_sql";

    /**
     * 远程通行provider的authority
     */
    public static final String AUTH = "com.huawei.parentcontrol.remoteguard";

    /**
     * 远程通行provider的authur_uri
     */
    public static final Uri AUTH_URI = Uri.parse("content://" + AUTH);

    /**
     * ParentDbHelper
     */
    private ParentDbHelper mDbHelper;

    /**
     * provider的回调方法
     *
     * @param method 方法
     * @param arg 参数
     * @param extras extra
     * @return Bundle
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ParentControlLogger.logError(TAG, "call : " + method);
        if (method == null) {
            ParentControlLogger.logWarn(TAG, "call method null");
            return null;
        }
        Bundle bundle;
        // Dispatches by method name; a null method returns null, and any name other than the two
        // constants goes to ContentProvider.call, whose default returns null.
        switch (method) {
            case METHOD_EXEC_TRANSACTION:
                bundle = execTransaction(extras);
                break;
            case METHOD_EXEC_SQL:
                bundle = execSql(arg, extras);
                break;
            default:
                ParentControlLogger.logError(TAG, "unkown method :" + method);
                bundle = super.call(method, arg, extras);
                break;
        }
        return bundle;
    }

    @Override
    public boolean onCreate() {
        // Returns false when there is no Context, which leaves mDbHelper null. Otherwise the
        // helper is built once, from the context that ContextHelper.getDeviceEncryptedContext
        // returns, and kept for later calls.
        Context context = getContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getContext is null");
            return false;
        }
        ParentControlLogger.logInfo(TAG, "onCreate:mDbHelper:" + mDbHelper);
        if (mDbHelper == null) {
            ParentControlLogger.logInfo(TAG, "ParentDBHelper.getInstance");
            mDbHelper = ParentDbHelper.getInstance(ContextHelper.getDeviceEncryptedContext(context));
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ParentControlLogger.logInfo(TAG, "query");
        // The table name comes only from the URI path; projection, selection, arguments and
        // sortOrder pass unchanged to SQLiteDatabase.query.
        String table = ParentUriManager.matchTable(uri);
        if (TextUtils.isEmpty(table)) {
            ParentControlLogger.logWarn(TAG, "query match no table");
            return null;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "query get db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            // The cursor goes to the caller unclosed, so the caller owns it; any exception leaves
            // it null and null is returned.
            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() -> failed SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() -> Exception");
        }

        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ParentControlLogger.logInfo(TAG, "insert");
        String table = ParentUriManager.matchTable(uri);
        if (TextUtils.isEmpty(table)) {
            ParentControlLogger.logWarn(TAG, "insert match no table");
            return null;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "insert get db is null");
            return null;
        }
        // SQLiteDatabase.insert returns -1 on failure and otherwise the new row id. For example,
        // id 7 on a URI with path app_list returns a URI whose path is app_list/7. Observers are
        // notified only after a successful insert.
        long id = db.insert(table, null, values);
        if (id == -1) {
            ParentControlLogger.logWarn(TAG, "insert failed");
            return null;
        }
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ParentControlLogger.logInfo(TAG, "delete");
        String table = ParentUriManager.matchTable(uri);
        if (TextUtils.isEmpty(table)) {
            ParentControlLogger.logWarn(TAG, "delete match no table");
            return 0;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "delete get db is null");
            return 0;
        }
        // A null selection deletes every row of the table; observers are notified even when count
        // is 0.
        int count = db.delete(table, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ParentControlLogger.logInfo(TAG, "update");
        String table = ParentUriManager.matchTable(uri);
        if (TextUtils.isEmpty(table)) {
            ParentControlLogger.logWarn(TAG, "update match no table");
            return 0;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "update get db is null");
            return 0;
        }
        // As in delete, observers are notified whatever the count.
        int count = db.update(table, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        // Does nothing without a Context; observers receive the exact request URI, not a per-row
        // URI.
        if (getContext() == null) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Every path returns null, so the returned Bundle says nothing about the outcome.
     */
    private Bundle execTransaction(Bundle extras) {
        if (extras == null) {
            return null;
        }
        List<String> sqlList;
        try {
            // If reading the list throws either index exception, no statement is run.
            sqlList = extras.getStringArrayList(KEY_TRANSACTION_SQL_LIST);
        } catch (ArrayIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "execTransaction -> "
                            + "extras getStringArrayList catch"
                            + " an ArrayIndexOutOfBoundsException");
            return null;
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "execTransaction -> "
                            + "extras getStringArrayList catch"
                            + " an IndexOutOfBoundsException");
            return null;
        }

        // A missing or empty list runs nothing.
        if (sqlList == null || sqlList.size() == 0) {
            return null;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "execTransaction -> Failed to getWritableDatabase");
            return null;
        }
        try {
            // Statements run in list order inside one transaction, and setTransactionSuccessful is
            // reached only when all of them succeed. An exception in, say, the second of three
            // statements makes endTransaction in finally roll back the first as well. Notification
            // is sent only on the success path, before endTransaction commits.
            db.beginTransaction();
            for (String sql: sqlList) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
            notifyDataChangedFromCallMethod(extras);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "execTransaction -> SQLiteException");
        } catch (RuntimeException e) {
            ParentControlLogger.logWarn(TAG, "execTransaction -> RuntimeException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "execTransaction -> Exception");
        } finally {
            db.endTransaction();
        }
        return null;
    }

    /**
     * The result encodes the outcome: null only when execSQL throws SQLiteException, and an empty
     * Bundle for empty sql, a missing database, success, or any other exception.
     */
    private Bundle execSql(String sql, Bundle extras) {
        if (TextUtils.isEmpty(sql)) {
            return new Bundle();
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "execSql -> Failed to getWritableDatabase");
            return new Bundle();
        }
        try {
            db.execSQL(sql);
            // Observers are notified only if execSQL returned normally.
            notifyDataChangedFromCallMethod(extras);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "execSql -> SQLiteException");
            return null;
        } catch (RuntimeException e) {
            ParentControlLogger.logWarn(TAG, "execSql -> RuntimeException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "execSql" + e.getClass());
        }
        return new Bundle();
    }

    /**
     * Parses each non-empty string under need_notify_uri_path with Uri.parse and notifies it.
     * Empty entries are skipped, and null extras, a read failure, or an empty or missing list
     * notifies nothing.
     */
    private void notifyDataChangedFromCallMethod(Bundle extras) {
        List<String> uriPathList;
        if (extras == null) {
            ParentControlLogger.logError(TAG,"notifyDataChangedFromCallMethod -> extras is null");
            return;
        }
        try {
            uriPathList = extras.getStringArrayList(KEY_NEED_NOTIFY_URI_PATH);
        } catch (ArrayIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "notifyDataChangedFromCallMethod -> "
                            + "extras getStringArrayList catch"
                            + " an ArrayIndexOutOfBoundsException");
            return;
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG,
                    "notifyDataChangedFromCallMethod -> "
                            + "extras getStringArrayList catch"
                            + " an IndexOutOfBoundsException");
            return;
        }

        if (uriPathList != null && !uriPathList.isEmpty()) {
            for (String path : uriPathList) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                Uri needNotifyUri = Uri.parse(path);
                if (needNotifyUri == null) {
                    continue;
                }
                getContext().getContentResolver().notifyChange(needNotifyUri, null);
            }
            return;
        }

        // Reached only when the list is null or empty; a non-empty list returns before this point.
        ParentControlLogger.logError(TAG,"notifyDataChangedFromCallMethod -> empty uri path list");

    }
}
