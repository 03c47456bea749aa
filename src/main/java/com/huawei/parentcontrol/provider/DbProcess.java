/*
 * Static helpers run content-provider reads and writes against a given SQLiteDatabase. Each call
 * maps the Uri through ProviderUris to a table name and, for key-scoped Uris, to a key that
 * replaces the caller's selection. Writes post change notifications through a thread pool, and
 * writes for uri codes 1 and 19 also copy the "value" column into a secure setting. Queries for
 * uri code 7 return a one-row cursor computed from the stored value and the child mode status.
 * Failures are logged and returned as 0 or null, not thrown.
 */
package com.huawei.parentcontrol.provider;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;

public class DbProcess {
    private static final String TAG = "DbProcess";

    /**
     * Inserts several rows in one transaction.
     */
    static int bulkInsert(SQLiteDatabase db, Uri uri, ContentValues[] values) {
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "bulkInsert: db is null, uri = " + uri);
            return 0;
        }
        if (values == null || values.length <= 0) {
            ParentControlLogger.logWarn(TAG, "bulkInsert: invalid values");
            return 0;
        }
        // The count is taken up front because the result is all or nothing: any failed row returns
        // 0, so success always means every value was inserted.
        final int rowCount = values.length;
        String tableName = ProviderUris.getKeyValueName(ProviderUris.matchUri(uri));
        if (tableName == null) {
            ParentControlLogger.logError(TAG, "bulkInsert: invalid uri = " + uri);
            return 0;
        }
        // The whole batch commits or none of it does: an early return skips
        // setTransactionSuccessful, so endTransaction in finally rolls back the rows already
        // inserted.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                long ret = db.insert(tableName, null, value);
                // db.insert returns -1 on failure; a row id of 0 is also treated as a failure
                // here.
                if (ret <= 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "bulkInsert failed : SQLException");
            return 0;
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "bulkInsert failed : IllegalStateException");
            return 0;
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "bulkInsert failed : exception" + e.getClass());
            return 0;
        } finally {
            db.endTransaction();
        }
        // Observers are told only after a committed batch, never after a rolled-back one.
        notifyUriChanged(uri);
        return rowCount;
    }

    /**
     * Used to delete data
     */
    static int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        try {
            if (db == null) {
                ParentControlLogger.logWarn(TAG, "delete: db is null, uri = " + uri);
                return 0;
            }
            int uriCode = ProviderUris.matchUri(uri);
            String tableName = ProviderUris.getKeyValueName(uriCode);
            if (tableName == null) {
                ParentControlLogger.logError(TAG, "delete: Invalid uri = " + uri);
                return 0;
            }
            // For a key-scoped Uri the caller's selection and arguments are discarded and the row
            // is picked by its key column.
            String keyName = ProviderUris.getUriName(uriCode);
            if (keyName != null) {
                selection = "key=?";
                selectionArgs = new String[] {
                        keyName
                };
            }
            int delete = db.delete(tableName, selection, selectionArgs);
            // Status 0 means deleting at least one switch row for code 1 or 19 records that switch
            // as off in secure settings.
            updateControlStatus(delete, uriCode, 0);
            // Observers are notified even when no row was deleted.
            notifyUriChanged(uri);
            return delete;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "delete failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "delete failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "delete failed : exception" + e.getClass());
        }
        return 0;
    }

    /**
     * Get the switch status stored for the uri
     *
     * @param uri Different uri represents different switch status
     * @return Status value, -1 if it could not be read
     */
    private static int getParentControlStatus(SQLiteDatabase db, Uri uri) {
        // Stays -1 when there is no row, no "value" column, or the read fails.
        int status = -1;
        Cursor cursor = null;
        try {
            // Goes through query, so the Uri's key selection applies and the cursor is closed here
            // in finally.
            cursor = query(db, uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("value");
                if (columnIndex >= 0) {
                    status = cursor.getInt(columnIndex);
                }
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> failed SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return status;
    }

    /**
     * Used to insert one set of data at a time
     */
    static Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        try {
            if (db == null) {
                ParentControlLogger.logWarn(TAG, "insert: db is null, uri = " + uri);
                return null;
            }
            if (values == null || values.size() <= 0) {
                ParentControlLogger.logWarn(TAG, "insert: Invalid values");
                return null;
            }
            int uriCode = ProviderUris.matchUri(uri);
            String tableName = ProviderUris.getKeyValueName(uriCode);
            if (tableName == null) {
                ParentControlLogger.logError(TAG, "insert: Invalid uri = " + uri);
                return null;
            }
            // db.insert gives -1 on failure; updateControlStatus then skips the settings sync
            // because the count is not positive.
            long rowId = db.insert(tableName, null, values);
            // getAsInteger returns null when "value" is absent or not convertible, and the sync is
            // then skipped.
            updateControlStatus(rowId, uriCode, values.getAsInteger("value"));
            // The result is the request Uri with the row id appended, e.g. row 5 gives ".../5".
            Uri retUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
            notifyUriChanged(uri);
            return retUri;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "insert failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "insert failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "insert failed : exception" + e.getClass());
        }
        return null;
    }

    public static void notifyUriChanged(final Uri uri) {
        if (uri == null) {
            ParentControlLogger.logWarn(TAG, "notifyUriChanged get invalid uri");
            return;
        }
        // The notification runs on the pool, so observers may hear of the change after this method
        // returns.
        MyThreadPool.getInstance().submit(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                Application application = MyApplication.getInstance();
                if (application == null || application.getContentResolver() == null) {
                    ParentControlLogger.logWarn(TAG, "app or ContentResolver null.");
                    return;
                }
                application.getContentResolver().notifyChange(uri, null, 32768);
            }
        });
    }

    /**
     * Consumes and closes the given cursor and returns a new single-column "value" cursor holding
     * "0" or "1".
     */
    private static Cursor buildStatusCursor(SQLiteDatabase db, Cursor cursor) {
        int status = -1;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("value");
            if (columnIndex >= 0) {
                status = cursor.getInt(columnIndex);
            }
        }
        CursorUtils.close(cursor);
        String permitSwitchStatus;
        // A missing row, missing column or failed read leaves status at -1, which counts the same
        // as a stored 0.
        boolean isStatusInvalid = status == -1 || status == 0;
        // the child mode status is only read when the stored switch is off or missing
        boolean isParentControlStatus = isStatusInvalid
                && getParentControlStatus(db, ParentControlUris.childmodeStatus) == 1;
        // Stored 0 with child mode status 1 gives "0"; stored 1 gives "1" without reading child
        // mode; stored 0 with child mode 0 or unreadable gives "1".
        if (isParentControlStatus) {
            permitSwitchStatus = String.valueOf(0);
        } else {
            permitSwitchStatus = String.valueOf(1);
        }
        MatrixCursor permitCursor = new MatrixCursor(new String[] {
                "value"
        });
        permitCursor.addRow(new String[] {
                permitSwitchStatus
        });
        return permitCursor;
    }

    private static void putSecureInt(final String key, final int value) {
        // The setting is written on the pool thread, so it may not be visible yet when the calling
        // write returns.
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Settings.Secure.putInt(MyApplication.getInstance().getContentResolver(), key, value);
            }
        });
    }

    /**
     * Used to query data
     */
    static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        try {
            if (db == null) {
                ParentControlLogger.logWarn(TAG, "query: Failed to getWritableDatabase, uri = " + uri);
                return null;
            }
            int uriCode = ProviderUris.matchUri(uri);
            String tableName = ProviderUris.getKeyValueName(uriCode);
            if (tableName == null) {
                ParentControlLogger.logError(TAG, "query: Invalid uri = " + uri);
                return null;
            }

            // Same key override as in delete and update: a key-scoped Uri reads only the row whose
            // key column equals its key name.
            String valueName = ProviderUris.getUriName(uriCode);
            if (valueName != null) {
                selection = "key=?";
                selectionArgs = new String[] {
                        valueName
                };
            }

            Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            // The raw cursor for code 7 is closed inside buildStatusCursor and replaced, so
            // callers never see the table rows.
            if (uriCode == 7) {
                cursor = buildStatusCursor(db, cursor);
            }
            // The caller owns the returned cursor and must close it.
            return cursor;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "query failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "query failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "query failed : exception" + e.getClass());
        }
        return null;
    }

    /**
     * Used to update data
     */
    static int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            if (db == null) {
                ParentControlLogger.logWarn(TAG, "update: db is null, uri = " + uri);
                return 0;
            }
            // A null uri or null values returns 0 before any matching is done.
            if (uri == null || values == null) {
                ParentControlLogger.logWarn(TAG, "update -> get null params");
                return 0;
            }
            int uriCode = ProviderUris.matchUri(uri);
            String tableName = ProviderUris.getKeyValueName(uriCode);
            if (tableName == null) {
                ParentControlLogger.logError(TAG, "update: invalid uri = " + uri);
                return 0;
            }
            String keyName = ProviderUris.getUriName(uriCode);
            if (keyName != null) {
                selection = "key=?";
                selectionArgs = new String[] {
                        keyName
                };
            }
            int count = db.update(tableName, values, selection, selectionArgs);
            // The secure setting changes only when at least one row was updated and values carried
            // an integer "value".
            updateControlStatus(count, uriCode, values.getAsInteger("value"));
            // Observers are notified even when no row matched.
            notifyUriChanged(uri);
            return count;
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "update failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "update failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "update failed : exception" + e.getClass());
        }
        return 0;
    }

    /**
     * Sync the child and parent control switches to the secure settings
     */
    private static void updateControlStatus(long count, int uriCode, Integer status) {
        // Only codes 1 and 19 are mirrored into secure settings; every other uri code returns
        // here.
        if ((uriCode != 1) && (uriCode != 19)) {
            return;
        }
        if (status == null) {
            ParentControlLogger.logWarn(TAG, "updateDiallowInstallStatus not do, status is null");
            return;
        }
        // A count or row id of 0 or below means nothing was written, so the setting is left as it
        // is.
        if (count <= 0L) {
            ParentControlLogger.logWarn(TAG, "updateDiallowInstallStatus not do, get invalid params");
            return;
        }
        // Code 1 drives childmode_status and code 19 drives parentcontrol_screentime_status; a
        // status other than 0 or 1 writes nothing, e.g. code 19 with value 1 and count 1 sets
        // parentcontrol_screentime_status to 1.
        if (uriCode == 1) {
            switch (status) {
                case 0:
                    ParentControlLogger.logInfo(TAG, "disable child control");
                    putSecureInt("childmode_status", 0);
                    break;
                case 1:
                    ParentControlLogger.logInfo(TAG, "enable child control");
                    putSecureInt("childmode_status", 1);
                    break;
            }
        } else {
            switch (status) {
                case 0:
                    ParentControlLogger.logInfo(TAG, "disable parent control");
                    putSecureInt("parentcontrol_screentime_status", 0);
                    break;
                case 1:
                    ParentControlLogger.logInfo(TAG, "enable parent control");
                    putSecureInt("parentcontrol_screentime_status", 1);
                    break;
            }
        }
    }
}
