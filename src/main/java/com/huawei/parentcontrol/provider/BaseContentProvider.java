/*
 * Gives subclasses a template for a content provider. Each public entry point runs its work
 * through KillSelfLogic.runTracked, a private step checks the arguments and logs a warning on bad
 * input, and a protected Impl hook does the real work. The hooks here return empty results, so a
 * subclass overrides only the operations it supports. onCreate gives KillSelfLogic its Handler and
 * starts its check before readiness is reported.
 */
package com.huawei.parentcontrol.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;

/**
 * the base content provider
 */
public class BaseContentProvider extends ContentProvider {
    private static final String TAG = "BaseContentProvider";

    /**
     * Overriding applyBatch hides the framework version, so this helper is how a subclass can
     * still reach the default batch behaviour, which may throw OperationApplicationException.
     */
    protected ContentProviderResult[] superApplyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        return super.applyBatch(operations);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // The override declares no checked exception, so applyBatchImpl cannot throw
        // OperationApplicationException either and must handle it if it calls superApplyBatch.
        return KillSelfLogic.runTracked(() -> applyBatchInternal(operations));
    }

    private ContentProviderResult[] applyBatchInternal(ArrayList<ContentProviderOperation> operations) {
        return applyBatchImpl(operations);
    }

    protected ContentProviderResult[] applyBatchImpl(ArrayList<ContentProviderOperation> operations) {
        return new ContentProviderResult[0];
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // runTracked hands back the lambda's Integer, and a null result, such as when
        // bulkInsertInternal rejects a null uri or null values, becomes 0 rows here.
        Integer result = KillSelfLogic.runTracked(() -> bulkInsertInternal(uri, values));
        return result == null ? 0 : result;
    }

    private Integer bulkInsertInternal(Uri uri, ContentValues[] values) {
        if (uri == null || values == null) {
            ParentControlLogger.logWarn(TAG, "bulkInsert uri or values null.");
            return null;
        }
        return bulkInsertImpl(uri, values);
    }

    protected int bulkInsertImpl(Uri uri, ContentValues[] values) {
        return 0;
    }

    /**
     * Same role as superApplyBatch: keeps the framework's call reachable for subclasses that
     * override call.
     */
    protected Bundle superCall(String method, String arg, Bundle extras) {
        return super.call(method, arg, extras);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return KillSelfLogic.runTracked(() -> callInternal(method, arg, extras));
    }

    private Bundle callInternal(String method, String arg, Bundle extras) {
        if (TextUtils.isEmpty(method)) {
            ParentControlLogger.logWarn(TAG, "call method empty.");
            return null;
        }
        return callImpl(method, arg, extras);
    }

    protected Bundle callImpl(String method, String arg, Bundle extras) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Integer result = KillSelfLogic.runTracked(() -> deleteInternal(uri, selection, selectionArgs));
        return result == null ? 0 : result;
    }

    private Integer deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            ParentControlLogger.logWarn(TAG, "delete uri null.");
            // Unlike the other checks this returns 0 instead of null, though delete turns both
            // into 0 rows.
            return 0;
        }
        return deleteImpl(uri, selection, selectionArgs);
    }

    protected int deleteImpl(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return KillSelfLogic.runTracked(() -> insertInternal(uri, contentValues));
    }

    private Uri insertInternal(Uri uri, ContentValues contentValues) {
        if (uri == null || contentValues == null) {
            ParentControlLogger.logWarn(TAG, "insert uri or contentValues null.");
            return null;
        }
        return insertImpl(uri, contentValues);
    }

    protected Uri insertImpl(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // new Handler() binds to the looper of the calling thread, which for a provider's onCreate
        // is the process main thread.
        KillSelfLogic.getInstance().setHandler(new Handler());
        KillSelfLogic.getInstance().startKillSelfCheck(getContext());
        // The result depends only on isReady, so the KillSelfLogic setup above runs even when a
        // subclass reports not ready.
        return isReady();
    }

    protected boolean isReady() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Query and insert return objects, so a null from the tracked call reaches the caller
        // unchanged instead of being mapped to a default.
        return KillSelfLogic.runTracked(() -> queryInternal(uri, projection, selection, selectionArgs, sortOrder));
    }

    private Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri == null) {
            ParentControlLogger.logWarn(TAG, "query uri null.");
            return null;
        }
        return queryImpl(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected Cursor queryImpl(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As with bulkInsert, a rejected null uri or null values ends up as 0 updated rows.
        Integer result = KillSelfLogic.runTracked(() -> updateInternal(uri, values, selection, selectionArgs));
        return result == null ? 0 : result;
    }

    private Integer updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null || values == null) {
            ParentControlLogger.logWarn(TAG, "update uri or contentValues null.");
            return null;
        }
        return updateImpl(uri, values, selection, selectionArgs);
    }

    protected int updateImpl(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * get last segment of given uri
     *
     * @param uri uri
     * @return last segment
     */
    protected String getLastSegment(Uri uri) {
        // Only a null uri maps to ""; getLastPathSegment can still give null for a uri without
        // path segments.
        return uri == null ? "" : uri.getLastPathSegment();
    }
}
