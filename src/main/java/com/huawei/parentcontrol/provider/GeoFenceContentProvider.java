/*
 * Exposes a geofence SQLite database through the ContentProvider interface. Each operation maps
 * the URI to a table name with GeofenceUriMatcher, refuses when no table matches, and runs the
 * matching SQLiteDatabase call on a database from the shared GeoFenceOpenHelper. openHelper is set
 * in onCreate, which has to have run before any other method. Delete and update notify observers
 * of the request URI after running, insert notifies only when a row id comes back, and query
 * reports failures by returning null.
 */
package com.huawei.parentcontrol.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.DataLabelUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.ContextHelper;

/**
 * geofence content provider
 */
public class GeoFenceContentProvider extends ContentProvider {
    private static final String TAG = "GeoFenceContentProvider";
    /**
     * Obtained from GeoFenceOpenHelper.getInstance in onCreate and never reset; the data methods
     * use it without a null check, so they rely on onCreate having set it.
     */
    private GeoFenceOpenHelper openHelper;

    /**
     * Returns the row count from SQLiteDatabase.delete, or 0 when no table matches or there is no
     * database. Observers are notified even when nothing was deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ParentControlLogger.logInfo(TAG, "delete");
        String tableName = GeofenceUriMatcher.getTableNameForUri(uri);

        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "delete match no table");
            return 0;
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "delete get null db");
            return 0;
        }
        int result = db.delete(tableName, selection, selectionArgs);

        notifyChanged(uri);
        return result;
    }

    /**
     * Returns the request URI with the new row id appended; for example, a URI ending in fence
     * with id 5 gives one ending in fence/5. A negative id from SQLiteDatabase.insert means
     * failure and gives null with no notification.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ParentControlLogger.logInfo(TAG, "insert");
        String tableName = GeofenceUriMatcher.getTableNameForUri(uri);

        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "insert match no table");
            return null;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "insert get null db");
            return null;
        }
        long id = db.insert(tableName, null, values);
        if (id < 0) {
            ParentControlLogger.logWarn(TAG, "insert failed");
            return null;
        }

        notifyChanged(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * The null check means repeated calls neither replace the helper nor repeat the data label
     * call, which runs only on first initialisation and targets geo_fence.db under the
     * credential-encrypted context.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getContext is null");
            return false;
        }
        ParentControlLogger.logInfo(TAG, "onCreate");
        if (openHelper == null) {
            openHelper = GeoFenceOpenHelper.getInstance(context);
            DataLabelUtils.setDataSfLabel(
                    ContextHelper.getCredentialEncryptedContext(context), "S2", "geo_fence.db");
        }
        return true;
    }

    /**
     * Only query catches exceptions: any failure while opening or querying the database is logged
     * and yields null. No grouping or having clause is applied.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        ParentControlLogger.logInfo(TAG, "query");
        String tableName = GeofenceUriMatcher.getTableNameForUri(uri);
        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "query match no table");
            return null;
        }
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            if (db == null) {
                ParentControlLogger.logWarn(TAG, "query get null db");
                return null;
            }
            return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> failed SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getParentControlStatus() ->> Exception");
        }
        return null;
    }

    /**
     * Returns the row count from SQLiteDatabase.update, or 0 when no table matches or there is no
     * database; observers are notified even when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ParentControlLogger.logInfo(TAG, "update");
        String tableName = GeofenceUriMatcher.getTableNameForUri(uri);

        if (TextUtils.isEmpty(tableName)) {
            ParentControlLogger.logWarn(TAG, "update match no table");
            return 0;
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            ParentControlLogger.logWarn(TAG, "update get null db");
            return 0;
        }
        int result = db.update(tableName, values, selection, selectionArgs);

        notifyChanged(uri);
        return result;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Passes a null observer, so every observer registered on the URI is notified; nothing is sent
     * when there is no Context.
     */
    private void notifyChanged(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
