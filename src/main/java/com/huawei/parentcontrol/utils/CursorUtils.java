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

    public static void close(HttpURLConnection connection) {
        disconnect(connection);
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    public static void closeStream(Closeable stream) {
        close(stream);
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static void disconnectQuietly(HttpURLConnection connection) {
        disconnect(connection);
    }

    public static String getStringByColumn(Cursor cursor, String column) {
        if (cursor == null) {
            return null;
        }
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
