/*
 * Reads and writes launch-app rows through DbProxy against LaunchAppTable.URI; each row holds a
 * package name, an app name and an integer status in is_app_removed. Insert and update both build
 * their values with buildContentValues, so they write the same three columns. The two queries
 * filter by package name or by status. Each closes its cursor in a finally block and turns
 * database errors into a logged empty result instead of an exception.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.LaunchAppTable;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class LaunchAppProviderHelper {
    private static final String TAG = "LaunchAppProviderHelper";

    private static Uri getUri() {
        return LaunchAppTable.URI;
    }

    public static void insertLaunchAppInfo(Context context, LaunchAppInfo launchAppInfo) {
        if (context == null || launchAppInfo == null) {
            ParentControlLogger.logWarn(TAG, "insertLaunchAppInfo -> get null params");
        } else {
            DbProxy.insert(context, getUri(), buildContentValues(launchAppInfo));
        }
    }

    /**
     * Uses the same column names as the selections and reads below, so renaming a column here
     * alone would make those lookups miss.
     */
    private static ContentValues buildContentValues(LaunchAppInfo launchAppInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", launchAppInfo.getPackageName());
        contentValues.put("app_name", launchAppInfo.getAppName());
        contentValues.put("is_app_removed", Integer.valueOf(launchAppInfo.getAppStatus()));
        return contentValues;
    }

    /**
     * Returns null for bad input, a null or empty cursor, or any exception, so callers cannot tell
     * a missing row from a failure.
     */
    public static LaunchAppInfo queryLaunchAppInfo(Context context, String pkgName) {
        Cursor cursor = null;
        if (context == null || TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "context or packageName is null");
            return null;
        }
        String[] launchPkg = {pkgName};
        try {
            cursor = DbProxy.query(context, getUri(), null, "package_name=?", launchPkg, null);
            if (cursor == null) {
                ParentControlLogger.logWarn(TAG, "cursor is null");
                return null;
            } else if (cursor.getCount() == 0) {
                return null;
            } else {
                // Only the first matching row is read; further rows with the same package name are
                // ignored.
                cursor.moveToNext();
                return new LaunchAppInfo(cursor.getString(cursor.getColumnIndex("package_name")), cursor.getString(cursor.getColumnIndex("app_name")), cursor.getInt(cursor.getColumnIndex("is_app_removed")));
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryLaunchAppInfo: sql exception.");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryLaunchAppInfo: IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryLaunchAppInfo: Exception");
        } finally {
            // Also runs on the early returns inside the try, so the cursor is closed on every path
            // once the query has run.
            CursorUtils.close(cursor);
        }
        return null;
    }

    /**
     * Never returns null: bad input, a null cursor or an exception all give an empty list.
     */
    public static List<String> queryRemovedAppPkgs(Context context, boolean isForbid) {
        List<String> removedPkgs = new ArrayList<>(0);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "queryRemovedAppPkgs context null");
            return removedPkgs;
        }
        // isForbid true filters on status 4 and false on status 1; the number goes in as a string
        // selection argument.
        String[] status = isForbid ? new String[]{String.valueOf(4)} : new String[]{String.valueOf(1)};
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getUri(), null, "is_app_removed=?", status, null);
            if (cursor == null) {
                ParentControlLogger.logWarn(TAG, "cursor is null");
            } else if (cursor.moveToFirst()) {
                removedPkgs.add(cursor.getString(cursor.getColumnIndex("package_name")));
                while (cursor.moveToNext()) {
                    removedPkgs.add(cursor.getString(cursor.getColumnIndex("package_name")));
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryRemovedAppPkgs: sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryRemovedAppPkgs: IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryRemovedAppPkgs -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return removedPkgs;
    }

    public static void updateLaunchAppInfo(Context context, LaunchAppInfo launchAppInfo) {
        if (context == null || launchAppInfo == null) {
            ParentControlLogger.logWarn(TAG, "updateLaunchAppInfo -> get null params");
            return;
        }
        // Matches rows by the package name taken from the info itself and rewrites all three
        // columns, including package_name with its unchanged value.
        DbProxy.update(context, getUri(), buildContentValues(launchAppInfo), "package_name=?", new String[]{launchAppInfo.getPackageName()});
    }
}
