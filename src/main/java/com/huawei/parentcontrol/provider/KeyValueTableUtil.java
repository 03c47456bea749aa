/*
 * Reads and writes single values in key/value tables reached through DbProxy, each addressed by a
 * Uri and a ParentModeType. queryValue is the shared read. saveKeyValue uses it to choose between
 * insert and update, queryValues runs it over parallel arrays, and isPasswordSet combines several
 * reads with a device lock check. Failures are logged and turned into null, empty or false results
 * instead of being thrown.
 */
package com.huawei.parentcontrol.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import java.util.HashMap;
import java.util.Map;

public class KeyValueTableUtil {
    private static final String TAG = "KeyValueTableUtil";

    /**
     * True only when the answer, salt and question are all non-empty and either a complex lock
     * password exists or a student password is stored. The student password is read only when the
     * lock check fails, because && short-circuits.
     */
    public static boolean isPasswordSet(Context context, ParentModeType parentModeType) {
        if (TextUtils.isEmpty(queryValue(context, parentModeType, ParentControlUris.pswAns))) {
            ParentControlLogger.logError(TAG, "isFindPswSet -> PATH_PSW_ANS is Empty");
            return false;
        }
        if (TextUtils.isEmpty(queryValue(context, parentModeType, ParentControlUris.ansSalt))) {
            ParentControlLogger.logError(TAG, "isFindPswSet -> PATH_ANS_SALT is Empty");
            return false;
        }
        if (TextUtils.isEmpty(queryValue(context, parentModeType, ParentControlUris.pswQues))) {
            ParentControlLogger.logError(TAG, "isFindPswSet -> PATH_PSW_QUES is Empty");
            return false;
        }
        if (!CommonUtils.hasComplexLockPassword(context, 2147483646)
                && TextUtils.isEmpty(queryValue(context, parentModeType, ParentControlUris.studentPwd))) {
            ParentControlLogger.logError(TAG, "isHasPasswd -> (isPinLocked || isPwdSetInDb): false");
            return false;
        }
        return true;
    }

    /**
     * Both arrays must be non-empty and of equal length, otherwise an empty map is returned.
     * keys[i] receives the value read from uris[i], and values may be null. A repeated key keeps
     * its last value: keys {a, a} over uris {u1, u2} map a to the value of u2.
     */
    public static Map<String, String> queryValues(Context context,
            ParentModeType parentModeType, Uri[] uris, String[] keys) {
        Map<String, String> resultMap = new HashMap<>();
        boolean isKeysParamEmpty = keys == null || keys.length == 0;
        boolean isUrisParamEmpty = uris == null || uris.length == 0;
        if (!isKeysParamEmpty && !isUrisParamEmpty && keys.length == uris.length) {
            for (int i = 0; i < keys.length; i++) {
                String value = queryValue(context, parentModeType, uris[i]);
                resultMap.put(keys[i], value);
            }
            return resultMap;
        }
        ParentControlLogger.logError(TAG, "getValuesByModeAndKey -> parameter is incomplete.");
        return resultMap;
    }

    public static boolean saveKeyValue(Context context,
            ParentModeType parentModeType, Uri uri, String key, String value) {
        // Only null leads to an insert. queryValue gives null for a null uri, no row or a failed
        // read, but an empty string when no cursor came back. Example: a first save finds no row,
        // so it inserts; a second save finds that row and updates it.
        String dbValue = queryValue(context, parentModeType, uri);
        if (dbValue == null) {
            return insertKeyValue(context, parentModeType, uri, key, value);
        } else {
            return updateKeyValue(context, parentModeType, uri, key, value);
        }
    }

    private static boolean insertKeyValue(Context context,
            ParentModeType parentModeType, Uri uri, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // True means the insert threw neither caught exception; its return value is not inspected.
        try {
            DbProxy.insertByMode(context, uri, values, parentModeType);
            return true;
        } catch (SQLException exception) {
            ParentControlLogger.logWarn(TAG, "insertKeyValue -> SQLException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insertKeyValue -> IllegalStateException");
            return false;
        }
    }

    public static String queryValue(Context context,
            ParentModeType parentModeType, Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = DbProxy.queryByMode(context, uri, null, parentModeType, null);
            if (cursor != null) {
                String value = null;
                // moveToLast takes the last row when several match. The finally block closes the
                // cursor on every path, including the returns inside try.
                if (cursor.moveToLast()) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                return value;
            }
        } catch (SQLiteException | CursorIndexOutOfBoundsException | IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "getValueFromDb -> catch exception.");
            return null;
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getValueByModeAndKey -> Exception");
            return null;
        } finally {
            CursorUtils.close(cursor);
        }
        // Reached only when the query returned no cursor.
        return "";
    }

    private static boolean updateKeyValue(Context context,
            ParentModeType parentModeType, Uri uri, String key, String value) {
        ContentValues keyValues = new ContentValues();
        keyValues.put("key", key);
        keyValues.put("value", value);
        try {
            // No selection is passed, so the rows changed are those the uri addresses. The result
            // is true whenever nothing was thrown, even if no row matched.
            DbProxy.updateByMode(context, uri, keyValues, parentModeType,
                    null, null);
            return true;
        } catch (SQLException exception) {
            ParentControlLogger.logWarn(TAG, "updateKeyValue -> SQLException");
            return false;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "updateKeyValue -> IllegalStateException");
            return false;
        }
    }
}
