/*
 * Static helpers that store and read ApplyDelayUse rows through DbProxy at
 * ApplyDelayUse.CONTENT_URI, keyed by package name plus delay version. A write first checks for an
 * existing row, then updates or inserts. Afterwards it prunes rows whose delay_version is below
 * today's start time. Reads return the newest status recorded for a package today, or turn a
 * caller's cursor into a list. Provider errors are logged and replaced by a default result instead
 * of being thrown. A separate method writes per-package delay usage into a settings value as one
 * string.
 */
package com.huawei.parentcontrol.timeover.apply;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplyDelayUseDbHelper {
    private static final String TAG = "ApplyDelayUseDbHelper";

    public static void insertOrUpdateApplyDelayUse(Context context, ApplyDelayUse appDelay) {
        insertOrUpdateWithSource(context, appDelay, null);
    }

    /**
     * Returns early when the context or record is null, or the package name is empty. A non-empty
     * source is stored in the from_db column; otherwise that column is left out of the values.
     */
    public static void insertOrUpdateWithSource(Context context, ApplyDelayUse appDelay, String source) {
        if (context == null || appDelay == null || TextUtils.isEmpty(appDelay.getPackageName())) {
            ParentControlLogger.logWarn(TAG, "insertOrUpdateApplyDelayUse -> get null params");
            return;
        }
        String packageName = appDelay.getPackageName();
        int status = appDelay.getStatus();
        long delayVersion = appDelay.getDelayVersion();
        ParentControlLogger.logInfo(TAG, "insertOrUpdateApplyDelayUse -> start, packageName:" + packageName + "  status:" + status);
        StringBuilder sbW = new StringBuilder();
        // This is the same selection as isExistByPackageAndVersion uses. Its two placeholders take
        // the package name and the version, in that order.
        sbW.append("package_name=? AND delay_version =?");
        String packageColumn = "package_name";
        String[] packageNames = {packageName, String.valueOf(delayVersion)};
        ContentValues values = new ContentValues();
        values.put(packageColumn, packageName);
        values.put("status", Integer.valueOf(status));
        values.put("reply_user", appDelay.getReplyUser());
        values.put("delay_type", Integer.valueOf(appDelay.getDelayType()));
        values.put("delay_version", Long.valueOf(delayVersion));
        if (!TextUtils.isEmpty(source)) {
            values.put("from_db", source);
        }
        try {
            // Updating a matching row in place keeps each (package, version) pair to one row.
            // Otherwise a new row is inserted, and a null insert result is logged as a failure.
            if (isExistByPackageAndVersion(context, packageName, delayVersion)) {
                ParentControlLogger.logInfo(TAG, "insertOrUpdateApplyDelayUse -> update result :" + DbProxy.update(context, ApplyDelayUse.CONTENT_URI, values, sbW.toString(), packageNames));
            } else if (DbProxy.insert(context, ApplyDelayUse.CONTENT_URI, values) != null) {
                ParentControlLogger.logInfo(TAG, "insertOrUpdateApplyDelayUse success");
            } else {
                ParentControlLogger.logWarn(TAG, "insertOrUpdateApplyDelayUse failed.");
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "insertOrUpdateApplyDelayUse get SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insertOrUpdateApplyDelayUse get IllegalStateException");
        }
        // Pruning runs even after a failed or thrown write, because the exceptions above are
        // caught.
        deleteApplyDelayUse(context);
    }

    /**
     * Returns the status of today's row with the highest delay_version. It returns 0 when there is
     * no such row, on bad input and on any error, so 0 also stands for "no request".
     */
    public static int queryApplyDelayUseToday(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryApplyDelayUseToday -> null context.");
            return 0;
        }
        ParentControlLogger.logInfo(TAG, "queryApplyDelayUseToday -> start, packageName:" + packageName);
        String packageColumn = "package_name";
        String[] packageNames = {packageName};
        // The ORDER BY clause goes inside the selection string while the sort argument is null.
        // With a start time T the selection reads "package_name=? and delay_version > T order by
        // delay_version DESC".
        StringBuilder sbW = new StringBuilder();
        sbW.append(packageColumn);
        sbW.append("=? and delay_version >");
        sbW.append(" ");
        sbW.append(TimeUtils.getTodayStartTime());
        sbW.append(" ");
        sbW.append("order by delay_version DESC");
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, ApplyDelayUse.CONTENT_URI, null, sbW.toString(), packageNames, null);
            if (cursor != null) {
                // Only the first, newest row is read.
                if (cursor.moveToNext()) {
                    return cursor.getInt(cursor.getColumnIndex("status"));
                }
                return 0;
            }
            ParentControlLogger.logInfo(TAG, "queryApplyDelayUseToday -> count 0 today");
            return 0;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryApplyDelayUseToday: sql exception");
            return 0;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryApplyDelayUseToday -> IllegalStateException");
            return 0;
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryApplyDelayUseToday -> Exception");
            return 0;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            CursorUtils.close(cursor);
        }
    }

    /**
     * Consumes and closes the caller's cursor, so the caller must not use it afterwards. A null or
     * empty cursor gives an empty list. An error part way through returns the rows read so far.
     */
    public static List<ApplyDelayUse> queryAll(Cursor cursor) {
        List<ApplyDelayUse> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            // Starts from the first row whatever the cursor's current position.
            if (cursor == null || !cursor.moveToFirst()) {
                return list;
            }
            do {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String replyUser = cursor.getString(cursor.getColumnIndex("reply_user"));
                int delayType = cursor.getInt(cursor.getColumnIndex("delay_type"));
                list.add(new ApplyDelayUse(packageName, replyUser, status, delayType, cursor.getLong(cursor.getColumnIndex("delay_version"))));
            } while (cursor.moveToNext());
            return list;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryAll: sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryAll: IllegalStateException");
        } catch (CursorIndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG, "queryBySelection -> CursorIndexOutOfBoundsException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryBySelection -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    /**
     * Deletes rows whose delay_version is below today's start time. The time value is placed
     * directly into the selection text, with no bound arguments.
     */
    public static void deleteApplyDelayUse(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "deleteApplyDelayUse -> get null params");
            return;
        }
        try {
            ParentControlLogger.logInfo(TAG, "deleteApplyDelayUse -> result:" + DbProxy.delete(context, ApplyDelayUse.CONTENT_URI, "delay_version < " + TimeUtils.getTodayStartTime(), null));
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "deleteApplyDelayUse -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "deleteApplyDelayUse failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "deleteApplyDelayUse -> Exception");
        }
    }

    public static void deleteAll(Context context) {
        deleteAllRecords(context, true);
    }

    /**
     * A null selection deletes every row. The allow flag is passed to
     * DbProxy.deleteWithSystemAuthority unchanged, and deleteAll always passes true.
     */
    public static void deleteAllRecords(Context context, boolean allow) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "deleteAll -> get null params");
            return;
        }
        try {
            ParentControlLogger.logInfo(TAG, "deleteAll -> result:" + DbProxy.deleteWithSystemAuthority(context, ApplyDelayUse.CONTENT_URI, null, null, allow));
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "deleteAll -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "deleteAll failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "deleteAll -> Exception");
        }
    }

    /**
     * True only when at least one row matches both package and version. A null cursor, zero rows,
     * bad input or any error gives false.
     */
    public static boolean isExistByPackageAndVersion(Context context, String packageName, long delayVersion) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "isExistByPckNameAndDelayVersion -> null context.");
            return false;
        }
        Cursor cursor = null;
        try {
            String versionSelection = " =? AND delay_version =?";
            String[] packageNames = {packageName, String.valueOf(delayVersion)};
            cursor = DbProxy.query(context, ApplyDelayUse.CONTENT_URI, null, "package_name" + versionSelection, packageNames, null);
            if (cursor != null && cursor.getCount() != 0) {
                return true;
            }
            ParentControlLogger.logWarn(TAG, "isExistByPckNameAndDelayVersion -> count 0 today");
            return false;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryDelayTimeToday: sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryDelayTimeToday -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryDelayTimeToday -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return false;
    }

    /**
     * Builds one string: a date, a colon, then "package,count;" for each entry. For example {a=3,
     * b=0} becomes "<date>:a,3;b,0;", and an empty map gives only "<date>:". Each value must be
     * non-null, since intValue() is called on it.
     */
    public static void saveTotalDelayUsage(Context context, Map<String, Integer> delayUsage) {
        if (context == null || delayUsage == null) {
            ParentControlLogger.logWarn(TAG, "saveTotalDelayUsage context or usageMap is null");
            return;
        }
        Iterator<Map.Entry<String, Integer>> it = delayUsage.entrySet().iterator();
        StringBuilder result = new StringBuilder(0);
        result.append(TimeUtils.getDateString(false));
        result.append(":");
        while (it.hasNext()) {
            String strPackageName = it.next().getKey();
            int iUsed = delayUsage.get(strPackageName).intValue();
            result.append(strPackageName);
            result.append(",");
            result.append(iUsed);
            result.append(";");
        }
        new ProviderSettingsHelper().setRemoteDelayTotalUsage(context, result.toString());
    }
}
