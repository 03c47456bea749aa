/*
 * Keeps one screen-time usage row per key in the time-usage table. The key depends on the record
 * type: type 1 alone, type 2 plus package name, or type 3 plus group id. buildSelection and
 * buildSelectionArgs must agree on that mapping, because the query, update and delete calls pair
 * their placeholders and arguments by position. addUsage is the main path: it looks up the
 * existing row with queryUsage and inserts when none is found. Otherwise it adds to or resets the
 * stored totals, depending on whether the stored date is today, and writes them back through
 * updateUsage.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.TimeUsageInfo;
import com.huawei.parentcontrol.data.TimeUsageInfoTable;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

public class TimeUsageDbHelper {
    private static final String TAG = "TimeUsageInfoProviderHelper";

    /**
     * Argument order matches the placeholders from buildSelection. For example, type 2 with
     * package "a" gives {"2", "a"} for "type=? AND package_name=?". Any other type gives an empty
     * array.
     */
    private static String[] buildSelectionArgs(TimeUsageInfo timeUsageInfo) {
        int type = timeUsageInfo.getType();
        if (type == 1) {
            return new String[] {String.valueOf(type)};
        } else if (type == 2) {
            return new String[] {String.valueOf(type), timeUsageInfo.getPackageName()};
        } else if (type == 3) {
            return new String[] {String.valueOf(type), String.valueOf(timeUsageInfo.getGroupId())};
        }
        return new String[0];
    }

    /**
     * date is put only when it is non-empty, so an update from a record without a date leaves the
     * stored date column untouched.
     */
    private static ContentValues toContentValues(TimeUsageInfo timeUsageInfo) {
        ContentValues cv = new ContentValues();
        cv.put("type", timeUsageInfo.getType());
        cv.put("package_name", timeUsageInfo.getPackageName());
        cv.put("group_id", timeUsageInfo.getGroupId());
        cv.put("time", timeUsageInfo.getTime());
        cv.put("background_time", timeUsageInfo.getBackgroundTime());
        cv.put("all_device_time_usage", timeUsageInfo.getAllDeviceUsageTime());
        cv.put("all_device_background_usage",
                timeUsageInfo.getAllDeviceBackgroundUsageTime());
        if (!TextUtils.isEmpty(timeUsageInfo.getDate())) {
            cv.put("date", timeUsageInfo.getDate());
        }
        return cv;
    }

    /**
     * Any type other than 1, 2 or 3 returns an empty string. queryUsage and deleteUsage treat that
     * as invalid input and stop.
     */
    private static String buildSelection(TimeUsageInfo timeUsageInfo) {
        int type = timeUsageInfo.getType();
        if (type == 1) {
            return "type=?";
        } else if (type == 2) {
            return "type=? AND package_name=?";
        } else if (type == 3) {
            return "type=? AND group_id=?";
        }
        return "";
    }

    private static Uri getUri() {
        return TimeUsageInfoTable.URI;
    }

    /**
     * 計算已使用屏幕時間
     *
     * @param context context
     * @param timeUsageInfo timeUsageInfo
     */
    public static void addUsage(Context context, TimeUsageInfo timeUsageInfo) {
        if (context == null || timeUsageInfo == null) {
            ParentControlLogger.logWarn(TAG,
                    "addAppUsage -> get null context or null params");
            return;
        }

        // A negative time is rejected; a negative background time is not checked.
        if (timeUsageInfo.getTime() < 0) {
            ParentControlLogger.logError(TAG,
                    "addAppUsage -> get invalid time value");
            return;
        }
        // A null result covers no matching row, an unknown type, a null cursor and a caught query
        // error. In each of these cases a new row is inserted.
        TimeUsageInfo dbRecord = queryUsage(context, timeUsageInfo);
        if (dbRecord == null) {
            insertUsage(context, timeUsageInfo);
            return;
        }

        String today = TimeUtils.getTodayDate();
        int newTime = timeUsageInfo.getTime();
        int newBackgroundTime = timeUsageInfo.getBackgroundTime();
        // The stored date decides whether to accumulate or reset. For example, a stored time of 30
        // for today plus a new time of 10 becomes 40. If the stored date is from another day, the
        // date becomes today and the time becomes 10. The all-device totals stay as read from the
        // table; the incoming record's values for them are not applied.
        if (today.equals(dbRecord.getDate())) {
            dbRecord.setTime(dbRecord.getTime() + newTime);
            dbRecord.setBackgroundTime(dbRecord.getBackgroundTime() + newBackgroundTime);
        } else {
            dbRecord.setDate(today);
            dbRecord.setTime(newTime);
            dbRecord.setBackgroundTime(newBackgroundTime);
        }
        // dbRecord's type, package and group come from the matched row, so the update selects that
        // same row.
        updateUsage(context, dbRecord);
    }

    /**
     * Only SQLiteException is caught; other failures from the insert reach the caller.
     */
    private static void insertUsage(Context context, TimeUsageInfo timeUsageInfo) {
        try {
            DbProxy.insert(context, getUri(), toContentValues(timeUsageInfo));
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "insertTimeUsageInfo -> SQLiteException");
        }
    }

    /**
     * 查询已使用屏幕时间
     *
     * @param context context
     * @param timeUsageInfo timeUsageInfo
     * @return timeUsageInfo
     */
    public static TimeUsageInfo queryUsage(Context context,
            TimeUsageInfo timeUsageInfo) {
        if (context == null || timeUsageInfo == null) {
            ParentControlLogger.logWarn(TAG,
                    "queryTimeUsageInfo -> get null context or null params");
            return null;
        }

        String selection = buildSelection(timeUsageInfo);
        String[] selectionArgs = buildSelectionArgs(timeUsageInfo);
        if (TextUtils.isEmpty(selection)) {
            ParentControlLogger.logWarn(TAG,
                    "queryTimeUsageInfo -> get invalid params");
            return null;
        }

        Cursor cursor = null;
        try {
            // Only the first matching row is read; any further matches are ignored.
            cursor = DbProxy.query(context, getUri(), null, selection, selectionArgs, null);
            if (cursor == null) {
                ParentControlLogger.logError(TAG,
                        "queryTimeUsageInfo -> query not found");
                return null;
            }
            // An empty cursor skips this block and falls through to the final return of null after
            // the cursor is closed.
            if (cursor.moveToFirst()) {
                TimeUsageInfo timeUsageInfoRet = new TimeUsageInfo();
                timeUsageInfoRet.setType(cursor.getInt(cursor.getColumnIndex("type")));
                timeUsageInfoRet.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                timeUsageInfoRet.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                timeUsageInfoRet.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                timeUsageInfoRet.setBackgroundTime(cursor.getInt(cursor.getColumnIndex("background_time")));
                timeUsageInfoRet.setAllDeviceUsageTime(cursor.getInt(cursor.getColumnIndex("all_device_time_usage")));
                timeUsageInfoRet.setAllDeviceBackgroundUsageTime(cursor.getInt(cursor.getColumnIndex("all_device_background_usage")));
                // date can come back null. addUsage then treats the row as belonging to another
                // day and resets its totals.
                timeUsageInfoRet.setDate(cursor.getString(cursor.getColumnIndex("date")));
                return timeUsageInfoRet;
            }
        } catch (SQLiteException sqle) {
            ParentControlLogger.logWarn(TAG,
                    "queryTimeUsageInfo -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG,
                    "queryTimeUsageInfo -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG,
                    "queryTimeUsageInfo -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        // Reached when no row matched or an exception was caught. The finally block has already
        // closed the cursor.
        return null;
    }

    /**
     * 按条件删除记录
     *
     * @param context context
     * @param timeUsageInfo timeUsageInfo
     */
    public static void deleteUsage(Context context, TimeUsageInfo timeUsageInfo) {
        if (context == null || timeUsageInfo == null) {
            ParentControlLogger.logWarn(TAG,
                    "deleteTimeUsageInfo -> get null context or null params");
            return;
        }

        String selection = buildSelection(timeUsageInfo);
        String[] selectionArgs = buildSelectionArgs(timeUsageInfo);
        if (TextUtils.isEmpty(selection)) {
            ParentControlLogger.logWarn(TAG,
                    "deleteTimeUsageInfo -> get invalid params");
            return;
        }
        try {
            DbProxy.delete(context, getUri(), selection, selectionArgs);
        } catch (SQLiteException sqle) {
            ParentControlLogger.logWarn(TAG,
                    "deleteAppUsage -> SQLiteException");
        }
    }

    /**
     * 从数据库保存的使用情况,并使用本地数据对数据库中想要的数据进行强制刷新
     *
     * @param context context
     * @param timeUsageInfo timeUsageInfo
     */
    public static void updateUsage(Context context, TimeUsageInfo timeUsageInfo) {
        // Unlike queryUsage and deleteUsage, this method does not check the context, record or
        // selection itself. addUsage reaches it only with a record read back from the table, whose
        // type therefore gave a non-empty selection.
        String selection = buildSelection(timeUsageInfo);
        String[] selectionArgs = buildSelectionArgs(timeUsageInfo);
        try {
            DbProxy.update(context, getUri(), toContentValues(timeUsageInfo),
                    selection, selectionArgs);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG,
                    "updateTimeUsageInfo -> SQLiteException");
        }
    }

    /**
     * 删除时间表格
     *
     * @param context context
     */
    public static void clearAllUsage(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG,
                    "clearAllData -> get null context");
            return;
        }
        try {
            // A null selection removes every usage row.
            DbProxy.delete(context, getUri(), null, null);
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG,
                    "deleteAppUsage -> SQLiteException");
        }
    }
}
