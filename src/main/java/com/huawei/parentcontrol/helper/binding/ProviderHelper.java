/*
 * Stores and reads single string values in key/value tables reached through DbProxy, optionally
 * scoped to a parent mode named by parentType. setValue first reads with getValueWithSelection,
 * then either inserts a key/value row or updates the value column. Reads take the value column of
 * the last row the query returns. Database and state exceptions are caught and reported as null or
 * false instead of being thrown.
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
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

/**
 * 功能描述:主要提供对ContentProvider获取方法通用 projection、selection、order为空的操作
 */
public class ProviderHelper {
    /**
     * A blank parentType uses DbProxy.insert; otherwise insertByMode is used with the mode parsed
     * from the name. A null returned uri counts as failure.
     */
    private boolean insertValue(Context context, Uri uri, String key, String value, String parentType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        try {
            ParentControlLogger.logInfo("ProviderHelper", "insertValue start.");
            Uri insertUri;
            if (TextUtils.isEmpty(parentType)) {
                insertUri = DbProxy.insert(context, uri, contentValues);
            } else {
                insertUri = DbProxy.insertByMode(context, uri, contentValues, ParentModeType.fromName(parentType));
            }
            if (insertUri != null) {
                ParentControlLogger.logInfo("ProviderHelper", "insertValue() insertUri success.");
                return true;
            } else {
                ParentControlLogger.logWarn("ProviderHelper", "insertValue() fail.");
                return false;
            }
        } catch (SQLiteException sql) {
            ParentControlLogger.logWarn("ProviderHelper", "insertValue -> SQLiteException");
            return false;
        } catch (IllegalStateException ise) {
            ParentControlLogger.logWarn("ProviderHelper", "insertValue -> IllegalStateException");
            return false;
        }
    }

    private boolean updateValue(Context context, Uri uri, String value, String parentType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", value);
        try {
            ParentControlLogger.logInfo("ProviderHelper", "updateValue start.");
            // Null selection: every row at this uri in the parentType's mode (the current mode
            // without one) gets the new value. Zero rows changed counts as failure.
            int count = TextUtils.isEmpty(parentType) ? DbProxy.update(context, uri, contentValues, null, null)
                    : DbProxy.updateByMode(context, uri, contentValues, ParentModeType.fromName(parentType), null, null);
            if (count == 0) {
                ParentControlLogger.logWarn("ProviderHelper", "updateValue() fail.");
                return false;
            } else {
                ParentControlLogger.logInfo("ProviderHelper", "updateValue() success.");
                return true;
            }
        } catch (SQLiteException sql) {
            ParentControlLogger.logWarn("ProviderHelper", "updateValue -> SQLiteException");
            return false;
        } catch (IllegalStateException ise) {
            ParentControlLogger.logWarn("ProviderHelper", "updateValue -> IllegalStateException");
            return false;
        }
    }

    /**
     * get provider data without parent modeType filter
     *
     * @param context context
     * @param uri uri
     * @return String
     */
    public String getValue(Context context, Uri uri) {
        return getValueWithSelection(context, uri, null);
    }

    /**
     * get provider data with parent modeType filter, maybe null
     *
     * @param context context
     * @param uri uri
     * @param parentType 用户类型
     * @return String
     */
    public String getValueWithSelection(Context context, Uri uri, String parentType) {
        if (context == null || uri == null) {
            ParentControlLogger.logWarn("ProviderHelper", "getValue -> get null params");
            return null;
        }
        Cursor cursor = null;
        String data = null;
        try {
            // The same blank-parentType rule as the write paths chooses between a plain query and
            // a mode-scoped query.
            if (TextUtils.isEmpty(parentType)) {
                cursor = DbProxy.query(context, uri, null, null, null, null);
            } else {
                cursor = DbProxy.queryByMode(context, uri, null, ParentModeType.fromName(parentType), null);
            }
            // moveToLast reads the final row, so when several rows exist the last one returned
            // wins. With no sort order given, that is the provider's own row order.
            if (cursor != null && cursor.moveToLast()) {
                data = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (SQLException sqlException) {
            ParentControlLogger.logWarn("ProviderHelper", "getValue() ->> failed : SQLException");
        } catch (IllegalStateException ise) {
            ParentControlLogger.logWarn("ProviderHelper", "getValue() ->> failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("ProviderHelper", "getValue() error.");
        } finally {
            // Runs in finally so the cursor is released even after an exception.
            CursorUtils.close(cursor);
        }
        return data;
    }

    /**
     * Saves without a parent mode, the same as calling setValue with a null parentType.
     */
    public boolean saveValue(Context context, Uri uri, String key, String value) {
        return setValue(context, uri, key, value, null);
    }

    /**
     * set provider data, with optional parent modeType filter
     *
     * @param context context
     * @param uri uri
     * @param key key
     * @param value value
     * @param parentType 用户类型
     * @return boolean
     */
    public boolean setValue(Context context, Uri uri, String key, String value, String parentType) {
        // A null here means no row or a failed read, and both lead to an insert that writes the
        // key. Any non-null value, even an empty string, leads to an update that writes only the
        // value, so the key argument is not used on that path.
        String saveValue = getValueWithSelection(context, uri, parentType);
        if (saveValue == null) {
            return insertValue(context, uri, key, value, parentType);
        } else {
            return updateValue(context, uri, value, parentType);
        }
    }
}
