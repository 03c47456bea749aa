package com.huawei.parentcontrol.helper.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.parentcontrol.utils.CloseUtils;
import com.huawei.parentcontrol.utils.Logger;

/**
 * Stores one string per URI in a row with "key" and "value" columns; the URI alone selects the
 * row.
 */
public class ProviderHelper {
    /**
     * Get a string object
     * @param context the context
     * @param uri get the URI corresponding to the string object
     * @return string object
     */
    public String getValue(Context context, Uri uri) {
        String retVal = null;
        Cursor c = null;
        try {
            // Only the value column of the first row is read. A missing row or a failed query
            // gives null.
            c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int valueIndex = c.getColumnIndex("value");
                retVal = c.getString(valueIndex);
            }
        } catch (Exception e) {
            Logger.e("ProviderHelper", "getValue() uri : " + uri + " error: " + e);
        } finally {
            CloseUtils.close(c);
        }
        Logger.i("ProviderHelper", "getValue() uri : " + uri);
        return retVal;
    }

    /**
     * Set a string object
     * @param context the context
     * @param uri get the URI corresponding to the string object
     * @param key get primary key corresponding to the object
     * @param value get string to be set
     * @return operation result
     */
    public boolean setValue(Context context, Uri uri, String key, String value) {
        // A null old value, whether no row exists or the stored value is null, leads to an insert
        // with the key. Otherwise only the value is updated.
        String oldValue = getValue(context, uri);
        if (oldValue == null) {
            return insertValue(context, uri, key, value);
        } else {
            return updateValue(context, uri, value);
        }
    }

    /**
     * UPdate a string object
     * @param context the context
     * @param uri get the URI corresponding to the string object
     * @param value get string to be set
     * @return operation result
     */
    private boolean updateValue(Context context, Uri uri, String value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        // No selection is given, so every row behind the URI gets the new value.
        int updateCnt = context.getContentResolver().update(uri, cv, null, null);
        if (updateCnt == 0) {
            Logger.e("ProviderHelper", "updateValue() fail. uri : " + uri);
            return false;
        } else {
            Logger.i("ProviderHelper", "updateValue() uri : " + uri);
            return true;
        }
    }

    /**
     * Insert a string object
     * @param context the context
     * @param uri get the URI corresponding to the string object
     * @param key get primary key corresponding to the object
     * @param value get string to be set
     * @return operation result
     */
    private boolean insertValue(Context context, Uri uri, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        Uri insertUri = context.getContentResolver().insert(uri, cv);
        if (insertUri != null) {
            Logger.i("ProviderHelper", "insertValue() insertUri : " + insertUri);
            return true;
        } else {
            Logger.e("ProviderHelper", "insertValue() fail. uri : " + uri);
            return false;
        }
    }

}
