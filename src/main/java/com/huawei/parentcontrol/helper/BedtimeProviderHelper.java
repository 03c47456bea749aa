/*
 * Reads and writes the bedtime rule stored in the table behind BedtimeTable.URI and converts
 * between BedTimeRule objects and column values. initBedtimeTable asks queryBedTimeRule for the
 * current rule, which reads it through cursorToBedTimeRule, and falls back to insertDefaultBedTime
 * when nothing comes back. The single-column query methods return plain ints for callers that need
 * one flag, and the update methods each change one column. Readers close their cursor and turn
 * failures into fallback values (null, 0, 1 or -1) instead of throwing.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.BedtimeTable;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Static helpers over the bedtime table reached through DbProxy. Updates pass a null
 * selection, so they rewrite every row, and reads keep the last row the cursor returns.
 */
public class BedtimeProviderHelper {
    private static final String TAG = "BedtimeProviderHelper";

    /**
     * Every insert, query, update and delete in this class goes through this URI, so all of them
     * act on the same table.
     */
    public static Uri getUri() {
        return BedtimeTable.URI;
    }

    /**
     * clear database table.
     *
     * @param context context
     */
    public static void clearBedtimeTable(Context context, boolean setBulk) {
        // Null selection and arguments delete the whole table's contents; setBulk is handed to
        // DbProxy unchanged.
        DbProxy.deleteWithSystemAuthority(context, getUri(), null, null, setBulk);
    }

    /**
     * insert the default bedtime record when the table has none.
     *
     * @param context context
     */
    public static void initBedtimeTable(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "initBedtimeTable -> get null context");
            return;
        }

        /* Get default bedtime database record */
        BedTimeRule bedTimeRule = queryBedTimeRule(context);
        // A null rule comes from an empty table but also from a null context, a null cursor or a
        // failed read, so any of those leads to the default insert below; a readable rule leaves
        // the table untouched.
        if (bedTimeRule != null) {
            return;
        }

        ParentControlLogger.warn(TAG, "initBedtimeTable -> insertDefaultBedTime");
        insertDefaultBedTime(context);
    }

    /**
     * insert bedTimeRule.
     *
     * @param context     context
     * @param bedTimeRule bedTimeRule
     * @param fromDb      from db
     */
    public static void insertBedTimeRule(Context context, BedTimeRule bedTimeRule, String fromDb) {
        if (context == null || bedTimeRule == null) {
            ParentControlLogger.error(TAG, "insertDefaultBedTime -> get null params");
            return;
        }
        // Built by buildContentValues, so an empty or null fromDb leaves from_db out of the
        // inserted row.
        ContentValues values = buildContentValues(bedTimeRule, fromDb);
        // SQLite and illegal-state failures are only logged; the caller gets no signal that the
        // row was not written.
        try {
            DbProxy.insert(context, getUri(), values);
        } catch (SQLiteException SQLException) {
            ParentControlLogger.error(TAG, "insertDefaultBedTime -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.error(TAG, "insertDefaultBedTime -> IllegalStateException");
        }
    }

    public static void insertDefaultBedTime(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "insertDefaultBedTime -> get null params");
            return;
        }
        // These values are the same set resetBedtime writes: switch, saturation and both dialog
        // flags 0, applimit_status 1, start_time 1380 and end_time 1860; the two methods must
        // change together to keep insert and reset consistent.
        ContentValues values = new ContentValues();
        values.put("switch_status", 0);
        values.put("start_time", 1380);
        values.put("end_time", 1860);
        values.put("saturation_status", 0);
        values.put("applimit_status", 1);
        values.put("has_remind_dialog", 0);
        values.put("is_showing_dialog", 0);
        try {
            DbProxy.insert(context, getUri(), values);
        } catch (SQLiteException SQLException) {
            ParentControlLogger.error(TAG, "insertDefaultBedTime -> SQLiteException");
        } catch (IllegalStateException exception) {
            ParentControlLogger.error(TAG, "insertDefaultBedTime -> IllegalStateException");
        }
    }

    /**
     * Maps each BedTimeRule getter to its column, start minutes to start_time and stop minutes to
     * end_time; from_db is added only for a non-empty value.
     */
    private static ContentValues buildContentValues(BedTimeRule bedTimeRule, String fromDb) {
        ContentValues values = new ContentValues();
        values.put("switch_status", (bedTimeRule.getStatus()));
        values.put("start_time", (bedTimeRule.getStartTimeMin()));
        values.put("end_time", (bedTimeRule.getStopTimeMin()));
        values.put("saturation_status", (bedTimeRule.getSatStatus()));
        values.put("applimit_status", (bedTimeRule.getLimitStatus()));
        values.put("has_remind_dialog", (bedTimeRule.getRemindDialog()));
        values.put("is_showing_dialog", (bedTimeRule.getShowDialog()));
        if (!TextUtils.isEmpty(fromDb)) {
            values.put("from_db", fromDb);
        }
        return values;
    }

    /**
     * set cursor to bedTimeRule.
     *
     * @param cursor cursor
     * @return BedTimeRule
     */
    public static BedTimeRule cursorToBedTimeRule(Cursor cursor) {
        // A null cursor returns null with nothing to close.
        if (cursor == null) {
            return null;
        }
        // Stays null when the cursor has no rows, which is how initBedtimeTable detects an empty
        // table.
        BedTimeRule bedTimeRule = null;
        try {
            while (cursor.moveToNext()) {
                int startTime = cursor.getInt(cursor.getColumnIndex("start_time"));
                int stopTime = cursor.getInt(cursor.getColumnIndex("end_time"));
                int status = cursor.getInt(cursor.getColumnIndex("switch_status"));
                int satStatus = cursor.getInt(cursor.getColumnIndex("saturation_status"));
                int limitStatus = cursor.getInt(cursor.getColumnIndex("applimit_status"));
                int showDialog = cursor.getInt(cursor.getColumnIndex("is_showing_dialog"));
                int remindDialog = cursor.getInt(cursor.getColumnIndex("has_remind_dialog"));
                // Only five fields go through the constructor; the two dialog flags are set
                // afterwards, so adding a column here needs both a cursor read and a setter call.
                bedTimeRule = new BedTimeRule(startTime, stopTime, status, satStatus, limitStatus);
                bedTimeRule.setRemindDialog(remindDialog);
                bedTimeRule.setShowDialog(showDialog);
            }
        } catch (SQLException exception) {
            ParentControlLogger.error(TAG, "queryBedTimeRule -> sql exception");
        } catch (IllegalStateException exception) {
            ParentControlLogger.error(TAG, "queryBedTimeRule -> IllegalStateException");
        } catch (Exception e) {
            // Any failure is logged and the rule built so far is returned, which is null if the
            // first row failed.
            ParentControlLogger.error(TAG, "queryBedTimeRule -> Exception");
        } finally {
            // The cursor is closed on every path, so a caller that passes in its own cursor must
            // not use it after this call.
            CloseUtils.close(cursor);
        }
        return bedTimeRule;
    }

    /**
     * querying bedTime State.
     *
     * @param context context
     * @return BedTimeRule
     */
    public static BedTimeRule queryBedTimeRule(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "queryBedTimeRule -> get null params");
            return null;
        }
        Cursor cursor = null;
        // No projection, selection or sort order: the full table is read and cursorToBedTimeRule
        // owns and closes the cursor.
        cursor = DbProxy.query(context, getUri(), null, null, null, null);
        return cursorToBedTimeRule(cursor);
    }

    /**
     * query App remindDialog status.
     *
     * @param context context
     * @return int
     */
    public static int queryHasRemindDialogStatus(Context context, String remindDialog) {
        // Results by case: 0 for a null context, -1 for a null cursor or any exception, otherwise
        // the named column of the final row, or 0 for an empty table.
        if (context == null) {
            ParentControlLogger.error(TAG, "queryHasRemindDialogStatus -> get null params");
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getUri(), null, null, null, null);
            if (cursor == null) {
                return -1;
            }
            int dialogStatus = 0;
            while (cursor.moveToNext()) {
                // remindDialog is used directly as the column name, so the caller decides which
                // column is read.
                dialogStatus = cursor.getInt(cursor.getColumnIndex(remindDialog));
            }
            return dialogStatus;
        } catch (SQLException e) {
            ParentControlLogger.error(TAG, "queryHasRemindDialogStatus : sql exception.");
        } catch (IllegalStateException e) {
            ParentControlLogger.error(TAG, "queryHasRemindDialogStatus: IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.error(TAG, "queryHasRemindDialogStatus -> Exception");
        } finally {
            CloseUtils.close(cursor);
        }
        // Reached only after an exception, because every successful path returns inside the try.
        return -1;
    }

    /**
     * query model dialog was showing.
     *
     * @param context context
     * @return int
     */
    public static int queryIsShowingDialogStatus(Context context, String showDialog) {
        if (context == null) {
            ParentControlLogger.error(TAG, "queryIsShowingDialogStatus -> get null params");
            return 0;
        }
        Cursor cursor = null;
        // Unlike queryHasRemindDialogStatus, an exception does not give -1 here: the method
        // returns 0, or the value read from the final row before the failure.
        int dialogStatus = 0;
        try {
            cursor = DbProxy.query(context, getUri(), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dialogStatus = cursor.getInt(cursor.getColumnIndex(showDialog));
                }
            } else {
                // -1 marks a null cursor, distinct from the 0 an empty table returns.
                dialogStatus = -1;
            }
        } catch (SQLException exception) {
            ParentControlLogger.error(TAG, "queryIsShowingDialogStatus -> sql exception");
        } catch (IllegalStateException exception) {
            ParentControlLogger.error(TAG, "queryIsShowingDialogStatus: IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.error(TAG, "queryIsShowingDialogStatus -> Exception");
        } finally {
            CloseUtils.close(cursor);
        }
        return dialogStatus;
    }

    /**
     * querying bedTime status.
     *
     * @param context context
     * @return the status of bedTime
     */
    public static int querySwitchStatus(Context context, String switchStatus) {
        if (context == null || null == switchStatus) {
            ParentControlLogger.error(TAG, "querySwitchStatus -> get null params");
            return 0;
        }
        Cursor cursor = null;
        int status = 0;
        // appLimit defaults to open
        if ("applimit_status".equals(switchStatus)) {
            // Example: for "applimit_status", an empty table, a null cursor or a failure before
            // any row is read returns 1; for any other column those cases return 0.
            status = 1;
        }
        try {
            cursor = DbProxy.query(context, getUri(), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The row's value replaces the default; the column name is used exactly as
                    // passed.
                    status = cursor.getInt(cursor.getColumnIndex(switchStatus));
                }
            }
        } catch (SQLException exception) {
            ParentControlLogger.error(TAG, "querySwitchStatus -> sql exception");
        } catch (IllegalStateException exception) {
            ParentControlLogger.error(TAG, "querySwitchStatus -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.error(TAG, "querySwitchStatus -> Exception");
        } finally {
            CloseUtils.close(cursor);
        }
        return status;
    }

    /**
     * reset database record.
     *
     * @param context context
     */
    public static void resetBedtime(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "resetBedtime -> get null params");
            return;
        }
        // Unlike insertDefaultBedTime, this updates existing rows instead of inserting, and
        // DbProxy exceptions are not caught here.
        ContentValues values = new ContentValues();
        ParentControlLogger.warn(TAG, "resetBedtime");
        values.put("switch_status", 0);
        values.put("start_time", 1380);
        values.put("end_time", 1860);
        values.put("saturation_status", 0);
        values.put("applimit_status", 1);
        values.put("has_remind_dialog", 0);
        values.put("is_showing_dialog", 0);
        DbProxy.update(context, getUri(), values, null, null);
    }

    /**
     * update applimitStatus.
     *
     * @param context         context
     * @param limitActiveNum limitActiveNum
     */
    public static void updateApplimitStatus(Context context, int limitActiveNum) {
        if (context == null) {
            ParentControlLogger.error(TAG, "updateApplimitStatus -> get null params");
            return;
        }
        ContentValues values = new ContentValues();
        // Only applimit_status is written; other columns keep their values.
        values.put("applimit_status", limitActiveNum);
        ParentControlLogger.warn(TAG, "updateApplimitStatus>>>" + limitActiveNum);
        DbProxy.update(context, getUri(), values, null, null);
    }

    /**
     * update reminDialogStatus.
     *
     * @param context         context
     * @param hasRemindDialog hasRemindDialog
     */
    public static void updateHasRemindDialogStatus(Context context, int hasRemindDialog) {
        if (context == null) {
            ParentControlLogger.error(TAG, "updateHasRemindDialogStatus -> get null params");
            return;
        }
        ContentValues values = new ContentValues();
        // Only has_remind_dialog changes; queryHasRemindDialogStatus reads it back.
        values.put("has_remind_dialog", hasRemindDialog);
        DbProxy.update(context, getUri(), values, null, null);
    }

    /**
     * update is showing dialog status.
     *
     * @param context         context
     * @param hasRemindDialog hasRemindDialog
     */
    public static void updateIsShowingDialogStatus(Context context, int hasRemindDialog) {
        if (context == null) {
            ParentControlLogger.error(TAG, "updateIsShowingDialogStatus -> get null params");
            return;
        }
        ContentValues values = new ContentValues();
        // Only is_showing_dialog changes; queryIsShowingDialogStatus reads it back.
        values.put("is_showing_dialog", hasRemindDialog);
        DbProxy.update(context, getUri(), values, null, null);
    }

    /**
     * update satStatus.
     *
     * @param context    context
     * @param satSetting satSetting
     */
    public static void updateSaturationStatus(Context context, int satSetting) {
        if (context == null) {
            ParentControlLogger.error(TAG, "updateSaturationStatus -> get null params");
            return;
        }
        ContentValues values = new ContentValues();
        // The value is stored as given, with no range check, and other columns are left as they
        // are.
        values.put("saturation_status", satSetting);
        ParentControlLogger.warn(TAG, "updateSaturationStatus>>>" + satSetting);
        DbProxy.update(context, getUri(), values, null, null);
    }
}
