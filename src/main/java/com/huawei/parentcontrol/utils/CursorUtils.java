package com.huawei.parentcontrol.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Closes cursors, streams and connections without throwing, and reads cursor columns.
 */
public class CursorUtils {
    private static final String TAG = "CursorUtils";

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            ParentControlLogger.logError(TAG, "close -> " + e.getClass().getSimpleName());
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static String getStringByColumn(Cursor cursor, String column) {
        if (cursor == null) {
            return null;
        }
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
