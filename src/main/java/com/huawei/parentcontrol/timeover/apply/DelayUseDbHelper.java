/*
 * Static helpers over the DelayUseColumns.CONTENT_URI table, whose rows hold a package name and a
 * created_time. countRecords counts rows for one calendar day relative to today, or for the span
 * starting six days back. It uses SQLite datetime expressions built as strings. resetRecords
 * empties the table and writes a single entry, and queryRecords maps a cursor into DelayUseEntry
 * objects. Most provider errors are logged instead of thrown.
 */
package com.huawei.parentcontrol.timeover.apply;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

public class DelayUseDbHelper {
    private static final String TAG = "DelayUseDbHelper";

    /**
     * created_time and from_db are left out of the values when empty. package_name is always
     * written, even when null.
     */
    private static void insertRecord(Context context, String packageName, String createdTime, String source) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "insert -> null context.");
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(createdTime)) {
            values.put("created_time", createdTime);
        }
        values.put("package_name", packageName);
        if (!TextUtils.isEmpty(source)) {
            values.put("from_db", source);
        }
        try {
            if (DbProxy.insert(context, DelayUseColumns.CONTENT_URI, values) != null) {
                ParentControlLogger.logDebug(TAG, "insert success");
            } else {
                ParentControlLogger.logWarn(TAG, "insert failed.");
            }
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn(TAG, "insert -> SQLiteException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insert -> IllegalStateException");
        }
    }

    /**
     * day is an offset from today: 0 is today, -1 is yesterday. Only -6 selects a range that runs
     * from the start of six days ago up to now, seven calendar days in all. Any other value
     * selects that single day. Returns 0 for a null context, a null cursor or an error.
     */
    public static int countRecords(Context context, int day) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "count -> null context.");
            return 0;
        }
        String selection = day == -6 ? buildCreatedTimeSince(day) : buildCreatedTimeRange(day);
        String[] columns = {"count( * ) AS count"};
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, DelayUseColumns.CONTENT_URI, columns, selection, null, null);
            if (cursor != null) {
                // COUNT(*) always yields exactly one row, so column 0 of the first row holds the
                // total.
                cursor.moveToFirst();
                count = cursor.getInt(0);
                ParentControlLogger.logDebug(TAG, "count -> count: " + count + ", day: " + day);
            } else {
                ParentControlLogger.logDebug(TAG, "count -> count 0 , day: " + day);
            }
            return count;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "count : sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "count : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "count -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return 0;
    }

    /**
     * For day -6 the offset is "-6", giving "created_time BETWEEN
     * datetime('now','localtime','start of day','-6 day') AND datetime('now','localtime')".
     */
    private static String buildCreatedTimeSince(int day) {
        String dayOffset = "-" + (-day);
        String startTime = "datetime('now', 'localtime', 'start of day', '" + dayOffset + " day')";
        return "created_time BETWEEN " + startTime + " AND datetime('now','localtime')";
    }

    /**
     * Builds a half-open range from the start of the given day to the start of the next day. Day 0
     * gives offsets "+0" and "+1". Day -1 gives "-1" and "+0". Day -3 gives "-3" and "-2".
     */
    private static String buildCreatedTimeRange(int day) {
        String startDayOffset;
        String endDayOffset;
        if (day == 0) {
            startDayOffset = "+" + day;
        } else {
            startDayOffset = "-" + (-day);
        }
        // day + 1 is zero or more only when day >= -1, so it takes a "+" sign. Otherwise it is
        // negated and prefixed with "-".
        if (day >= -1) {
            endDayOffset = "+" + (day + 1);
        } else {
            endDayOffset = "-" + (-(day + 1));
        }
        String endTime = "<datetime('now', 'localtime', 'start of day', '" + endDayOffset + " day')";
        String startTime = " >=datetime('now', 'localtime', 'start of day', '" + startDayOffset + " day')";
        return "created_time" + startTime + " AND created_time" + endTime;
    }

    public static void clearAll(Context context) {
        clearDatas(context, true);
    }

    /**
     * A null selection removes every row. Unlike the other methods here, exceptions from the
     * delete are not caught.
     */
    public static void clearDatas(Context context, boolean allow) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearDatas -> null context.");
            return;
        }
        ParentControlLogger.logDebug(TAG, "clearDatas -> count: " + DbProxy.deleteWithSystemAuthority(context, DelayUseColumns.CONTENT_URI, null, null, allow));
    }

    /**
     * A null entry returns before anything is cleared. Otherwise the whole table is emptied first,
     * then the entry is written as its only row.
     */
    public static void resetRecords(Context context, DelayUseEntry entry, String source) {
        if (entry == null) {
            return;
        }
        clearDatas(context, true);
        insertRecord(context, entry.getPackageName(), entry.getCreatedTime(), source);
    }

    /**
     * Reads with moveToNext from the cursor's current position, so a fresh cursor yields every
     * row. The cursor is closed afterwards, and an error returns the rows read so far.
     */
    public static List<DelayUseEntry> queryRecords(Cursor cursor) {
        List<DelayUseEntry> list = new ArrayList<>();
        try {
            if (cursor == null) {
                ParentControlLogger.logInfo(TAG, "queryDelayTimeToday -> count 0 today");
            } else {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    String createdTime = cursor.getString(cursor.getColumnIndex("created_time"));
                    DelayUseEntry entry = new DelayUseEntry(packageName, createdTime);
                    list.add(entry);
                }
            }
            return list;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "queryDelayTimeToday: sql exception");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryDelayTimeToday -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryDelayTimeToday -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    /**
     * Plain holder for one row's package name and created_time, exactly as they are stored.
     */
    public static class DelayUseEntry {
        String createdTime;
        String packageName;

        DelayUseEntry(String pkg, String time) {
            this.packageName = pkg;
            this.createdTime = time;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getCreatedTime() {
            return this.createdTime;
        }
    }
}
