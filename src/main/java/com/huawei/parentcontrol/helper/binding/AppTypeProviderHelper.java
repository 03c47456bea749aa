/*
 * Reads and writes per-package integer types in the provider table at
 * ParentControlUris.enabledRestrictedApp, where each row maps a package name in "key" to a type in
 * "value", with an optional "from_db" source column. Failures are logged and turned into empty
 * collections, -1 or false rather than thrown to callers. setType and saveType are built on the
 * lookup, update and insert methods: setType picks update or insert from getType's answer, while
 * saveType tries update first and inserts when that reports false. Callers share one lazily
 * created instance that holds no per-call state, so the methods can be called in any order.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppTypeProviderHelper {
    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static AppTypeProviderHelper instance = null;

    private AppTypeProviderHelper() {
    }

    /**
     * A static synchronized method already holds the class lock, so the inner block re-enters the
     * same lock. The null check and the creation therefore run under one lock, and at most one
     * instance is ever built.
     */
    public static synchronized AppTypeProviderHelper getInstance() {
        AppTypeProviderHelper appTypeProviderHelper;
        synchronized (AppTypeProviderHelper.class) {
            if (instance == null) {
                instance = new AppTypeProviderHelper();
            }
            appTypeProviderHelper = instance;
        }
        return appTypeProviderHelper;
    }

    public Uri getUri() {
        return ParentControlUris.enabledRestrictedApp;
    }

    /**
     * Returns true only when at least one row whose key equals pkgName was deleted. A null context
     * returns false before the provider is touched.
     */
    public boolean deleteAppType(Context context, String pkgName) {
        if (context == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "deleteAppType -> get null params");
            return false;
        }
        int ret = DbProxy.delete(context, getUri(), "key=?", new String[]{pkgName});
        if (ret <= 0) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "deleteAppType() fail. pkg: " + pkgName);
        } else {
            ParentControlLogger.logInfo("AppTypeProviderHelper", "deleteAppType() pkg: " + pkgName);
        }
        return ret > 0;
    }

    /**
     * Wrapping the array in a HashSet drops repeated names before deleteApps sizes its placeholder
     * list. For example, {"a","a","b"} becomes two arguments and the selection "key in (?,?)".
     */
    public void deleteAppsByArray(Context context, String[] packages) {
        if (context == null || packages == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "deleteApps -> get null params");
        } else {
            deleteApps(context, new HashSet<>(Arrays.asList(packages)));
        }
    }

    public void deleteApps(Context context, Set<String> packageNames) {
        if (context == null || packageNames == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "deleteApps -> get null params");
            return;
        }
        int size = packageNames.size();
        ParentControlLogger.logDebug("AppTypeProviderHelper", "deleteApps() size: " + size);
        // Returning early on an empty set keeps size at least 1, which buildPlaceholders relies on
        // to produce a well-formed "(?...)" list.
        if (size == 0) {
            return;
        }
        try {
            // The number of "?" placeholders must equal the array length, and both come from the
            // same size value. The deleted-row count is not used. SQLiteException and
            // IllegalStateException are logged and swallowed, so the caller cannot tell whether
            // the delete succeeded.
            DbProxy.delete(context, ParentControlUris.enabledRestrictedApp,
                    "key in " + buildPlaceholders(size), packageNames.toArray(new String[size]));
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "deleteApps -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "deleteApps -> IllegalStateException");
        }
    }

    // Builds "(?,?,...)" with one placeholder per selection argument.
    private String buildPlaceholders(int size) {
        StringBuilder placeholders = new StringBuilder();
        placeholders.append("(");
        for (int i = 0; i < size; i++) {
            placeholders.append("?,");
        }
        // Removes the trailing comma. For size 3, the builder holds "(?,?,?," and becomes "(?,?,?"
        // before ")" is appended.
        placeholders.deleteCharAt(placeholders.length() - 1);
        placeholders.append(")");
        return placeholders.toString();
    }

    /**
     * Returns the stored type, or -1 when the context is null, no row matches, the value cannot be
     * parsed, or the query fails. Reading is not side-effect free: a stored -1 row is deleted
     * here.
     */
    public int getType(Context context, String pkgName) {
        if (context == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getType -> get null params");
            return -1;
        }
        Cursor cursor = null;
        int type = -1;
        try {
            cursor = context.getContentResolver().query(getUri(), null, "key=?", new String[]{pkgName}, null);
            // Only proceeds when there is a cursor, it can move to a first row and it reports at
            // least one row. Otherwise type stays -1.
            if (!(cursor == null || !cursor.moveToFirst() || cursor.getCount() < 1)) {
                // The value is read as a string and parsed. A non-numeric value throws
                // NumberFormatException before the assignment, which the generic Exception catch
                // logs, so -1 is returned.
                type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("value")));
                if (type == -1) {
                    // A row whose stored type is -1 is removed, so the next lookup finds no row
                    // and returns the same -1 through the "no row" path.
                    context.getContentResolver().delete(getUri(), "key=?", new String[]{pkgName});
                    ParentControlLogger.logDebug("AppTypeProviderHelper", "delete data while the type is -1");
                }
                // Only the first row's value is used. Extra rows for the same key are just logged.
                int resultCount = cursor.getCount();
                if (resultCount > 1) {
                    ParentControlLogger.logWarn("AppTypeProviderHelper", "getStatus() error query count: " + resultCount);
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getType() ->> failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getType() ->> failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getType() ->> failed .");
        } catch (Throwable th) {
            CursorUtils.close(cursor);
            throw th;
        }
        CursorUtils.close(cursor);
        return type;
    }

    /**
     * Collects the keys of all rows whose value is 0. It returns an empty set for a null context
     * or on any caught failure, and a partly filled set if a failure happens mid-iteration.
     */
    public Set<String> getAlwaysAllowList(Context context) {
        Set<String> pkgSet = new HashSet<>(0);
        if (context == null) {
            return pkgSet;
        }
        String[] selectValues = {String.valueOf(0)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), null, "value =? ", selectValues, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pkgSet.add(cursor.getString(cursor.getColumnIndex("key")));
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getAppRestrictedList -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getAppRestrictedList -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getAppAlwaysAllowList -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return pkgSet;
    }

    /**
     * Same query as getAlwaysAllowList, but it selects rows whose value is 1.
     */
    public Set<String> getRestrictedList(Context context) {
        Set<String> pkgSet = new HashSet<>(0);
        if (context == null) {
            return pkgSet;
        }
        String[] selectValues = {String.valueOf(1)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), null, "value =? ", selectValues, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pkgSet.add(cursor.getString(cursor.getColumnIndex("key")));
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getAppRestrictedList -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getAppRestrictedList -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getAppRestrictedList -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return pkgSet;
    }

    /**
     * Queries the whole table and keeps only types 1 and 2, because buildMapFromCursor is called
     * with isNeedWhiteApp set to false.
     */
    public Map<String, Integer> getRestrictedAppMap(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getRestrictedAppList -> get null params");
            return new HashMap<>(0);
        }
        return buildMapFromCursor(DbProxy.query(context, getUri(), null, null, null, null), false);
    }

    /**
     * Takes ownership of the cursor and closes it on every return path. With isNeedWhiteApp true,
     * every row is kept. Otherwise only types 1 and 2 are kept: rows a=0, b=1 and c=2 give {b=1,
     * c=2}. A later row with the same key overwrites an earlier one. If an exception is thrown
     * mid-loop, the rows read so far are returned.
     */
    public Map<String, Integer> buildMapFromCursor(Cursor cursor, boolean isNeedWhiteApp) {
        Map<String, Integer> result = new HashMap<>(0);
        if (cursor == null) {
            CursorUtils.close(cursor);
            return result;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    String pkg = cursor.getString(cursor.getColumnIndex("key"));
                    int type = cursor.getInt(cursor.getColumnIndex("value"));
                    if (isNeedWhiteApp) {
                        result.put(pkg, Integer.valueOf(type));
                    } else if (type == 1 || type == 2) {
                        result.put(pkg, Integer.valueOf(type));
                        ParentControlLogger.logInfo("AppTypeProviderHelper", "getRestrictedAppList() query type: " + type);
                    } else {
                        ParentControlLogger.logInfo("AppTypeProviderHelper", "getRestrictedAppList() query white type : " + type);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getRestrictedAppList() ->> failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getRestrictedAppList() ->> failed : IllegalStateException");
        } catch (RuntimeException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getRestrictedAppList() ->> failed : RuntimeException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getRestrictedAppList() ->> failed : Exception");
        } catch (Throwable th) {
            CursorUtils.close(cursor);
            throw th;
        }
        CursorUtils.close(cursor);
        return result;
    }

    /**
     * Returns every row with no filtering on type, reading value as an int. If a key repeats, the
     * last row wins, and a failure mid-loop returns what was collected so far.
     */
    public Map<String, Integer> queryAllTypes(Context context) {
        Map<String, Integer> map = new HashMap<>();
        if (context == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "queryAppsTypes -> null context.");
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getUri(), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(cursor.getColumnIndex("key")), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("value"))));
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getTopAppTypeId -> sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "getTopAppTypeId -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "queryAppsTypes -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return map;
    }

    /**
     * Chooses between update and insert based on getType, so a failed lookup (-1) leads to an
     * insert. Setting -1 when nothing is stored returns true without writing.
     */
    public boolean setType(Context context, String pkgName, int type) {
        // getType may delete a stored -1 row as a side effect before the comparison below.
        int oldType = getType(context, pkgName);
        if (oldType == type) {
            ParentControlLogger.logDebug("AppTypeProviderHelper", "setType() type no change, no need update db");
            return true;
        } else if (oldType != -1) {
            // The update passes no source, and updateType only writes from_db when a source is
            // given, so the row's existing from_db value is left as it was.
            return updateTypeNoSource(context, pkgName, type);
        } else {
            return insertTypeNoSource(context, pkgName, type);
        }
    }

    /**
     * Update is tried first. Any false result from it, whether from zero matched rows, an empty
     * package name or a caught exception, leads to an insert attempt. For example, a package with
     * no row makes updateType return false, and insertType then creates the row.
     */
    public boolean saveType(Context context, String pkgName, int type, String fromDb) {
        boolean isUpdated = updateType(context, pkgName, type, fromDb);
        return !isUpdated ? insertType(context, pkgName, type, fromDb) : isUpdated;
    }

    public boolean updateTypeNoSource(Context context, String pkgName, int type) {
        return updateType(context, pkgName, type, null);
    }

    /**
     * Returns true only when the provider reports at least one changed row. It returns false for a
     * null context, an empty package name, zero matches or a caught SQLiteException or
     * IllegalStateException.
     */
    public boolean updateType(Context context, String pkgName, int type, String fromDBPkg) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("value", Integer.valueOf(type));
        // A null or empty source leaves from_db out of the ContentValues, so the update does not
        // overwrite the stored source.
        if (!TextUtils.isEmpty(fromDBPkg)) {
            values.put("from_db", fromDBPkg);
        }
        try {
            if (DbProxy.update(context, getUri(), values, "key=?", new String[]{pkgName}) == 0) {
                ParentControlLogger.logWarn("AppTypeProviderHelper", "updateType() ->> update status failed.");
                return false;
            }
            return true;
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "updateType -> SQLiteException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "updateType -> IllegalStateException");
            return false;
        }
    }

    public boolean insertTypeNoSource(Context context, String pkgName, int type) {
        return insertType(context, pkgName, type, null);
    }

    /**
     * Success means DbProxy.insert returned a non-null Uri. The same guards and exception handling
     * as updateType apply.
     */
    public boolean insertType(Context context, String pkgName, int type, String fromDBPkg) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("key", pkgName);
        values.put("value", Integer.valueOf(type));
        if (!TextUtils.isEmpty(fromDBPkg)) {
            values.put("from_db", fromDBPkg);
        }
        try {
            if (DbProxy.insert(context, getUri(), values) != null) {
                ParentControlLogger.logDebug("AppTypeProviderHelper", "insertType() success");
                return true;
            }
            ParentControlLogger.logWarn("AppTypeProviderHelper", "insertType() insert failed.");
            return false;
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "insertType -> SQLiteException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "insertType -> IllegalStateException");
            return false;
        }
    }

    /**
     * One update rewrites every row whose value is 2 to value 1. It returns true when at least one
     * row changed, and false, with a debug log, when none matched.
     */
    public boolean updateBlackToRestricted(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("AppTypeProviderHelper", "updateBlackToRestricted -> get null params");
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("value", (Integer) 1);
        if (DbProxy.update(context, getUri(), values, "value=?", new String[]{String.valueOf(2)}) != 0) {
            return true;
        }
        ParentControlLogger.logDebug("AppTypeProviderHelper", "updateBlackToRestricted ->> update 0 black app.");
        return false;
    }
}
