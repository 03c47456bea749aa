package com.huawei.parentcontrol.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;

/**
 * Provider that only accesses a limited set of tables and limits the number of records in each table.
 */
public abstract class TableAccessRestrictedProvider extends ContentProviders {
    private static final String TAG = "TableAccessRestrictedProvider";

    /**
     * Filled by registerTableUris when readiness is checked. Each table's match code is its index
     * in getTableNames, and unregistered uris match as NO_MATCH.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected int getUriCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * @return the provider authority that point to this provider
     */
    protected abstract String getAuthority();

    /**
     * Get the names of the tables this provider can access.
     * @return names of the accessible tables
     */
    protected abstract List<String> getTableNames();

    /**
     * Get the maximum number of records that can be inserted into the db table.
     * @return number of records
     */
    protected int getMaxRecordCount() {
        return 1000;
    }

    /**
     * Count the records in the table of the uri.
     * @param uri uri to check
     * @return number of records, 0 if the count could not be read
     */
    private int getRecordCount(Uri uri) {
        // Runs through this provider's own query, so the uri is rewritten by buildProviderUri just
        // as a normal read would be.
        Cursor countCursor = query(uri, new String[] {"count(*) AS count"}, null, null, null);
        try {
            if (countCursor != null && countCursor.moveToFirst()) {
                int count = countCursor.getInt(0);
                ParentControlLogger.logInfo(TAG, getLastSegment(uri) + " count: " + count);
                return count;
            }
            // An unreadable count is treated as 0, so the record limit check then lets the write
            // go ahead.
            ParentControlLogger.logError(TAG, "Empty count.");
            return 0;
        } finally {
            CursorUtils.close(countCursor);
        }
    }

    /**
     * Transfer the valid uri to actual uri for real insert use.
     *
     * @return the actual uri
     */
    private Uri buildProviderUri(Uri srcUri) {
        if (srcUri == null || uriMatcher.match(srcUri) == UriMatcher.NO_MATCH) {
            ParentControlLogger.logWarn(TAG, "srcUri null or no match: " + srcUri);
            return null;
        }
        return Uri.parse("content://com.huawei.parentcontrol/" + srcUri.getLastPathSegment());
    }

    @Override
    protected boolean isReady() {
        // Tables are registered before the parent readiness check runs, and again on every call.
        registerTableUris();
        return super.isReady();
    }

    /**
     * Register tables' uris so that the uri can be matched by the UriMatcher.
     */
    private void registerTableUris() {
        List<String> tableNames = getTableNames();
        // An empty list or one with more than 10 names registers nothing. No uri then matches, and
        // buildProviderUri returns null for all of them.
        if (CollectionUtils.isEmpty(tableNames) || tableNames.size() > 10) {
            ParentControlLogger.logWarn(TAG, "Invalid table names size.");
            return;
        }
        for (int i = 0; i < tableNames.size(); i++) {
            // The match code is the list index, which is what getUriCode returns.
            uriMatcher.addURI(getAuthority(), tableNames.get(i), i);
        }
    }

    /**
     * Check the result and notify the observers if needed.
     *
     * @param uri    uri in result
     * @param result the db operate result like insert or delete
     */
    private void notifyIfChanged(Uri uri, int result) {
        if (result > 0) {
            DbProcess.notifyUriChanged(uri);
            ParentControlLogger.logInfo(TAG, "notified: " + uri.getLastPathSegment());
        } else {
            ParentControlLogger.logInfo(TAG, "result 0, no need to notify: " + uri.getLastPathSegment());
        }
    }

    protected boolean canBulkInsert(Uri uri, ContentValues[] values) {
        return true;
    }

    @Override
    protected int bulkInsertImpl(Uri uri, ContentValues[] values) {
        int result = 0;
        // The whole batch is rejected if it would pass the limit. For example, 995 existing rows
        // plus 6 values is more than 1000, so nothing is inserted and 0 is returned. Null values
        // also return 0.
        if (values == null || getRecordCount(uri) + values.length > getMaxRecordCount()) {
            ParentControlLogger.logError(TAG, "Bulk insert exceed max record size.");
            return result;
        }

        if (canBulkInsert(uri, values)) {
            // The write goes to the rewritten uri, but observers are notified on the caller's uri.
            result = super.bulkInsertImpl(buildProviderUri(uri), values);
        }

        notifyIfChanged(uri, result);
        return result;
    }

    protected boolean canDelete(Uri uri, String selection, String[] selectionArgs) {
        return true;
    }

    @Override
    protected int deleteImpl(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;

        if (canDelete(uri, selection, selectionArgs)) {
            result = super.deleteImpl(buildProviderUri(uri), selection, selectionArgs);
        }

        notifyIfChanged(uri, result);
        return result;
    }

    protected boolean canInsert(Uri uri, ContentValues values) {
        return true;
    }

    @Override
    protected Uri insertImpl(Uri uri, ContentValues values) {
        Uri result = null;
        int recordCount = getRecordCount(uri);
        int maxRecordCount = getMaxRecordCount();
        // A single insert is allowed while the count is below the limit. With 999 of 1000 rows,
        // one more row fits.
        if (recordCount >= maxRecordCount) {
            ParentControlLogger.logError(TAG, "Insert exceed max record size.");
            return null;
        }

        if (canInsert(uri, values)) {
            result = super.insertImpl(buildProviderUri(uri), values);
        }

        // Notification only happens when an insert uri came back, whether the insert was refused
        // by canInsert or failed.
        if (result != null) {
            DbProcess.notifyUriChanged(uri);
            ParentControlLogger.logInfo(TAG, "insert ok, notified: " + uri.getLastPathSegment());
        } else {
            ParentControlLogger.logInfo(TAG, "insert result null, no need to notify: " + uri.getLastPathSegment());
        }
        return result;
    }

    @Override
    protected Cursor queryImpl(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.queryImpl(buildProviderUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    protected boolean canUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return true;
    }

    @Override
    protected int updateImpl(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;

        if (canUpdate(uri, values, selection, selectionArgs)) {
            result = super.updateImpl(buildProviderUri(uri), values, selection, selectionArgs);
        }

        notifyIfChanged(uri, result);
        return result;
    }
}
