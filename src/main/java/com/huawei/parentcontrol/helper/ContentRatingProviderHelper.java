/*
 * Reads and writes key/value string pairs in the content rating table through the ContentResolver.
 * Lookups select rows with "key=?" and read the "value" column. setValue and
 * setValueWithExistCheck first query the current value, return when it already matches, and then
 * choose between insert and update. Failures are caught and logged rather than thrown: reads fall
 * back to null, false or an empty map, and the insert and update helpers return false, which the
 * public setters ignore. Every cursor is closed in a finally block through CursorUtils.
 */
package com.huawei.parentcontrol.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.parentcontrol.data.ContentRatingInfo;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ContentRatingProviderHelper {
    private static final String TAG = "ContentRatingProviderHelper";

    private static Uri getContentRatingUri() {
        return ContentRatingInfo.URI;
    }

    /**
     * Returns true when any row has this key, even if its value is null. queryValue cannot tell
     * that case apart from a missing row. A null context, no match or a RuntimeException all give
     * false.
     */
    private static boolean checkKeyExists(Context context, String key) {
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String selection = "key" + "=?";
            String[] selectionArgs = {key};
            cursor = context.getContentResolver().query(getContentRatingUri(),
                    null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            ParentControlLogger.logError(TAG, "checkColumnExist -> cursor is null or no data");
        } catch (RuntimeException e) {
            ParentControlLogger.logWarn(TAG, "checkColumnExists " + RuntimeException.class.getSimpleName());
        } finally {
            CursorUtils.close(cursor);
        }
        return false;
    }

    private static boolean insertValue(Context context, String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // A null URI from insert counts as failure, the same as a caught exception.
            Uri retUri = context.getContentResolver().insert(getContentRatingUri(), values);
            if (retUri != null) {
                return true;
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "insertContentRatingInfo -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insertContentRatingInfo -> IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(TAG, "insertContentRatingInfo -> IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "insertContentRatingInfo -> Exception");
        }
        return false;
    }

    /**
     * Builds a map from every row's key to its value, and a duplicate key keeps the last row read.
     * A null cursor gives an empty map. An exception keeps the rows read before it. A null context
     * throws inside the try and is caught by the last handler, so the result is still an empty
     * map.
     */
    public static Map<String, String> getAllValues(Context context) {
        Map<String, String> appLists = new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(getContentRatingUri(),
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    appLists.put(key, value);
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getAppRestrictedList -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getAppRestrictedList -> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getAppRestrictedList -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }

        return appLists;
    }

    /**
     * Returns the value of the first row whose key matches. It returns null when no row matches,
     * the stored value is null, or the query throws.
     */
    public static String queryValue(Context context, String key) {
        Cursor cursor = null;
        String value = null;
        try {
            String selection = "key" + "=?";
            String[] selectionArgs = {key};
            cursor = context.getContentResolver().query(getContentRatingUri(),
                    null, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return value;
            }
            // If the cursor has no "value" column, the index is -1 and the read fails inside the
            // try, so null is returned.
            int colIndex = cursor.getColumnIndex("value");
            value = cursor.getString(colIndex);
        } catch (SQLException | IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "queryValue -> SQLException or IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "queryValue -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return value;
    }

    /**
     * A null oldValue leads to insert, anything else to update. For example, with no "age" row,
     * setting "12" reads null, finds the values differ, and inserts. A row that exists but holds a
     * null value also reads as null here, so this path inserts as well; setValueWithExistCheck
     * uses checkKeyExists to tell those cases apart.
     */
    public static void setValue(Context context, String key, String value) {
        final String oldValue = queryValue(context, key);

        // Objects.equals treats two nulls as equal, so setting null on a missing key writes
        // nothing.
        if (Objects.equals(oldValue, value)) {
            ParentControlLogger.logInfo(TAG, "setValue -> same value.");
            return;
        }

        if (oldValue == null) {
            insertValue(context, key, value);
        } else {
            updateValue(context, key, value);
        }
    }

    public static void setValueWithExistCheck(Context context, String key, String value) {
        if (context == null ) {
            return;
        }
        // Both lookups run before the equality check, so the provider is queried twice even when
        // nothing changes.
        final String oldValue = queryValue(context, key);
        boolean isExistKey = checkKeyExists(context, key);

        if (Objects.equals(oldValue, value)) {
            ParentControlLogger.logInfo(TAG, "setValue -> same value.");
            return;
        }

        // For example, a row "x" with a null value and a new value "5": oldValue is null, but
        // isExistKey is true, so the row is updated instead of a second one being inserted.
        if (isExistKey || oldValue != null) {
            updateValue(context, key, value);
        } else {
            insertValue(context, key, value);
        }
    }

    /**
     * update returns the number of rows changed. Zero means no row matched the key, and that is
     * logged and reported as false.
     */
    private static boolean updateValue(Context context, String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            String selection = "key" + "=?";
            String[] selectionArgs = {key};
            if(context.getContentResolver().update(getContentRatingUri(), values,
                    selection, selectionArgs) == 0) {
                ParentControlLogger.logWarn(TAG, "updateContentRatingInfo() fail.");
                return false;
            }

            return true;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "updateContentRatingInfo -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "updateContentRatingInfo -> IllegalStateException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn(TAG, "updateContentRatingInfo -> IllegalArgumentException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "updateContentRatingInfo -> Exception");
        }

        return false;
    }
}
