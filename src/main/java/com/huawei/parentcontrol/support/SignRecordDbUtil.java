/*
 * Stores and reads sign records in the sign_record table through one DBHelper held in a static
 * field. Each call opens the database with the device-encrypted form of its context, or of the
 * global app context when none is given. The helper is created on first use and reused until
 * closeDatabase clears it. Inserts and updates map a SignRecord to columns with fillValues inside
 * a transaction. queryByUserId rebuilds records with SignRecord.fromCursor over the COLUMNS
 * projection.
 */
package com.huawei.parentcontrol.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.parentcontrol.provider.DBHelper;
import com.huawei.parentcontrol.sign.model.SignRecord;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * sign record data base util
 *
 */
public class SignRecordDbUtil {
    /**
     * The projection for queryByUserId, including the id column that fillValues never writes.
     */
    private static String[] COLUMNS = {
        "id", "user_id", "agr_type", "country", "language", "version", "sign_time", "is_agree", "latest_version",
        "need_sign", "upload_result", "update_time", "branch_id"
    };

    /**
     * Built from the context supplied by the first caller. Later calls reuse it even when they
     * pass a different context, until closeDatabase sets it back to null.
     */
    private static DBHelper dbHelper;

    /**
     * get database
     *
     * @param context context
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase getReadableDatabase(Context context) {
        Context tempContext;
        if (context == null) {
            tempContext = ContextHelper.getDeviceEncryptedContext(GlobalContextHelper.getAppContext());
        } else {
            tempContext = ContextHelper.getDeviceEncryptedContext(context);
        }
        if (dbHelper == null) {
            dbHelper = new DBHelper(tempContext);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // setDataBaseLabel runs on every open, not only when the helper is first created.
        dbHelper.setDataBaseLabel(tempContext, dbHelper.getDatabaseName());
        return db;
    }

    /**
     * get database
     *
     * @param context context
     * @return SQLiteDatabase
     */
    private static SQLiteDatabase getWritableDatabase(Context context) {
        Context tempContext;
        if (context == null) {
            tempContext = ContextHelper.getDeviceEncryptedContext(GlobalContextHelper.getAppContext());
        } else {
            tempContext = ContextHelper.getDeviceEncryptedContext(context);
        }
        if (dbHelper == null) {
            dbHelper = new DBHelper(tempContext);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.setDataBaseLabel(tempContext, dbHelper.getDatabaseName());
        return db;
    }

    /**
     * insert record
     *
     * @param context context
     * @param record record
     * @return long
     */
    public static long insertRecord(Context context, SignRecord record) {
        // Returns -1 for a missing context or record, the same value SQLiteDatabase.insert gives
        // when a row cannot be inserted.
        if (context == null || record == null) {
            ParentControlLogger.logWarn("SignRecordDbUtil", "insert record or context null");
            return -1;
        }

        long rowId = -1;
        SQLiteDatabase db = null;
        try {
            // If opening the database throws, db stays null and the finally block skips
            // endTransaction.
            db = getWritableDatabase(context);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            fillValues(values, record);
            rowId = db.insert("sign_record", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ParentControlLogger.logWarn("SignRecordDbUtil", "deleteAllNotAgreedRecords Exception");
        } finally {
            if (db != null) {
                // Ending a transaction that was not marked successful, as after an exception,
                // rolls back its changes.
                db.endTransaction();
            }
        }
        return rowId;
    }

    /**
     * query by user id
     *
     * @param context context
     * @param userId user id
     * @param isAgree is agree
     * @return List<SignRecord>
     */
    public static List<SignRecord> queryByUserId(Context context, String userId, boolean isAgree) {
        // Returns a list in every case: it is empty when nothing matches or the query fails with
        // SQLException.
        List<SignRecord> recordList = new ArrayList<>(2);
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getReadableDatabase(context);
            // isAgree becomes "1" or "0", matching the integers fillValues writes to is_agree, so
            // a query with true finds records saved with isAgree true.
            String []selectionArgs = new String[]{userId, isAgree ? "1" : "0"};
            cursor = db.query("sign_record", COLUMNS
                , "user_id = ? and is_agree = ?"
                , selectionArgs, null, null, null, null);
            while (cursor.moveToNext()) {
                SignRecord record = new SignRecord();
                record.fromCursor(cursor);
                recordList.add(record);
            }
        } catch (SQLException sqle) {
            ParentControlLogger.logWarn("SignRecordDbUtil", "queryByUserId SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordList;
    }

    /**
     * Writes every column except id, so an insert does not set id and an update leaves it
     * unchanged. The three booleans are stored as 1 or 0.
     */
    private static void fillValues(ContentValues values, SignRecord record) {
        if (values == null || record == null) {
            ParentControlLogger.logWarn("SignRecordDbUtil", "setValues values is null or record is null");
            return;
        }
        values.put("user_id", record.getUserId());
        values.put("agr_type", record.getAgrType());
        values.put("country", record.getCountry());
        values.put("language", record.getLanguage());
        values.put("version", record.getVersion());
        values.put("sign_time", record.getSignTime());
        values.put("is_agree", record.isAgree() ? 1 : 0);
        values.put("latest_version", record.getLatestVersion());
        values.put("need_sign", record.isNeedSign() ? 1 : 0);
        values.put("upload_result", record.isUploadResult() ? 1 : 0);
        values.put("update_time", record.getUpdateTime());
        values.put("branch_id", record.getBranchId());
    }

    /**
     * update record
     *
     * @param context context
     * @param record record
     * @return long
     */
    public static long updateRecord(Context context, SignRecord record) {
        if (context == null || record == null) {
            ParentControlLogger.logWarn("SignRecordDbUtil", "update record or context null");
            return -1;
        }

        long updateRow = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase(context);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            fillValues(values, record);
            // Matches on the record's id converted to text. The result is the count of updated
            // rows, so 0 when no row has that id; -1 remains for null input or an SQLException.
            updateRow = db.update("sign_record", values, "id = ?", new String[]{record.getId() + ""});
            db.setTransactionSuccessful();
        } catch (SQLException sqle) {
            ParentControlLogger.logWarn("SignRecordDbUtil", "update SQLException");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return updateRow;
    }

    /**
     * close data base
     *
     */
    public static void closeDatabase() {
        // The next database call after this builds a new helper from whatever context it is given.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
